// Stand-in for the User Messaging Platform (no registry here serves it): holds the listener told
// that the consent form was dismissed (the stand-in never shows a form).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
