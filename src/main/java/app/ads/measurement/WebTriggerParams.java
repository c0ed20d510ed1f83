/*
 * Holds a trigger registration URI and a debug-key flag as an immutable value. Equality and
 * hashing both depend on exactly these two fields. The constructor refuses a null URI through the
 * Kotlin runtime check.
 */
package app.ads.measurement;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class WebTriggerParams {

    public WebTriggerParams(Uri registrationUri, boolean debugKeyAllowed) {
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
        if (!(obj instanceof WebTriggerParams)) {
            return false;
        }
        WebTriggerParams webTriggerParams = (WebTriggerParams) obj;
        if (Intrinsics.areEqual(this.registrationUri, webTriggerParams.registrationUri)) {
            if (this.debugKeyAllowed == webTriggerParams.debugKeyAllowed) {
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
        // Multiplies the URI hash by 31 and adds 1231 for a true flag or 1237 for false. So two
        // objects with the same URI still hash apart when their flags differ.
        return (this.registrationUri.hashCode() * 31) + Boolean.hashCode(this.debugKeyAllowed);
    }

    @Override
    public String toString() {
        return "WebTriggerParams { RegistrationUri=" + this.registrationUri + ", DebugKeyAllowed=" + this.debugKeyAllowed + " }";
    }
}
