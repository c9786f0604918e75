/*
 * Shows one alert with a fixed title and the "popup_event" text from the starting intent, and
 * closes the activity when OK is pressed.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CallDropLogAlertDialog extends Activity {
    private AlertDialog mOkPopup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        Intent mdialogIntent = getIntent();
        String str_popup_event = mdialogIntent.getStringExtra("popup_event");
        String str_title = "Call Failure (N/W Error)";
        dialogOkPopup(this, str_title, str_popup_event);
    }

    private void dialogOkPopup(Context context, String title, String message) {
        Log.v("CallDropLogAlertDialog", "dialogOkPopup : " + title + ", " + message);
        // Dismisses any dialog still showing before mOkPopup is replaced, so at most one is
        // visible.
        if ((mOkPopup != null) && mOkPopup.isShowing())
            mOkPopup.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                finish();
              }
            });
        // Back key and outside taps cannot dismiss it; only OK ends the activity through finish.
        builder.setCancelable(false);
        mOkPopup = builder.create();
        mOkPopup.show();
    }
}
