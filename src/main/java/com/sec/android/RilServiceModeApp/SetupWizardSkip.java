/*
 * Shows a single button that toggles the boolean "setup_wizard_skip" in the default shared
 * preferences of the default phone's context. onCreate reads the stored value, with false as the
 * default, labels the button and writes the value back. Each click flips bSkipMode and saves the
 * new value. The layout and button id are reused from the GCF mode screen.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

public class SetupWizardSkip extends Activity{
    private Button mSkipMode;        /** enable setup wizard skip mode */

    /**
     * Value read once in onCreate; bSkipMode holds the current state after clicks.
     */
    private boolean SkipMode;         /** For Setup wizard skip mode SharedPreferenced */
    private boolean bSkipMode;         /** For Setup wizard skip mode */

    /**
     * Set in onCreate; the click listener reads its context, so clicks depend on onCreate having
     * run.
     */
    private Phone phone = null;

    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {

            if (v == mSkipMode) {

                // Uses the same preference store as onCreate, so a toggle is seen the next time
                // the screen opens.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        phone.getContext()).edit();

                if(bSkipMode){

                    Log.i("SetupWizardSkipSettings", "changed Enable ----> Disable ");
                    editor.putBoolean("setup_wizard_skip", false);
                    // apply() saves in the background; the label and bSkipMode change at once.
                    editor.apply();
                    mSkipMode.setText("Setup Wizard Skip : Disabled");
                    bSkipMode=false;
                }else{

                    Log.i("SetupWizardSkipSettings", "changed Disable ----> Enable ");
                    editor.putBoolean("setup_wizard_skip", true);
                    editor.apply();
                    mSkipMode.setText("Setup Wizard Skip : Enabled");
                    bSkipMode=true;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i("SetupWizardSkipSettings", "onCreate ");

        super.onCreate(savedInstanceState);

        phone  = PhoneFactory.getDefaultPhone();

        setContentView(R.layout.gcf_mode_settings);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                phone.getContext());

        // A missing key reads as false, so the screen starts as Disabled.
        SkipMode = prefs.getBoolean("setup_wizard_skip", false);

 		mSkipMode = (Button) findViewById(R.id.gcf_mode);

        if(SkipMode){      //true

            Log.i("SetupWizardSkipSettings", "Default = Enable ");
            mSkipMode.setText("Setup Wizard Skip : Enabled");
            // Writes back the value just read, so the key is stored explicitly even when it was
            // only the default.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("setup_wizard_skip", true);
            editor.apply();
            bSkipMode = true;

        }else{          //false

            Log.i("SetupWizardSkipSettings", "Default = Disable ");
            mSkipMode.setText("Setup Wizard Skip : Disabled");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("setup_wizard_skip", false);
            editor.apply();
            bSkipMode = false;
        }

        mSkipMode.setOnClickListener(mClicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
