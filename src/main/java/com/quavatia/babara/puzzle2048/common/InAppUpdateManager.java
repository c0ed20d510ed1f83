package com.quavatia.babara.puzzle2048.common;

import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.quavatia.babara.puzzle2048.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Drives Play in-app updates for one activity. It checks at most once per calendar day and starts
 * a flexible or immediate flow. After a flexible download finishes, it offers a restart through a
 * snackbar, and it observes the activity lifecycle once a daily check has begun.
 */
public final class InAppUpdateManager implements DefaultLifecycleObserver {
    private AppUpdateManager appUpdateManager;
    private AppCompatActivity activity;
    private int updateRequestCode;
    private Snackbar snackbar;
    private InstallStateUpdatedListener installStateListener;

    private final void fetchUpdateInfo() {
        AppUpdateManager appUpdateManager = this.appUpdateManager;
        if (appUpdateManager != null) {
            Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();
            Intrinsics.checkNotNullExpressionValue(appUpdateInfo, "getAppUpdateInfo(...)");
            final Function1 callback = info -> {
                return handleUpdateInfo(this, (AppUpdateInfo) info);
            };
            appUpdateInfo.addOnSuccessListener(result -> invokeSuccessListener(callback, result));
        }
    }

    /**
     * Runs on every resume. It offers the restart for a finished flexible download, and it
     * relaunches a flow already in progress as an immediate update when immediate is allowed.
     */
    private static final Unit handleUpdateInfo(InAppUpdateManager this$0, AppUpdateInfo appUpdateInfo) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(appUpdateInfo, "appUpdateInfo");
        // 11: update downloaded and waiting to be installed
        if (appUpdateInfo.installStatus() == 11) {
            this$0.showSnackbar();
        }
        // 3: an update flow started earlier is still in progress; it resumes as an immediate update
        // only when that type is allowed
        if (appUpdateInfo.updateAvailability() == 3 && appUpdateInfo.isUpdateTypeAllowed(1)) {
            this$0.startImmediateUpdate(appUpdateInfo);
        }
        return Unit.INSTANCE;
    }

    private static final void invokeSuccessListener(Function1 tmp0, Object p0) {
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke(p0);
    }

    private final void registerInstallListener(AppCompatActivity activity) {
        this.installStateListener = installState -> {
            onInstallStateChanged(this, installState);
        };
        activity.getLifecycle().addObserver(this);
    }

    private static final void onInstallStateChanged(InAppUpdateManager this$0, InstallState installState) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(installState, "installState");
        if (installState.installStatus() == 11) {
            this$0.showSnackbar();
        }
    }

    private final void showUpdateSnackbar(AppCompatActivity activity) {
        // -2 keeps the snackbar up until its action is taken or it is dismissed. It is only built
        // here; showSnackbar displays it once a download has finished.
        Snackbar make = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getString(R.string.new_version_available), -2);
        make.setActionTextColor(ContextCompat.getColor(activity, android.R.color.white));
        make.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
        make.setAction(activity.getString(R.string.restart), view -> {
            completeUpdateOnAction(this, view);
        });
        this.snackbar = make;
    }

    private static final void completeUpdateOnAction(InAppUpdateManager this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AppUpdateManager appUpdateManager = this$0.appUpdateManager;
        if (appUpdateManager != null) {
            // Installs the downloaded update, which restarts the app.
            appUpdateManager.completeUpdate();
        }
    }

    // Returns true when the stored day of month differs from today's, and stores today's.
    private final boolean isFirstCheckToday(Context context) {
        boolean z = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_update", 0);
            if (sharedPreferences != null) {
                // Field 5 is the day of month, 1 to 31, so the stored default of 0 never matches.
                // Only the day is compared, so after a last check on the 3rd, the 3rd of the next
                // month counts as already checked.
                int i = Calendar.getInstance().get(5);
                int mPref_day = sharedPreferences.getInt("day", 0);
                if (mPref_day == 0 || mPref_day != i) {
                    z = true;
                }
                // Today is recorded as soon as the check is allowed, before any update info
                // arrives. A lookup that fails is therefore not repeated that day.
                if (z) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (edit != null) {
                        SharedPreferences.Editor stored = edit.putInt("day", i);
                        if (stored != null) {
                            stored.apply();
                        }
                    }
                }
            }
        }
        return z;
    }

    private final void showSnackbar() {
        Snackbar snackbar = this.snackbar;
        if (snackbar != null) {
            if (snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            snackbar.show();
        }
    }

    private final void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        AppCompatActivity activity = this.activity;
        if (activity != null) {
            try {
                AppUpdateManager appUpdateManager = this.appUpdateManager;
                if (appUpdateManager != null) {
                    // Type 0 is a flexible update. If the intent cannot be sent, the flow is not
                    // started and is not retried until a later day's check.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.newBuilder(0).build(), this.updateRequestCode);
                }
            } catch (IntentSender.SendIntentException unused) {
                Unit unit = Unit.INSTANCE;
            }
        }
    }

    private final void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        AppCompatActivity activity = this.activity;
        if (activity != null) {
            try {
                AppUpdateManager appUpdateManager = this.appUpdateManager;
                if (appUpdateManager != null) {
                    // Type 1 is an immediate update. This path also resumes an in-progress flow
                    // from onResume.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.newBuilder(1).build(), this.updateRequestCode);
                }
            } catch (IntentSender.SendIntentException unused) {
                Unit unit = Unit.INSTANCE;
            }
        }
    }

    private static final Unit handleUpdateAvailability(int i, InAppUpdateManager this$0, AppUpdateInfo appUpdateInfo) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(appUpdateInfo, "appUpdateInfo");
        // 2: update available; 0 requests a flexible update, anything else an immediate one
        if (appUpdateInfo.updateAvailability() == 2) {
            // A flexible request falls back to an immediate update when flexible is not allowed.
            // When neither type is allowed, nothing starts.
            if (i == 0 && appUpdateInfo.isUpdateTypeAllowed(0)) {
                this$0.startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                this$0.startImmediateUpdate(appUpdateInfo);
            }
        }
        return Unit.INSTANCE;
    }

    private static final void invokeRegisteredListener(Function1 tmp0, Object p0) {
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke(p0);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        InstallStateUpdatedListener installStateUpdatedListener;
        Intrinsics.checkNotNullParameter(owner, "owner");
        InstallStateUpdatedListener installStateUpdatedListener2 = this.installStateListener;
        if (installStateUpdatedListener2 != null && (installStateUpdatedListener = this.installStateListener) != null) {
            AppUpdateManager appUpdateManager = this.appUpdateManager;
            if (appUpdateManager != null) {
                // Drops the install listener, which refers to this manager and through it to the
                // activity, so the update service no longer calls into a destroyed activity.
                appUpdateManager.unregisterListener(installStateUpdatedListener);
            }
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        fetchUpdateInfo();
    }

    /**
     * i picks the flow: 0 is flexible and any other value is immediate. i2 is the request code
     * passed to the update flow. On a later call the same day nothing below the day check runs, so
     * no manager, snackbar or listener is set up.
     */
    public final void updateIfAvailable(AppCompatActivity activity, final int i, int i2) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (isFirstCheckToday(activity)) {
            AppUpdateManager create = AppUpdateManagerFactory.create(activity);
            this.activity = activity;
            this.updateRequestCode = i2;
            showUpdateSnackbar(activity);
            registerInstallListener(activity);
            // Download progress is only watched for flexible updates, because an immediate flow is
            // run full screen by Play.
            if (i == 0) {
                InstallStateUpdatedListener installStateUpdatedListener = this.installStateListener;
                Intrinsics.checkNotNull(installStateUpdatedListener);
                create.registerListener(installStateUpdatedListener);
            }
            Task<AppUpdateInfo> appUpdateInfo = create.getAppUpdateInfo();
            Intrinsics.checkNotNullExpressionValue(appUpdateInfo, "getAppUpdateInfo(...)");
            final Function1 callback = info -> {
                return handleUpdateAvailability(i, this, (AppUpdateInfo) info);
            };
            appUpdateInfo.addOnSuccessListener(result -> invokeRegisteredListener(callback, result));
            // The start methods and onResume reach the manager only through this field. Until it
            // is set they do nothing.
            this.appUpdateManager = create;
        }
    }
}
