/*
 * Exercises the Sec_Ril_Dump screen, opened by dialling 745, against the Host phone. Dump buttons
 * send request frames, which Host.requests records as hex text, and report in a dialog. NV
 * commands need a password, the data-recovery dialog writes a secure setting, toggles flip system
 * properties and relabel themselves, and buttons whose target is missing say so in a dialog. Each
 * test checks both the frames sent and the text shown.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

public class SecRilDumpTest extends OnPhone {

    private Sec_Ril_Dump open() throws Exception {
        return Host.open(Host.dial("745"));
    }

    @Test
    public void rilLogIsDumpedAndCanBeViewed() throws Exception {
        Sec_Ril_Dump activity = open();
        // View RIL Log stays disabled until a dump has produced a file to show.
        assertFalse(activity.findViewById(R.id.view_log).isEnabled());
        Host.click(activity, "RIL Log");
        // The expected path uses the time Sec_Ril_Dump stamped on this dump, so it matches
        // whenever the click happened.
        String path = "/data/log/ril_" + Sec_Ril_Dump.getRilDumpTime() + ".log";
        assertTrue(Host.requests().startsWith("07 02 00 08 "));
        // Passing dialogText as the message prints the whole dialog if the check fails.
        assertTrue(Host.dialogText(), Host.dialogText().contains("File size : 0Kb\nSaved Location :\n" + path + "\n"));
        assertTrue(activity.findViewById(R.id.view_log).isEnabled());

        Host.click(activity, "OK");
        Host.click(activity, "View RIL Log");
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewRilLog.class.getName(), viewer.getComponent().getClassName());
        assertEquals("ViewRilLog", viewer.getStringExtra("key"));
    }

    @Test
    public void dumpAfterTheServiceDisconnectsSendsNothing() throws Exception {
        Sec_Ril_Dump activity = open();
        // Once the radio service is gone, the click sends no frame at all.
        Host.radioServiceDies();
        Host.click(activity, "RIL Log");
        assertEquals("", Host.requests());
    }

    @Test
    public void nvCommandsNeedTheirPassword() throws Exception {
        Sec_Ril_Dump activity = open();
        // A wrong password gives a toast and sends nothing; only 873283 lets NV Backup send its
        // one frame and report success.
        Host.click(activity, "NV Backup");
        Host.type(activity, "1234");
        Host.click(activity, "OK");
        assertEquals("Invalid password!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", Host.requests());

        Host.click(activity, "NV Backup");
        Host.type(activity, "873283");
        Host.click(activity, "OK");
        assertEquals("07 11 00 05 01\n", Host.requests());
        assertTrue(Host.dialogText().contains("NV BACKUP Success"));
    }

    @Test
    public void dataRecoveryTimeTakesOneToNineThousandMinutes() throws Exception {
        Sec_Ril_Dump activity = open();
        Button button = activity.findViewById(R.id.dataRecovery_state);
        // The setting is the minutes times 60000: 5 gives 300000 ms, and the label shows 5min.
        button.performClick();
        Host.type(activity, "5");
        Host.click(activity, "OK");
        assertEquals(300000, Settings.Secure.getInt(app.getContentResolver(),
                "data_stall_alarm_aggressive_delay_in_ms"));
        assertTrue(button.getText().toString().contains("5min"));

        // Zero and an empty entry are both refused with the range message, and the setting keeps
        // the earlier 300000. The first OK closes the dialog left open by the step before.
        for (String refused : new String[] {"0", ""}) {
            Host.click(activity, "OK");
            button.performClick();
            Host.type(activity, refused);
            Host.click(activity, "OK");
            assertTrue(Host.dialogText().contains("Input a number 1~9999"));
        }
        assertEquals(300000, Settings.Secure.getInt(app.getContentResolver(),
                "data_stall_alarm_aggressive_delay_in_ms"));
    }

    @Test
    public void togglesCycleTheirStateAndLabel() throws Exception {
        // With operator 45005 the fast-dormancy button starts at None (by CSC), and three clicks
        // take it through Enabled and Disabled back to None. Giving the optimizer property a
        // value, here 0, makes its button visible in the OFF state.
        ShadowSystemProperties.override("gsm.operator.numeric", "45005");
        ShadowSystemProperties.override("persist.sys.tcpOptimizer.on", "0");
        Sec_Ril_Dump activity = open();
        Button fd = activity.findViewById(R.id.dbg_state);
        assertEquals("Fast Dormancy None (by CSC)", fd.getText().toString());
        Host.click(activity, "Fast Dormancy None (by CSC)");
        assertEquals("Disable Fast Dormancy (Current State : Enabled)", fd.getText().toString());
        Host.click(activity, "Disable Fast Dormancy (Current State : Enabled)");
        assertEquals("Enable Fast Dormancy (Current State : Disabled)", fd.getText().toString());
        Host.click(activity, "Enable Fast Dormancy (Current State : Disabled)");
        assertEquals("Fast Dormancy None (by CSC)", fd.getText().toString());

        Host.click(activity, "Set TC as disable (Current State : Enabled)");
        assertEquals("disabled", SystemProperties.get("persist.ril.tc.status"));
        assertEquals("Set TC as enable (Current State : Disabled)",
                ((Button) activity.findViewById(R.id.TC_State)).getText().toString());

        Host.click(activity, "TCP OPTIMIZER : OFF");
        assertEquals("1", SystemProperties.get("persist.sys.tcpOptimizer.on"));
        assertEquals("TCP OPTIMIZER : ON", ((Button) activity.findViewById(R.id.tcp_optimizer)).getText().toString());
    }

    @Test
    public void tcpOptimizerButtonHidesWithoutItsProperty() throws Exception {
        // The optimizer property isn't overridden here, so the button is GONE.
        assertEquals(View.GONE, open().findViewById(R.id.tcp_optimizer).getVisibility());
    }

    @Test
    public void missingTargetsAreReported() throws Exception {
        Sec_Ril_Dump activity = open();
        Host.click(activity, "Copy to SD Card");
        assertTrue(Host.dialogText().contains("External SD Card UnMounted!!"));
        Host.click(activity, "OK");
        Host.click(activity, "EPDG Test App");
        assertTrue(Host.dialogText().contains("EpdgTestApp is not installed."));
        Host.click(activity, "OK");
        Host.click(activity, "Setup Wizard Skip");
        assertTrue(Host.dialogText().contains("Do not support SetupWizardSkip"));

        Host.click(activity, "OK");
        // The build product is changed after the screen opened, so it is read at click time; only
        // then does Setup Wizard Skip start its activity instead of the not-supported dialog.
        ShadowSystemProperties.override("ro.build.product", "t0ltevzw");
        Host.click(activity, "Setup Wizard Skip");
        assertEquals(SetupWizardSkip.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
