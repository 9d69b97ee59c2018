/*
 * Drives the on-device music screens under Robolectric. DeviceMedia.install picks the media set
 * first; each test then opens OfflineMusicActivity from MainActivity, takes each intent a screen
 * starts from its shadow, and builds the next activity from it with open, so the whole chain runs
 * without a real activity stack. Assertions read row counts and titles through the helpers shared
 * with OnlineListsTest, plus the static state in AppState and PlayerService that playback leaves
 * behind. The helpers here are static so other test classes can reuse them.
 */
package com.zenroro.song;

import static com.zenroro.song.OnlineListsTest.homeLoaded;
import static com.zenroro.song.OnlineListsTest.openDrawerItem;
import static com.zenroro.song.OnlineListsTest.rowTitle;
import static com.zenroro.song.OnlineListsTest.rows;
import static com.zenroro.song.OnlineListsTest.search;
import static com.zenroro.song.TestApp.idle;
import static com.zenroro.song.TestApp.row;
import static com.zenroro.song.TestApp.tap;
import static com.zenroro.song.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ThePower.OfLove.R;
import com.zenroro.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /**
     * JUnit runs this before every test. The tests assert on static fields such as
     * AppState.playQueue and PlayerService.player, which outlive a single test, so each test
     * begins with TestApp.reset().
     */
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. Only the
     * instance is returned, so a caller that must pause and resume the activity later builds it
     * with Robolectric.buildActivity itself and keeps the controller.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the library the way a user does, through the drawer item. getNextStartedActivity
     * removes the intent it returns from the shadow's queue. The class-name check makes a wrong
     * drawer route fail here rather than later as a missing view.
     */
    static OfflineMusicActivity library() {
        MainActivity main = homeLoaded();
        openDrawerItem(main, R.id.nav_music_library);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineMusicActivity.class.getName(), intent.getComponent().getClassName());
        return open(OfflineMusicActivity.class, intent);
    }

    /**
     * Calls onOptionsItemSelected directly with a RoboMenuItem that carries only the id, so no
     * inflated menu is needed, then runs idle() before the caller asserts.
     */
    static void menu(Activity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    @Test
    public void deviceAlbumsAndArtistsAreListedFilteredAndPlay() {
        // With DeviceMedia.ALL the assertions below expect two albums, two artists and three
        // songs.
        DeviceMedia.install(DeviceMedia.ALL);
        OfflineMusicActivity library = library();
        RecyclerView albums = library.findViewById(R.id.rv_albums);
        // The album count is polled until it reaches two rather than asserted right after setup. A
        // query without submit only filters, and exactly one album matches "green".
        waitFor(() -> rows(albums) == 2);
        search(library, "green", false);
        assertEquals(1, rows(albums));
        tap(albums, 0);
        // Tapping the album starts SongByOfflineActivity with the album's id as a string extra,
        // here "80".
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals("80", intent.getStringExtra("id"));
        SongByOfflineActivity songs = open(SongByOfflineActivity.class, intent);
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals("Low Lights", rowTitle(list, 0));
        row(list, 0).performClick();
        // After runService() the play must leave AppState.isOnline false and the player playing.
        TestApp.runService();
        assertFalse(AppState.isOnline);
        assertTrue(PlayerService.player.isPlaying());

        ((ViewPager) library.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager is the artists tab, whose list is rv_cat. The first artist opens a
        // song list with two rows.
        RecyclerView artists = library.findViewById(R.id.rv_cat);
        waitFor(() -> rows(artists) == 2);
        tap(artists, 0);
        SongByOfflineActivity byArtist = open(SongByOfflineActivity.class, shadowOf(library).getNextStartedActivity());
        assertEquals(2, rows(byArtist.findViewById(R.id.rv_song_by_cat)));

        ((ViewPager) library.findViewById(R.id.pager)).setCurrentItem(0);
        // The earlier "green" filter showed only one row, but after idle() AppState.albums must
        // still hold both albums.
        idle();
        assertEquals(2, AppState.albums.size());
    }

    @Test
    public void offlinePlaylistsGetSongsFromTheDeviceTheRecentSongsAndOtherPlaylists() {
        // Page 2 of the pager is the playlists tab. A new playlist is named in the dialog that the
        // add button opens, which ShadowDialog.getLatestDialog returns.
        DeviceMedia.install(DeviceMedia.ALL);
        OfflineMusicActivity library = library();
        ((ViewPager) library.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        library.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Trip");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        RecyclerView playlists = library.findViewById(R.id.rv_myplaylist);
        assertEquals(1, rows(playlists));
        row(playlists, 0).performClick();

        // Unlike open, this keeps the controller, so the playlist screen can be paused and resumed
        // once songs have been added to it.
        ActivityController<SongByOFFPlaylistActivity> trip = Robolectric.buildActivity(SongByOFFPlaylistActivity.class,
                shadowOf(library).getNextStartedActivity()).setup();
        menu(trip.get(), R.id.menu_add);
        Intent add = shadowOf(trip.get()).getNextStartedActivity();
        Add2OfflinePlaylistActivity sources = open(Add2OfflinePlaylistActivity.class, add);
        // ll_local picks the device as the source, and SelectSongActivity shows its three songs as
        // check-box rows.
        sources.findViewById(R.id.ll_local).performClick();
        SelectSongActivity select = open(SelectSongActivity.class, shadowOf(sources).getNextStartedActivity());
        RecyclerView ticks = select.findViewById(R.id.rv_song_by_cat);
        assertEquals(3, rows(ticks));
        ((CheckBox) row(ticks, 0)).setChecked(true);
        ((CheckBox) row(ticks, 2)).setChecked(true);
        // Rows 0 and 2 are checked and menu_add must finish the picker, so "Trip" gets two songs.
        // Its row 1 is "Low Lights", the song later asserted as playing.
        menu(select, R.id.menu_add);
        assertTrue(select.isFinishing());
        // pause().resume() brings the playlist screen back to the foreground, after which it must
        // list the two added songs.
        trip.pause().resume();
        RecyclerView tripSongs = trip.get().findViewById(R.id.rv_song_by_cat);
        assertEquals(2, rows(tripSongs));
        row(tripSongs, 1).performClick();
        TestApp.runService();
        assertEquals("Low Lights", AppState.playQueue.get(AppState.playPosition).getTitle());

        library.findViewById(R.id.button_add_myplaylist).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Evening");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertEquals(2, rows(playlists));
        // The second playlist is opened with a hand-made intent whose pid "2" is the id the test
        // expects "Evening" to get.
        Intent toEvening = new Intent().putExtra("pid", "2");
        Add2OfflinePlaylistActivity evening = open(Add2OfflinePlaylistActivity.class, toEvening);
        // The recent source lists "Low Lights" first, the song just played. Nothing is confirmed
        // there, so it adds no song.
        evening.findViewById(R.id.ll_recent).performClick();
        SelectSongActivity recent = open(SelectSongActivity.class, shadowOf(evening).getNextStartedActivity());
        assertEquals("Low Lights", ((CheckBox) row(recent.findViewById(R.id.rv_song_by_cat), 0)).getText().toString());
        tap(evening.findViewById(R.id.rv_add_2_offplay), 0);
        row(evening.findViewById(R.id.rv_add_2_offplay), 0).performClick();
        // Row 0 of rv_add_2_offplay leads to a picker with two rows, the songs of the first
        // playlist.
        SelectSongActivity other = open(SelectSongActivity.class, shadowOf(evening).getNextStartedActivity());
        RecyclerView fromTrip = other.findViewById(R.id.rv_song_by_cat);
        assertEquals(2, rows(fromTrip));
        ((CheckBox) row(fromTrip, 0)).setChecked(true);
        // Only one song is checked before menu_add, so "Evening" ends with one song.
        menu(other, R.id.menu_add);

        ((ViewPager) library.findViewById(R.id.pager)).setCurrentItem(1);
        ((ViewPager) library.findViewById(R.id.pager)).setCurrentItem(2);
        // The pager moves to page 1 and back before idle(). Row 1 of the playlists is "Evening",
        // and its subtitle must read "1", the single song checked above.
        idle();
        assertEquals("1", ((TextView) row(playlists, 1).findViewById(R.id.tv_row_sub)).getText().toString());
    }

    @Test
    public void withoutDeviceMusicTheAlbumsAndArtistsTabsShowNoData() {
        // An empty array installs no device media at all.
        DeviceMedia.install(new String[0][]);
        MainActivity main = homeLoaded();
        ((ViewGroup) main.findViewById(R.id.space)).getChildAt(2).performClick();
        // This time the library is opened through child 2 of R.id.space rather than the drawer.
        OfflineMusicActivity library = open(OfflineMusicActivity.class, shadowOf(main).getNextStartedActivity());
        ViewGroup albumsEmpty = (ViewGroup) library.findViewById(R.id.rv_albums).getParent();
        // The empty message is looked up inside the list's parent and awaited, since it is not
        // there right after setup.
        waitFor(() -> albumsEmpty.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(library.getString(R.string.err_no_albums_found),
                ((TextView) albumsEmpty.findViewById(R.id.tv_empty_msg)).getText().toString());
        ((ViewPager) library.findViewById(R.id.pager)).setCurrentItem(1);
        // The artists tab has its own empty view with its own message.
        ViewGroup artistsEmpty = (ViewGroup) library.findViewById(R.id.rv_cat).getParent();
        waitFor(() -> artistsEmpty.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(library.getString(R.string.err_no_artist_found),
                ((TextView) artistsEmpty.findViewById(R.id.tv_empty_msg)).getText().toString());
    }
}
