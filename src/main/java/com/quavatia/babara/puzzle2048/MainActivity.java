/*
 * Hosts the app's single fragment area and wires the menu fragment, game fragment, global buttons
 * and Play Games services together. setUpScreen initialises the sound, settings and achievement
 * singletons, hooks up the global buttons and shows one MainFragment instance, which is shown
 * again whenever a game is quit; releaseSingletons purges the same four singletons. The menu and
 * game fragments report user actions through listener callbacks. This class answers by swapping
 * fragments, showing dialogs, or calling the games client for sign-in, leaderboards, score
 * submission and achievements. Back presses and score-submit completion go to whichever fragment
 * currently fills layout_fragment.
 */
package com.quavatia.babara.puzzle2048;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavatia.babara.puzzle2048.b.SettingsStore;
import com.quavatia.babara.puzzle2048.b.SoundSettings;
import com.quavatia.babara.puzzle2048.b.SoundPlayer;
import com.quavatia.babara.puzzle2048.b.AchievementManager;
import com.quavatia.babara.puzzle2048.c.AboutDialog;
import com.quavatia.babara.puzzle2048.c.AppListLauncher;
import com.quavatia.babara.puzzle2048.c.ConfirmDialog;
import com.quavatia.babara.puzzle2048.d.BackHandlingFragment;
import com.quavatia.babara.puzzle2048.d.GameFragment;
import com.quavatia.babara.puzzle2048.d.MainFragment;
import com.google.android.gms.games.Games;

