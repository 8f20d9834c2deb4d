// Stand-in for Google's mobile ads SDK (ad services are not rebuilt here): the callbacks of an ad.
// The stand-in never loads an ad, so it never calls them.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
