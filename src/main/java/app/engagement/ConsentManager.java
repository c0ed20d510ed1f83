/*
 * Runs the consent flow through Google's User Messaging Platform and reports the outcome to a
 * listener. load requests a consent information update and shows the consent form when the
 * platform requires one. It also reports the consent state already stored right away. After the
 * form step the listener hears the resulting state; a failed update goes to the listener's error
 * method with code and message.
 */
package app.engagement;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentManager {
    public static final Companion Companion = new Companion();
    private AtomicBoolean consentCompleted = new AtomicBoolean(false);

    public interface ConsentStatusListener {
        void onConsentInfoManagerCompleted(boolean canRequestAds, boolean formAvailable);

        void onConsentInfoManagerError(int errorCode, String errorMessage);
    }

    /**
     * A positive result is delivered at most once per manager, guarded by consentCompleted, while
     * a negative result is delivered on every call. fromForm becomes the listener's second
     * argument.
     */
    private final void notifyListener(ConsentInformation consentInformation, ConsentStatusListener listener, boolean fromForm) {
        if (consentInformation.canRequestAds()) {
            if (!consentCompleted.get()) {
                consentCompleted.set(true);
                listener.onConsentInfoManagerCompleted(true, fromForm);
            }
        } else {
            listener.onConsentInfoManagerCompleted(false, fromForm);
        }
    }

    public final void load(Activity activity, ConsentStatusListener listener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        ConsentInformation consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(
                activity,
                buildRequestParameters(activity),
                () -> showFormIfRequired(activity, this, consentInfo, listener),
                (requestConsentError) -> onConsentError(listener, requestConsentError)
        );
        // Reports at once from the consent state already stored on the device, before the
        // asynchronous update finishes. A user who may already request ads is therefore told
        // without waiting.
        notifyListener(consentInfo, listener, false);
    }

    private final ConsentRequestParameters buildRequestParameters(Activity activity) {
        return new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
    }

    private static final void showFormIfRequired(final Activity activity, final ConsentManager manager, final ConsentInformation consentInfo, final ConsentStatusListener listener) {
        // This callback runs whether or not a form was actually shown. It then reports with
        // fromForm set to true.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (FormError formError) -> onFormDismissed(manager, consentInfo, listener, formError));
    }

    private static final void onFormDismissed(ConsentManager manager, ConsentInformation consentInfo, ConsentStatusListener listener, FormError formError) {
        // The form error is not examined. The listener hears the consent state as it stands after
        // the form step.
        manager.notifyListener(consentInfo, listener, true);
    }

    private static final void onConsentError(ConsentStatusListener listener, FormError error) {
        int errorCode = error.getErrorCode();
        String message = error.getMessage();
        // Throws through the Kotlin runtime check if the error carries no message.
        Intrinsics.checkNotNullExpressionValue(message, "getMessage(...)");
        listener.onConsentInfoManagerError(errorCode, message);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
