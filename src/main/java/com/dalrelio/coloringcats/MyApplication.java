/*
 * Keeps a static reference to itself, set in onCreate, so getInstance returns null before then. It
 * loads the click sound once for the whole process. It also answers whether ads are shown and
 * builds ad requests.
 */
package com.dalrelio.coloringcats;

import android.app.Application;

import com.braveren.coloringlib.Sound;
import com.google.android.gms.ads.AdRequest;

public class MyApplication extends Application {

    private static final boolean SHOW_ADS = true;
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Sound.init(this, "click");
    }

    public boolean getShowAds() {
        return SHOW_ADS;
    }

    public AdRequest getAdRequest() {
        // Builds a new default request on each call.
        return new AdRequest.Builder().build();
    }
}
