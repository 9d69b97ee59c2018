package com.zenroro.utils;

import com.zenroro.song.BaseActivity;

/** Starts the session of a guest, or of a user whose access the server verified. */
public class SessionManager {
    private final BaseActivity activity;

    public SessionManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void onGuestStart() {
        AppState.isLoggedIn = false;
    }

    public void onAccessVerified() {
        AppState.isLoggedIn = true;
        activity.setupPlayer();
        activity.setupViews();
    }
}
