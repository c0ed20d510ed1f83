/*
 * Drives the app's start at a fixed 360x640 dp xhdpi screen. The launcher opens the splash
 * activity, and a back press does not skip or cancel its delay. The splash then starts the main
 * activity with a fade/hold transition and finishes. The test starts the main activity from the
 * captured intent and waits until its own splash image is gone and the title logo shows. It then
 * renders the screen and gathers the visible texts with a recursive walk.
 */
package com.quavatia.babara.puzzle2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatia.babara.puzzle2048.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The app's start: launcher, splash, main screen; renders it and prints the texts on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * Depth-first, parent before children, so texts come out in layout order. An unshown view
     * returns at once, and its whole subtree is pruned with it. Empty TextViews are skipped, so
     * the list holds only text a user could read.
     */
    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void launcherShowsSplashThenMainMenu() throws Exception {
        AppRun.reset();
        Activity splash = AppRun.startLauncher().get();
        assertTrue(splash instanceof SplashActivity);
        // The back press must neither finish the splash nor make it hand off early; the next two
        // checks prove both.
        splash.onBackPressed();
        AppRun.idle(1500);
        // getNextStartedActivity takes the intent off Robolectric's queue, so null means nothing
        // has started yet. Together with the check 100 ms later, this pins the hand-off to after
        // 1500 and by 1600 ms of idle time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        AppRun.idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.fade, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.hold, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());

        // Robolectric does not launch the started activity by itself, so the captured intent is
        // started by hand.
        MainActivity main = (MainActivity) AppRun.start(next).get();
        AppRun.idle(2400);
        assertTrue(main.findViewById(R.id.title_logo).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.splashImgView).getVisibility());

        AppRun.render(main, "main");
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Texts on screen: " + texts);
        // Fails if the main menu's New game label is hidden or empty, because collectTexts drops
        // both.
        assertTrue(texts.contains(main.getString(R.string.menu_new_game)));
    }
}
