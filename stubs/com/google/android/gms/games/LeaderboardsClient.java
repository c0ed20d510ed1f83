// Stand-in for Play Games Services (no registry here serves it): leaderboard screens are plain
// Intents; a score submission succeeds when online and fails with an ApiException (NETWORK_ERROR)
// without an active network. Tasks complete on the main looper.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.standin.StandIn;
import com.google.android.gms.tasks.Task;

public final class LeaderboardsClient {
    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        return StandIn.later(intent, null);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return StandIn.later(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        if (!StandIn.isOnline(context)) {
            return StandIn.later(null, StandIn.networkError());
        }
        return StandIn.later(new ScoreSubmissionData(), null);
    }
}
