/*
 * Wraps an optional caller callback for one app-open ad show and keeps the AppOpenAdManager's
 * state in step with the SDK's events. Each event goes to the delegate when one exists. Dismissal
 * and failure then clear the manager's showing flag and cached ad, and start a fresh fetch.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ContentCallback extends FullScreenContentCallback {
    final FullScreenContentCallback delegate;
    final AppOpenAdManager manager;

    ContentCallback(FullScreenContentCallback fullScreenContentCallback, AppOpenAdManager adManager) {
        this.delegate = fullScreenContentCallback;
        this.manager = adManager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        FullScreenContentCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdDismissedFullScreenContent();
        }
        // Both fields are cleared before fetchAd so the manager sees an empty slot. With the old
        // ad still set and not expired, fetchAd would return without loading.
        this.manager.showing = false;
        this.manager.appOpenAd = null;
        this.manager.fetchAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "error");
        FullScreenContentCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdFailedToShowFullScreenContent(adError);
        }
        // As on dismissal, the ad that failed is dropped and a new one is requested.
        this.manager.showing = false;
        this.manager.appOpenAd = null;
        this.manager.fetchAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Set before the delegate runs, so code in the delegate already sees the ad as showing.
        this.manager.showing = true;
        FullScreenContentCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onAdShowedFullScreenContent();
        }
    }
}
