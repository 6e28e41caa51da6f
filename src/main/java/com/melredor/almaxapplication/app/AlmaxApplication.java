/*
 * Starts the Google Mobile Ads SDK once per process, from the application's onCreate, so ad
 * requests made later find it initialized.
 */
package com.melredor.almaxapplication.app;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AlmaxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        initializeAds();
    }

    private void initializeAds(){
        // The listener runs after initialization ends; it only logs, and the status it receives is
        // not inspected.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("Almax","Ads initalized");
            }
        });
    }
}
