package com.tools.netgel.wifile;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Objects;

/**
 * 4x1 widget
 */
public class WiFileWidget4x1 extends AppWidgetProvider {
    /**
     * Holds the last views built here. refreshWidgetState edits and re-sends them, and does
     * nothing while this is null.
     */
    public static RemoteViews remoteViews;
    /**
     * Set only where buildWidgetViews stops the service. refreshWidgetState stops the service on
     * network loss only once this is set.
     */
    static Intent serviceIntent;
    /**
     * The network receiver, registered by the first onUpdate in this process.
     */
    private static NetworkChangeReceiver networkChangeReceiver;

    /**
     * Updates the widget
     */
    static void updateWidget(Context context, String action) {
        // The views are sent to every instance of this provider at once, through its
        // ComponentName.
        RemoteViews views = buildWidgetViews(context, action);
        ComponentName widget = new ComponentName(context, WiFileWidget4x1.class);

        AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
    }

    /**
     * Builds the widget
     */
    static RemoteViews buildWidgetViews(Context context, String action) {
        // A new RemoteViews replaces the cached one on every build, so changes made earlier by
        // refreshWidgetState are not carried over.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.wifile_widget_4x1);
        Settings.networkAvailable = Settings.isNetworkAvailable(context);

        // Register an onClickListener
        Intent clickIntent = new Intent(context, WiFileWidget4x1.class);
        clickIntent.setAction("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK");
        // Request code 0 and flags 0 give the same broadcast PendingIntent on each build.
        PendingIntent click = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.appwidget_image, click);

