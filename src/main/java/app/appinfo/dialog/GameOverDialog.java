/*
 * Full-screen, non-cancelable game-over screen that shows the score, the best score and a badge,
 * and reports the player's choice to a GameOverListener. The caller sets the values with setScore
 * before showing. onCreate looks up the views, onStart writes the texts and hides the main panel,
 * and the first focus gain reveals and animates the panels and plays the game-over sound. The
 * animationPending flag is reset on close or replay, so that entrance runs once per showing.
 */
package app.appinfo.dialog;

import app.engagement.SoundPlayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.Locale;

public final class GameOverDialog
  extends
    AppCompatDialog
  implements
    View.OnClickListener {

  private long score;
  private long bestScore;
  private boolean newHighScore;
  private View panelView;
  private View secondaryPanelView;
  private ImageButton submitButton;
  private ImageView badgeImage;
  private TextView scoreText;
  private TextView bestScoreText;
  private AnimationDrawable animation;

  /**
   * Starts true so the first focus gain after showing plays the entrance. It is cleared there so
   * later focus changes, such as returning from another window, don't replay it.
   */
  private boolean animationPending = true;
  private final GameOverListener listener;

  public interface GameOverListener {

    void onGameOverClose();

    void onGameOverReplay();

    void onGameOverSubmitScore(long score);
  }

  public GameOverDialog(Context context, GameOverListener listener) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

    Window window = this.getWindow();

    if (window != null) {
      window.setBackgroundDrawable(
        new ColorDrawable(BaseDialog.fullscreenBackgroundColor));
    }

    super.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    super.setContentView(R.layout.dialog_game_over);
    // Neither a touch outside nor the back key closes it; in this class, only the close and replay
    // buttons call dismiss.
    super.setCanceledOnTouchOutside(false); 
    super.setCancelable(false); 

    this.listener = listener;
  }

  /**
   * Has no effect before onCreate has found the button, and onStart re-enables the button on every
   * showing.
   */
  public final void enableSubmitScoreButton(boolean enable) {
    if (this.submitButton != null) {
      this.submitButton.setEnabled(enable);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_close:
      {
        // Close notifies the listener before dismissing, while replay dismisses first and then
        // notifies.
        this.animationPending = true; 
        if (this.listener != null) {
          this.listener.onGameOverClose();
        }
        super.dismiss();

        break;
      }
    case R.id.btn_submit_score:
      {
        // Submitting does not disable the button; enableSubmitScoreButton is the way to change
        // that.
        if (this.listener != null) {
          this.listener.onGameOverSubmitScore(this.score);
        }

        break;
      }
    case R.id.btn_replay:
      {
        this.animationPending = true; 
        super.dismiss();
        if (this.listener != null) {
          this.listener.onGameOverReplay();
        }

        break;
      }
    }

    // Played after any click this listener receives, including ids that match no case.
    SoundPlayer.getInstance().playButtonClick();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.panelView = this.findViewById(R.id.wnd_panel_primary);
    this.secondaryPanelView = this.findViewById(R.id.wnd_panel_secondary);
    View animatedBG = this.findViewById(R.id.animated_bg);
    // Null unless the animated background view exists and its background is an AnimationDrawable,
    // so layouts without one simply skip that animation.
    this.animation =
        (animatedBG != null ? animatedBG.getBackground()
            instanceof AnimationDrawable : false)
            ? (AnimationDrawable) animatedBG.getBackground()
            : null;
    this.scoreText = (TextView) this.findViewById(R.id.tv_score);
    this.bestScoreText = (TextView) this.findViewById(R.id.tv_best);
    this.badgeImage = (ImageView) this.findViewById(R.id.badge_image);

    this.submitButton = (ImageButton) this.findViewById(R.id.btn_submit_score);
    if (this.submitButton != null) {
      this.submitButton.setOnClickListener(this);
    }

    View v = this.findViewById(R.id.btn_close);
    if (v != null) {
      v.setOnClickListener(this);
    }

    v = this.findViewById(R.id.btn_replay);
    if (v != null) {
      v.setOnClickListener(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (this.panelView != null) {
      // Hidden here so the panel stays invisible until onWindowFocusChanged shows it with its
      // scale animation.
      this.panelView.setVisibility(View.GONE);
    }

    // Groups digits by the device locale; for example, 1234567 becomes "1,234,567" in an English
    // locale.
    String strScore =
        String.format(
            Locale.getDefault(),
            "%1$,d",
            this.score);

    String strBestScore =
        String.format(
            Locale.getDefault(),
            "%1$,d",
            this.bestScore);

    if (this.scoreText != null) {
      this.scoreText.setText(strScore);
    }

    if (this.bestScoreText != null) {
      this.bestScoreText.setText(strBestScore);
    }

    if (this.submitButton != null) {
      this.submitButton.setEnabled(true);
    }

    // The badge uses the high-score image only when setScore was given newHighScore as true.
    if (this.badgeImage != null) {
      this.badgeImage
          .setImageResource(this.newHighScore
              ? R.drawable.hiscore
              : R.drawable.highscore_base);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      if (this.animationPending) {
        this.animationPending = false;

        if (this.panelView != null) {
          this.panelView.setVisibility(View.VISIBLE);
        }

        if (this.panelView != null)
          this.panelView.startAnimation(
            AnimationUtils.loadAnimation(
              this.getContext(), R.anim.scale_from_invisible_center));

        if (this.secondaryPanelView != null)
          this.secondaryPanelView.startAnimation(
            AnimationUtils.loadAnimation(
              this.getContext(), R.anim.scale_from_small_center));

        if (this.animation != null) {
          this.animation.start();
        }

        SoundPlayer.getInstance().playGameOver();
      }
    }
  }

  /**
   * Only stores the values; they reach the views in onStart, so call this before show.
   */
  public final void setScore(long score, long bestScore, boolean newHighScore) {
    this.score = score;
    this.bestScore = bestScore;
    this.newHighScore = newHighScore;
  }
}
