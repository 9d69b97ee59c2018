package app.album.item;

import java.io.Serializable;

/** An album (online or on the device); posted on the bus as the sticky "song changed" event. */
public class Album implements Serializable {
    private final String id, name, image, thumb, artist;

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}
