package com.zenroro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.ThePower.OfLove.R;
import com.zenroro.song.LoginActivity;
import com.zenroro.song.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

import app.album.listener.CategoryClickListener;

/**
 * Helpers a screen shares: passing a tap to its listener, the network check, API requests, the
 * error dialog, the ad container, the stored login and the window set-up.
 */
public class AccountManager {
    /** Names of getApiRequest's text arguments, in order, as the request carries them. */
    static final String[] KEYS = {"cat_id", "id", "search_text", "type", "user_id", "name", "email",
            "password", "phone", "title", "message", "device_id", "token", "status", "extra"};

    private final Context context;
    private final CategoryClickListener listener;
    private final SharedPreferences prefs;

    public AccountManager(Context context) {
        this(context, null);
    }

    public AccountManager(Context context, CategoryClickListener listener) {
        this.context = context;
        this.listener = listener;
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public void handleClick(int position, String type) {
        listener.onClick(position, type);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The request for an API method: a JSON object holding the method, the page and the non-empty values. */
    public JSONObject getApiRequest(String method, int page, String catId, String id, String searchText,
                                    String type, String userId, String name, String email, String password,
                                    String phone, String title, String message, String deviceId, String token,
                                    String status, String extra, File file) {
        String[] values = {catId, id, searchText, type, userId, name, email, password, phone, title, message,
                deviceId, token, status, extra};
        JSONObject request = new JSONObject();
        try {
            request.put("method", method);
            request.put("page", page);
            for (int i = 0; i < KEYS.length; i++)
                if (values[i] != null && !values[i].isEmpty()) request.put(KEYS[i], values[i]);
            if (file != null) request.put("file", file.getAbsolutePath());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    /** No ad network is used: the container stays hidden. */
    public void loadAd(LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public boolean isLoggedIn() {
        AppState.isLoggedIn = prefs.contains("user_id");
        return AppState.isLoggedIn;
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public void saveUser(String id, String name, String email) {
        prefs.edit().putString("user_id", id).putString("name", name).putString("email", email).apply();
        AppState.isLoggedIn = true;
    }

    /** Logged in, it logs out; logged out, it opens the login screen. */
    public void loginOrLogout() {
        if (isLoggedIn()) {
            prefs.edit().clear().apply();
            AppState.isLoggedIn = false;
            // back to the main screen, which shows the menu of a guest when it resumes
            context.startActivity(new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    public void attachWindow(Window window) {
        styleWindow(window);
        adjustWindow(window);
    }

    /** Status bar in the theme's dark primary colour. */
    public void styleWindow(Window window) {
        TypedArray a = window.getContext().obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark});
        window.setStatusBarColor(a.getColor(0, 0));
        a.recycle();
    }

    /** Layout direction of the device's locale. */
    public void adjustWindow(Window window) {
        window.getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }
}
