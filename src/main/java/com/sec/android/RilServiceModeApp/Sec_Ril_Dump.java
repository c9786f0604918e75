/*
 * Provides a service-mode screen whose buttons ask a phone service for radio log dumps, NV backup
 * or delete and EFS copies, and that toggle several radio and network settings. onCreate binds to
 * that service, whose Messenger arrives asynchronously. Each request is a small byte packet built
 * by OemCommands from the timestamp fixed by getCurrentTime and sent with replyTo set to mHandler,
 * so replies come back to mHandler. mHandler then checks the expected file, shows its size and
 * path, and enables the matching viewer button. Setting toggles read and write system properties,
 * secure settings or the phone app's shared preferences, then post local messages to mHandler to
 * refresh button labels, while protected actions pass through a numeric password dialog keyed by
 * mActionType.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Every UI callback, dialog button and mHandler message runs on the main thread, so the shared
 * mutable fields below are used without locks.
 */
public class Sec_Ril_Dump extends Activity {
    // handler message ids
    private static final int EVENT_TICK = 1001;
    private static final int EVENT_DPRAM_DUMP_DONE = 1005;
    private static final int EVENT_IPC_DUMP_BIN_DONE = 1006;
    private static final int EVENT_IPC_DUMP_LOG_DONE = 1007;
    private static final int EVENT_RIL_DUMP_DONE = 1008;
    private static final int EVENT_QUERY_DONE = 1009;
    private static final int EVENT_NV_BACKUP_DONE = 1010;
    private static final int EVENT_NV_DELETE_DONE = 1011;
    private static final int EVENT_QUERY_FD_STATE_DONE = 1013;
    private static final int EVENT_REFRESH_DATARECOVERY_STATE = 1014;
    private static final int EVENT_REFRESH_DOWNLOAD_BOOSTER_LOG_STATE = 1016;
    private static final int EVENT_REFRESH_DOWNLOAD_BOOSTER_WARNING_TOAST_STATE = 1017;

    /**
     * Static, so the value outlives this activity instance; queryFastDormancyState overwrites it
     * in every onCreate, and changeFDEnableState advances it before EnableFastDormancy stores it.
     */
    private static PreferenceFD fdEnable = PreferenceFD.SET_NOT;
    /**
     * Data-stall alarm delay in whole minutes, derived from the millisecond secure setting and
     * shown in the data recovery button label.
     */
    private static int dataRecoveryTime = 0;
    /**
     * Shared by DisplayMessageDialog and changeDataRecoveryTimeResultMessage; each call sets
     * title, message and icon again before show(), so one dialog's text does not carry into the
     * next.
     */
    private AlertDialog.Builder builder;
    private Button mCopyToSdcard;
    private Button mCpRamdump;
    private Button mClearLog;
    private Button mToggleFd;
    private Button mToggleDataRecovery;
    private Button mToggleDB;
    private Button mToggleDBWarning;
    private Button mEfsData;
    private Button mExit;
    private Button mMmsProvisioning;
    private Button mLogcatRadio;
    private Button mViewLog;
    private Button mIPCLog;
    private Button mMptcpSimulation;
    private Button mCscCompare;
    private Button mDpramDump;
    private Button mNvBackup;
    private Button mNvDelete;
    private Button mViewIPCLog;
    private Button mViewSetupWizardSkip;
    private Button mIPCBin;
    private Button mEpdgTestApp;
    private String dialog_message;
    private long file_len;
    /**
     * Used only by WriteToSDcard; handleStoreEFSData declares local streams with the same names
     * instead.
     */
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    /**
     * Current source and destination paths; the info methods and the copy buttons overwrite them
     * before each use.
     */
    private String inFile;
    private String outFile;
    /**
     * Copy buffer reused by every WriteToSDcard call; those calls come only from click handling on
     * the main thread, so they never overlap.
     */
    private byte[] buf = new byte[1024];// read buffer
    /**
     * Which password-protected action the next checkpassword call performs, set by the tapped
     * button just before showPassDialog. Its default of 0 equals MODE_NV_DELETE.
     */
    private int mActionType;
    /**
     * Set by onUserLeaveHint so that the next onPause finishes the activity.
     */
    private boolean bLeaveHint = false;
    /**
     * Minute-resolution stamp, the year followed by two-digit month, day, hour and minute, that
     * names the dump files checked under /data/log and copied to /sdcard.
     */
    public static String rildump_time;

    private StatFs mDataFileStats;
    private long mTotalMemory;
    private long mFreeMem;
    private long mRemainMemory;
    private String memory_info_msg;
    private Context context;
    /**
     * Created in onCreate before any request can be built; SendData, SendNVBackupCmd and
     * checkpassword read its command ids, modes and packet builders.
     */
    private OemCommands mOem = null;

    private Button mStorageInfo;
    private Button mToggleTc;
    private Button mTcpOptimizer;
    /**
     * The phone service's Messenger: null until onServiceConnected runs and again after
     * onServiceDisconnected, and while null invokeOemRilRequestRaw drops every request.
     */
    private Messenger mServiceMessenger = null;

    /**
     * Returns the stamp from the most recent getCurrentTime call in any instance, or null if none
     * has run yet.
     */
    public static String getRilDumpTime() {
        return rildump_time;
    }

    /**
     * Two-digit strings set by getCurrentTime and parsed back into single bytes by
     * OemCommands.StartSysDumpData; all four are null until getCurrentTime runs.
     */
    String month, day, hour, min;

    /**
     * Wraps the command in a packet and picks the reply code so mHandler knows which file to look
     * for. RIL dump, IPC log, IPC bin and DPRAM dump each get their own DONE code; any other
     * command, such as MSG_ID_RIL_CLEAR_LOG, is tagged EVENT_QUERY_DONE, whose case only logs.
     */
    private void SendData(int commandID) {
        byte[] data = mOem.StartSysDumpData(commandID);

        // A null packet means StartSysDumpData hit an IOException; nothing is sent and no reply or
        // dialog will follow.
        if (data == null) {
            Log.i("RilDump", " err - data is NULL");
            return;
        }
        if (commandID == mOem.MSG_ID_RIL_DUMP) {
            invokeOemRilRequestRaw(data, mHandler
                    .obtainMessage(EVENT_RIL_DUMP_DONE));
        } else if (commandID == mOem.MSG_ID_IPC_DUMP_LOG) {
            invokeOemRilRequestRaw(data, mHandler
                    .obtainMessage(EVENT_IPC_DUMP_LOG_DONE));
        } else if (commandID == mOem.MSG_ID_IPC_DUMP_BIN) {
            invokeOemRilRequestRaw(data, mHandler
                    .obtainMessage(EVENT_IPC_DUMP_BIN_DONE));
        }
        else if (commandID == mOem.MSG_ID_SVC_M_RIL_DUMP_DPRAM) {
            invokeOemRilRequestRaw(data, mHandler
                    .obtainMessage(EVENT_DPRAM_DUMP_DONE));
        }
        else {
            invokeOemRilRequestRaw(data, mHandler
                    .obtainMessage(EVENT_QUERY_DONE));
        }
    }

