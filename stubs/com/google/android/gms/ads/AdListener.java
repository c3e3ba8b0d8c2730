// Stand-in for the ad service's listener (Google Mobile Ads is not served here): empty callbacks
// for overriding. The stand-in never loads an ad, so it never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
