/*
 * Tests of the user's own music: favourites, downloads and the storage permission they need,
 * downloads whose file is gone, and the user's playlists. Songs are picked from rows of the Latest
 * tab or the all-songs list through each row's popup menu, and then checked on the drawer screens
 * that list them. rowMenu, latest and noData are the shared helpers. noData requires both a
 * visible empty panel and a non-empty message.
 */
package com.zenroro.song;

import static com.zenroro.song.CatalogueTest.text;
import static com.zenroro.song.CatalogueTest.top;
import static com.zenroro.song.OnlineListsTest.homeLoaded;
import static com.zenroro.song.OnlineListsTest.openDrawerItem;
import static com.zenroro.song.OnlineListsTest.openTab;
import static com.zenroro.song.OnlineListsTest.rowTitle;
import static com.zenroro.song.OnlineListsTest.rows;
import static com.zenroro.song.OnlineListsTest.search;
import static com.zenroro.song.TestApp.idle;
import static com.zenroro.song.TestApp.row;
import static com.zenroro.song.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.zenroro.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.album.ui.DownloadsFragment;

@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /** Picks an entry of a row's menu. */
    static void rowMenu(RecyclerView list, int position, int entry) {
        // The row's more view opens a popup, and ShadowPopupMenu returns the latest one. Its
        // listener is called directly with the chosen item, and idle() runs the work the item
        // posts.
        row(list, position).findViewById(R.id.tv_row_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        idle();
    }

    static RecyclerView latest(MainActivity activity) {
        openTab(activity, 4);
        RecyclerView latest = activity.findViewById(R.id.rv_latest);
        // At least ten rows are awaited, so that the row positions the tests use already exist.
        waitFor(() -> rows(latest) >= 10);
        return latest;
    }

    static boolean noData(MainActivity activity) {
        return top(activity).getView().findViewById(R.id.fl_empty).isShown()
                && text(top(activity).getView(), R.id.tv_empty_msg).length() > 0;
    }

    @Test
    public void favouritesAddedFromARowAreListedPlayedFilteredAndRemovedWhileFiltered() {
        MainActivity activity = homeLoaded();
        RecyclerView latest = latest(activity);
        // The first two Latest rows become favourites, listed with Northern Star first.
        rowMenu(latest, 0, R.id.menu_favourite);
        rowMenu(latest, 1, R.id.menu_favourite);
        openDrawerItem(activity, R.id.nav_favourite);
        RecyclerView favourites = top(activity).getView().findViewById(R.id.rv_song_by_cat);
        assertEquals(2, rows(favourites));
        assertEquals("Northern Star", rowTitle(favourites, 0));

        // Playing from favourites sets the source to "fav" and the queue position to the tapped
        // row.
        row(favourites, 1).performClick();
        assertEquals("fav", AppState.currentSource);
        assertEquals(1, AppState.playPosition);

        // While filtered to "north", removing the only row empties the list. Clearing the filter
        // shows just Slow Dance, so the removal also reached the full list. Removing Slow Dance
        // then leaves the empty panel.
        search(activity, "north", false);
        assertEquals(1, rows(favourites));
        rowMenu(favourites, 0, R.id.menu_remove);
        assertEquals(0, rows(favourites));
        search(activity, "", false);
        assertEquals("Slow Dance", rowTitle(favourites, 0));
        rowMenu(favourites, 0, R.id.menu_remove);
        assertEquals(0, rows(favourites));
        assertTrue(noData(activity));
    }

    @Test
    public void downloadsAskForStorageThenListPlayAndDeleteTheFiles() {
        MainActivity activity = homeLoaded();
        openDrawerItem(activity, R.id.nav_downloads);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Request code 1 is answered with the storage permission denied; the activity answers with
        // the err_cannot_use_features toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0});
        assertEquals(activity.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openDrawerItem(activity, R.id.nav_allsongs);
        RecyclerView all = top(activity).getView().findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows(all) == 10);
        rowMenu(all, 2, R.id.menu_download);
        // The denial left one toast, and each finished download adds one, so the counts 2 and 3
        // mark the two downloads in turn.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        rowMenu(all, 0, R.id.menu_download);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(activity.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Music/temp/1.mp3");
        // Song id 1's download is written to Music/temp/1.mp3 on external storage, and its size
        // must be over 8000 bytes.
        assertTrue(file.length() > 8000);

        // "1.mp3" holds the "3" of Golden Hour's id: each file is still its own song's
        openDrawerItem(activity, R.id.nav_downloads);
        assertTrue(top(activity) instanceof DownloadsFragment);
        RecyclerView downloads = top(activity).getView().findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows(downloads) == 2);
        // The order of the downloads is not fixed, so Love Song's row is found first and Golden
        // Hour is taken as the other row.
        int loveSong = rowTitle(downloads, 0).equals("Love Song") ? 0 : 1;
        assertEquals("Love Song", rowTitle(downloads, loveSong));
        assertEquals("Golden Hour", rowTitle(downloads, 1 - loveSong));
        row(downloads, loveSong).performClick();
        // Playing a download switches AppState to offline and queues the local file's absolute
        // path.
        assertFalse(AppState.isOnline);
        assertEquals(file.getAbsolutePath(), AppState.playQueue.get(loveSong).getFilePath());

        // Deleting a row removes its file. Once the second row is deleted, the empty panel shows.
        rowMenu(downloads, loveSong, R.id.menu_delete);
        assertFalse(file.exists());
        rowMenu(downloads, 0, R.id.menu_delete);
        assertTrue(noData(activity));
    }

    @Test
    public void aDownloadWhoseFileIsGoneIsNotListed() {
        MainActivity activity = homeLoaded();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rowMenu(latest(activity), 0, R.id.menu_download);
        waitFor(() -> activity.getString(R.string.downloaded).equals(ShadowToast.getTextOfLatestToast()));
        // The first Latest row's file (song 27) is deleted behind the app's back; the downloads
        // screen must then list nothing.
        new File(android.os.Environment.getExternalStorageDirectory(), "Music/temp/27.mp3").delete();
        openDrawerItem(activity, R.id.nav_downloads);
        waitFor(() -> noData(activity));
    }

    @Test
    public void myPlaylistsAreAddedFilledOpenedAndDeleted() {
        MainActivity activity = homeLoaded();
        openDrawerItem(activity, R.id.nav_myplaylist);
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_dialog_addplay);
        // A name of only spaces is rejected and the dialog stays open; "Road" is accepted, closes
        // the dialog and makes one playlist.
        name.setText("   ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        name.setText("Road");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());
        RecyclerView playlists = top(activity).getView().findViewById(R.id.rv_myplaylist);
        assertEquals(1, rows(playlists));

        activity.onBackPressed();
        idle();
        RecyclerView latest = latest(activity);
        // The same song is added to the first playlist twice, yet its count reads "1", so the
        // second add is not stored.
        for (int i = 0; i < 2; i++) {
            rowMenu(latest, 2, R.id.menu_add_playlist);
            AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
            pick.getListView().performItemClick(null, 0, 0);
            idle();
        }

        openDrawerItem(activity, R.id.nav_myplaylist);
        RecyclerView mine = top(activity).getView().findViewById(R.id.rv_myplaylist);
        assertEquals("1", ((android.widget.TextView) row(mine, 0).findViewById(R.id.tv_row_sub)).getText().toString());
        search(activity, "zz", false);
        assertEquals(0, rows(mine));
        // The filter is case-insensitive: "ro" still matches Road, and tapping it starts the song
        // screen with the one song.
        search(activity, "ro", false);
        row(mine, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SongByMyPlaylistActivity songs = Robolectric.buildActivity(SongByMyPlaylistActivity.class, intent).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals(1, rows(list));
        row(list, 0).performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(songs).getNextStartedService().getAction());

        // The playlists list is still the one shown in the main activity, and deleting its only
        // row leaves the empty panel.
        rowMenu(mine, 0, R.id.menu_delete);
        assertTrue(noData(activity));
    }
}
