/*
 * Holds a registration URI and a debug-key flag as an immutable value. Two instances are equal,
 * and hash alike, when both fields match. The constructor rejects a null URI through the Kotlin
 * runtime check.
 */
package app.ads.measurement;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class WebSourceParams {

    public WebSourceParams(Uri registrationUri, boolean debugKeyAllowed) {
        Intrinsics.checkNotNullParameter(registrationUri, "registrationUri");
        this.registrationUri = registrationUri;
        this.debugKeyAllowed = debugKeyAllowed;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebSourceParams)) {
            return false;
        }
        WebSourceParams webSourceParams = (WebSourceParams) obj;
        if (Intrinsics.areEqual(this.registrationUri, webSourceParams.registrationUri)) {
            if (this.debugKeyAllowed == webSourceParams.debugKeyAllowed) {
                result = true;
            }
        }
        return result;
    }

    public final boolean getDebugKeyAllowed() {
        return this.debugKeyAllowed;
    }

    public final Uri getRegistrationUri() {
        return this.registrationUri;
    }

    private final Uri registrationUri;
    private final boolean debugKeyAllowed;

    @Override
    public int hashCode() {
        // Combines the fields as 31 times the URI hash plus the boolean hash, which is 1231 for
        // true and 1237 for false. For example, a URI hashing to 10 with the flag true gives 310 +
        // 1231 = 1541.
        return (this.registrationUri.hashCode() * 31) + Boolean.hashCode(this.debugKeyAllowed);
    }

    @Override
    public String toString() {
        return "WebSourceParams { RegistrationUri=" + this.registrationUri + ", DebugKeyAllowed=" + this.debugKeyAllowed + " }";
    }
}