    /**
     * Sends an NV backup or delete packet, where type becomes both the packet's payload byte and
     * the choice of reply code. A type other than MODE_NV_BACKUP or MODE_NV_DELETE builds the
     * packet but sends nothing.
     */
    private void SendNVBackupCmd(int commandID, int type) {
        byte[] data = mOem.StartNVBackupData(commandID, type);

        if (data == null) {
            Log.i("RilDump", " err - data is NULL");
            return;
        }
        if (type == mOem.MODE_NV_BACKUP) {
            invokeOemRilRequestRaw(data, mHandler
                    .obtainMessage(EVENT_NV_BACKUP_DONE));
        } else if (type == mOem.MODE_NV_DELETE) {
            invokeOemRilRequestRaw(data, mHandler
                    .obtainMessage(EVENT_NV_DELETE_DONE));
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ril_dump_main);
        mOem = new OemCommands();

        // Binding is asynchronous: mServiceMessenger stays null until onServiceConnected, so a
        // dump button pressed before then is logged and dropped with no dialog.
        connectToRilService();

        mDpramDump = (Button) findViewById(R.id.dpram_dump);
        mLogcatRadio = (Button) findViewById(R.id.logcat_radio);
        mViewLog = (Button) findViewById(R.id.view_log);
        mClearLog = (Button) findViewById(R.id.clear_log);
        mIPCLog = (Button) findViewById(R.id.ipcdump_log);
        mViewIPCLog = (Button) findViewById(R.id.view_ipcdump_log);
        mIPCBin = (Button) findViewById(R.id.ipcdump_bin);
        mCopyToSdcard = (Button) findViewById(R.id.copy_to_sdcard);
        mMmsProvisioning = (Button) findViewById(R.id.mms_provisioning);
        mNvBackup = (Button) findViewById(R.id.nv_backup);
        mNvDelete = (Button) findViewById(R.id.nv_delete);
        mToggleFd = (Button) findViewById(R.id.dbg_state);
        mToggleDataRecovery = (Button) findViewById(R.id.dataRecovery_state);
        mToggleDB = (Button) findViewById(R.id.downloadbooster_log);
        mToggleDBWarning = (Button) findViewById(R.id.downloadbooster_warning);
        mMptcpSimulation = (Button) findViewById(R.id.mptcp_proxy_simulation);
        mViewSetupWizardSkip = (Button) findViewById(R.id.view_setupwizard);
        mCscCompare = (Button) findViewById(R.id.csc_compare);
        mExit = (Button) findViewById(R.id.exit);
        mEfsData = (Button) findViewById(R.id.store_efsdata);
        mEpdgTestApp =(Button) findViewById(R.id.epdgtestapp);
        mToggleTc = (Button)findViewById(R.id.TC_State);
        // Sets the TC button's initial label from persist.ril.tc.status; it must follow the
        // findViewById above because it writes to mToggleTc.
        getTcState();

        mTcpOptimizer = (Button) findViewById(R.id.tcp_optimizer);

        // These four calls post refresh messages instead of setting labels directly; the labels
        // change once the main looper handles those messages after onCreate returns.
        queryFastDormancyState();
        queryDataRecoveryTime();

        queryDownloadBoosterState();
        queryDBWarningToastState();

        mViewLog.setEnabled(false);

        mDpramDump.setOnClickListener(mClicked);
        mLogcatRadio.setOnClickListener(mClicked);
        mViewLog.setOnClickListener(mClicked);
        mClearLog.setOnClickListener(mClicked);
        mIPCLog.setOnClickListener(mClicked);
        mViewIPCLog.setOnClickListener(mClicked);
        mIPCBin.setOnClickListener(mClicked);
        mCopyToSdcard.setOnClickListener(mClicked);
        mMmsProvisioning.setOnClickListener(mClicked);
        mNvBackup.setOnClickListener(mClicked);
        mNvDelete.setOnClickListener(mClicked);
        mToggleFd.setOnClickListener(mClicked);
        mToggleDataRecovery.setOnClickListener(mClicked);
        mToggleDB.setOnClickListener(mClicked);
        mToggleDBWarning.setOnClickListener(mClicked);
        mMptcpSimulation.setOnClickListener(mClicked);
        mViewSetupWizardSkip.setOnClickListener(mClicked);
        mCscCompare.setOnClickListener(mClicked);
        mExit.setOnClickListener(mClicked);
        mEfsData.setOnClickListener(mClicked);
        mEpdgTestApp.setOnClickListener(mClicked);
        mToggleTc.setOnClickListener(mClicked);

        // checkTcpOptimizer sets both tcpOptimizerAvailable and the label, so it must run after
        // mTcpOptimizer is found. The button is shown only when persist.sys.tcpOptimizer.on reads
        // 1 or 0, and this visibility is decided only here, once per onCreate.
        checkTcpOptimizer();
        if (tcpOptimizerAvailable) {
            mTcpOptimizer.setVisibility(View.VISIBLE);
            mTcpOptimizer.setOnClickListener(mClicked);
        } else {
            mTcpOptimizer.setVisibility(View.GONE);
        }

        // No dialog can be requested until onCreate returns and clicks or replies are handled, so
        // creating the shared builder this late is still early enough.
        builder = new AlertDialog.Builder(this);
        mViewLog.setEnabled(false);
        mViewIPCLog.setEnabled(false);

        // Fixes the stamp for this instance: every later dump request carries it and every file
        // path checked or copied uses it, until the activity is recreated.
        getCurrentTime();
    }

    /**
     * Builds the stamp from the current local calendar. DecimalFormat("00") pads to two digits and
     * Calendar.MONTH is zero-based, hence the +1: month index 2 becomes 3 and formats as "03", and
     * a time of 9 hours 5 minutes gives "09" and "05".
     */
    private void getCurrentTime() {
        Calendar cal = Calendar.getInstance();

        DecimalFormat formatter = new DecimalFormat("00");
        month = formatter.format(cal.get(Calendar.MONTH) + 1);
        day = formatter.format(cal.get(Calendar.DAY_OF_MONTH));
        hour = formatter.format(cal.get(Calendar.HOUR_OF_DAY));
        min = formatter.format(cal.get(Calendar.MINUTE));

        // The year is concatenated without padding, so with a four-digit year the stamp is twelve
        // characters long.
        rildump_time = (cal.get(Calendar.YEAR)) + month + day + hour + min;

        Log.i("RilDump", "Ril Dump Time : " + rildump_time);
    }

