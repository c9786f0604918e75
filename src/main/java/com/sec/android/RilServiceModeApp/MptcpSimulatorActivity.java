/*
 * Stores and broadcasts an MPTCP simulation setting made of an on/off state, a gateway IP and an
 * operator name. The values persist in the private "mptcp_simulation" preferences. onStart
 * restores the button label and, when simulation is on, shows the saved values in locked fields.
 * Each button press flips the state and hands it to sendMptcpIntent, which fills empty fields with
 * defaults, saves all three values and broadcasts them.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MptcpSimulatorActivity extends Activity {

    EditText etServer, etOperator;
    Button okButton;
    private Context mContext;
    private SharedPreferences mSharedPrefs;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mptcp);
        mContext = this;
        etServer = (EditText) findViewById(R.id.et_gateway_ip);
        etOperator = (EditText) findViewById(R.id.et_operator);
        okButton = (Button) findViewById(R.id.button_ok);

        // mEditor is created once and reused for every save during the activity's lifetime.
        mSharedPrefs = mContext.getSharedPreferences("mptcp_simulation", MODE_PRIVATE);
        mEditor = mSharedPrefs.edit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Until something has been saved, these defaults apply. They match the fallbacks in
        // sendMptcpIntent.
        boolean simulation_state = mSharedPrefs.getBoolean("simulation_state", false);
        String gateway_ip = mSharedPrefs.getString("gateway_ip", "203.0.113.160");
        String operator_name = mSharedPrefs.getString("operator_name", "KTT");
        Log.d("MptcpSimulator", "Simulation state: " + simulation_state);
        okButton.setText(simulation_state ? R.string.mptcp_off : R.string.mptcp_on);
        if (simulation_state) {
            etServer.setEnabled(false);
            etOperator.setEnabled(false);
            etServer.setText(gateway_ip);
            etOperator.setText(operator_name);
        } else {
            // When simulation is off, the fields keep whatever they already hold and only show the
            // defaults as hints.
            etServer.setHint("203.0.113.160");
            etOperator.setHint("KTT");
        }

        // Each run of onStart installs a new listener, which replaces the previous one.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String button_string = okButton.getText().toString();
                Log.d("MptcpSimulator", " Button current state: " + button_string);
                // The branch follows the button's current text. Only the exact text "ON" turns
                // simulation on, and any other text turns it off.
                if ("ON".equals(button_string)) {
                    etServer.setEnabled(false);
                    etOperator.setEnabled(false);
                    okButton.setText(R.string.mptcp_off);
                    sendMptcpIntent(true); //turn it on
                } else {
                    etServer.setEnabled(true);
                    etOperator.setEnabled(true);
                    okButton.setText(R.string.mptcp_on);
                    sendMptcpIntent(false); //turn it off
                }
            }
        });
    }

    private void sendMptcpIntent(boolean stateToSet) {
        Log.d("MptcpSimulator", "current state: " + stateToSet);
        String gateway_ip = etServer.getText().toString();
        String operator_name = etOperator.getText().toString();

        // An empty field falls back to the same default that onStart uses, so an empty entry is
        // saved and broadcast as that default.
        if (gateway_ip == null || gateway_ip.length() == 0) {
            gateway_ip = "203.0.113.160";
        }

        if (operator_name == null || operator_name.length() == 0) {
            operator_name = "KTT";
        }

        mEditor.putBoolean("simulation_state", stateToSet);
        mEditor.putString("gateway_ip", gateway_ip);
        mEditor.putString("operator_name", operator_name);
        // commit() writes the preferences synchronously, before the broadcast goes out.
        mEditor.commit();

        // The broadcast carries the three values just saved. The operator travels under the extra
        // name mptcp_operator, not operator_name.
        Intent i = new Intent("com.samsung.android.mptcp.MPTCP_START_SIMULATION");
        i.putExtra("gateway_ip", gateway_ip);
        i.putExtra("mptcp_operator", operator_name);
        i.putExtra("simulation_state", stateToSet);
        mContext.sendBroadcast(i);
        Log.d("MptcpSimulator", "Intent sent successfully");
    }

}
