/*
 * Part of the small working replacement of the Dropbox client and server (see DropboxAPI). Its
 * sign-in is a plain stand-in for Dropbox's sign-in service: startAuthentication links at once,
 * so that authenticationSuccessful() holds until finishAuthentication() hands out a new token
 * pair. A session built with a stored token pair is linked.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
    private AccessTokenPair accessTokenPair;
    private boolean authenticationPending;

    /**
     * The key pair and access type are dropped, so paths always share one root. With Dropbox, the
     * access type picks the app folder or the whole account as root.
     */
    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        authenticationPending = true;
    }

    public boolean authenticationSuccessful() {
        return authenticationPending;
    }

    /** @throws IllegalStateException where no sign-in has succeeded */
    public void finishAuthentication() throws IllegalStateException {
        if (!authenticationPending) {
            throw new IllegalStateException("No sign-in to finish");
        }
        authenticationPending = false;
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }
}
