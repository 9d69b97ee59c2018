/*
 * Shows the songs stored locally for one online playlist and tags any queue played from it with
 * the playlist's id.
 */
package com.zenroro.song;

import com.zenroro.utils.SongDatabase;

import app.album.model.PlaybackEvent;

/** Songs of one of my playlists of online songs ("item"). */
public class SongByMyPlaylistActivity extends SongListActivity {
    @Override
    String title() {
        return playlist().getName();
    }

    PlaybackEvent playlist() {
        return (PlaybackEvent) getIntent().getSerializableExtra("item");
    }

    @Override
    String source() {
        return "myplaylist:" + playlist().getId();
    }

    @Override
    void load() {
        // Cleared first so that a second load does not list the songs twice.
        songs.clear();
        songs.addAll(new SongDatabase(this).getPlaylistSongs(playlist().getId()));
        showSongs();
    }
}
