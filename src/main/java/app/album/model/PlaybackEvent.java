package app.album.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One of the user's own playlists (online songs or device songs), with its songs; posted on the
 * bus when a loaded page grows the play queue.
 */
public class PlaybackEvent implements Serializable {
    private final String id, name;
    private final ArrayList<Song> songs;

    public PlaybackEvent(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
