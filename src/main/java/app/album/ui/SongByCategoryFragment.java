/*
 * Shows a paged list of songs from a remote request, appending each page to one list in a
 * RecyclerView. onCreateView resets the paging state, wires an endless-scroll listener and starts
 * loadSongs. Scrolling adds a null placeholder row, sets loadingMore and calls loadSongs again;
 * the result callback appends songs, advances page, and either builds the adapter or refreshes it.
 * showEmptyState switches between the list and an error layout picked by errorMessage, whose retry
 * button reloads. Tapping a song can replace the shared AppState play queue and starts
 * PlayerService, and a search submit opens SongSearchFragment on top.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.song.PlayerService;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.album.adapter.SongAdapter;
import app.album.task.SongFetchTask;
import app.album.listener.AdapterCallback;
import app.album.listener.CategoryClickListener;
import app.album.listener.LoadCallback;
import app.album.item.Album;
import app.album.model.PlaybackEvent;
import app.album.model.Song;

import com.zenroro.utils.AccountManager;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;
import com.zenroro.utils.EndlessScrollListener;

public class SongByCategoryFragment extends Fragment {
    private SongAdapter adapter;
    private AccountManager loader;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private String errorMessage;
    private int page = 1;
    private Boolean isEmpty = false, loadingMore = false;
    private Boolean isLoading = false;
    private String currentCategory = "all";
    private CircularProgressBar progressBar;
    /**
     * Submitting stores the space-encoded query in AppState and adds SongSearchFragment over the
     * current fragment, hiding that one and recording a back-stack entry so Back returns here.
     * Text changes return true, so typing alone does nothing.
     */
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // spaces are encoded for the search request
            AppState.searchText= query.replace(" ", "%20");
            SongSearchFragment fragment= new SongSearchFragment();
            FragmentTransaction transaction= getFragmentManager().beginTransaction();
            // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
            transaction.setTransition(4097);
            // Picks the fragment at index getBackStackEntryCount() in the manager's list. That is
            // the top one only while each back-stack entry has added exactly one fragment above a
            // single base fragment.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment,getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            return false;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }
    };

    /**
     * Offline, this sets the no-internet message, drops a pending placeholder and clears isLoading
     * without making a request. Online, SongFetchTask calls onStart before the request and
     * onResult with its outcome.
     */
    private void loadSongs() {
        if (loader.isNetworkAvailable()) {
            new SongFetchTask(new LoadCallback() {
                @Override
                public void onResult(String code, String status, String msg, ArrayList<Song> songs) {
                    if (getActivity() != null) {
                        // Any code other than "1" counts as a server error. With code "1", status
                        // "-1" shows the unauthorized dialog with the server's message and leaves
                        // the list unchanged.
                        if (code.equals("1")) {
                            if (status.equals("-1")) {
                                loader.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                if (songs.size() != 0) {
                                    SongByCategoryFragment.this.songs.addAll(songs);
                                    // When a later page arrives while the player queue comes from
                                    // this category, the queue is rebuilt from the grown list. An
                                    // empty PlaybackEvent is then posted so subscribers can
                                    // refresh; any exception from posting is printed and ignored.
                                    if (loadingMore && AppState.currentSource.equals(currentCategory)) {
                                        AppState.playQueue.clear();
                                        AppState.playQueue.addAll(SongByCategoryFragment.this.songs);
                                        try {
                                            BusProvider.getInstance().post(new PlaybackEvent("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // page advances only after a non-empty result, so a failed or
                                    // empty load asks for the same page next time.
                                    page++;
                                    setupAdapter();
                                } else {
                                    // isEmpty stops the scroll listener from asking for more pages
                                    // until retry resets it. On a later page songs is still
                                    // non-empty, so showEmptyState keeps the list visible.
                                    isEmpty = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // This runs only while the fragment has an activity; a result after
                        // detaching is dropped whole.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    if (loadingMore) {
                        // drop the loading placeholder added on scroll
                        SongByCategoryFragment.this.songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // The spinner replaces the list only when nothing is loaded yet; later pages
                    // rely on the placeholder row instead.
                    if (SongByCategoryFragment.this.songs.size() == 0) {
                        SongByCategoryFragment.this.songs.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, loader.getApiRequest("all_songs", page, "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // the loading placeholder added on scroll goes again
            if (songs.remove(null)) adapter.notifyDataSetChanged();
            isLoading = false;
        }
    }

    /**
     * While loadingMore is false, this builds an adapter over songs that routes item clicks to
     * loader.handleClick, attaches it and updates visibility. Once loadingMore is set, it only
     * notifies the existing adapter.
     */
    private void setupAdapter() {
        if (!loadingMore) {
            adapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
                @Override
                public void onDataChanged() {
                }
                @Override
                public void onItemClick(int index) {
                    loader.handleClick(index, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onEquilizerChange fires while the
        // fragment is visible, and a pending sticky event arrives at registration.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        loader = new AccountManager(getActivity(), new CategoryClickListener() {
            @Override
            public void onClick(int adapterIndex , String category) {
                AppState.isOnline=true;
                // replace the play queue when it belongs to another category
                if (!AppState.currentSource.equals(currentCategory)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentSource = currentCategory;
                    AppState.isNewList = true;
                }
                // adapterIndex refers to songs; when the source already matched, the earlier queue
                // is kept and used with this position.
                AppState.playPosition = adapterIndex;
                Intent intent= new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // Starts PlayerService with the action string it handles for playback.
                getActivity().startService(intent);
            }
        });
        songs = new ArrayList<>();
        // a new view starts over from the first page, into its own adapter
        page = 1;
        isEmpty = loadingMore = false;
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The isEmpty and isLoading guards allow only one page fetch at a time and none after an
        // empty page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page,int totalItems) {
                if (!isEmpty && !isLoading) {
                    isLoading = true;
                    // null item acts as the loading placeholder
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size());
                    // A zero delay still defers the fetch to a later main-looper message, after
                    // the scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loadSongs so onStart removes the placeholder and
                            // setupAdapter refreshes rather than replacing the adapter.
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
        // The first load runs with loadingMore false, so its result creates the adapter.
        loadSongs();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating the search menu, so only the search
        // item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show as action if room, collapsible action view
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setOnQueryTextListener(listener);
    }

    /**
     * With no songs, errorMessage must equal one of the three error strings checked below, since
     * the inflated layout is chosen by that match.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = vi.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = vi.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = vi.inflate(R.layout.layout_err_server, null);
            }
            TextView tvMsg = (TextView) v.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(errorMessage);
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting isEmpty lets paging resume; page is unchanged, so the same page is
                    // requested again.
                    isEmpty = false;
                    loadSongs();
                }
            });
            emptyView.addView(v);
        }
    }

    /**
     * Main-thread sticky subscriber. It redraws the rows on an Album event and removes that sticky
     * event so it isn't delivered again at the next register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album param) {
        // the adapter is null until the first page is in
        if (adapter != null) adapter.notifyDataSetChanged();
        BusProvider.getInstance().removeStickyEvent(param);
    }
}
