/*
 * Stand-in for the Google Mobile Ads SDK's banner (AdMob); see MobileAds. The banner shows as a
 * plain grey area.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Loads and shows nothing, unlike the SDK's banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
