/*
 * Runs the single screen of a Wi-Fi file server app: a side drawer switches among home, settings
 * and about panels, the home panel starts or stops WiFileService and shows its address, and the
 * settings panel edits port, password, language and theme. Shared state lives in static Settings
 * fields; each editor writes its value to Settings.database and then reloads the field from it.
 * onCreate must run first, because it calls Settings.init, looks up every view, fills spinners and
 * texts and registers two receivers. ActionReceiver handles refresh, folder-permission and port
 * broadcasts, and ConnectivityReceiver re-runs refreshServerState. Server toggles and language
 * changes send a WIDGET_UPDATE broadcast to both widget sizes.
 */
package com.tools.netgel.wifile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Main activity of the application.  Handles UI initialization, settings
// loading, language/theme selection, drawer navigation, network monitoring,
// and user interaction with server controls.
public class MainActivity extends Activity {

    /**
     * Action names registered in onCreate's IntentFilter and matched in ActionReceiver, so any
     * component that broadcasts one of these strings can make the activity refresh its UI, open
     * the folder picker or redisplay the port.
     */
    public static String actionRefreshActivity = "com.tools.netgel.wifile.ACTION_REFRESH_ACTIVITY";
    public static String actionOpenPermission = "com.tools.netgel.wifile.ACTION_OPEN_PERMISSION";
    public static String actionRefreshPort = "com.tools.netgel.wifile.ACTION_REFRESH_PORT";
    /**
     * Records whether connectivityReceiver is registered. onPause and onResume check it so that
     * unregisterReceiver is only called after a matching registration, and a second registration
     * is not made on resume. Being static, it is shared by every instance of the activity.
     */
    static Boolean receiverRegistered = false;
    /**
     * Shown in the about panel after the localized "version" label by updateAboutTexts.
     */
    static final String version = "1.6.0.0";
    /**
     * Milliseconds since the epoch, passed to Date and shown in the about panel as a date
     * formatted in the selected locale.
     */
    static final long buildTime = 1550361703347L;
    /**
     * Recipient placed in the mailto URI that SendMail builds.
     */
    static final String mailAddress = "developer@contact.example";
    private DrawerLayout drawerLayout;
    private LinearLayout drawerLinearLayout;
    private ImageView drawerImageView;
    private LinearLayout appLinearLayout;
    private LinearLayout homeLayout;
    private TextView homeText;
    private TextView homeBorderText;
    private LinearLayout settingsLayout;
    private TextView settingsText;
    private TextView settingsBorderText;
    private LinearLayout aboutLayout;
    private TextView aboutText;
    private TextView aboutBorderText;
    private ImageView smartphoneImage;
    private ImageView connectionImage;
    private ImageView browserImage;
    private TextView serverText;
    private TextView clickText;
    private TextView explainText;
    private TextView connectionStringText;
    /**
     * Assigned in onCreate only after the first refreshServerState call, which is why
     * refreshServerState checks it for null before stopping the service.
     */
    private Intent serviceIntent;
    ConnectivityReceiver connectivityReceiver;
    private ActionReceiver actionReceiver;
    private EditText portEdit;
    public CustomSpinnerWithClick languageSpinner;
    private TextView settingsTitleText;
    private TextView portLabel;
    private TextView customizationLabel;
    private TextView languageLabel;
    private TextView themeLabel;
    public CustomSpinnerWithClick themeSpinner;
    /**
     * Built once and reused by every openFolderPicker call; it asks the system document UI to let
     * the user choose a directory tree.
     */
    private Intent documentTreeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    /**
     * Remember the last tab passed to selectTab, so a drawer slide or a theme change can repaint
     * the same tab. They start true, but onCreate calls selectTab(true,false,false) before any
     * listener that reads them can fire.
     */
    private boolean homeSelected = true;
    private boolean settingsSelected = true;
    private boolean aboutSelected = true;

