/*
 * Builds an adaptive anchored banner for an activity and places it in a layout container found by
 * id. The constructor sizes the banner from the current window width, starts a load and attaches
 * the view at once. hide and show change only the container's visibility. pause, resume and
 * destroy are forwarded to the AdView. After destroy the view reference is cleared, so the
 * AdView-based methods do nothing from then on.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import kotlin.jvm.internal.Intrinsics;

public final class BannerAd {
    public static final Initializer initializer = new Initializer();
    private final Activity activity;
    private AdSize adSize;
    private AdView adView;
    private ViewGroup container;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * A null or empty unit id creates no AdView, which makes every other method a no-op.
     */
    public BannerAd(Activity activity, String adUnitId, int containerId) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // findViewById gives null when the id is not in the activity's layout, and attaching then
        // does nothing.
        this.container = (ViewGroup) activity.findViewById(containerId);
        if (adUnitId == null || adUnitId.length() == 0) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // The size is kept so adHeight can report it before the ad has finished loading.
        this.adSize = computeAdSize(activity);
        adView.setAdSize(this.adSize);
        // Loading starts before the view is attached to the container.
        adView.loadAd(new AdRequest.Builder().build());
        this.adView = adView;
        show();
    }

    private final AdSize computeAdSize(Activity activity) {
        int adWidth;
        // On API 30 and up, the width comes from the window bounds minus the system-bar and
        // display-cutout insets. Older versions use the display's pixel width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            WindowMetrics currentWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insetsIgnoringVisibility = currentWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            // Pixels are converted to density-independent units. For example, 1080 px with no side
            // insets at density 2.75 gives 392.7, which the cast truncates to 392.
            adWidth = (int) ((currentWindowMetrics.getBounds().width() - insetsIgnoringVisibility.left - insetsIgnoringVisibility.right) / displayMetrics.density);
        } else {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        }
        // The SDK picks the banner height for this width and the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private final void attachAdView(ViewGroup viewGroup) {
        if (this.adView != null && viewGroup != null) {
            if (viewGroup.getVisibility() != View.VISIBLE) {
                viewGroup.setVisibility(View.VISIBLE);
            }
            // The banner is added only to an empty container, so repeated show calls never add it
            // twice. A container that already holds another child never receives the ad.
            if (viewGroup.getChildCount() == 0) {
                viewGroup.addView(this.adView, this.layoutParams);
            }
        }
    }

    public final int adHeight(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AdSize adSize = this.adSize;
        // Zero when no unit id was given, since no size is computed in that case.
        return adSize != null ? adSize.getHeightInPixels(context) : 0;
    }

    public final void destroy() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
        }
        // Clearing the field makes later pause, resume, show and setAdListener calls do nothing.
        // The view itself is not removed from the container.
        this.adView = null;
    }

    public final void hide() {
        ViewGroup viewGroup = this.container;
        if (viewGroup != null && viewGroup.getVisibility() == View.VISIBLE) {
            // Only visibility changes, so show restores the banner without re-adding the view.
            viewGroup.setVisibility(View.GONE);
        }
    }

    public final void pause() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.pause();
        }
    }

    public final void resume() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.resume();
        }
    }

    public final void setAdListener(AdListener adListener) {
        Intrinsics.checkNotNullParameter(adListener, "listener");
        AdView adView = this.adView;
        if (adView != null) {
            // With no AdView the listener is dropped, not kept for later.
            adView.setAdListener(adListener);
        }
    }

    public final void show() {
        // Also makes a container visible again after hide.
        attachAdView(this.container);
    }

    public static final class Initializer {
        private Initializer() {
        }

        public final void initMobileAds(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            MobileAds.initialize(context);
        }
    }
}
