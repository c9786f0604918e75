package com.sec.android.RilServiceModeApp;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A test that runs the app with the phone's part around it (Host). */
@RunWith(RobolectricTestRunner.class)
public abstract class OnPhone {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }
}
