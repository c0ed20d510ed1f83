/*
 * Tracks which milestone values from 128 up to 8192 have been reached. It keeps one boolean per
 * value in a private preferences file and maps each value to a string resource id. A single shared
 * instance is created lazily. init must run before the other methods, because the flag and
 * resource maps stay null until it fills them. isAchieved both checks and records a milestone, so
 * its first call for a listed value returns false and later calls return true.
 */
package app.engagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

public class AchievementManager {

    private static volatile AchievementManager instance = null;
    private final String prefsName = "Achievements";
    private final String keyPrefix = "number_";
    private final int[] achievementValues = { 128, 256, 512, 1024, 2048, 4096, 8192 };
    // string resource ids, one per entry of achievementValues
    private final int[] resourceIds = { 2131755052,
            2131755054,
            2131755056,
            2131755051,
            2131755053,
            2131755055,
            2131755057 };
    private Context context = null;
    private SparseBooleanArray achievedFlags = null;
    private SparseIntArray resourceIdMap = null;

    private AchievementManager() {
    }

    /**
     * Uses double-checked locking. The volatile field lets the unlocked check see a fully built
     * instance, and the lock ensures only one instance is created when threads race.
     */
    public static AchievementManager getInstance() {
        if (instance == null) {
            synchronized (AchievementManager.class) {
                if (instance == null) {
                    instance = new AchievementManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance and its context reference. The next getInstance builds a new,
     * empty manager that needs init again.
     */
    public static void purgeInstance() {
        if (instance != null) {
            instance.context = null;
            instance = null;
        }
    }

    public int getMaxAchievedValue() {
        for (int i = achievementValues.length - 1; i >= 0; --i) {
            if (achievedFlags.get(achievementValues[i])) {
                return achievementValues[i];
            }
        }
        // With nothing achieved the scan falls through and returns half the smallest milestone,
        // 128 / 2 = 64.
        return achievementValues[0] / 2;
    }

    public int getResourceId(final int achievementValue) {
        // SparseIntArray returns 0 for a value with no entry, such as 100.
        return resourceIdMap.get(achievementValue);
    }

    public void init(final Context parentContext) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no reference to an activity.
        context = parentContext.getApplicationContext();

        final SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            achievedFlags = new SparseBooleanArray(achievementValues.length);
            resourceIdMap = new SparseIntArray(achievementValues.length);
            for (int i = 0; i < achievementValues.length; ++i) {
                // Each flag is read under "number_" followed by the value, for example
                // number_1024. It defaults to false when never stored.
                achievedFlags.put(
                    achievementValues[i],
                    sharedPreferences.getBoolean(keyPrefix + achievementValues[i], false));
                resourceIdMap.put(achievementValues[i], resourceIds[i]);
            }
        }
    }

    public boolean isAchieved(final int achievementValue) {
        // return true if it's not an expected achievement value...
        if (achievementValue < achievementValues[0] || achievementValue > achievementValues[achievementValues.length - 1]) {
            return true;
        }
        // or if the achievement was already achieved...
        if (achievedFlags.get(achievementValue)) {
            return true;
        }
        // otherwise, update and persist the current achievement, then return false
        achievedFlags.put(achievementValue, true);

        // The in-memory flag is already set at this point, so the value counts as achieved for
        // this process even if no preferences come back. apply writes the change asynchronously.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keyPrefix + achievementValue, true);
            editor.apply();
        }
        return false;
    }
}
