/*
 * Robolectric tests for the account flows, each run against the test app's server: logging in and
 * out from the drawer, viewing the profile, the startup check of a stored user, sending a
 * suggestion, and the settings screen. Every test starts from TestApp.reset() and drives real
 * activities. Screens that the main activity starts are read as its next started intent and then
 * built with open(). The text, fill and drawer helpers read views and menus by id, and the other
 * test classes reuse them.
 */
package com.zenroro.song;

import static com.zenroro.song.OfflineTest.menu;
import static com.zenroro.song.OfflineTest.open;
import static com.zenroro.song.OnlineListsTest.openDrawerItem;
import static com.zenroro.song.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ThePower.OfLove.R;
import com.google.android.material.navigation.NavigationView;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Reads a TextView's current text as a String; an id that does not name a TextView fails with
     * a ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both fields are set before the click, so the button's handler sees the two new values
     * together.
     */
    static void fill(Activity activity, int first, String a, int second, String b, int button) {
        ((EditText) activity.findViewById(first)).setText(a);
        ((EditText) activity.findViewById(second)).setText(b);
        activity.findViewById(button).performClick();
    }

    /**
     * The drawer's menu is where the login item's title and the profile item's visibility are
     * checked.
     */
    static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void logInFromTheDrawerSeeTheProfileAndLogOut() {
        // The controller is kept so the test can pause and resume the main activity, which is when
        // the assertions below expect the drawer to show the new login state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        openDrawerItem(main, R.id.nav_login);
        LoginActivity login = open(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        // An empty password is rejected on the screen itself: the error text is already there when
        // the call returns, so no wait is needed.
        fill(login, R.id.et_login_email, "sam@example.com", R.id.et_login_password, "", R.id.btn_login);
        assertEquals(login.getString(R.string.err_fill_fields), text(login, R.id.tv_login_message));
        fill(login, R.id.et_login_email, "sam@example.com", R.id.et_login_password, "wrong", R.id.btn_login);
        // The server's refusal arrives asynchronously, so the test waits for the message instead
        // of asserting at once.
        waitFor(() -> text(login, R.id.tv_login_message).equals("Wrong email or password"));
        assertFalse(login.isFinishing());
        fill(login, R.id.et_login_email, "sam@example.com", R.id.et_login_password, "secret1", R.id.btn_login);
        waitFor(login::isFinishing);

        // After the login screen finishes, a pause and resume must bring back a drawer whose login
        // item reads Logout and whose profile item is visible.
        controller.pause().resume();
        assertEquals("Logout", String.valueOf(drawer(main).findItem(R.id.nav_login).getTitle()));
        assertTrue(drawer(main).findItem(R.id.nav_profile).isVisible());
        openDrawerItem(main, R.id.nav_profile);
        ProfileActivity profile = open(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
        // The profile name is loaded asynchronously; the email is asserted only after the name has
        // arrived.
        waitFor(() -> text(profile, R.id.tv_profile_name).equals("Sam Reader"));
        assertEquals("sam@example.com", text(profile, R.id.tv_profile_email));

        // The same drawer item, now titled Logout, logs out and starts the main activity again
        // instead of the login screen.
        openDrawerItem(main, R.id.nav_login);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        controller.pause().resume();
        assertEquals("Login", String.valueOf(drawer(main).findItem(R.id.nav_login).getTitle()));
        assertFalse(drawer(main).findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void aStoredUserThatTheServerRefusesGetsTheErrorDialogAtStart() {
        // The user is stored before the activity is built, so the startup check runs for user "2".
        // Clearing isLoginEnabled lets the test see that a refusal keeps it false.
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser("2", "Blocked User", "blocked@example.com");
        AppState.isLoginEnabled = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Access refused", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pending work is allowed to finish before the test checks that login stays off and that
        // the player's next button never got a click listener.
        TestApp.settle();
        assertFalse(AppState.isLoginEnabled);
        assertFalse(main.findViewById(R.id.btn_player_next).hasOnClickListeners());
    }

    @Test
    public void aStoredUserThatTheServerAcceptsGetsThePlayerAndTheData() {
        // User "1" is accepted: the next button gains a listener, login is switched back on, and
        // no dialog is ever shown.
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser("1", "Sam Reader", "sam@example.com");
        AppState.isLoginEnabled = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btn_player_next).hasOnClickListeners());
        waitFor(() -> AppState.isLoginEnabled);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSuggestionIsSentAndAnEmptyOneIsNot() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(main, R.id.nav_suggest);
        SuggestionActivity suggest = open(SuggestionActivity.class, shadowOf(main).getNextStartedActivity());
        // A message made only of spaces counts as empty and gets err_enter_message; nothing is
        // sent.
        fill(suggest, R.id.et_suggest_title, "More jazz", R.id.et_suggest_message, "  ", R.id.btn_suggest_send);
        assertEquals(suggest.getString(R.string.err_enter_message), text(suggest, R.id.tv_suggest_message));
        fill(suggest, R.id.et_suggest_title, "More jazz", R.id.et_suggest_message, "Please add Blue Note", R.id.btn_suggest_send);
        waitFor(suggest::isFinishing);
        // Exactly one suggestion reaches the server, and element 1 of its record is the message
        // text.
        assertEquals(1, TestApp.server.suggestions().size());
        assertEquals("Please add Blue Note", TestApp.server.suggestions().get(0)[1]);
    }

    @Test
    public void settingsOpensWithItsTitleAndGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(main, R.id.nav_settings);
        SettingActivity settings = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Settings", String.valueOf(settings.getSupportActionBar().getTitle()));
        // Selecting the home (up) item of the options menu finishes the settings screen.
        menu(settings, android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
