// Stand-in for the Google Mobile Ads SDK (no registry here serves it): a banner placeholder, a
// grey strip as high as its AdSize that shows the word "Advertisement" once its ad has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.standin.StandIn;

public final class AdView extends TextView {
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setTextColor(Color.rgb(0x42, 0x42, 0x42));
    }

    /** Every unit id is served alike. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads on the main looper: succeeds when online, else fails with LoadAdError.noNetwork(). */
    public void loadAd(AdRequest request) {
        boolean online = StandIn.isOnline(getContext());
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (online) {
                setText("Advertisement");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else if (listener != null) {
                listener.onAdFailedToLoad(LoadAdError.noNetwork());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
