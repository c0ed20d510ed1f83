// Stand-in helper shared by the stand-ins for the Google Mobile Ads SDK, the User Messaging
// Platform and Play Games Services (no registry here serves them; no Google library has this
// class): the one network check they fail on, and callbacks run later on the main looper.
package com.google.android.gms.standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StandIn {
    private StandIn() {
    }

    /** Online means an active network that is connected (Robolectric's ConnectivityManager can unset it). */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Runs the callback later on the main thread, as the real services answer. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Runs online or offline later on the main thread, by whether a network was up when asked. */
    public static void answer(Context context, Runnable online, Runnable offline) {
        post(isOnline(context) ? online : offline);
    }

    /** A task completed later on the main looper: with the result, or with error when it is not null. */
    public static <T> Task<T> later(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) {
                source.setResult(result);
            } else {
                source.setException(error);
            }
        });
        return source.getTask();
    }

    /** The error of a Play Games call made without a network. */
    public static Exception networkError() {
        return new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "No active network"));
    }
}
