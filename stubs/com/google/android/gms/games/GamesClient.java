// Stand-in for Play Games (play-services-games, not served).
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    /**
     * No-op here; Play Games shows its popups over this view.
     */
    public void setViewForPopups(View view) {}
}
