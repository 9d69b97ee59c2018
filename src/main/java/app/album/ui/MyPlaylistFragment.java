/*
 * Shows the user's saved playlists from the local SongDatabase in a two-column grid, with a button
 * that opens a dialog to create a new one. playlists is read from the database in onCreateView and
 * handed to the adapter. After an add it is refilled in place from the database's returned list,
 * followed by notifyDataSetChanged and updateEmptyState. Tapping a playlist opens its songs in
 * another activity through the helper's listener, and the adapter's onDataChanged callback re-runs
 * updateEmptyState. A search box in the options menu filters the adapter as the text changes.
 */
package app.album.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.song.SongByMyPlaylistActivity;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.SongDatabase;

import app.album.adapter.PlaylistAdapter;
import app.album.listener.AdapterCallback;
import app.album.listener.CategoryClickListener;
import app.album.model.PlaybackEvent;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    private RecyclerView playlistView;
    private FrameLayout emptyView;
    /**
     * The same list object is given to the adapter, so it is refilled with clear and addAll rather
     * than replaced.
     */
    private ArrayList<PlaybackEvent> playlists;
    private Button addButton;
    /**
     * Source of the list on creation and after each add; the true argument is passed on both
     * reads.
     */
    private SongDatabase playlistDb;
    private AccountManager playlistHelper;
    private PlaylistAdapter playlistAdapter;

    private SearchView searchView;

    public MyPlaylistFragment() {
    }

    /**
     * Builds a title-less dialog from a custom layout. Add accepts any name that is not blank
     * after trimming, but stores the untrimmed text.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog;
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText name = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button add = (Button) dialog.findViewById(R.id.button_addplay_add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name of only spaces, such as "   ", is ignored and the dialog stays open.
                if (!name.getText().toString().trim().isEmpty()) {
                    // Cleared first so the database's full list is not appended to the old
                    // entries.
                    playlists.clear();
                    playlists.addAll(playlistDb.addPlaylist(name.getText().toString(), true));
                    Toast.makeText(getContext(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the layout draw its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Applied after show so the dialog spans the full screen width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus and the soft keyboard are posted so they run after the dialog has been shown.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                name.requestFocus();
                inputMethodManager.showSoftInput(name, 0);
            }
        });
    }

    /**
     * Runs after every add and whenever the adapter reports a change. It rebuilds the empty
     * message each time, removing the old one first.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView msg = (TextView) contentView.findViewById(R.id.tv_empty_msg);
            msg.setText(getString(R.string.err_no_playlist_found));
            // Hidden because an empty playlist list has no retry action; the add button is the way
            // out.
            contentView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(contentView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistDb = new SongDatabase(getContext());
        playlistHelper = new AccountManager(getContext(), new CategoryClickListener() {
            @Override
            public void onClick(int position, String name) {
                Intent intent = new Intent(getContext(), SongByMyPlaylistActivity.class);
                // Passes the adapter's item at the tapped position to the playlist's song screen.
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        // Loaded before the adapter is created, so the first updateEmptyState reflects the stored
        // playlists.
        playlists.addAll(playlistDb.getPlaylists(true));

        addButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyView = rootView.findViewById(R.id.fl_empty);
        playlistView = rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        // Scrolling stays inside the grid rather than passing to an enclosing scroll parent.
        playlistView.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // onDataChanged lets adapter-side changes to the list switch between the grid and the
        // empty message.
        playlistAdapter = new PlaylistAdapter(getContext(), playlists, new AdapterCallback() {
            @Override
            public void onItemClick(int position) {
                playlistHelper.handleClick(position,"");
            }

            @Override
            public void onDataChanged() {
                updateEmptyState();
            }
        },true);

        playlistView.setAdapter(playlistAdapter);

        // Sets the initial visibility, since no add or data change has happened yet.
        updateEmptyState();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments before the search
        // item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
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
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

}
