package app.album.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ThePower.OfLove.R;

import java.util.ArrayList;

import app.album.item.Playlist;

public class AlbumAdapter3 extends RowAdapter<Playlist> {
    public AlbumAdapter3(Context context, ArrayList<Playlist> playlists) {
        super(context, playlists, R.layout.row_item, true);
    }

    /** Posted, as RecyclerView refuses a change made inside its scroll callback. */
    public void hideFooter() {
        new Handler(Looper.getMainLooper()).post(() -> {
            footer = false;
            notifyDataSetChanged();
        });
    }

    @Override
    String name(Playlist playlist) {
        return playlist.getName();
    }
}
