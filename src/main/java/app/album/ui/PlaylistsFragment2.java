/*
 * Shows a two-column grid of playlists fetched from the server page by page, with a full-width
 * footer row while more may follow. onCreateView wires the grid, item taps and endless scrolling,
 * then loads the first page. loadPlaylists runs a request whose listener either appends the
 * results through updateList or sets an error message, which updateEmptyView shows with a retry
 * button. The options-menu search box filters the already loaded list inside the adapter as the
 * user types, with no new request. Tapping a playlist opens SongByServerPlaylistActivity with that
 * adapter item.
 */
package app.album.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.song.SongByServerPlaylistActivity;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.RecyclerItemClickListener;

import app.album.adapter.AlbumAdapter3;
import app.album.asynctask.PlaylistLoadTask;
import app.album.listener.CategoryClickListener;
import app.album.interfaces.PlaylistResultListener;
import app.album.item.Playlist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistsFragment2 extends Fragment {

    /**
     * Every playlist fetched so far; the adapter is built over it and notified after pages are
     * appended.
     */
    private ArrayList<Playlist> items;
    private RecyclerView recyclerView;
    private AlbumAdapter3 adapter;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private SearchView searchView;


    private GridLayoutManager layoutManager;
    private AccountManager networkHelper;
    /**
     * Picks the placeholder in updateEmptyView by exact match against the no-playlist,
     * no-connection and server error strings.
     */
    private String errorMessage;
    /**
     * Next page to request; grows by one only after a non-empty page, so a retry repeats the same
     * page.
     */
    private int page = 1;
    /**
     * noMoreResults stops endless loading and hides the footer; isRefresh makes updateList notify
     * the existing adapter rather than create one.
     */
    private Boolean noMoreResults = false, isRefresh = false;

    /**
     * Shows the grid if any playlist is loaded; otherwise swaps in a placeholder chosen by
     * errorMessage, whose retry button re-enables paging and loads the current page again.
     */
    public void updateEmptyView() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

            View v = null;
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tv = (TextView) v.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noMoreResults = false;
                    loadPlaylists();
                }
            });

            emptyContainer.addView(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The tap callback takes the item from the adapter by position, not from items, and passes
        // it with a playlist type marker.
        networkHelper = new AccountManager(getActivity(), new CategoryClickListener() {
            @Override
            public void onClick(int position, String method) {
                Intent mIntent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                mIntent.putExtra("type", getString(R.string.playlist));
                mIntent.putExtra("item", adapter.getItem(position));
                startActivity(mIntent);
            }
        });
        items = new ArrayList<>();
        // a new view starts over from the first page, into its own adapter
        page = 1;
        noMoreResults = isRefresh = false;

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);

        // the footer row takes the full width of the grid
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows are only laid out once updateList has attached an adapter, so adapter is
                // set whenever this runs.
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                networkHelper.handleClick(position, "");
            }
        }));
        recyclerView.addOnScrollListener((new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // While more results may exist, each call posts a load with zero delay so it runs
                // after the scroll callback; once paging has ended, the footer is hidden instead.
                if (!noMoreResults) {
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Marks the load as an append so updateList only notifies.
                            isRefresh = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    adapter.hideFooter();
                }
            }
        }));

        // First page; the spinner shows because items is still empty.
        loadPlaylists();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * A load after a reset creates and attaches a fresh adapter and refreshes the empty view;
     * appended pages only notify the attached one.
     */
    private void updateList() {
        if (!isRefresh) {
            adapter = new AlbumAdapter3(getActivity(), items);
            recyclerView.setAdapter(adapter);

            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces whatever the menu holds with just the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering applies only once a page has created the adapter and while the search box
            // is expanded; returning true marks the text change as handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Submitting adds nothing, since the list is already filtered as the user types; false
            // lets the SearchView handle the submit itself.
            return false;
        }
    };

    /**
     * With a connection, runs a request built for the current page and also passes the page number
     * to execute; without one, sets the no-connection message for the placeholder.
     */
    private void loadPlaylists() {
        if (networkHelper.isNetworkAvailable()) {
            PlaylistLoadTask task = new PlaylistLoadTask(new PlaylistResultListener() {
                @Override
                public void onEnd(String result, String errorCode,String warning, ArrayList<Playlist> data) {
                    // Nothing is updated once the fragment has left its activity, as getString and
                    // the views need it.
                    if (getActivity() != null) {
                        // Result "1" with error code "-1" raises the unauthorized-access dialog;
                        // any result other than "1" is shown as a server error.
                        if (result.equals("1")) {
                            if(errorCode.equals("-1")){
                                networkHelper.showErrorDialog(getString(R.string.error_unauth_access),warning);
                            }else {
                                if (data.size() != 0) {
                                    // E.g. after page 1 returns playlists, page becomes 2 for the
                                    // next scroll load.
                                    page++;
                                    items.addAll(data);

                                    updateList();
                                } else {
                                    // Stops endless-scroll loading until a retry or a new view.
                                    noMoreResults = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    // adapter is still null if no page has returned data yet, so
                                    // the footer call is guarded.
                                    try {
                                        adapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The placeholder replaces the grid only when nothing has been
                                    // loaded.
                                    updateEmptyView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Hidden on every branch once the activity is present.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Only a load into an empty list swaps the grid and placeholder for the
                    // spinner; appended pages keep the grid in view.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, networkHelper.getApiRequest("playlist", page, "", "", "", "",
                    "", "", "", "", "", "",
                    "", "", "", "", "", null));

            task.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }
}
