/*
 * Keeps the app's song lists in a SQLite file: recent plays, favourites, downloads, and playlists
 * with their songs, each song stored as the five SONG columns. Every read and write opens the
 * database through the helper and closes it in a finally block, so no connection stays open
 * between calls. Reads go through songs, which maps the five columns, in order, onto Song's
 * constructor.
 */
package com.zenroro.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.album.model.PlaybackEvent;
import app.album.model.Song;

/** The app's own data: recent songs, favourites, downloads, playlists (online and offline) and their songs. */
public class SongDatabase extends SQLiteOpenHelper {
    /**
     * Column list shared by every song table; songs() and the inserts depend on this order.
     */
    private static final String SONG = "sid TEXT, title TEXT, artist TEXT, url TEXT, file TEXT";

    public SongDatabase(Context context) {
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Recent keys on (sid, online), so a song can be listed once as online and once as a
        // device song; played is a rising counter, not a time.
        db.execSQL("CREATE TABLE recent (" + SONG + ", online INTEGER, played INTEGER, PRIMARY KEY (sid, online))");
        db.execSQL("CREATE TABLE favourite (" + SONG + ", PRIMARY KEY (sid))");
        db.execSQL("CREATE TABLE download (" + SONG + ", PRIMARY KEY (sid))");
        db.execSQL("CREATE TABLE playlist (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // The (pid, sid) key keeps a song once per playlist.
        db.execSQL("CREATE TABLE playlist_song (pid INTEGER, " + SONG + ", PRIMARY KEY (pid, sid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ArrayList<Song> songs(String sql, String... args) {
        ArrayList<Song> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext())
                list.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
        } finally {
            // The try closes the cursor first, then this closes the helper's database.
            close();
        }
        return list;
    }

    /** Records a song that started playing: listed once, newest first. */
    public void addRecent(Song song, boolean online) {
        // REPLACE removes an earlier row of the same song and kind, and the subquery numbers the
        // new one above the largest played: with played 1, 2 and 3, replaying the song at 1 stores
        // it as 4, at the top of the list.
        write("INSERT OR REPLACE INTO recent (sid, title, artist, url, file, online, played) VALUES (?, ?, ?, ?, ?, ?, "
                        + "(SELECT IFNULL(MAX(played), 0) + 1 FROM recent))",
                song.getId(), song.getTitle(), song.getArtist(), song.getUrl(), song.getFilePath(), online ? 1 : 0);
    }

    private void write(String sql, Object... args) {
        try {
            getWritableDatabase().execSQL(sql, args);
        } finally {
            close();
        }
    }

    private void addSong(String table, Song song) {
        // A song already in the table has its stored fields replaced.
        write("INSERT OR REPLACE INTO " + table + " (sid, title, artist, url, file) VALUES (?, ?, ?, ?, ?)",
                song.getId(), song.getTitle(), song.getArtist(), song.getUrl(), song.getFilePath());
    }

    public void addFavourite(Song song) {
        addSong("favourite", song);
    }

    public void removeFavourite(String songId) {
        write("DELETE FROM favourite WHERE sid = ?", songId);
    }

    public void addDownload(Song song) {
        addSong("download", song);
    }

    public void removeDownload(String songId) {
        write("DELETE FROM download WHERE sid = ?", songId);
    }

    /** Adds a song to a playlist; a song already in it stays once. */
    public void addToPlaylist(String playlistId, Song song) {
        // IGNORE, not REPLACE, keeps the first copy's fields and its place in the playlist.
        write("INSERT OR IGNORE INTO playlist_song (pid, sid, title, artist, url, file) VALUES (?, ?, ?, ?, ?, ?)",
                playlistId, song.getId(), song.getTitle(), song.getArtist(), song.getUrl(), song.getFilePath());
    }

    public void removePlaylist(String playlistId) {
        // The songs are deleted first, then the playlist row, as two separate writes.
        write("DELETE FROM playlist_song WHERE pid = ?", playlistId);
        write("DELETE FROM playlist WHERE pid = ?", playlistId);
    }

    /** The recent songs, online or from the device, newest first, at most limit of them. */
    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
        // Example: AppState.sortKey "50" keeps the 50 most recently played of the chosen kind.
        return songs("SELECT sid, title, artist, url, file FROM recent WHERE online = ? ORDER BY played DESC LIMIT ?",
                online ? "1" : "0", limit);
    }

    public ArrayList<Song> getFavoriteSongs() {
        return songs("SELECT sid, title, artist, url, file FROM favourite ORDER BY rowid");
    }

    public ArrayList<Song> getDownloadedSongs() {
        return songs("SELECT sid, title, artist, url, file FROM download ORDER BY rowid");
    }

    /** The playlists of online songs, or of device songs. */
    public ArrayList<PlaybackEvent> getPlaylists(boolean online) {
        ArrayList<String[]> rows = new ArrayList<>();
        // Rows are copied out and the database closed before getPlaylistSongs is called for each,
        // since that call opens and closes the database itself.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT pid, name FROM playlist WHERE online = ? ORDER BY pid",
                new String[]{online ? "1" : "0"})) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1)});
        } finally {
            close();
        }
        ArrayList<PlaybackEvent> list = new ArrayList<>();
        // Each playlist carries its songs, so this runs one more query per playlist.
        for (String[] row : rows) list.add(new PlaybackEvent(row[0], row[1], getPlaylistSongs(row[0])));
        return list;
    }

    /** Saves a new playlist and returns the playlists of its kind. */
    public ArrayList<PlaybackEvent> addPlaylist(String name, boolean online) {
        // pid comes from AUTOINCREMENT, so the new playlist sorts last in getPlaylists.
        write("INSERT INTO playlist (name, online) VALUES (?, ?)", name, online ? 1 : 0);
        return getPlaylists(online);
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        // Ordering by rowid lists the songs in the order they were added.
        return songs("SELECT sid, title, artist, url, file FROM playlist_song WHERE pid = ? ORDER BY rowid", playlistId);
    }
}
