/*
 * Part of the small working replacement of the Dropbox client and server (see DropboxAPI): what a
 * session of the API tells.
 */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType { DROPBOX, APP_FOLDER }

    boolean isLinked();
}
