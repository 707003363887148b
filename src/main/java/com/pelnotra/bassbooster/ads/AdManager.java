/*
 * Holds one interstitial ad for the whole app. init builds it and starts loading it, and showAd
 * displays it later only if loading has finished, passing its closing on to the caller's
 * AdCallback.
 */
package com.pelnotra.bassbooster.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import wetc.mylibrary.ads.AdCallback;

/**
 * 插页广告管理: loads an interstitial at the start and shows it when the splash moves on.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private InterstitialAd interstitialAd;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True only when a loaded interstitial was shown; its close then calls the callback.
     */
    public boolean showAd(Activity activity, final AdCallback callback) {
        // If the ad is not loaded or was never initialised this returns false, and the callback
        // will not fire, so the caller must carry on by itself.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            return false;
        }
        // The listener is replaced on each show, so only the latest callback hears the close.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }
        });
        interstitialAd.show();
        return true;
    }
}