public class MainActivity extends BaseGameActivity implements View.OnClickListener,
        GameFragment.GameFragmentListener, MainFragment.MainFragmentListener {

    /**
     * Handed out unchanged by getPrimaryAdKey.
     */
    private static final byte adKeyPrimary[] = {
            99, 97, 45, 97, 112, 112, 45, 112, 117, 98, 45, 48,
            48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48, 48, 126, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48
    };

    @Override
    protected byte[] getPrimaryAdKey() {
        return adKeyPrimary;
    }

    private final byte adKeyLarge[] = {
            99, 97, 45, 97, 112, 112, 45, 112, 117, 98, 45, 48,
            48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48, 48, 47, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48
    };

    @Override
    protected byte[] getLargeScreenAdKey() {
        // Picks the large-screen key only when the longer display side, in raw pixels, reaches
        // minLargeScreenSize. For example, 1080x1920 gives 1920 >= 600 and returns adKeyLarge,
        // while 320x480 gives 480 and returns null.
        return (getLargerScreenSide() >= minLargeScreenSize) ? adKeyLarge : null;
    }

    private final byte adKeySmall[] = {
            99, 97, 45, 97, 112, 112, 45, 112, 117, 98, 45, 48,
            48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48, 48, 47, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48
    };

    @Override
    protected byte[] getDefaultAdKey() {
        return adKeySmall;
    }

    @Override
    protected int getAdContainerId() {
        return R.id.layout_ad;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setUpScreen(Bundle savedInstanceState) {

        // The four singletons are initialised before any listener is attached, since the sound
        // button state read a few lines below and every onClick use them through getInstance.
        SoundSettings.getInstance().init(this);
        SoundPlayer.getInstance().init(this);
        SettingsStore.getInstance().init(this);
        AchievementManager.getInstance().init(this);

        findViewById(R.id.button_about).setOnClickListener(this);
        findViewById(R.id.button_app_list).setOnClickListener(this);
        findViewById(R.id.button_share).setOnClickListener(this);

        View button = findViewById(R.id.button_sound_effect);
        button.setOnClickListener(this);
        // The button's selected state mirrors whether sound effects are on, and onClick keeps the
        // two in step.
        button.setSelected(SoundSettings.getInstance().isSoundEffectEnabled());

        // Created once per activity instance and kept in a field so onGameFragmentQuitGame and the
        // sign-in callbacks reach the same menu fragment.
        mainFragment = new MainFragment();
        mainFragment.setOnMainFragmentEventListener(this);

        replace(mainFragment);
    }

    @Override
    protected void releaseSingletons() {
        SoundPlayer.purgeInstance();
        SoundSettings.purgeInstance();
        SettingsStore.purgeInstance();
        AchievementManager.purgeInstance();
    }

    @Override
    protected void reloadAds() {
        super.loadAds();
    }

    @Override
    protected void notifyFragmentScoreSubmitted() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment);
        // Only a game fragment gets the completion notice; if another fragment is showing, the
        // notice is dropped.
        if (fragment != null && fragment instanceof GameFragment) {
            ((GameFragment) fragment).onScoreSubmitCompleted();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including one whose id matches no case, ends with the button click sound
        // after the switch.
        switch (v.getId()) {
            case R.id.button_about:
                new AboutDialog(this, aboutInfo).show();
                super.sendEvent("open_about");
                break;
            case R.id.button_app_list:
                new AppListLauncher(this).call();
                super.sendEvent("open_app_list");
                break;
            case R.id.button_share:
                // The share text fills the base class's share link into a string resource, and the
                // chooser offers any app that accepts plain text.
                String content = getString(R.string.main_share_content,
                        super.getShareLink());

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.main_share_subject));
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setType("text/plain");

                startActivity(Intent.createChooser(intent,
                        getString(R.string.main_share_title)));
                super.sendEvent("open_share");
                break;
            case R.id.button_sound_effect:
                // update button state
                View button = v;
                // Selection is flipped first and the new value is what gets stored, so the setting
                // matches what the button shows.
                button.setSelected(!(button.isSelected()));
                // update SoundSettings
                SoundSettings.getInstance().enableSoundEffect(
                        button.isSelected());
                break;
        }

        // play button sound
        SoundPlayer.getInstance().playButtonClick();
    }

    /**
     * Returns the longer of height and width in pixels, so the result does not depend on
     * orientation; 720x1280 and 1280x720 both give 1280.
     */
    private int getLargerScreenSide() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        return screenHeight >= screenWidth ? screenHeight : screenWidth;
    }

    private MainFragment mainFragment = null;

    @Override
    public void onWindowActivated() {
        // The flag makes the scale-up animation, the delayed sound and onOpeningStarted run once
        // per activity instance, even if the window is activated again.
        if (!openingAnimationPlayed) {
            openingAnimationPlayed = true;

            View layoutGlobalSetting = findViewById(R.id.layout_global_button);
            Animation animScaleUp = AnimationUtils.loadAnimation(this,
                    R.anim.scale_up);
            layoutGlobalSetting.startAnimation(animScaleUp);

            mainFragment.startOpeningAnimation();

            SoundPlayer.getInstance().playChangeViewDelay();

            onOpeningStarted();
        }
    }

    @Override
    public void onBackPressed() {
        // Every fragment placed in layout_fragment must implement BackHandlingFragment, or this
        // cast throws. The activity's default back action is never invoked, so the fragment alone
        // decides what back does, for example the menu asking to quit through onMainFragmentQuit.
        BackHandlingFragment fragment = (BackHandlingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment);
        if (fragment != null) {
            fragment.onBackPressed();
        }
    }

    /**
     * Not kept in saved state, so a recreated activity starts with it false again.
     */
    private boolean openingAnimationPlayed = false;
    /**
     * Threshold in raw pixels, compared with the longer screen side in getLargeScreenAdKey.
     */
    private final int minLargeScreenSize = 600;

    @Override
    public void onMainFragmentQuit() {
        showExitDialog();
    }

    @Override
    public void onMainFragmentLeaderboard(int squareType) {
        showLeaderboard(getLeaderboardResourceId(squareType));
        super.sendEvent("open_leaderboard", squareType);
    }

    /**
     * Maps 0 to the number leaderboard, 1 to the babara one, and every other value, negatives
     * included, to the aircraft one; squareType 2 gives leaderboard_aircraft.
     */
    private int getLeaderboardResourceId(int squareType) {
        return (squareType == 0) ? R.string.leaderboard_number :
                (squareType == 1) ? R.string.leaderboard_babara :
                        R.string.leaderboard_aircraft;
    }

    @Override
    public void onMainFragmentPlayGame(int squareCountX, int squareCountY,
                                       int squareType) {
        // pass prams
        Bundle args = new Bundle();
        // These four keys carry the board size, the tile set and the current ad banner height to
        // the new game fragment.
        args.putInt("SquareCountX", squareCountX);
        args.putInt("SquareCountY", squareCountY);
        args.putInt("SquareType", squareType);
        args.putInt("BannerHeight", super.getBannerHeight());

        // create fragment
        GameFragment fragment = new GameFragment();
        fragment.setOnGameFragmentEventListener(this);
        fragment.setArguments(args);

        // replace
        replace(fragment);

        super.sendEvent("play_game", squareType);
    }

    @Override
    public void onMainFragmentSignInOut() {
        toggleSignIn();
    }

    @Override
    public boolean onMainFragmentIsSignedIn() {
        return super.isSignedIn();
    }

    @Override
    public void onGameFragmentSubmitScore(int squareType, long score, int level) {
        // When gameHelper is null nothing happens: no submit, no sign-in and no event.
        int leaderboardResourceId = 0;
        if (gameHelper != null) {
            leaderboardResourceId = getLeaderboardResourceId(squareType);

            if (gameHelper.isSignedIn()) {
                // submit score
                gameHelper.showLoadingDialog();
                // The callback is created on first use and reused for every later submission.
                if (submitScoreCallback == null)
                    submitScoreCallback = new SubmitScoreCallback();
                Games.Leaderboards
                        .submitScoreImmediate(gameHelper.getApiClient(),
                                getString(leaderboardResourceId), score)
                        .setResultCallback(submitScoreCallback);
                super.sendEvent("submit_score", squareType);
            } else {
                // sign in, then submit the pending score
                pendingRequest = 3;
                pendingResourceId = leaderboardResourceId;
                pendingScore = score;
                signIn();
            }
        }
    }

    @Override
    public void onGameFragmentUnlockAchievement(int squareType, int level) {
        // Achievements are unlocked only while signed in; unlike score submission, no sign-in is
        // started when signed out.
        if (gameHelper != null && gameHelper.isSignedIn()) {
            if (!AchievementManager.getInstance().isAchieved(squareType, level)) {
                int achievementResourceId = AchievementManager.getInstance()
                        .getResourceId(squareType, level);
                // A zero id is skipped, so neither the unlock call nor the sound happens.
                if (achievementResourceId != 0) {
                    Games.Achievements
                            .unlock(gameHelper.getApiClient(), getString(achievementResourceId));
                    SoundPlayer.getInstance().playUnlockAchievement();
                }
            }
        }
    }

    private void showExitDialog() {
        // The dialog is built once and reused. The isShowing check keeps a second quit request
        // from calling show again while the dialog is already open.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, R.string.app_name,
                    R.string.main_confirm_exit_game, R.string.yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // finish() closes the activity after the dialog is dismissed, and the
                            // click sound is still requested afterwards.
                            finish();
                            SoundPlayer.getInstance().playButtonClick();
                        }
                    }, R.string.no,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SoundPlayer.getInstance().playButtonClick();
                        }
                    });
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    @Override
    public void onGameFragmentQuitGame() {
        // pass tab selected
        Bundle args = new Bundle();
        // Menu is set to 1 on every return from a game, replacing whatever arguments the reused
        // fragment held before.
        args.putInt("Menu", 1);
        mainFragment.setArguments(args);

        // replace
        replace(mainFragment);
    }

    public void replace(Fragment fragment) {
        // Nothing is added to the back stack, so each replace discards the previous fragment and
        // the system back key cannot bring it back; onBackPressed hands back handling to the
        // current fragment instead.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.layout_fragment, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private ConfirmDialog exitDialog = null;

    private void toggleSignIn() {
        // Sign-out updates the menu at once, while sign-in only starts here and the menu is told
        // later in onSignInSucceeded.
        if (super.isSignedIn()) {
            // sign out
            super.signOut();

            if (mainFragment != null) {
                mainFragment.onSignedOut();
            }
        } else {
            // sign in
            super.signIn();
        }
    }

    @Override
    public void onSignInSucceeded() {
        // The base class handling runs first, then the menu fragment, if created, is told that
        // sign-in succeeded.
        super.onSignInSucceeded();

        if (mainFragment != null) {
            mainFragment.onSignedIn();
        }
    }
}
