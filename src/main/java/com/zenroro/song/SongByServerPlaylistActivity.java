/*
 * Pages a server playlist's songs through the base class's fetch, using the playlist_songs method
 * and the playlist's id, with the playlist's name as title.
 */
package com.zenroro.song;

import app.album.item.Playlist;

/** Songs of a server playlist ("item"). */
public class SongByServerPlaylistActivity extends SongListActivity {
    @Override
    String title() {
        return ((Playlist) getIntent().getSerializableExtra("item")).getName();
    }

    @Override
    void load() {
        fetch("playlist_songs", ((Playlist) getIntent().getSerializableExtra("item")).getId());
    }
}
