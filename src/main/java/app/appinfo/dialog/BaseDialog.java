/*
 * Base for dialogs that share one frame layout: a title, a close button and a host area into which
 * each subclass's own layout is inflated. The constructor sets up the window and stores the layout
 * id; onCreate wires the frame and then hands the inflated view to onContentViewReady. The title
 * and showCloseButton are read only in onCreate, so they must be set before the dialog is first
 * shown.
 */
package app.appinfo.dialog;

import app.engagement.SoundPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

public abstract class BaseDialog extends AppCompatDialog implements DialogInterface.OnCancelListener {
  /**
   * GameOverDialog reads this for its window. It stays 0, fully transparent, until assigned.
   */
  public static int fullscreenBackgroundColor;
  public static int backgroundColor = 0xaa000000;

  protected String title = null;
  protected boolean showCloseButton = true;
  protected int layoutResId = 0;

  public BaseDialog(Context context, int layoutResId) {
    this(context, layoutResId, BaseDialog.backgroundColor);
  }

  public BaseDialog(Context context, int layoutResId, int backgroundColor) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);

    // -1 keeps the theme's window background, so opaque white, which is also -1 as ARGB, cannot be
    // chosen here.
    if (backgroundColor != -1) {
      getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    super.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    super.setContentView(R.layout.dialog_container);
    super.setCanceledOnTouchOutside(false);
    super.setOnCancelListener(this);

    this.layoutResId = layoutResId;
  }

  private void onCloseClicked(View v) {
    this.dismissDialog();

    SoundPlayer.getInstance().playButtonClick();
  }

  protected void dismissDialog() {
    this.dismiss();
  }

  protected abstract void onContentViewReady(Bundle savedInstanceState, View contentView);

  /**
   * A back-button cancel goes through dismissDialog, so a subclass override of it covers both ways
   * of closing.
   */
  @Override
  public void onCancel(DialogInterface dlg) {
    this.dismissDialog();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View ib = this.findViewById(R.id.dialog_close_button);

    if (ib != null) {
      if (this.showCloseButton == true) {
        ib.setOnClickListener(v -> this.onCloseClicked(v));
      }
      else {
        ib.setVisibility(View.GONE);
      }
    }

    TextView tv = (TextView) this.findViewById(R.id.dialog_title);

    if (tv != null) {
      tv.setText(this.title);
    }

    View contentView = null;
    LayoutInflater li = LayoutInflater.from(this.getContext());

    contentView = li.inflate(this.layoutResId, null);

    ViewGroup vg = (ViewGroup) this.findViewById(R.id.dialog_content_host);

    if (vg != null) {
      vg.addView(contentView);
    }

    this.onContentViewReady(savedInstanceState, contentView);
  }

  /**
   * Only stores the text for the frame's title view, which onCreate fills; the window's own title
   * is not set.
   */
  @Override
  public void setTitle(int resId) {
    this.title = this.getContext().getString(resId);
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
