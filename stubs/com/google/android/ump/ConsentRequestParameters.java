// Stand-in for the User Messaging Platform (no registry here serves it): the parameters of a
// consent update; the stand-in answers every request alike, so they carry nothing.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
