/*
 * Dials secret codes through Host.dial and checks which activity intent each one leads to. Open
 * codes name their screen and pass the dialled code or a test-bed name as an extra. Gated codes
 * give null until their condition holds, here a ramdump-mode file. The last test opens the screen
 * of every open code and checks that none is destroyed on start.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecKeyStringBroadcastReceiverTest extends OnPhone {
    @Test
    public void codeOpensItsScreenWithItsExtra() throws Exception {
        Intent intent = Host.dial("197328640");
        assertEquals(ServiceModeApp.class.getName(), intent.getComponent().getClassName());
        assertEquals("197328640", intent.getStringExtra("keyString"));

        intent = Host.dial("147852");
        assertEquals(TestApnSettings.class.getName(), intent.getComponent().getClassName());
        assertEquals("Suwon", intent.getStringExtra("testBed"));

        assertEquals(Sec_Ril_Dump.class.getName(), Host.dial("745").getComponent().getClassName());
        assertEquals(ClatConfiguration.class.getName(), Host.dial("36764").getComponent().getClassName());
    }

    @Test
    public void gatedCodesOpenNothingUnlessTheirConditionHolds() throws Exception {
        assertNull(Host.dial("TESTMODE"));
        assertNull(Host.dial("33725327"));
        assertNull(Host.dial("66336"));

        // The ramdump-mode file holding 1 is what unlocks 66336; the same dial gave null just
        // above.
        Host.write("/data/misc/radio/ramdumpmode.txt", "1\n");
        Intent intent = Host.dial("66336");
        assertEquals(ServiceModeApp.class.getName(), intent.getComponent().getClassName());
        assertEquals("66336", intent.getStringExtra("keyString"));
    }

    @Test
    public void everyOpenCodeReachesAScreenThatStarts() throws Exception {
        List<String> codes = new ArrayList<String>();
        codes.addAll(Arrays.asList(SecKeyStringBroadcastReceiver.SERVICEMODE_KEYSTRING));
        codes.addAll(Arrays.asList(SecKeyStringBroadcastReceiver.APNTEST_KEYSTRING));
        codes.addAll(Arrays.asList(SecKeyStringBroadcastReceiver.SECRIL_DUMP_KEYSTRING));
        // Codes outside the three arrays are listed by hand, so a code added to the receiver but
        // not to this list goes untested.
        codes.addAll(Arrays.asList("3214789", "22553767", "36764", "758353266223", "1234567890",
                "119", "73", "548378", "622"));
        // 33725327 is in one of the arrays but gated, as the previous test shows, so it would give
        // null and fail assertNotNull.
        codes.remove("33725327");
        for (String code : codes) {
            Intent intent = Host.dial(code);
            assertNotNull(code, intent);
            Activity screen = Host.open(intent);
            assertFalse(code, screen.isDestroyed());
        }
    }
}
