package app.album.model;

import java.io.Serializable;

/** A song: online it plays from its URL, on the device (or downloaded) from its file. */
public class Song implements Serializable {
    private final String id, title, artist, url;
    private String filePath;

    public Song(String id, String title, String artist, String url, String filePath) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
