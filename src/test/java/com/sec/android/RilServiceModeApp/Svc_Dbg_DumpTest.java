/*
 * Tests the Svc_Dbg_DumpTest screen's behaviour: each button sends a frame to the Host phone and
 * reports success in a dialog, nothing is sent once the radio service has gone, and a TYPE extra
 * of "0" writes a dump log whose size and path the dialog reports.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class Svc_Dbg_DumpTest extends OnPhone {

    @Test
    public void dumpButtonsSendTheirFrames() throws Exception {
        Svc_Dbg_Dump activity = Host.open(new Intent().setClass(app, Svc_Dbg_Dump.class));
        Host.click(activity, "Dump]   CP LOG2");
        assertEquals("01 06 00 05 03\n", Host.requests());
        assertTrue(Host.dialogText().contains("send EVENT CP_LOG2 success!"));
        Host.click(activity, "OK");
        Host.click(activity, "String]   Disable");
        assertTrue(Host.requests().endsWith("01 07 00 05 00\n"));
    }

    @Test
    public void dumpAfterTheServiceDisconnectsSendsNothing() throws Exception {
        Svc_Dbg_Dump activity = Host.open(new Intent().setClass(app, Svc_Dbg_Dump.class));
        Host.radioServiceDies();
        Host.click(activity, "Dump]   ALL");
        assertEquals("", Host.requests());
    }

    @Test
    public void type0WritesTheRadioLogAndReportsItsSize() throws Exception {
        Svc_Dbg_Dump activity = Host.open(new Intent().setClass(app, Svc_Dbg_Dump.class).putExtra("TYPE", "0"));
        // The name uses the time the screen stored in svcdbgdump_time. The size is log.length() /
        // 1024 in whole Kb, so a 3000-byte log reads 2Kb.
        File log = new File("/data/dump_" + Svc_Dbg_Dump.svcdbgdump_time + ".log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("SvcDbgDump: RIL log"));
        assertTrue(Host.dialogText().contains("File size : " + log.length() / 1024 + "Kb\nSaved Location :\n" + log.getPath()));
    }
}
