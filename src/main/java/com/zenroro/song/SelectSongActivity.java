/*
 * Lets the user tick songs from one of three sources and copies the ticked ones into a playlist.
 * onCreate fills songs once, from the device's recent songs, a playlist's stored songs or every
 * audio row the media store lists, and binds each song to a checkbox row. The checkboxes write
 * into ticked, which the add action reads when it stores the songs under the intent's pid and
 * closes the screen.
 */
package com.zenroro.song;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.utils.AppState;
import com.zenroro.utils.SongDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.album.model.Song;

/**
 * Tick songs of the device ("type" songs), of the offline recent songs ("type" recent) or of
 * playlist "play_id" ("type" playlist); the add action puts them into playlist "pid".
 */
public class SelectSongActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate; the adapter reads it by position, and the add action walks it so
     * the playlist gets the songs in list order.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    /**
     * Songs whose box is ticked, kept here rather than in the views so ticks survive row
     * recycling; as a HashSet it matches songs through Song's equals and hashCode.
     */
    private final Set<Song> ticked = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_songs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String type = getIntent().getStringExtra("type");
        SongDatabase db = new SongDatabase(this);
        // Recent asks only for device songs (online false), at most AppState.sortKey of them; any
        // type other than recent or playlist, including none, lists all device songs, since a null
        // selection matches every row.
        if (getString(R.string.recent).equals(type)) songs.addAll(db.getRecentSongs(false, AppState.sortKey));
        else if (getString(R.string.playlist).equals(type))
            songs.addAll(db.getPlaylistSongs(getIntent().getStringExtra("play_id")));
        else songs.addAll(SongByOfflineActivity.deviceSongs(this, null, null));

        RecyclerView list = findViewById(R.id.rv_song_by_cat);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_select, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Song song = songs.get(position);
                CheckBox box = (CheckBox) holder.itemView;
                // The listener is cleared before setChecked, else a recycled row's old listener
                // would fire and tick or untick the song it showed before.
                box.setOnCheckedChangeListener(null);
                box.setText(song.getTitle());
                box.setChecked(ticked.contains(song));
                box.setOnCheckedChangeListener((view, checked) -> {
                    if (checked) ticked.add(song);
                    else ticked.remove(song);
                });
            }

            @Override
            public int getItemCount() {
                return songs.size();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            SongDatabase db = new SongDatabase(this);
            // Ticked songs are written in the order of songs; addToPlaylist ignores a song already
            // in the playlist, so adding it twice keeps one copy.
            for (Song song : songs) if (ticked.contains(song)) db.addToPlaylist(getIntent().getStringExtra("pid"), song);
        } else if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Both add and up close the screen; up saves nothing.
        finish();
        return true;
    }
}
