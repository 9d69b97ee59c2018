/*
 * Lists the stored songs of one offline playlist, which play from their files, and reloads them
 * each time the screen comes back after its first start. The add item opens another screen,
 * passing the playlist's id as pid.
 */
package com.zenroro.song;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.ThePower.OfLove.R;
import com.zenroro.utils.SongDatabase;

import app.album.model.PlaybackEvent;

/** The songs of an offline playlist ("item"); its add button picks more songs for it. */
public class SongByOFFPlaylistActivity extends SongListActivity {
    /**
     * False until the first onResume, which follows the load in onCreate, so that first resume
     * does not load a second time.
     */
    private boolean started;

    PlaybackEvent playlist() {
        return (PlaybackEvent) getIntent().getSerializableExtra("item");
    }

    @Override
    String title() {
        return playlist().getName();
    }

    @Override
    boolean online() {
        return false;
    }

    @Override
    String source() {
        return "offplaylist:" + playlist().getId();
    }

    @Override
    void load() {
        // Clearing matters here because onResume calls load again on the same list.
        songs.clear();
        songs.addAll(new SongDatabase(this).getPlaylistSongs(playlist().getId()));
        showSongs();
    }

    /** Back from picking songs, the list shows what was added. */
    @Override
    protected void onResume() {
        super.onResume();
        if (started) load();
        started = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            startActivity(new Intent(this, Add2OfflinePlaylistActivity.class).putExtra("pid", playlist().getId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
