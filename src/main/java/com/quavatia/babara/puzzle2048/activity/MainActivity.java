/*
 * Drives the puzzle game's activity: it sets up shared sound, score and achievement singletons,
 * then swaps a MainFragment and a GameFragment in one container and passes their callbacks on to
 * the sign-in, leaderboard, score and achievement calls of BaseGameActivity. initContent inits the
 * singletons that cleanUp later purges, and it creates the main fragment that the other handlers
 * reuse. The opening fade waits for onAdsFinished and runs once, and the quit dialog is built on
 * first use and then reused. Back presses and score-submit results go to whichever fragment
 * currently fills the container.
 */
package com.quavatia.babara.puzzle2048.activity;

import app.activity.BaseGameActivity;

import app.engagement.AchievementManager;
import app.engagement.HighScoreManager;
import app.engagement.SoundPreferences;
import app.engagement.SoundPlayer;

import app.appinfo.dialog.AboutDialog;
import app.appinfo.dialog.AppInfoDialog;
import app.appinfo.dialog.ConfirmDialog;

import game.ui.fragment.BaseFragment;
import game.ui.fragment.GameFragment;
import game.ui.fragment.GameFragment.GameFragmentListener;
import game.ui.fragment.MainFragment;
import game.ui.fragment.MainFragment.MainFragmentListener;

