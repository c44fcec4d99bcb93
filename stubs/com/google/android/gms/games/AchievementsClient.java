// Stand-in for Play Games (play-services-games, not served): records each account's unlocked achievements on this
// device; the achievements screen's intent lists them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

public class AchievementsClient {
    private final SharedPreferences store;
    private final String player;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        store = context.getSharedPreferences("games_achievements", Context.MODE_PRIVATE);
        player = String.valueOf(account.getEmail());
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", new ArrayList<>(new TreeSet<>(store.getStringSet(player, new HashSet<>())))));
    }

    /**
     * Stored only in this device's SharedPreferences under the account email, whereas Play Games
     * records unlocks on its servers.
     */
    public void unlock(String id) {
        HashSet<String> ids = new HashSet<>(store.getStringSet(player, new HashSet<>()));
        ids.add(id);
        store.edit().putStringSet(player, ids).apply();
    }
}
