/*
 * Hands out fresh platform builders for measurement deletion requests through one static call.
 */
package app.ads.measurement;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequestFactory {
    public DeletionRequestFactory() {
    }

    public static DeletionRequest.Builder create() {
        return new DeletionRequest.Builder();
    }
}
