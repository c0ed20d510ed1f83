/*
 * Shows a full-screen splash whose logo plays a frame animation, set as the logo's background in
 * onCreate. The animation starts on each gain of window focus if it is not already running, and it
 * stops in onStop.
 */
package app.appinfo.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

public class SplashDialog extends AppCompatDialog {
  private AnimationDrawable animation = null;

  public SplashDialog(Context context) {
    super(context, R.style.FullscreenOverlay);

    super.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.setContentView(R.layout.dialog_splash);

    ImageView iv = (ImageView) this.findViewById(R.id.main_logo_image_view);

    // Without the logo view the animation stays null, and the start and stop calls are skipped.
    if (iv != null) {
      iv.setBackgroundResource(R.drawable.splash_logo);
      this.animation = (AnimationDrawable) iv.getBackground();
    }
  }

  @Override
  public void onStop() {
    if (this.animation != null) {
      this.animation.stop();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus == true) {
      if (this.animation != null && this.animation.isRunning() == false) {
        this.animation.start();
      }
    }
  }
}
