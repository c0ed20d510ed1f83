/*
 * loadAsync calls onAppInfoManagerPreRequest on the caller's thread. It then starts a new thread
 * that reads the URL text with download and turns it into AppInfo objects with parse. A success or
 * an IOException/JSONException is posted to the main looper as the completed or error callback.
 * This class never calls onAppInfoManagerRequestCancelled, and parse leaves each
 * installedVersionCode at -1. getPackageVersionCode is the static helper for filling it in.
 */
package app.engagement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Loads the publisher's list of apps, a JSON array of {name, description, iconURL, packageName},
 * from the URL in app_info_url. The download runs on a background thread; the listener hears the
 * result on the main thread.
 */
public class AppInfoLoader {

  public static class AppInfo {
    public final String name;
    public final String description;
    public final String iconURL;
    public final String packageName;
    /**
     * -1 while the app is not installed.
     */
    public long installedVersionCode = -1;

    AppInfo(String name, String description, String iconURL, String packageName) {
      this.name = name;
      this.description = description;
      this.iconURL = iconURL;
      this.packageName = packageName;
    }
  }

  public interface AppInfoListener {
    void onAppInfoManagerPreRequest();

    void onAppInfoManagerRequestCancelled();

    void onAppInfoManagerRequestCompleted(ArrayList<AppInfo> apps);

    void onAppInfoManagerRequestError();
  }

  private final Context context;

  /**
   * Only the application context is kept, so a loader that outlives an activity does not hold on
   * to that activity.
   */
  public AppInfoLoader(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Returns the installed version code of the package, or -1 when it is not installed.
   */
  public static long getPackageVersionCode(PackageManager packageManager, String packageName) {
    // PackageInfoCompat returns the full long version code on every API level, so the result can
    // be compared with installedVersionCode directly.
    try {
      return PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0));
    }
    catch (PackageManager.NameNotFoundException ex) {
      return -1;
    }
  }

  /**
   * The whole body is read into memory in 4096-byte chunks and decoded as UTF-8. An HTTP error
   * status makes getInputStream throw, and that IOException reaches the error callback. disconnect
   * runs in finally, even when reading fails.
   */
  private static String download(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      return out.toString(StandardCharsets.UTF_8.name());
    }
    finally {
      connection.disconnect();
    }
  }

  /**
   * A missing key gives an empty string through optString, so an entry without packageName still
   * becomes an AppInfo. Text that is not an array, or an element that is not an object, throws
   * JSONException. "[]" gives an empty list.
   */
  private static ArrayList<AppInfo> parse(String json) throws JSONException {
    JSONArray array = new JSONArray(json);
    ArrayList<AppInfo> apps = new ArrayList<>(array.length());
    for (int i = 0; i < array.length(); ++i) {
      JSONObject item = array.getJSONObject(i);
      apps.add(new AppInfo(item.optString("name"), item.optString("description"),
          item.optString("iconURL"), item.optString("packageName")));
    }
    return apps;
  }

  public void loadAsync(final AppInfoListener listener) {
    listener.onAppInfoManagerPreRequest();

    final String url = this.context.getString(R.string.app_info_url);
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Each call starts its own thread, and nothing here stops a running load, so two calls can
    // finish in either order.
    new Thread(() -> {
      try {
        ArrayList<AppInfo> apps = parse(download(url));
        // Posting to mainHandler means the listener may touch views. A failure in download or
        // parse skips this line and posts the error callback instead.
        mainHandler.post(() -> listener.onAppInfoManagerRequestCompleted(apps));
      }
      catch (IOException | JSONException ex) {
        mainHandler.post(listener::onAppInfoManagerRequestError);
      }
    }).start();
  }
}
