/*
 * Robolectric tests that start the app from its launcher through AppRun and check how consent,
 * banner, interstitial and app-open ads, Play Games sign-in and leaderboards behave. They assert
 * on views, dialogs, started intents and private fields read through reflection. Each test first
 * clears process-wide state, so a sign-in from an earlier test does not leak in. Time moves only
 * when the main looper is driven: AppRun.idle runs the tasks due within a span, while stepUntil
 * runs one task at a time so a test can act between two steps. A test goes offline by clearing the
 * shadow ConnectivityManager's active network, which makes consent, sign-in and score submission
 * fail.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.AppOpenAdManager;
import app.appinfo.dialog.AnimatedDialog;
import app.appinfo.dialog.ConfirmDialog;
import app.appinfo.dialog.PrivacyInfoDialog;
import app.engagement.ConsentManager;

import com.google.android.gms.ads.AdView;
import com.quavatia.babara.puzzle2048.AppRun;
import com.quavatia.babara.puzzle2048.Babara2048;
import com.quavatia.babara.puzzle2048.R;
import com.quavatia.babara.puzzle2048.activity.MainActivity;

import game.ui.fragment.GameFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Consent, ads and Play Games, run from the launcher through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndGamesTest {
    /**
     * The Robolectric application, used for system services and for building AppOpenAdManager
     * instances that belong to no activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears PlayGames sign-in and the sound singletons held for the whole JVM, so each test
        // starts signed out.
        AppRun.reset();
    }

    private ConnectivityManager network() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void goOffline() {
        // A null active network is the only offline switch these tests use; to come back online,
        // the caller must save the NetworkInfo before clearing it.
        shadowOf(network()).setActiveNetworkInfo(null);
    }

    /** Runs the main looper one task at a time until done holds; fails if it never does. */
    private static void stepUntil(BooleanSupplier done) {
        // The condition is checked before each task, so nothing runs if it already holds; the cap
        // of 2000 tasks turns a condition that never comes true into a failure rather than a hang.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("never happened", i < 2000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle(0) runs the tasks that are already due, such as fragment transactions or sign-in
        // callbacks posted by the click, before the caller asserts.
        AppRun.idle(0);
    }

    private static GameFragment openGame(MainActivity activity) {
        click(activity, R.id.start_btn_new);
        // The lookup happens after the click's transaction has run; the cast fails if the click
        // put any other fragment in the main container.
        return (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_main);
    }

    private static Intent nextLeaderboard(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one; if no
        // activity was started, getAction throws NullPointerException instead of failing the
        // assert.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", intent.getAction());
        return intent;
    }

    @Test
    public void consentStartsBannerWhoseHeightTheGameGets() throws Exception {
        // launchInformed closes the first-start privacy notice, so later clicks reach the menu.
        MainActivity activity = AppRun.launchInformed();
        ViewGroup container = activity.findViewById(R.id.native_ad_container);
        assertNotNull(activity.getBannerAdManager());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);

        GameFragment game = openGame(activity);
        // The game fragment receives the banner height in its arguments under "BannerHeight", and
        // that value must match the height the activity reports.
        int height = game.getArguments().getInt("BannerHeight");
        assertTrue(height > 0);
        assertEquals(activity.getBannerHeight(), height);
    }

    @Test
    public void offlineConsentErrorStartsNoAds() throws Exception {
        // Going offline before launch makes the consent request fail from the start.
        goOffline();
        MainActivity activity = AppRun.launchInformed();
        assertNull(activity.getBannerAdManager());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(0, activity.getBannerHeight());
        // A consent error leaves ads disallowed, so a load request still leaves no interstitial
        // loaded after the looper runs.
        activity.loadInterstitialAd(1);
        AppRun.idle(0);
        assertFalse(activity.isInterstitialAdLoaded());

        // The error reaches the listener; ads are never allowed.
        List<String> calls = new ArrayList<>();
        // A second ConsentManager on the same activity; the listener appends in call order, so the
        // expected list also proves that completion with canRequestAds false arrives before the
        // error and its code.
        new ConsentManager().load(activity, new ConsentManager.ConsentStatusListener() {
            @Override
            public void onConsentInfoManagerCompleted(boolean canRequestAds, boolean formAvailable) {
                calls.add("completed " + canRequestAds);
            }

            @Override
            public void onConsentInfoManagerError(int errorCode, String errorMessage) {
                calls.add("error " + errorCode);
            }
        });
        AppRun.idle(0);
        assertEquals(List.of("completed false", "error 2"), calls);
    }

    /** The main activity that the splash starts, holding the fetched ad in place of its own before its splash ends. */
    private ActivityController<MainActivity> holdAtSplash(AppOpenAdManager ad) throws Exception {
        // launchBeforeFade resumes the main activity without running its splash fade, so the
        // caller can step task by task while the splash still shows.
        ActivityController<MainActivity> controller = AppRun.launchBeforeFade();
        MainActivity activity = controller.get();
        // Step until ads are initialized (banner and the activity's own app-open manager made),
        // then hold a fetched ad in its place, before the splash ends.
        stepUntil(() -> activity.getBannerAdManager() != null);
        // The test's own manager loads an ad; stepping until it is available lets the load
        // callback run.
        ad.fetchAd();
        stepUntil(ad::isAdAvailableToShow);
        // appOpenAd is declared in BaseAdActivity, so the field is looked up there and overwritten
        // on the activity, leaving a ready ad to be found when the splash ends.
        Field field = BaseAdActivity.class.getDeclaredField("appOpenAd");
        field.setAccessible(true);
        field.set(activity, ad);
        // Checks that the swap happened while the splash was still visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImgView).getVisibility());
        return controller;
    }

    @Test
    public void appOpenAdHeldAtSplashEndIsShownBeforeMenu() throws Exception {
        AppOpenAdManager ad = new AppOpenAdManager.Builder(app, "unit").build();
        MainActivity activity = holdAtSplash(ad).get();

        // The splash ends and the ad shows: the menu still waits.
        View title = activity.findViewById(R.id.title_logo);
        // Showing the ad consumes it, so the step at which availability turns false is the moment
        // of showing. At that step the splash is gone but the title is still invisible; only after
        // idle(0) does the menu appear.
        stepUntil(() -> !ad.isAdAvailableToShow());
        assertEquals(View.GONE, activity.findViewById(R.id.splashImgView).getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());
        AppRun.idle(0);
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void appOpenAdFailingToShowAtSplashEndLetsMenuStartAndIsReplaced() throws Exception {
        AppOpenAdManager ad = new AppOpenAdManager.Builder(app, "unit").build();
        ActivityController<MainActivity> controller = holdAtSplash(ad);
        // The ad object the manager holds is read, so the test can later check that a different
        // object replaced it.
        Field heldField = AppOpenAdManager.class.getDeclaredField("appOpenAd");
        heldField.setAccessible(true);
        Object held = heldField.get(ad);

        // Home before the splash ends: the ad fails to show, the menu starts all the same and
        // another ad is fetched in place of the failed one.
        controller.pause().stop();
        View title = controller.get().findViewById(R.id.title_logo);
        // The title becoming visible shows that the menu started even though the show failed;
        // idle(0) then lets the first-start notice open and the new fetch finish.
        stepUntil(() -> title.getVisibility() == View.VISIBLE);
        AppRun.idle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyInfoDialog);
        // Compares identity, so any newly fetched ad passes even if it looks the same as the
        // failed one.
        assertNotSame(held, heldField.get(ad));
        assertTrue(ad.isAdAvailableToShow());
    }

    @Test
    public void expiredAppOpenAdIsNotShown() throws Exception {
        // The expiry is 500 and the test sleeps 600, treating both as milliseconds: the ad is
        // available right after loading and expired after the sleep.
        AppOpenAdManager ad = new AppOpenAdManager.Builder(app, "unit").setAdExpiryDuration(500).build();
        ad.fetchAd();
        AppRun.idle(0);
        assertTrue(ad.isAdAvailableToShow());
        // Expiry runs on the wall clock.
        Thread.sleep(600);
        assertFalse(ad.isAdAvailableToShow());
    }

    @Test
    public void restartShowsHeldAppOpenAdSometimesOnlyWhileMainActivityIsCurrent() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        assertTrue(((Babara2048) app).isCurrentMainActivity());
        Field managerField = BaseAdActivity.class.getDeclaredField("appOpenAd");
        managerField.setAccessible(true);
        // Here the activity's own manager is read, not replaced, so the restart logic works on the
        // ad it fetched itself.
        AppOpenAdManager manager = (AppOpenAdManager) managerField.get(controller.get());
        manager.fetchAd();
        AppRun.idle(0);
        // A shown ad is dropped and another fetched in its place.
        Field heldField = AppOpenAdManager.class.getDeclaredField("appOpenAd");
        heldField.setAccessible(true);
        Object held = heldField.get(manager);

        // After another activity of the app, no restart shows it; while the main activity is
        // current, a restart's roll of 1 to 3 does.
        AppRun.startLauncher();
        assertFalse(((Babara2048) app).isCurrentMainActivity());
        // Restarting without resuming while the launcher activity is current must leave the held
        // ad in place.
        controller.pause().stop().restart();
        AppRun.idle(0);
        assertSame(held, heldField.get(manager));
        // A shown ad is replaced by a new fetch, so the loop ends as soon as the held reference
        // changes; after 200 restarts without a show the test fails.
        for (int restarts = 0; heldField.get(manager) == held; restarts++) {
            assertTrue("never shown", restarts < 200);
            Thread.sleep(2);
            // Each round goes through pause, stop, restart and resume, so the main activity is
            // current again before each restart.
            controller.pause().stop().restart().resume();
            AppRun.idle(0);
        }
    }

    @Test
    public void leavingGameShowsLoadedInterstitial() throws Exception {
        MainActivity activity = AppRun.launchInformed();
        openGame(activity);
        activity.loadInterstitialAd(1);
        AppRun.idle(0);
        assertTrue(activity.isInterstitialAdLoaded());
        // Closing the game shows the loaded interstitial, which uses it up, so no interstitial is
        // loaded afterwards.
        click(activity, R.id.game_btn_close);
        assertFalse(activity.isInterstitialAdLoaded());
    }

    @Test
    public void signInHidesButtonAndHoldsAtNextStart() throws Exception {
        MainActivity activity = AppRun.launchInformed();
        click(activity, R.id.start_btn_signinout);
        assertTrue(activity.isSignedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.start_btn_signinout).getVisibility());

        // A second launch in the same test builds a new activity; because reset runs only in
        // setUp, the sign-in stays and the button stays hidden.
        MainActivity again = AppRun.launchInformed();
        assertTrue(again.isSignedIn());
        assertEquals(View.GONE, again.findViewById(R.id.start_btn_signinout).getVisibility());
    }

    @Test
    public void highScoresSignsInFirstThenShowsLeaderboard() throws Exception {
        MainActivity activity = AppRun.launchInformed();
        // While signed out, high scores signs in first and only then starts the leaderboard
        // intent; its leaderboardId extra is the game_title string.
        click(activity, R.id.start_btn_highscores);
        assertTrue(activity.isSignedIn());
        assertEquals(activity.getString(R.string.game_title), nextLeaderboard(activity).getStringExtra("leaderboardId"));
    }

    @Test
    public void failedSignInDropsLeaderboardRequest() throws Exception {
        // The online NetworkInfo is kept so that the second half can restore it.
        NetworkInfo online = network().getActiveNetworkInfo();
        goOffline();
        MainActivity activity = AppRun.launchInformed();
        click(activity, R.id.start_btn_highscores);
        assertFalse(activity.isSignedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_btn_signinout).getVisibility());

        // A later sign-in does not replay the dropped request.
        shadowOf(network()).setActiveNetworkInfo(online);
        // Once online again, the sign-in succeeds, but no leaderboard intent is queued, because
        // the failed high-scores request was not stored.
        click(activity, R.id.start_btn_signinout);
        assertTrue(activity.isSignedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void submitScoreSignsInShowsLeaderboardOrFailureNotice() throws Exception {
        MainActivity activity = AppRun.launchInformed();
        GameFragment game = openGame(activity);
        // Calling the fragment's game-over callback directly opens the game-over dialog without
        // playing a game.
        game.onGameBoardGameOver(100, 100, false);
        Dialog over = ShadowDialog.getLatestDialog();
        View submit = over.findViewById(R.id.btn_submit_score);
        submit.performClick();
        // Signed out: sign-in first, then the progress dialog while submitting.
        stepUntil(activity::isSignedIn);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof AnimatedDialog && progress.isShowing());
        AppRun.idle(0);
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.game_title), nextLeaderboard(activity).getStringExtra("leaderboardId"));
        // After a successful submission, Submit is left disabled.
        assertFalse(submit.isEnabled());

        // Offline: the notice instead, Submit stays enabled.
        over.findViewById(R.id.btn_close).performClick();
        game.onGameBoardGameOver(100, 100, false);
        // Going offline only after the game-over call makes the submission, not the dialog, fail.
        goOffline();
        submit.performClick();
        AppRun.idle(0);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof ConfirmDialog);
        assertEquals(activity.getString(R.string.failed), ((TextView) notice.findViewById(R.id.confirm_message)).getText().toString());
        // On failure, Submit stays enabled and no leaderboard is started.
        assertTrue(submit.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
