/*
 * Stand-in for the wetc.mylibrary helper library (not served): told when a shown interstitial closes.
 */
package wetc.mylibrary.ads;

public interface AdCallback {
    void onAdClosed();
}
