/*
 * Shows the about screen's interstitial ad as soon as it finishes loading. Closing the ad does
 * nothing.
 */
package com.ralmeto.timtomtiagooblyne;

import com.google.android.gms.ads.AdListener;

class AboutAdListener extends AdListener {
    final ActivityAbout activity;

    AboutAdListener(ActivityAbout activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.interstitialAd.show();
    }

    @Override
    public void onAdClosed() {

    }
}
