/*
 * A fake media store for the tests: a ContentProvider registered under the MediaStore authority
 * that answers queries from a static table of songs. install() replaces the table, registers the
 * provider, and gives ShadowMediaPlayer an entry for each song's file path so the player can play
 * those paths. query() picks its answer from the end of the URI's path: albums, artists or songs.
 * Inserts, updates and deletes change nothing.
 */
package com.zenroro.song;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part of the host: a media store (authority "media") holding a few songs, their
 * albums and their artists, answering the queries of the app's offline screens.
 */
public class DeviceMedia extends ContentProvider {
    /** id, title, artist id, artist, album id, album. */
    static final String[][] ALL = {
            {"101", "Field Notes", "7", "Mara Quinn", "70", "Field Notes"},
            {"102", "Tin Roof", "7", "Mara Quinn", "70", "Field Notes"},
            {"103", "Low Lights", "8", "The Ferns", "80", "Greenhouse"},
    };

    /**
     * Shared by install() and query(); install() replaces it, and every later query reads the new
     * table.
     */
    static String[][] songs = ALL;

    /** Registers the media store holding these songs. */
    static void install(String[][] deviceSongs) {
        songs = deviceSongs;
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        for (String[] song : songs)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(song)), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    static String path(String[] song) {
        // For example, song "101" maps to /sdcard/Music/101.mp3.
        return "/sdcard/Music/" + song[0] + ".mp3";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String path = uri.getPath();
        // One set serves for albums and for artists, since a path matches only one of the
        // branches. With ALL, the albums query gives two rows, for 70 and 80, and the artists
        // query two rows, for 7 and 8.
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String[] song : songs) {
            if (path.endsWith("/albums") && seen.add(song[4])) {
                // The values are placed by position onto the caller's projection, so the caller's
                // column order decides what each value means.
                row(cursor, projection, song[4], song[5], song[3], null, "2");
            } else if (path.endsWith("/artists") && seen.add(song[2])) {
                row(cursor, projection, song[2], song[3]);
            } else if (path.endsWith("/media") && (selection == null
                    || args[0].equals(selection.startsWith(MediaStore.Audio.Media.ARTIST_ID) ? song[2] : song[4]))) {
                row(cursor, projection, song[0], song[1], song[3], path(song));
            }
        }
        return cursor;
    }

    /** Adds a row whose columns follow the projection: _id, then the values in the projection's order. */
    private static void row(MatrixCursor cursor, String[] projection, String... values) {
        // Columns past the given values stay null, and values past the projection are dropped. The
        // first value is parsed as a long for _id, so a non-numeric id throws
        // NumberFormatException.
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length && i < values.length; i++)
            row[i] = i == 0 ? (Object) Long.parseLong(values[0]) : values[i];
        cursor.addRow(row);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
