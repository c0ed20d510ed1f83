/*
 * Shows a full-screen overlay whose logo image plays a frame animation taken from the layout's
 * background drawable. The animation starts when the window gains focus rather than in onCreate,
 * and it stops in onStop, so it restarts each time focus returns.
 */
package app.appinfo.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

public class AnimatedDialog extends AppCompatDialog {
  private AnimationDrawable animation = null;

  public AnimatedDialog(Context context) {
    super(context, R.style.FullscreenOverlay);

    super.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.setContentView(R.layout.dialog_animated);

    ImageView iv = (ImageView) this.findViewById(R.id.main_logo_image_view);
    this.animation = (AnimationDrawable) iv.getBackground();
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
      // The running check skips the start call while the frames are already playing.
      if (this.animation != null && this.animation.isRunning() == false) {
        this.animation.start();
      }
    }
  }
}
