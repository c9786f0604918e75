/*
 * Checks the call-drop receiver, the popup it may start and the CallDropLogView viewer, all
 * through broadcasts, dial codes and the two log files under data/log. Each test starts and ends
 * with both logs deleted, so record counts from one test never carry into the next. Each broadcast
 * is followed by Host.idle(0), so the receiver has finished writing before a file is read. Viewer
 * tests set the build type before dialing 22553767, because the viewer decides what to show when
 * it opens.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 9 and 10: the receiver writes the call-drop logs under data/log, the viewer reads them. */
public class CallDropTest extends OnPhone {
    /**
     * A relative path, so it resolves against the working directory; Host.start makes the same
     * data/log folder there.
     */
    private static final File DROP_LOG = new File("data/log/CallDropInfoLog.txt");
    private static final File NO_SERVICE_LOG = new File("data/log/CallNosvcInfoLog.txt");
    /**
     * Matches the prefix every record line starts with: four digits, dot, two digits, dot, two
     * digits, a space, hh:mm:ss and a comma.
     */
    private static final String STAMP = "\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d,";

    @Before
    public void setUp() throws Exception {
        // Read once when CallDropLogView loads, so it is set before any test opens the viewer.
        ShadowSystemProperties.override("ro.csc.country_code", "KOREA");
        // Removes a log left over from an earlier run, which would otherwise add lines to every
        // count below.
        DROP_LOG.delete();
        NO_SERVICE_LOG.delete();
    }

    @After
    public void tearDown() {
        DROP_LOG.delete();
        NO_SERVICE_LOG.delete();
    }

    /**
     * The record travels as the calldrop_log string extra; a null record puts a null value under
     * that name.
     */
    private void csDrop(String record) {
        app.sendBroadcast(new Intent("com.samsung.intent.action.CALL_DROP").putExtra("calldrop_log", record));
        Host.idle(0);
    }

