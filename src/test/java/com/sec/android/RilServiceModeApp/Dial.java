/*
 * A single test run driven only by system properties, acting out what a person would do and
 * printing what they would see. Properties are set before the application exists, then settings
 * and the build type, then Host.start. After that come dial, start and broadcast, in that order,
 * and each is followed into the activity it launched. Each step is acted on the current screen,
 * followed in the same way, and printed. Two fields carry state between steps: screen, the latest
 * activity opened from this app's package, and broadcastsShown, which makes sure each sent
 * broadcast is printed once. Host.stop runs in finally, so device folders are removed even when a
 * step throws.
 */
package com.sec.android.RilServiceModeApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The start: the app has no launcher screen, so this plays the dialer or the other app that opens
 * it, then prints what a person would see. mvn -q test -Dtest=Dial with
 *   -Ddial=CODE                 the dialer's SECRET_CODE broadcast for CODE
 *   -Dstart=CLASS               a screen opened by another app (TerminalMode, Svc_Dbg_Dump, ...)
 *   -Dbroadcast=ACTION          a broadcast (after -Dstart when both are given)
 *   -Dextras=name=text;name=int:N   extras of -Dstart and -Dbroadcast
 *   -Dprops=name=value;...      system properties, set before the app starts
 *   -Dbuild.type=eng; -Dsettings=name=value;...
 *   -Dsteps=step;...            click=TEXT (button, list row or dialog button), menu=TITLE,
 *                               type=TEXT, set=ID=TEXT, key=NAME (BACK, DPAD_RIGHT, 5, ...), wait=MS
 */
@RunWith(RobolectricTestRunner.class)
public class Dial {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The number of entries of the application's sent-broadcast list already printed; show()
     * continues from this index.
     */
    private int broadcastsShown;
    /**
     * Stays null until an activity of this app's own package is opened.
     */
    private Activity screen;

    /** Before the application and its receivers exist, as a phone sets its properties at boot. */
    @BeforeClass
    public static void setProperties() {
        // Each item needs an '='; one without it gives a one-element array, and prop[1] throws.
        for (String[] prop : pairs("props")) {
            ShadowSystemProperties.override(prop[0], prop[1]);
        }
    }

