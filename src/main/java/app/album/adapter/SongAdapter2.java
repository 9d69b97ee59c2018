package app.album.adapter;

import android.content.Context;

import com.ThePower.OfLove.R;

import java.util.ArrayList;

import app.album.listener.AdapterCallback;
import app.album.model.Song;

public class SongAdapter2 extends RowAdapter<Song> {
    private final AdapterCallback callback;
    /** "downloads": the list the rows belong to. */
    private final String type;

    public SongAdapter2(Context context, ArrayList<Song> songs, AdapterCallback callback, String type) {
        super(context, songs, R.layout.row_item, false);
        this.callback = callback;
        this.type = type;
    }

    @Override
    String name(Song song) {
        return song.getTitle();
    }

    @Override
    String subtitle(Song song) {
        return song.getArtist();
    }

    @Override
    void onTap(int index) {
        callback.onItemClick(index);
    }
}
