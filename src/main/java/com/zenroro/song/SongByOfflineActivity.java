package com.zenroro.song;

public class SongByOfflineActivity extends SongListActivity {
    @Override
    String title() {
        return getIntent().getStringExtra("name");
    }

    @Override
    boolean online() {
        return false;
    }

    @Override
    void load() {
        showSongs();
    }
}
