/*
 * Runs notification channel setup on a background thread, then starts WiFileService from
 * onPostExecute. As a result, the service is launched only after channel creation has finished or
 * failed.
 */
package com.tools.netgel.wifile;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

 public class WiFileStartTask extends AsyncTask<Void, Void, Void>{

    /**
     * Held for the task's lifetime to reach system services and start the service; the lint
     * warning about leaking it is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;

    WiFileStartTask(Context context) {
        this.context = context;
    }

    /**
     * On API 26 and later this registers one channel, using SplashActivity's id and name, at low
     * importance with no badge; below 26 it does nothing. Any exception is printed and swallowed,
     * so onPostExecute still runs and the service still starts.
     */
    protected Void createNotificationChannel(Void... params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel androidChannel = new NotificationChannel(SplashActivity.channelId,
                        SplashActivity.channelName, NotificationManager.IMPORTANCE_LOW);
                androidChannel.setShowBadge(false);
                List<NotificationChannel> channels = new ArrayList<>();
                channels.add(androidChannel);
                if (manager != null) {
                    manager.createNotificationChannels(channels);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result argument is always null, since createNotificationChannel only returns null, and
     * it is not used here.
     */
    protected void startWiFileService(Void result) {
        Intent serviceIntent = new Intent(context, WiFileService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
        AppLog.log("WiFileTask.onPostExecute:","Start WiFileService");
    }

    @Override
    protected Void doInBackground(Void... params) {
        return createNotificationChannel(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        startWiFileService(result);
    }
}
