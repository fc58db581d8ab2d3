/*
 * Process-wide holder of a GoogleApiClient for Play Games sign-in, achievements and leaderboards.
 * init must supply the AppBase first, and activate must build the client before any other method
 * uses it. A connection failure that has a resolution launches the resolution activity and sets
 * resolvingError, which blocks activate and deactivate until the result comes back through
 * notifyActivityResult. A failure without a resolution goes to the error handler. A successful
 * connection goes to the connection handler, so both handlers should be set before activate.
 */
package com.syreza.shared;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.syreza.dependent.AppBase;
import com.syreza.dependent.BaseActivity;

public class GooglePlayServiceHandle implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static GooglePlayServiceHandle inst = null;
    public static final String DIALOG_ERROR = "dialog_error";
    
    AppBase app;
    /**
     * True while a resolution activity is open or after an unresolvable failure; only unbind, or
     * notifyActivityResult for REQUEST_RESOLVE_ERROR, clears it.
     */
    boolean resolvingError = false;
    /**
     * Limits automatic connects to one per client lifetime; user-initiated calls ignore it.
     */
    boolean isActivationTried = false;
    
    GoogleApiClient client = null;
    Action errorHandler = null;
    Action connHandler = null;

    private GooglePlayServiceHandle() {
    }

    public static GooglePlayServiceHandle instance() {
        if (GooglePlayServiceHandle.inst == null) {
            GooglePlayServiceHandle.inst = new GooglePlayServiceHandle();
        }

        return GooglePlayServiceHandle.inst;
    }

    public void init(AppBase app) {
        this.app = app;
    }

    public boolean isActivated() {
        return this.client.isConnected();
    }

    public void activate(boolean user) {
        if (this.resolvingError) {
            return;
        }

        if (this.client == null) {
            // Built lazily against the current activity; unbind drops it, so the next activate
            // builds a fresh one.
            client = new GoogleApiClient.Builder(this.app.getActivity())
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        }

        // Example: after one automatic attempt, activate(false) does nothing while activate(true)
        // still connects. Nothing happens while a connect is in flight or already done.
        if (!this.client.isConnecting() && !this.client.isConnected() && (user || !this.isActivationTried)) {
            this.client.connect();
            this.isActivationTried = true;
        }
    }

    public void unbind() {
        this.client.disconnect();
        this.client = null;

        // Resetting both flags lets the next activate connect automatically again.
        this.resolvingError = false;
        this.isActivationTried = false;
    }

    public void deactivate() {
        if (this.resolvingError) {
            return;
        }

        // Signing out does not clear isActivationTried, so after this only activate(true)
        // reconnects.
        if (this.client.isConnected()) {
            Games.signOut(this.client);
            this.client.disconnect();
        }
    }

    public void setErrorHandler(Action handler) {
        this.errorHandler = handler;
    }

    public void setConnHandler(Action handler) {
        this.connHandler = handler;
    }

    public void showAchievement() {
        Activity activity = this.app.getActivity();
        if (activity != null) {
            if (this.client.isConnected()) {
                activity.startActivityForResult(Games.Achievements.getAchievementsIntent(this.client), BaseActivity.REQUEST_ACHIEVEMENT_SHOW);
            } else {
                Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::showAchievement(): client is not connected.");
            }
        }
    }

    public void registerAchievement(String aid) {
        if (this.client.isConnected()) {
            Games.Achievements.unlock(this.client, aid);
        } else {
            Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::registerAchievement(): client is not connected.");
        }
    }

    public void showLeaderboard() {
        Activity activity = this.app.getActivity();
        if (activity != null) {
            if (this.client.isConnected()) {
                activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(this.client), BaseActivity.REQUEST_LEADERBOARD_SHOW);
            } else {
                Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::showLeaderboard(): client is not connected.");
            }
        }
    }

    public void showLeaderboard(String rkey) {
        Activity activity = this.app.getActivity();
        if (activity != null) {
            if (this.client.isConnected()) {
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(this.client, rkey), BaseActivity.REQUEST_LEADERBOARD_SHOW);
            } else {
                Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::showLeaderboard(): client is not connected.");
            }
        }
    }

    public void registerLeaderboard(String rkey, long score) {
        if (this.client.isConnected()) {
            Games.Leaderboards.submitScore(this.client, rkey, score);
        } else {
            Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::registerLeaderboard(): client is not connected.");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::onConnected()");
        // connHandler must be set by now; it receives the connection hint bundle.
        this.connHandler.run(connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::onConnectionFailed()");

        if (this.resolvingError) {
            return;
        }

        if (result.hasResolution()) {
            try {
                Activity activity = this.app.getActivity();
                // With no activity, no resolution starts and resolvingError stays false, so a
                // later activate can retry.
                if (activity != null) {
                    this.resolvingError = true;
                    result.startResolutionForResult(activity, BaseActivity.REQUEST_RESOLVE_ERROR);
                }
            } catch (IntentSender.SendIntentException ex) {
                // The resolution could not be launched, so the flag is cleared and a plain
                // reconnect is tried.
                this.resolvingError = false;
                this.client.connect();
            }
        } else {
            // With no resolution the flag stays set, blocking activate and deactivate until
            // unbind, and the error code goes to errorHandler as an Integer.
            this.resolvingError = true;
            this.errorHandler.run(result.getErrorCode());
        }
    }
    
    public void notifyActivityResult(int req, int ret, Intent data) {
        switch (req) {
        case BaseActivity.REQUEST_RESOLVE_ERROR:
            this.resolvingError = false;
            // Reconnects only if the user completed the resolution and no connect is already
            // running or done.
            if (ret == Activity.RESULT_OK) {
                if (!this.client.isConnecting() && !this.client.isConnected()) {
                    this.client.connect();
                }
            }
            break;
        default:
            break;
        }
    }
}
