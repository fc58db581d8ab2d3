// Stand-in for Play Games: scores and unlocked achievements are kept in memory; the show calls return intents
// naming the screen (and the leaderboard). No network.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    /**
     * This only logs. The real signOut signs the player out and returns a PendingResult.
     */
    public static void signOut(GoogleApiClient client) {
        Log.d("cocos2d-x plugin", "Games.signOut()");
    }

    public static class Achievements {
        /**
         * These static collections exist only in this stub and are never cleared here, so their
         * entries last across tests in one process.
         */
        public static final Set<String> unlocked = new HashSet<String>();

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
        }
    }

    public static class Leaderboards {
        public static final Map<String, Long> scores = new HashMap<String, Long>();

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String id) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", id);
        }

        public static void submitScore(GoogleApiClient client, String id, long score) {
            scores.put(id, score);
        }
    }
}
