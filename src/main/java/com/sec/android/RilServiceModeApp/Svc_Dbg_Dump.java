/*
 * Shows a screen of buttons that each send a small raw command to a phone service over a bound
 * Messenger, and on launch can save the radio or main logcat buffer to a file. onCreate binds the
 * service, wires every button to one click listener and stamps the current time. The listener maps
 * each button to SendData with a main and sub command; SendData builds a five-byte packet and
 * hands it to invokeOemRilRequestRaw. Replies come back to mHandler through mSvcModeMessenger, and
 * mHandler only logs codes 1009 and 1001. The shared svcdbgdump_time stamp names the log files, so
 * getCurrentTime must run before RILDumpInfo or SystemDumpInfo.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Svc_Dbg_Dump extends Activity{
    final private static String TAG = "SvcDbgDump";
    /**
     * Set by the service connection once binding finishes and cleared on disconnect; while it is
     * null, requests are not sent.
     */
    private Messenger mServiceMessenger = null;
    private Button mCPALL;
    private Button mCPMsg;
    private Button mCPCPLog;
    private Button mCPCPLog2;
    private Button mCPRamDump;
    
    private Button mCPDBGStringLoopBack;
    private Button mCPDBGStringMSG;
    private Button mCPDBGStringLOG1;
    private Button mCPDBGStringLOG2;
    private Button mCPDBGStringDisable;

    private Button mExit;
    
	/**
	 * Two-digit, zero-padded parts of the launch time, filled by getCurrentTime.
	 */
	String month,day,hour,min;
	
	/**
	 * Static, so every instance shares one stamp and each onCreate overwrites it; it is a
	 * four-digit year followed by two digits each for month, day, hour and minute.
	 */
	public static String svcdbgdump_time;
	private long file_len;
	private AlertDialog.Builder builder;
	private String dialog_message;
	private String inFile;
	
	 /**
	  * Receives whatever the service sends back, because its Messenger is set as replyTo on every
	  * request; each request is obtained with code 1009.
	  */
	 public Handler mHandler = new Handler() {
		 public void handleMessage(Message msg) {
		        switch (msg.what) {
		        
                case 1009:
                     Log.i(TAG, "Svc dump Success");
                     break;
              
                case 1001:                    
                	Log.i(TAG, "EVENT_TICK!");
                    break;

	    	    default:
	    	    	break;
	        }
			
		 }
		};
	/**
	 * Field initializers run in textual order, so mHandler is already assigned when this Messenger
	 * wraps it.
	 */
	private Messenger mSvcModeMessenger = new Messenger(mHandler);

    /**
     * Binding is asynchronous, so mServiceMessenger stays null until onServiceConnected runs, and
     * clicks made before then send nothing.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection()
        {
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
        Log.d(TAG, "onServiceConnected()");

        mServiceMessenger = new Messenger(binder);
        }

        public void onServiceDisconnected(ComponentName className)
        {
        Log.d(TAG, "onServiceDisconnected()");

        mServiceMessenger = null;
        }
        };

	// Control Callback method
	private View.OnClickListener mClicked = new View.OnClickListener() {
     
        // Compares the clicked view by identity against each button field, and a view matches at
        // most one of them. Dump buttons send main command 6 with sub commands 0 to 4; the string
        // buttons send main command 7 with 1 to 4, and Disable sends 0. The dialog is shown as
        // soon as the request is handed off, without waiting for a reply.
        public void onClick ( View v ) {
        	
        	
        	if ( v == mCPALL ) {
            	 SendData(6, 0);
                 Log.i(TAG, "all clicked");
                 infoLog("ALL");
        	}
        	if ( v == mCPMsg) {
            	 SendData(6, 1);
               	 Log.i(TAG, "msg clicked");
               	 infoLog("MSG");
        	}
        	if ( v == mCPCPLog) {
           	 SendData(6, 2);
           	 Log.i(TAG, "cp_log clicked");
           	 infoLog("CP_LOG");
       	    }
        	if ( v == mCPCPLog2) {
              	 SendData(6, 3);
              	 Log.i(TAG, "cp_log2 clicked");
              	 infoLog("CP_LOG2");
        	}
        	
        	if ( v == mCPRamDump) {
             	 SendData(6, 4);
             	 Log.i(TAG, "ramdump clicked");
             	 infoLog("RAMDUMP");
       	    }
        	
        	if ( v == mCPDBGStringLoopBack) {
              	 SendData(7, 1);
              	 Log.i(TAG, "mCPDBGStringLoopBack clicked");
              	 infoLog("mCPDBGStringLoopBack");
        	}
        	
        	if ( v == mCPDBGStringMSG) {
             	 SendData(7, 2);
             	 Log.i(TAG, "mCPDBGStringMSG clicked");
             	 infoLog("mCPDBGStringMSG");
			}
        	
        	if ( v == mCPDBGStringLOG1) {
           	 SendData(7, 3);
           	 Log.i(TAG, "mCPDBGStringLOG1 clicked");
           	 infoLog("mCPDBGStringLOG1");
			}
			
        	if ( v == mCPDBGStringLOG2) {
            	 SendData(7, 4);
            	 Log.i(TAG, "mCPDBGStringLOG2 clicked");
            	 infoLog("mCPDBGStringLOG2");
			}

        	if ( v == mCPDBGStringDisable) {
           	 SendData(7, 0);
           	 Log.i(TAG, "mCPDBGStringDisable clicked");
           	 infoLog("mCPDBGStringDisable");
			}

        	
        	// Only finishes the activity; the service is unbound in onDestroy.
        	if ( v == mExit ) {
        		finish();
        	}
         
	    }
	 };

// Main command 6 = dump request, 7 = debug string request
private void SendData(int iMainCmd,int iSubCmd)
{

	// Main commands other than 6 and 7 are logged and nothing is sent; a null packet, which the
	// builders return on an IOException, is dropped too.
	byte data[]=null;

	switch(iMainCmd) {			
		case 6:
			data = OemCommands.StartDumpData(iSubCmd);
			break;
			
		case 7:
			data = OemCommands.StartStringData(iSubCmd);
			break;

		default:
			Log.i(TAG," Unknown Main Command");
			return;
		}

	if( data == null ) { Log.i(TAG," err - data is NULL"); return; }
	
	// Obtained from mHandler with code 1009, the case that mHandler logs as a success.
	invokeOemRilRequestRaw(data, mHandler.obtainMessage(1009));
}
    
    private void connectToRilService()
    {
    Log.i(TAG, "connect To Ril service");

    Intent intent = new Intent();

    // Names the service component explicitly; BIND_AUTO_CREATE creates the service if it is not
    // already running.
    intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");

    bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }
   
    private void invokeOemRilRequestRaw(byte[] data, Message msg)
    {
            	// The packet travels in the message's data Bundle under the key "request", and
            	// replyTo tells the receiver where to answer.
            	Bundle bundle = msg.getData();

            	bundle.putByteArray("request", data);

            	msg.setData(bundle);

            	msg.replyTo = mSvcModeMessenger;

            	try {

            	// A RemoteException is swallowed, so a failed send produces no reply and no error
            	// on screen. Before the bind completes nothing is sent.
            	if (mServiceMessenger != null) mServiceMessenger.send(msg);

            	} catch (RemoteException e) {}

	    	  }
    
    private static class OemCommands {
    	
		/**
		 * Writes five bytes with DataOutputStream: the byte 1, the main command 6, a big-endian
		 * two-byte length of 5 (1 + 1 + 2 + 1), then the low eight bits of iSubCmd. For the CP LOG
		 * button (sub 2), the result is 01 06 00 05 02.
		 */
		static byte[] StartDumpData(int iSubCmd) { // 0x06		
		
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
	
			try {
				dos.writeByte(1);
				dos.writeByte(6);
						
				// total request length
				dos.writeShort(5);
				
				dos.writeByte(iSubCmd);
	
			}catch(IOException ex) {
	
				Log.d(TAG, "IOException in getServMQueryData!!!");
				return null;
			}		
			return os.toByteArray();
		}			
		
		/**
		 * Same layout as StartDumpData but with main byte 7; for example, the Disable button (sub
		 * 0) gives 01 07 00 05 00.
		 */
		static byte[] StartStringData(int iSubCmd) { // 0x07		
		
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
	
			try {
				dos.writeByte(1);
				dos.writeByte(7);
						
				// total request length
				dos.writeShort(5);
				
				dos.writeByte(iSubCmd);
	
			}catch(IOException ex) {
	
				Log.d(TAG, "IOException in getServMQueryData!!!");
				return null;
			}		
			return os.toByteArray();
		}			
		
    }
	

	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bind starts before the buttons are wired, so it can finish in the background. The
        // builder must exist before any dialog, and the time stamp must be set before a TYPE dump
        // builds its file name.
        super.onCreate(savedInstanceState);
		setContentView(R.layout.svc_dump_main);
		
		connectToRilService();
		
		mCPALL = (Button)findViewById(R.id.all);
		mCPALL.setText("Dump]   ALL");

        mCPMsg = (Button)findViewById(R.id.msg);
        mCPMsg.setText("Dump]   MSG");

        mCPCPLog = (Button)findViewById(R.id.cp_log);
        mCPCPLog.setText("Dump]   CP LOG");
        
        mCPCPLog2 = (Button)findViewById(R.id.cp_log2);
        mCPCPLog2.setText("Dump]   CP LOG2");
        
        mCPRamDump = (Button)findViewById(R.id.ramdump);
        mCPRamDump.setText("Dump]   ramdump");
        
        mCPDBGStringLoopBack = (Button)findViewById(R.id.dbgstringLoopBack);
        mCPDBGStringLoopBack.setText("String]   LoopBack");
		
        mCPDBGStringMSG = (Button)findViewById(R.id.dbgstringMSG);
        mCPDBGStringMSG.setText("String]   MSG");
        
        mCPDBGStringLOG1 = (Button)findViewById(R.id.dbgstringLOG1);
        mCPDBGStringLOG1.setText("String]   LOG1");
        
        mCPDBGStringLOG2 = (Button)findViewById(R.id.dbgstringLOG2);
        mCPDBGStringLOG2.setText("String]   LOG2");        
        
        mCPDBGStringDisable = (Button)findViewById(R.id.dbgstringdisable);
        mCPDBGStringDisable.setText("String]   Disable");

        // Exit button
		mExit = (Button) findViewById(R.id.exit);
		
		mCPALL.setOnClickListener(mClicked);
		mCPMsg.setOnClickListener(mClicked);
        mCPCPLog.setOnClickListener(mClicked);
        mCPCPLog2.setOnClickListener(mClicked);
        mCPRamDump.setOnClickListener(mClicked);

        mCPDBGStringLoopBack.setOnClickListener(mClicked);
        mCPDBGStringMSG.setOnClickListener(mClicked);
        mCPDBGStringLOG1.setOnClickListener(mClicked);
        mCPDBGStringLOG2.setOnClickListener(mClicked);
        mCPDBGStringDisable.setOnClickListener(mClicked);
        
		mExit.setOnClickListener(mClicked);
		
		builder = new AlertDialog.Builder(this);
		
		getCurrentTime();
		
		Intent intent = getIntent();
		
		// TYPE "0" saves the radio buffer and "1" the main buffer; any other value, or no extra at
		// all, just shows the buttons.
		if(intent.hasExtra("TYPE")){
			String DumpType = intent.getStringExtra("TYPE");
			if(DumpType.equals("0")){
				Log.i(TAG, "RIL log");
				RILDumpInfo();
			}
			if(DumpType.equals("1")){
				Log.i(TAG, "System log");
				SystemDumpInfo();
			}
		}
       
	}
    
	private void getCurrentTime(){
		final Calendar c = Calendar.getInstance();
		DecimalFormat mNumberFormat = new DecimalFormat("00");
		// Calendar months are zero-based, hence the +1; the "00" format pads single digits, so 3
		// becomes "03".
		int mMonth = c.get(Calendar.MONTH)+1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMin = c.get(Calendar.MINUTE);
		month = mNumberFormat.format(mMonth);
		day = mNumberFormat.format(mDay);
		hour = mNumberFormat.format(mHour);
		min = mNumberFormat.format(mMin);
		// Concatenating the year int with a string joins the parts as text rather than adding them
		// as numbers.
		svcdbgdump_time = c.get(Calendar.YEAR)+""+month+""+day+""+hour+""+min;
		Log.i(TAG, "SVC Debug Dump Time : " + svcdbgdump_time);
	}
	
	private void infoLog(String cmd) {		
		dialog_message = "send EVENT "+cmd+" success!";
		DisplayMessageDialog(dialog_message);
	}

	private void RILDumpInfo() {
		Log.i(TAG, "RILDumpInfo");
		// logcat -d dumps what is buffered and exits, and -f writes it to the file;
		// commandLineReport waits for the process to end, so the length read below is that of the
		// finished file.
		commandLineReport("logcat -b " + "radio" + " -d -f /data/" + "dump" + "_"
				+ svcdbgdump_time + ".log");
		inFile = "/data/" + "dump" + "_" + svcdbgdump_time + ".log";
		File tempfile = new File(inFile);
		
		// File.length gives 0 when the file does not exist. The size uses integer division, so
		// 1536 bytes shows as 1Kb.
		file_len = tempfile.length();
		dialog_message = "Make success!"+"\n\n"+"File size : "+file_len/1024+"Kb"+"\n"
		+"Saved Location :"+"\n"+tempfile.getAbsoluteFile();
		
		DisplayMessageDialog(dialog_message);
	}
	
	/**
	 * Same steps as RILDumpInfo but for the main buffer, written as main_ plus the stamp.
	 */
	private void SystemDumpInfo() {
		commandLineReport("logcat -b " + "main" + " -d -f /data/" + "main" + "_"
				+ svcdbgdump_time + ".log");
		inFile = "/data/" + "main" + "_" + svcdbgdump_time + ".log";
		File tempfile = new File(inFile);
		
		file_len = tempfile.length();
		dialog_message = "Make success!"+"\n\n"+"File size : "+file_len/1024+"Kb"+"\n"
		+"Saved Location :"+"\n"+tempfile.getAbsoluteFile();
		
		DisplayMessageDialog(dialog_message);
	}

	@Override
	public void onDestroy() {

		
		// Releases the binding made in onCreate.
		unbindService(mSecPhoneServiceConnection);
        mSecPhoneServiceConnection = null;

		super.onDestroy();
	}
	
	/**
	 * The one builder is reused; each call sets icon, title and message again and shows a new
	 * dialog.
	 */
	private void DisplayMessageDialog(String msg) {
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setTitle("SVC Debug Dump");
    	builder.setMessage(msg);
    	builder.setPositiveButton(android.R.string.ok, null);
    	builder.setCancelable(true);
    	builder.show();
    }
    /**
     * Runtime.exec splits the command on whitespace with no shell, so no argument may need
     * quoting. waitFor blocks the calling thread, here the UI thread, until the process ends.
     * Exceptions are printed to stderr and otherwise ignored.
     */
    private void commandLineReport(String command) {
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		try {
			proc = runtime.exec(command);
			proc.waitFor();
		} catch(Exception e) {
			System.err.println("// Exception from" );
			System.err.println(e.toString());
		}
	}	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
