/*
 * Returns a new platform builder for a web source registration request. It passes the untyped list
 * of source parameters and the top origin URI straight through.
 */
package app.ads.measurement;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebSourceRegistrationRequestFactory {
    public WebSourceRegistrationRequestFactory() {
    }

    public static WebSourceRegistrationRequest.Builder create(List webSourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(webSourceParams, topOriginUri);
    }
}
