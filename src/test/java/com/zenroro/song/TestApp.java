package com.zenroro.song;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiServer;

/** The tests' shared steps: the API stand-in, a fresh app state, waiting for tasks, taps. */
public class TestApp {
    static MusicApiServer server;
    static ServiceController<PlayerService> service;
    private static NetworkInfo network;

    /** Starts the stand-in, points the app at it and lets MediaPlayer play its songs. */
    static MusicApiServer startServer() throws Exception {
        server = MusicApiServer.start(Paths.get("stubs/musicapi/music-data.txt"));
        AppState.SERVER_URL = server.url();
        for (String url : server.songUrls())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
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
        service = null;
        RuntimeEnvironment.getApplication().deleteDatabase("songs.db");
        // the screens of earlier tests are never destroyed: take them off the app's bus
        EventBus bus = BusProvider.getInstance();
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) ReflectionHelpers.getField(bus, "typesBySubscriber")).keySet()))
            bus.unregister(subscriber);
        bus.removeAllStickyEvents();
        if (server != null) server.stop();
        startServer();
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Delivers the intents the app sent to PlayerService (the host starts no service by itself). */
    static void runService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(PlayerService.class).create();
            service.withIntent(intent).startCommand(0, 1);
            idle();
        }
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

    /** Takes the device's network away, or gives back the one it had. */
    static void network(Context context, boolean on) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /** Scrolls a list to its end while the device has no network, then gives the network back. */
    static void scrollToEndOffline(Context context, RecyclerView list) {
        network(context, false);
        scrollToEnd(list);
        network(context, true);
    }

    /** Destroys a fragment's view and builds it anew on the same fragment, as detach and attach do. */
    static void rebuildView(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
