// Stand-in for the Google Mobile Ads SDK (no registry here serves it): an interstitial ad; a load
// succeeds when online (callback on the main looper); show() draws nothing, and as the project
// sets no full-screen callback on it there is nothing to report.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.standin.StandIn;

public final class InterstitialAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        StandIn.answer(context, () -> loadCallback.onAdLoaded(new InterstitialAd()),
                () -> loadCallback.onAdFailedToLoad(LoadAdError.noNetwork()));
    }

    public void show(Activity activity) {
    }
}
