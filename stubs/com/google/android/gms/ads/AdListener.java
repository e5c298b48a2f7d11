/*
 * Stand-in for the ad SDK's AdListener (not served on Maven Central). The ad stand-ins never load
 * an ad, so no callback is ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
