/*
 * Tests ViewRilLog, which pages through the RIL log that Sec_Ril_Dump names by its dump time. The
 * time is fixed before each test so the screen opens the file written here. The tests check
 * paging, the first-page and last-page dialogs, and a dialog when reading fails.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ViewRilLogTest extends OnPhone {
    private static final String LOG = "/data/log/ril_202612170400.log";

    @Before
    public void stampTheDump() {
        // Must match the stamp in LOG, or the screen would look for another file.
        Sec_Ril_Dump.rildump_time = "202612170400";
    }

    private ViewRilLog open() throws Exception {
        return Host.open(new Intent().setClass(app, ViewRilLog.class).putExtra("key", "ViewRilLog"));
    }

    @Test
    public void logIsReadPageByPage() throws Exception {
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            log.append(String.format("%03d RIL_REQUEST_OEM_HOOK_RAW 01 01 00 08 04 01 00 00 ........................\n", i));
        }
        Host.write(LOG, log.toString());

        ViewRilLog activity = open();
        TextView text = activity.findViewById(R.id.ril_log);
        assertTrue(text.getText().toString().startsWith("000 RIL"));

        // Previous Page on the first page, and Next Page on the last, only show a dialog, which OK
        // closes before the next menu action.
        Host.menu(activity, "Previous Page");
        assertTrue(Host.dialogText().contains("This page is First"));
        Host.click(activity, "OK");

        Host.menu(activity, "Next Page");
        assertTrue(text.getText().toString().contains("\n100 RIL"));
        Host.menu(activity, "Last Page");
        assertTrue(text.getText().toString().endsWith("199 RIL_REQUEST_OEM_HOOK_RAW 01 01 00 08 04 01 00 00 ........................\n"));
        Host.menu(activity, "Next Page");
        assertTrue(Host.dialogText().contains("This page is Last"));
        Host.click(activity, "OK");
        Host.menu(activity, "First Page");
        assertTrue(text.getText().toString().startsWith("000 RIL"));
    }

    @Test
    public void readErrorIsShownInADialog() throws Exception {
        Host.write(LOG, "");
        // In its place a file whose reads fail with an I/O error.
        Files.delete(Paths.get(LOG));
        Files.createSymbolicLink(Paths.get(LOG), Paths.get("/proc/self/mem"));

        open();
        assertTrue(Host.dialogText().contains("File open fail!"));
    }
}
