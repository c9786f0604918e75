/*
 * Checks that NandFlashHeaderRead shows the number from the DGS_UniqueNumber broadcast as text:
 * empty at first, then replaced on each broadcast.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class NandFlashHeaderReadTest extends OnPhone {

    private void uniqueNumber(String hex) {
        app.sendBroadcast(new Intent("com.android.samsungtest.DGS_UniqueNumber").putExtra("UniqueNumberKey", hex));
        // Lets the queued receiver run before the assertions read the view.
        Host.idle(0);
    }

    @Test
    public void broadcastNumberIsShownAsText() throws Exception {
        NandFlashHeaderRead activity = Host.open(new Intent().setClass(app, NandFlashHeaderRead.class));
        TextView number = activity.findViewById(R.id.unique_num);
        assertEquals("", number.getText().toString());
        uniqueNumber("4142");
        assertEquals("AB", number.getText().toString());
        // An odd-length value: the trailing digit adds nothing, so "43445" shows the same as
        // "4344" would.
        uniqueNumber("43445");
        assertEquals("CD", number.getText().toString());
    }
}
