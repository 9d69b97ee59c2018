/*
 * Plays songs from MainActivity's trending row and checks the player bar, the queue position in
 * AppState, PlayerService's static player, the recent list that plays build up, and what closing
 * the activity does to the service. Each tap that reaches the player is followed by runService()
 * before anything is asserted.
 */
package com.zenroro.song;

import static com.zenroro.song.OnlineListsTest.homeLoaded;
import static com.zenroro.song.OnlineListsTest.openTab;
import static com.zenroro.song.OnlineListsTest.rowTitle;
import static com.zenroro.song.OnlineListsTest.rows;
import static com.zenroro.song.OnlineListsTest.search;
import static com.zenroro.song.TestApp.idle;
import static com.zenroro.song.TestApp.row;
import static com.zenroro.song.TestApp.runService;
import static com.zenroro.song.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ThePower.OfLove.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zenroro.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    static String barTitle(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString();
    }

    /**
     * Taps a trending row and lets the service handle it. The row holds seven songs, so position
     * runs from 0 to 6.
     */
    static void playTrending(MainActivity activity, int position) {
        row(activity.findViewById(R.id.rv_home_songs), position).performClick();
        runService();
    }

    @Test
    public void aTrendingSongPlaysAndTheBarMovesThroughTheRow() {
        MainActivity activity = homeLoaded();
        // Before any tap the bar already shows the first trending song.
        assertEquals("Love Song", barTitle(activity));
        playTrending(activity, 1);
        assertTrue(PlayerService.player.isPlaying());
        assertEquals("Satellite", barTitle(activity));
        // The position label is one-based: index 1 of seven reads "2 of 7".
        assertEquals("2 of 7", ((TextView) activity.findViewById(R.id.tv_player_position)).getText().toString());

        activity.findViewById(R.id.btn_player_next).performClick();
        runService();
        assertEquals("Home Again", barTitle(activity));
        // Two previous taps go in before a single runService(), and the bar must end on index 0,
        // "Love Song". One more previous at index 0 stays there.
        activity.findViewById(R.id.btn_player_prev).performClick();
        activity.findViewById(R.id.btn_player_prev).performClick();
        runService();
        assertEquals("Love Song", barTitle(activity));
        activity.findViewById(R.id.btn_player_prev).performClick();
        runService();
        assertEquals(0, AppState.playPosition);

        // The play button toggles: pausing shows the label "Play", and a second tap plays again.
        activity.findViewById(R.id.btn_player_play).performClick();
        runService();
        assertFalse(PlayerService.player.isPlaying());
        assertEquals("Play", ((TextView) activity.findViewById(R.id.btn_player_play)).getText().toString());
        activity.findViewById(R.id.btn_player_play).performClick();
        runService();
        assertTrue(PlayerService.player.isPlaying());

        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // With the panel expanded, back collapses it instead of leaving the activity.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        activity.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void nextStaysOnTheLastSongOfTheQueue() {
        MainActivity activity = homeLoaded();
        // Index 6 is the last of seven, so next must keep position 6 and the bar on "Closer".
        playTrending(activity, 6);
        activity.findViewById(R.id.btn_player_next).performClick();
        runService();
        assertEquals(6, AppState.playPosition);
        assertEquals("Closer", barTitle(activity));
    }

    @Test
    public void recentListsThePlayedSongsOnceNewestFirstAndPlaysTheRowTapped() {
        MainActivity activity = homeLoaded();
        // Four plays of three songs give three recent rows, each song once, newest first: "Love
        // Song", "Home Again", "Satellite".
        playTrending(activity, 0);
        playTrending(activity, 1);
        playTrending(activity, 2);
        playTrending(activity, 0);
        openTab(activity, 1);
        RecyclerView recent = activity.findViewById(R.id.rv_recent);
        waitFor(() -> rows(recent) == 3);
        assertEquals("Love Song", rowTitle(recent, 0));
        assertEquals("Home Again", rowTitle(recent, 1));

        // Row 2 is "Satellite", and tapping it sets the source to "recent".
        row(recent, 2).performClick();
        assertEquals("recent", AppState.currentSource);
        runService();
        assertEquals("Satellite", barTitle(activity));

        // Leaving the tab and coming back reorders the list with "Satellite" on top, so row 1 is
        // now "Love Song".
        openTab(activity, 0);
        openTab(activity, 1);
        RecyclerView reordered = activity.findViewById(R.id.rv_recent);
        waitFor(() -> rows(reordered) == 3);
        assertEquals("Satellite", rowTitle(reordered, 0));
        row(reordered, 1).performClick();
        runService();
        assertEquals("Love Song", barTitle(activity));

        search(activity, "home", false);
        assertEquals(1, rows(reordered));

        // A newly launched home shows the recent section with the same three songs.
        MainActivity again = homeLoaded();
        assertTrue(again.findViewById(R.id.ll_recent).isShown());
        assertEquals(3, rows(again.findViewById(R.id.rv_home_recent)));
    }

    @Test
    public void closingWhilePausedStopsTheServiceWhilePlayingItGoesOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> TestApp.shown(activity.findViewById(R.id.ll_home)));
        playTrending(activity, 0);
        // Closing the activity while a song plays must start no service intent on the application.
        controller.pause().stop().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // A second activity's play button pauses the song still playing from the first.
        second.get().findViewById(R.id.btn_player_play).performClick();
        runService();
        assertFalse(PlayerService.player.isPlaying());
        second.pause().stop().destroy();
        // Closing while paused sends ACTION_STOP. Delivering it with startCommand, flags 0 and
        // start id 2, must leave PlayerService.player null.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_STOP", stop.getAction());
        TestApp.service.withIntent(stop).startCommand(0, 2);
        assertNull(PlayerService.player);
    }
}
