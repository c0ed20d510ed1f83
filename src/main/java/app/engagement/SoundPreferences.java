/*
 * Holds the sound-effect on/off setting, cached in memory and saved under a boolean key in the
 * "Options" shared preferences. init stores the application context and reads the saved value;
 * enableSoundEffect updates the cache and writes it through.
 */
package app.engagement;

import android.content.Context;
import android.content.SharedPreferences;

public class SoundPreferences {
  private static volatile SoundPreferences instance;

  private final String prefsName = "Options";
  private final String soundEffectKey = "enable_sound_effect";
  private Context appContext = null;
  /**
   * -1 means not yet read, 1 means enabled and 0 means disabled.
   */
  private int soundEffectState = -1;

  private SoundPreferences() {
  }

  public static SoundPreferences getInstance() {
    if (instance == null) {
      synchronized (SoundPreferences.class) {
        if (instance == null) {
          instance = new SoundPreferences();
        }
      }
    }

    return instance;
  }

  public static void purgeInstance() {
    synchronized (SoundPreferences.class) {
      if (instance != null) {
        instance.appContext = null;
        instance = null;
      }
    }
  }

  public void enableSoundEffect(boolean enable) {
    soundEffectState = enable ? 1 : 0;

    // Without init the change lives only in memory; with it, apply writes to disk asynchronously.
    if (this.appContext != null) {
      SharedPreferences sp =
        this.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

      if (sp != null) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(soundEffectKey, enable).apply();
      }
    }
  }

  public void init(Context context) {
    this.appContext = context.getApplicationContext();

    this.isSoundEffectEnabled();
  }

  public boolean isSoundEffectEnabled() {
    if (soundEffectState == -1) {
      // A query made before init caches "enabled" without reading storage, and that value sticks
      // until enableSoundEffect is called.
      soundEffectState = 1; 

      if (this.appContext != null) {
        SharedPreferences sp =
          this.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        if (sp != null) {
          if (sp.getBoolean(soundEffectKey, true) == false) {
            soundEffectState = 0;
          }
        }
      }
    }

    return (soundEffectState == 1);
  }
}
