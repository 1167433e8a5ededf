/*
 * Part of the small working replacement of the Dropbox client and server (see DropboxAPI): thrown
 * when a call needs an account and the session is not linked to one.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("The session is not linked to an account");
    }
}
