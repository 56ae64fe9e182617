/*
 * Stand-in for the ad service's banner view, so that the recipe screen can hold and load its
 * banner here. It shows an empty grey banner and loads no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * loads no ad: there is no ad service here
     */
    public void loadAd(AdRequest request) {
    }
}
