// Stand-in for the Google Mobile Ads SDK (no registry here serves it): an ad request; the stand-in
// serves every request alike, so it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
