/*
 * Lets the user view and edit four keys of the clatd configuration, normally through a copy of the
 * system file kept in the radio data directory. On creation, backupConf makes that copy if it is
 * absent and sets mConfPath, and then readConfigures fills the widgets from the file mConfPath
 * names. Update compares each widget with the value cached by the last read, rewrites changed keys
 * through replaceValue, cycles mobile data when a connection is up, and then reads the file again.
 * Restore deletes the copy and recopies the system file, which discards every edit.
 * mProgressHandler shows a wait dialog during the reconnect and closes it one second later.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class ClatConfiguration extends Activity {
    private static String LOG_TAG = "ClatConfiguration";

    private static String PATH_CLATD_CONF = "/system/etc/clatd.conf";
    /**
     * Edits go to this copy. backupConf creates it from PATH_CLATD_CONF, and only
     * restoreConfigures deletes it.
     */
    private static String PATH_MODIFIED_CONF = "/data/misc/radio/.clatd.mod.conf";
    /**
     * Each key name is used as search text both when reading a value and when rewriting its line.
     */
    private static String IPV6_HOST_ID = "ipv6_host_id";
    private static String IPV4_LOCAL_SUBNET = "ipv4_local_subnet";
    private static String PLAT_FROM_DNS64 = "plat_from_dns64";
    private static String PLAT_FROM_DNS64_HOSTNAME = "plat_from_dns64_hostname";
    /**
     * These hold the values as last read from mConfPath, and replaceConfigures rewrites only the
     * keys whose widget text differs from them. Being static, they are shared by every instance of
     * this activity.
     */
    static private String mIpv6HostIdValue;
    static private String mIpv4LocalSubnetValue;
    static private String mPlatFromDns64Value;
    static private String mPlatFromDns64HostnameValue;
    private EditText mIpv6HostId;
    private EditText mIpv4LocalSubnet;
    private Spinner mPlatFromDns64;
    private EditText mPlatFromDns64Hostname;
    private ArrayAdapter<CharSequence> mPlatFromDns64Adap;
    private Button mUpdateBtn;
    private Button mRestoreBtn;
    private Context mContext = null;
    /**
     * Reads and writes use this file. It is the copy when backupConf finds or makes it, the system
     * file after an IOException, and null when the system file is missing, in which case readValue
     * returns null and replaceValue returns false.
     */
    private String mConfPath;
    TelephonyManager mTelephonyManager;
    ConnectivityManager mCm;
    private static final int EVENT_DATA_RECONNECT = 0;     // shows the wait dialog
    /**
     * Sent 1000 ms after the data toggle so the handler can close the wait dialog.
     */
    private static final int EVENT_DATA_RECONNECT_DONE = 1;
    /**
     * Created on first use by EVENT_DATA_RECONNECT and set back to null by
     * EVENT_DATA_RECONNECT_DONE in every case, so each reconnect builds a new dialog.
     */
    private ProgressDialog mWaitDiag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Resources res = getResources();

        mCm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = TelephonyManager.from(mContext);

        // Must run before readConfigures, because it decides which file mConfPath names.
        backupConf();

        setTitle(res.getString(R.string.clat_configuration));

        setContentView(R.layout.clat_configuration);

        // Capture our views from layout
        mIpv6HostId = (EditText)findViewById(R.id.ipv6_host_id);
        mIpv4LocalSubnet = (EditText)findViewById(R.id.ipv4_local_subnet);
        mPlatFromDns64 = (Spinner)findViewById(R.id.plat_from_dns64);
        mPlatFromDns64Adap = ArrayAdapter.createFromResource(this,
                R.array.plat_from_dns64_array, android.R.layout.simple_spinner_item);
        mPlatFromDns64Adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPlatFromDns64.setAdapter(mPlatFromDns64Adap);
        // A selection change does nothing here. The spinner is read only when Update is pressed.
        mPlatFromDns64.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
        });
        mPlatFromDns64Hostname = (EditText)findViewById(R.id.plat_from_dns64_hostname);
        mUpdateBtn = (Button)findViewById(R.id.updatebtn);
        // Both buttons share mClicked, which tells them apart by comparing the view's identity.
        mUpdateBtn.setOnClickListener(mClicked);
        mRestoreBtn = (Button)findViewById(R.id.restorebtn);
        mRestoreBtn.setOnClickListener(mClicked);

        // Runs last because it writes into the widgets found above.
        readConfigures();
    }


    /**
    * backup original configuration.
    */
    private void backupConf() {
        File modConfFile;
        File origConfFile;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            modConfFile = new File(PATH_MODIFIED_CONF);
            origConfFile = new File(PATH_CLATD_CONF);

            // With no system file there is nothing to copy, and the null path makes every later
            // read and write fail softly.
            if (!origConfFile.exists()) {
                Log.e(LOG_TAG, "original configuration is missing.");
                mConfPath = null;
                return;
            }

            // An existing copy is kept as it is, so earlier edits survive a restart of the
            // activity.
            if (modConfFile.exists()) {
                Log.d(LOG_TAG, "backup configuration is already created.");
                /* referes in /data/misc/radio/. */
                mConfPath = PATH_MODIFIED_CONF;
                return;
            } else {
                Log.d(LOG_TAG, "backup configuration is missing. Create it.");
            }

            modConfFile.createNewFile();

            if (!origConfFile.exists()) {
                Log.e(LOG_TAG, "original configuration is missing.");
            }

            int count;
            Log.d(LOG_TAG, "Do backup.");
            fis = new FileInputStream(PATH_CLATD_CONF);
            fos = new FileOutputStream(PATH_MODIFIED_CONF);

            // Copies one byte per read call until read returns -1 at end of file.
            while ((count = fis.read()) != -1) {
                fos.write(count);
            }

            fis.close();
            fos.close();
            // setReadable(true, false) makes the copy readable by every user, while
            // setWritable(true) grants write access to the owner only.
            modConfFile.setReadable(true, false);
            modConfFile.setWritable(true);

            mConfPath = PATH_MODIFIED_CONF;
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException : " + e);
            e.printStackTrace();
            // On an IOException while creating or copying, later reads and writes fall back to the
            // system file itself.
            mConfPath = PATH_CLATD_CONF;
        } finally {
            // Closes the streams again in case an exception skipped the closes above. Closing a
            // stream that is already closed has no effect.
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "IOException : cannot close fis or fos " + ioe);
            }
        }
    }

    private void readConfigures() {
        Log.d(LOG_TAG, "Update UI from " + mConfPath);
        mIpv6HostIdValue =  readValue(mConfPath, IPV6_HOST_ID);
        mIpv4LocalSubnetValue = readValue(mConfPath, IPV4_LOCAL_SUBNET);
        mPlatFromDns64Value = readValue(mConfPath, PLAT_FROM_DNS64);
        mPlatFromDns64HostnameValue = readValue(mConfPath, PLAT_FROM_DNS64_HOSTNAME);
        // A missing key gives null, which setText shows as an empty field.
        mIpv6HostId.setText(mIpv6HostIdValue);
        mIpv4LocalSubnet.setText(mIpv4LocalSubnetValue);
        // Position 0 is chosen only for the exact text "yes". A missing key (null) or any other
        // value selects position 1.
        mPlatFromDns64.setSelection("yes".equals(mPlatFromDns64Value) ? 0 : 1);
        mPlatFromDns64Hostname.setText(mPlatFromDns64HostnameValue);

        return;
    }

    /**
     * Rewrites the file once per field whose text differs from the last-read value, and reports
     * whether any rewrite succeeded. TextUtils.equals treats null and "" as different, so an
     * empty field for a missing key counts as changed even though replaceValue then finds no line
     * to rewrite.
     */
    private boolean replaceConfigures() {
        boolean isChanged = false;

        if (!TextUtils.equals(mIpv6HostIdValue, mIpv6HostId.getText().toString())) {
            Log.d(LOG_TAG, "ipv6_host_id changed to " + mIpv6HostId.getText().toString() +
                    " update it.");
            // With |=, isChanged stays true once any rewrite has succeeded. Each call reads and
            // rewrites the whole file again.
            isChanged |= replaceValue(mConfPath,IPV6_HOST_ID, mIpv6HostId.getText().toString());
        }

        if (!TextUtils.equals(mIpv4LocalSubnetValue, mIpv4LocalSubnet.getText().toString())) {
            Log.d(LOG_TAG, "ipv4_local_subnet changed to " + mIpv4LocalSubnet.getText().toString() +
                    " update it.");
            isChanged |= replaceValue(mConfPath,IPV4_LOCAL_SUBNET, mIpv4LocalSubnet.getText().toString());
        }

        // The spinner's displayed item text is compared with the stored value, and that same text
        // is what gets written to the file.
        if (!TextUtils.equals(mPlatFromDns64Value, mPlatFromDns64.getSelectedItem().toString())) {
            Log.d(LOG_TAG, "plat_from_dns64 changed to " + mPlatFromDns64.getSelectedItem().toString() +
                    " update it.");
            isChanged |= replaceValue(mConfPath,PLAT_FROM_DNS64, mPlatFromDns64.getSelectedItem().toString());
        }

        if (!TextUtils.equals(mPlatFromDns64HostnameValue, mPlatFromDns64Hostname.getText().toString())) {
            Log.d(LOG_TAG, "plat_from_dns64_hostname changed to " + mPlatFromDns64Hostname.getText().toString() +
                    " update it.");
            isChanged |= replaceValue(mConfPath,PLAT_FROM_DNS64_HOSTNAME, mPlatFromDns64Hostname.getText().toString());
        }

        return isChanged;
    }

    private void restoreConfigures() {
        // Deleting the copy first makes backupConf recopy the system file instead of keeping the
        // edited copy.
        File fileOrDirectory = new File(PATH_MODIFIED_CONF);

        if(!fileOrDirectory.exists()) {
            Log.e(LOG_TAG, "backup configuration was already deleted.");
        } else {
            if(!fileOrDirectory.delete()) {
                Log.e(LOG_TAG, "fail to delete backup configuration");
            }
        }
        // Also resets mConfPath, by the same rules as at startup.
        backupConf();

        return;
    }


    /**
     * Returns the second space- or newline-separated token of the first line that contains the key
     * anywhere in it. For the line "plat_from_dns64 yes", the tokens are "plat_from_dns64" and
     * "yes", so "yes" is returned. The result is null when no line matches, when the matching line
     * has only one token, when the path is null, or when reading throws.
     */
    private String readValue(String file, String oneoftarget) {
        // Only space and newline act as separators, so a tab between key and value does not split
        // them.
        String pattern = " \n";
        String value = null;
        String line;
        BufferedReader br = null;

        try {
            if (file == null) {
                Log.e(LOG_TAG, "path is null");
                return null;
            }

            File f = new File(file);
            br = new BufferedReader(new FileReader(f));

            while ((line = br.readLine()) != null) {
                if (line != null && line.contains(oneoftarget)) {
                    br.close();
                    StringTokenizer st = new StringTokenizer(line, pattern);
                    // Skips the first token. The matching line contains the key, so it holds at
                    // least one token.
                    st.nextToken();
                    if(st.hasMoreTokens()) {
                        value = st.nextToken();
                    }
                    break;
                }
            }
            br.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Couldn't find " + oneoftarget + " in " + file);
            e.printStackTrace();
            value = null;
        } finally {
            try {
                // A second close on the reader has no effect, so it is harmless after the closes
                // in the try block.
                if (br != null) br.close();
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "IOException : cannot close fw or br " + ioe);
            }
        }
        return value;
    }

    /**
     * Replaces every line containing the key followed by a space with "key value" and keeps other
     * lines. A key not already present is never added. The whole file is read before FileWriter
     * truncates it, and every line is written back ending in "\n". Returns whether the file was
     * written.
     */
    private boolean replaceValue(String file, String pattern, String value) {
        BufferedReader br = null;
        FileWriter fw = null;
        StringBuffer buffer = new StringBuffer();
        String line;

        try {
            if (file == null) {
                Log.e(LOG_TAG, "path is null");
                return false;
            }

            File f = new File(file);
            br = new BufferedReader(new FileReader(f));

            while ((line = br.readLine()) != null) {
                // Requiring a space after the key stops plat_from_dns64 from matching the line for
                // plat_from_dns64_hostname. A line that holds the bare key with nothing after it
                // is not matched.
                if (line.contains(pattern + " ")) {
                    buffer.append(pattern + " " + value + "\n");
                    continue;
                }
                buffer.append(line + "\n");
            }

            // br is set to null once closed so the finally block skips it. The same is done for fw
            // after it is written.
            br.close();
            br = null;

            fw = new FileWriter(file);
            fw.write(buffer.toString());
            fw.close();
            fw = null;
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Couldn't replaced " + pattern + ": " + value + " in " + file);
            e.printStackTrace();
            return false;
        } finally {

            try {
                if (fw != null) fw.close();
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "IOException : cannot close fw" + ioe);
            }

            try {
                if (br != null) br.close();
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "IOException : cannot close br" + ioe);
            }
        }
    }

    /**
     * Update reads the file again whether or not anything changed. Restore shows its toast,
     * recopies the file, and then reads it again.
     */
    private View.OnClickListener mClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChanged = true;

            if (v == mUpdateBtn) {
                isChanged = replaceConfigures();
                if (isChanged) {
                    /*
                     * Reconnect mobile data connection.
                     */
                    NetworkInfo info = mCm.getActiveNetworkInfo();
                    // The data toggle runs only when some network is active and connected.
                    // Otherwise the new values simply wait until data is next enabled.
                    if (info != null && info.isConnected()) {
                        // This handler runs on the main thread, so the dialog is shown only after
                        // onClick returns, which is after both setDataEnabled calls have been
                        // made.
                        mProgressHandler.sendEmptyMessage(EVENT_DATA_RECONNECT);
                        mTelephonyManager.setDataEnabled(false);
                        mTelephonyManager.setDataEnabled(true);
                        // The dialog closes after a fixed 1000 ms. Nothing here waits for the data
                        // connection to come back.
                        mProgressHandler.sendEmptyMessageDelayed(EVENT_DATA_RECONNECT_DONE, 1000);
                    } else {
                        Toast.makeText(mContext,
                                "Configuration is applied. Plz enable data connection.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "Non of configuration is changed.", Toast.LENGTH_SHORT).show();
                }
                // Reading again refreshes the cached values, so the next Update compares against
                // what is now in the file.
                readConfigures();
            }
            else if (v == mRestoreBtn) {
                Toast.makeText(mContext, "Restore clat configuration.", Toast.LENGTH_SHORT).show();
                restoreConfigures();
                readConfigures();
            } else {
                Log.d(LOG_TAG, "OnClickListener(): default handler");
            }
        }
    };

    /**
     * Handler() with no looper binds to the thread that constructs the activity, which is the main
     * thread, so all dialog work runs there.
     */
    private Handler mProgressHandler = new Handler() {
    @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case EVENT_DATA_RECONNECT:
                    Log.d(LOG_TAG, "EVENT_DATA_RECONNECT");

                    if(mWaitDiag == null) {
                        mWaitDiag = new ProgressDialog(mContext);
                    }
                    try {
                        mWaitDiag.setMessage(mContext.getString(R.string.wait_message));
                        mWaitDiag.setIndeterminate(true);
                        mWaitDiag.setCancelable(false);
                        mWaitDiag.show();
                    } catch(WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    break;

                case EVENT_DATA_RECONNECT_DONE:
                    Log.d(LOG_TAG, "EVENT_DATA_RECONNECT_DONE");
                    try{
                        if(mWaitDiag != null && mWaitDiag.isShowing()) {
                            // The dialog is dismissed only while it is showing and still has a
                            // window. The toast is shown in either case.
                            if (mWaitDiag.getWindow() != null) mWaitDiag.dismiss();
                        }
                        Toast.makeText(mContext,
                                "Configuration is applied. Plz enable data connection.", Toast.LENGTH_SHORT).show();
                    } catch(WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    } finally {
                        mWaitDiag = null;
                    }
                    break;

                default:
                    Log.d(LOG_TAG, "unknown event");
                    break;
            }
        }
    };
}
