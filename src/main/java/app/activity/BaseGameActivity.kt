/*
 * Adds Play Games sign-in, achievements, leaderboards and score submission to the ad activity.
 * onCreate checks silently whether the player is already authenticated and, if so, marks the
 * activity signed in. A request made while signed out is stored in pendingAction and the pending
 * fields, sign-in is started, and onSignInSucceeded replays it once and clears it, while
 * onSignInFailed just clears it. Score submission shows a progress dialog, opens the submitted
 * leaderboard on success and shows a notice dialog on failure. Achievement updates are dispatched
 * without waiting for a result and are not queued while signed out.
 */
package app.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import app.appinfo.dialog.AnimatedDialog
import app.appinfo.dialog.ConfirmDialog
import app.engagement.SoundPlayer
import com.quavatia.babara.puzzle2048.R
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.leaderboard.ScoreSubmissionData
import com.google.android.gms.tasks.Task

/**
 * Base activity that provides Google Play Games Services integration.
 * Handles sign-in, achievements, and leaderboards.
 */
abstract class BaseGameActivity : BaseAdActivity() {
    /**
     * Set only by the two sign-in callbacks; every UI and submit method branches on it.
     */
    private var isSignedIn = false
    /**
     * Only one pending request is kept: a later request made before sign-in finishes replaces the
     * stored action, and fields it does not set keep their earlier values.
     */
    private var pendingAction = 0 // 0=none, 1=achievements, 2=leaderboards, 3=score
    private var pendingLeaderboardId: String? = null
    private var pendingScore: Long = 0
    private var pendingAchievementId: String? = null
    private var signInProgressDialog: AnimatedDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val signInClient = PlayGames.getGamesSignInClient(this)
        // Check if the user is already signed in.
        signInClient.isAuthenticated().addOnCompleteListener { task: Task<AuthenticationResult?> ->
            val isAuthenticated =
                (task.isSuccessful && task.result?.isAuthenticated == true)
            // A failed or unauthenticated check leaves isSignedIn false and starts no sign-in; the
            // player is asked only when a feature needs it.
            if (isAuthenticated) {
                onSignInSucceeded()
            }
        }
    }

    fun isSignedIn(): Boolean {
        return isSignedIn
    }

    protected fun beginSignIn() {
        // Returns at once when already signed in; otherwise the Play Games sign-in flow runs and
        // its result decides which callback fires.
        if (isSignedIn) return
        PlayGames.getGamesSignInClient(this)
            .signIn()
            .addOnCompleteListener { task: Task<AuthenticationResult?> ->
                if (task.isSuccessful && task.result?.isAuthenticated == true) {
                    onSignInSucceeded()
                } else {
                    onSignInFailed()
                }
            }
    }

    protected open fun onSignInSucceeded() {
        // isSignedIn is set before the replay so the replayed call takes its signed-in branch and
        // opens the UI instead of queuing itself again.
        isSignedIn = true
        if (pendingAction != 0) {
            when (pendingAction) {
                1 -> showAchievements()
                // With no stored ID the full leaderboard list is opened; showAllLeaderboards
                // stores none.
                2 -> if (pendingLeaderboardId != null) showLeaderboard(pendingLeaderboardId) else showAllLeaderboards()
                3 -> submitScore(pendingScore, pendingLeaderboardId)
                else -> onNoPendingAction()
            }
            // Cleared after the replay so a later sign-in does not repeat the request.
            pendingAction = 0
            pendingLeaderboardId = null
            pendingScore = 0
            pendingAchievementId = null
        }
    }

    protected open fun onSignInFailed() {
        isSignedIn = false
        // The stored request is dropped rather than retried, so the player has to repeat the
        // action after a failed sign-in.
        if (pendingAction != 0) {
            pendingAction = 0
            pendingLeaderboardId = null
            pendingScore = 0
            pendingAchievementId = null
        }
    }

    protected open fun onNoPendingAction() {
        // default: do nothing
    }

    protected fun showAchievements() {
        if (isSignedIn) {
            PlayGames.getAchievementsClient(this)
                .getAchievementsIntent()
                .addOnSuccessListener { intent: Intent ->
                    startActivityForResult(
                        intent,
                        RC_ACHIEVEMENT_UI
                    )
                }
        } else {
            pendingAction = 1
            beginSignIn()
        }
    }

    protected fun showLeaderboard(leaderboardId: String?) {
        // A null or empty ID returns quietly, without starting sign-in or queuing anything.
        if (leaderboardId == null || leaderboardId.isEmpty()) return
        if (isSignedIn) {
            PlayGames.getLeaderboardsClient(this)
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener { intent: Intent ->
                    startActivityForResult(
                        intent,
                        RC_LEADERBOARD_UI
                    )
                }
        } else {
            pendingAction = 2
            pendingLeaderboardId = leaderboardId
            beginSignIn()
        }
    }

    protected fun showAllLeaderboards() {
        if (isSignedIn) {
            PlayGames.getLeaderboardsClient(this)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener { intent: Intent ->
                    startActivityForResult(
                        intent,
                        RC_LEADERBOARD_UI
                    )
                }
        } else {
            pendingAction = 2
            beginSignIn()
        }
    }

    protected fun submitScore(score: Long, leaderboardId: String?) {
        if (leaderboardId == null || leaderboardId.isEmpty()) return
        if (isSignedIn) {
            // Show progress while submitting score
            showSignInProgress()
            val activity = this
            // Both listeners run on a failed submit; whichever dismisses the progress dialog
            // second finds the field null and does nothing.
            PlayGames.getLeaderboardsClient(this)
                .submitScoreImmediate(leaderboardId, score)
                .addOnCompleteListener { task: Task<ScoreSubmissionData?> ->
                    dismissSignInProgress()
                    // After submitting, show leaderboards UI for that specific leaderboard
                    if (task.isSuccessful) {
                        PlayGames.getLeaderboardsClient(activity)
                            .getLeaderboardIntent(leaderboardId)
                            .addOnSuccessListener { intent: Intent ->
                                activity.startActivityForResult(
                                    intent,
                                    RC_LEADERBOARD_UI
                                )
                            }
                        // This runs right after the leaderboard intent is requested, not after the
                        // leaderboard screen has opened or closed.
                        onScoreSubmitCompleted()
                    }
                }
                .addOnFailureListener { e: Exception ->
                    if (!activity.isFinishing) {
                        dismissSignInProgress()
                        // Show failure notice dialog
                        val dialog = ConfirmDialog(
                            activity,
                            R.string.notice,
                            R.string.failed,
                            R.string.ok,
                            ConfirmDialog.OnClickListener { dialog1: DialogInterface?, which: Int ->
                                dialog1!!.dismiss()
                                SoundPlayer.getInstance().playButtonClick()
                            })
                        dialog.show()
                    }
                }
        } else {
            // The score and ID are stored so onSignInSucceeded can resubmit them through this same
            // method.
            pendingAction = 3
            pendingLeaderboardId = leaderboardId
            pendingScore = score
            beginSignIn()
        }
    }

    /** Called after a score submit flow completes (signed-in + submitted). */
    open fun onScoreSubmitCompleted() {
        // default: do nothing
    }

    /**
     * Unlocks a single achievement if signed in. If not signed in and
     * signInIfNeeded is true, starts the sign-in flow.
     *
     * @return true if unlocked immediately (already signed-in), false otherwise
     */
    protected fun unlockAchievement(achievementId: String?, signInIfNeeded: Boolean = true): Boolean {
        // true means the unlock was handed to the UI thread, not that Play Games confirmed it.
        if (achievementId == null || achievementId.isEmpty()) return false
        if (isSignedIn) {
            val activity = this
            super.runOnUiThread(Runnable {
                PlayGames.getAchievementsClient(activity).unlock(
                    achievementId
                )
            })
            return true
        }
        // The unlock is not stored as a pending request, so after sign-in the caller must call
        // again for it to happen.
        if (signInIfNeeded) beginSignIn()
        return false
    }

    /** Unlocks all the given achievement IDs if signed in (optional sign-in). */
    protected fun unlockAchievements(
        achievementIds: ArrayList<String>?,
        signInIfNeeded: Boolean = true
    ): Boolean {
        // A null or empty list returns false without starting sign-in.
        if (achievementIds == null || achievementIds.isEmpty()) return false
        if (isSignedIn) {
            val activity = this
            super.runOnUiThread(Runnable {
                // Each ID is unlocked with its own call; results are not awaited, so the true
                // returned does not say any unlock succeeded.
                for (id in achievementIds) {
                    PlayGames.getAchievementsClient(activity).unlock(
                        id
                    )
                }
            })
            return true
        }
        if (signInIfNeeded) beginSignIn()
        return false
    }

    /** Increment an incremental achievement by 1 step if signed in (optional sign-in). */
    protected fun incrementAchievement(achievementId: String?, signInIfNeeded: Boolean = true): Boolean {
        if (achievementId == null || achievementId.isEmpty()) return false
        if (isSignedIn) {
            val activity = this
            super.runOnUiThread(Runnable {
                // Adds exactly one step; the result of the call is not observed.
                PlayGames.getAchievementsClient(activity).increment(
                    achievementId,
                    1
                )
            })
            return true
        }
        if (signInIfNeeded) beginSignIn()
        return false
    }

    companion object {
        /**
         * Request codes passed to startActivityForResult for the achievements and leaderboard
         * screens.
         */
        private const val RC_ACHIEVEMENT_UI = 5002
        private const val RC_LEADERBOARD_UI = 5001
    }

    private fun dismissSignInProgress() {
        // Can be called twice in a row: the field is nulled each time, so a later call finds
        // nothing to dismiss.
        if (signInProgressDialog != null) {
            signInProgressDialog!!.dismiss()
        }
        signInProgressDialog = null
    }

    private fun showSignInProgress() {
        if (!isFinishing) {
            // One dialog instance is reused across submits and shown only when not already
            // visible, so overlapping submits don't stack dialogs.
            if (signInProgressDialog == null) {
                signInProgressDialog = AnimatedDialog(this)
            }
            if (signInProgressDialog != null && !signInProgressDialog!!.isShowing) {
                signInProgressDialog!!.show()
            }
        }
    }
}