    /**
     * Stores the three flags, then paints only the first flag that is true, checked in the order
     * home, settings, about; if all are false the flags are stored but nothing is repainted. The
     * chosen item gets the dark_dark_gray background and the theme's selectedTextColor for its
     * text and border strip, and the other two get dark_gray with dark_white text. The about tab
     * also darkens the app background and switches the drawer icon to the white variant.
     * Settings.ThemeColors is read at call time, so calling this after applyTheme repaints with
     * the new accent colour.
     */
    private void selectTab(boolean homeChecked, boolean settingsChecked, boolean aboutChecked) {
        homeSelected = homeChecked;
        settingsSelected = settingsChecked;
        aboutSelected = aboutChecked;
        if (homeChecked) {
            appLinearLayout.setBackgroundColor(getResources().getColor(R.color.dark_dark_white));
            drawerImageView.setImageResource(R.drawable.menu_row_gray);
            homeText.setBackgroundColor(getResources().getColor(R.color.dark_dark_gray));
            homeText.setTextColor(Settings.ThemeColors.selectedTextColor);
            homeBorderText.setBackgroundColor(Settings.ThemeColors.selectedTextColor);
            settingsText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            settingsText.setTextColor(getResources().getColor(R.color.dark_white));
            settingsBorderText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            aboutText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            aboutText.setTextColor(getResources().getColor(R.color.dark_white));
            aboutBorderText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeLayout.setVisibility(View.VISIBLE);
            settingsLayout.setVisibility(View.GONE);
            aboutLayout.setVisibility(View.GONE);
        } else if (settingsChecked) {
            appLinearLayout.setBackgroundColor(getResources().getColor(R.color.dark_dark_white));
            drawerImageView.setImageResource(R.drawable.menu_row_gray);
            settingsText.setBackgroundColor(getResources().getColor(R.color.dark_dark_gray));
            settingsText.setTextColor(Settings.ThemeColors.selectedTextColor);
            settingsBorderText.setBackgroundColor(Settings.ThemeColors.selectedTextColor);
            homeText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeText.setTextColor(getResources().getColor(R.color.dark_white));
            homeBorderText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            aboutText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            aboutText.setTextColor(getResources().getColor(R.color.dark_white));
            aboutBorderText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeLayout.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.VISIBLE);
            aboutLayout.setVisibility(View.GONE);
        } else if (aboutChecked) {
            appLinearLayout.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            drawerImageView.setImageResource(R.drawable.menu_row_white);
            aboutText.setBackgroundColor(getResources().getColor(R.color.dark_dark_gray));
            aboutText.setTextColor(Settings.ThemeColors.selectedTextColor);
            aboutBorderText.setBackgroundColor(Settings.ThemeColors.selectedTextColor);
            settingsText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            settingsText.setTextColor(getResources().getColor(R.color.dark_white));
            settingsBorderText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeText.setTextColor(getResources().getColor(R.color.dark_white));
            homeBorderText.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeLayout.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);
            aboutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the home panel to the look of a stopped server first, then overwrites it for one of
     * three states. No network gives grey icons and network_down, and stops the service. Network
     * with the service running shows the address and active icons. Network with the service
     * stopped shows idle icons. Each image's tag is set to the same resource id, so the home click
     * handler can later compare tags to tell which state is shown.
     */
    private void refreshServerState() {
        // Caches the network state in Settings.networkAvailable; the connectionImage click handler
        // reads this cached value and does not check the network again.
        Settings.networkAvailable = Settings.isNetworkAvailable(getApplicationContext());
        smartphoneImage.setImageResource(Settings.ThemeColors.smartphoneIcon);
        smartphoneImage.setTag(Settings.ThemeColors.smartphoneIcon);
        serverText.setText(R.string.server_down);
        explainText.setVisibility(View.INVISIBLE);
        connectionStringText.setVisibility(View.INVISIBLE);
        browserImage.setImageResource(R.drawable.browser_gray);
        browserImage.setTag(R.drawable.browser_gray);
        if (Settings.networkAvailable) {
            smartphoneImage.setImageResource(Settings.ThemeColors.smartphoneIcon);
            smartphoneImage.setTag(Settings.ThemeColors.smartphoneIcon);
            if (Settings.isServiceRunning(getApplicationContext(),WiFileService.class)) {
                Settings.ipAddress = Settings.getIpAddress(getApplicationContext());
                String serverAddress = "http://" + Settings.ipAddress + ":" + Settings.port;
                serverText.setText(R.string.server_up);
                clickText.setText(R.string.click_stop);
                explainText.setVisibility(View.VISIBLE);
                connectionStringText.setVisibility(View.VISIBLE);
                explainText.setText(R.string.explain);
                connectionStringText.setText(serverAddress);
                connectionImage.setImageResource(Settings.ThemeColors.networkActiveIcon);
                connectionImage.setTag(Settings.ThemeColors.networkActiveIcon);
                browserImage.setImageResource(Settings.ThemeColors.browserActiveIcon);
                browserImage.setTag(Settings.ThemeColors.browserActiveIcon);
            } else {
                clickText.setText(R.string.click_start);
                connectionImage.setImageResource(Settings.ThemeColors.networkIdleIcon);
                connectionImage.setTag(Settings.ThemeColors.networkIdleIcon);
                browserImage.setImageResource(R.drawable.browser_gray);
                browserImage.setTag(R.drawable.browser_gray);
            }
        } else {
            // Null on the first call from onCreate, because serviceIntent is created later in
            // onCreate, so in that call the stop is skipped.
            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
            smartphoneImage.setImageResource(R.drawable.smartphone_gray);
            smartphoneImage.setTag(R.drawable.smartphone_gray);
            clickText.setText(R.string.no_connection);
            connectionImage.setImageResource(R.drawable.network_down);
            connectionImage.setTag(R.drawable.network_down);
            browserImage.setImageResource(R.drawable.browser_gray);
            browserImage.setTag(R.drawable.browser_gray);
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; onCreate uses the result to decide whether to
     * request it.
     */
    private boolean hasStoragePermission() {
        final int writePermission = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Request code 1. onCreate does not wait for the user's answer and goes on to create the
        // log folder straight away.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * The View parameter gives this the signature a layout onClick attribute calls. The drawer
     * opens after a 200 ms delay, and the soft keyboard is hidden so it does not stay over the
     * drawer; any failure in hiding it is logged and the drawer stays open.
     */
    public void OpenDrawable(View view) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(drawerLinearLayout);
                }
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if ((inputMethodManager != null) && (getCurrentFocus() != null)) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppLog.log("MainActivity.OpenDrawable.run",ex.getMessage());
                }
            }
        };
        // new Handler() binds to the calling thread's Looper, the UI thread when this runs from a
        // click, so the task may touch views.
        new Handler().postDelayed(task,200);
    }

    public void PrivacyPolicy(View view) {
        // WebActivity.url is a static field set before the check, and the same string is the one
        // tested for reachability.
        WebActivity.url = "https://privacy-policy.example/";
        PrivacyPolicyCheckTask checkTask = new PrivacyPolicyCheckTask(WebActivity.url);
        LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<Runnable>(80);
        // A new pool is built for every click. With 60 core threads, the task gets its own thread
        // instead of waiting in the 80-slot queue. The pool ends its threads once the task is done.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(60,80,10, TimeUnit.SECONDS,linkedBlockingQueue);
        checkTask.executeOnExecutor(threadPoolExecutor);
        // shutdown stops new submissions while the task already handed over still runs to
        // completion.
        threadPoolExecutor.shutdown();
    }

    @SuppressLint("StaticFieldLeak")
    protected class PrivacyPolicyCheckTask extends AsyncTask<Void,Void,Void> {
        private String url;

        PrivacyPolicyCheckTask(String url) {
            this.url = url;
        }

        /**
         * Sends a HEAD request so that no body is downloaded. Only a 404 response counts as
         * unreachable: 200, 301 or 500 all give true. Any exception, such as no network or an
         * unknown host, leaves the starting false.
         */
        private boolean isUrlReachable(String url) {
            boolean reachable = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                int responseCode = connection.getResponseCode();
                reachable = (responseCode != HttpURLConnection.HTTP_NOT_FOUND);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return reachable;
        }

        @Override
        protected Void doInBackground(Void... v) {
            boolean reachable = isUrlReachable(url);
            if (reachable) {
                runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getBaseContext(), WebActivity.class);
                            startActivity(intent);
                        }
                    }
                );
            } else {
                runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_privacy_policy_available),Toast.LENGTH_SHORT).show();
                        }
                    }
                );
            }
            return null;
        }
    }

    /**
     * Tries the store app's market: scheme first. If no app handles it, the web store page is
     * tried, and if that also has no handler a toast is shown instead of letting the exception end
     * the activity.
     */
    public void RateApp(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (ActivityNotFoundException ex1) {
                Toast.makeText(this, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI narrows the choice to mail apps; the chooser title comes
     * from the current locale's strings.
     */
    public void SendMail(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailAddress, null));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_mail)));
    }

    /**
     * Builds the language list keyed 0 to 8. A TreeMap iterates by key, so each key equals the row
     * position, and the switch below depends on that order: de_DE is 0, en_GB is 2, tr_TR is 8.
     * The names are read from resources on every call, so onSpinnerClosed calls this again after a
     * language change to show them in the new language. Each call creates a new adapter and a new
     * listener.
     */
    public void setupLanguageSpinner() {
        Map<Integer,LanguageItem> entityMap = new TreeMap<Integer,LanguageItem>();
        entityMap.put(0, new LanguageItem("de_DE", getResources().getString(R.string.german)));
        entityMap.put(1, new LanguageItem("el_GR", getResources().getString(R.string.greek)));
        entityMap.put(2, new LanguageItem("en_GB", getResources().getString(R.string.english_gb)));
        entityMap.put(3, new LanguageItem("en_US", getResources().getString(R.string.english_us)));
        entityMap.put(4, new LanguageItem("es_ES", getResources().getString(R.string.spanish_es)));
        entityMap.put(5, new LanguageItem("it_IT", getResources().getString(R.string.italian)));
        entityMap.put(6, new LanguageItem("pl_PL", getResources().getString(R.string.polish)));
        entityMap.put(7, new LanguageItem("ru_RU", getResources().getString(R.string.russian)));
        entityMap.put(8, new LanguageItem("tr_TR", getResources().getString(R.string.turkish)));
        try {
            LanguageAdapter languages = new LanguageAdapter(this, R.layout.language, entityMap);
            languageSpinner = findViewById(R.id.spinnerLanguage);
            languageSpinner.setAdapter(languages);
            languageSpinner.setSpinnerEventsListener(
                new CustomSpinnerWithClick.SpinnerEventsListener () {
                    @Override
                    public void onSpinnerOpened(Spinner spinner) {
                    }

                    @Override
                    public void onSpinnerClosed(Spinner spinner) {
                        // Settings.language was already set by the row click in LanguageAdapter.
                        // Here it is stored, turned into a locale and applied before the setup and
                        // update calls, because those read strings that must come from the new
                        // locale. Both widget providers are then told to redraw.
                        Settings.database.setLanguage(Settings.language);
                        Settings.locale = Settings.buildLocale(Settings.language);
                        Settings.applyLanguage(Settings.language,getBaseContext());
                        setupLanguageSpinner();
                        setupThemeSpinner();
                        updateMenuTexts();
                        updateSettingsTexts();
                        updateAboutTexts();
                        // The extra carries the ids of every placed instance of that widget
                        // provider, so all of them receive the update.
                        Intent intent1x1 = new Intent(getApplicationContext(),WiFileWidget1x1.class);
                        intent1x1.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                        intent1x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WiFileWidget1x1.class)));
                        sendBroadcast(intent1x1);
                        Intent intent4x1 = new Intent(getApplicationContext(),WiFileWidget4x1.class);
                        intent4x1.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                        intent4x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(),WiFileWidget4x1.class)));
                        sendBroadcast(intent4x1);
                    }
                }
            );
            // The constructor already loaded the same map, so the list is cleared before
            // refilling; without clearItems every language would appear twice.
            languages.clearItems();
            languages.addItems(entityMap);
            languages.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.log("MainActivity.languages",ex.getMessage());
        }
        // Turns the stored language code into a row position; for example, ru_RU selects row 7.
        // en_GB and any code not listed fall through to row 2.
        switch(Settings.language) {
            case "el_GR":
                languageSpinner.setSelection(1);
                break;
            case "en_US":
                languageSpinner.setSelection(3);
                break;
            case "de_DE":
                languageSpinner.setSelection(0);
                break;
            case "es_ES":
                languageSpinner.setSelection(4);
                break;
            case "it_IT":
                languageSpinner.setSelection(5);
                break;
            case "pl_PL":
                languageSpinner.setSelection(6);
                break;
            case "ru_RU":
                languageSpinner.setSelection(7);
                break;
            case "tr_TR":
                languageSpinner.setSelection(8);
                break;
            default:
                languageSpinner.setSelection(2);
        }
    }

    /**
     * setText triggers portEdit's TextWatcher once it is attached, so showing a port also writes
     * it back to the database and reloads Settings.port.
     */
    public void showPort(int value) {
        portEdit.setText(String.valueOf(value));
    }

    // Closes an open spinner popup through Spinner's hidden onDetachedFromWindow.
    protected void detachSpinner(Spinner spinner){
        try {
            Class<?> classObject = Spinner.class;
            Method onDetachMethod = classObject.getDeclaredMethod("onDetachedFromWindow");
            onDetachMethod.setAccessible(true);
            // Any reflection failure, such as the method not being found, is only printed, and the
            // popup stays as it is.
            onDetachMethod.invoke(spinner);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A TreeMap keyed by Color orders the rows by Color's natural ordering, not by the order of
     * the put calls. Settings.theme is used directly as a row position, so stored theme values
     * must match that ordering. As with languages, this runs again after each change.
     */
    public void setupThemeSpinner() {
        Map<Color,ThemeItem> entityMap = new TreeMap<Color,ThemeItem>();
        entityMap.put(Color.Yellow, new ThemeItem(R.drawable.yellow, getResources().getString(R.string.yellow)));
        entityMap.put(Color.Orange, new ThemeItem(R.drawable.orange, getResources().getString(R.string.orange)));
        entityMap.put(Color.Red, new ThemeItem(R.drawable.red, getResources().getString(R.string.red)));
        entityMap.put(Color.Green, new ThemeItem(R.drawable.green, getResources().getString(R.string.green)));
        entityMap.put(Color.Blue, new ThemeItem(R.drawable.blue, getResources().getString(R.string.blue)));
        try {
            ThemeAdapter themes = new ThemeAdapter(this, R.layout.theme, entityMap);
            themeSpinner = findViewById(R.id.spinnerTheme);
            themeSpinner.setAdapter(themes);
            themeSpinner.setSpinnerEventsListener(
                new CustomSpinnerWithClick.SpinnerEventsListener () {
                    @Override
                    public void onSpinnerOpened(Spinner spinner) {
                    }

                    @Override
                    public void onSpinnerClosed(Spinner spinner) {
                        // Settings.theme was already set to the clicked row by ThemeAdapter. It is
                        // stored, applied, the spinner is rebuilt and the current tab is repainted
                        // so the border and selected text take the new accent colour.
                        Settings.database.setTheme(Settings.theme);
                        Settings.applyTheme(Settings.theme,getBaseContext());
                        setupThemeSpinner();
                        selectTab(homeSelected,settingsSelected,aboutSelected);
                    }
                }
            );
            themes.clearItems();
            themes.addItems(entityMap);
            themes.notifyDataSetChanged();
            // Reloads the stored theme before selecting it, so the spinner shows the persisted
            // value; it must be a valid row index from 0 to 4.
            Settings.theme = Settings.database.getTheme();
            themeSpinner.setSelection(Settings.theme);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.log("MainActivity.themes",ex.getMessage());
        }
    }

    /**
     * Re-reads the drawer labels so they follow a language change without recreating the activity.
     */
    public void updateMenuTexts() {
        homeText.setText(getResources().getString(R.string.home));
        settingsText.setText(getResources().getString(R.string.settings));
        aboutText.setText(getResources().getString(R.string.about));
    }

    /**
     * Same for the settings panel labels, called after each language change.
     */
    public void updateSettingsTexts() {
        settingsTitleText.setText(getResources().getString(R.string.settings));
        portLabel.setText(getResources().getString(R.string.port));
        customizationLabel.setText(getResources().getString(R.string.customization));
        languageLabel.setText(getResources().getString(R.string.language));
        themeLabel.setText(getResources().getString(R.string.theme));
    }

    /**
     * Looks the about-panel views up on every call, because they are not kept in fields.
     */
    public void updateAboutTexts() {
        TextView textViewVersion = findViewById(R.id.textViewVersion);
        textViewVersion.setText(getResources().getString(R.string.version) + " " + version);
        TextView textViewBuild = findViewById(R.id.textViewBuild);
        Date date = new Date(buildTime);
        // The pattern "d MMMM y" with Settings.locale prints the day number, the full month name
        // in the chosen language and the year.
        textViewBuild.setText(getResources().getString(R.string.build) + " " + new SimpleDateFormat("d MMMM y",Settings.locale).format(date));
        TextView textViewMail = findViewById(R.id.textViewMail);
        textViewMail.setText(getResources().getString(R.string.mail));
        TextView textViewMailDetails = findViewById(R.id.textViewMailDetails);
        textViewMailDetails.setText(getResources().getString(R.string.mail_details));
        TextView textViewRate = findViewById(R.id.textViewRate);
        textViewRate.setText(getResources().getString(R.string.rate));
        TextView textViewRateDetails = findViewById(R.id.textViewRateDetails);
        textViewRateDetails.setText(getResources().getString(R.string.rate_details));
        TextView textViewPrivacyPolicy = findViewById(R.id.textViewPrivacyPolicy);
        textViewPrivacyPolicy.setText(getResources().getString(R.string.privacy_policy));
    }

    /**
     * Request code 42; onActivityResult does not check the request code, so any result with
     * RESULT_OK and a URI is treated as a chosen tree.
     */
    public void openFolderPicker() {
        startActivityForResult(documentTreeIntent, 42);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                // Read and write flags are combined with a bitwise OR.
                // takePersistableUriPermission keeps access to the chosen tree after the app
                // restarts.
                grantUriPermission(getPackageName(),treeUri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setStatusBarColor needs API 21, hence the version check; older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_dark_gray));
        }
        // Must run before anything that reads Settings, including selectTab's theme colours and
        // refreshServerState.
        new Settings().init(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Each slide event repaints the stored tab, so the drawer entries show the current
        // selection while the drawer opens.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View view, float v) {
                selectTab(homeSelected,settingsSelected,aboutSelected);
            }
            public void onDrawerOpened(View view) {
            }
            public void onDrawerClosed(View view) {
            }
            public void onDrawerStateChanged(int status) {
            }
        });
        drawerLinearLayout = findViewById(R.id.drawerLinearLayout);
        drawerImageView = findViewById(R.id.drawerImageView);
        TextView deviceTextView = findViewById(R.id.textView);
        // Labels the drawer header with the device model name.
        deviceTextView.setText(Build.MODEL);
        appLinearLayout = findViewById(R.id.linearLayoutApp);
        homeLayout = findViewById(R.id.linearLayoutHome);
        homeText = findViewById(R.id.homeTextView);
        homeBorderText = findViewById(R.id.homeBorderTextView);
        settingsLayout = findViewById(R.id.linearLayoutSettings);
        settingsText = findViewById(R.id.settingsTextView);
        settingsBorderText = findViewById(R.id.settingsBorderTextView);
        aboutLayout = findViewById(R.id.linearLayoutAbout);
        aboutText = findViewById(R.id.aboutTextView);
        aboutBorderText = findViewById(R.id.aboutBorderTextView);
        smartphoneImage = findViewById(R.id.imageViewSmartphone);
        connectionImage = findViewById(R.id.imageViewConnection);
        browserImage = findViewById(R.id.imageViewBrowser);
        serverText = findViewById(R.id.textViewServer);
        clickText = findViewById(R.id.textViewClick);
        explainText = findViewById(R.id.textViewExplain);
        connectionStringText = findViewById(R.id.textViewConnectionString);
        settingsTitleText = findViewById(R.id.textViewSettings);
        portLabel = findViewById(R.id.textViewPort);
        customizationLabel = findViewById(R.id.textViewCustom);
        languageLabel = findViewById(R.id.textViewLanguage);
        themeLabel = findViewById(R.id.textViewTheme);
        // Shows the home panel first and sets the tab flags that later repaints rely on.
        selectTab(true,false,false);
        homeText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(true,false,false);
                    smartphoneImage.setImageResource(Settings.ThemeColors.smartphoneIcon);
                    smartphoneImage.setTag(Settings.ThemeColors.smartphoneIcon);
                    // Uses the tags set by refreshServerState and the toggle handler to tell if
                    // the network was down, so the icons are restored without a new network check.
                    if (connectionImage.getTag().equals(R.drawable.network_down)) {
                        smartphoneImage.setImageResource(R.drawable.smartphone_gray);
                        smartphoneImage.setTag(R.drawable.smartphone_gray);
                        connectionImage.setImageResource(R.drawable.network_down);
                        connectionImage.setTag(R.drawable.network_down);
                    } else {
                        // The running state is read from the service, as refreshServerState
                        // does, whatever language the shown text is in.
                        if (!Settings.isServiceRunning(getApplicationContext(),WiFileService.class)) {
                            connectionImage.setImageResource(Settings.ThemeColors.networkIdleIcon);
                            connectionImage.setTag(Settings.ThemeColors.networkIdleIcon);
                        } else {
                            connectionImage.setImageResource(Settings.ThemeColors.networkActiveIcon);
                            connectionImage.setTag(Settings.ThemeColors.networkActiveIcon);
                        }
                    }
                    // A grey browser icon stays grey; any other icon is set to the current theme's
                    // active icon, so a theme change made on another tab shows up here.
                    if (browserImage.getTag().equals(R.drawable.browser_gray)) {
                        browserImage.setImageResource(R.drawable.browser_gray);
                        browserImage.setTag(R.drawable.browser_gray);
                    } else {
                        browserImage.setImageResource(Settings.ThemeColors.browserActiveIcon);
                        browserImage.setTag(Settings.ThemeColors.browserActiveIcon);

                    }
                    drawerLayout.closeDrawers();
                }
            }
        );
        settingsText.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(false,true,false);
                    drawerLayout.closeDrawers();
                }
            }
        );
        aboutText.setOnClickListener(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false,false,true);
                drawerLayout.closeDrawers();
            }
        });
        // Runs before serviceIntent exists, so with no network this call only draws the offline
        // state and does not stop the service.
        refreshServerState();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.actionRefreshActivity);
        intentFilter.addAction(MainActivity.actionOpenPermission);
        intentFilter.addAction(MainActivity.actionRefreshPort);
        // This receiver is registered once here and unregistered in onDestroy. onPause and
        // onResume manage only the connectivity receiver.
        actionReceiver = new ActionReceiver();
        registerReceiver(actionReceiver, intentFilter);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Marks the connectivity receiver as registered so the first onPause unregisters it.
        receiverRegistered = true;
        try {
            serviceIntent = new Intent(this, WiFileService.class);
            connectionImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relies on the network state cached by the last refreshServerState; while
                        // it is false, taps on the icon do nothing.
                        if (Settings.networkAvailable) {
                            if (Settings.isServiceRunning(getApplicationContext(),WiFileService.class)) {
                                // The UI is switched to stopped before stopService is called.
                                serverText.setText(R.string.server_down);
                                clickText.setText(R.string.click_start);
                                explainText.setVisibility(View.INVISIBLE);
                                connectionStringText.setVisibility(View.INVISIBLE);
                                connectionImage.setImageResource(Settings.ThemeColors.networkIdleIcon);
                                connectionImage.setTag(Settings.ThemeColors.networkIdleIcon);
                                browserImage.setImageResource(R.drawable.browser_gray);
                                browserImage.setTag(R.drawable.browser_gray);
                                stopService(serviceIntent);
                            } else {
                                // The UI is switched to running before WiFileStartTask starts the
                                // server. The task gets the application context, so it does not
                                // hold this activity.
                                Settings.ipAddress = Settings.getIpAddress(getApplicationContext());
                                String serverAddress = "http://" + Settings.ipAddress + ":" + Settings.port;
                                serverText.setText(R.string.server_up);
                                clickText.setText(R.string.click_stop);
                                explainText.setVisibility(View.VISIBLE);
                                connectionStringText.setVisibility(View.VISIBLE);
                                explainText.setText(R.string.explain);
                                connectionStringText.setText(serverAddress);
                                connectionImage.setImageResource(Settings.ThemeColors.networkActiveIcon);
                                connectionImage.setTag(Settings.ThemeColors.networkActiveIcon);
                                browserImage.setImageResource(Settings.ThemeColors.browserActiveIcon);
                                browserImage.setTag(Settings.ThemeColors.browserActiveIcon);
                                WiFileStartTask startTask = new WiFileStartTask(getApplicationContext());
                                startTask.execute();
                                try {
                                    // Pauses the UI thread for 100 ms after starting the task,
                                    // before the widgets are told to update.
                                    Thread.sleep(100);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Both widget sizes are told to redraw after either a start or a stop.
                            Intent intent1x1 = new Intent(getApplicationContext(),WiFileWidget1x1.class);
                            intent1x1.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                            intent1x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WiFileWidget1x1.class)));
                            sendBroadcast(intent1x1);
                            Intent intent4x1 = new Intent(getApplicationContext(),WiFileWidget4x1.class);
                            intent4x1.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                            intent4x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WiFileWidget4x1.class)));
                            sendBroadcast(intent4x1);
                        }
                    }
                }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The watcher is attached before showPort runs later in onCreate, so the initial port
        // display also writes the port to the database.
        portEdit = findViewById(R.id.editTextPort);
        portEdit.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty or non-numeric text makes parseInt throw. The exception is logged and
                    // Settings.port is not reloaded, so it keeps its previous value; for example,
                    // typing "80a" after "80" leaves the port at 80.
                    try {
                        if (editable != null) {
                            Settings.database.setPort(Integer.parseInt(editable.toString()));
                        }
                        Settings.port = Settings.database.getPort();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLog.log("MainActivity.onCreate.afterTextChanged",ex.getMessage());
                    }
                }
            }
        );
        final EditText passwordEdit = findViewById(R.id.editTextPassword);
        // The text is set before the watcher is attached, so filling in the stored password does
        // not write it back to the database.
        passwordEdit.setText(Settings.password);
        passwordEdit.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        if (editable != null) {
                            // Any text, including an empty string, is stored as the password, and
                            // the field is then reloaded from the database.
                            Settings.database.setPassword(editable.toString());
                        }
                        Settings.password = Settings.database.getPassword();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLog.log("MainActivity.onCreate.afterTextChanged",ex.getMessage());
                    }
                }
            }
        );
        final Switch passwordSwitchEnable = findViewById(R.id.switchPasswordEnable);
        // The flag is stored as an int; 0 means disabled and any other value means enabled. The
        // switch is set before its listener is attached, so this does not write to the database.
        if (Settings.passwordEnabled == 0) {
            passwordSwitchEnable.setChecked(false);
        } else {
            passwordSwitchEnable.setChecked(true);
        }
        passwordSwitchEnable.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener () {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Turning the switch off greys out and disables the password field and stores
                    // 0; turning it on re-enables it and stores 1. Settings.passwordEnabled is
                    // then reloaded from the database.
                    if (!isChecked) {
                        passwordEdit.setEnabled(false);
                        passwordEdit.setTextColor(getResources().getColor(R.color.light_gray));
                        Settings.database.setPasswordEnable(0);
                    } else {
                        passwordEdit.setEnabled(true);
                        passwordEdit.setTextColor(getResources().getColor(R.color.dark_gray));
                        Settings.database.setPasswordEnable(1);
                    }
                    Settings.passwordEnabled = Settings.database.getPasswordEnable();
                }
            }
        );
        // The port shown comes from Settings after init; the watcher attached above writes it
        // straight back to the database.
        showPort(Settings.port);
        setupLanguageSpinner();
        setupThemeSpinner();
        updateMenuTexts();
        updateSettingsTexts();
        updateAboutTexts();
        // The permission request is sent without waiting for its answer before the folder step
        // below.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
        try {
            // The log folder path is the external storage root plus SettingsDatabase.logPath;
            // mkdirs also creates any missing parent folders, and a failure is only printed.
            File directory = new File(Environment.getExternalStorageDirectory().getPath() + SettingsDatabase.logPath);
            if (!directory.exists()) {
                directory.mkdirs();
                AppLog.log("MainActivity.onCreate","Create folders");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Stops connectivity refreshes while the activity is not in the foreground; the flag makes
        // sure only a registered receiver is removed.
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver object is created for each registration after a pause.
        if (!receiverRegistered) {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration of actionReceiver in onCreate.
        unregisterReceiver(actionReceiver);
    }



    /**
     * Handles the three custom actions with separate checks. The refresh re-applies the language
     * and theme already held in Settings, rebuilds the spinners and texts, and redraws the server
     * state; the whole refresh is posted with runOnUiThread. Exceptions from any branch are only
     * printed.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (actionRefreshActivity.equals(intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Settings.applyLanguage(Settings.language,getBaseContext());
                            Settings.applyTheme(Settings.theme,getBaseContext());
                            setupLanguageSpinner();
                            setupThemeSpinner();
                            updateMenuTexts();
                            updateSettingsTexts();
                            updateAboutTexts();
                            refreshServerState();
                        }
                    });
                }
                if (intent.getAction().equals(MainActivity.actionOpenPermission)) {
                    // Starts the system folder picker; the chosen tree's permission is kept in
                    // onActivityResult.
                    openFolderPicker();
                }
                if (intent.getAction().equals(MainActivity.actionRefreshPort)) {
                    // Shows Settings.port, which the sender is expected to have updated; the port
                    // watcher then stores it again.
                    showPort(Settings.port);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Any connectivity broadcast redraws the home panel with refreshServerState, which also stops
     * the service when no network is left; errors are logged rather than thrown.
     */
    private class ConnectivityReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshServerState();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.log("MainActivity.NetworkChangeReceiver.onReceive ERROR:",ex.getMessage());
            }
        }
    }

    /**
     * One theme row: a drawable resource for the colour swatch and its localized name.
     */
    private class ThemeItem {
        int colorRes;
        String label;

        ThemeItem(int colorRes, String label) {
            super();
            this.colorRes = colorRes;
            this.label = label;
        }
    }

    /**
     * Copies the map's entries into a list so rows can be reached by position; the position is
     * also the value stored as Settings.theme.
     */
    private class ThemeAdapter extends BaseAdapter {
        private Context context;
        private int layout;
        private ArrayList<Map.Entry<Color,ThemeItem>> itemList;

        ThemeAdapter(Context context, int layout, Map<Color,ThemeItem> items) {
            this.context = context;
            this.layout = layout;
            this.itemList = new ArrayList<Map.Entry<Color,ThemeItem>>();
            this.itemList.addAll(items.entrySet());
        }

        public Map.Entry<Color, ThemeItem> getEntry(int position) {
            return itemList.get(position);
        }

        void clearItems() {
            itemList.clear();
        }

        public void addItems(Map<Color,ThemeItem> items) {
            itemList.addAll(items.entrySet());
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(final int position) {
            return getEntry(position);
        }

        /**
         * Every row reports id 0; selection in this activity works by position only.
         */
        @Override
        public long getItemId(int id) {
            return 0;
        }

        /**
         * Reuses a recycled row's cached child views through the holder kept in its tag, and
         * inflates a new row only when none is given. The click listener is replaced on every bind
         * so that it captures this row's position. A click sets Settings.theme before selecting
         * the row, then opens the spinner if it is closed or closes it through detachSpinner if it
         * is open; closing triggers onSpinnerClosed, which stores the theme.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ThemeViewHolder holderReference;
            if (convertView == null) {
                Activity activity = (Activity) context;
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(layout, viewGroup, false);
                holderReference = new ThemeViewHolder();
                holderReference.icon = convertView.findViewById(R.id.imageViewColor);
                holderReference.label = convertView.findViewById(R.id.textViewColor);
                holderReference.container = convertView.findViewById(R.id.linearLayoutTheme);
                convertView.setTag(holderReference);
            } else {
                holderReference = (ThemeViewHolder) convertView.getTag();
            }
            final Map.Entry<Color, ThemeItem> entry = getEntry(position);
            holderReference.icon.setImageResource(entry.getValue().colorRes);
            holderReference.label.setText(entry.getValue().label);
            holderReference.container.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        Settings.theme = position;
                        themeSpinner.setSelection(position);
                        runOnUiThread(
                            new Runnable () {
                                @Override
                                public void run () {
                                    if (!themeSpinner.isOpened()) {
                                        themeSpinner.performClick();
                                    } else {
                                        detachSpinner(themeSpinner);
                                    }
                                }
                            }
                        );
                    }
                }
            );
            return convertView;
        }

        /**
         * Caches the row's icon, label and click container so findViewById runs only when a row is
         * first inflated.
         */
        class ThemeViewHolder {
            ImageView icon;
            TextView label;
            LinearLayout container;
        }
    }

    /**
     * One language row: the locale code stored in Settings.language and its localized display
     * name.
     */
    private class LanguageItem {
        String code;
        String name;

        LanguageItem(String code, String name) {
            super();
            this.code = code;
            this.name = name;
        }
    }

    /**
     * Works like ThemeAdapter, but rows show the name, code and position, and a click stores the
     * language code instead of the position.
     */
    private class LanguageAdapter extends BaseAdapter {
        private Context context;
        private int layout;
        private ArrayList<Map.Entry<Integer,LanguageItem>> itemList;

        LanguageAdapter(Context context, int layout, Map<Integer,LanguageItem> items) {
            this.context = context;
            this.layout = layout;
            this.itemList = new ArrayList<Map.Entry<Integer,LanguageItem>>();
            this.itemList.addAll(items.entrySet());
        }

        public Map.Entry<Integer, LanguageItem> getEntry(int position) {
            return itemList.get(position);
        }

        void clearItems() {
            itemList.clear();
        }

        public void addItems(Map<Integer,LanguageItem> items) {
            itemList.addAll(items.entrySet());
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        /**
         * As in ThemeAdapter, recycled rows reuse their holder, and the listener is rebound on
         * every call so it captures this row's entry.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            LanguageViewHolder holderReference;
            if (convertView == null) {
                Activity activity = (Activity) context;
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(layout, viewGroup, false);
                holderReference = new LanguageViewHolder();
                holderReference.name = convertView.findViewById(R.id.textViewLanguageName);
                holderReference.code = convertView.findViewById(R.id.textViewLanguageCode);
                holderReference.position = convertView.findViewById(R.id.textViewLanguagePosition);
                holderReference.container = convertView.findViewById(R.id.linearLayoutLanguage);
                convertView.setTag(holderReference);
            } else {
                holderReference = (LanguageViewHolder) convertView.getTag();
            }
            final Map.Entry<Integer, LanguageItem> entry = getEntry(position);
            holderReference.name.setText(entry.getValue().name);
            holderReference.code.setText(entry.getValue().code);
            holderReference.position.setText(String.valueOf(position));
            holderReference.container.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        // The code, for example "it_IT", is what is stored; onSpinnerClosed saves
                        // it and applies the locale.
                        Settings.language = entry.getValue().code;
                        languageSpinner.setSelection(position);
                        runOnUiThread(
                            new Runnable () {
                                @Override
                                public void run () {
                                    if (!languageSpinner.isOpened()) {
                                        languageSpinner.performClick();
                                    } else {
                                        detachSpinner(languageSpinner);
                                    }
                                }
                            }
                        );
                    }
                }
            );
            return convertView;
        }

        /**
         * Caches the row's text views and container so lookups run only once per inflated row.
         */
        class LanguageViewHolder {
            TextView code;
            TextView name;
            TextView position;
            LinearLayout container;
        }
    }

}
