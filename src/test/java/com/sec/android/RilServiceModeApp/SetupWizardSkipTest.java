/*
 * Checks that the SetupWizardSkip button starts Disabled, and that one click stores true under
 * setup_wizard_skip in the default shared preferences and relabels the button Enabled.
 */
package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SetupWizardSkipTest extends OnPhone {
    @Test
    public void buttonFlipsTheSkipPreferenceOfThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SetupWizardSkip activity = Host.open(new Intent().setClass(app, SetupWizardSkip.class));
        Button button = activity.findViewById(R.id.gcf_mode);
        assertEquals("Setup Wizard Skip : Disabled", button.getText().toString());
        Host.click(activity, "Setup Wizard Skip : Disabled");
        // Reading the default shared preferences of this application only passes if the screen
        // writes there too.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("setup_wizard_skip", false));
        assertEquals("Setup Wizard Skip : Enabled", button.getText().toString());
    }
}
