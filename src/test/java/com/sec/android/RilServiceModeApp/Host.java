/*
 * Static helpers that set up the phone around the app and then work its screens as a person would.
 * start() must run before any dial or open, and stop() afterwards. Every device folder or file
 * that start() or write() newly creates is recorded in made, and stop() deletes them newest first,
 * so paths that existed before are left alone. The screen moves (dial, open, menu, click, type,
 * key) each end with idle, so a screen's main-thread tasks and any results posted from its own
 * threads have run before the caller looks. text() and describe() turn a view tree into the lines
 * that Dial prints.
 */
package com.sec.android.RilServiceModeApp;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.providers.telephony.TelephonyProvider;
import com.sec.phone.SecPhoneService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The phone's part around the app, done the same way for the start (Dial) and every test: the
 * device folders and clatd.conf, the radio service stand-in bound under both names the app binds, the telephony
 * provider stand-in, the default phone, com.android.phone installed, startActivity failing as
 * on a phone when nothing answers, and mobile data on (a cellular internet network and an IMS one).
 * The rest are the moves a person makes on a screen.
 */
final class Host {
    /**
     * Absolute paths on the machine running the tests.
     */
    static final String[] FOLDERS = {"/data/log", "/data/misc/radio", "/efs/FactoryApp", "/sdcard", "/mnt/sdcard/log"};
    /**
     * Set by start(); requests() reads the frames from it, so it needs start() first.
     */
    static SecPhoneService phone;
    /**
     * Makes parents before children, and only paths that did not already exist are added.
     */
    private static final Deque<File> made = new ArrayDeque<File>();

    private Host() {
    }

    static void start() throws IOException {
        for (String folder : FOLDERS) {
            makeFolder(new File(folder));
        }
        // The call-drop logs, relative to the working directory inside target/: they stay.
        new File("data/log").mkdirs();
        // An existing clatd.conf is kept; only a new one is written, and write() records it for
        // stop().
        if (!new File("/system/etc/clatd.conf").exists()) {
            write("/system/etc/clatd.conf", "ipv6_host_id ::464:464:464:464\nipv4_local_subnet 192.0.0.4\n"
                    + "plat_from_dns64 yes\nplat_from_dns64_hostname ipv4only.arpa\n");
        }
        Application app = RuntimeEnvironment.getApplication();
        phone = Robolectric.setupService(SecPhoneService.class);
        // One binder serves both component names, so a screen that binds either name reaches the
        // same service object.
        IBinder binder = phone.onBind(null);
        for (String name : new String[] {"com.sec.phone.SecPhoneService", "com.sec.phone.SecPhoneService2"}) {
            ComponentName component = new ComponentName("com.sec.phone", name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, binder);
        }
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        shadowOf(app).checkActivities(true);

        // The mock's getContext returns the application, and the two static fields make this mock
        // the phone PhoneFactory hands out.
        Phone defaultPhone = mock(Phone.class);
        when(defaultPhone.getContext()).thenReturn(app);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhone", defaultPhone);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sMadeDefaults", true);

