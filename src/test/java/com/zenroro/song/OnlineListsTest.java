/*
 * Drives MainActivity and its tabs against the test server in TestApp. The tests cover home rows,
 * the full lists behind the "all" labels, paged category, latest and all-songs lists, filtering
 * and searching, and the error views shown when the server is down or the network is off. The row
 * counts and titles asserted here are those the server sends, such as seven trending songs and ten
 * artists. OfflineTest and PlayerTest import the static helpers too, from launching a loaded home
 * to opening the top screen's search field, so changing one changes those tests.
 */
package com.zenroro.song;

import static com.zenroro.song.TestApp.idle;
import static com.zenroro.song.TestApp.launch;
import static com.zenroro.song.TestApp.scrollToEnd;
import static com.zenroro.song.TestApp.settle;
import static com.zenroro.song.TestApp.tap;
import static com.zenroro.song.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.google.android.material.navigation.NavigationView;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.album.adapter.RowAdapter;
import app.album.item.Album;
import app.album.model.Song;
import app.album.ui.AlbumListFragment;
import app.album.ui.ArtistAlbumsFragment;
import app.album.ui.ArtistFragment;
import app.album.ui.RecentSongsFragment;
import app.album.ui.SongByCategoryFragment;
import app.album.ui.SongSearchFragment;

