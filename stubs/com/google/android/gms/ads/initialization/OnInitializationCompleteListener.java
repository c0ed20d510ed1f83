// Stand-in for the Google Mobile Ads SDK (no registry here serves it): told on the main looper
// that MobileAds.initialize has completed.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
