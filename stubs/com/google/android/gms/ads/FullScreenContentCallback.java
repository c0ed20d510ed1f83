// Stand-in for the Google Mobile Ads SDK (no registry here serves it): the callback of a
// full-screen ad; the stand-in's show() reports shown, then dismissed, or a failure to show.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
