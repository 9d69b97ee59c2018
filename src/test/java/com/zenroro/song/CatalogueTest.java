/*
 * Tests of the online catalogue: paged album and playlist lists with a loading footer, album and
 * artist search, an artist's albums and songs, and the combined search overview with its counts,
 * empty state, server error and retry. The top, in and text helpers find the fragment currently in
 * the main container and the views inside it. The row helpers come from OnlineListsTest and
 * TestApp, and every test starts from a loaded home screen served by the test server.
 */
package com.zenroro.song;

import static com.zenroro.song.OnlineListsTest.homeLoaded;
import static com.zenroro.song.OnlineListsTest.openDrawerItem;
import static com.zenroro.song.OnlineListsTest.rowTitle;
import static com.zenroro.song.OnlineListsTest.rows;
import static com.zenroro.song.OnlineListsTest.search;
import static com.zenroro.song.TestApp.idle;
import static com.zenroro.song.TestApp.scrollToEnd;
import static com.zenroro.song.TestApp.settle;
import static com.zenroro.song.TestApp.tap;
import static com.zenroro.song.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.album.adapter.RowAdapter;
import app.album.ui.AlbumSearchFragment;
import app.album.ui.ArtistAlbumsFragment;
import app.album.ui.ArtistsFragment2;
import app.album.ui.SearchFragment;
import app.album.ui.SongSearchFragment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Pending transactions are run first; otherwise a fragment just switched in by the drawer or
     * by a search would not yet be the one found in the container.
     */
    static Fragment top(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Works only once the fragment has created its view; before that getView() is null.
     */
    static RecyclerView in(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsPageWithASpanningFooterAndSearchAlbums() {
        MainActivity activity = homeLoaded();
        openDrawerItem(activity, R.id.nav_albums);
        RecyclerView albums = in(top(activity), R.id.rv_albums);
        // Eleven rows are the first page of ten albums plus the footer at position 10. The footer
        // takes 2 spans so it fills a whole grid row, while an album takes 1.
        waitFor(() -> rows(albums) == 11);
        GridLayoutManager grid = (GridLayoutManager) albums.getLayoutManager();
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(10));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(9));
        // a page asked without a network is asked again once the network is back
        TestApp.scrollToEndOffline(activity, albums);
        scrollToEnd(albums);
        // The retried page makes fifteen rows: fourteen albums and the footer. The next page is
        // empty, so the footer is dropped and fourteen rows remain.
        waitFor(() -> rows(albums) == 15);
        scrollToEnd(albums);
        waitFor(() -> rows(albums) == 14);

        // Tapping the first album starts an activity whose extras carry that album's id "1" and
        // its name.
        tap(albums, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("Morning Light", intent.getStringExtra("name"));

        search(activity, "light", true);
        Fragment found = top(activity);
        assertTrue(found instanceof AlbumSearchFragment);
        RecyclerView results = in(found, R.id.rv_albums);
        waitFor(() -> rows(results) == 2);
        assertEquals("Morning Light", rowTitle(results, 0));
        search(activity, "night drive", true);
        // The stored search text is URL-encoded: the space in "night drive" becomes %20.
        assertEquals("night%20drive", AppState.searchText);
        waitFor(() -> rows(results) == 1);
        assertEquals("Night Drive", rowTitle(results, 0));

        // eleven albums hold an "e": a page of ten and the footer, then the last one in the
        // footer's place (the empty page after it takes the footer away)
        search(activity, "e", true);
        // The second page holds a single album, which takes the footer's place: still eleven rows,
        // but position 10 is no longer the footer.
        waitFor(() -> rows(results) == 11);
        TestApp.scrollToEndOffline(activity, results);
        scrollToEnd(results);
        waitFor(() -> rows(results) == 11 && !((RowAdapter<?>) results.getAdapter()).isFooter(10));
        // a new query while the old one's next page is on its way: that page is dropped
        search(activity, "e", true);
        waitFor(() -> rows(results) == 11);
        SearchView view = OnlineListsTest.searchView(activity);
        // The scroll asks for the next page of "e" and the new query is sent before settling. Only
        // the two "light" albums in the final list show that the stale page was dropped.
        scrollToEnd(results);
        view.setQuery("light", true);
        settle();
        waitFor(() -> rows(results) == 2);
        assertEquals("Morning Light", rowTitle(results, 0));
        assertEquals("City Lights", rowTitle(results, 1));
    }

    @Test
    public void artistsSearchAndOpenTheirAlbumsAndSongs() {
        MainActivity activity = homeLoaded();
        openDrawerItem(activity, R.id.nav_artist);
        RecyclerView artists = in(top(activity), R.id.rv_cat);
        // Twelve rows are on the artists list; settle lets any remaining work finish before the
        // view is rebuilt.
        waitFor(() -> rows(artists) == 12);
        settle();
        // a view built anew on the same fragment starts again from the first page
        TestApp.rebuildView(top(activity));
        // The list is looked up again because the rebuilt view holds a new RecyclerView; the one
        // found earlier is no longer on screen.
        waitFor(() -> rows(in(top(activity), R.id.rv_cat)) == 12);
        search(activity, "ada", true);
        Fragment found = top(activity);
        assertTrue(found instanceof ArtistsFragment2);
        RecyclerView results = in(found, R.id.rv_cat);
        waitFor(() -> rows(results) == 1);

        tap(results, 0);
        Fragment albumsOf = top(activity);
        assertTrue(albumsOf instanceof ArtistAlbumsFragment);
        // The tapped artist's name heads the albums screen, which lists two albums with Night
        // Drive second.
        assertEquals("Ada Lane", text(albumsOf.getView(), R.id.tv_artist));
        RecyclerView albums = in(albumsOf, R.id.rv_albums);
        waitFor(() -> rows(albums) == 2);
        assertEquals("Night Drive", rowTitle(albums, 1));

        albumsOf.getView().findViewById(R.id.ll_artist_all_songs).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent's "type" extra equals the artist string resource; the song screen built from
        // that intent lists four songs.
        assertEquals(activity.getString(R.string.artist), intent.getStringExtra("type"));
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows(list) == 4);
    }

    @Test
    public void searchShowsEachKindWithItsCountAndOpensTheFullLists() throws Exception {
        MainActivity activity = homeLoaded();
        search(activity, "north", true);
        Fragment results = top(activity);
        assertTrue(results instanceof SearchFragment);
        View root = results.getView();
        waitFor(() -> root.findViewById(R.id.ll_search).isShown());
        // Counts are shown in parentheses. A kind with no match hides its whole section, as the
        // artist section does for "north".
        assertEquals("(1)", text(root, R.id.tv_search_songs_tot));
        assertEquals("(1)", text(root, R.id.tv_search_albums_tot));
        assertEquals(View.GONE, root.findViewById(R.id.ll_search_artist).getVisibility());

        search(activity, "lane", true);
        waitFor(() -> root.findViewById(R.id.ll_search_artist).isShown());
        assertEquals("(1)", text(root, R.id.tv_search_artist_tot));
        assertEquals(View.GONE, root.findViewById(R.id.ll_search_song).getVisibility());

        // the overview counts every match; its "All" lists page by 10
        search(activity, "r", true);
        // The test waits for the new count of 18 songs, because the previous query's numbers are
        // still shown for a moment.
        waitFor(() -> text(root, R.id.tv_search_songs_tot).equals("(18)"));

        search(activity, "zzz", true);
        // A query with no match replaces the overview with the empty panel and err_no_data_found.
        waitFor(() -> root.findViewById(R.id.fl_empty).isShown());
        assertEquals(activity.getString(R.string.err_no_data_found), text(root, R.id.tv_empty_msg));

        // With the server stopped, the search ends on err_server. The search text is then set
        // straight to "love" and the server restarted, and the retry button is expected to bring
        // back an overview with two songs.
        TestApp.server.stop();
        search(activity, "love song", true);
        waitFor(() -> text(root, R.id.tv_empty_msg).equals(activity.getString(R.string.err_server)));
        AppState.searchText = "love";
        TestApp.startServer();
        root.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> root.findViewById(R.id.ll_search).isShown());
        assertEquals("(2)", text(root, R.id.tv_search_songs_tot));

        // The songs section's "All" opens the full song list. Tapping its second row makes Love
        // Letter the current song of the play queue and starts the player service with
        // action.ACTION_PLAY.
        root.findViewById(R.id.tv_search_songs_all).performClick();
        Fragment songs = top(activity);
        assertTrue(songs instanceof SongSearchFragment);
        RecyclerView list = in(songs, R.id.rv_song_by_cat);
        waitFor(() -> rows(list) == 2);
        TestApp.row(list, 1).performClick();
        assertEquals("Love Letter", AppState.playQueue.get(AppState.playPosition).getTitle());
        assertEquals("action.ACTION_PLAY", shadowOf(activity).getNextStartedService().getAction());
    }

    @Test
    public void serverPlaylistsPageFilterAndOpenTheirSongs() {
        MainActivity activity = homeLoaded();
        openDrawerItem(activity, R.id.nav_playlist);
        RecyclerView playlists = in(top(activity), R.id.rv_albums);
        // Eleven rows are ten playlists plus the footer.
        waitFor(() -> rows(playlists) == 11);
        // a finger's scroll to the end: several scroll events before page 2 arrives
        playlists.scrollBy(0, 10000);
        playlists.scrollBy(0, -10);
        playlists.scrollBy(0, 10);
        waitFor(() -> rows(playlists) == 12);
        settle();
        assertEquals(12, rows(playlists));
        scrollToEnd(playlists);
        settle();
        scrollToEnd(playlists);
        // The next page is empty, so the footer goes and eleven playlists remain.
        waitFor(() -> rows(playlists) == 11);

        // The filter acts on the rows already loaded: the count is asserted at once, without
        // waiting.
        search(activity, "work", false);
        assertEquals(1, rows(playlists));
        tap(playlists, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SongByServerPlaylistActivity songs = Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent)
                .setup().get();
        // The playlist screen takes its title from the tapped playlist's name, and its first song
        // is Lost and Found.
        assertEquals("Workout", String.valueOf(songs.getSupportActionBar().getTitle()));
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows(list) == 4);
        assertEquals("Lost and Found", rowTitle(list, 0));
    }
}
