// Stand-in for Play Games Services (no registry here serves it): the result of a score
// submission; nothing reads it.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
}
