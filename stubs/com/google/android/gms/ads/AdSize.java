// Stand-in for the Google Mobile Ads SDK (no registry here serves it): a banner size; the
// banner fills its container's width, so only the height is kept.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** Height 50 dp below 468 dp of width, 60 dp below 728 dp, else 90 dp; orientation is ignored. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp < 468 ? 50 : widthDp < 728 ? 60 : 90);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
