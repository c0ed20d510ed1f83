/*
 * Returns a new platform builder for a web trigger registration request. It hands the untyped
 * parameter list and the destination URI straight to the builder.
 */
package app.ads.measurement;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebTriggerRegistrationRequestFactory {
    public WebTriggerRegistrationRequestFactory() {
    }

    public static WebTriggerRegistrationRequest.Builder create(List webTriggerParams, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(webTriggerParams, destination);
    }
}
