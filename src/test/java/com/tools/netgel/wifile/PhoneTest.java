/*
 * Drives the app the way a person would, by sending text commands such as tap, type, pick, network
 * and widget to a PhoneHost. Results are read back from views, from the host's rendered screen
 * text, from the stored Settings database and from the latest toast. Each test gets a fresh host
 * from open and releases it in close. The helpers chain: setPort gets a free port, types it on the
 * settings tab and returns home, and startServer then taps the connection icon. Server state is
 * checked both through the service's running flag and through a real HTTP request to the loopback
 * address.
 */
package com.tools.netgel.wifile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/**
 * The phone's jobs, each started as a person starts it, through the host.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * Replaced before every test by open; every helper and assertion reads through it.
     */
    PhoneHost phone;

    @Before
    public void open() throws Exception {
        phone = PhoneHost.start();
    }

    @After
    public void close() {
        // JUnit runs this after failing tests too, so a started server or service is always handed
        // back to the host's stop.
        phone.stop();
    }

    static int freePort() throws IOException {
        // Binding to port 0 makes the system choose an unused port, and try-with-resources closes
        // the socket so the app's server can bind that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Sets a free port on the settings tab and starts the server with a tap; returns the port.
     */
    static int startServer(PhoneHost phone) throws Exception {
        int port = setPort(phone);
        phone.command("tap imageViewConnection");
        return port;
    }

    static int setPort(PhoneHost phone) throws Exception {
        int port = freePort();
        tab(phone, "settingsTextView");
        phone.command("type editTextPort " + port);
        // Returns to the home tab because callers tap imageViewConnection next, and that icon
        // belongs to the home layout.
        tab(phone, "homeTextView");
        return port;
    }

    /**
     * Opens the drawer with the menu button and taps a tab.
     */
    static void tab(PhoneHost phone, String tab) throws Exception {
        // The tab entries sit inside the drawer, so the menu button is tapped first.
        phone.command("tap drawerImageView");
        phone.command("tap " + tab);
    }

    String text(String idName) {
        View view = phone.view(idName);
        // Gives null when the id is not in the current layout, so absence can be asserted as well;
        // the cast fails if the id names a view that is not a TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    boolean running() {
        // Asks the service state directly rather than the screen, so the UI and the real service
        // are checked independently.
        return Settings.isServiceRunning(phone.app, WiFileService.class);
    }

    static int get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // For error status codes getInputStream throws, so a failed request ends the test with an
        // IOException instead of returning a code; the body is drained before the code is read.
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
        return connection.getResponseCode();
    }

    @Test
    public void opensOnHomeWithDeviceModelAndServerState() {
        assertTrue(phone.front() instanceof MainActivity);
        assertEquals(Build.MODEL, text("textView"));
        assertEquals("Server is stopped", text("textViewServer"));
        assertNotNull(phone.view("linearLayoutHome"));
        // phone.view returns null for the settings layout because only the home tab is inflated at
        // start.
        assertEquals(null, phone.view("linearLayoutSettings"));
    }

    @Test
    public void connectionTapStartsServerShowsAddressAndSecondTapStops() throws Exception {
        int port = startServer(phone);
        assertTrue(running());
        assertEquals("http://127.0.0.1:" + port, text("textViewConnectionString"));
        // The screen text includes the notification line, so this checks that the running service
        // posted its address.
        assertTrue(phone.screen().contains("notification: WiFile http://127.0.0.1:" + port));
        // Both widgets follow the phone's tap.
        assertTrue(phone.screen().contains("[widget 1x1]\nappwidget_image: on_red\n[widget 4x1]\nappwidget_image: on_red\nappwidget_text_up: WiFile\nappwidget_text_down: http://127.0.0.1:" + port));
        // A real request to /about proves that the server listens on the chosen port.
        assertEquals(200, get("http://127.0.0.1:" + port + "/about"));

        // The same icon toggles, so a second tap stops the server.
        phone.command("tap imageViewConnection");
        assertFalse(running());
        assertEquals("Server is stopped", text("textViewServer"));
        assertEquals(null, phone.view("textViewConnectionString"));
        assertTrue(phone.screen().contains("[widget 1x1]\nappwidget_image: off_red\n[widget 4x1]\nappwidget_image: off_red\nappwidget_text_up: WiFile\nappwidget_text_down: http://\n"));
    }

    @Test
    public void drawerOpensAndSwitchesTabs() throws Exception {
        phone.command("tap drawerImageView");
        DrawerLayout drawer = phone.front().findViewById(R.id.drawer_layout);
        // Checks the drawer through the DrawerLayout itself rather than through the screen text.
        assertTrue(drawer.isDrawerOpen(phone.front().findViewById(R.id.drawerLinearLayout)));

        // The drawer is already open here, so a plain tap suffices instead of tab.
        phone.command("tap settingsTextView");
        assertNotNull(phone.view("linearLayoutSettings"));
        assertEquals(null, phone.view("linearLayoutHome"));
        tab(phone, "aboutTextView");
        assertNotNull(phone.view("linearLayoutAbout"));
        tab(phone, "homeTextView");
        assertNotNull(phone.view("linearLayoutHome"));
        // Choosing a tab closes the drawer again.
        assertFalse(drawer.isDrawerOpen(phone.front().findViewById(R.id.drawerLinearLayout)));
    }

    @Test
    public void portIsStoredAndAnEmptyEntryKeepsTheOldPort() throws Exception {
        tab(phone, "settingsTextView");
        phone.command("type editTextPort 9090");
        assertEquals(9090, Settings.database.getPort());
        // A type command with no text leaves the field empty; both the stored port and
        // Settings.port keep 9090.
        phone.command("type editTextPort");
        assertEquals(9090, Settings.database.getPort());
        assertEquals(9090, Settings.port);
    }

    @Test
    public void passwordSwitchAndTextAreStored() throws Exception {
        tab(phone, "settingsTextView");
        phone.command("tap switchPasswordEnable");
        // The switch is stored as the Integer 1 or 0, not as a boolean.
        assertEquals(Integer.valueOf(1), Settings.database.getPasswordEnable());
        phone.command("type editTextPassword secret");
        assertEquals("secret", Settings.database.getPassword());
        phone.command("tap switchPasswordEnable");
        assertEquals(Integer.valueOf(0), Settings.database.getPasswordEnable());
    }

    @Test
    public void languageRowIsStoredAndRelabelsTheScreenInGerman() throws Exception {
        tab(phone, "settingsTextView");
        // Row 0 of the language spinner is stored as "de_DE" and relabels both the settings tab
        // and the drawer entries.
        phone.command("pick spinnerLanguage 0");
        assertEquals("de_DE", Settings.database.getLanguage());
        assertEquals("Sprache", text("textViewLanguage"));
        assertEquals("Einstellungen", ((TextView) phone.front().findViewById(R.id.settingsTextView)).getText().toString());
        assertTrue(phone.screen().contains("spinnerLanguage: textViewLanguageName: Deutsch"));
        // The home tab still shows the stopped server.
        tab(phone, "homeTextView");
        assertTrue(phone.screen().contains("imageViewConnection: network_idle_red"));
        tab(phone, "aboutTextView");
        assertTrue(text("textViewBuild").matches("Build 1[67] Februar 2019"));
        // With the network off, a 1x1 widget tap gives the no-connection toast in German, so the
        // stored language also reaches the widget code.
        phone.command("network off");
        phone.command("widget 1x1");
        assertEquals("Keine Verbindung", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeRowIsStoredAndRecoloursTabsAndIcons() throws Exception {
        tab(phone, "settingsTextView");
        // Row 4 is stored as the number 4, and the tab text colour and the home icon's suffix both
        // change to match.
        phone.command("pick spinnerTheme 4");
        assertEquals(Integer.valueOf(4), Settings.database.getTheme());
        assertEquals(android.graphics.Color.parseColor("#3498db"), ((TextView) phone.front().findViewById(R.id.settingsTextView)).getCurrentTextColor());
        tab(phone, "homeTextView");
        assertTrue(phone.screen().contains("imageViewConnection: network_idle_blue"));
    }

    @Test
    public void aboutSendsMailRatesOnTheWebAndReportsAnUnreachablePolicy() throws Exception {
        tab(phone, "aboutTextView");
        phone.command("tap textViewMail");
        // phone.outside records intents that leave the app, in order: index 0 is the mail chooser
        // and index 1 the rate link.
        assertEquals(Intent.ACTION_CHOOSER, phone.outside.get(0).getAction());
        Intent mail = phone.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@contact.example", mail.getData().getSchemeSpecificPart());

        // The phone has no store app: the store's web page opens.
        phone.command("tap textViewRate");
        assertEquals("http://play.google.com/store/apps/details?id=com.tools.netgel.wifile", phone.outside.get(1).getDataString());
        // Without a browser either, a toast says so.
        shadowOf(phone.app.getPackageManager()).removeActivity(new ComponentName("com.android.browser", "com.android.browser.Activity"));
        phone.command("tap textViewRate");
        assertEquals("You don't have any app that can open this link", ShadowToast.getTextOfLatestToast());

        phone.command("tap textViewPrivacyPolicy");
        // The privacy policy result arrives later, so the host is pumped up to 50 times while the
        // latest toast is still the earlier one beginning with "You".
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast().startsWith("You"); i++) {
            phone.pump();
        }
        assertEquals("The privacy policy is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void losingTheNetworkStopsTheServer() throws Exception {
        startServer(phone);
        // Losing the network stops the running service and switches the home screen to its
        // no-connection state.
        phone.command("network off");
        assertFalse(running());
        assertEquals("No connection", text("textViewClick"));
        assertTrue(phone.screen().contains("imageViewConnection: network_down"));
    }

    /**
     * The person places another widget of that size, which its provider's onUpdate draws; the
     * screen shows it in place of the first.
     */
    void place(String size, Class<? extends AppWidgetProvider> widget, int layout) throws Exception {
        // Putting under the same size key replaces the widget the screen shows, and pump lets the
        // provider's onUpdate draw it from the current server state.
        phone.widgets.put(size, shadowOf(AppWidgetManager.getInstance(phone.app)).createWidget(widget, layout));
        phone.pump();
    }

    @Test
    public void widget1x1TapStartsAndStopsTheServer() throws Exception {
        int port = setPort(phone);
        phone.command("widget 1x1");
        assertTrue(running());
        assertTrue(phone.screen().contains("[widget 1x1]\nappwidget_image: on_red"));
        // A widget placed while the server runs draws as on and does not restart or stop the
        // service.
        place("1x1", WiFileWidget1x1.class, R.layout.wifile_widget_1x1);
        assertTrue(running());
        assertTrue(phone.screen().contains("[widget 1x1]\nappwidget_image: on_red"));
        // The phone screen and the other widget follow the widget's tap.
        assertEquals("http://127.0.0.1:" + port, text("textViewConnectionString"));
        assertTrue(phone.screen().contains("appwidget_text_down: http://127.0.0.1:" + port));
        // A second tap on the same widget stops the server and resets the phone screen and both
        // widgets.
        phone.command("widget 1x1");
        assertFalse(running());
        assertTrue(phone.screen().contains("[widget 1x1]\nappwidget_image: off_red"));
        assertEquals("Server is stopped", text("textViewServer"));
        assertTrue(phone.screen().contains("appwidget_text_down: http://\n"));
    }

    @Test
    public void widget4x1TapStartsTheServerAndShowsItsAddress() throws Exception {
        int port = setPort(phone);
        phone.command("widget 4x1");
        assertTrue(running());
        assertTrue(phone.screen().contains("[widget 4x1]\nappwidget_image: on_red\nappwidget_text_up: WiFile\nappwidget_text_down: http://127.0.0.1:" + port));
        // The newly placed 4x1 widget redraws the running address from the current state.
        place("4x1", WiFileWidget4x1.class, R.layout.wifile_widget_4x1);
        assertTrue(phone.screen().contains("[widget 4x1]\nappwidget_image: on_red\nappwidget_text_up: WiFile\nappwidget_text_down: http://127.0.0.1:" + port));
        phone.command("widget 4x1");
        assertFalse(running());
        assertTrue(phone.screen().contains("appwidget_text_down: http://\n"));
    }
}