import com.quavatia.babara.puzzle2048.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public final class MainActivity extends BaseGameActivity implements View.OnClickListener, MainFragmentListener, GameFragmentListener
{
    /**
     * Created lazily by showQuitDialog and kept for reuse.
     */
    private ConfirmDialog quitDialog;
    /**
     * Guards onAdsFinished so the opening animation plays only once even if the callback fires
     * again.
     */
    private boolean openingAnimationStarted;
    /**
     * Kept so that returning from a game reuses this same instance instead of building a new main
     * menu; it stays null until initContent runs.
     */
    private MainFragment mainFragment;


    private final String getGameTitle()
    {
        return getString(R.string.game_title);
    }

    private final void showQuitDialog()
    {
        if (null == quitDialog)
        {
            // The confirm action finishes the activity, while keep-going only dismisses the
            // dialog; both play the click sound after dismissing.
            quitDialog = new ConfirmDialog(this,
                    R.string.title_quit,
                    R.string.message_quit,
                    R.string.button_quit,
                    (dialog, which) ->
                    {
                        dialog.dismiss();
                        this.finish();
                        SoundPlayer.getInstance().playButtonClick();
                    },
                    R.string.button_keep_going,
                    (dialog, which) ->
                    {
                        dialog.dismiss();
                        SoundPlayer.getInstance().playButtonClick();
                    }
            );
        }
        // Skips a second show when the dialog is already up, such as after repeated quit requests.
        if (quitDialog.isShowing())
            return;
        quitDialog.show();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isAdEnabled()
    {
        return false;
    }

    @Override
    protected void handleBackPress()
    {
        // Back is handed to the fragment in the main container; a fragment not derived from
        // BaseFragment gets no back handling, and the activity does nothing else here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_main);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        // The singletons are initialized before the buttons and fragment so the sound button's
        // state can be read from them; cleanUp purges the same four.
        SoundPreferences.getInstance().init(this);
        SoundPlayer.getInstance().init(this);
        HighScoreManager.getInstance().init(this);
        AchievementManager.getInstance().init(this);

        var aboutButton = findViewById(R.id.button_about);
        if (aboutButton != null) aboutButton.setOnClickListener(this);

        var infoButton = findViewById(R.id.button_app_info);
        if (infoButton != null) infoButton.setOnClickListener(this);

        var shareButton = findViewById(R.id.button_share);
        if (shareButton != null) shareButton.setOnClickListener(this);

        var soundButton = findViewById(R.id.button_sound_effect);
        soundButton.setOnClickListener(this);
        // The sound button's selected state mirrors the stored preference and is flipped in
        // onClick.
        soundButton.setSelected(SoundPreferences.getInstance().isSoundEffectEnabled());

        mainFragment = new MainFragment();
        mainFragment.setOnMainFragmentEventListener(this);
        // replaceFragment is also how the game fragment enters and how the main fragment comes
        // back.
        replaceFragment(mainFragment);
    }

    private void replaceFragment(Fragment fragment)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container_main, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    protected void onAdsFinished()
    {
        if (!openingAnimationStarted)
        {
            openingAnimationStarted = true;
            var title = findViewById(R.id.title_logo);
            if (title != null) title.setVisibility(View.VISIBLE);
            View mainView = findViewById(R.id.main_content);
            Animation an = AnimationUtils.loadAnimation(this, R.anim.fade_in_soft);
            // The main content fades in, then the main fragment runs its own opening animation.
            mainView.startAnimation(an);
            if (mainFragment != null)
                mainFragment.startOpeningAnimation();
            SoundPlayer.getInstance().playChangeViewDelay();
        }
    }

    @Override
    protected void cleanUp()
    {
        SoundPlayer.purgeInstance();
        SoundPreferences.purgeInstance();
        HighScoreManager.purgeInstance();
        AchievementManager.purgeInstance();
    }

    private void startSignInFlow()
    {
        // Sign-in starts only when the user is not signed in; a call while signed in does nothing.
        if (!super.isSignedIn())
            super.beginSignIn();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_about:
                Dialog dlg = new AboutDialog(this, getString(R.string.version_number));
                dlg.show();
                break;
            case R.id.button_app_info:
                dlg = new AppInfoDialog(this);
                dlg.show();
                break;
            case R.id.button_share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                // The shared text embeds a store page address built from this app's package name.
                String appPath = "https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message, appPath));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.button_share)));
                break;
            case R.id.button_sound_effect:
                // The view's selection is flipped first, then the new state is saved, so the
                // stored preference matches what the button shows.
                v.setSelected(!v.isSelected());
                SoundPreferences.getInstance().enableSoundEffect(v.isSelected());
                break;
            default:
                break;
        }
        // The click sound plays after the switch for every id, unknown ones included, so for the
        // sound button it follows the preference change.
        SoundPlayer.getInstance().playButtonClick();
    }

    @Override
    public void onMainFragmentLeaderboard()
    {
        showLeaderboard(getGameTitle());
    }

    @Override
    public void onMainFragmentPlayGame(int squareCountX, int squareCountY)
    {
        // Grid dimensions and the base class's banner height reach GameFragment through its
        // arguments Bundle under these string keys.
        Bundle args = new Bundle();
        args.putInt("SquareCountX", squareCountX);
        args.putInt("SquareCountY", squareCountY);
        args.putInt("BannerHeight", super.getBannerHeight());
        GameFragment gameFragment = new GameFragment();
        gameFragment.setOnGameFragmentEventListener(this);
        gameFragment.setArguments(args);
        replaceFragment(gameFragment);
    }

    @Override
    public void onMainFragmentQuit()
    {
        showQuitDialog();
    }

    @Override
    public void onMainFragmentSignInOut()
    {
        startSignInFlow();
    }

    @Override
    public boolean onMainFragmentIsSignedIn()
    {
        return super.isSignedIn();
    }

    // GameFragmentListener
    @Override
    public void onGameFragmentSubmitScore(long score, int gridSize)
    {
        // Scores are submitted under the game title, the same name the leaderboard button passes
        // to showLeaderboard.
        super.submitScore(score, getGameTitle());
    }

    @Override
    public void onGameFragmentUnlockAchievement(int tileValue)
    {
        // Nothing is unlocked while signed out, and a value already recorded as achieved is
        // skipped so its sound doesn't replay.
        if (!super.isSignedIn())
            return;
        if (AchievementManager.getInstance().isAchieved(tileValue))
            return;
        int resId = AchievementManager.getInstance().getResourceId(tileValue);
        // A resource id of 0 means the value has no mapped achievement, so nothing is unlocked and
        // no sound plays.
        if (resId != 0)
        {
            super.unlockAchievement(getString(resId), true);
            SoundPlayer.getInstance().playUnlockAchievement();
        }
    }

    @Override
    public void onGameFragmentQuitGame()
    {
        // Brings back the kept main fragment; if it is null, the game fragment stays in place.
        if (mainFragment != null) replaceFragment(mainFragment);
    }

    // BaseGameActivity
    @Override
    protected String getAppOpenAdUnitId()
    {
        return "YOUR_APP_OPEN_AD_UNIT_ID";
    }

    @Override
    protected String getBannerAdUnitId()
    {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    protected int getBannerViewId()
    {
        return R.id.native_ad_container;
    }

    @Override
    protected String getInterstitialAdUnitId()
    {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    @Override
    public void onSignInSucceeded()
    {
        super.onSignInSucceeded();
        // The main fragment is told about sign-in; this step is skipped if initContent hasn't
        // created it yet.
        if (null != mainFragment)
            mainFragment.onSignedIn();
    }

    @Override
    public void onScoreSubmitCompleted()
    {
        // Only a GameFragment currently in the container is notified; if the player has already
        // gone back to the main screen, the result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_main);
        if (null == fragment)
            return;
        if (fragment instanceof GameFragment)
            ((GameFragment) fragment).onScoreSubmitCompleted();
    }
}
