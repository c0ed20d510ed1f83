/*
 * Creates a new platform WebSourceParams builder, seeded with the given registration URI, through
 * one static method.
 */
package app.ads.measurement;

import android.adservices.measurement.WebSourceParams;
import android.net.Uri;

public abstract class WebSourceParamsFactory {
    public WebSourceParamsFactory() {
    }

    public static WebSourceParams.Builder create(Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }
}
