/*
 * Asks Google Play for an in-app review at most once every five days, using a timestamp kept in
 * private preferences. The first call only records the current time. Later calls measure whole
 * days since that time and, once five have passed, start the review flow and store a new
 * timestamp.
 */
package app.engagement;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class InAppReviewManager {

    private final void requestReview(AppCompatActivity activity) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            // The review flow is launched only when the request task completes successfully.
            // Failures, and any exception while creating the manager, are dropped silently.
            manager.requestReviewFlow().addOnCompleteListener(task -> launchIfSuccessful(manager, activity, task));
        } catch (Exception ignore) {
        }
    }

    private static final void launchIfSuccessful(ReviewManager manager, AppCompatActivity activity, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, task.getResult());
        }
    }

    public final void showIfAvailable(AppCompatActivity activity) {
        final int INTERVAL_UNTIL_NEXT_REVIEW = 5;

        final String PREFERENCE_IN_APP_REVIEW = "in_app_review";
        final String PREFERENCE_DATE = "date";
        final long now = new Date().getTime();
        Intrinsics.checkNotNullParameter(activity, "activity");
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_IN_APP_REVIEW, Context.MODE_PRIVATE);
        if (prefs != null) {
            long lastReview = prefs.getLong(PREFERENCE_DATE, 0);
            boolean record = lastReview == 0;
            if (lastReview > 0) {
                long difference = now - lastReview;
                // Integer division truncates to whole days. A gap of 4 days and 23 hours gives 4,
                // so no review is requested; exactly 5 days qualifies.
                int days = (int) (difference / 1000 / 60 / 60 / 24);
                if (days >= INTERVAL_UNTIL_NEXT_REVIEW) {
                    requestReview(activity);
                    record = true;
                }
            }
            // The timestamp is stored on the first call and on each review request, so the five
            // days are counted from the last review.
            if (record) {
                prefs.edit().putLong(PREFERENCE_DATE, now).apply();
            }
        }
    }
}
