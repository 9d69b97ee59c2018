package app.album.adapter;

import android.content.Context;

import com.ThePower.OfLove.R;

import java.util.ArrayList;

import app.album.listener.AdapterCallback;
import app.album.model.PlaybackEvent;

public class PlaylistAdapter extends RowAdapter<PlaybackEvent> {
    private final AdapterCallback callback;
    /** Playlists of online songs, or of device songs. */
    private final boolean online;

    public PlaylistAdapter(Context context, ArrayList<PlaybackEvent> playlists, AdapterCallback callback, boolean online) {
        super(context, playlists, R.layout.row_item, false);
        this.callback = callback;
        this.online = online;
    }

    @Override
    String name(PlaybackEvent playlist) {
        return playlist.getName();
    }

    @Override
    String subtitle(PlaybackEvent playlist) {
        return String.valueOf(playlist.getSongs().size());
    }

    @Override
    void onTap(int index) {
        callback.onItemClick(index);
    }
}
