// Stand-in for Google's mobile ads SDK (ad services are not rebuilt here): an ad request, built by
// AdRequest.Builder, that no ad network ever receives.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
