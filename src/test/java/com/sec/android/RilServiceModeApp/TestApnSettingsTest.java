/*
 * Dials each test-bed code and reads back the carriers table to check the rows TestApnSettings
 * writes before it finishes by itself.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.provider.Telephony;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TestApnSettingsTest extends OnPhone {
    /** Dials the code; the screen does its work and finishes by itself. */
    private static String carriersAfter(String code) throws Exception {
        Activity activity = Host.open(Host.dial(code));
        assertTrue(activity.isFinishing());
        StringBuilder rows = new StringBuilder();
        // Rows come back ordered by _id, so the expected strings list rows in insertion order, one
        // numeric-name-apn line each.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Telephony.Carriers.CONTENT_URI, new String[] {"numeric", "name", "apn"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                        .append(cursor.getString(2)).append('\n');
            }
        }
        return rows.toString();
    }

    @Test
    public void suwonLeavesOneTestBedRow() throws Exception {
        // Dialling the same code twice still leaves one row, so a second run adds no duplicate.
        carriersAfter("147852");
        assertEquals("45001 Suwon Test Bed annam.dyn\n", carriersAfter("147852"));
    }

    @Test
    public void eachTestBedCodeWritesItsRows() throws Exception {
        // These codes share one table, yet each sees only its own rows, so each one clears what
        // the one before it wrote.
        assertEquals("45001 Gumi Test Bed annam.dyn\n45001 ims ims\n", carriersAfter("369852"));
        assertEquals("45005 SKTelecom lte.sktelecom.com\n45008 KT lte.ktfwing.com\n"
                + "45006 LG U+ internet.lguplus.co.kr\n", carriersAfter("1478963"));
        assertEquals("46007 lab labwap3\n", carriersAfter("3698741"));
    }
}
