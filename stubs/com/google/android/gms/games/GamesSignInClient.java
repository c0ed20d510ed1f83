// Stand-in for Play Games Services (no registry here serves it): sign-in succeeds when online and
// is remembered for the process; without an active network it fails with an ApiException
// (NETWORK_ERROR). Tasks complete on the main looper.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.standin.StandIn;
import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {
    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return StandIn.later(new AuthenticationResult(PlayGames.signedIn), null);
    }

    public Task<AuthenticationResult> signIn() {
        if (!StandIn.isOnline(context)) {
            return StandIn.later(null, StandIn.networkError());
        }
        PlayGames.signedIn = true;
        return StandIn.later(new AuthenticationResult(true), null);
    }
}
