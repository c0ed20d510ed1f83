// Stand-in for the Google Mobile Ads SDK (no registry here serves it): the banner's listener,
// told by AdView.loadAd on the main looper whether the ad loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
