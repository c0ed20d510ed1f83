/*
 * Robolectric tests of the main screen at a fixed small-phone screen config, launched through
 * AppRun. They cover the first-start notice and the update and review bookkeeping of later starts,
 * then the menu's dialogs, sharing, the list of other apps, the sound switch and tutorial paging.
 * Dialogs are found through ShadowDialog, and latestDialog picks the newest shown dialog of a
 * type. The app list comes from a local HttpServer that serveApps starts and stopServer stops
 * after each test. The list loader and Glide work on real background threads, so settle alternates
 * wall-clock sleeps with main-looper idling until the result appears.
 */
package com.quavatia.babara.puzzle2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.appinfo.dialog.AboutDialog;
import app.appinfo.dialog.AppInfoDialog;
import app.appinfo.dialog.ConfirmDialog;
import app.appinfo.dialog.PrivacyInfoDialog;
import app.appinfo.dialog.TutorialDialog;
import app.engagement.SoundPlayer;

import com.quavatia.babara.puzzle2048.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** The main screen's start, its prompts, menu Back and top buttons, and the tutorial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Set only by serveApps; a test that stops the server itself sets this to null so that
     * stopServer does not stop it again.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // Clears sign-in and sound singletons left by earlier tests in the same JVM.
        AppRun.reset();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The newest dialog of that type, which must be showing. */
    private static <T extends Dialog> T latestDialog(Class<T> type) {
        // Scans from the newest dialog down and returns the first one of the type; if that newest
        // match is hidden the assertion fails, and if there is none an AssertionError names the
        // type.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                assertTrue(shown.get(i).isShowing());
                return type.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Serves the app list at the port of app_info_url, with the stand-in's icon. */
    private void serveApps(String json) throws Exception {
        // The icon is read relative to the working directory; any path ending in .png gets the
        // icon, and every other path gets the JSON, so the list request and all icon requests
        // share one context.
        byte[] icon = Files.readAllBytes(Paths.get("stubs/applist/icon.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? icon : json.getBytes(StandardCharsets.UTF_8);
            // The full body length is sent as the content length, and close ends each exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Lets the loader's and Glide's background threads finish and their results reach the main thread. */
    private static void settle(java.util.function.BooleanSupplier done) throws Exception {
        // At most 100 rounds of 50 ms sleep plus 50 ms of looper time, about five seconds of wall
        // time; on timeout it returns quietly and leaves the failure to the caller's asserts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            AppRun.idle(50);
        }
    }

    @Test
    public void firstStartShowsPrivacyNoticeThenLaterStartsCheckUpdateAndReview() throws Exception {
        MainActivity first = AppRun.launch().get();
        PrivacyInfoDialog notice = latestDialog(PrivacyInfoDialog.class);
        SharedPreferences update = first.getSharedPreferences("app_update", 0);
        SharedPreferences review = first.getSharedPreferences("in_app_review", 0);
        // The first start shows the notice and has not yet recorded an update check under "day".
        assertFalse(update.contains("day"));
        // Back closes the notice.
        notice.onBackPressed();
        assertFalse(notice.isShowing());

        long sixDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6);
        // A review date six days old is rewritten by the next start with a later time.
        review.edit().putLong("date", sixDaysAgo).commit();
        AppRun.launch();
        // The newest dialog is still the first notice, so later starts show no new notice.
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertTrue(update.contains("day"));
        assertTrue(review.getLong("date", 0) > sixDaysAgo);

        // A start within the five days leaves the date, so regular visits still reach the review.
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        review.edit().putLong("date", threeDaysAgo).commit();
        AppRun.launch();
        assertEquals(threeDaysAgo, review.getLong("date", 0));
    }

    @Test
    public void recreatedDuringSplashFadeRunsThePostStartStepsOnce() throws Exception {
        // Its splash not yet faded, then recreated as on rotation.
        ActivityController<MainActivity> controller = AppRun.launchBeforeFade();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.splashImgView).getVisibility());
        // The activity is recreated while its splash still shows; counting every PrivacyInfoDialog
        // ever shown proves that the two instances together opened exactly one notice after
        // idle(2400).
        controller.recreate();
        AppRun.idle(2400);
        long notices = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyInfoDialog).count();
        assertEquals(1, notices);
    }

    @Test
    public void backOnMenuAsksToQuitNoStaysYesFinishes() throws Exception {
        MainActivity main = AppRun.launchInformed();
        // Back on the menu opens a quit ConfirmDialog whose message is message_quit.
        main.onBackPressed();
        ConfirmDialog quit = latestDialog(ConfirmDialog.class);
        assertEquals(main.getString(R.string.message_quit), text(quit, app.appinfo.dialog.R.id.confirm_message));
        quit.findViewById(app.appinfo.dialog.R.id.confirm_negative).performClick();
        assertFalse(quit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The second Back shows the same dialog object again, and its positive button finishes the
        // activity.
        assertTrue(quit.isShowing());
        quit.findViewById(app.appinfo.dialog.R.id.confirm_positive).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndShareOffersStoreLink() throws Exception {
        MainActivity main = AppRun.launchInformed();
        main.findViewById(R.id.button_about).performClick();
        AboutDialog about = latestDialog(AboutDialog.class);
        assertEquals("Version 1.0", text(about, app.appinfo.dialog.R.id.dialog_version_text));
        assertEquals(main.getString(R.string.version_number), text(about, app.appinfo.dialog.R.id.dialog_message));

        main.findViewById(R.id.button_share).performClick();
        // Share starts a chooser that wraps a send intent whose text holds the store page for this
        // app's package.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.quavatia.babara.puzzle2048"));
    }

    @Test
    public void appInfoListsAppsWithIconsAndOpensTheStore() throws Exception {
        // Both icon URLs point at the local server, so Glide fetches the icons through serveApps.
        serveApps("[{\"name\":\"One\",\"description\":\"First app\",\"iconURL\":\"http://127.0.0.1:8765/one.png\",\"packageName\":\"com.example.one\"},"
                + "{\"name\":\"Two\",\"description\":\"Second app\",\"iconURL\":\"http://127.0.0.1:8765/two.png\",\"packageName\":\"com.example.two\"}]");
        MainActivity main = AppRun.launchInformed();
        main.findViewById(R.id.button_app_info).performClick();
        AppInfoDialog dialog = latestDialog(AppInfoDialog.class);
        RecyclerView list = dialog.findViewById(app.appinfo.dialog.R.id.list_view);
        // Waits until both rows exist and the second row's icon is set.
        settle(() -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(1).findViewById(app.appinfo.dialog.R.id.images_icon)).getDrawable() != null);

        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(i == 0 ? "One" : "Two", ((TextView) row.findViewById(app.appinfo.dialog.R.id.text_title)).getText().toString());
            assertEquals(i == 0 ? "First app" : "Second app", ((TextView) row.findViewById(app.appinfo.dialog.R.id.text_desc)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(app.appinfo.dialog.R.id.images_icon)).getDrawable());
        }
        assertEquals(View.GONE, dialog.findViewById(app.appinfo.dialog.R.id.empty_view).getVisibility());

        list.getChildAt(1).performClick();
        // The store intent is recorded on the application's shadow, not the activity's.
        Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.two", store.getDataString());

        // Without a store app, the store page opens in a browser.
        shadowOf(main.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        list.getChildAt(0).performClick();
        Intent page = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.one", page.getDataString());
    }

    @Test
    public void appInfoShowsEmptyViewForNoAppsAndAlertWhenServerIsDown() throws Exception {
        // An empty JSON array must show empty_view rather than rows.
        serveApps("[]");
        MainActivity main = AppRun.launchInformed();
        main.findViewById(R.id.button_app_info).performClick();
        AppInfoDialog dialog = latestDialog(AppInfoDialog.class);
        View empty = dialog.findViewById(app.appinfo.dialog.R.id.empty_view);
        settle(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        dialog.dismiss();

        // Once the server is stopped and nulled, a second open fails to load and must show a
        // ConfirmDialog with text_dlg_app_info; settle waits until that alert is the newest
        // dialog.
        server.stop(0);
        server = null;
        main.findViewById(R.id.button_app_info).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog alert = latestDialog(ConfirmDialog.class);
        assertEquals(main.getString(R.string.text_dlg_app_info), text(alert, app.appinfo.dialog.R.id.confirm_message));
    }

    @Test
    public void soundToggleIsStoredAcrossRestartsAndSilencesEffects() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        View sound = controller.get().findViewById(R.id.button_sound_effect);
        // Sound effects start switched on.
        assertTrue(sound.isSelected());
        sound.performClick();
        assertFalse(sound.isSelected());

        // After recreation the switch is still off, read back from "enable_sound_effect" in the
        // "Options" preferences.
        MainActivity restarted = controller.recreate().get();
        View soundAgain = restarted.findViewById(R.id.button_sound_effect);
        assertFalse(soundAgain.isSelected());
        assertFalse(restarted.getSharedPreferences("Options", 0).getBoolean("enable_sound_effect", true));

        // The player's SoundPool is read through reflection, so its shadow can report which
        // resources were played.
        Field poolField = SoundPlayer.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool pool = shadowOf((SoundPool) poolField.get(SoundPlayer.getInstance()));
        restarted.findViewById(R.id.button_about).performClick();
        // While sound is off, a button click plays nothing.
        assertFalse(pool.wasResourcePlayed(R.raw.button_click_soft));
        soundAgain.performClick();
        assertTrue(soundAgain.isSelected());
        // Turning sound back on plays the click sound.
        assertTrue(pool.wasResourcePlayed(R.raw.button_click_soft));
    }

    @Test
    public void tutorialHasOneDotPerSlideAndSwipingMovesTheSelectedDot() throws Exception {
        MainActivity main = AppRun.launchInformed();
        main.findViewById(R.id.start_btn_tut).performClick();
        TutorialDialog tutorial = latestDialog(TutorialDialog.class);
        // idle(100) lets the dialog lay out, so the pager has a width for the drag.
        AppRun.idle(100);
        ViewPager pager = tutorial.findViewById(app.appinfo.dialog.R.id.pager_container);
        ViewGroup dots = tutorial.findViewById(app.appinfo.dialog.R.id.pager_indicator);
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        pager.beginFakeDrag();
        // A drag of 80% of the width to the left moves to the next page; idle(1000) lets the page
        // settle before the index and the dots are checked.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        AppRun.idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(1).isSelected());
    }
}