@RunWith(RobolectricTestRunner.class)
public class OnlineListsTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before each test, so every test starts from TestApp.reset().
        TestApp.reset();
    }

    static RecyclerView list(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Counts adapter items, footer rows included. A list with no adapter yet counts as 0, so
     * waitFor can poll a list before its first page arrives without a null pointer.
     */
    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Reads the title text of the row that TestApp.row returns for the position, so that row must
     * exist in the adapter.
     */
    static String rowTitle(RecyclerView list, int position) {
        return ((TextView) TestApp.row(list, position).findViewById(R.id.tv_row_title))
                .getText().toString();
    }

    /**
     * The shadow hands out each started intent once; a second call returns the one started after
     * it, or null.
     */
    static Intent nextActivity(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Launches and waits until ll_home is shown. Tests that count home rows start here so those
     * rows are already bound.
     */
    static MainActivity homeLoaded() {
        MainActivity activity = launch();
        waitFor(() -> TestApp.shown(activity.findViewById(R.id.ll_home)));
        return activity;
    }

    /**
     * button is a child index in R.id.space, not a view id. The tests use 1 for recent, 2 for the
     * device library, 3 for categories and 4 for latest, and PlayerTest uses 0 to leave the recent
     * tab.
     */
    static void openTab(MainActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(button).performClick();
        idle();
    }

    /** The search field of the screen on top, opened. */
    static SearchView searchView(AppCompatActivity activity) {
        // Pending fragment transactions run first, so the fragment now on top has added its menu
        // items before the menu is rebuilt and read from the shadow.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.invalidateOptionsMenu();
        idle();
        SearchView view = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // setIconified(false) expands the field, as a user's tap would, before a query is set.
        view.setIconified(false);
        return view;
    }

    static void search(AppCompatActivity activity, String text, boolean submit) {
        // With submit false only the text-change listener fires, which is how the lists filter.
        // With true the query is also submitted.
        searchView(activity).setQuery(text, submit);
        settle();
    }

    @Test
    public void homeRowsComeFromTheServerAndOpenTheirScreens() {
        MainActivity activity = homeLoaded();
        RecyclerView trending = list(activity, R.id.rv_home_songs);
        // The server gives seven trending songs, ten artists and ten albums. The recent section
        // stays hidden while nothing has been played.
        assertEquals(7, rows(trending));
        assertEquals("Love Song", rowTitle(trending, 0));
        assertEquals(10, rows(list(activity, R.id.rv_home_artist)));
        assertEquals(10, rows(list(activity, R.id.rv_home_albums)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_recent).getVisibility());

        // Tapping trending row 2 queues all seven with position 2 and starts the service with the
        // play action, which is only read here, not run.
        TestApp.row(trending, 2).performClick();
        assertEquals(7, AppState.playQueue.size());
        assertEquals(2, AppState.playPosition);
        assertEquals("action.ACTION_PLAY", shadowOf(activity).getNextStartedService().getAction());

        // The second album, at index 1, opens SongByCatActivity with id "2".
        tap(list(activity, R.id.rv_home_albums), 1);
        Intent album = nextActivity(activity);
        assertEquals(SongByCatActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("2", album.getStringExtra("id"));

        androidx.viewpager.widget.ViewPager banners = activity.findViewById(R.id.viewPager_home);
        // A banner click passes its songs as a serializable extra.
        banners.getChildAt(0).performClick();
        Intent banner = nextActivity(activity);
        assertNotNull(banner.getSerializableExtra("songs"));

        // An artist opens inside MainActivity as the fragment tagged "Albums", not as a new
        // activity.
        tap(list(activity, R.id.rv_home_artist), 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Albums") instanceof ArtistAlbumsFragment);
    }

    @Test
    public void homeAllLabelsOpenTheFullLists() {
        MainActivity activity = homeLoaded();
        int[] labels = {R.id.tv_home_artist_all, R.id.tv_home_albums_all, R.id.tv_home_songs_all};
        Class<?>[] screens = {ArtistFragment.class, AlbumListFragment.class, SongByCategoryFragment.class};
        // Each label's screen goes into R.id.fragment. onBackPressed returns to home so the next
        // label can be clicked.
        for (int i = 0; i < labels.length; i++) {
            activity.findViewById(labels[i]).performClick();
            idle();
            assertTrue(screens[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment)));
            activity.onBackPressed();
            idle();
        }
        // The recent label switches the dashboard tab instead, which is checked through
        // MainActivityTest.dashTab.
        activity.findViewById(R.id.tv_home_recent_all).performClick();
        idle();
        assertTrue(MainActivityTest.dashTab(activity) instanceof RecentSongsFragment);
    }

    @Test
    public void categoriesPageFilterAndOpenTheirSongs() {
        MainActivity activity = homeLoaded();
        openTab(activity, 3);
        RecyclerView cats = list(activity, R.id.rv_cat);
        // The first page gives eleven rows or more, since rows() counts a footer row too.
        waitFor(() -> rows(cats) >= 11);
        // a page asked without a network is asked again once the network is back; the two
        // categories on it stand in the footer's place once the empty page after it is back
        TestApp.scrollToEndOffline(activity, cats);
        scrollToEnd(cats);
        // Twelve rows are accepted only once index 11 holds a category rather than the footer.
        waitFor(() -> rows(cats) == 12 && !((RowAdapter<?>) cats.getAdapter()).isFooter(11));
        // Further scrolls, with settle() between them, must add nothing, so the list stays at
        // twelve.
        scrollToEnd(cats);
        settle();
        scrollToEnd(cats);
        assertEquals(12, rows(cats));

        // Filtering on "ro" leaves only "Rock", and tapping it opens its songs with id "2".
        search(activity, "ro", false);
        assertEquals(1, rows(cats));
        assertEquals("Rock", rowTitle(cats, 0));
        tap(cats, 0);
        Intent intent = nextActivity(activity);
        assertEquals("2", intent.getStringExtra("id"));

        // The category activity is built from that intent. Its action bar must show the category's
        // title, and tapping a row queues every loaded row.
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        RecyclerView rv = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows(rv) > 0);
        assertEquals("Rock", String.valueOf(songs.getSupportActionBar().getTitle()));
        TestApp.row(rv, 0).performClick();
        assertEquals(rows(rv), AppState.playQueue.size());
        assertEquals("action.ACTION_PLAY", shadowOf(songs).getNextStartedService().getAction());

        // a view built anew on the same fragment starts again from the first page
        TestApp.rebuildView(MainActivityTest.dashTab(activity));
        waitFor(() -> rows(list(activity, R.id.rv_cat)) == 11);
    }

    @Test
    public void latestListsTheNewestSongsFirstAndPlays() {
        MainActivity activity = homeLoaded();
        openTab(activity, 4);
        RecyclerView latest = list(activity, R.id.rv_latest);
        // Latest arrives ten at a time, newest first. The scroll without a network adds nothing;
        // the scroll after it brings the second ten.
        waitFor(() -> rows(latest) == 10);
        assertEquals("Northern Star", rowTitle(latest, 0));
        TestApp.scrollToEndOffline(activity, latest);
        scrollToEnd(latest);
        waitFor(() -> rows(latest) == 20);
        // Tapping row 0 queues all twenty loaded songs and sets the source to "lat".
        TestApp.row(latest, 0).performClick();
        assertEquals("Northern Star", AppState.playQueue.get(0).getTitle());
        assertEquals(20, AppState.playQueue.size());
        assertEquals("lat", AppState.currentSource);
        // A filter on "star" keeps only "Northern Star".
        search(activity, "star", false);
        assertEquals(1, rows(latest));
        assertEquals("Northern Star", rowTitle(latest, 0));
    }

    /**
     * Calls onNavigationItemSelected directly with the item from the NavigationView's menu, so the
     * drawer never has to be opened, then runs idle().
     */
    static void openDrawerItem(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    @Test
    public void allSongsPageUntilAnEmptyPageAndSearchOpensSongSearch() {
        MainActivity activity = homeLoaded();
        // a song plays before the list's first page is in: its sticky event waits on the bus
        TestApp.row(list(activity, R.id.rv_home_songs), 0).performClick();
        TestApp.runService();
        openDrawerItem(activity, R.id.nav_allsongs);
        // Once the all-songs list has opened, no Album event may remain sticky on the bus.
        assertNull(BusProvider.getInstance().getStickyEvent(Album.class));
        RecyclerView songs = list(activity, R.id.rv_song_by_cat);
        waitFor(() -> rows(songs) == 10);
        // without a network the loading row goes again, and the page is asked once it is back
        TestApp.network(activity, false);
        scrollToEnd(songs);
        assertEquals(10, rows(songs));
        TestApp.network(activity, true);
        scrollToEnd(songs);
        waitFor(() -> rows(songs) == 20);
        scrollToEnd(songs);
        // Pages arrive as 10, 10 and 7 rows. Two more scrolls, each followed by settle(), must
        // leave the count at 27.
        waitFor(() -> rows(songs) == 27);
        scrollToEnd(songs);
        settle();
        scrollToEnd(songs);
        settle();
        assertEquals(27, rows(songs));

        // The last row, index 26, plays with source "all".
        TestApp.row(songs, 26).performClick();
        assertEquals("all", AppState.currentSource);
        assertEquals(26, AppState.playPosition);
        ArrayList<Song> queue = new ArrayList<>(AppState.playQueue);
        // isNewList is cleared by hand so the next tap shows whether it rebuilds the queue.
        // Tapping another row of the same list must keep an equal queue and leave the flag false.
        AppState.isNewList = false;
        TestApp.row(songs, 25).performClick();
        assertEquals(queue, AppState.playQueue);
        assertFalse(AppState.isNewList);

        // A submitted search stores the query with its space encoded as %20 and opens
        // SongSearchFragment tagged "Search".
        search(activity, "love song", true);
        assertEquals("love%20song", AppState.searchText);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Search") instanceof SongSearchFragment);
    }

    @Test
    public void aStoppedServerShowsTheServerErrorAndRetryLoads() throws Exception {
        // The server is stopped before launch so the first home request fails. settle() lets that
        // failure reach the home empty view.
        TestApp.server.stop();
        MainActivity activity = launch();
        settle();
        View home = activity.findViewById(R.id.fl_empty);
        TextView homeMessage = home.findViewById(R.id.tv_empty_msg);
        assertTrue(home.isShown());
        assertEquals(activity.getString(R.string.err_server), homeMessage.getText().toString());
        // its retry without a network tells of the network
        TestApp.network(activity, false);
        home.findViewById(R.id.btn_empty_try).performClick();
        assertEquals(activity.getString(R.string.err_internet_not_conn), homeMessage.getText().toString());
        TestApp.network(activity, true);

        // The categories tab shows the same server error. After startServer, its retry button must
        // load eleven rows and show the list.
        openTab(activity, 3);
        settle();
        View empty = activity.findViewById(R.id.fl_empty);
        assertEquals(activity.getString(R.string.err_server),
                ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        TestApp.startServer();
        empty.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView cats = list(activity, R.id.rv_cat);
        waitFor(() -> rows(cats) == 11);
        assertTrue(cats.isShown());
    }

    @Test
    public void withoutANetworkTheListsShowTheInternetError() {
        MainActivity activity = homeLoaded();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadowed ConnectivityManager reports no connection. It
        // is set here directly rather than through TestApp.network.
        shadowOf(manager).setActiveNetworkInfo(null);
        openTab(activity, 4);
        View empty = activity.findViewById(R.id.fl_empty);
        assertEquals(activity.getString(R.string.err_internet_not_conn),
                ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());
        assertTrue(empty.isShown());
    }
}
