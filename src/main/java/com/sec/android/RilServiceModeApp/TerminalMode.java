/*
 * Runs a modem service-mode screen. It binds to a phone service by class name, sends raw request
 * packets through a Messenger, and shows the modem's fixed-width text reply as list rows. When the
 * service connects, StartTerminalMode picks an enter-mode or test-call request from the
 * "keyString" extra. Each reply reaches mHandler as EVENT_UPDATE and is split into rows, and
 * AnalyzeString then re-arms a 200 ms EVENT_TICK poll, finishes, or reboots. Hardware keys and
 * characters typed into the EditText both go through dispatchKeyEvent into press-key requests,
 * whose bytes the inner OemCommands class builds.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TerminalMode extends Activity {

    private static final String TAG = "TerminalMode";

    /* Handler message codes */
    private static final int EVENT_COMMAND = 34;
    private static final int EVENT_TICK = 1001;
    private static final int EVENT_UPDATE = 1008;
    /**
     * Delay in milliseconds before each EVENT_TICK poll. A poll is re-armed only after a reply has
     * been handled, so the real spacing is this delay plus the reply time.
     */
    private static final long DELAYTIME = 200L;

    /* Bytes per screen line in the modem response */
    private static final int MAX_COUNT_PER_LINE = 34;

    /* "secondary" extra value of a secondary test request */
    private static final int REQSECONDARY = 1000;

    /* Service mode opcodes */
    private static final char OP_SM_ENTER_MODE_MESSAGE = 1;
    private static final char OP_SM_END_MODE_MESSAGE = 2;
    private static final char OP_SM_PRESS_KEY_MESSAGE = 3;
    private static final char OP_SM_TESTCALL = 4;
    private static final char OP_SM_ENDTESTCALL = 9;

    /**
     * Mode type that SendData stores in currentModeTypeForEnd when a test call starts. Later
     * checks compare against it to choose the end-test-call request and to block key input.
     */
    private static final char SM_TESTCALL_MODE_TYPE = 7;

    /**
     * One entry per list row, 11 in all. A reply is never allowed to fill more rows than this, and
     * Update binds this same array to the list.
     */
    private String[] mStrings = new String[]{"", "", "", ""
            , "", "", "", ""
            , "", "", ""};
    /**
     * Index of the row the latest reply flagged as focused, or -1. SendData resets it before every
     * request, so only the newest reply's flag adds the " *" marker.
     */
    private int selectedString = -1;
    /**
     * Polls left while the first row reads "Service Menu". With 20 polls at 200 ms, that is at
     * least about 4 seconds of refreshing. Each non-test-call key press in dispatchKeyEvent's
     * default branch sets it back to 20.
     */
    private int mQueryTimes = 20;
    /**
     * Set while the screen is paused, so that a reply still on its way then does not start the
     * polling again; onResume restarts it.
     */
    private boolean mPaused = false;
    /**
     * Set by a left ALT press. The next key press reads and clears it, turning 3 into '#' and 8
     * into '*'.
     */
    private boolean alt_key_pressed = false;
    private ListView list;
    /**
     * Builds the request packets. onCreate creates it after calling bindService; this works
     * because the connection callback that first uses it runs only after onCreate returns.
     */
    private OemCommands mOem = null;
    /**
     * Written as the byte after the length field in the enter-mode, end-mode and press-key
     * packets.
     */
    char MODEM_CDMA = 2;

    /**
     * Messenger to the bound service. It is null before connection and after disconnection, and
     * invokeOemRilRequestRaw then drops requests with only a log line.
     */
    private Messenger mServiceMessenger = null;

    /**
     * Mode type of the last enter-mode or test-call request. Ticks resend it, BACK or HOME uses it
     * to pick the end request, and values 7 and 2 block key sending.
     */
    private char currentModeTypeForEnd;
    /**
     * Call type taken from the "callType" intent extra (default 0). It is sent as the single
     * payload byte of a test-call request.
     */
    char mCallType;
    /**
     * The "keyString" intent extra. StartTerminalMode uses it to choose which mode to enter, and
     * AnalyzeString uses it to detect the TESTMODE reboot condition.
     */
    private String mkeyStringType;

    /* View */
    private LinearLayout mLayout1;
    /**
     * Text field whose added characters mWatcher turns into key events, so soft-keyboard input
     * follows the same path as hardware keys.
     */
    private EditText mKeyValue;

    public void displayError() {
        Toast.makeText(this, "Nothing updated!", Toast.LENGTH_SHORT).show();
    }

    public void displaySecondaryTestResult() {
        Toast.makeText(this, "Secondary test completed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives every reply from the service (its Messenger is set as replyTo) and the self-posted
     * EVENT_TICK polls, all on the main thread.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_COMMAND:
                    // EVENT_COMMAND is the reply to the secondary-off request sent by
                    // sendSecondaryTestOffCmd.
                    int error = msg.getData().getInt("error");
                    if (error != 0) {
                        Log.i(TAG, "Exception Occur!!!");
                    } else {
                        displaySecondaryTestResult();

                    }
                    break;

                case EVENT_TICK:
                    Log.i(TAG, "EVENT_TICK!");
                    // Poll: re-enters the current mode with the last field set to 1, so the modem
                    // sends the current screen again as a new EVENT_UPDATE.
                    SendData(OP_SM_ENTER_MODE_MESSAGE, currentModeTypeForEnd, (char) 0,
                            0, (char) 1);
                    break;

                case EVENT_UPDATE:
                    Log.i(TAG, "in QUERT_SERVM_DONE");
                    int errorupdate = msg.getData().getInt("error");
                    if (errorupdate != 0) {
                        Log.i(TAG, String.format("Exception Occur : %d", errorupdate));
                    } else {
                        byte[] resp = msg.getData().getByteArray("response");
                        int index = 0;

                        if (resp.length == 0) {
                            Log.i(TAG, "response is null");
                            }
                        else{
                            // The row count is taken from the full length, before the 3 header
                            // bytes are dropped. For example, 374 bytes / 34 = 11 rows, and 408
                            // bytes would give 12, which is capped to 11.
                            int line = resp.length / MAX_COUNT_PER_LINE;
                            if (line > mStrings.length) {
                                Log.e(TAG, "Too many lines. " + line);
                                line = mStrings.length;
                            }
                            // Shifts the payload left by 3 bytes so that row i starts at offset
                            // 34*i. The last 3 bytes keep their old values.
                            System.arraycopy(resp, 3, resp, 0, resp.length - 3);

                            for (int i = 0; i < line; i++) {
                                StringBuffer uiStr = new StringBuffer("");
                                mStrings[i] = "";
                                for (int j = 0; j < MAX_COUNT_PER_LINE; j++) {
                                    // In each 34-byte row, byte 0 is skipped and byte 1 equal to 1
                                    // marks the focused row. Text runs from byte 2 up to the first
                                    // zero byte, at most 32 characters.
                                    if (j == 0 || j == 1) {
                                        if (j == 1 && resp[MAX_COUNT_PER_LINE * i + j] == 1) {
                                            Log.i(TAG, "Item focus : " + i);
                                            selectedString = i;
                                        }
                                        continue;
                                    }
                                    index = MAX_COUNT_PER_LINE * i + j;
                                    if (resp[index] != 0) {
                                        // Each byte is widened to a char directly, so only
                                        // single-byte characters display as intended.
                                        uiStr.append((char) resp[index]);
                                    } else {
                                        Log.i(TAG, "break");
                                        break;
                                    }
                                }
                                Log.i(TAG, "mStrings[i] i=" + i);
                                mStrings[i] = uiStr.append(selectedString == i ? " *" : "").toString();
                                Log.i(TAG, "mStrings[i]:" + mStrings[i]);
                            }
                            // Rows past the computed count keep their earlier text; they are not
                            // cleared.
                            AnalyzeString();
                        }
                    }
                    break;

                default:
                    // Any other message code only shows a toast.
                    displayError();
                    break;
            }
        }
    };

    private void Update() {
        Log.i(TAG, "Update!");
        // A new adapter is built over mStrings on every reply, so the list shows exactly the
        // current 11 array entries.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                TerminalMode.this,
                R.layout.testmode_list, R.id.testModeList, mStrings);
        list.setAdapter(listAdapter);

        Log.i(TAG, "Selected String Index : " + selectedString);
    }

    /**
     * param1 is used by enter-mode and test-call, param2 only by press-key, and param3 by
     * enter-mode (last byte) and press-key (field number). Nothing is sent when the builder
     * returns null or the opcode is unknown.
     */
    private void SendData(char opcode, char subOpcode, char param1, int param2, char param3) {
        byte[] data = null;
        Message msg;
        selectedString = -1;
        Log.i(TAG, "inside SendData()");
        switch (opcode) {

            case OP_SM_ENTER_MODE_MESSAGE:
                Log.i(TAG, "sending OEM_SM_ENTER_MODE_MESSAGE");
                data = mOem.getServMEnterData(opcode, subOpcode, param1,
                        param3);
                // Remembering the mode here is what lets EVENT_TICK and the BACK/HOME handler
                // address the same mode later.
                currentModeTypeForEnd = subOpcode;
                break;

            case OP_SM_END_MODE_MESSAGE:
                data = mOem.setEndModeData(opcode, subOpcode);
                break;

            case OP_SM_PRESS_KEY_MESSAGE:
                Log.i(TAG, "SendData -setPressKeyData ");
                data = mOem.setPressKeyData(opcode, param2, param3);
                break;

            case OP_SM_TESTCALL:
                currentModeTypeForEnd = subOpcode;
                data = mOem.setTestCallMode(opcode, subOpcode, param1);
                break;

            case OP_SM_ENDTESTCALL:
                data = mOem.setEndTestCallMode(opcode, subOpcode, param1);
                break;
                
            default:
                Log.i(TAG, "Switch err - default : " + opcode);
                break;
        }

        if (data == null) {
            Log.i(TAG, " err - data is NULL");
        } else {
            // Every request, whatever its opcode, asks for its reply as EVENT_UPDATE, so its reply
            // goes through the row parsing and AnalyzeString.
            msg = mHandler.obtainMessage(EVENT_UPDATE);
            invokeOemRilRequestRaw(data, msg);
        }
    }

    private void KeyValueInputDisplay(boolean Flag) {
        Log.d(TAG, "KeyValueInputDisplay:" + Flag);
        if (Flag == true) {
            mLayout1.setVisibility(View.VISIBLE);
        } else {
            mLayout1.setVisibility(View.GONE);
        }

    }

    /**
     * Decides what happens after each parsed reply from the text of rows 0 and 2. The checks run
     * in order: a Service Menu poll with a limited count, then closing the screen, then the
     * TESTMODE reboot, and otherwise polling with no limit. While paused, no new tick is posted;
     * onResume posts one.
     */
    private void AnalyzeString() {
        Log.i(TAG, "AnalyzeString()");
        Update();
        if (mStrings[0].contains("Service Menu")) {
            Log.i(TAG, "Service Menu !");
            // For example, with mQueryTimes at 1 a reply posts one more tick and drops it to 0,
            // and the next Service Menu reply cancels polling.
            if (mQueryTimes > 0 && !mPaused) {
                mQueryTimes--;
                mHandler.sendEmptyMessageDelayed(EVENT_TICK, DELAYTIME);
            } else {
                mHandler.removeMessages(EVENT_TICK);
                Log.i(TAG, "Service Menu read DONE!");
            }
        } else if (mStrings[0].contains("End service mode")) {
            Log.i(TAG, "End Service Mode !");
            mHandler.removeMessages(EVENT_TICK);
            finish();
        } else if (("TESTMODE".equals(mkeyStringType))
                && (mStrings[2].contains("002"))) {
            Log.i(TAG, "End Service Mode !");
            mHandler.removeMessages(EVENT_TICK);
            systemReboot();
        } else if (!mPaused) {
            mHandler.sendEmptyMessageDelayed(EVENT_TICK, DELAYTIME);
        }

    }

    /**
     * Declared after mHandler, so field initialisation order guarantees it wraps a non-null
     * handler.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);

    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cn, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected()");
            mServiceMessenger = new Messenger(iBinder);
            // Starting here instead of in onCreate ensures the first request has a Messenger to go
            // through.
            StartTerminalMode();
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            Log.d(TAG, "onServiceDisconnected()");
            mServiceMessenger = null;
        }
    };

    private void connectToRilService() {
        Log.i(TAG, "connect To Ril service");
        Intent i = new Intent();
        Log.i(TAG, "init.svc.ril-daemon2: " + SystemProperties.get("init.svc.ril-daemon2", "stopped").toLowerCase());
        i.setClassName("com.sec.phone",
                "com.sec.phone.SecPhoneService");
        // The bind is asynchronous; onServiceConnected runs later and starts the mode, and
        // onDestroy releases the binding.
        bindService(i, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Puts the packet into the message bundle under "request" and sets replyTo so the service's
     * answer arrives in mHandler. msg.what, chosen by the caller, decides how that answer is
     * handled.
     */
    private void invokeOemRilRequestRaw(byte[] oemReq, Message msg) {
        Bundle data = msg.getData();
        data.putByteArray("request", oemReq);
        msg.setData(data);
        msg.replyTo = mSvcModeMessenger;
        try {
            if (mServiceMessenger != null) {
                mServiceMessenger.send(msg);
            } else {
                Log.d(TAG, "mServiceMessenger is null. Do nothing.");
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Maps each "keyString" value to one opening request and shows or hides the key input layout.
     * An unknown value sends nothing, so the screen shows only what the ticks bring back.
     */
    private void StartTerminalMode() {
        Log.i(TAG, "StartTerminalMode keyString : " + mkeyStringType);
        if ("DEBUG_SCR".equals(mkeyStringType)) {
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 4, (char) 0,
                    0, (char) 0);
            KeyValueInputDisplay(false);
        } else if ("EI_DEBUG_SCR".equals(mkeyStringType)) {
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 6, (char) 0,
                    0, (char) 0);
            KeyValueInputDisplay(false);
        } else if ("DATA_ADV".equals(mkeyStringType)) {
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 3, (char) 3,
                    0, (char) 0);
            KeyValueInputDisplay(true);
        } else if ("NAMBASIC".equals(mkeyStringType)) {
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 3, (char) 1,
                    0, (char) 0);
            KeyValueInputDisplay(true);

        } else if ("TESTMODE".equals(mkeyStringType)) {
            Log.d(TAG, "sending data for TEST MODE ENTRY");
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 1, (char) 0,
                    0, (char) 0);
            KeyValueInputDisplay(true);
        } else if ("NAMSIMPLE".equals(mkeyStringType)) {
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 3, (char) 2,
                    0, (char) 0);
            KeyValueInputDisplay(true);
        } else if ("TEST_CALL".equals(mkeyStringType)) {
            SendData(OP_SM_TESTCALL, SM_TESTCALL_MODE_TYPE, mCallType,
                    0, (char) 0);
            KeyValueInputDisplay(true);

        } else if ("1111".equals(mkeyStringType)) {
            // These two keyStrings enter mode type 5 and differ only in the third argument.
            // getServMEnterData's writeByte keeps only its low 8 bits.
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 5, (char) 0x1002,
                    0, (char) 0);
            KeyValueInputDisplay(false);
        } else if ("2222".equals(mkeyStringType)) {
            SendData(OP_SM_ENTER_MODE_MESSAGE, (char) 5, (char) 0x1003,
                    0, (char) 0);
            KeyValueInputDisplay(false);
        } else {
            Log.i(TAG, "err -strange value");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Both extras are read before the bind so that StartTerminalMode, called from the
        // connection callback, sees them.
        mkeyStringType = i.getStringExtra("keyString");
        mCallType = (char) i.getIntExtra("callType", 0);
        Log.i(TAG, "getString is asdfasdf " + mkeyStringType);
        connectToRilService();
        this.setContentView(R.layout.terminalmode);

        mOem = new OemCommands();

        list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);

        mLayout1 = (LinearLayout) findViewById(R.id.Layout1);
        mKeyValue = (EditText) findViewById(R.id.key_value);
        mKeyValue.addTextChangedListener(mWatcher);
        // This set also fires mWatcher. 'T' maps to 0 in parseCharToKeyCode, so no key event
        // results.
        mKeyValue.setText("Touch Here");

        // The first tick fires 200 ms after onCreate. If the service is not bound yet, the request
        // is dropped; if it is, it enters mode type 0, since no mode has been recorded yet.
        mHandler.sendEmptyMessageDelayed(EVENT_TICK, DELAYTIME);
        Update();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view,
                    int position, long id)
            {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference after unbinding keeps the connection object from being reused.
        unbindService(mSecPhoneServiceConnection);
        mSecPhoneServiceConnection = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "stop called");
        mHandler.removeMessages(EVENT_TICK);
        Intent intent = getIntent();
        // Only a launch whose "secondary" extra equals 1000 turns the secondary test off and
        // finishes with RESULT_OK when the screen stops.
        int secondaryTestIndication = intent.getIntExtra("secondary", 0);
        if (secondaryTestIndication == REQSECONDARY) {
            Log.e(TAG, "coming from secondary");
            sendSecondaryTestOffCmd();
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts only if onPause stopped it, not on the first resume after onCreate.
        if (mPaused) {
            mPaused = false;
            mHandler.sendEmptyMessageDelayed(EVENT_TICK, DELAYTIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mPaused must be set before ticks are removed, so that a reply already in flight does not
        // post a new tick through AnalyzeString.
        mPaused = true;
        mHandler.removeMessages(EVENT_TICK);
           // Calling onStop here makes the secondary-launch shutdown also run on every pause.
           onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        char key = 0;
        Log.i(TAG, "dispatchKeyEvent(" + event + ")...");
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // BACK and HOME leave key at 0, so the event still goes to super after the end
                // request is sent and finish is called.
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = getIntent();
                    mHandler.removeMessages(EVENT_TICK);
                    int secondaryTestIndication = intent.getIntExtra("secondary", 0);

                    if (secondaryTestIndication == REQSECONDARY) {
                        Log.e(TAG, "coming from secondary");
                        sendSecondaryTestOffCmd();
                        setResult(RESULT_OK);
                        finish();
                    }

                    // In test-call mode the test call is ended with its own opcode; any other mode
                    // gets the end-mode request with the recorded mode type.
                    if (currentModeTypeForEnd == SM_TESTCALL_MODE_TYPE) {
                        SendData(OP_SM_ENDTESTCALL, currentModeTypeForEnd, (char) 0,
                                0, (char) 0); // for end test call
                    } else {
                        SendData(OP_SM_END_MODE_MESSAGE, currentModeTypeForEnd, (char) 0,
                                0, (char) 0);
                    }
                    finish();
                    break;

                case KeyEvent.KEYCODE_ENDCALL:

                    break;

                case KeyEvent.KEYCODE_ALT_LEFT:
                    Log.i(TAG, "Currently alt key pressed");
                    alt_key_pressed = true;
                    break;

                case KeyEvent.KEYCODE_SLASH:
                    key = ParseKeyCodeToIPCDefineValue(keyCode);
                    Log.i(TAG, "keyCode input ! : " + Integer.toString(key));
                    if (key != 0)
                        SendData(OP_SM_PRESS_KEY_MESSAGE, (char) 0, (char) 0, key, (char) 0);
                    break;

                default:
                    if (currentModeTypeForEnd == SM_TESTCALL_MODE_TYPE) { // for test call
                        break;
                    }
                    String str;
                    mHandler.removeMessages(EVENT_TICK);
                    mQueryTimes = 20;
                    // After ALT, only 3 and 8 continue, as '#' and '*'. Any other key clears the
                    // flag and is not sent.
                    if (alt_key_pressed) {
                        Log.i(TAG, "Previously alt key pressed");
                        alt_key_pressed = false;
                        if (keyCode == KeyEvent.KEYCODE_3) {
                            keyCode = KeyEvent.KEYCODE_POUND;
                        } else if (keyCode == KeyEvent.KEYCODE_8) {
                            keyCode = KeyEvent.KEYCODE_STAR;
                        } else {
                            break;
                        }
                    }
                    // In mode type 2 the key is still mapped, so the event is consumed even though
                    // nothing is sent. In test-call mode the earlier break leaves key at 0.
                    key = ParseKeyCodeToIPCDefineValue(keyCode);
                    str = Integer.toString(key);
                    Log.i(TAG, "keyCode input ! : " + str);

                    // mode type 2 takes no key input
                    if (key != 0 && currentModeTypeForEnd != 2)
                        SendData(OP_SM_PRESS_KEY_MESSAGE, (char) 0, (char) 0, key, (char) 0);
                    break;
            }
        }

        // A mapped key is consumed here and does not reach the framework's default handling.
        if (key > 0)
            return true;
        else
            return super.dispatchKeyEvent(event);
    }

    private void sendSecondaryTestOffCmd() {
        // Builds a five-byte packet: two single bytes, a big-endian short and a trailing zero
        // byte. Its reply comes back as EVENT_COMMAND.
        ByteArrayOutputStream outData = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outData);
        try {
            Log.i(TAG, " writing byte data in seondaryoff");

            out.writeByte(12);
            out.writeByte(34);
            out.writeShort(5);
            out.writeByte(0);

            Log.i(TAG, " completed writing  byte data");

        } catch (IOException ex){
            Log.i(TAG, " failed to write");
            // The return inside catch still runs the finally block that closes the stream.
            return;
        }finally {
             try {
                     out.close();
            } catch (IOException ie) {
                   Log.d(TAG, "IOException in sendSecondaryTestOffCmd!!!");
            }
        }

        byte[] bufDataOut = outData.toByteArray();
        Message msg = mHandler.obtainMessage(EVENT_COMMAND);
        Log.i(TAG, " sending the RIL command");
        invokeOemRilRequestRaw(bufDataOut, msg);
    }

    private void systemReboot() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        pm.reboot("[RilServiceModeApp] Device Reboot.");
    }

    /**
     * Reverse of ParseKeyCodeToIPCDefineValue for typed characters: it turns '0'-'9', '*' and '#'
     * into KeyEvent codes and anything else into 0.
     */
    private char parseCharToKeyCode(char key) {
        switch (key) {
            case '0':
                key = KeyEvent.KEYCODE_0;
                break;

            case '1':
                key = KeyEvent.KEYCODE_1;
                break;

            case '2':
                key = KeyEvent.KEYCODE_2;
                break;

            case '3':
                key = KeyEvent.KEYCODE_3;
                break;

            case '4':
                key = KeyEvent.KEYCODE_4;
                break;

            case '5':
                key = KeyEvent.KEYCODE_5;
                break;

            case '6':
                key = KeyEvent.KEYCODE_6;
                break;

            case '7':
                key = KeyEvent.KEYCODE_7;
                break;

            case '8':
                key = KeyEvent.KEYCODE_8;
                break;

            case '9':
                key = KeyEvent.KEYCODE_9;
                break;

            case '*':
                key = KeyEvent.KEYCODE_STAR;
                break;

            case '#':
                key = KeyEvent.KEYCODE_POUND;
                break;

            default:
                key = 0;
        }
        return key;
    }

    /**
     * Maps Android key codes to the single characters sent in press-key packets. D-pad up and
     * volume up both give 'c', down gives 'd', and center and enter both give 'S'. Unmapped keys
     * give 0, which dispatchKeyEvent treats as not handled.
     */
    private char ParseKeyCodeToIPCDefineValue(int keyCode) {
        char key;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                key = '0';
                break;
            case KeyEvent.KEYCODE_1:
                key = '1';
                break;
            case KeyEvent.KEYCODE_2:
                key = '2';
                break;
            case KeyEvent.KEYCODE_3:
                key = '3';
                break;
            case KeyEvent.KEYCODE_4:
                key = '4';
                break;
            case KeyEvent.KEYCODE_5:
                key = '5';
                break;
            case KeyEvent.KEYCODE_6:
                key = '6';
                break;
            case KeyEvent.KEYCODE_7:
                key = '7';
                break;
            case KeyEvent.KEYCODE_8:
                key = '8';
                break;
            case KeyEvent.KEYCODE_9:
                key = '9';
                break;
            case KeyEvent.KEYCODE_STAR:
                key = '*';
                break;
            case KeyEvent.KEYCODE_POUND:
                key = '#';
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                key = 'c';
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                key = 'd';
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                key = 'e';
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                key = 'f';
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                key = 'S';
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                key = 'c';
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                key = 'd';
                break;
            case KeyEvent.KEYCODE_ENTER:
                key = 'S';
                break;
            default:
                key = 0;
        }

        return key;
    }

    private TextWatcher mWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            Log.i(TAG, "mWatcher before: " + s + "(" + start + "/" + count
                    + "/" + after + ")");
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            int keyCode = 0;
            Log.i(TAG, "mWatcher on: " + s + "(" + start + "/" + before + "/"
                    + count + ")");

            // Deletions are ignored. For an insert, only the character at start is used, so
            // pasting several characters sends just the first.
            if (before > 0) { // when remove, just return;
                return;
            }

            Log.i(TAG, "mWatcher on: " + s.charAt(start) + " added " + "("
                    + start + "/" + before + "/" + count + ")");
            keyCode = parseCharToKeyCode(s.charAt(start));
                if(0 < keyCode && keyCode != 'S' ) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                // Builds a plain ACTION_DOWN event and routes it through the same handler as
                // hardware keys, including ALT handling and mode checks.
                dispatchKeyEvent(keyEvent);
            }
        }

        public void afterTextChanged(Editable s) {
            Log.i(TAG, "mWatcher after: " + s);
        }
    };

    /**
     * Each builder writes a one-byte leading value, the opcode, a big-endian short equal to the
     * whole packet's byte count, and then the payload. A write failure returns null, which
     * SendData logs and skips.
     */
    private class OemCommands {

        OemCommands() {
        }

        /* For key value */
        byte[] setPressKeyData(char opCode, int keyCode, char fieldNumber) {

            ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(dataBuf);
            String str = Integer.toString(keyCode);
            Log.i(TAG, "keycode : " + str);

            try {
                // write(int) emits only the low 8 bits, so the char opcode becomes one byte. The
                // length is 1+1+2+3 = 7 bytes.
                out.write(1);
                out.write(opCode);
                out.writeShort(7);
                out.writeByte(MODEM_CDMA);
                // writeByte keeps the low 8 bits of the key value; the characters from
                // ParseKeyCodeToIPCDefineValue fit in one byte.
                out.writeByte(keyCode);
                out.writeByte(fieldNumber);
            } catch (IOException ex) {
                Log.d(TAG, "IOException in getServMQueryData!!!");
                return null;
            } finally {
                try {
                    out.close();
                } catch (IOException ie) {
                    Log.d(TAG, "IOException in setPressKeyData!!!");
                }
            }

            return dataBuf.toByteArray();
        }

        /* For End key */
        byte[] setEndModeData(char opCode, char modeType) {

            ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(dataBuf);

            try {
                out.write(1);
                out.write(opCode);
                // The length is 1+1+2+1+1 = 6 bytes.
                out.writeShort(6);
                out.writeByte(MODEM_CDMA);
                out.writeByte(modeType);

            } catch (IOException ex) {
                Log.d(TAG, "IOException in getServMQueryData!!!");
                return null;
            } finally {
                try {
                    out.close();
                } catch (IOException ie) {
                    Log.d(TAG, "IOException in setEndModeData!!!");
                }
            }

            return dataBuf.toByteArray();
        }

        /* For Test Call */
        byte[] setTestCallMode(char opCode, char modeType, char callType) {

            ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(dataBuf);

            try {

                // modeType is not written; the packet holds only the leading byte, opcode, length
                // and callType, 1+1+2+1 = 5 bytes.
                out.writeByte(81);
                out.writeByte(opCode);
                out.writeShort(5);
                out.writeByte(callType);

            } catch (IOException ex) {
                Log.d(TAG, "IOException in getServMQueryData!!!");
                return null;
            } finally {
                try {
                    out.close();
                } catch (IOException ie) {
                    Log.d(TAG, "IOException in setTestCallMode!!!");
                }
            }

            return dataBuf.toByteArray();
        }

        /* For End Test Call */
        byte[] setEndTestCallMode(char opCode, char modeType, char callType) {

            ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(dataBuf);

            try {

                // Same layout as setTestCallMode; only the opcode passed in by SendData differs.
                out.writeByte(81);
                out.writeByte(opCode);
                out.writeShort(5);
                out.writeByte(callType);

            } catch (IOException ex) {
                Log.d(TAG, "IOException in getServMQueryData!!!");
                return null;
            } finally {
                try {
                    out.close();
                } catch (IOException ie) {
                    Log.d(TAG, "IOException in setEndTestCallMode!!!");
                }
            }

            return dataBuf.toByteArray();
        }

        /* Sending data to Service Menu MTYPE : 0x01 */
        byte[] getServMEnterData(char opCode, char modeType, char sa_field_byte_flag,
                char keyPressed) {

            ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(dataBuf);

            try {
                out.write(1);
                out.write(opCode);
                // The length is 1+1+2+4 = 8 bytes: modem type, mode type, sub field and last byte.
                // EVENT_TICK polls set the last byte to 1, while StartTerminalMode sends 0.
                out.writeShort(8);
                out.writeByte(MODEM_CDMA);
                out.writeByte(modeType);
                out.writeByte(sa_field_byte_flag);
                out.writeByte(keyPressed);
            } catch (IOException ex) {
                Log.d(TAG, "IOException in getServMQueryData!!!");
                return null;
            } finally {
                try {
                    out.close();
                } catch (IOException ie) {
                    Log.d(TAG, "IOException in getServMEnterData!!!");
                }
            }

            return dataBuf.toByteArray();
        }
    }

}
