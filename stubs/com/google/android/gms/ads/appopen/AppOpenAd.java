// Stand-in for the Google Mobile Ads SDK (no registry here serves it): an app-open ad; a load
// succeeds when online, and show() reports shown, then dismissed, each on the main looper, or
// fails while the activity is stopped.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.standin.StandIn;

public final class AppOpenAd {
    private FullScreenContentCallback callback;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback loadCallback) {
        StandIn.answer(context, () -> loadCallback.onAdLoaded(new AppOpenAd()),
                () -> loadCallback.onAdFailedToLoad(LoadAdError.noNetwork()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback shown = callback;
        if (shown != null) {
            StandIn.post(() -> {
                // Like the service, it shows nothing over an app in the background.
                if (!((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    shown.onAdFailedToShowFullScreenContent(new AdError());
                    return;
                }
                shown.onAdShowedFullScreenContent();
                StandIn.post(shown::onAdDismissedFullScreenContent);
            });
        }
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
