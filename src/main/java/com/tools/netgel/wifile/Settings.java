/*
 * Holds process-wide settings in static fields. init reads each value from SettingsDatabase, then
 * applies the language to the context's resources and the theme to ThemeColors. Other code reads
 * the fields directly, so until init runs the references are null and port is 0. applyTheme maps
 * one theme index onto the Color enum, the colour table and the icon table at the same position,
 * so all three must stay in the same order. The other static methods ask the system about the
 * network, running services and the Wi-Fi address.
 */
package com.tools.netgel.wifile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * The app's state, shared by the phone screen, the widgets, the service and the web pages. init
 * loads it from the single row of SettingsDatabase.
 */
public class Settings {
    static int port;
    static String ipAddress;
    static SettingsDatabase database;
    static String language;
    static Locale locale;
    static Integer theme;
    static String password;
    static Integer passwordEnabled;
    /**
     * Starts false; this class sets nothing else into it.
     */
    static Boolean networkAvailable = false;

    // One row per theme, in the order of the enum Color: accent, hover text, then the icons.
    private static final String[][] themeColors = {
            {"f4d03f", "f9e79f"}, {"f39c12", "f8c471"}, {"e74c3c", "f1948a"}, {"2ecc71", "82e0aa"}, {"3498db", "85c1e9"}};
    /**
     * Columns are the phone icon, idle network icon, active network icon and browser icon, which
     * applyTheme reads as indices 0 to 3.
     */
    private static final int[][] themeIcons = {
            {R.drawable.smartphone_yellow, R.drawable.network_idle_yellow, R.drawable.network_active_yellow, R.drawable.browser_yellow},
            {R.drawable.smartphone_orange, R.drawable.network_idle_orange, R.drawable.network_active_orange, R.drawable.browser_orange},
            {R.drawable.smartphone_red, R.drawable.network_idle_red, R.drawable.network_active_red, R.drawable.browser_red},
            {R.drawable.smartphone_green, R.drawable.network_idle_green, R.drawable.network_active_green, R.drawable.browser_green},
            {R.drawable.smartphone_blue, R.drawable.network_idle_blue, R.drawable.network_active_blue, R.drawable.browser_blue}};

    /**
     * The colours and icons of the current theme, filled by applyTheme.
     */
    static class ThemeColors {
        static Color color;
        static String accentColor;
        static String hoverTextColor;
        /**
         * The accent colour as an Android colour int, parsed by applyTheme from accentColor.
         */
        static int selectedTextColor;
        static int smartphoneIcon;
        static int networkIdleIcon;
        static int networkActiveIcon;
        static int browserActiveIcon;
    }

    /**
     * Order matters where one value feeds another: locale is built from language, and
     * applyLanguage and applyTheme run only after their values are loaded. A null language from
     * the database would throw in buildLocale, and a null theme would throw when applyTheme
     * unboxes it.
     */
    void init(Context context) {
        database = new SettingsDatabase(context);
        port = database.getPort();
        language = database.getLanguage();
        locale = buildLocale(language);
        theme = database.getTheme();
        passwordEnabled = database.getPasswordEnable();
        password = database.getPassword();
        applyLanguage(language, context);
        applyTheme(theme, context);
    }

    /**
     * Takes a stored code such as "de_DE" or the device form "en-US".
     */
    static Locale buildLocale(String language) {
        // Example: "de_DE" and "en-US" each split into two parts and give a language and country
        // locale, while "en" gives a language-only locale. Any parts after the second are ignored.
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    static void applyLanguage(String language, Context context) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        // Works on a copy, so the resources' own Configuration changes only through
        // updateConfiguration.
        configuration.setLocale(buildLocale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    static void applyTheme(Integer theme, Context context) {
        // theme must be 0 to 4, because it indexes Color.values() and both tables, and a larger
        // value throws ArrayIndexOutOfBoundsException. Example: theme 3 takes the fourth enum
        // constant, the fourth colour pair and the fourth icon row.
        ThemeColors.color = Color.values()[theme];
        ThemeColors.accentColor = themeColors[theme][0];
        ThemeColors.hoverTextColor = themeColors[theme][1];
        // Color.parseColor needs the leading "#", and the table stores only the hex digits.
        ThemeColors.selectedTextColor = android.graphics.Color.parseColor("#" + ThemeColors.accentColor);
        ThemeColors.smartphoneIcon = themeIcons[theme][0];
        ThemeColors.networkIdleIcon = themeIcons[theme][1];
        ThemeColors.networkActiveIcon = themeIcons[theme][2];
        ThemeColors.browserActiveIcon = themeIcons[theme][3];
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which gives false.
        return info != null && info.isConnected();
    }

    static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by fully qualified class name against every running service the system
            // returns; Integer.MAX_VALUE sets no limit on the count.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    static String getIpAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(manager.getConnectionInfo().getIpAddress());
    }
}
