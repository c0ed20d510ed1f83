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
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Calendar;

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
            appUpdateInfo.addOnSuccessListener(info -> handleUpdateInfo(this, info));
        }
    }

    /**
     * Runs on every resume. It offers the restart for a finished flexible download, and it
     * relaunches a flow already in progress as an immediate update when immediate is allowed.
     */
    private static final void handleUpdateInfo(InAppUpdateManager manager, AppUpdateInfo appUpdateInfo) {
        Intrinsics.checkNotNullParameter(appUpdateInfo, "appUpdateInfo");
        // Downloaded and waiting to be installed
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            manager.showSnackbar();
        }
        // An update flow started earlier is still in progress; it resumes as an immediate update
        // only when that type is allowed
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            manager.startImmediateUpdate(appUpdateInfo);
        }
    }

    private final void registerInstallListener(AppCompatActivity activity) {
        this.installStateListener = installState -> {
            onInstallStateChanged(this, installState);
        };
        activity.getLifecycle().addObserver(this);
    }

    private static final void onInstallStateChanged(InAppUpdateManager manager, InstallState installState) {
        Intrinsics.checkNotNullParameter(installState, "installState");
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            manager.showSnackbar();
        }
    }

    private final void showUpdateSnackbar(AppCompatActivity activity) {
        // Indefinite keeps the snackbar up until its action is taken or it is dismissed. It is only
        // built here; showSnackbar displays it once a download has finished.
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getString(R.string.new_version_available), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(activity, android.R.color.white));
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
        snackbar.setAction(activity.getString(R.string.restart), view -> {
            completeUpdateOnAction(this, view);
        });
        this.snackbar = snackbar;
    }

    private static final void completeUpdateOnAction(InAppUpdateManager manager, View view) {
        AppUpdateManager appUpdateManager = manager.appUpdateManager;
        if (appUpdateManager != null) {
            // Installs the downloaded update, which restarts the app.
            appUpdateManager.completeUpdate();
        }
    }

    // Returns true when the stored day of month differs from today's, and stores today's.
    private final boolean isFirstCheckToday(Context context) {
        boolean firstCheck = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // The day of month runs 1 to 31, so the stored default of 0 never matches. Only the
                // day is compared, so after a last check on the 3rd, the 3rd of the next month
                // counts as already checked.
                int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                int storedDay = sharedPreferences.getInt("day", 0);
                if (storedDay == 0 || storedDay != today) {
                    firstCheck = true;
                }
                // Today is recorded as soon as the check is allowed, before any update info
                // arrives. A lookup that fails is therefore not repeated that day.
                if (firstCheck) {
                    sharedPreferences.edit().putInt("day", today).apply();
                }
            }
        }
        return firstCheck;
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
                    // If the intent cannot be sent, the flow is not started and is not retried until
                    // a later day's check.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), this.updateRequestCode);
                }
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    private final void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        AppCompatActivity activity = this.activity;
        if (activity != null) {
            try {
                AppUpdateManager appUpdateManager = this.appUpdateManager;
                if (appUpdateManager != null) {
                    // This path also resumes an in-progress flow from onResume.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), this.updateRequestCode);
                }
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    private static final void handleUpdateAvailability(int updateType, InAppUpdateManager manager, AppUpdateInfo appUpdateInfo) {
        Intrinsics.checkNotNullParameter(appUpdateInfo, "appUpdateInfo");
        // A flexible request falls back to an immediate update when flexible is not allowed. Any
        // other type asks for an immediate one. When neither type is allowed, nothing starts.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (updateType == AppUpdateType.FLEXIBLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                manager.startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                manager.startImmediateUpdate(appUpdateInfo);
            }
        }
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
        Intrinsics.checkNotNullParameter(owner, "owner");
        InstallStateUpdatedListener installStateUpdatedListener = this.installStateListener;
        if (installStateUpdatedListener != null) {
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
     * updateType picks the flow: AppUpdateType.FLEXIBLE or any other value for immediate. On a
     * later call the same day nothing below the day check runs, so no manager, snackbar or listener
     * is set up.
     */
    public final void updateIfAvailable(AppCompatActivity activity, final int updateType, int requestCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (isFirstCheckToday(activity)) {
            AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
            this.activity = activity;
            this.updateRequestCode = requestCode;
            showUpdateSnackbar(activity);
            registerInstallListener(activity);
            // Download progress is only watched for flexible updates, because an immediate flow is
            // run full screen by Play.
            if (updateType == AppUpdateType.FLEXIBLE) {
                manager.registerListener(this.installStateListener);
            }
            Task<AppUpdateInfo> appUpdateInfo = manager.getAppUpdateInfo();
            appUpdateInfo.addOnSuccessListener(info -> handleUpdateAvailability(updateType, this, info));
            // The start methods and onResume reach the manager only through this field. Until it
            // is set they do nothing.
            this.appUpdateManager = manager;
        }
    }
}
