/*
 * Shows one button that toggles a Gcf mode flag and broadcasts the flag's state each time it is
 * set. onCreate always starts from "Off", because GcfMode is assigned that literal, so the button
 * reads Disabled and "disabled" is broadcast at once. Each click flips bGcfMode, relabels the
 * button and broadcasts the new state with the same action and extras.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GcfModeSettings extends Activity {
    private String GcfMode;
    private boolean bGcfMode;
    private Button mGcfMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcf_mode_settings);

  // get GcfMode VALUE
        GcfMode = "Off";
        mGcfMode = (Button) findViewById(R.id.gcf_mode);
        if("On".equals(GcfMode)) {
            mGcfMode.setText("Gcf Mode Enabled");
            bGcfMode = true;
        } else {
            mGcfMode.setText("Gcf Mode Disabled");
            bGcfMode = false;
        }

        String value = (bGcfMode) ? "enabled" : "disabled";
        Intent intent = new Intent("com.sec.android.app.GCF_MODE_ACTION");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
        // stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("key", "gcf_mode");
        intent.putExtra("mode", value);
        sendBroadcast(intent);

        mGcfMode.setOnClickListener(mClicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener mClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only this button has the listener, so the check always matches here.
            if (v.equals(mGcfMode)) {
                if (bGcfMode) {
                    mGcfMode.setText("Gcf Mode Disabled");
                    bGcfMode = false;
                } else {
                    mGcfMode.setText("Gcf Mode Enabled");
                    bGcfMode = true;
                }
                String value = (bGcfMode) ? "enabled" : "disabled";
                Intent intent = new Intent("com.sec.android.app.GCF_MODE_ACTION");
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("key", "gcf_mode");
                intent.putExtra("mode", value);
                sendBroadcast(intent);
            }
        }
    };

}
