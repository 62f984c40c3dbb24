/*
 * Stand-in for the ad service's listener (the ad SDK is not served here). No ad ever loads, so
 * none of these is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
