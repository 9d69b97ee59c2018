package com.zenroro.song;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.utils.AppState;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiServer;

/** The tests' shared steps: the API stand-in, a fresh app state, waiting for tasks, taps. */
public class TestApp {
    static MusicApiServer server;

    /** Starts the stand-in, points the app at it and lets MediaPlayer play its songs. */
    static MusicApiServer startServer() throws Exception {
        server = MusicApiServer.start(Paths.get("stubs/musicapi/music-data.txt"));
        AppState.SERVER_URL = server.url();
        for (String url : server.songUrls())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return server;
    }

    /** The static app state as a fresh start has it, the stand-in running. */
    static void reset() throws Exception {
        AppState.playQueue.clear();
        AppState.currentSource = "";
        AppState.playPosition = 0;
        AppState.isNewList = false;
        AppState.isOnline = true;
        AppState.searchText = "";
        AppState.albums.clear();
        AppState.artists.clear();
        AppState.isLoginEnabled = true;
        AppState.isLoggedIn = false;
        PlayerService.player = null;
        if (server != null) server.stop();
        startServer();
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets background work finish and its results arrive. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /** The view of a list's row, scrolled into sight. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on row position of a list (what RecyclerItemClickListener sees). */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Scrolls a list to its last row, as the user reaching its end. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
