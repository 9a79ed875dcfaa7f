/*
 * Starts the main screen when created and finishes itself, so no screen of its own is left behind;
 * it also holds the notification channel's id, name and notification number.
 */
package com.tools.netgel.wifile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen. It also names the notification channel of the service.
 */
public class SplashActivity extends Activity {
    static final String channelId = "WiFileChannel";
    static final String channelName = "WiFile";
    static final int NOTIFICATION_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
