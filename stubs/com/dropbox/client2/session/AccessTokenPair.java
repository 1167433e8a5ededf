/*
 * Part of the small working replacement of the Dropbox client and server (see DropboxAPI): the
 * token pair that a finished sign-in hands out, and that links a new session again.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
