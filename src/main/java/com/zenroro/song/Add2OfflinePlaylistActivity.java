/*
 * Lets the user choose where to add songs from, for the playlist whose id arrives in the "pid"
 * extra: local songs, recent songs, or an existing offline playlist read from SongDatabase and
 * shown in a two-column grid. Each choice opens SelectSongActivity with the same pid and a "type"
 * string; choosing a playlist also passes its id as "play_id". onCreate loads the playlists once,
 * and onResume reloads them on every return after the first. showEmptyState shows a message
 * without a retry button when no playlists exist.
 */
package com.zenroro.song;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.adapter.PlaylistAdapter;
import app.album.listener.AdapterCallback;
import app.album.model.PlaybackEvent;

import com.ThePower.OfLove.R;
import com.zenroro.utils.SongDatabase;
import com.zenroro.utils.AccountManager;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Id of the playlist being filled, passed unchanged to every SelectSongActivity launch.
     */
    String playlistId = "";
    AccountManager themeHelper;
    SongDatabase playlistRepository;
    PlaylistAdapter playlistAdapter;
    ArrayList<PlaybackEvent> playlists;
    RecyclerView playlistView;
    FrameLayout emptyView;
    LinearLayout localLayout, recentLayout;
    /**
     * Stays false until the first onResume, so the initial load in onCreate isn't repeated.
     */
    Boolean resumed = false;

    /**
     * The retry button is hidden because this list comes from the local database, not a request.
     */
    private void showEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.layout_err_nodata, null);
            TextView tvMsg = (TextView) v.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(getString(R.string.err_no_playlist_found));
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so the activity's views use its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);
        // getStringExtra returns null when the extra is absent, and that null is then forwarded as
        // "pid".
        playlistId = getIntent().getStringExtra("pid");
        playlistRepository = new SongDatabase(this);
        themeHelper = new AccountManager(this);
        themeHelper.styleWindow(getWindow());
        themeHelper.adjustWindow(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        playlists = new ArrayList<>();
        playlists.addAll(playlistRepository.getPlaylists(false));
        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        localLayout = (LinearLayout) findViewById(R.id.ll_local);
        recentLayout = (LinearLayout) findViewById(R.id.ll_recent);
        playlistView = (RecyclerView) findViewById(R.id.rv_add_2_offplay);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        playlistView.setLayoutManager(manager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);
        // Local and recent entries differ only in the "type" string they send.
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.songs));
                startActivity(intent);
            }
        });
        recentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.recent));
                startActivity(intent);
            }
        });
        playlistAdapter = new PlaylistAdapter(this, playlists, new AdapterCallback() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int adapterPosition) {
                // adapterPosition indexes playlists, the list passed to the adapter, so the
                // clicked playlist's id is sent as "play_id".
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("play_id", playlists.get(adapterPosition).getId());
                startActivity(intent);
            }
        }, false);
        playlistView.setAdapter(playlistAdapter);
        showEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like Back, returning to the previous screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // reload playlists when returning to this screen, skip on first start
        if (resumed) {
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(false));
            // The list is refilled in place, so the adapter must be told to rebind every row.
            playlistAdapter.notifyDataSetChanged();
        }else{
            resumed=true;
        }
        super.onResume();
    }
}
