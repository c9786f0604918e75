/*
 * Drives the MPTCP simulator the way a user reaches it: dial 745, pick the simulator on the dump
 * screen, then press ON. The start broadcast must carry the default gateway and operator with the
 * simulation flag set, and the button must turn to OFF. Reopening the screen from the same intent
 * must then show the saved values, a gateway field that can't be edited and an OFF button, so the
 * state has to outlive the first activity.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

public class MptcpSimulatorActivityTest extends OnPhone {

    @Test
    public void onSavesAndBroadcastsTheDefaultsAndTheNextStartShowsThem() throws Exception {
        Sec_Ril_Dump dump = Host.open(Host.dial("745"));
        Host.click(dump, "MPTCP Simulator");
        // The intent is kept so the second half can open a fresh copy of the screen from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        MptcpSimulatorActivity activity = Host.open(intent);
        Host.click(activity, "ON");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The start broadcast is taken as the last one sent, so broadcasts sent while the screens
        // opened don't affect the check.
        Intent start = sent.get(sent.size() - 1);
        assertEquals("com.samsung.android.mptcp.MPTCP_START_SIMULATION", start.getAction());
        assertEquals("203.0.113.160", start.getStringExtra("gateway_ip"));
        assertEquals("KTT", start.getStringExtra("mptcp_operator"));
        assertTrue(start.getBooleanExtra("simulation_state", false));
        assertEquals("OFF", ((Button) activity.findViewById(R.id.button_ok)).getText().toString());

        MptcpSimulatorActivity next = Host.open(intent);
        EditText server = next.findViewById(R.id.et_gateway_ip);
        assertEquals("203.0.113.160", server.getText().toString());
        assertEquals("KTT", ((EditText) next.findViewById(R.id.et_operator)).getText().toString());
        assertFalse(server.isEnabled());
        assertEquals("OFF", ((Button) next.findViewById(R.id.button_ok)).getText().toString());
    }
}
