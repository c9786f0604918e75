/*
 * Drives ServiceModeApp against the Host phone. The screen sends a start frame chosen by the code,
 * lists the lines the phone returns, and turns list clicks, menu items and keys into key frames;
 * END sends an end frame and finishes. The other tests cover branches chosen by system properties
 * and files: wifi-only models, ramdump mode, the SKC sales code, CSC features and ship builds.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ServiceModeAppTest extends OnPhone {

    /**
     * Opens the screen directly with the code as the keyString extra, skipping the dial step.
     */
    private ServiceModeApp open(String keyString) throws Exception {
        return Host.open(new Intent().setClass(app, ServiceModeApp.class).putExtra("keyString", keyString));
    }

    /**
     * The list rows come back one per line, the form the assertions compare against.
     */
    private static String screen(ServiceModeApp activity) {
        return Host.text(activity.findViewById(R.id.list));
    }

    @Test
    public void dialCodeEntersItsModeAndWalksTheModemMenu() throws Exception {
        ServiceModeApp activity = Host.open(Host.dial("197328640"));
        assertTrue(Host.requests().startsWith("01 01 00 08 04 01 00 00\n"));
        assertTrue(screen(activity).startsWith("MAIN MENU\n[1] DEBUG SCREEN\n"));

        Host.click(activity, "[1] DEBUG SCREEN");
        assertTrue(Host.requests().contains("01 03 00 07 04 31 00\n"));
        assertTrue(screen(activity).startsWith("DEBUG SCREEN\n[1] BASIC INFORMATION\n"));

        Host.menu(activity, "Back");
        assertTrue(Host.requests().contains("01 03 00 07 04 5C 00\n"));
        assertTrue(screen(activity).startsWith("MAIN MENU\n"));

        // The right-arrow frame is checked only after 200 ms of idle time; it is expected as the
        // very next frame after Back.
        Host.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.idle(200);
        assertTrue(Host.requests().endsWith("01 03 00 07 04 5C 00\n01 03 00 07 04 00 01\n"));

        Host.menu(activity, "END");
        assertTrue(Host.requests().contains("01 02 00 06 04 01\n"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyInputAndSelectSendWhatWasTyped() throws Exception {
        ServiceModeApp activity = open("197328640");
        Host.menu(activity, "Key Input");
        // Typing "a-1" and pressing OK must send these four key frames back to back, in this
        // order.
        Host.type(activity, "a-1");
        Host.click(activity, "OK");
        assertTrue(Host.requests().contains(
                "01 03 00 07 04 41 00\n01 03 00 07 04 2A 00\n01 03 00 07 04 31 00\n01 03 00 07 04 53 00\n"));

        // The count is taken before Select, so an empty row entry can be shown to send nothing and
        // give only the toast.
        int sent = Host.phone.getRequests().size();
        Host.menu(activity, "Select");
        Host.click(activity, "OK");
        assertEquals("Wrong value. Enter the row", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Host.phone.getRequests().size());
    }

    @Test
    public void specialCodeShowsOnlyLinesZeroAndFiveAtTheTop() throws Exception {
        ServiceModeApp activity = open("276633683782");
        assertTrue(Host.requests().startsWith("01 01 00 08 04 01 23 00\n"));
        assertEquals("BASIC INFO\nRSRP: -95\n", screen(activity));
    }

    @Test
    public void wifiOnlyModelHandsTheCodeOverAsABroadcast() throws Exception {
        // A wifi-only carrier makes the screen rebroadcast the code as a secret-code URI with a
        // _WIFI suffix and finish without sending a frame.
        ShadowSystemProperties.override("ro.carrier", "wifi-only");
        ServiceModeApp activity = open("1111");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("android_secret_code://1111_WIFI", sent.get(sent.size() - 1).getDataString());
        assertTrue(activity.isFinishing());
        assertEquals("", Host.requests());
    }

    @Test
    public void cpRamdumpCrashesTheModemUnlessRamdumpModeIsOn() throws Exception {
        // Without ramdump mode CP_RAMDUMP sends one frame and opens no menu; with the file holding
        // 1 it sends a start frame instead. The list is cleared between the two so each check sees
        // one screen's frames.
        open("CP_RAMDUMP");
        assertEquals("07 17 00 05 04\n", Host.requests());

        Host.write("/data/misc/radio/ramdumpmode.txt", "1");
        Host.phone.getRequests().clear();
        open("CP_RAMDUMP");
        assertEquals("01 01 00 08 04 01 24 00\n", Host.requests());
    }

    @Test
    public void koreanOperatorGetsFrequencyChangeButton() throws Exception {
        ShadowSystemProperties.override("ro.csc.sales_code", "SKC");
        ServiceModeApp activity = open("197328640");
        View button = activity.findViewById(R.id.roamingfreqchange);
        assertEquals(View.GONE, button.getVisibility());

        Host.click(activity, "[3] UE SETTING & INFO");
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.samsung.intent.action.ILM_NETWORK_CHANGE", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void koreanOperatorSeesTheMobileDataAddressesUnderTheModemLines() throws Exception {
        String menu = "MAIN MENU\n[1] DEBUG SCREEN\n[2] VERSION INFORMATION\n[3] UE SETTING & INFO\n[4] COMMON\n";
        assertEquals(menu, screen(Host.open(Host.dial("197328640"))));

        // With SKC the mobile data address appears under the menu. The IMS address appears only
        // once the CSC feature file turns SupportVolte on, and each reopen sees the change.
        ShadowSystemProperties.override("ro.csc.sales_code", "SKC");
        assertEquals(menu + "MOBILE: 10.20.30.40\n", screen(Host.open(Host.dial("197328640"))));

        Host.write("csc_feature.txt", "CscFeature_RIL_SupportVolte=true\n");
        ShadowSystemProperties.override("csc.feature.file", "csc_feature.txt");
        assertEquals(menu + "MOBILE: 10.20.30.40\nMOBILE_IMS: 2001:db8:0:0:0:0:0:40\n",
                screen(Host.open(Host.dial("197328640"))));
    }

    @Test
    public void shipBuildSkipsTheAudioItemWhenKeyStringsAreBlocked() throws Exception {
        // A ship build plus the keystr file holding ON blocks [5] AUDIO: the click sends no frame
        // and LOOPBACK never appears.
        ShadowSystemProperties.override("ro.product_ship", "true");
        Host.write("/efs/FactoryApp/keystr", "ON");
        ServiceModeApp activity = open("197328640");
        Host.click(activity, "[4] COMMON");
        int sent = Host.phone.getRequests().size();
        Host.click(activity, "[5] AUDIO");
        assertEquals(sent, Host.phone.getRequests().size());
        assertFalse(screen(activity).contains("LOOPBACK"));
    }
}
