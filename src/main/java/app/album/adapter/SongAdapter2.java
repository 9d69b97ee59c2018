package app.album.adapter;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.ThePower.OfLove.R;
import com.zenroro.utils.SongDatabase;

import java.io.File;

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

    @Override
    boolean hasMenu() {
        return type.equals("downloads");
    }

    /** Deletes the downloaded file and its record. */
    @Override
    void showMenu(View anchor, Song song) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenu().add(0, R.id.menu_delete, 0, R.string.delete);
        popup.setOnMenuItemClickListener(item -> {
            new File(song.getFilePath()).delete();
            new SongDatabase(context).removeDownload(song.getId());
            items.remove(song);
            notifyDataSetChanged();
            callback.onDataChanged();
            return true;
        });
        popup.show();
    }
}
