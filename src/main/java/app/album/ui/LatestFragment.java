/*
 * Shows the server's latest songs in a vertical list that pages in more as the user scrolls, and
 * plays a tapped song through PlayerService. loadSongs checks the network and runs a SongFetchTask
 * for the current page. Its callback appends the results to songs, advances page, and either
 * builds the adapter on the first load or notifies it on later ones. The flags loading, reloading
 * and noSongsFound gate the scroll listener: one fetch at a time, and none after an empty page.
 * Playback state lives in AppState, and the fragment is registered with the event bus between
 * onStart and onStop.
 */
package app.album.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.song.PlayerService;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.EndlessScrollListener;

import app.album.adapter.SongAdapter;
import app.album.task.SongFetchTask;
import app.album.listener.AdapterCallback;
import app.album.listener.CategoryClickListener;
import app.album.listener.LoadCallback;
import app.album.item.Album;
import app.album.model.PlaybackEvent;
import app.album.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {

    private FrameLayout emptyView;

    private CircularProgressBar progressBar;

    private SearchView searchView;

    private AccountManager songHelper;
    private SongAdapter songAdapter;
    /**
     * Every page fetched so far, in order. It feeds both the adapter and, when this list is the
     * playing source, AppState.playQueue.
     */
    private ArrayList<Song> songs;
    /**
     * Written to AppState.currentSource and compared with it to tell whether the play queue
     * already holds this list.
     */
    private String listType = "lat";
    private RecyclerView songList;
    /**
     * The next page to request. It starts at 1 and advances only after a non-empty page.
     */
    private int page = 1;
    private String emptyMessage;

    /**
     * Set when a page comes back empty, which stops scroll loads. The retry button clears it.
     */
    private Boolean noSongsFound = false;

    /**
     * False for the first load and true once scrolling triggers one. showSongs uses it to choose
     * between building the adapter and notifying it.
     */
    private Boolean reloading = false;
    /**
     * True from a scroll trigger until the callback finishes, so overlapping fetches are not
     * started.
     */
    private Boolean loading = false;

    public LatestFragment() {
    }

    /**
     * The request is built from page as it stands at call time, so a retry asks for the same page
     * again.
     */
    private void loadSongs()
    {
        if (songHelper.isNetworkAvailable()) {
            new SongFetchTask(new LoadCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only when nothing has loaded yet; paging loads
                    // keep the list visible.
                    if(songs.size() == 0){
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String errorCode,  String errorMsg, ArrayList<Song> allSongs) {
                    // The callback can arrive after the fragment is detached, when getString and
                    // the views are unusable.
                    if (getContext() != null) {
                        // A status other than "1" shows the server error. Within "1", errorCode
                        // "-1" shows the unauthorized-access dialog instead of handling songs.
                        if (status.equals("1")) {
                            if (errorCode.equals("-1")) {
                                songHelper.showErrorDialog(getString(R.string.error_unauth_access), errorMsg);
                            } else {
                                if (allSongs.size() != 0) {
                                    songs.addAll(allSongs);

                                    // Refresh current playing adapter after adding new song
                                    if (reloading && AppState.currentSource.equals(listType)) {
                                        // When this list is playing and a page was added by
                                        // scrolling, the queue is replaced with the full list so
                                        // it includes the new songs. An empty PlaybackEvent is
                                        // then posted on the bus.
                                        AppState.playQueue.clear();
                                        AppState.playQueue.addAll(songs);

                                        try {
                                            BusProvider.getInstance().post(new PlaybackEvent("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Advanced only after a non-empty page: with pages 1 and 2
                                    // loaded, page is 3.
                                    page++;
                                    showSongs();

                                } else {
                                    // showEmptyState shows the message only when songs is empty,
                                    // so after earlier pages the list stays and only further
                                    // paging stops.
                                    noSongsFound = true;
                                    emptyMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Reached on every attached outcome, so the spinner is hidden and the next
                        // scroll load is allowed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }
            }, songHelper.getApiRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // Without a network no task starts, and loading is cleared so a later scroll can try
            // again.
            emptyMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    /**
     * The first load creates an adapter over songs in "online" mode. Later pages are already
     * appended to songs, so a notify is enough.
     */
    private void showSongs(){
        if (!reloading) {
            songAdapter = new SongAdapter(getContext(), songs, new AdapterCallback() {
                @Override
                public void onItemClick(int position) {
                    songHelper.handleClick(position,"");
                }

                @Override
                public void onDataChanged() {
                }

            }, "online");
            songList.setAdapter(songAdapter);
            showEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A sticky subscription is delivered the last posted Album event even if it was posted before
     * register. Removing it stops a repeat on the next onStart. songAdapter is null until the
     * first page arrives, and the catch covers that.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        try{
            songAdapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
        BusProvider.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        setHasOptionsMenu(true);

        // A tap copies songs into the play queue only when another source is current, then records
        // the position and starts the player with the play action.
        songHelper = new AccountManager(getContext(), new CategoryClickListener() {
            @Override
            public void onClick(int position, String id){
                // Set current list parameters
                AppState.isOnline = true;
                if (!AppState.currentSource.equals(listType)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentSource = listType;
                    AppState.isNewList = true;
                }
                AppState.playPosition = position;

                Intent i = new Intent(getContext(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getContext().startService(i);
            }
        });

        songs = new ArrayList<>();
        // a new view starts over from the first page, into its own adapter
        page = 1;
        // Both flags start false, so the first loadSongs builds a fresh adapter.
        noSongsFound = reloading = false;
        progressBar = rootView.findViewById(R.id.pb_latest);
        songList = rootView.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Scrolling stays inside the list rather than passing to an enclosing scroll parent.
        songList.setNestedScrollingEnabled(false);
        emptyView = rootView.findViewById(R.id.fl_empty);

        // The listener's page arguments are not used; requests use this fragment's own page
        // counter.
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // If you havent reached the last page, keep loading data
                if (!noSongsFound && !loading) {
                    // Set before posting, so further scroll callbacks in the meantime do not queue
                    // a second fetch.
                    loading = true;

                    // A zero delay still defers the load until after the current scroll callback
                    // returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // The first page loads as soon as the view exists, with reloading false.
        loadSongs();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        // The super call runs after the search item is set up.
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search box is expanded, and returns true to mark the change
            // as handled.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Picks the error layout by comparing emptyMessage with the no-songs, no-internet and server
     * strings.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            View contentView = null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (emptyMessage.equals(getString(R.string.err_no_songs_found)))
                contentView = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (emptyMessage.equals(getString(R.string.err_internet_not_conn)))
                contentView = inflater.inflate(R.layout.layout_err_internet, null);
            else if (emptyMessage.equals(getString(R.string.err_server)))
                contentView = inflater.inflate(R.layout.layout_err_server, null);

            TextView msg = contentView.findViewById(R.id.tv_empty_msg);
            msg.setText(emptyMessage);
            View tryButton = contentView.findViewById(R.id.btn_empty_try);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing noSongsFound lets scroll loading resume. The same page is then
                    // requested, since page did not advance on failure.
                    noSongsFound = false;
                    loadSongs();
                }
            });
            emptyView.addView(contentView);
        }
    }

}
