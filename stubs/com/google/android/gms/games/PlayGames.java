// Stand-in for Play Games Services (no registry here serves it): gives the clients and keeps the
// process-wide state they share: whether the player signed in, and the achievement ids unlocked
// (kept only so tests can check unlocks). Tests call reset() between runs in one JVM.
package com.google.android.gms.games;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class PlayGames {
    static boolean signedIn;
    static final List<String> unlocked = new ArrayList<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity.getApplicationContext());
    }

    /** Test hook: signed out, nothing unlocked. */
    public static void reset() {
        signedIn = false;
        unlocked.clear();
    }

    /** Test hook: the ids passed to AchievementsClient.unlock since the last reset, in order, repeats included. */
    public static List<String> getUnlockedAchievements() {
        return new ArrayList<>(unlocked);
    }
}
