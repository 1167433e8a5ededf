/*
 * Part of the small working replacement of the Dropbox client and server (see DropboxAPI): the
 * app's key and secret, which the replacement's server does not check.
 */
package com.dropbox.client2.session;

public class AppKeyPair {

    public AppKeyPair(String key, String secret) {
    }
}