    /**
     * Copies inFile to outFile in chunks of the shared 1024-byte buf, overwriting any existing
     * outFile. Returns 0 on success and -1 on any failure. Both streams are closed in every case.
     */
    private int WriteToSDcard(String inFile, String outFile, String textName) {
        int err = 0;

        try {
            fis = new FileInputStream(inFile);
            fos = new FileOutputStream(outFile);
            int read;

            // read returns -1 only at end of file, so the loop copies every chunk, including a
            // final short one, and each write uses the count actually read rather than the whole
            // buffer.
            while ((read = fis.read(buf)) > -1) {
                fos.write(buf, 0, read);
            }

        } catch (FileNotFoundException fileNo) {
            System.err.println("// Exception from");
            err = -1;
        } catch (Exception e) {
            e.printStackTrace();
            err = -1;
        } finally {
            // Close errors are swallowed so they never change err.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception es) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception es) {
                }
            }
        }
        return err;

    }

    /**
     * Runs after the phone service reports a successful RIL dump and confirms the file exists
     * under /data/log. Size is shown in whole KiB by integer division, so a 5000-byte file shows
     * as 4Kb and anything under 1024 bytes as 0Kb. The view button is enabled only when the file
     * is found.
     */
    private void infoRilLog() {
        inFile = "/data/log/ril_" + rildump_time + ".log";
        File ril_dump_log_file = new File(inFile);
        if (ril_dump_log_file.exists()) {
            file_len = ril_dump_log_file.length();
            dialog_message = "File size : " + (file_len / 1024) + "Kb"
                    + "\n" + "Saved Location :" + "\n";
            dialog_message = dialog_message
                    + ril_dump_log_file.getAbsoluteFile();
            DisplayMessageDialog(dialog_message);
            mViewLog.setEnabled(true);
        } else {
            DisplayMessageDialog("Ril Dump Fail!");
        }
    }

    /**
     * Same check for the IPC dump text log; when the file exists it enables the button that opens
     * ViewRilLog with the ViewIPCDumpLog key.
     */
    private void infoIPCDumpLog() {
        inFile = "/data/log/ipcdump_" + rildump_time + ".log";
        File ipc_dump_log_file = new File(inFile);
        if (ipc_dump_log_file.exists()) {
            file_len = ipc_dump_log_file.length();
            dialog_message = "File size : " + (file_len / 1024) + "Kb" + "\n"
                    + "Saved Location :" + "\n";
            dialog_message = dialog_message
                    + ipc_dump_log_file.getAbsoluteFile();
            DisplayMessageDialog(dialog_message);
            mViewIPCLog.setEnabled(true);
        } else {
            DisplayMessageDialog("IPC Dump Log Fail!");
        }
    }

    /**
     * Same check for the binary IPC dump, reporting the exact byte count instead of KiB; no button
     * is enabled here.
     */
    private void infoIPCDumpBin() {
        inFile = "/data/log/ipcdump_" + rildump_time + ".bin";

        File ipc_dump_bin_file = new File(inFile);
        if (ipc_dump_bin_file.exists()) {
            file_len = ipc_dump_bin_file.length();
            dialog_message = "File size : " + (file_len) + "Bytes" + "\n"
                    + "Saved Location :" + "\n";

            dialog_message = dialog_message
                    + ipc_dump_bin_file.getAbsoluteFile();
            DisplayMessageDialog(dialog_message);
        } else {
            DisplayMessageDialog("IPC Dump Bin Fail!");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindService call that onCreate always makes through connectToRilService.
        unbindService(mSecPhoneServiceConnection);
        mSecPhoneServiceConnection = null;
        super.onDestroy();
    }

    /**
     * Created on the main thread by the activity, so it handles both service replies and locally
     * posted refresh messages there. errCode comes from the bundle's "error" entry, and
     * Bundle.getInt returns 0 when that entry is absent, so local messages and replies without it
     * read as success.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int errCode = bundle.getInt("error");

            switch (msg.what) {

                case EVENT_TICK:
                    Log.i("RilDump", "EVENT_TICK!");
                    break;

                case EVENT_RIL_DUMP_DONE:
                    // Success only means the service reported the dump as done; infoRilLog still
                    // checks that the file exists before enabling the viewer.
                    if (errCode == 0) {

                        infoRilLog();
                        Log.i("RilDump", "Ril dump Success");

                    } else {
                        Log.i("RilDump", "Ril dump fail");
                    }
                    break;

                case EVENT_IPC_DUMP_LOG_DONE:
                    if (errCode == 0) {

                        infoIPCDumpLog();
                        Log.i("RilDump", "IPC_DUMP_DONE Success");

                    } else {
                        Log.i("RilDump", "IPC_DUMP_DONE fail");
                    }
                    break;

                case EVENT_IPC_DUMP_BIN_DONE:
                    if (errCode == 0) {

                        infoIPCDumpBin();
                        Log.i("RilDump", "IPC_DUMP_DONE Success");

                    } else {
                        Log.i("RilDump", "IPC_DUMP_DONE fail");
                    }
                    break;

                case EVENT_NV_BACKUP_DONE:
                    // NV results only show a dialog; no file is checked for these.
                    if (errCode == 0) {
                        DisplayMessageDialog("NV BACKUP Success");
                        Log.i("RilDump", "NV BACKUP Success");

                    } else {
                        DisplayMessageDialog("NV BACKUP fail");
                        Log.i("RilDump", "NV BACKUP fail");
                    }
                    break;

                case EVENT_NV_DELETE_DONE:
                    if (errCode == 0) {
                        DisplayMessageDialog("NV DELETE Success");
                        Log.i("RilDump", "NV DELETE Success");

                    } else {
                        DisplayMessageDialog("NV DELETE fail");
                        Log.i("RilDump", "NV DELETE fail");
                    }
                    break;

                case EVENT_DPRAM_DUMP_DONE:
                    // The success dialog shows a fixed path; no file is checked.
                    if (errCode == 0) {
                        DisplayMessageDialog("DPram_dump Success path :: /data/log/dpram_dump");
                        Log.i("RilDump", "DPram_dump Success");
                    } else {
                        DisplayMessageDialog("DPram_dump fail");
                        Log.i("RilDump", "DPram_dump fail");
                    }
                    break;

                case EVENT_QUERY_DONE:
                    Log.i("RilDump", "QUERY_DONE");
                    break;

                case EVENT_QUERY_FD_STATE_DONE:
                    Log.d("RilDump", "[RIL::FD] QUERY_FD_STATE_DONE");
                    // Each label names what the next tap will do: enabled offers Disable, disabled
                    // offers Enable, and SET_NOT reports that no stored preference is in effect.
                    if (fdEnable == PreferenceFD.SET_TRUE) {
                        mToggleFd
                                .setText("Disable Fast Dormancy (Current State : Enabled)");
                    } else if (fdEnable == PreferenceFD.SET_FALSE) {
                        mToggleFd
                                .setText("Enable Fast Dormancy (Current State : Disabled)");
                    } else {
                        mToggleFd.setText("Fast Dormancy None (by CSC)");
                    }
                    break;

                case EVENT_REFRESH_DATARECOVERY_STATE:
                    Log.d("RilDump", "REFRESH_DATARECOVERY_STATE");
                    // dataRecoveryTime is already in minutes here; queryDataRecoveryTime or the
                    // recovery dialog sets it before posting this message.
                    mToggleDataRecovery
                            .setText("DATA_STALL_ALARM_AGGRESSIVE_DELAY_IN_MS\n"
                                    + dataRecoveryTime
                                    + "min (default 1min)");
                    break;

                case EVENT_REFRESH_DOWNLOAD_BOOSTER_LOG_STATE:
                    Log.d("RilDump", "Download Booster log state change");
                    // Both the change and query paths post this code, and this case sets the same
                    // fixed text every time.
                    mToggleDB.setText("Download Booster not enabled");
                    break;

                case EVENT_REFRESH_DOWNLOAD_BOOSTER_WARNING_TOAST_STATE:
                    Log.d("RilDump", "Download Booster Warning Toast state change");
                    mToggleDBWarning.setText("Download Booster not enabled");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Given as replyTo on every request. Field initializers run in declaration order, so mHandler
     * is already set when this Messenger is built.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);
    /**
     * Both callbacks run on the main thread, the same thread that reads mServiceMessenger in
     * invokeOemRilRequestRaw.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("RilDump", "onServiceConnected()");
            mServiceMessenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d("RilDump", "onServiceDisconnected()");
            mServiceMessenger = null;
        }
    };

    /**
     * Binds by explicit package and class name; BIND_AUTO_CREATE starts the service if needed, and
     * its Messenger arrives later through mSecPhoneServiceConnection.
     */
    private void connectToRilService() {
        Log.i("RilDump", "connect To Ril service");

        Intent intent = new Intent();
        intent.setClassName("com.sec.phone",
                "com.sec.phone.SecPhoneService");
        bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stores the packet in the message bundle under "request" and sets replyTo so the service can
     * answer mHandler with the same what code. While the service is not connected the request is
     * dropped without any reply, and a RemoteException is ignored the same way, so in both cases
     * no dialog appears.
     */
    private void invokeOemRilRequestRaw(byte[] data, Message msg) {
        Bundle bundle = msg.getData();
        bundle.putByteArray("request", data);
        msg.setData(bundle);
        msg.replyTo = mSvcModeMessenger;
        try {
            if (mServiceMessenger != null) {
                mServiceMessenger.send(msg);
            } else {
                Log.d("RilDump", "mServiceMessenger is null. Do nothing.");
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Each if compares view identity, so at most one branch matches a click; the two SD card copy
     * branches return early when the card is reported unmounted.
     */
    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == mMmsProvisioning) {
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in stopped
                // packages, and FLAG_RECEIVER_INCLUDE_BACKGROUND lets manifest receivers get it
                // despite background delivery limits.
                Intent i = new Intent("com.sec.android.app.mmsprovision");
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                i.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                i.putExtra("key", "MmsProvisioning");
                sendBroadcast(i);
            }

            if (v == mDpramDump) {
                SendData(mOem.MSG_ID_SVC_M_RIL_DUMP_DPRAM);
            }

            if (v == mLogcatRadio) {
                SendData(mOem.MSG_ID_RIL_DUMP);
            }

            if (v == mViewLog) {

                // Enabled only after infoRilLog finds the RIL log; the key extra separates this
                // launch from the IPC log launch, which opens the same activity.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClass(context, ViewRilLog.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("key", "ViewRilLog");
                context.startActivity(i);

            }
            if (v == mClearLog) {
                // The dialog below appears at once without waiting for the service; the reply is
                // tagged EVENT_QUERY_DONE, which only logs.
                SendData(mOem.MSG_ID_RIL_CLEAR_LOG);

                DisplayMessageDialog("Clear Ril Log");

            }

            if (v == mStorageInfo) {
                mDataFileStats = new StatFs("/data");
                mTotalMemory = (long) mDataFileStats.getBlockCount()
                        * mDataFileStats.getBlockSize() / 1000;// KByte
                mFreeMem = mDataFileStats.getAvailableBlocks()
                        * mDataFileStats.getBlockSize() / 1000L;// KByte
                mRemainMemory = (long) (mFreeMem - (mTotalMemory * 0.1));

                memory_info_msg = "/data memory information\n\nTotal Memory : "
                        + mTotalMemory + "K\n" + "Free Memory: " + mFreeMem
                        + "K\n" + "remain delta: " + mRemainMemory + "K\n";

                DisplayMessageDialog(memory_info_msg);
            }

            if (v == mIPCLog) {
                SendData(mOem.MSG_ID_IPC_DUMP_LOG);
            }

            if (v == mViewIPCLog) {
                Intent i = new Intent(Intent.ACTION_MAIN);

                i.setClass(context, ViewRilLog.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("key", "ViewIPCDumpLog");
                context.startActivity(i);
            }

            if (v == mIPCBin) {
                SendData(mOem.MSG_ID_IPC_DUMP_BIN);
            }

            if (v == mCopyToSdcard) {
                // start copy ril log, ipc log, ipc bin.

                if (!externalSDcardMounted()) {
                    // externalSDcardMounted checks a system property, not the file system, before
                    // any path is touched.
                    DisplayMessageDialog("External SD Card UnMounted!!");
                    return;
                }
                // ril log
                inFile = "/data/log/ril_" + rildump_time + ".log";
                outFile = "/sdcard/ril_" + rildump_time + ".log";

                // The final dialog reports success only when all three copies succeed.
                int err = WriteToSDcard(inFile, outFile, "Ril log ");

                // clear inFile and outFile
                inFile = "";
                outFile = "";

                // ipc log
                inFile = "/data/log/ipcdump_" + rildump_time + ".log";
                outFile = "/sdcard/ipcdump_" + rildump_time + ".log";
                err |= WriteToSDcard(inFile, outFile, "IPC Dump log ");

                // clear inFile and outFile
                inFile = "";
                outFile = "";

                // ipc bin log
                inFile = "/data/log/ipcdump_" + rildump_time + ".bin";
                outFile = "/sdcard/ipcdump_" + rildump_time + ".bin";
                err |= WriteToSDcard(inFile, outFile, "IPC Dump Bin ");

                DisplayMessageDialog(err == 0 ? "Copy Success!!" : "exception error!!");
            }

            /* onClick for cp ramdump */
            if (v == mCpRamdump) {
                if (!externalSDcardMounted()) {
                    DisplayMessageDialog("External SD Card UnMounted!!");
                    return;
                }

                inFile = "";
                outFile = "";
                inFile = "/data/dump_for_cp";
                outFile = "/sdcard/dump_for_cp";

                File cpRamdump_file = new File(inFile);
                if (cpRamdump_file.exists()) {
                    int err = WriteToSDcard(inFile, outFile, "CP Ramdump ");
                    if (err == 0) {
                        DisplayMessageDialog("copy success!!");
                    } else {
                        DisplayMessageDialog("exception error!!");
                    }

                } else {
                    DisplayMessageDialog("dump_for_cp file is not exist");
                }
            }
            // end cp ramdump in here

            if (v == mNvBackup) {
                // mActionType is read again only when the password dialog's OK is pressed, so the
                // action is set by the last of these buttons tapped before then.
                mActionType = mOem.MODE_NV_BACKUP;
                showPassDialog();
            }
            if (v == mNvDelete) {
                mActionType = mOem.MODE_NV_DELETE;
                showPassDialog();
            }

            if (v == mToggleFd) {
                // Order matters: the state is advanced first, then EnableFastDormancy stores it
                // and re-queries, so the label shows what was actually saved.
                Log.d("RilDump", "[RIL::FD] toggle btn clicked");
                changeFDEnableState();
                EnableFastDormancy();
            }

            if (v == mCscCompare) {
                Log.d("RilDump", "csc compare btn clicked");
                // Starts a confirmation chain; pressing Cancel in that dialog opens the factory
                // reset confirmation.
                showCscCompareCfrmDialog();
            }

            if (v == mToggleDataRecovery) {
                Log.d("RilDump", "DataRecovery toggle btn clicked");
                changeDataRecoveryTime();
            }

            if (v == mExit) {
                finish();
            }

            if (v == mToggleDB) {
                Log.d("RilDump", "Download Booster clicked");
                changeDownloadBoosterState();
            }

            if( v == mToggleDBWarning ){
                Log.d("RilDump", "Download Booster Warning clicked");
                changeDBWarningToastState();
            }

            if (v == mMptcpSimulation) {
                startMptcpSimulator();
            }

            if (v == mViewSetupWizardSkip) {
                Log.d("RilDump", "[RIL::ViewSetupWizardSkip] btn clicked");
                // The regex is case-insensitive with .* on both sides, so the product name matches
                // when vzw appears anywhere in it.
                String product = SystemProperties.get("ro.build.product");
                /* VZW Specific */
                if (product.matches("(?i).*vzw.*")) {
                    Intent viewSetupWizardSkip = new Intent(Intent.ACTION_MAIN);
                    viewSetupWizardSkip
                            .setClass(context,
                                    SetupWizardSkip.class);
                    viewSetupWizardSkip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewSetupWizardSkip);
                } else {
                    DisplayMessageDialog("Do not support SetupWizardSkip ");
                }
            }

            if (v == mEfsData) {
                // Unlike NV backup and delete, this action runs locally in handleStoreEFSData
                // after the password check and sends nothing to the service.
                mActionType = mOem.MODE_STORE_EFS_DATA;
                showPassDialog();
            }

            if (v == mEpdgTestApp) {
                try {
                    Intent i = new Intent();
                    // Explicit component launch: if that package or activity is absent,
                    // startActivity throws ActivityNotFoundException and a dialog reports it
                    // instead of the app crashing.
                    i.setComponent(new ComponentName("com.sec.epdgtestapp",
                            "com.sec.epdgtestapp.EpdgMainActivity"));
                    startActivity(i);
                } catch (ActivityNotFoundException notFound) {
                    DisplayMessageDialog("EpdgTestApp is not installed.");
                    Log.d("RilDump", "EpdgTestApp is not installed.");
                }
            }

            if (v == mToggleTc) {
                Log.d("RilDump", "[RIL::TC] toggle btn clicked");
                setTcState();
            }

            if (v == mTcpOptimizer) {
                // Reachable only when onCreate found the property set to 1 or 0, because otherwise
                // the button is hidden.
                Log.d("RilDump", "TCPOptimizer clicked");
                setTcpOptimizer();
            }

        }

    };

    private void startMptcpSimulator() {
        Intent mptcp_Simulation = new Intent();
        mptcp_Simulation.setClass(context,
                MptcpSimulatorActivity.class);
        startActivity(mptcp_Simulation);
    }

    /**
     * An unset EXTERNAL_STORAGE_STATE property is treated as removed; only the exact value mounted
     * returns true.
     */
    public static boolean externalSDcardMounted() {

        return SystemProperties.get("EXTERNAL_STORAGE_STATE", "removed").equals(
                "mounted");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // onUserLeaveHint fires when the user leaves by choice, for example with Home, but not
        // when this activity itself starts ViewRilLog or another screen, so only a user exit
        // finishes the activity at the following onPause.
        bLeaveHint = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bLeaveHint == true) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses the shared builder, so every field the dialog depends on is set again here; each call
     * creates and shows a new alert with a single OK button.
     */
    private void DisplayMessageDialog(String dialogMessage) {
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Ril Dump");
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps: OK broadcasts the CSC compare
     * action, and Cancel closes it and immediately opens showFactoryResetCfrmDialog.
     */
    private void showCscCompareCfrmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Inform").setMessage(
                "This action must be tested after doing FullReset")
                .setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent mIntent = new Intent(
                                "android.intent.action.CSC_COMPARE_POPUP");
                        context.sendBroadcast(mIntent);
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showFactoryResetCfrmDialog();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Copies three EFS files to /mnt/sdcard/log, each with its own streams. A missing source
     * throws FileNotFoundException, which is logged and skips only that file. A success dialog
     * appears after each file copied, so up to three dialogs can stack, each listing the existing
     * sources seen so far.
     */
    private void handleStoreEFSData() {
        Log.i("RilDump", "+handleStoreEFSData()");

        File[] src_log = new File[3];
        File[] dst_log = new File[3];
        String str1 = "/mnt/sdcard/log";
        File fTargetDir = new File(str1);
        src_log[0] = new File("/efs/FactoryApp/test_nv");
        src_log[1] = new File("/efs/FactoryApp/hist_nv");
        src_log[2] = new File("/efs/nv.log");
        dst_log[0] = new File("/mnt/sdcard/log/test_nv");
        dst_log[1] = new File("/mnt/sdcard/log/hist_nv");
        dst_log[2] = new File("/mnt/sdcard/log/nv.log");
        String test = "";
        for (int i_count = 0; i_count < 3; i_count++) {
            if (src_log[i_count].exists()) {
                test = test + src_log[i_count] + "\r\n";
                Log.e("RilDump", test + "src_log exist!!");
            }

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                // mkdir creates only the last directory level; if it cannot, the FileOutputStream
                // below throws and that file is skipped.
                if (!fTargetDir.exists()) {
                    fTargetDir.mkdir();
                }

                fis = new FileInputStream(src_log[i_count]);
                fos = new FileOutputStream(dst_log[i_count]);
                byte[] buf = new byte[1024];
                int read;
                // read returns 0 only for an empty buffer, so > 0 ends the loop at end of file
                // just as > -1 would.
                while ((read = fis.read(buf)) > 0) {
                    fos.write(buf, 0, read);
                }

                DisplayMessageDialog(test + "COPY TO SDCARD(/sdcard/log/..) DONE!!");
            } catch (FileNotFoundException fnfe) {
                Log.e("RilDump", "fnfe : " + fnfe.getMessage());
                System.err.println("// Exception from");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("RilDump", "-handleStoreEFSData()");
    }

    private void showFactoryResetCfrmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK broadcasts the factory reset action with factory set to true; Cancel only closes the
        // dialog.
        builder.setTitle("Inform").setMessage("Want to execute Full Reset?")
                .setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(
                                "android.intent.action.SEC_FACTORY_RESET");
                        intent.putExtra("factory", true);
                        context.sendBroadcast(intent);
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a single-line, digits-only, masked input. The code is checked only when OK is
     * pressed, and Cancel leaves mActionType as set, ready for the next attempt.
     */
    private void showPassDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText passwdText = new EditText(this);
        passwdText.setSingleLine(true);
        passwdText.setKeyListener(DigitsKeyListener.getInstance());
        passwdText.setInputType(passwdText.getInputType()
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwdText.setTransformationMethod(new PasswordTransformationMethod());

        builder.setTitle("Input password").setView(passwdText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String password = passwdText.getText().toString();
                        checkpassword(password);
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Each action has its own fixed numeric code, chosen by mActionType. On a match, EFS data is
     * copied locally, while NV backup and delete send MSG_ID_SVC_M_NV_BACKUP with the action as
     * the packet's mode byte; a mismatch only shows a toast.
     */
    private void checkpassword(String password) {
        String pw = "";

        if (mActionType == mOem.MODE_NV_BACKUP) {
            pw = "873283";
        } else if (mActionType == mOem.MODE_NV_DELETE) {
            pw = "3352225";
        } else if (mActionType == mOem.MODE_STORE_EFS_DATA) {
            pw = "3372679";
        }

        if (password.equals(pw)) {
            if (mActionType == mOem.MODE_STORE_EFS_DATA) {
                handleStoreEFSData();
            } else if (mActionType == mOem.MODE_NV_BACKUP
                    || mActionType == mOem.MODE_NV_DELETE) {
                SendNVBackupCmd(mOem.MSG_ID_SVC_M_NV_BACKUP, mActionType);
            } else {
                DisplayMessageDialog("mActionType is wrong");
            }
        } else {
            Toast.makeText(this, "Invalid password!!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
    }

    /**
     * Names are stored as strings by setFastDormancyState through toString and restored with
     * valueOf, so renaming a constant stops saved values from being read.
     */
    private enum PreferenceFD {
        SET_NOT,
        SET_FALSE,
        SET_TRUE
    }

    /**
     * Cycles SET_NOT to SET_TRUE to SET_FALSE and back to SET_NOT, so three taps return to the
     * starting state.
     */
    private void changeFDEnableState() {
        Log.d("RilDump", "[RIL::FD] Before fdEnable = " + fdEnable);
        if (fdEnable == PreferenceFD.SET_NOT) {
            fdEnable = PreferenceFD.SET_TRUE;
        } else if (fdEnable == PreferenceFD.SET_TRUE) {
            fdEnable = PreferenceFD.SET_FALSE;
        } else if (fdEnable == PreferenceFD.SET_FALSE) {
            fdEnable = PreferenceFD.SET_NOT;
        }
        Log.d("RilDump", "[RIL::FD] After fdEnable = " + fdEnable);
    }

    /**
     * Reads the state that the phone app keeps in its private preferences. The stored state counts
     * only when the stored MCCMNC is non-empty and equals the current operator numeric; otherwise,
     * or when the phone package context cannot be created, SET_NOT is returned. valueOf throws
     * IllegalArgumentException for a stored string that names no constant.
     */
    private PreferenceFD getFastdormancyState(String currentMCCMNC) {
        Log.d("RilDump", "[RIL::FD] getFastDormancyState");
        PreferenceFD fdFlag = PreferenceFD.SET_NOT;
        Context context;
        SharedPreferences preferences = null;

        try {
            // CONTEXT_IGNORE_SECURITY with CONTEXT_INCLUDE_CODE opens another package's context
            // from this process; NameNotFoundException means that package is not installed.
            context = createPackageContext("com.android.phone",
                    CONTEXT_IGNORE_SECURITY | CONTEXT_INCLUDE_CODE);

        } catch (PackageManager.NameNotFoundException e) {
            context = null;
        }
        if (context != null) {
            preferences = context.getSharedPreferences(
                    "fdormancy.preferences_name", Context.MODE_PRIVATE);
            if (preferences != null) {
                String definedMCCMNC = preferences.getString(
                        "fdormancy.key.mccmnc", "");
                if (definedMCCMNC != null && definedMCCMNC.length() > 0
                        && definedMCCMNC.equals(currentMCCMNC)) {
                    Log.d("RilDump", "[RIL::FD] FD state from key string.");
                    String state = preferences.getString("fdormancy.key.state",
                            "");
                    if (state != null) {
                        fdFlag = PreferenceFD.valueOf(state);
                    }
                } else {
                    Log.d("RilDump",
                            "[RIL::FD] Preference is exist but MCCMNC dosen't match.");
                }
            } else {
                Log.d("RilDump", "[RIL::FD] Preference has no FD setting value.");
            }
        } else {
            Log.e("RilDump", "[RIL::FD] Can't get phone context");
        }

        return fdFlag;
    }

    /**
     * Saves the state together with the current operator numeric, so getFastdormancyState ignores
     * it under a different operator. apply writes asynchronously, and the content change
     * notification and FD_SETTING_CHANGED broadcast tell listeners to read the new value.
     */
    private void setFastDormancyState(PreferenceFD fdFlag, String currentMCCMNC) {
        Log.d("RilDump", "[RIL::FD] setFastDormancyState fdEnable = " + fdFlag);
        Context context;
        try {
            context = createPackageContext("com.android.phone",
                    CONTEXT_IGNORE_SECURITY | CONTEXT_INCLUDE_CODE);

        } catch (PackageManager.NameNotFoundException e) {
            context = null;
        }
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "fdormancy.preferences_name", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putString("fdormancy.key.mccmnc", currentMCCMNC);
                prefEditor.putString("fdormancy.key.state", fdFlag.toString());
                prefEditor.apply();

                getContentResolver().notifyChange(
                        Telephony.Carriers.CONTENT_URI, null);
                sendBroadcast(new Intent("android.intent.action.FD_SETTING_CHANGED"));
            }
        } else {
            Log.e("RilDump", "[RIL::FD] Can't get phone context");
        }
    }

    /**
     * Resets fdEnable to SET_FALSE, then replaces it with the stored preference unless the
     * operator numeric is 45001. Every branch posts EVENT_QUERY_FD_STATE_DONE, so the label always
     * refreshes.
     */
    private void queryFastDormancyState() {
        Message msg = mHandler.obtainMessage(EVENT_QUERY_FD_STATE_DONE);
        String NumericData = SystemProperties.get("gsm.operator.numeric");
        NumericData = String.valueOf(NumericData);
        fdEnable = PreferenceFD.SET_FALSE;

        if (NumericData == null) {
            Log.e("RilDump", "[RIL::FD] Operator numberic is null");
            msg.sendToTarget();
        } else if (NumericData.equals("45001")) {
            Log.d("RilDump", "[RIL::FD] Samsung Testbed");
            msg.sendToTarget();
        } else {
            fdEnable = getFastdormancyState(NumericData);
            msg.sendToTarget();
        }
    }

    private void getTcState() {
        // An unset persist.ril.tc.status reads as enabled because of the default passed to get.
        if ("enabled".equals(SystemProperties.get("persist.ril.tc.status","enabled"))) {
            mToggleTc.setText("Set TC as disable (Current State : Enabled)");
        } else {
            mToggleTc.setText("Set TC as enable (Current State : Disabled)");
        }
    }

    /**
     * Flips the stored value and sets the label to match; an unset property counts as enabled, so
     * the first tap on a fresh device writes disabled.
     */
    private void setTcState() {
        if ("enabled".equals(SystemProperties.get("persist.ril.tc.status","enabled"))) {
            SystemProperties.set("persist.ril.tc.status", "disabled");
            mToggleTc.setText("Set TC as enable (Current State : Disabled)");
        } else {
            SystemProperties.set("persist.ril.tc.status", "enabled");
            mToggleTc.setText("Set TC as disable (Current State : Enabled)");
        }
    }

    /**
     * Stores the already-advanced fdEnable for the current operator, then re-queries. For operator
     * numeric 45001 nothing is stored and the state is forced to SET_FALSE, and
     * queryFastDormancyState does the same, so the label then shows disabled.
     */
    private void EnableFastDormancy() {
        String NumericData = SystemProperties.get("gsm.operator.numeric");
        NumericData = String.valueOf(NumericData);

        if (NumericData == null) {
            Log.e("RilDump", "[RIL::FD] Operator numberic is null");
            queryFastDormancyState();
        } else if (NumericData.equals("45001")) {
            Log.d("RilDump", "[RIL::FD] Samsung Testbed");
            fdEnable = PreferenceFD.SET_FALSE;
            queryFastDormancyState();
        } else {
            setFastDormancyState(fdEnable, NumericData);
            queryFastDormancyState();
        }
    }

    /**
     * Default of the data-stall delay in minutes, and the factor that converts minutes to the
     * setting's milliseconds.
     */
    static final int dataStallDefault = 1; // unit = min
    static final int unitConversion = 60000; // min to msec

    /**
     * Reads the secure setting in milliseconds, defaulting to 1 × 60000 = 60000 when unset, and
     * converts it to whole minutes by integer division: 60000 gives 1, and 90000 also gives 1.
     */
    private void queryDataRecoveryTime() {
        Message msg = mHandler.obtainMessage(EVENT_REFRESH_DATARECOVERY_STATE);
        int dataStallWakeAlarmDelay = dataStallDefault * unitConversion;
        dataStallWakeAlarmDelay = Settings.Secure.getInt(getContentResolver(),
                "data_stall_alarm_aggressive_delay_in_ms",
                dataStallWakeAlarmDelay);
        dataRecoveryTime = dataStallWakeAlarmDelay / unitConversion;
        msg.sendToTarget();
    }

    // for data recovery time's toggle button
    private void changeDataRecoveryTime() {
        // One message is obtained up front and sent by OK or reset; the dialog closes after any
        // button press, so it is sent at most once.
        final Message msg = mHandler.obtainMessage(EVENT_REFRESH_DATARECOVERY_STATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText timeText = new EditText(this);
        timeText.setSingleLine(true);
        timeText.setKeyListener(DigitsKeyListener.getInstance());
        timeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter(4) caps input at 9999, so the largest stored delay is 9999 × 60000 =
        // 599,940,000 ms, well within int range.
        timeText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });
        builder.setTitle("recovery time val(1~9999 min)")
                .setView(timeText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newValString;
                        int newDataRecoveryTime;
                        String ResultString;

                        newValString = timeText.getText().toString();
                        try {
                            // An empty field throws NumberFormatException, which is caught below
                            // and reported the same way as an out-of-range value; zero passes
                            // parsing but fails the > 0 check.
                            newDataRecoveryTime = Integer.parseInt(newValString);
                            Log.e("RilDump", " newDataRecoveryTime = "
                                    + newDataRecoveryTime);
                            if (newDataRecoveryTime > 0) {
                                dataRecoveryTime = newDataRecoveryTime;
                                int dataStallWakeAlarmDelay = dataRecoveryTime
                                        * unitConversion;
                                Settings.Secure
                                        .putInt(getContentResolver(),
                                                "data_stall_alarm_aggressive_delay_in_ms",
                                                dataStallWakeAlarmDelay);

                                ResultString = "Rebbot Device\n\nDATA_STALL_ALARM_AGGRESSIVE_DELAY_IN_MS "
                                        + "will set to "
                                        + dataRecoveryTime
                                        + "min";
                                changeDataRecoveryTimeResultMessage(ResultString);
                                msg.sendToTarget();
                            } else {
                                changeDataRecoveryTimeResultMessage("Input a number 1~9999");
                            }
                        } catch (Exception e) {
                            changeDataRecoveryTimeResultMessage("Input a number 1~9999");
                        }
                    }
                })
                .setNeutralButton("reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String ResultString;

                        // Reset writes the 1-minute default, 60000 ms, explicitly instead of
                        // removing the setting.
                        dataRecoveryTime = dataStallDefault;
                        int dataStallWakeAlarmDelay = dataRecoveryTime
                                * unitConversion;
                        Settings.Secure
                                .putInt(getContentResolver(),
                                        "data_stall_alarm_aggressive_delay_in_ms",
                                        dataStallWakeAlarmDelay);

                        ResultString = "Rebbot Device\n\nDATA_STALL_ALARM_AGGRESSIVE_DELAY_IN_MS "
                                + "will set to "
                                + dataRecoveryTime
                                + "min";
                        changeDataRecoveryTimeResultMessage(ResultString);
                        msg.sendToTarget();

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reuses the shared builder with the title result; DisplayMessageDialog sets its own title
     * each time, so this title does not leak into later dialogs.
     */
    private void changeDataRecoveryTimeResultMessage(String message) {
        builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("result")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true).show();
    }

    //for download booster log stat
    private void changeDownloadBoosterState() {
        // Posts the refresh message; its case in mHandler sets fixed text, so tapping leaves the
        // label unchanged.
        Message msg = mHandler.obtainMessage(EVENT_REFRESH_DOWNLOAD_BOOSTER_LOG_STATE);
        msg.sendToTarget();
    }

    private void queryDownloadBoosterState() {
        Message msg = mHandler.obtainMessage(EVENT_REFRESH_DOWNLOAD_BOOSTER_LOG_STATE);
        msg.sendToTarget();
    }

    //for download booster warning toast stat
    private void changeDBWarningToastState() {
        Message msg = mHandler.obtainMessage(EVENT_REFRESH_DOWNLOAD_BOOSTER_WARNING_TOAST_STATE);
        msg.sendToTarget();
    }

    private void queryDBWarningToastState() {
        Message msg = mHandler.obtainMessage(EVENT_REFRESH_DOWNLOAD_BOOSTER_WARNING_TOAST_STATE);
        msg.sendToTarget();
    }

    /**
     * Set by checkTcpOptimizer; onCreate reads it once to decide whether the TCP optimizer button
     * is shown.
     */
    boolean tcpOptimizerAvailable = true;

    /**
     * Toggles persist.sys.tcpOptimizer.on between 1 and 0, then calls checkTcpOptimizer again to
     * refresh the label. An empty value is only logged, and any other value shows a toast and is
     * left unchanged.
     */
    private void setTcpOptimizer() {
        String on = checkTcpOptimizer();
        if (on.isEmpty()) {
            Log.e("RilDump", "TCPOptimizer persist.sys.tcpOptimizer.on found empty");
        } else {
            if ("1".equals(on)) {
                SystemProperties.set("persist.sys.tcpOptimizer.on", "0");
            } else if ("0".equals(on)) {
                SystemProperties.set("persist.sys.tcpOptimizer.on", "1");
            } else {
                Toast.makeText(this, "TCPOptimizer state unsupported",
                        Toast.LENGTH_SHORT).show();
            }
            checkTcpOptimizer();
        }
    }

    /**
     * Returns the raw property value. The label changes only for 1 or 0; for any other value only
     * tcpOptimizerAvailable is cleared, and the label keeps its earlier text.
     */
    private String checkTcpOptimizer() {
        String on = SystemProperties.get("persist.sys.tcpOptimizer.on");
        if ("1".equals(on)) {
            tcpOptimizerAvailable = true;
            mTcpOptimizer.setText("TCP OPTIMIZER : ON");
        } else if ("0".equals(on)) {
            tcpOptimizerAvailable = true;
            mTcpOptimizer.setText("TCP OPTIMIZER : OFF");
        } else {
            tcpOptimizerAvailable = false;
        }
        return on;
    }

    /**
     * Non-static inner class, so StartSysDumpData can read the activity's month, day, hour and min
     * fields. The command ids go into each packet's second byte and the modes into the NV packet's
     * payload.
     */
    private class OemCommands {

        public final int MSG_ID_SVC_M_RIL_DUMP_DPRAM = 0x0E;

        public final int MSG_ID_RIL_DUMP = 0x02;
        public final int MSG_ID_RIL_CLEAR_LOG = 0x05;

        public final int MSG_ID_IPC_DUMP_LOG = 0x08;
        public final int MSG_ID_IPC_DUMP_BIN = 0x09;

        public final int MODE_NV_BACKUP = 1;
        public final int MODE_NV_DELETE = 0;
        public final int MODE_STORE_EFS_DATA = 2;

        public final int MSG_ID_SVC_M_NV_BACKUP = 0x11;

        /**
         * Builds an 8-byte packet: the byte 7, the command id, a big-endian 2-byte length of 8
         * equal to the total size, 1 + 1 + 2 + 4, then month, day, hour and min as one byte each,
         * so month "03" is written as 3. getCurrentTime must have run first, because parseInt of a
         * null field throws NumberFormatException, which the IOException catch does not handle.
         */
        byte[] StartSysDumpData(int serviceModeCmd) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            DataOutputStream dataOutput = new DataOutputStream(
                    byteArrayOutputStream);
            try {
                dataOutput.writeByte(7);
                dataOutput.writeByte(serviceModeCmd);
                dataOutput.writeShort(8); // length:2byte

                // data
                dataOutput.writeByte(Integer.parseInt(month));
                dataOutput.writeByte(Integer.parseInt(day));
                dataOutput.writeByte(Integer.parseInt(hour));
                dataOutput.writeByte(Integer.parseInt(min));
            } catch (IOException e) {
                Log.d("RilDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return byteArrayOutputStream.toByteArray();
        }

        /**
         * Same layout with a one-byte payload, so the length field is 5 = 1 + 1 + 2 + 1; the
         * payload byte is the mode, 1 for backup or 0 for delete.
         */
        byte[] StartNVBackupData(int serviceModeCmd, int type) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            DataOutputStream dataOutput = new DataOutputStream(
                    byteArrayOutputStream);
            try {
                dataOutput.writeByte(7);
                dataOutput.writeByte(serviceModeCmd);
                dataOutput.writeShort(5); // length:2byte

                // data
                dataOutput.writeByte(type);

            } catch (IOException e) {
                Log.d("RilDump", "IOException in getServMQueryData!!!");
                return null;
            } finally {
                try {
                    dataOutput.close();
                } catch (Exception es) {
                }
            }
            return byteArrayOutputStream.toByteArray();
        }
    }

}
