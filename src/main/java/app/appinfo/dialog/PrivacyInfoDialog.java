package app.appinfo.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * The privacy notice of the first start. Closing it, by its button or Back, records that the
 * player was informed, so later starts skip it.
 */
public class PrivacyInfoDialog extends BaseDialog {
  private static final String prefsName = "privacy_info";
  private static final String informedKey = "informed";

  public PrivacyInfoDialog(Context context) {
    super(context, R.layout.dialog_privacy);

    super.setTitle(R.string.privacy_title);
  }

  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  public static boolean isInformed(Context context) {
    return getPreferences(context).getBoolean(informedKey, false);
  }

  @Override
  protected void dismissDialog() {
    getPreferences(this.getContext()).edit().putBoolean(informedKey, true).apply();

    super.dismissDialog();
  }

  @Override
  protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
    // The layout holds the whole notice.
  }
}
