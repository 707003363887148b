/*
 * Stand-in for Google Mobile Ads (not served): no ad is ever filled.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
