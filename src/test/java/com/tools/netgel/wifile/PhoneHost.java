/*
 * Builds a simulated phone around the app under Robolectric, applies typed commands to its views,
 * widgets and network, and prints the screen after each. start prepares the system services and
 * opens the launcher. pump then drives the main looper and, through answer, plays the system's
 * part for each activity, service start and service stop the app asks for. The nested shadow
 * classes stand in for framework methods: the card's files folder, self-stopped services, provider
 * queries and widget updates. The activities list and the services map are the state that front,
 * screen and stop read, and stop clears the static card field.
 */
package com.tools.netgel.wifile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import externalstorage.CardDocumentsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host example, not a test: starts the app at its launcher under Robolectric and plays the
 * phone's part. It reads commands from standard input, one a line, and prints the screen after
 * each. Run it with the README's command. The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
    /**
     * The application that every system service, resource and package lookup below goes through.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every activity launched, in launch order; finished ones stay in the list, so front searches
     * from the end for one still alive.
     */
    final List<Activity> activities = new ArrayList<>();
    /**
     * Running services by class name, in start order; an entry exists from just before onCreate
     * until end destroys it, and listServices mirrors these keys into ActivityManager.
     */
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Widget ids under the labels that the widget command and screen use.
     */
    final Map<String, Integer> widgets = new LinkedHashMap<>();
    /**
     * Intents aimed at other apps' activities, which are recorded instead of launched.
     */
    final List<Intent> outside = new ArrayList<>();
    /**
     * How many of the shown toasts screen has already printed, so each toast is printed once.
     */
    private int toastsShown = 0;

    /**
     * A phone with Wi-Fi at 127.0.0.1, storage mounted, both widgets placed, and the app opened
     * from its launcher.
     */
    static PhoneHost start() throws Exception {
        return start(false);
    }

    /**
     * The same, with an SD card in the phone when card is true.
     */
    static PhoneHost start(boolean card) throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.setUp();
        // The card goes in before launch, so getExternalFilesDirs already lists it when the app
        // first asks.
        if (card) {
            phone.mountCard();
        }
        phone.launch(new Intent(phone.app, SplashActivity.class));
        // Lets the splash screen's start of the main screen, and the work that follows it,
        // complete before the caller reads the screen.
        phone.pump();
        return phone;
    }

    /**
     * Prepares the simulated system before start launches any activity: Wi-Fi address, network,
     * storage paths and sizes, the write permission, the outside activities and the two widgets.
     */
    void setUp() throws Exception {
        // A phone's worker thread ends the app's short background tasks well before the main
        // looper's next work; here they run at once, whatever the machine's speed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The phone starts with an active, connected Wi-Fi network.
        network(true);
        // As on a phone, the app's files folder lies under the storage folder.
        File storage = app.getExternalFilesDirs(null)[0];
        // Walks up from a files folder such as <storage>/Android/data/<package>/files to the
        // folder named Android; its parent becomes the storage directory, so the path must contain
        // an Android folder.
        while (!storage.getName().equals("Android")) {
            storage = storage.getParentFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.getParentFile().toPath());
        // The storage folder's size and free space are those of its disk.
        File disk = storage.getParentFile();
        // Sizes are divided into BLOCK_SIZE blocks before the int cast, so the counts stay in int
        // range; for example, 500 GB at 4096 bytes a block is about 122 million blocks.
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // Storage reads as mounted and the write permission is granted, so the app can use storage
        // without asking.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A browser and the system's chooser; no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Activity checks are on, so an intent that no registered activity resolves fails to
        // start. Each outside handler is therefore registered, here one that views http and https
        // links.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        addActivity("com.android.browser", web);
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        addActivity("android.chooser", chooser);
        // The folder picker that answer replies to when a card is in.
        IntentFilter picker = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE);
        picker.addCategory(Intent.CATEGORY_DEFAULT);
        addActivity("com.android.documentsui", picker);
        // Both widgets are placed once here, and their ids are stored for the widget command and
        // screen.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(app);
        widgets.put("1x1", shadowOf(widgetManager).createWidget(WiFileWidget1x1.class, R.layout.wifile_widget_1x1));
        widgets.put("4x1", shadowOf(widgetManager).createWidget(WiFileWidget4x1.class, R.layout.wifile_widget_4x1));
    }

    /**
     * An SD card: a folder /tmp/<volume id>, laid out as a phone's /storage/<volume id>, its files
     * folder second in getExternalFilesDirs, and its documents provider.
     */
    void mountCard() throws Exception {
        Random random = new Random();
        // The volume id is two random hex groups padded to four digits, from 0000 to FFFF; for
        // example, 0x1A2B and 0xFF give 1A2B-00FF.
        CardDocumentsProvider.card = new File("/tmp", String.format("%04X-%04X", random.nextInt(0x10000), random.nextInt(0x10000)));
        CardDocumentsProvider.card.mkdirs();
        // The provider is registered under its authority, allows URI grants and requires
        // MANAGE_DOCUMENTS for both reads and writes.
        ProviderInfo info = new ProviderInfo();
        info.authority = CardDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        // Creating it with this info registers it, so resolver calls on its authority reach it.
        Robolectric.buildContentProvider(CardDocumentsProvider.class).create(info);
    }

    /**
     * The card slot: with a card in, its files folder follows the phone's own.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class CardSlot extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // own[0] is the phone's files folder, which lies under the storage directory set in
            // setUp.
            File[] own = super.getExternalFilesDirs(type);
            // With no card in, only the phone's own folders are returned.
            if (CardDocumentsProvider.card == null) {
                return own;
            }
            // The card's folder keeps the same path below the card root. For example, storage /s
            // and own[0] /s/Android/data/p/files give /tmp/1A2B-00FF/Android/data/p/files. This
            // relies on own[0] starting with the storage path.
            String files = own[0].getPath().substring(Environment.getExternalStorageDirectory().getPath().length());
            return new File[] {own[0], new File(CardDocumentsProvider.card.getPath() + files)};
        }
    }

    /**
     * A service that stops itself leaves the running services at once, as on a phone; the host
     * then ends it.
     */
    @Implements(Service.class)
    public static class SelfStop extends ShadowService {
        @RealObject
        Service service;

        @Implementation
        protected void stopSelf() {
            super.stopSelf();
            // Drops this service's class from the reported running services at once, rather than
            // waiting for answer to call end, so getRunningServices right after stopSelf no longer
            // lists it.
            ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
            running.removeIf(info -> info.service.getClassName().equals(service.getClass().getName()));
            shadowOf(manager).setServices(running);
        }
    }

    /**
     * Asks a provider as the phone's resolver does: with the query's arguments in a Bundle.
     */
    @Implements(ContentResolver.class)
    public static class Resolver extends ShadowContentResolver {
        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A URI with no registered provider falls back to the shadow's own query. A registered
            // provider gets the selection, its arguments and the sort order packed by
            // createSqlQueryBundle and passed to its Bundle-taking query, with no cancellation
            // signal.
            ContentProvider provider = getProvider(uri);
            return provider == null ? super.query(uri, projection, selection, selectionArgs, sortOrder)
                    : provider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }
    }

    /**
     * Registers an activity <name>.Activity in package name that resolves intents matching filter;
     * a second call for the same name does not add a second activity.
     */
    private void addActivity(String name, IntentFilter filter) {
        ComponentName component = new ComponentName(name, name + ".Activity");
        PackageManager packageManager = app.getPackageManager();
        shadowOf(packageManager).addActivityIfNotPresent(component);
        shadowOf(packageManager).addIntentFilterForActivity(component, filter);
    }

    /**
     * On sets a connected Wi-Fi network as active; off sets none, so getActiveNetworkInfo returns
     * null. No broadcast is sent here; the network command sends it.
     */
    void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The newest activity that is not finishing, or null when all are. For example, after the
     * splash screen finishes and starts the main screen, the main screen is returned.
     */
    Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * The intent must name an Activity class in this process. setup takes the activity through
     * create, start, resume and making it visible before it is recorded.
     */
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(activity, intent).setup().get());
    }

    /**
     * Runs the main looper for a while, so that background work and broadcasts arrive, and
     * answers the activities and services that the app starts or stops.
     */
    void pump() throws Exception {
        // Runs 8 rounds of 4 frames. Each round first sleeps 25 ms of real time, so work on real
        // threads can post its results. Each frame runs every queued task, answering after each
        // one, then advances the clock 16 ms, so one pump moves the looper clock 8 × 4 × 16 = 512
        // ms.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Handles requests queued before pump was called, such as those made by a command's click.
        answer();
        for (int round = 0; round < 8; round++) {
            Thread.sleep(25);
            for (int frame = 0; frame < 4; frame++) {
                // The system answers each start or stop at once, before the next message.
                while (!looper.isIdle()) {
                    looper.runOneTask();
                    answer();
                }
                // Runs the tasks due within the next 16 ms, about one display frame.
                looper.idleFor(Duration.ofMillis(16));
                answer();
                View drawer = find(DrawerLayout.class);
                if (drawer != null) {
                    // Advances a drawer's opening or closing slide by one step on each frame.
                    drawer.computeScroll();
                }
            }
        }
    }

    /**
     * Plays the system for every request queued since the last call: activity starts, service
     * starts, explicit stops and then self-stops. Each queue is drained until it is empty, so a
     * request queued while an earlier one in the same queue is handled is answered in this call.
     */
    private void answer() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Only the app's own activities are launched.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(intent.getAction()) && CardDocumentsProvider.card != null) {
                // The system's folder picker: the person picks the card.
                System.out.println("folder picker: " + CardDocumentsProvider.card);
                // The tree's document id is the volume id followed by a colon, such as 1A2B-00FF:,
                // the card's root. It is delivered as an OK result for this same intent to the
                // front activity.
                Uri tree = DocumentsContract.buildTreeDocumentUri(CardDocumentsProvider.AUTHORITY, CardDocumentsProvider.card.getName() + ":");
                shadowOf(front()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(tree));
            } else {
                // Anything else, such as a browser or chooser intent, is only recorded and
                // printed; for a chooser, the wrapped EXTRA_INTENT is printed too.
                outside.add(intent);
                System.out.println("intent " + intent + (intent.getExtras() != null ? " " + intent.getExtras().get(Intent.EXTRA_INTENT) : ""));
            }
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // A phone lists a started service before its onCreate runs.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent));
                listServices();
                services.get(name).create();
            }
            // Every start, first or repeated, gets onStartCommand with flags 0 and start id 1.
            services.get(name).startCommand(0, 1);
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            // A stopService request ends the service it names.
            end(intent.getComponent().getClassName());
        }
        // A service that stopped itself ends too.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                end(name);
            }
        }
    }

    /**
     * Removes the service and republishes the running list before onDestroy, so the service is no
     * longer listed while it is destroyed; for a name not in the map, such as a second stop, it
     * does nothing.
     */
    private void end(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            listServices();
            service.destroy();
        }
    }

    /**
     * Replaces ActivityManager's running services with one entry per key, in start order, so
     * getRunningServices reports exactly the services the host holds.
     */
    private void listServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private <T extends View> T find(Class<T> type) {
        // Searches the front activity's whole window for the first view of that type, or returns
        // null when no activity is in front.
        return front() == null ? null : find(front().getWindow().getDecorView(), type);
    }

    /**
     * Pre-order, depth-first: a view is checked before its children, and the first match in child
     * order wins.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view of the front activity with that id name, or null when it is not on the screen.
     */
    View view(String idName) {
        // getIdentifier gives 0 for an unknown name, which yields null here, as does a view that
        // is hidden, either itself or through an ancestor, by isShown.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = id == 0 || front() == null ? null : front().findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /**
     * Carries out one typed command: false for quit, null when there was nothing to do.
     */
    Boolean command(String line) throws Exception {
        // Splits into at most three words, so the text for type may contain spaces: "type field
        // hello world" gives type, field and "hello world".
        String[] words = line.trim().split(" ", 3);
        // The second word is looked up as a view id for every command, though widget and network
        // never use the result.
        View view = words.length > 1 ? view(words[1]) : null;
        switch (words[0]) {
            case "quit":
                return false;
            case "tap":
            case "type":
            case "pick":
                // tap, type and pick need the id of a shown view. type needs an EditText, and pick
                // needs a Spinner plus a numeric row, or the cast or parse throws; type with no
                // text clears the field.
                if (view == null) {
                    System.out.println("no view " + (words.length > 1 ? words[1] : "") + " on the screen");
                    return null;
                }
                if (words[0].equals("tap")) {
                    view.performClick();
                } else if (words[0].equals("type")) {
                    ((EditText) view).setText(words.length > 2 ? words[2] : "");
                } else {
                    // The list opens, then the row is tapped.
                    Spinner spinner = (Spinner) view;
                    spinner.performClick();
                    // The row is given by position, so row 2 is the third; the adapter builds that
                    // row's view, which is then clicked.
                    spinner.getAdapter().getView(Integer.parseInt(words[2]), null, spinner).performClick();
                }
                break;
            case "widget":
                // words[1] must be 1x1 or 4x1. The widget's current views are built from its
                // remote views, and its appwidget_image view is clicked.
                View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgets.get(words[1]));
                widget.findViewById(R.id.appwidget_image).performClick();
                break;
            case "network":
                network(words[1].equals("on"));
                // Setting the network sends nothing by itself, so the connectivity broadcast is
                // sent here for receivers to act on.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            default:
                // An unknown or empty command prints the list and returns null, so run prints no
                // screen for it.
                System.out.println("commands: tap <id>, type <id> <text>, pick <spinner id> <row>, widget 1x1|4x1, network on|off, quit");
                return null;
        }
        // Every command that acted pumps, so its effects have arrived before run prints the
        // screen.
        pump();
        return true;
    }

    /**
     * What the screen shows: the front activity's visible texts and images, new toasts, the
     * notification and the widgets.
     */
    String screen() {
        StringBuilder screen = new StringBuilder();
        if (front() != null) {
            // The front activity's class name heads its section.
            screen.append("[").append(front().getClass().getSimpleName()).append("]\n");
            describe(front().getWindow().getDecorView(), screen);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last call are printed, and toastsShown then catches up with
        // the list.
        for (; toastsShown < toasts.size(); toastsShown++) {
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        for (ServiceController<? extends Service> service : services.values()) {
            // Each running service's last foreground notification prints its title and text; a
            // service with none prints nothing.
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            if (notification != null) {
                screen.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\n");
            }
        }
        for (Map.Entry<String, Integer> widget : widgets.entrySet()) {
            // Widgets print in placement order, 1x1 then 4x1, each from its current views.
            screen.append("[widget ").append(widget.getKey()).append("]\n");
            describe(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget.getValue()), screen);
        }
        return screen.toString();
    }

    private void describe(View view, StringBuilder screen) {
        // A view that is not VISIBLE is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id gets an empty name, so its line reads like ": Hello".
        String id = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(id).append(": ").append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // The image is named by the drawable resource it came from, or "image" when it was not
            // created from a resource.
            int resource = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            screen.append(id).append(": ").append(resource > 0 ? app.getResources().getResourceEntryName(resource) : "image").append("\n");
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedView() != null) {
            // A spinner shows its selected row, described right after the spinner's own id.
            screen.append(id).append(": ");
            describe(((Spinner) view).getSelectedView(), screen);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // A closed drawer is off the screen.
                if (view instanceof DrawerLayout && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                        && !((DrawerLayout) view).isDrawerVisible(child)) {
                    continue;
                }
                // The content child, which has NO_GRAVITY, and open drawers are described.
                describe(child, screen);
            }
        }
    }

    /**
     * The system's widget service: an update for a provider reaches each of its placed widgets.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds gives the ids placed for that provider, such as the one createWidget
            // made in setUp, and the views go to each of them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * The README's command runs this: the app under its host, driven from standard input.
     */
    @Test
    public void run() throws Exception {
        // Standard input is read into a queue on a thread of its own, so the main thread never
        // blocks on input and can keep pumping between commands.
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // End of input or a read error queues quit, so the loop below always ends.
            lines.add("quit");
        });
        // As a daemon, the reader does not keep the JVM running while it is still blocked reading.
        reader.setDaemon(true);
        reader.start();
        // Boolean.getBoolean reads the system property sdcard, which is true only when set to
        // "true".
        PhoneHost phone = start(Boolean.getBoolean("sdcard"));
        System.out.print(phone.screen());
        while (true) {
            // Waits at most 50 ms for a line; with none, the app is pumped so timers and
            // background results still arrive while no one types.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                phone.pump();
                continue;
            }
            Boolean acted = phone.command(line);
            if (acted == null) {
                continue;
            }
            if (!acted) {
                break;
            }
            System.out.print(phone.screen());
        }
        // Ends the services and takes out the card before run returns.
        phone.stop();
    }

    /**
     * Destroys every held service, empties the list ActivityManager reports and takes out the
     * card, since card is static and would otherwise still be set for a phone started later in the
     * same process.
     */
    void stop() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        listServices();
        CardDocumentsProvider.card = null;
    }
}
