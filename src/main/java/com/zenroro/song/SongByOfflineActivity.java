/*
 * Lists the device's songs of one album or artist by querying the media store, and shares that
 * query with other screens through deviceSongs.
 */
package com.zenroro.song;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ThePower.OfLove.R;

import java.util.ArrayList;

import app.album.model.Song;

/** The device's songs of an album or an artist ("type", "id"); they play from their files. */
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
        // An artist type filters on ARTIST_ID; any other type, or none, filters on ALBUM_ID.
        String column = getString(R.string.artist).equals(getIntent().getStringExtra("type"))
                ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        // The id is bound as a selection argument in place of the question mark.
        songs.addAll(deviceSongs(this, column + " = ?", new String[]{getIntent().getStringExtra("id")}));
        showSongs();
    }

    /** The device's songs that match a selection of the media store. */
    static ArrayList<Song> deviceSongs(Context context, String selection, String[] args) {
        ArrayList<Song> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        // Rows come sorted by title; a null selection and null args select every audio row.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, args, MediaStore.Audio.Media.TITLE)) {
            // A null cursor gives an empty list; each Song gets the row's id as text, an empty URL
            // and the file path, so it can only play from its file.
            while (c != null && c.moveToNext())
                list.add(new Song(String.valueOf(c.getLong(0)), c.getString(1), c.getString(2), "", c.getString(3)));
        }
        return list;
    }
}
