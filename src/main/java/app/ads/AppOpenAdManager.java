/*
 * Keeps at most one app-open ad loaded, shows it on request and replaces it once it has been
 * shown, dismissed or has grown too old. A Builder supplies the application, ad unit id and
 * expiry, and build creates the manager from it. showOrFetchAd is the usual entry point. It shows
 * the cached ad when one is loaded, not expired and not already on screen, and otherwise starts a
 * load. While an ad is on screen, ContentCallback writes the package-visible showing and appOpenAd
 * fields and starts the next fetch, so both classes share those fields.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import kotlin.jvm.internal.Intrinsics;

public final class AppOpenAdManager {
    /**
     * Single shared instance, since Initializer's constructor is private.
     */
    public static final Initializer initializer = new Initializer();
    /**
     * Package-visible so ContentCallback can clear it after a show. Null means nothing is cached.
     */
    AppOpenAd appOpenAd;
    private final Application application;
    private final String adUnitId;
    private final long expiryDuration;
    private long loadTimeMillis;
    /**
     * Set to true only by ContentCallback when the SDK reports the ad on screen, and set back to
     * false on dismissal or failure.
     */
    boolean showing;

    private AppOpenAdManager(Builder builder) {
        this.application = builder.getApplication();
        this.adUnitId = builder.getAdUnitId();
        this.expiryDuration = builder.getAdExpiryDuration();
    }

    private final boolean isAdAvailable() {
        return this.appOpenAd != null && !isExpired();
    }

    /**
     * Measured from the last successful load. With the default expiry, an ad loaded at time T
     * still counts at T + 10800000 ms and expires one millisecond later, because the test is
     * strictly greater.
     */
    private final boolean isExpired() {
        return System.currentTimeMillis() - this.loadTimeMillis > this.expiryDuration;
    }

    public final void fetchAd() {
        // A cached ad that has not expired makes this a no-op, so repeated calls don't replace it.
        // An expired one falls through and is reloaded.
        if (isAdAvailable()) {
            return;
        }
        AppOpenAd.load(this.application, this.adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load changes no state, so the next fetchAd call simply tries again.
                Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
            }

            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                Intrinsics.checkNotNullParameter(appOpenAd, "ad");
                // The load time is stamped when the ad arrives, so the expiry clock starts from
                // when the ad became usable.
                AppOpenAdManager.this.loadTimeMillis = System.currentTimeMillis();
                AppOpenAdManager.this.appOpenAd = appOpenAd;
            }
        });
    }

    public final boolean isAdAvailableToShow() {
        // Also false while an ad is on screen, which keeps showOrFetchAd from showing a second ad
        // over it.
        return !this.showing && isAdAvailable();
    }

    /**
     * Shows whatever ad is cached without checking expiry or the showing flag. A null activity or
     * an empty cache makes it do nothing. Callers that want those checks use showAdIfAvailable.
     */
    public final void show(Activity activity, FullScreenContentCallback fullScreenContentCallback) {
        AppOpenAd appOpenAd;
        if (activity != null && (appOpenAd = this.appOpenAd) != null) {
            // The wrapper forwards events to the caller's callback, which may be null, and keeps
            // this manager's state in step with the SDK.
            appOpenAd.setFullScreenContentCallback(new ContentCallback(fullScreenContentCallback, this));
            appOpenAd.show(activity);
        }
    }

    public static final class Builder {
        private final Application application;
        private final String adUnitId;
        private long adExpiryDuration;
        private int orientation;

        public Builder(Application application, String adUnitId) {
            Intrinsics.checkNotNullParameter(application, "application");
            Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
            this.application = application;
            this.adUnitId = adUnitId;
            this.orientation = Configuration.ORIENTATION_PORTRAIT;
            // Defaults are portrait and an expiry of 10800000 ms, which is three hours.
            this.adExpiryDuration = 10800000;
        }

        public final AppOpenAdManager build() {
            return new AppOpenAdManager(this);
        }

        public final long getAdExpiryDuration() {
            return this.adExpiryDuration;
        }

        public final String getAdUnitId() {
            return this.adUnitId;
        }

        public final Application getApplication() {
            return this.application;
        }

        public final int getOrientation() {
            return this.orientation;
        }

        public final Builder setAdExpiryDuration(long adExpiryDuration) {
            this.adExpiryDuration = adExpiryDuration;
            return this;
        }

        public final Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Same effect as setAdExpiryDuration, but it does not return the builder for chaining.
         */
        public final void setExpiryDuration(long adExpiryDuration) {
            this.adExpiryDuration = adExpiryDuration;
        }

        public final void setOrientationValue(int orientation) {
            this.orientation = orientation;
        }
    }

    public static final class Initializer {
        private Initializer() {
        }

        public final void initMobileAds(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            MobileAds.initialize(context);
        }
    }

    public final void showOrFetchAd(Activity activity) {
        showOrFetchAd(activity, null);
    }

    public final void showOrFetchAd(Activity activity, FullScreenContentCallback fullScreenContentCallback) {
        // A false result means there was no showable ad, so a load starts and an ad may be ready
        // next time. Nothing is fetched here after a successful show, because ContentCallback does
        // that when the ad closes.
        if (!showAdIfAvailable(activity, fullScreenContentCallback)) {
            fetchAd();
        }
    }

    public final boolean showAdIfAvailable(Activity activity, FullScreenContentCallback fullScreenContentCallback) {
        if (isAdAvailableToShow()) {
            show(activity, fullScreenContentCallback);
            // True means show was called, not that the ad actually appeared. The SDK reports that
            // later through ContentCallback.
            return true;
        }
        return false;
    }
}