        PackageInfo phoneApp = new PackageInfo();
        phoneApp.packageName = "com.android.phone";
        phoneApp.applicationInfo = new ApplicationInfo();
        phoneApp.applicationInfo.packageName = "com.android.phone";
        // The installed package points at this app's data directory.
        phoneApp.applicationInfo.dataDir = app.getDataDir().getPath();
        shadowOf(app.getPackageManager()).installPackage(phoneApp);

        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE));
        // Network 100 is a mobile internet network with an IPv4 /24 address, and network 101 is an
        // IMS network with an IPv6 /64 address.
        addCellular(connectivity, 100, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.NET_CAPABILITY_INTERNET,
                "10.20.30.40/24");
        addCellular(connectivity, 101, ConnectivityManager.TYPE_MOBILE_IMS, NetworkCapabilities.NET_CAPABILITY_IMS,
                "2001:db8::40/64");
    }

    /** A connected cellular network with one capability and one address, as a phone with mobile data on has. */
    private static void addCellular(ShadowConnectivityManager connectivity, int id, int type, int capability,
            String address) {
        Network network = ShadowNetwork.newInstance(id);
        // The network info is connected and available, with subtype 0.
        connectivity.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(capability);
        connectivity.setNetworkCapabilities(network, capabilities);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(address));
        connectivity.setLinkProperties(network, link);
    }

    /** Removes the device folders and files that start() and write() made. */
    static void stop() {
        while (!made.isEmpty()) {
            // Newest first, so children go before the folders that hold them; a path already
            // removed with its parent has nothing left to delete.
            delete(made.pollLast());
        }
    }

    private static void makeFolder(File folder) {
        // Ends the recursion at the root, and never records a folder that already exists.
        if (folder == null || folder.exists()) {
            return;
        }
        // Makes the parent first so mkdir can succeed, which also records parents before their
        // children.
        makeFolder(folder.getParentFile());
        // When mkdir fails, nothing is recorded and no error is raised.
        if (folder.mkdir()) {
            made.add(folder);
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Writes a device file, making its folder; stop() removes both. */
    static void write(String path, String text) throws IOException {
        File file = new File(path);
        makeFolder(file.getParentFile());
        // Only a newly made file is recorded, so an existing device file that gets overwritten
        // stays after stop(), with the new text.
        if (!file.exists()) {
            made.add(file);
        }
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /** Types a code in the dialer: SECRET_CODE reaches each receiver whose filter takes it. */
    static Intent dial(String code) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.samsung.android.action.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        // Each matching receiver class is built with its no-argument constructor, and onReceive
        // runs at once on this thread.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app, intent);
        }
        // The intent of the activity a receiver started, or null if none did.
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The caller's T must match the intent's component class, since the cast is unchecked.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Lets the given time pass, then waits for the screens' own threads to post their results. */
    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis of simulated time; wait=1000
        // moves the clock one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Three rounds of a 30 ms real sleep followed by a looper drain give background threads
        // time to post, and then run what they posted.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the open dialog shows. */
    static String dialogText() {
        // Needs an open dialog; with none, dialog() returns null.
        return text(dialog().getWindow().getDecorView());
    }

    static void menu(Activity activity, String title) {
        // A fresh menu each call, so onPrepareOptionsMenu can show or hide items for the screen's
        // current state.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The title must match exactly; the first matching item is selected.
            if (title.contentEquals(item.getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the button, or the list row, that shows this text: in the open dialog first. */
    static void click(Activity activity, String text) {
        Dialog dialog = dialog();
        // The open dialog is searched first, and the activity only if there is no dialog or the
        // dialog has no match.
        if ((dialog == null || !click(dialog.getWindow().getDecorView(), text))
                && !click(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("nothing shows " + text);
        }
        idle(0);
    }

    private static boolean click(View view, String text) {
        // A hidden view and all its children are skipped.
        if (!view.isShown()) {
            return false;
        }
        // Spinners are left out, so their entries are never clicked as list rows; they fall
        // through to the ViewGroup branch instead.
        if (view instanceof AdapterView && !(view instanceof Spinner)) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // A row matches when its item's string value equals the text exactly.
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    // Clicks with no row view, using the position as the id.
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        } else if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
            return true;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types at the end of the open dialog's text field, or else of the screen's first one. */
    static void type(Activity activity, String text) {
        Dialog dialog = dialog();
        // The dialog's first EditText, else the screen's; a screen with none throws on append.
        EditText field = dialog == null ? null : firstField(dialog.getWindow().getDecorView());
        if (field == null) {
            field = firstField(activity.getWindow().getDecorView());
        }
        // Adds to the end of the current text and does not replace it.
        field.append(text);
        idle(0);
    }

    private static EditText firstField(View view) {
        // Depth-first, so the first field in layout order wins.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = firstField(((ViewGroup) view).getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    static void key(Activity activity, int keyCode) {
        // A down and an up, both through the activity, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0);
    }

    /** What a person reads on the screen, or in a dialog: a line a view, list rows included. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Stops at the first view that is not VISIBLE, so nothing inside a hidden group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            // A spinner prints only its selected item, in parentheses.
            out.append("(").append(((Spinner) view).getSelectedItem()).append(")\n");
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                String row = String.valueOf(list.getItemAtPosition(i));
                // Empty rows are left out.
                if (!row.isEmpty()) {
                    out.append(row).append('\n');
                }
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field shows its hint; a button "Update" prints as "[Update]", an EditText
            // as "<text>", and other text as is.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.append(view instanceof Button ? "[" + text + "]" : view instanceof EditText ? "<" + text + ">" : text)
                        .append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The radio service's process dies: each bound screen hears that it disconnected. */
    static void radioServiceDies() {
        // Every bound connection hears the first service name, whichever of the two it bound.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName("com.sec.phone", "com.sec.phone.SecPhoneService"));
        }
    }

    /** The frames the app sent the radio service, one hex line each. */
    static String requests() {
        StringBuilder out = new StringBuilder();
        // One line per frame, in the order the service recorded them.
        for (byte[] frame : phone.getRequests()) {
            out.append(SecPhoneService.toHex(frame)).append('\n');
        }
        return out.toString();
    }
}
