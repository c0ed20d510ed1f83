// Stand-in for Play Games Services (no registry here serves it): the achievements screen is a
// plain Intent; unlocks are recorded in PlayGames (see getUnlockedAchievements), increments are
// accepted and dropped.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.standin.StandIn;
import com.google.android.gms.tasks.Task;

public final class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return StandIn.later(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
    }

    public void unlock(String id) {
        PlayGames.unlocked.add(id);
    }

    public void increment(String id, int numSteps) {
    }
}
