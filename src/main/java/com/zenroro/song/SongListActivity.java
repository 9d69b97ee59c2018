/*
 * Shared base of the song list screens: onCreate builds the toolbar, the list and an adapter over
 * songs, then calls the subclass's load. A subclass either fills songs and calls showSongs, or
 * calls fetch, after which scrolling to the end asks for the next page until a page comes back
 * empty. showSongs and showError switch between the list, a spinner and an error view. A tap
 * copies songs into AppState's play queue, with the list's source, and starts PlayerService.
 */
package com.zenroro.song;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.AppState;
import com.zenroro.utils.EndlessScrollListener;

import java.util.ArrayList;

import app.album.adapter.SongAdapter;
import app.album.listener.AdapterCallback;
import app.album.listener.LoadCallback;
import app.album.model.Song;
import app.album.task.SongFetchTask;
import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * A screen of songs under a toolbar with up: from the server (paged) or given; a tap makes the
 * list the play queue and plays the song.
 */
public abstract class SongListActivity extends AppCompatActivity {
    protected final ArrayList<Song> songs = new ArrayList<>();
    protected AccountManager account;
    protected SongAdapter adapter;
    private RecyclerView list;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * Set by fetch; a null method means the songs came without the server, which turns off paging
     * and hides the retry button.
     */
    private String method, id;
    /**
     * Next page to request; it advances only after a non-empty page, so a failed page is asked for
     * again.
     */
    private int page = 1;
    /**
     * loading keeps the scroll listener from starting a second request while one runs; lastPage
     * stops paging after an empty page.
     */
    private boolean loading, lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        account = new AccountManager(this);
        account.attachWindow(getWindow());
        Toolbar toolbar = findViewById(R.id.toolbar);
        // title() runs before load, so a subclass has to take its title from the intent, not from
        // loaded songs.
        toolbar.setTitle(title());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        list = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        adapter = new SongAdapter(this, songs, new AdapterCallback() {
            @Override
            public void onDataChanged() {
                showSongs();
            }

            @Override
            public void onItemClick(int position) {
                play(position);
            }
        }, online() ? "online" : "offline");
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current, int total) {
                // Only lists started by fetch page further; the listener can call this again for
                // the same length after the end leaves the view and comes back.
                if (method != null && !loading && !lastPage) fetchPage();
            }
        });
        load();
    }

    abstract String title();

    /** Fills songs (then showSongs) or calls fetch. */
    abstract void load();

    /** The songs play from their URL, else from their file. */
    boolean online() {
        return true;
    }

    /** The list's key in AppState.currentSource. */
    String source() {
        // Example: with no type extra and id 7 set by fetch, SongByServerPlaylistActivity gives
        // "SongByServerPlaylistActivity:null:7", since Java writes a null string as null.
        return getClass().getSimpleName() + ":" + getIntent().getStringExtra("type") + ":"
                + (id != null ? id : getIntent().getStringExtra("id"));
    }

    /** Loads the songs of an API method for an id, page by page. */
    void fetch(String method, String id) {
        this.method = method;
        this.id = id;
        fetchPage();
    }

    private void fetchPage() {
        // Offline, nothing is sent and the error view takes the list's place, even when songs are
        // already shown.
        if (!account.isNetworkAvailable()) {
            showError(R.string.err_internet_not_conn, R.layout.layout_err_internet);
            return;
        }
        loading = true;
        // getApiRequest drops empty values, so the request carries only method, page and id:
        // fetch("playlist_songs", "7") first sends method playlist_songs, page 1 and id 7.
        new SongFetchTask(new LoadCallback() {
            @Override
            public void onStart() {
                // The spinner covers only the first load; later pages arrive under the visible
                // list.
                if (songs.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String status, String verify, String message, ArrayList<Song> result) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // A failed page shows an error only when nothing is listed yet; otherwise the list
                // stays and the same page can be asked for again.
                if (!status.equals("1")) {
                    if (songs.isEmpty()) showError(R.string.err_server, R.layout.layout_err_server);
                } else if (verify.equals("-1")) {
                    account.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else {
                    // Example: page 2 returns 20 songs, so page becomes 3; page 3 returns none, so
                    // lastPage ends paging.
                    lastPage = result.isEmpty();
                    if (!lastPage) page++;
                    songs.addAll(result);
                    showSongs();
                }
            }
        }, account.getApiRequest(method, page, "", id, "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Also reached through the adapter's onDataChanged, so a list emptied later shows the no-songs
     * view too.
     */
    void showSongs() {
        progressBar.setVisibility(View.GONE);
        if (songs.isEmpty()) {
            showError(R.string.err_no_songs_found, R.layout.layout_err_nodata);
            return;
        }
        emptyView.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void showError(int message, int layout) {
        list.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Old content is removed first, so repeated errors show a single view.
        emptyView.removeAllViews();
        View v = LayoutInflater.from(this).inflate(layout, emptyView, false);
        ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(message);
        View retry = v.findViewById(R.id.btn_empty_try);
        // Retry is hidden when there is no server method to call again.
        if (method == null) retry.setVisibility(View.GONE);
        retry.setOnClickListener(view -> fetchPage());
        emptyView.addView(v);
    }

    void play(int position) {
        AppState.isOnline = online();
        // The queue gets the list's elements as they are at tap time; pages loaded afterwards do
        // not join it.
        AppState.playQueue.clear();
        AppState.playQueue.addAll(songs);
        AppState.currentSource = source();
        AppState.isNewList = true;
        AppState.playPosition = position;
        // The AppState fields are all set before the service is started with the play action.
        startService(new Intent(this, PlayerService.class).setAction("action.ACTION_PLAY"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
