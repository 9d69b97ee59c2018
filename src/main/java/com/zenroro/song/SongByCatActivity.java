/*
 * Lists songs passed in the intent as they are, or has the base class page them from the server
 * with an API method chosen from the type.
 */
package com.zenroro.song;

import com.ThePower.OfLove.R;

import java.util.ArrayList;

import app.album.model.Song;

/** Songs of a category, album or artist ("type", "id") from the server, or a banner's "songs". */
public class SongByCatActivity extends SongListActivity {
    @Override
    String title() {
        return getIntent().getStringExtra("name");
    }

    @Override
    @SuppressWarnings("unchecked")
    void load() {
        ArrayList<Song> given = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
        if (given != null) {
            // Given songs skip fetch, so method stays null in the base class: no paging and no
            // retry button.
            songs.addAll(given);
            showSongs();
            return;
        }
        String type = getIntent().getStringExtra("type");
        // The albums string maps to album_songs, the artist string to artist_songs and any other
        // type to cat_songs; without given songs the intent must carry a type.
        String method = type.equals(getString(R.string.albums)) ? "album_songs"
                : type.equals(getString(R.string.artist)) ? "artist_songs" : "cat_songs";
        fetch(method, getIntent().getStringExtra("id"));
    }
}
