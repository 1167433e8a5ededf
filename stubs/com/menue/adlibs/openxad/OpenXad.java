/*
 * Stand-in for the OpenX ad library's OpenXad: a plain ad service stand-in, it fetches and shows
 * no ads. It only lets MainActivity's ad set-up run.
 */
package com.menue.adlibs.openxad;

import android.app.Activity;
import android.content.Context;

public class OpenXad {

    public OpenXad(Context context) {
    }

    /** Would start refreshing ads for the app every refreshSeconds; the stand-in does nothing. */
    public void Start(String appId, Activity activity, int refreshSeconds) {
    }
}
