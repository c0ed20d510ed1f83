/*
 * Process-wide player for short game sound effects, built on SoundPool. init creates the pool
 * once, loads each sample and keeps the ids SoundPool returns. The play methods check the
 * sound-effect setting in SoundPreferences, start a stream and remember its stream id per sample
 * so that stop can end it. release frees the pool, and purgeInstance also drops the singleton,
 * after which init is needed again.
 */
package app.engagement;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer {
  private static volatile SoundPlayer instance;

  /**
   * Caps the pool at eight simultaneous streams.
   */
  private final int maxStreams = 8;
  private SoundPool soundPool = null;
  /**
   * Each sample id stays -1 until init loads that sample.
   */
  private int buttonClickSoundId = -1;
  private int gameOverSoundId = -1;
  private int changeViewSoundId = -1;
  private int changeViewDelaySoundId = -1;
  private int menuSoundId = -1;
  private int mergedSoundId = -1;
  private int moveSoundId = -1;
  private int unlockAchievementSoundId = -1;
  private SoundPreferences soundSettings = null;
  /**
   * The stream each sample last played on, by sample id, for stop.
   */
  private final SparseIntArray streamIds = new SparseIntArray();

  private SoundPlayer() {
  }

  private SoundPreferences getSoundSettings() {
    if (this.soundSettings == null) {
      this.soundSettings = SoundPreferences.getInstance();
    }

    return this.soundSettings;
  }

  /**
   * Double-checked locking: the volatile field lets the unlocked read see a fully built instance,
   * and the second check stops two threads that both saw null from creating two instances.
   */
  public static SoundPlayer getInstance() {
    if (instance == null) {
      synchronized (SoundPlayer.class) {
        if (instance == null) {
          instance = new SoundPlayer();
        }
      }
    }

    return instance;
  }

  public static void purgeInstance() {
    synchronized (SoundPlayer.class) {
      if (instance != null) {
        instance.release();
        instance = null;
      }
    }
  }

  public void playUnlockAchievement() {
    this.play(this.unlockAchievementSoundId);
  }

  public void init(Context context) {
    this.soundSettings = SoundPreferences.getInstance();

    // A second init only refreshes the settings reference; the pool and its samples are loaded
    // once.
    if (this.soundPool == null) {
      AudioAttributes audioAttrs;
      SoundPool.Builder spBuilder;

      spBuilder = new SoundPool.Builder();
      spBuilder.setMaxStreams(this.maxStreams);

      audioAttrs =
        new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_GAME)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build();

      spBuilder.setAudioAttributes(audioAttrs);

      this.soundPool = spBuilder.build();

      // Every sample loads with priority 1, and the returned sample ids are what play expects.
      this.buttonClickSoundId =
        this.soundPool.load(context, R.raw.button_click_soft, 1);
      this.gameOverSoundId =
        this.soundPool.load(context, R.raw.game_lose, 1);
      this.changeViewSoundId =
        this.soundPool.load(context, R.raw.change_view, 1);
      this.changeViewDelaySoundId =
        this.soundPool.load(context, R.raw.change_view_delay, 1);
      this.menuSoundId =
        this.soundPool.load(context, R.raw.menu_accept, 1);
      this.mergedSoundId =
        this.soundPool.load(context, R.raw.merged, 1);
      this.moveSoundId =
        this.soundPool.load(context, R.raw.move, 1);

      this.unlockAchievementSoundId =
        this.soundPool.load(context, R.raw.unlock_achievement, 1);
    }
  }

  /**
   * Silent when sound effects are off or the pool does not exist. A failed SoundPool.play stores
   * stream id 0.
   */
  public void play(int soundId) {
    if (this.getSoundSettings().isSoundEffectEnabled() == true) {
      // Plays both channels at full volume, with priority 0, no loop and normal rate.
      if (this.soundPool != null)
        this.streamIds.put(soundId, this.soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f));
    }
  }

  public void playButtonClick() {
    this.play(this.buttonClickSoundId);
  }

  public void playChangeView() {
    this.play(this.changeViewSoundId);
  }

  public void playChangeViewDelay() {
    this.play(this.changeViewDelaySoundId);
  }

  public void playGameOver() {
    this.play(this.gameOverSoundId);
  }

  public void playMenu() {
    this.play(this.menuSoundId);
  }

  public void playMerged() {
    this.play(this.mergedSoundId);
  }

  public void playMove() {
    this.play(this.moveSoundId);
  }

  /**
   * The sample ids stay set but refer to the freed pool; init builds a new pool and reloads them.
   */
  public void release() {
    if (this.soundPool != null) {
      this.soundPool.release();
      this.soundPool = null;
    }
  }

  public void stop(int soundId) {
    if (this.soundPool != null) {
      // SoundPool stops streams, not samples: the sample's last stream is stopped.
      this.soundPool.stop(this.streamIds.get(soundId));
    }
  }

  /**
   * A repeat of true passes loop -1, which loops the sound until stop is called with the same
   * sample id.
   */
  public void play(int soundId, boolean repeat) {
    if (this.getSoundSettings().isSoundEffectEnabled() == true) {
      if (this.soundPool != null)
        this.streamIds.put(soundId, this.soundPool.play(
          soundId,
          1.0f,
          1.0f,
          0,
          (repeat ? -1 : 0),
          1.0f
        ));
    }
  }
}