        // Check for connection
        if (Settings.networkAvailable) {
            // The dark gray here undoes the light gray that a build or refresh without a network
            // left in place.
            remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.dark_gray));
            remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.dark_gray));

            // Check if service is running
            if (Settings.isServiceRunning(context, WiFileService.class)) {
                // Switch off the service. A plain redraw ("" from onUpdate) shows the running
                // server and its address, as refreshWidgetState does.
                Settings.ipAddress = Settings.getIpAddress(context);
                // The image is chosen for the state after the action. A tap on a running server
                // shows off_red because it is about to stop, and a plain redraw shows on_red.
                remoteViews.setImageViewResource(R.id.appwidget_image, action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK") ? R.drawable.off_red : R.drawable.on_red);
                remoteViews.setTextViewText(R.id.appwidget_text_down, action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK") ? "http://" : "http://" + Settings.ipAddress + ":" + Settings.port);

                if (action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
                    serviceIntent = new Intent(context, WiFileService.class);
                    // The stop Intent is kept in serviceIntent for later use by
                    // refreshWidgetState.
                    context.stopService(serviceIntent);
                }
            } else {
                // Switch on the service
                remoteViews.setImageViewResource(R.id.appwidget_image, action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK") ? R.drawable.on_red : R.drawable.off_red);

                 if (action.equals("com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
                     // The address is stored and shown before the start. WiFileService.onCreate
                     // reads the same Settings.ipAddress for its notification.
                     Settings.ipAddress = Settings.getIpAddress(context);
                     String http = "http://" + Settings.ipAddress + ":" + Settings.port;
                     remoteViews.setTextViewText(R.id.appwidget_text_down, http);

                    if (!Settings.isServiceRunning(context, WiFileService.class)) {
                        // WiFileStartTask performs the start. This thread then waits 100 ms before
                        // the refresh broadcasts below go out.
                        new WiFileStartTask(context).execute();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Refresh MainActivity status from widget
            context.sendBroadcast(new Intent(MainActivity.actionRefreshActivity));
            // Refresh 1x1 widget
            Intent intent=new Intent(context,WiFileWidget1x1.class);
            // WIDGET_UPDATE makes the 1x1 widget run its refreshWidgetState, which only redraws.
            // This means a tap here never toggles the service twice.
            intent.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
            context.sendBroadcast(intent);

        } else {
            serviceIntent = new Intent(context, WiFileService.class);
            // Without a network the service is stopped on every build, including the plain redraw
            // from onUpdate.
            context.stopService(serviceIntent);
            remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.network_down);
            // Light gray marks both text lines as inactive while there is no network. The lower
            // line keeps its last text.
            remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.light_gray));
            remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.light_gray));

            // This toast is shown on every build that finds no network.
            Toast.makeText(context, context.getResources().getString(R.string.no_connection),Toast.LENGTH_SHORT).show();
        }
        return remoteViews;
    }

    /**
     * Refreshes the widget state from background based on the http service state
     */
    private static void refreshWidgetState (Context context) {
        // Nothing is drawn until a build has cached the views in this process, for example after a
        // process restart and before the next onUpdate or tap.
        if (remoteViews != null) {
            Settings.networkAvailable = Settings.isNetworkAvailable(context);
            if (!Settings.networkAvailable) {
                remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.light_gray));
                remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.light_gray));

                if (serviceIntent != null) {
                    context.stopService(serviceIntent);
                }
                remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.network_down);
            } else {
                remoteViews.setTextColor(R.id.appwidget_text_up, context.getResources().getColor(R.color.dark_gray));
                remoteViews.setTextColor(R.id.appwidget_text_down, context.getResources().getColor(R.color.dark_gray));

                if (!Settings.isServiceRunning(context, WiFileService.class)) {
                    remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.off_red);
                    remoteViews.setTextViewText(R.id.appwidget_text_down, "http://");
                } else {
                    remoteViews.setImageViewResource(R.id.appwidget_image, R.drawable.on_red);
                    // The address is read again because a connectivity change can give the device
                    // a new one.
                    Settings.ipAddress = Settings.getIpAddress(context);
                    String http = "http://" + Settings.ipAddress + ":" + Settings.port;
                    remoteViews.setTextViewText(R.id.appwidget_text_down, http);
                }
            }
            ComponentName thisWidget = new ComponentName(context, WiFileWidget4x1.class);
            AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
        }
    }

    @Override
   public void onReceive(Context context, Intent intent) {
        // Settings.init runs on every broadcast, before a tap-driven build or a refresh reads the
        // Settings fields.
        new Settings().init(context);

        String action = intent.getAction();
        // A tap rebuilds and toggles, WIDGET_UPDATE only redraws, and every other action goes to
        // AppWidgetProvider, which calls onUpdate and the other callbacks.
        if (Objects.equals(intent.getAction(), "com.tools.netgel.wifile.WIDGET_IMAGE_CLICK")) {
            updateWidget(context, action);
            AppLog.log("WiFileWidget4x1.onReceive:", "WIDGET_IMAGE_CLICK");
        } else if (Objects.equals(intent.getAction(), "com.tools.netgel.wifile.WIDGET_UPDATE")) {
            refreshWidgetState(context);
            AppLog.log("WiFileWidget4x1.onReceive:", "WIDGET_UPDATE");
        } else {
            super.onReceive(context, intent);
            AppLog.log("WiFileWidget4x1.onReceive:", "onReceive");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new Settings().init(context);

        // The receiver is registered on the application context so it outlives this provider call.
        // Only the first onUpdate registers it.
        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            // Registering on the application context ties the receiver to the process, not to this
            // provider call. The static check keeps it to one registration per process.
            context.getApplicationContext().registerReceiver(networkChangeReceiver,
                                                             new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // An empty action redraws the current state without starting or stopping the service.
        updateWidget(context, "");
    }

    /**
     * This receiver handles connectivity changes for this widget only. The 1x1 widget registers
     * its own receiver.
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions from the redraw are printed and logged, not thrown out of the
                // receiver.
                refreshWidgetState(context);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.log("WiFileWidget4x1.NetworkChangeReceiver.onReceive ERROR:", e.getMessage());
            }
        }
    }
}
