/*
 * The app's main screen: it hosts the navigation drawer and swaps the content fragments, and at
 * startup it chooses between a guest start and a login check. In onCreate, a logged-in user goes
 * through verifyAccess, an AuthTask whose callback loads data only if access is verified. A guest
 * loads data at once and sets up the player and views. Every drawer choice goes through
 * showFragment, which first clears the back stack. The dashboard replaces the container, and any
 * other screen is added over it. The static AppState flags are shared state: updateLoginMenu reads
 * them, and onCreate and onDestroy set the open flag.
 */
package com.zenroro.song;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.album.listener.AuthListener;
import app.album.listener.LoaderListener;
import app.album.task.AuthTask;
import app.album.ui.AlbumListFragment;
import app.album.ui.ArtistFragment;
import app.album.ui.DashboardFragment;
import app.album.ui.DownloadsFragment;
import app.album.ui.FavoritesFragment;
import app.album.ui.MyPlaylistFragment;
import app.album.ui.PlaylistsFragment2;
import app.album.ui.SongByCategoryFragment;

import com.ThePower.OfLove.R;
import com.google.android.material.navigation.NavigationView;
import com.zenroro.utils.AccountManager;
import com.zenroro.utils.AppState;
import com.zenroro.utils.DataLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Cached in onCreate and passed to every showFragment call.
     */
    FragmentManager fragmentManager;

    MenuItem loginMenuItem, profileMenuItem, suggestMenuItem;
    AccountManager accountManager;

    DataLoader dataLoader;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get its
        // font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //Checking storage Permission Class
    @SuppressLint("NewApi")
    @Override
    public Boolean checkStoragePermission(){
        // Returns true only when write access to external storage is already granted. Otherwise it
        // asks for storage and phone-state access with request code 1 and returns false, and
        // onRequestPermissionsResult opens the downloads screen if the user accepts. Below API 23
        // nothing is requested and false is returned.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
                }
                return false;
            } else {
                return true;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content_main is inflated into the content_frame container from the inherited layout, so
        // it must exist after super.onCreate.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);

        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        suggestMenuItem = menu.findItem(R.id.nav_suggest);
        // The menu items are looked up before this call, so the login state is shown at once. The
        // data loader callback and onResume refresh it again later.
        updateLoginMenu();

        //For sharing activity Info
        AppState.isMainActivityOpen = true;

        // attachWindow gives the account manager this window, likely so it can show its own
        // dialogs such as the one in verifyAccess.
        accountManager = new AccountManager(MainActivity.this);
        accountManager.attachWindow(getWindow());

        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);

        dataLoader = new DataLoader(this, new LoaderListener() {
            @Override
            public void onLoaded() {
                updateLoginMenu();
            }
        });

        // A logged-in user defers dataLoader.load until the AuthTask succeeds. Only the guest
        // branch calls setupPlayer and setupViews here.
        if(accountManager.isLoggedIn()) verifyAccess();
        else {
            dataLoader.load();
            sessionManager.onGuestStart();
            setupPlayer();
            setupViews();
        }

        // Runs on both branches without waiting for the auth result.
        showDashboard();
    }

    public void verifyAccess() {
        new AuthTask(this, new AuthListener() {
            @Override
            public void onEnd(String response, String ResponseCode, String message) {
                // A response code of "-1" means access was refused, so the server message is shown
                // in an error dialog. Data is not loaded and the session is not marked verified.
                if(ResponseCode.equals("-1")) {
                    accountManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else {
                    dataLoader.load();
                    sessionManager.onAccessVerified();
                }
            }

            @Override
            public void onStart() {

            }
        }).execute();
    }

    private void showDashboard() {
        Fragment fragment = new DashboardFragment();
        String title = getResources().getString(R.string.dashboard);

        showFragment(fragment, title, fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);


    }

    public void showFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        //clear backstat
        for(int i=0; i<fragmentManager.getBackStackEntryCount(); i++){
            fragmentManager.popBackStack();
        }
        fragmentManager.executePendingTransactions();

        //add fragment
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (!title.equals(getString(R.string.dashboard))) {
            // The back stack is empty at this point, so index 0 hides the first fragment the
            // manager holds. The new fragment is added on top with its title as both the tag and
            // the back-stack name.
            transaction.hide(fragmentManager.getFragments().get( fragmentManager.getBackStackEntryCount()));

            transaction.add(R.id.fragment, fragment, title);
            transaction.addToBackStack(title);
        } else
            transaction.replace(R.id.fragment, fragment, title);

        transaction.commit();
        getSupportActionBar().setTitle(title);

        // Collapses an expanded player panel so the newly shown fragment is visible.
        if(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The order is: drawer, then open dialog, then expanded player panel, then back stack. The
        // exit dialog appears only when none of these applies.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {

            // With n back-stack entries, index n is the last fragment in the manager's list. Its
            // tag is the title that showFragment gave it. If the tag matches one of the four
            // home-related titles, the Home drawer item is checked again.
            String currentTag = fragmentManager.getFragments().get( fragmentManager.getBackStackEntryCount()).getTag();

            if(currentTag.equals(getString(R.string.dashboard)) ||
                    currentTag.equals(getString(R.string.home)) ||
                    currentTag.equals(getString(R.string.categories)) ||
                    currentTag.equals(getString(R.string.latest)))
                navigationView.setCheckedItem(R.id.nav_home);


            getSupportActionBar().setTitle(currentTag);
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog()
    {

        AlertDialog.Builder builder;

        // The ThemeDialog style is applied only on API 21 and up. Older devices get the default
        // dialog theme.
        if(Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        }else{
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        // The Cancel button has no action of its own. The dialog simply closes and the activity
        // stays open.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();

    }

    @Override
    protected void onDestroy() {
        AppState.isMainActivityOpen = false;

        //for stop service fully;
        if(PlayerService.player != null) {
            if (!PlayerService.player.isPlaying()) {
                Intent intent = new Intent(getApplicationContext(), PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                startService(intent);
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        Fragment fragment = null;

        // Fragment items go through showFragment, and activity items start a new activity. id is
        // reused to hold the string resource for the title. intent is declared in the
        // music-library case and is in scope for the later cases in the same switch.
        switch (id) {
            case R.id.nav_home:
                fragment = new DashboardFragment();
                showFragment(fragment, getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_music_library:
                Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_favourite:
                fragment = new FavoritesFragment();
                id = R.string.favourite;
                showFragment(fragment, getString(id), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Opens downloads only if permission is already granted. Otherwise the permission
                // callback opens it after the user accepts.
                if (checkStoragePermission()) {
                    fragment = new DownloadsFragment();
                    id = R.string.downloads;
                    showFragment(fragment, getString(id), fragmentManager);
                }
                break;
            case R.id.nav_allsongs:
                fragment = new SongByCategoryFragment();
                id = R.string.all_songs;
                showFragment(fragment, getString(id), fragmentManager);
                break;
            case R.id.nav_albums:
                fragment = new AlbumListFragment();
                id = R.string.albums;
                showFragment(fragment, getString(id), fragmentManager);
                break;
            case R.id.nav_artist:
                fragment = new ArtistFragment();
                id = R.string.artist;
                showFragment(fragment, getString(id), fragmentManager);
                break;
            case R.id.nav_playlist:
                fragment = new PlaylistsFragment2();
                id = R.string.playlist;
                showFragment(fragment, getString(id), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                id = R.string.myplaylist;
                showFragment(fragment, getString(id), fragmentManager);
                break;
            case R.id.nav_settings:
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_login:
                accountManager.loginOrLogout();
                break;
            case R.id.nav_profile:
                intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_suggest:
                intent = new Intent(MainActivity.this, SuggestionActivity.class);
                startActivity(intent);
                break;
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected. The drawer is closed for every item,
        // including unknown ids.
        return true;
    }

    //checking permission result for storage permission class
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1:
                boolean permitted = true;
                // grantResults[0] is the storage permission because it is first in the array that
                // checkStoragePermission requested. The phone-state result is not checked. An
                // empty result, such as a cancelled request, counts as refused and shows the
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment fragment = new DownloadsFragment();
                    String title = getString(R.string.downloads);
                    showFragment(fragment, title, fragmentManager);

                } else {
                    permitted = false;
                }

                if (!permitted)
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();

                break;
            default:
                break;
        }
    }

    private void updateLoginMenu() {
        // Returns early if the login item was not found in the drawer menu.
        if(loginMenuItem == null) return;

        // When login is turned off, the login, profile and suggest items are all hidden. When it
        // is on, only the profile item and the login item's text and icon follow
        // AppState.isLoggedIn.
        if(AppState.isLoginEnabled) {
            if (AppState.isLoggedIn) {
                profileMenuItem.setVisible(true);

                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);

                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        } else {
            suggestMenuItem.setVisible(false);

            loginMenuItem.setVisible(false);
            profileMenuItem.setVisible(false);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer on each return to this screen, so changes made in other activities
        // such as a login or logout show up.
        updateLoginMenu();

        super.onResume();
    }
}
