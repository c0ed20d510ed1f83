/*
 * Pairs a list of trigger parameters with a destination URI as a value object. The constructor
 * rejects null for either argument. Equality and hashing cover both fields, and the list is
 * compared through List.equals, which in turn relies on each element's equals.
 */
package app.ads.measurement;

import android.net.Uri;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class WebTriggerRegistrationRequest {

    public WebTriggerRegistrationRequest(List<WebTriggerParams> webTriggerParams, Uri destination) {
        Intrinsics.checkNotNullParameter(webTriggerParams, "webTriggerParams");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // The caller's list is stored as is, not copied, so later changes the caller makes to it
        // show through the getter, equals and hashCode.
        this.webTriggerParams = webTriggerParams;
        this.destination = destination;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebTriggerRegistrationRequest)) {
            return false;
        }
        WebTriggerRegistrationRequest webTriggerRegistrationRequest = (WebTriggerRegistrationRequest) obj;
        if (Intrinsics.areEqual(this.webTriggerParams, webTriggerRegistrationRequest.webTriggerParams)) {
            if (Intrinsics.areEqual(this.destination, webTriggerRegistrationRequest.destination)) {
                result = true;
            }
        }
        return result;
    }

    public final Uri getDestination() {
        return this.destination;
    }

    public final List<WebTriggerParams> getWebTriggerParams() {
        return this.webTriggerParams;
    }

    private final Uri destination;
    private final List webTriggerParams;

    @Override
    public int hashCode() {
        // The result is 31 times the list hash plus the destination hash. A list whose contents
        // change afterwards therefore yields a different value.
        return (this.webTriggerParams.hashCode() * 31) + this.destination.hashCode();
    }

    @Override
    public String toString() {
        return "WebTriggerRegistrationRequest { WebTriggerParams=" + this.webTriggerParams + ", Destination=" + this.destination;
    }
}
