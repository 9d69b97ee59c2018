/*
 * Lists the device's audio albums in a two-column grid, loading them from the media store on a
 * background task the first time the fragment becomes visible. The load fills the shared
 * AppState.albums list, and showAlbums then binds an AlbumAdapter over that list, while
 * showEmptyState chooses between the grid and an inflated no-data message. Touching a cell hands
 * its position to the helper, whose listener opens the song list for that album. A search box in
 * the options menu filters the adapter as the text changes. setUserVisibleHint only starts a load
 * once onCreateView has assigned the views.
 */
package app.album.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.song.SongByOfflineActivity;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.AppState;
import com.zenroro.utils.RecyclerItemClickListener;

import app.album.adapter.AlbumAdapter;
import app.album.listener.CategoryClickListener;
import app.album.item.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AlbumsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class AlbumsFragment extends Fragment {

    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private SearchView searchView;

    /**
     * Built in onCreateView with a listener that reads the album id and name from the adapter at
     * the clicked position.
     */
    private AccountManager albumHelper;
    /**
     * Replaced in onCreateView by the no-albums resource string, which showEmptyState puts in the
     * empty view.
     */
    private String emptyMessage = "";

    /**
     * Set true only when showAlbums first creates the adapter, so later visibility changes do not
     * start another load.
     */
    private Boolean albumsLoaded = false;
    /** The application's context: the background load still has it once this fragment is detached. */
    private Context appContext;


    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public AlbumsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment Albums.
     */
    public static AlbumsFragment newInstance(int position) {
        AlbumsFragment fragment = new AlbumsFragment();
        return fragment;
    }

    /**
     * Runs on the AsyncTask's background thread, which is why it reads through appContext rather
     * than getContext. Each cursor row becomes one Album appended to AppState.albums.
     */
    private void loadAlbums() {

        Uri albumUri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        // With no selection, arguments or sort order, every album comes back in the provider's
        // default order.
        Cursor cursor = appContext.getContentResolver()
                .query(albumUri, projection, null, null, null);
        // query can return null, and moveToFirst is false on an empty cursor, so in either case
        // nothing is added.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The numeric id is turned into text, so 42 becomes "42".
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.
                        Albums._ID)));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String art = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String artUri = "file://" + art;
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                AppState.albums.add(new Album(id, name, artUri, artUri, artist));
            } while (cursor.moveToNext());
        }
        // Closed after the loop in every non-null case, including a cursor with no rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so only the media
     * query runs off the main thread.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... urls) {
            // AppState.albums outlives this fragment, so the query is skipped if an earlier load
            // already filled it; an empty library is queried again on each run.
            if (AppState.albums.size() == 0)
                loadAlbums();
            return null;
        }

        protected void onPostExecute(String ss) {
            // getContext is null once the fragment is detached, and the views must not be touched
            // then.
            if (getContext() != null) {
                showAlbums();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Both the empty view and the grid stay hidden while the spinner shows.
            emptyView.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Creates the adapter only once; later calls just refresh which view is visible.
     */
    private void showAlbums() {

        if(albumAdapter == null) {
            albumAdapter = new AlbumAdapter(getContext(), AppState.albums, false);
            albumList.setAdapter(albumAdapter);
            albumsLoaded = true;
        }
        showEmptyState();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // Kept for the background query, so the load does not need the fragment to stay attached.
        appContext = getContext().getApplicationContext();

        // The type extra carries the localized albums label alongside the album id and name.
        albumHelper = new AccountManager(getContext(), new CategoryClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getContext(), SongByOfflineActivity.class);
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyView = rootView.findViewById(R.id.fl_empty);
        albumList = rootView.findViewById(R.id.rv_albums);
        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        // The grid's size does not depend on its content, so adapter changes do not trigger a
        // relayout of the RecyclerView itself.
        albumList.setHasFixedSize(true);

        // Turns touches on the grid into adapter positions passed to the helper.
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                albumHelper.handleClick(position,"");
            }
        }));

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the search
        // item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // isIconified is true while the search box is collapsed, so text changes then do not
            // filter. Returning true marks the change as handled.
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(newText);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * albumList is null until onCreateView runs, so a visibility hint that arrives earlier starts
     * no load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (albumList != null) {
                if(!albumsLoaded)
                    new LoadAlbumsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Decides by the size of the shared AppState.albums list.
     */
    public void showEmptyState() {
        if (AppState.albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removing old children first keeps repeated calls from stacking several messages.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView msg = contentView.findViewById(R.id.tv_empty_msg);
            msg.setText(emptyMessage);
            View tryButton = contentView.findViewById(R.id.btn_empty_try);
            // The retry button is hidden because there is no retry action for the local album
            // query.
            tryButton.setVisibility(View.GONE);
            emptyView.addView(contentView);
        }
    }
}
