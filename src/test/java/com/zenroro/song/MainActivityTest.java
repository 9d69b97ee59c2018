/*
 * Tests of the main activity's frame: the dashboard it starts on, the drawer items hidden when the
 * server switches login off, the tabs of the bottom bar, the back key with the drawer and the exit
 * dialog, and a drawer switch made from two screens deep. start() resets the test app and launches
 * through TestApp. dashTab() reads the fragment in the dashboard's own container, while
 * CatalogueTest.top() reads the main container.
 */
package com.zenroro.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ThePower.OfLove.R;
import com.google.android.material.navigation.NavigationView;
import com.zenroro.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Collectors;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ui.AlbumListFragment;
import app.album.ui.CategoryFragment;
import app.album.ui.HomeFragment;
import app.album.ui.LatestFragment;
import app.album.ui.RecentSongsFragment;
import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() throws Exception {
        TestApp.reset();
        return TestApp.launch();
    }

    static Fragment dashTab(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dash);
    }

    @Test
    public void startsOnTheDashboardWithHomeAndTheBottomBar() throws Exception {
        MainActivity activity = start();
        // The dashboard fragment is found by its tag, which is the dashboard string resource.
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.dashboard));
        assertTrue(dashboard.isVisible());
        assertTrue(dashTab(activity) instanceof HomeFragment);
        assertEquals("Home", String.valueOf(activity.getSupportActionBar().getTitle()));
        ViewGroup bar = activity.findViewById(R.id.space);
        // The bottom bar has five children; the tab test below uses these child indexes.
        assertEquals(5, bar.getChildCount());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertEquals("Login", String.valueOf(menu.findItem(R.id.nav_login).getTitle()));
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertTrue(menu.findItem(R.id.nav_suggest).isVisible());
    }

    @Test
    public void loginSwitchedOffByTheServerHidesLoginProfileAndSuggest() throws Exception {
        TestApp.reset();
        // The running server is stopped and replaced by one that reads a temporary copy of the
        // stub data, in which login_enabled|true becomes login_enabled|false. SERVER_URL is
        // repointed before the launch, so the activity talks to the new server.
        TestApp.server.stop();
        Path data = Files.createTempFile("music-data", ".txt");
        Files.write(data, Files.readAllLines(Paths.get("stubs/musicapi/music-data.txt")).stream()
                .map(line -> line.replace("login_enabled|true", "login_enabled|false")).collect(Collectors.toList()));
        TestApp.server = MusicApiServer.start(data);
        AppState.SERVER_URL = TestApp.server.url();
        MainActivity activity = TestApp.launch();
        TestApp.waitFor(() -> !AppState.isLoginEnabled);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertFalse(menu.findItem(R.id.nav_suggest).isVisible());
        // Only the account-related items are hidden; catalogue items such as albums stay visible.
        assertTrue(menu.findItem(R.id.nav_albums).isVisible());
    }

    @Test
    public void bottomBarSwitchesTheTabs() throws Exception {
        MainActivity activity = start();
        ViewGroup bar = activity.findViewById(R.id.space);
        Class<?>[] tabs = {RecentSongsFragment.class, CategoryFragment.class, LatestFragment.class, HomeFragment.class};
        String[] titles = {"Recently Played", "Categories", "Latest", "Home"};
        // Child 1 opens Recent, 3 Categories, 4 Latest and 0 Home; child 2 is not used here.
        // Ending on Home checks the way back to the first tab.
        int[] buttons = {1, 3, 4, 0};
        for (int i = 0; i < tabs.length; i++) {
            bar.getChildAt(buttons[i]).performClick();
            // Idling runs the tab's fragment transaction and title change before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs[i].isInstance(dashTab(activity)));
            assertEquals(titles[i], String.valueOf(activity.getSupportActionBar().getTitle()));
        }
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExiting() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, but the back key closes it with one. Forty rounds of
        // 50 ms (two seconds of looper time), each followed by computeScroll(), drive that
        // animation to the end.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back shows a confirmation dialog, and only its positive button
        // finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDrawerSwitchFromTwoScreensDeepOpensItsScreenOverTheDashboard() throws Exception {
        MainActivity activity = start();
        OnlineListsTest.openDrawerItem(activity, R.id.nav_artist);
        RecyclerView artists = CatalogueTest.in(CatalogueTest.top(activity), R.id.rv_cat);
        TestApp.waitFor(() -> OnlineListsTest.rows(artists) == 12);
        // Tapping an artist goes one screen deeper, to that artist's albums. The drawer switch
        // must then leave the albums list on top, the dashboard hidden and exactly one back-stack
        // entry.
        TestApp.tap(artists, 0);
        OnlineListsTest.openDrawerItem(activity, R.id.nav_albums);
        Fragment albums = CatalogueTest.top(activity);
        assertTrue(albums instanceof AlbumListFragment);
        assertTrue(albums.isVisible());
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.dashboard));
        assertTrue(dashboard.isHidden());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The albums item is checked by hand so the test can see back restore nav_home as the
        // checked item.
        nav.setCheckedItem(R.id.nav_albums); // as the drawer's own tap does
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(dashboard.isVisible());
        // Back removes the albums fragment and shows the dashboard again.
        assertFalse(albums.isAdded());
        // the revealed dashboard tab names the title, and Home is checked again
        assertEquals("Home", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(R.id.nav_home, nav.getCheckedItem().getItemId());
    }
}
