package com.quavatia.babara.puzzle2048;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.appinfo.dialog.PrivacyInfoDialog;
import app.engagement.SoundPlayer;
import app.engagement.SoundPreferences;

import com.google.android.gms.games.PlayGames;
import com.quavatia.babara.puzzle2048.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part: starts the launcher activity of the manifest as Android would, and the
 * activities it starts in turn.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Process-wide state of earlier tests in this JVM: the stand-in's sign-in and the sound singletons. */
    public static void reset() {
        PlayGames.reset();
        SoundPlayer.purgeInstance();
        SoundPreferences.purgeInstance();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates the activity that the intent resolves to, through the package manager. */
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.get().onWindowFocusChanged(true);
        return controller;
    }

    public static ActivityController<? extends Activity> startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Launcher, the splash delay, then the activity the splash started, past its splash fade. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        Activity splash = startLauncher().get();
        idle(1600);
        ActivityController<? extends Activity> main = start(shadowOf(splash).getNextStartedActivity());
        idle(2400);
        return (ActivityController<MainActivity>) main;
    }

    /** Launcher, the splash delay, then the activity the splash started, resumed before its splash fade runs. */
    public static ActivityController<MainActivity> launchBeforeFade() throws Exception {
        Activity splash = startLauncher().get();
        idle(1600);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .create().start().postCreate(null).resume();
    }

    /** launch(), then closes the privacy notice of a first start as the player would. */
    public static MainActivity launchInformed() throws Exception {
        MainActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof PrivacyInfoDialog && dialog.isShowing()) {
            dialog.findViewById(app.appinfo.dialog.R.id.dialog_close_button).performClick();
        }
        return activity;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void render(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
