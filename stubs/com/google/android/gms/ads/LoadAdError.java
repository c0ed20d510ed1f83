// Stand-in for the Google Mobile Ads SDK (no registry here serves it): the error of a failed ad
// load; the stand-in fails a load only when there is no active network.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private LoadAdError() {
    }

    /** The error every load gets without an active network. */
    public static LoadAdError noNetwork() {
        return new LoadAdError();
    }
}
