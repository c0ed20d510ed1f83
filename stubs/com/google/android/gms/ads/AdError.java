// Stand-in for the Google Mobile Ads SDK (no registry here serves it): an ad error; the project
// reads nothing from it.
package com.google.android.gms.ads;

public class AdError {
    public AdError() {
    }
}
