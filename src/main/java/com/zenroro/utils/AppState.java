package com.zenroro.utils;

import java.util.ArrayList;

import app.album.item.Album;
import app.album.item.Artist;
import app.album.model.Song;

/** The app's shared state and settings. */
public class AppState {
    /** Address of the music API; a setting (the start and the tests point it at the stand-in). */
    public static String SERVER_URL = "http://127.0.0.1:8080/api";

    /** The device's albums and artists, read from the media store once. */
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();

    /** The play queue, the list it came from, whether it was replaced, the index to play. */
    public static ArrayList<Song> playQueue = new ArrayList<>();
    public static String currentSource = "";
    public static Boolean isNewList = false;
    public static int playPosition = 0;
    /** The queue holds online songs (played from their URL), else device files. */
    public static Boolean isOnline = true;

    /** Text of the current search, spaces as %20. */
    public static String searchText = "";
    /** How many recent songs the Recent tab lists. */
    public static String sortKey = "50";

    public static Boolean isLoginEnabled = true;
    public static Boolean isLoggedIn = false;
    public static Boolean isMainActivityOpen = false;
}
