package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

/** The receiver reads the sales code once, when it loads: here it is set before the app starts. */
public class SecKeyStringBroadcastReceiverChmTest extends OnPhone {
    @BeforeClass
    public static void salesCode() {
        ShadowSystemProperties.override("ro.csc.sales_code", "CHM");
    }

    @Test
    public void chmCodeOpensServiceMode() throws Exception {
        Intent intent = Host.dial("827828868378");
        assertEquals(ServiceModeApp.class.getName(), intent.getComponent().getClassName());
        assertEquals("827828868378", intent.getStringExtra("keyString"));
    }
}