    private void imsDrop(int reason) {
        app.sendBroadcast(new Intent("com.samsung.intent.action.IMS_CALL_DROP").putExtra("ErrorReason", reason));
        Host.idle(0);
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void csDropBecomesTheNewestOfAtMostFortyRecords() throws Exception {
        // The second drop is read back at index 0, so each new record goes on top of the file,
        // stamped and followed by ",CS".
        csDrop("2,3,-1,-90,-12,20,-1,1,10700,9750");
        csDrop("1,3,-1,-95,-7,12,-1,2,10700,9750");
        List<String> records = lines(DROP_LOG);
        assertEquals(2, records.size());
        assertTrue(records.get(0), records.get(0).matches(STAMP + "1,3,-1,-95,-7,12,-1,2,10700,9750,CS"));
        assertTrue(records.get(1).matches(STAMP + "2,3,.*"));

        // Builds exactly 40 lines, "old 0" to "old 39", with no trailing newline.
        StringBuilder full = new StringBuilder("old 0");
        for (int i = 1; i < 40; i++) {
            full.append("\nold ").append(i);
        }
        Files.writeString(DROP_LOG.toPath(), full);
        // The file is already at 40 records, so the new record goes on top and the oldest one,
        // "old 39", falls off the end.
        csDrop("1,3");
        records = lines(DROP_LOG);
        assertEquals(40, records.size());
        // Index 39 holds "old 38", which shows the list is cut to 40 records after the new one is
        // added.
        assertEquals("old 38", records.get(39));
    }

    @Test
    public void imsDropsAndNoServiceEventsGoToTheirLogs() throws Exception {
        // An IMS drop is written to the same log as a CS drop: a fixed record built from the
        // reason, with the remaining fields -1 and a PS suffix.
        imsDrop(480);
        assertTrue(lines(DROP_LOG).get(0).matches(STAMP + "1,41,-1,-1,-1,-1,-1,-1,-1,-1,PS"));

        // Records whose first field is 23 or 24 go only to the no-service log, so the drop log
        // still holds just the IMS record.
        csDrop("23,0");
        csDrop("24,0");
        assertEquals(1, lines(DROP_LOG).size());
        assertEquals(2, lines(NO_SERVICE_LOG).size());
    }

    @Test
    public void popupFollowsTheSettingAndTheEvent() throws Exception {
        // With calldrop_popup unset, a drop is logged but starts no activity.
        csDrop("1,3");
        assertNull(shadowOf(app).getNextStartedActivity());

        Settings.System.putInt(app.getContentResolver(), "calldrop_popup", 1);
        // Even with the setting on, this IMS reason starts no popup, while the CS drop below does.
        imsDrop(200);
        assertNull(shadowOf(app).getNextStartedActivity());
        csDrop("1,3");
        Intent popup = shadowOf(app).getNextStartedActivity();
        // The popup text is the stamp without its comma, in brackets, then a sentence for the
        // event.
        assertTrue(popup.getStringExtra("popup_event"),
                popup.getStringExtra("popup_event").matches("\\[" + STAMP.replace(",", "")
                        + "\\] The network disconnected the call\\."));

        // Pressing OK finishes the dialog activity.
        CallDropLogAlertDialog dialog = Host.open(popup);
        Host.click(dialog, "OK");
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void viewerShowsEachRecordOnEngBuilds() throws Exception {
        ShadowBuild.setType("eng");
        // Two records, newest first, in the same field order the receiver writes.
        Files.writeString(DROP_LOG.toPath(), "2026.12.17 10:00:00,5,3,-1,-95,-7,12,-1,2,10700,9750,CS\n"
                + "2026.12.17 09:00:00,1,-1,-1,-88,-1,-1,-1,1,-1,-1,CS");
        // Worked example from the expected text: fields -95, -7 and 12 print as RSCP, Ec/Io and Tx
        // power, 2 prints Multilab O and 1 prints X, and the last two fields print swapped as
        // UL/DL 9750/10700. A -1 channel prints "-", while a -1 Ec/Io or Tx power prints as is.
        CallDropLogView activity = Host.open(Host.dial("22553767"));
        assertEquals("****************************************\n"
                + "RRC release (Congestion)\n"
                + "----------------------------------------\n"
                + "RSCP: -95    Ec/Io: -7\n"
                + "Tx power: 12    Multilab: O\n"
                + "UL/DL channel: 9750/10700\n"
                + "****************************************\n\n"
                + "****************************************\n"
                + "Call disconnect (-)\n"
                + "----------------------------------------\n"
                + "RSCP: -88    Ec/Io: -1\n"
                + "Tx power: -1    Multilab: X\n"
                + "UL/DL channel: -/-\n"
                + "****************************************\n\n",
                ((TextView) activity.findViewById(R.id.calldrop_log)).getText().toString());
    }

    @Test
    public void dropWithoutItsLogShowsAsUndefined() throws Exception {
        ShadowBuild.setType("eng");
        // A drop with no record still writes a line, and the viewer labels it as undefined.
        csDrop(null);
        CallDropLogView activity = Host.open(Host.dial("22553767"));
        assertTrue(((TextView) activity.findViewById(R.id.calldrop_log)).getText().toString()
                .contains("Undefined drop (CS)\n"));
    }

    @Test
    public void viewerClosesOnUserBuildsWithoutJig() throws Exception {
        // On a user build the viewer finishes as soon as it opens.
        ShadowBuild.setType("user");
        assertTrue(Host.open(Host.dial("22553767")).isFinishing());
    }

    @Test
    public void koreanEngMenuTurnsThePopupOnAndOff() throws Exception {
        ShadowBuild.setType("eng");
        CallDropLogView activity = Host.open(Host.dial("22553767"));
        // The menu writes calldrop_popup as 1 for On and 0 for Off, the same setting the receiver
        // checks before starting a popup.
        Host.menu(activity, "Call drop popup On");
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "calldrop_popup", 0));
        Host.menu(activity, "Call drop popup Off");
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "calldrop_popup", 0));
    }
}
