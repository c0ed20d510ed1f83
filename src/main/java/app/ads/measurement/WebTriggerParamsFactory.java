/*
 * Creates a new platform WebTriggerParams builder for the given registration URI. It uses the
 * imported platform class, not the local one.
 */
package app.ads.measurement;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public abstract class WebTriggerParamsFactory {
    public WebTriggerParamsFactory() {
    }

    public static WebTriggerParams.Builder create(Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }
}
