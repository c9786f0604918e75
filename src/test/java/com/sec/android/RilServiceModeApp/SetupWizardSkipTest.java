package com.sec.android.RilServiceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardSkipTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void buttonFlipsTheSkipPreferenceOfThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SetupWizardSkip activity = Host.open(new Intent().setClass(app, SetupWizardSkip.class));
        Button button = activity.findViewById(R.id.gcf_mode);
        assertEquals("Setup Wizard Skip : Disabled", button.getText().toString());
        Host.click(activity, "Setup Wizard Skip : Disabled");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("setup_wizard_skip", false));
        assertEquals("Setup Wizard Skip : Enabled", button.getText().toString());
    }
}
