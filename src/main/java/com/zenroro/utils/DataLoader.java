/*
 * Asks the server's app_details method, with only method and page 1 in the request, and on status
 * 1 copies login_enabled into AppState.isLoginEnabled, reading a missing flag as false. On any
 * other status the flag keeps its earlier value. The listener hears onLoaded in both cases, so the
 * caller goes on whether or not the server answered.
 */
package com.zenroro.utils;

import android.content.Context;

import org.json.JSONObject;

import app.album.listener.LoaderListener;
import app.album.task.ApiTask;

/** Loads the app's settings from the server (whether login is enabled) into AppState. */
public class DataLoader {
    private final AccountManager account;
    private final LoaderListener listener;

    public DataLoader(Context context, LoaderListener listener) {
        this.account = new AccountManager(context);
        this.listener = listener;
    }

    public void load() {
        new ApiTask(account.getApiRequest("app_details", 1, "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", null)) {
            @Override
            protected void onPostExecute(String status) {
                if (status.equals("1")) AppState.isLoginEnabled = reply.optBoolean("login_enabled", false);
                listener.onLoaded();
            }
        }.execute();
    }
}
