// Stand-in for the Google Mobile Ads SDK (no registry here serves it): the status passed when
// initialization completes; nothing reads it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
