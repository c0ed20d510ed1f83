/*
 * ConfirmDialog builds a confirm dialog on BaseDialog from string resource ids, handing the title
 * to the base class at once and keeping the rest in fields. onContentViewReady, given the view
 * inflated from R.layout.dialog_confirm, fills in the message and binds the buttons through
 * bindButton. The positive button is bound in every case, and the negative one only for a nonzero
 * text id. The static show builds the dialog and shows it in one call.
 */
package app.appinfo.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Message with one or two buttons; each button calls its listener with this dialog.
 */
public class ConfirmDialog extends BaseDialog {
  public interface OnClickListener {
    void onClick(DialogInterface dialog, int which);
  }

  private final int messageRes;
  private final int positiveTextRes;
  private final OnClickListener positiveListener;
  /**
   * 0 for the one-button form, which leaves the second button hidden.
   */
  private final int negativeTextRes;
  private final OnClickListener negativeListener;

  /**
   * The message, button texts and listeners are not applied here; they wait in fields until
   * onContentViewReady has the views to put them in.
   */
  public ConfirmDialog(Context context, int titleRes, int messageRes,
      int positiveTextRes, OnClickListener positiveListener,
      int negativeTextRes, OnClickListener negativeListener) {
    super(context, R.layout.dialog_confirm);

    super.setTitle(titleRes);
    this.messageRes = messageRes;
    this.positiveTextRes = positiveTextRes;
    this.positiveListener = positiveListener;
    this.negativeTextRes = negativeTextRes;
    this.negativeListener = negativeListener;
  }

  /**
   * Passing 0 and null selects the one-button form, so onContentViewReady never binds the negative
   * button.
   */
  public ConfirmDialog(Context context, int titleRes, int messageRes,
      int buttonTextRes, OnClickListener listener) {
    this(context, titleRes, messageRes, buttonTextRes, listener, 0, null);
  }

  public static ConfirmDialog show(Activity activity, int titleRes, int messageRes,
      int positiveTextRes, OnClickListener positiveListener,
      int negativeTextRes, OnClickListener negativeListener) {
    ConfirmDialog dialog = new ConfirmDialog(activity, titleRes, messageRes,
        positiveTextRes, positiveListener, negativeTextRes, negativeListener);
    dialog.show();
    return dialog;
  }

  /**
   * The button is made visible here, so a button the layout hides appears only once it is bound.
   * The which value reaches the listener, so one listener can tell BUTTON_POSITIVE from
   * BUTTON_NEGATIVE.
   */
  private void bindButton(Button button, int textRes, OnClickListener listener, int which) {
    button.setText(textRes);
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(v -> {
      // A null listener still leaves the button shown with its text, but a click on it does
      // nothing.
      if (listener != null) {
        listener.onClick(this, which);
      }
    });
  }

  @Override
  protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
    ((TextView) contentView.findViewById(R.id.confirm_message)).setText(this.messageRes);

    this.bindButton((Button) contentView.findViewById(R.id.confirm_positive),
        this.positiveTextRes, this.positiveListener, DialogInterface.BUTTON_POSITIVE);

    if (this.negativeTextRes != 0) {
      this.bindButton((Button) contentView.findViewById(R.id.confirm_negative),
          this.negativeTextRes, this.negativeListener, DialogInterface.BUTTON_NEGATIVE);
    }
  }
}
