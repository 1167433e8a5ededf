/*
 * Stand-in for the OpenX ad library's OpenXAdView: a plain, empty View where the ad would show.
 */
package com.menue.adlibs.openxad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OpenXAdView extends View {

    public OpenXAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
