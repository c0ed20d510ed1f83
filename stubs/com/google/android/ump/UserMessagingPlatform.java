// Stand-in for the User Messaging Platform (no registry here serves it): gives a new
// ConsentInformation per call; no consent form is needed, so it is dismissed at once (null error,
// on the main looper).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.standin.StandIn;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        StandIn.post(() -> listener.onConsentFormDismissed(null));
    }
}
