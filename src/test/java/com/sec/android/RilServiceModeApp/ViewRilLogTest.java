package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ViewRilLogTest extends OnPhone {
    @Test
    public void logIsReadPageByPage() throws Exception {
        Sec_Ril_Dump.rildump_time = "202612170400";
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            log.append(String.format("%03d RIL_REQUEST_OEM_HOOK_RAW 01 01 00 08 04 01 00 00 ........................\n", i));
        }
        Host.write("/data/log/ril_202612170400.log", log.toString());

        ViewRilLog activity = Host.open(new Intent().setClass(RuntimeEnvironment.getApplication(), ViewRilLog.class)
                .putExtra("key", "ViewRilLog"));
        TextView text = activity.findViewById(R.id.ril_log);
        assertTrue(text.getText().toString().startsWith("000 RIL"));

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
        Sec_Ril_Dump.rildump_time = "202612170400";
        Host.write("/data/log/ril_202612170400.log", "");
        // In its place a file whose reads fail with an I/O error.
        Files.delete(Paths.get("/data/log/ril_202612170400.log"));
        Files.createSymbolicLink(Paths.get("/data/log/ril_202612170400.log"), Paths.get("/proc/self/mem"));

        Host.open(new Intent().setClass(RuntimeEnvironment.getApplication(), ViewRilLog.class)
                .putExtra("key", "ViewRilLog"));
        assertTrue(Host.dialogText().contains("File open fail!"));
    }
}
