// Stand-in for the User Messaging Platform (no registry here serves it): a consent update
// succeeds when online, and ads may be requested after it; without an active network it fails
// with FormError 2. Listeners run on the main looper. Consent is kept by this object only.
package com.google.android.ump;

import android.app.Activity;

import com.google.android.gms.standin.StandIn;

public final class ConsentInformation {
    private boolean canRequestAds;

    ConsentInformation() {
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        StandIn.answer(activity, () -> {
            canRequestAds = true;
            onSuccess.onConsentInfoUpdateSuccess();
        }, () -> onFailure.onConsentInfoUpdateFailure(new FormError(2, "No active network")));
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }
}
