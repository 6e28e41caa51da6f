/*
 * Stand-in for the Google Mobile Ads SDK's initialisation listener (AdMob); see MobileAds.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
