/*
 * Fills the shared dialog frame with an about page: a fixed logo, the app's version name read from
 * the package manager, and an optional one-line message. The constructor stores the title and the
 * message, and the base class later calls onContentViewReady to put them into the inflated layout.
 */
package app.appinfo.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutDialog extends BaseDialog {
  private String message = null;

  public AboutDialog(Context context, String message) {
    super(context, R.layout.dialog_about);

    super.setTitle(R.string.menu_about);

    // Null or empty input keeps the field null. The alternation tries \r\n first, so "a\r\nb"
    // becomes "a b" with one space, not two.
    if (message != null && message.length() > 0)
      this.message = message.replaceAll("\\r\\n|\\r|\\n", " ");
  }

  private String getVersionText() {
    String versionText = "";

    // If the package is not found, the version text is left blank.
    try {
      PackageInfo pi =
        this.getContext().getPackageManager().getPackageInfo(
          this.getContext().getPackageName(), 0);
      if (pi != null) {
        versionText = "Version " + pi.versionName;
      }
    }
    catch (PackageManager.NameNotFoundException ex) {
      // ignored
    }

    return versionText;
  }

  @Override
  protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
    if (contentView != null) {
      ImageView iv = (ImageView) contentView.findViewById(R.id.dialog_logo);

      if (iv != null) {
        iv.setImageResource(R.drawable.image);
      }

      TextView tv = (TextView) contentView.findViewById(R.id.dialog_version_text);
      tv.setText(this.getVersionText());

      // Only a non-empty message makes its view visible; otherwise that view keeps the layout's
      // own visibility.
      if (this.message != null) {
        tv = (TextView) contentView.findViewById(R.id.dialog_message);

        tv.setText(this.message);
        tv.setVisibility(View.VISIBLE);
      }
    }
  }
}
