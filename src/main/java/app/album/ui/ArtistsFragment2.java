/*
 * Shows a three-column grid of artists found by a text search, fetched from the server page by
 * page and appended to one list. onCreateView wires the grid, the endless-scroll trigger and item
 * taps, then loads the first page. The search box in the options menu resets paging and empties
 * the list before loading again. loadArtists builds a request from page and AppState.searchText.
 * Its listener either appends the results through updateList or records an error message, which
 * updateEmptyView turns into a matching placeholder with a retry button. Tapping an artist opens
 * ArtistAlbumsFragment on the back stack with that artist as its argument.
 */
package app.album.ui;

import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.song.MainActivity;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.AppState;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.RecyclerItemClickListener;

import app.album.adapter.ArtistAdapter;
import app.album.task.ArtistSearchTask;
import app.album.listener.ArtistResultListener;
import app.album.listener.CategoryClickListener;
import app.album.item.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistsFragment2 extends Fragment {

    /**
     * Every artist fetched so far, in arrival order; the adapter is built over this list and told
     * to refresh after pages are added to it.
     */
    private ArrayList<Artist> items;
    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private AccountManager networkHelper;
    /**
     * Chooses the placeholder layout in updateEmptyView by exact comparison with the no-artist,
     * no-connection and server error strings.
     */
    private String errorMessage;
    /**
     * Next page to request; starts at 1 and grows by one only when a request returns at least one
     * artist, so a retry asks for the same page again.
     */
    private int page = 1;
    /**
     * noMoreResults stops endless scrolling after an empty page; isRefresh makes updateList notify
     * the existing adapter instead of building a new one; isLoading keeps a second page request
     * from starting while one is pending.
     */
    private Boolean noMoreResults = false, isRefresh = false,isLoading=false;
    /** The request on its way, dropped when a new search starts. */
    private ArtistSearchTask searchTask;

    /**
     * With items present the grid is shown; otherwise the grid is hidden and the empty container
     * is refilled with a layout picked by errorMessage, whose retry button clears noMoreResults
     * and calls loadArtists for the current page.
     */
    public void updateEmptyView() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater  inflater = (LayoutInflater) getActivity()
                    .getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            View v = null;
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
                    loadArtists();
                }
            });
            emptyContainer.addView(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // AccountManager carries the click callback; the grid's touch listener hands it the tapped
        // position, and the callback opens that artist's albums.
        networkHelper = new AccountManager(getActivity(), new CategoryClickListener() {
            @Override
            public void onClick(int position, String method) {
                ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                args.putSerializable("item", (Serializable) items.get(position));

                fragment.setArguments(args);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back stack entry
                // count, e.g. index 0 with an empty back stack, so the albums fragment is added on
                // top rather than replacing it.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));

                transaction.add(R.id.fragment, fragment, getString(R.string.albums));
                // Popping this entry reverses the transaction, removing the albums fragment and
                // showing the hidden one again.
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        items = new ArrayList<>();
        // a new view starts over from the first page, into its own adapter
        page = 1;
        noMoreResults = isRefresh = false;

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Fires when the grid nears its end; isLoading is set before the load is posted, so
        // further scroll events are ignored until onEnd or the no-connection branch clears it.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!noMoreResults && !isLoading) {
                    isLoading=true;
                    Handler h = new Handler();
                    // A zero delay still defers the load to a later turn of the main thread's
                    // message loop, after the scroll callback has returned.
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Marks the load as an append so updateList keeps the current adapter.
                            isRefresh = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }

        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                networkHelper.handleClick(position, "");
            }
        }));
        // First page for whatever AppState.searchText holds at this point.
        loadArtists();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The first load after a reset builds and attaches a new adapter and updates the empty view;
     * appended pages only notify the adapter already attached.
     */
    private void updateList() {
        if (!isRefresh) {
            adapter = new ArtistAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any items already in the menu with just the search item.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; only a submitted
            // query triggers a request.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // With no connection the current list and query are left as they are and only a toast
            // is shown.
            if (networkHelper.isNetworkAvailable()) {
                // the previous search's page still on its way would land in the new list
                if (searchTask != null) searchTask.cancel(true);
                page = 1;
                isRefresh = false;
                noMoreResults = false;
                // the query is sent inside the request URL, so spaces are encoded
                AppState.searchText = query.replace(" ", "%20");
                // Emptying the list makes onStart show the spinner, and with isRefresh reset
                // above, updateList builds a fresh adapter for the new results.
                items.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadArtists();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * With a connection, builds a request for the current page and search text and runs it, with
     * results coming back through the listener; without one, records the no-connection message,
     * shows the placeholder if the list is empty and releases isLoading.
     */
    private void loadArtists() {
        if (networkHelper.isNetworkAvailable()) {
            ArtistSearchTask task = new ArtistSearchTask(new ArtistResultListener() {
                @Override
                public void onEnd(String result, String errorCode,String warning, ArrayList<Artist> data) {
                    // Results arriving after the fragment has left its activity are dropped, since
                    // getString and the views need it.
                    if (getActivity() != null) {
                        // A result of "1" with error code "-1" shows the unauthorized-access
                        // dialog and leaves the list untouched; any result other than "1" counts
                        // as a server error.
                        if (result.equals("1")) {
                            if(errorCode.equals("-1")){
                                networkHelper.showErrorDialog(getString(R.string.error_unauth_access),warning);
                            }else {

                                // A non-empty page advances page, e.g. from 1 to 2 after the first
                                // batch, before the next scroll asks for more.
                                if (data.size() != 0) {
                                    page = page + 1;
                                    items.addAll(data);
                                    updateList();

                                } else {
                                    // An empty page ends endless scrolling; the placeholder only
                                    // appears if nothing was loaded before.
                                    noMoreResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);

                                    updateEmptyView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);

                            updateEmptyView();
                        }
                        // Reached on every branch once the activity is present, so the spinner is
                        // hidden and scrolling may request again.
                        progressBar.setVisibility(View.GONE);
                        isLoading=false;
                    }
                }

                @Override
                public void onStart() {
                    // Only a load into an empty list hides the grid and placeholder behind the
                    // spinner; appended pages keep the grid visible.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, networkHelper.getApiRequest("song_search", page, "", "", AppState.searchText, "artist",
                    "", "", "", "", "", "", "",
                    "", "", "", "", null));

            task.execute();
            // Kept so the next submitted query can cancel it.
            searchTask = task;
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            isLoading = false;
        }
    }
}
