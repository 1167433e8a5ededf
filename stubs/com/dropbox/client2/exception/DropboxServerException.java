/*
 * Part of the small working replacement of the Dropbox client and server (see DropboxAPI): an
 * error answer of the server, with its HTTP status code.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    /**
     * Only these two codes are defined here, while Dropbox's client names many more.
     */
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;

    public final int error;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
    }
}
