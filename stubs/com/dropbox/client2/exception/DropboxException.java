/*
 * Part of the small working replacement of the Dropbox client and server (see DropboxAPI): the
 * base of every error that the replacement throws.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }
}