    @Test
    public void run() throws Exception {
        for (String[] setting : pairs("settings")) {
            Settings.System.putString(app.getContentResolver(), setting[0], setting[1]);
        }
        // The build type changes only when it is given.
        if (System.getProperty("build.type") != null) {
            ShadowBuild.setType(System.getProperty("build.type"));
        }
        // Must come before any dial or start, since the screens bind the radio service and query
        // the telephony provider that start() registers.
        Host.start();
        try {
            String code = System.getProperty("dial");
            if (code != null) {
                // Prints the code in the form a person types it in the dialer.
                System.out.println("dialed *#*#" + code + "#*#*");
                follow(Host.dial(code));
                // Host.dial returns null when no receiver started an activity, and follow then
                // leaves screen unset.
                if (screen == null) {
                    System.out.println("(no screen opened)");
                }
            }
            if (System.getProperty("start") != null) {
                // The class name is resolved in this test's package, the same package as the app's
                // screens; the same -Dextras are also added to the broadcast.
                follow(extras(new Intent(Intent.ACTION_MAIN).setClassName(app,
                        getClass().getPackage().getName() + "." + System.getProperty("start"))));
            }
            if (System.getProperty("broadcast") != null) {
                Intent broadcast = extras(new Intent(System.getProperty("broadcast")));
                System.out.println("sent " + broadcast.getAction() + extrasOf(broadcast));
                app.sendBroadcast(broadcast);
                // Counted as shown because the line above already printed it, so show() does not
                // print it again.
                broadcastsShown++;
                Host.idle(0);
                // A receiver may start an activity; if it does, it becomes the screen.
                follow(shadowOf(app).getNextStartedActivity());
            }
            show();
            String steps = System.getProperty("steps", "");
            // The empty case is checked first because splitting "" gives one empty step, which
            // act() would reject.
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                System.out.println("> " + step);
                act(step);
                // Follows any activity the step started, so the next step acts on the new screen.
                follow(shadowOf(app).getNextStartedActivity());
                show();
            }
        } finally {
            Host.stop();
        }
    }

    private void act(String step) {
        // Splits at the first '=' only, so "set=ID=TEXT" keeps "ID=TEXT" whole; a step with no '='
        // gets an empty value.
        String[] parts = step.split("=", 2);
        String value = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click":
                Host.click(screen, value);
                break;
            case "menu":
                Host.menu(screen, value);
                break;
            case "type":
                Host.type(screen, value);
                break;
            case "set":
                // The id is looked up by its resource name in the screen's package, and the view
                // must be an EditText.
                String[] field = value.split("=", 2);
                ((EditText) screen.findViewById(screen.getResources().getIdentifier(field[0], "id",
                        screen.getPackageName()))).setText(field[1]);
                break;
            case "key":
                // "BACK" becomes KEYCODE_BACK and "5" becomes KEYCODE_5.
                Host.key(screen, KeyEvent.keyCodeFromString("KEYCODE_" + value));
                break;
            case "wait":
                Host.idle(Long.parseLong(value));
                break;
            default:
                // A misspelled step stops the run instead of being skipped.
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Opens the screen that the app asked for. */
    private void follow(Intent intent) throws ClassNotFoundException {
        if (intent != null) {
            // Every started intent is printed, including those aimed at other packages.
            System.out.println("started " + intent.getComponent().getShortClassName() + extrasOf(intent));
            // Only this app's activities are opened; for any other, screen stays as it was.
            if (app.getPackageName().equals(intent.getComponent().getPackageName())) {
                screen = Host.open(intent);
            }
        }
    }

    private void show() {
        if (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName()
                    + (screen.isFinishing() ? " (finished)" : "") + " ==");
            System.out.print(Host.text(screen.getWindow().getDecorView()));
        }
        // Host.dialog() returns only a dialog that is still showing.
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("-- dialog --");
            System.out.print(Host.text(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            // Clears the toast so the same one is not printed again after the next step.
            ShadowToast.reset();
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Starts at broadcastsShown, so only broadcasts sent since the last call are printed.
        for (; broadcastsShown < broadcasts.size(); broadcastsShown++) {
            Intent sent = broadcasts.get(broadcastsShown);
            System.out.println("-- broadcast " + sent.getAction()
                    + (sent.getData() != null ? " " + sent.getData() : "") + extrasOf(sent));
        }
        // For this screen the carriers table of the telephony provider is also printed, one row
        // per line with four columns.
        if (screen instanceof TestApnSettings) {
            try (Cursor rows = app.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                    new String[] {"numeric", "name", "apn", "type"}, null, null, null)) {
                while (rows.moveToNext()) {
                    System.out.println("carriers: " + rows.getString(0) + " | " + rows.getString(1)
                            + " | " + rows.getString(2) + " | " + rows.getString(3));
                }
            }
        }
    }

    private static String extrasOf(Intent intent) {
        Bundle extras = intent.getExtras();
        // With no extras this returns "", so the printed line ends at the action or class name.
        if (extras == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String key : extras.keySet()) {
            out.append(' ').append(key).append('=').append(extras.get(key));
        }
        return out.toString();
    }

    private static Intent extras(Intent intent) {
        for (String[] extra : pairs("extras")) {
            // "name=int:N" puts an int extra, for example ErrorReason=int:480 puts 480; any other
            // value is put as a string.
            if (extra[1].startsWith("int:")) {
                intent.putExtra(extra[0], Integer.parseInt(extra[1].substring(4)));
            } else {
                intent.putExtra(extra[0], extra[1]);
            }
        }
        return intent;
    }

    private static String[][] pairs(String property) {
        String value = System.getProperty(property, "");
        // An unset or empty property gives no pairs, so the loops that use it do nothing.
        if (value.isEmpty()) {
            return new String[0][];
        }
        String[] items = value.split(";");
        String[][] pairs = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            pairs[i] = items[i].split("=", 2);
        }
        return pairs;
    }
}
