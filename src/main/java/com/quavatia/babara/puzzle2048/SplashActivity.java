/*
 * Shows a splash layout, sets up the sound singletons and sends volume keys to the music stream.
 * When the window first gains focus it waits 1600 ms, then starts MainActivity with a fade and
 * finishes itself.
 */
package com.quavatia.babara.puzzle2048;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;

import com.quavatia.babara.puzzle2048.activity.MainActivity;

import app.engagement.SoundPlayer;
import app.engagement.SoundPreferences;

public class SplashActivity extends Activity implements Runnable {

    private final int splashDelayMillis = 1600;
    private Handler delayHandler = null;

    /**
     * Back is ignored, so the splash cannot be closed before it hands over.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SoundPreferences.getInstance().init(this);
        SoundPlayer.getInstance().init(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The null check posts the delayed start only once, even if focus is lost and regained.
        if (hasFocus && delayHandler == null) {
            delayHandler = new Handler();
            delayHandler.postDelayed(this, splashDelayMillis);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // A delayed start still pending, as when the splash is recreated, goes with this instance.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(this);
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
        // Finishing removes the splash from the task, so back from the main screen does not return
        // here.
        finish();
    }
}
