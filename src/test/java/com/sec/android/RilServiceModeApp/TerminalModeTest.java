/*
 * Tests TerminalMode, which shows the phone's menu lines in a list and forwards keys as frames.
 * The keyString extra picks the mode and its start frame, BACK sends an end frame and finishes,
 * and a secondary extra turns that test off with RESULT_OK. Requests keep flowing only while the
 * screen is resumed, and a TESTMODE reply ending in CODE 002 reboots the device.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

public class TerminalModeTest extends OnPhone {

    private TerminalMode open(Intent intent) throws Exception {
        return Host.open(intent.setClass(app, TerminalMode.class));
    }

    @Test
    public void debugScreenShowsElevenLinesAndForwardsKeys() throws Exception {
        TerminalMode activity = open(new Intent().putExtra("keyString", "DEBUG_SCR"));
        assertTrue(Host.requests().startsWith("01 01 00 08 02 04 00 00\n"));
        ListView list = activity.findViewById(R.id.list);
        // Eleven rows are expected. The * marks the current row, and DPAD_DOWN moves it from row 0
        // to row 1.
        assertEquals(11, list.getCount());
        assertEquals("DEBUG SCREEN *", list.getItemAtPosition(0));

        Host.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Host.requests().contains("01 03 00 07 02 64 00\n"));
        assertEquals("DEBUG SCREEN", list.getItemAtPosition(0));
        assertEquals("[1] SYSTEM *", list.getItemAtPosition(1));

        Host.key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.requests().contains("01 02 00 06 02 04\n"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pollingStopsWhilePausedAndStartsAgainOnResume() throws Exception {
        // Built directly instead of through Host.open, so the test can pause and resume the
        // activity itself.
        ActivityController<TerminalMode> screen = Robolectric.buildActivity(TerminalMode.class,
                new Intent(app, TerminalMode.class).putExtra("keyString", "DEBUG_SCR")).setup();
        Host.idle(0);
        // A key's reply is still on its way when the screen pauses.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Pausing while that reply is pending must still stop the polling. The count taken after
        // one idle pass must not grow over two seconds.
        screen.pause();
        Host.idle(0);
        int sent = Host.phone.getRequests().size();
        Host.idle(2000);
        assertEquals(sent, Host.phone.getRequests().size());

        screen.resume();
        Host.idle(1000);
        // More than two new requests within a second of resuming show that polling has started
        // again.
        assertTrue(Host.phone.getRequests().size() > sent + 2);
    }

    @Test
    public void typedAndHardwareKeysReachTheModemAsMapped() throws Exception {
        TerminalMode activity = open(new Intent().putExtra("keyString", "DATA_ADV"));
        Host.type(activity, "5");
        assertTrue(Host.requests().contains("01 03 00 07 02 35 00\n"));
        Host.key(activity, KeyEvent.KEYCODE_ALT_LEFT);
        Host.key(activity, KeyEvent.KEYCODE_3);
        assertTrue(Host.requests().contains("01 03 00 07 02 23 00\n"));
    }

    @Test
    public void backEndsTheTestCall() throws Exception {
        // callType 1 picks the test-call start frame; BACK ends the call with its own frame before
        // finishing.
        TerminalMode activity = open(new Intent().putExtra("keyString", "TEST_CALL").putExtra("callType", 1));
        assertTrue(Host.requests().startsWith("51 04 00 05 01\n"));
        assertEquals("TEST CALL *", ((ListView) activity.findViewById(R.id.list)).getItemAtPosition(0));
        Host.key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.requests().contains("51 09 00 05 00\n"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondaryTestIsTurnedOffWithResultOk() throws Exception {
        TerminalMode activity = open(new Intent().putExtra("keyString", "DEBUG_SCR").putExtra("secondary", 1000));
        Host.key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.requests().contains("0C 22 00 05 00\n"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testModeRebootsWhenLineTwoShows002() throws Exception {
        // The Host phone's menu file is swapped through the secphone.menu property for one ending
        // in CODE 002. It is restored in finally so later tests get the default.
        File menu = File.createTempFile("menu", ".txt");
        menu.deleteOnExit();
        Files.writeString(menu.toPath(), "= 1/0\nTEST MODE\nRESULT\nCODE 002\n");
        String defaultMenu = System.getProperty("secphone.menu");
        System.setProperty("secphone.menu", menu.getPath());
        try {
            open(new Intent().putExtra("keyString", "TESTMODE"));
        } finally {
            System.setProperty("secphone.menu", defaultMenu);
        }
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The reason string is what the screen passes to PowerManager.reboot.
        assertEquals("[RilServiceModeApp] Device Reboot.", shadowOf(power).getRebootReasons().get(0));
    }
}
