/*
 * Stand-in for Google Mobile Ads (not served): no ad is ever filled, so the stand-in fires these only
 * after a test's own fill().
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
