/*
 * Runs the FileServer HTTP server for as long as this started service lives. onCreate builds the
 * server on Settings.port and starts it. On Android O and later it also posts a foreground
 * notification showing the server's http address. If the server could not start, the service stops
 * itself and broadcasts a refresh to MainActivity and to both widgets so they show the stopped
 * state. onDestroy stops the server.
 */
package com.tools.netgel.wifile;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

public class WiFileService extends Service {
    /**
     * Assigned in onCreate; it stays null if the FileServer constructor throws.
     */
    private FileServer httpServer;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        boolean serverRunning = false;
        try {
            // The port is read only here, at creation. A port changed later takes effect only when
            // the service is created again.
            httpServer = new FileServer(this, Settings.port);
            httpServer.start();
            serverRunning = true;
            AppLog.log("WiFileService.onCreate:", "http server is running");

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Start foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String message = "http://" + Settings.ipAddress + ":" + Settings.port;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, SplashActivity.channelId)
                    .setSmallIcon(R.drawable.wifile)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message);

            Intent notificationIntent = new Intent(this, SplashActivity.class);
            // Tapping the notification opens SplashActivity. FLAG_UPDATE_CURRENT updates the
            // extras of a matching PendingIntent that already exists instead of creating a new
            // one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            startForeground(SplashActivity.NOTIFICATION_ID, builder.build());
        }
        // Without a server (the port may be taken) the service stops. It stops only after
        // startForeground, which a service started by startForegroundService must call first.
        if (!serverRunning) {
            stopSelf();
            // The phone screen and both widgets then show the stopped server.
            sendBroadcast(new Intent(MainActivity.actionRefreshActivity));
            sendBroadcast(new Intent(this, WiFileWidget1x1.class).setAction("com.tools.netgel.wifile.WIDGET_UPDATE"));
            sendBroadcast(new Intent(this, WiFileWidget4x1.class).setAction("com.tools.netgel.wifile.WIDGET_UPDATE"));
        }
    }

    @Override
    public void onDestroy() {
        httpServer.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed, which
        // runs onCreate and starts the server again.
        return START_STICKY;
    }
}
