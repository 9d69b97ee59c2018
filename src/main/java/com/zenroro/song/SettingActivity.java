package com.zenroro.song;

import com.ThePower.OfLove.R;

/** The settings screen: its title and up button (the app reads no setting). */
public class SettingActivity extends ScreenActivity {
    @Override
    int layout() {
        return R.layout.activity_setting;
    }

    @Override
    int title() {
        return R.string.settings;
    }
}
