/*
 * Opens GcfModeSettings by its dial code and checks the broadcasts it sends. Opening the screen
 * sends GCF_MODE_ACTION with mode disabled. One click on the button, which shows the current mode,
 * sends mode enabled with key gcf_mode and relabels the button.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class GcfModeSettingsTest extends OnPhone {
    @Test
    public void modeIsBroadcastOnStartAndOnEachClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GcfModeSettings activity = Host.open(Host.dial("3214789"));
        // Index 0 is the broadcast sent while opening the screen, and index 1 is the one sent by
        // the click below.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.sec.android.app.GCF_MODE_ACTION", sent.get(0).getAction());
        assertEquals("disabled", sent.get(0).getStringExtra("mode"));

        Host.click(activity, "Gcf Mode Disabled");
        assertEquals("enabled", sent.get(1).getStringExtra("mode"));
        assertEquals("gcf_mode", sent.get(1).getStringExtra("key"));
        assertEquals("Gcf Mode Enabled", ((Button) activity.findViewById(R.id.gcf_mode)).getText().toString());
    }
}
