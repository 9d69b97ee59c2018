package com.zenroro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.album.model.PlaybackEvent;
import app.album.model.Song;

/** The app's own data: recent songs, favourites, downloads, playlists (online and offline) and their songs. */
public class SongDatabase extends SQLiteOpenHelper {
    private static final String SONG = "sid TEXT, title TEXT, artist TEXT, url TEXT, file TEXT";

    public SongDatabase(Context context) {
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recent (" + SONG + ", online INTEGER, played INTEGER, PRIMARY KEY (sid, online))");
        db.execSQL("CREATE TABLE favourite (" + SONG + ", PRIMARY KEY (sid))");
        db.execSQL("CREATE TABLE download (" + SONG + ", PRIMARY KEY (sid))");
        db.execSQL("CREATE TABLE playlist (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        db.execSQL("CREATE TABLE playlist_song (pid INTEGER, " + SONG + ", PRIMARY KEY (pid, sid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(Song song) {
        ContentValues v = new ContentValues();
        v.put("sid", song.getId());
        v.put("title", song.getTitle());
        v.put("artist", song.getArtist());
        v.put("url", song.getUrl());
        v.put("file", song.getFilePath());
        return v;
    }

    private ArrayList<Song> songs(String sql, String... args) {
        ArrayList<Song> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext())
                list.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
        } finally {
            close();
        }
        return list;
    }

    /** Records a song that started playing: listed once, newest first. */
    public void addRecent(Song song, boolean online) {
        ContentValues v = values(song);
        v.put("online", online ? 1 : 0);
        v.put("played", System.nanoTime());
        getWritableDatabase().insertWithOnConflict("recent", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    /** The recent songs, online or from the device, newest first, at most limit of them. */
    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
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
        try (Cursor c = getReadableDatabase().rawQuery("SELECT pid, name FROM playlist WHERE online = ? ORDER BY pid",
                new String[]{online ? "1" : "0"})) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1)});
        } finally {
            close();
        }
        ArrayList<PlaybackEvent> list = new ArrayList<>();
        for (String[] row : rows) list.add(new PlaybackEvent(row[0], row[1], getPlaylistSongs(row[0])));
        return list;
    }

    /** Saves a new playlist and returns the playlists of its kind. */
    public ArrayList<PlaybackEvent> addPlaylist(String name, boolean online) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("online", online ? 1 : 0);
        getWritableDatabase().insert("playlist", null, v);
        close();
        return getPlaylists(online);
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        return songs("SELECT sid, title, artist, url, file FROM playlist_song WHERE pid = ? ORDER BY rowid", playlistId);
    }
}
