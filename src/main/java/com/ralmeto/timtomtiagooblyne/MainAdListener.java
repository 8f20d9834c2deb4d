/*
 * Shows the main screen's interstitial ad as soon as it loads. Closing the ad does nothing.
 */
package com.ralmeto.timtomtiagooblyne;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {
    final ActivityMain activity;

    MainAdListener(ActivityMain activity) {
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
