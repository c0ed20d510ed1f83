package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds at most one loaded interstitial ad; showing it uses it up.
 */
public final class InterstitialAdManager {
    private final String adUnitId;
    private InterstitialAd interstitialAd;

    public InterstitialAdManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The loaded ad replaces any held one; a failed load leaves the held ad as it was.
     */
    public void loadInterstitialAd(Activity activity) {
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }
        });
    }

    public boolean isInterstitialAdLoaded() {
        return interstitialAd != null;
    }

    /**
     * Shows the held ad, if any, and drops it, so each loaded ad is shown once.
     */
    public void showInterstitialAd(Activity activity) {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            interstitialAd = null;
            ad.show(activity);
        }
    }
}
