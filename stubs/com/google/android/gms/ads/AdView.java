/*
 * Stand-in for Google Mobile Ads (not served): a banner that is never filled, unless a test calls fill().
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** For tests only: as if the network had filled the banner. */
    public void fill() {
        listener.onAdLoaded();
    }
}
