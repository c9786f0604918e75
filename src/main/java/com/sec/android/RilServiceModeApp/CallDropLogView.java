/*
 * Shows the call-drop history stored in a text log as formatted text. On engineering builds with
 * the country code "KOREA", it also offers a menu that switches the calldrop_popup system setting.
 * On start, the activity checks the build type or a sysfs switch value, reads each log line into a
 * fixed array, and then turns each line's comma-separated fields into a labelled block appended to
 * the shared log string. Helper methods map the numeric reason, RRC release and multilab codes to
 * string resources, while the three menu callbacks read and write the setting.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CallDropLogView extends Activity {
	private TextView callDrop_Log;
	private String log;
	/**
	 * Holds one raw log line per entry, with room for 40; logCount says how many entries the
	 * latest successful read filled.
	 */
	private String[] eachCallDrop_Info = new String[40];
	private int logCount;
	/**
	 * Read once when the class loads; when the property is unset it falls back to "Unknown", which
	 * never matches "KOREA", so the menu stays empty.
	 */
	private final static String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calldrop_logview);
		this.callDrop_Log = (TextView) findViewById(R.id.calldrop_log);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Non-eng builds close at once unless the sysfs value matches; log is reset first so each
		// start renders the file afresh instead of appending to the text from the previous start.
		if ((Build.TYPE.equals("eng") == false) && isJIGConnected() == false) {
			finish();
		} else {
			log = "";
			readCallDropLogFile();
			makeCallDropLogText(log);
			callDrop_Log.setText(log);
		}
	}
	
	/**
	 * Reads only the first line of the switch file; a missing file or a read error leaves ret
	 * null, which yields false.
	 */
	private boolean isJIGConnected() {
		String fileName = "/sys/class/sec/switch/adc";

		String ret = null;
		FileReader fileReader = null;
		BufferedReader bufReader = null;
		try {
			fileReader = new FileReader(fileName);
			bufReader = new BufferedReader(fileReader);

			ret = bufReader.readLine();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					Log.e("CallDropLogView", "Read fileReader Close IOException: " + e.getMessage());
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					Log.e("CallDropLogView", "Read bufReader Close IOException: " + e.getMessage());
				}
			}
		}

		return ret != null && ret.equals("1c");
	}
	
	private void readCallDropLogFile() {
		String fileName = "data/log/CallDropInfoLog.txt";
		FileReader fileReader = null;
		BufferedReader bufReader = null;
		try {
			fileReader = new FileReader(fileName);
			bufReader = new BufferedReader(fileReader);
			// Reset only after the file opens, so every successful read counts its lines from
			// zero.
			logCount = 0;
			String line;
			while ((line = bufReader.readLine()) != null) {
				eachCallDrop_Info[logCount] = line;
				logCount++;
			}
		} catch (FileNotFoundException e) {
			Log.e("CallDropLogView", "Read FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("CallDropLogView", "Read IOException: " + e.getMessage());
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					Log.e("CallDropLogView", "Read fileReader Close IOException: " + e.getMessage());
				}
			}

			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					Log.e("CallDropLogView", "Read bufReader Close IOException: " + e.getMessage());
				}
			}
		}
	}
	/**
	 * Appends one block per stored line to the log field, separated by star rulers, adding each
	 * labelled value only when the line has enough fields to reach that index.
	 */
	private void makeCallDropLogText(String logData) {
		for (int i = 0; i < logCount; i++) {
			String[] call_Drop_Info = eachCallDrop_Info[i].split(",");
			int info_length = call_Drop_Info.length;
			// Fields 0 and 1 are never altered; any other "-1" becomes "-" except at indices 5, 6
			// and 7, which keep "-1". For "a,1,-1,z,-85,-1", field 2 turns into "-" while field 5
			// stays "-1", so RSCP shows -85 and ECIO shows -1.
			for (int a = 2; a < info_length; a++) {
				if (call_Drop_Info[a].equals("-1") && a != 6 && a != 7) {
					if (a != 5)
						call_Drop_Info[a] = "-";
				}
			}
			log += ("****************************************\n");
			if (2 < info_length) {
				log += getDropReason(call_Drop_Info[1]);
				if (call_Drop_Info[1].equals("5"))
					call_Drop_Info[2] = getRrcReleaseReason(call_Drop_Info[2]);
				// Searches the whole accumulated text, not just this block, and puts field 2 in
				// place of the first remaining "cause". The replacement is treated as a regex
				// replacement string.
				log = log.replaceFirst("cause", call_Drop_Info[2]);
				log += ("\n----------------------------------------\n");
			}
			if (4 < info_length) {
				log += getString(R.string.call_drop_rscp);
				log += call_Drop_Info[4];
				log += ("    ");
			}
			if (5 < info_length) {
				log += getString(R.string.call_drop_ecio);
				log += call_Drop_Info[5];
				log += ("\n");
			}
			if (6 < info_length) {
				log += getString(R.string.call_drop_txpower);
				log += call_Drop_Info[6];
				log += ("    ");
			}
			if (8 < info_length) {
				log += getMultilabState(call_Drop_Info[8]);
				log += ("\n");
			}
			// Prints field 10, a slash, then field 9, so the channel pair needs at least 11
			// fields.
			if (10 < info_length) {
				log += getString(R.string.call_drop_updownch);
				log += call_Drop_Info[10];
				log += "/";
				log += call_Drop_Info[9];
			}
			log += ("\n****************************************\n\n");

		}
	}

	private String getDropReason(String data) {
		String dropReason;
		int intReasonCode;
		// A non-numeric field 1, such as "null" from a broadcast without its log, reads as -1.
		try {
			intReasonCode = Integer.parseInt(data);
		} catch (NumberFormatException e) {
			intReasonCode = -1;
		}
		Log.e("CallDropLogView", "Parse integer: " + intReasonCode);
		
		// Codes 0 to 5, 10 and 11 have their own strings, -1 gets the undefined text and any other
		// number the generic one; a field 1 of "4" gives the weak-signal reason.
		switch (intReasonCode) {
		case 0:
			dropReason = getString(R.string.call_normal_disconnect);
			break;
		case 1:
			dropReason = getString(R.string.call_drop_reason_disconnect);
			break;
		case 2:
			dropReason = getString(R.string.call_drop_reason_release);
			break;
		case 3:
			dropReason = getString(R.string.call_drop_reason_cellupdate);
			break;
		case 4:
			dropReason = getString(R.string.call_drop_reason_weaksignal);
			break;
		case 5:
			dropReason = getString(R.string.call_drop_reason_rrcrelease);
			break;
		case 10:
			dropReason = getString(R.string.call_drop_reason_handsetdisconnect);
			break;
		case 11:
			dropReason = getString(R.string.call_drop_reason_handsetrelease);
			break;
		case -1:
			dropReason = getString(R.string.call_drop_reason_undefine);
			break;
		default:
			dropReason = getString(R.string.call_drop_reason_etc);
			break;
		}

		return dropReason;
	}

	/**
	 * A "-" set by makeCallDropLogText passes through unchanged. Codes 0 to 7 map to strings, and
	 * any other number comes back as decimal text, so "9" stays "9" and "07" maps like 7.
	 */
	private String getRrcReleaseReason(String data) {
		String dropReason;
		if (data.equals("-"))
			return data;
		else {
			int intReasonCode = Integer.parseInt(data);
			switch (intReasonCode) {
			case 0:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_narmal);
				break;
			case 1:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_unspecified);
				break;
			case 2:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_preemptive);
				break;
			case 3:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_congestion);
				break;
			case 4:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_rereject);
				break;
			case 5:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_inactivity);
				break;
			case 6:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_deepfade);
				break;
			case 7:
				dropReason = getString(R.string.call_drop_reason_rrcrelease_sigreest);
				break;

			default:
				dropReason = Integer.toString(intReasonCode);
				break;
			}
		}


		return dropReason;
	}

	/**
	 * A "-1" at index 8 was already turned into "-" by makeCallDropLogText, so it lands in the
	 * last branch.
	 */
	private String getMultilabState(String data) {
		String state;
		state = getString(R.string.call_drop_multilab);
		if (data.equals("1")) {
			state += "X";
		} else if (data.equals("2")) {
			state += "O";
		} else {
			state += "-";
		}

		return state;

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items 1 and 2 are added only here; the selected-variant label marks whichever state
		// calldrop_popup holds, with 0 assumed when the setting is absent.
		if ("KOREA".equals(mCountryCode) && ("eng".equals(Build.TYPE))) {
			Log.i("CallDropLogView", "onCreateOptionsMenu CallDropPopUp Menu addl");
			if (Settings.System.getInt(getContentResolver(), "calldrop_popup", 0) == 1) {
				menu.add(0, 1, 0, R.string.call_drop_popup_on_selected);
				menu.add(0, 2, 0, R.string.call_drop_popup_off);
			} else {
				menu.add(0, 1, 0, R.string.call_drop_popup_on);
				menu.add(0, 2, 0, R.string.call_drop_popup_off_selected);
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Re-titles the same two items each time the menu opens so the selected label follows the
		// setting after a change; findItem relies on the items that onCreateOptionsMenu added
		// under this same condition.
		if ("KOREA".equals(mCountryCode) && ("eng".equals(Build.TYPE))) {
			Log.i("CallDropLogView", "onPrepareOptionsMenu KOREA model");
			if (Settings.System.getInt(getContentResolver(), "calldrop_popup", 0) == 1) {
				menu.findItem(1).setTitle(R.string.call_drop_popup_on_selected);
				menu.findItem(2).setTitle(R.string.call_drop_popup_off);
			} else {
				menu.findItem(1).setTitle(R.string.call_drop_popup_on);
				menu.findItem(2).setTitle(R.string.call_drop_popup_off_selected);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Item 1 stores 1 and item 2 stores 0 in calldrop_popup, and any other id changes nothing; the
	 * log lines read the stored value back to confirm the write.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Settings.System.putInt(getContentResolver(), "calldrop_popup", 1);
			Log.i("CallDropLogView", "call drop popup On - SettingDB: " + Settings.System.getInt(getContentResolver(), "calldrop_popup", 0));
			break;
		case 2:
			Settings.System.putInt(getContentResolver(), "calldrop_popup", 0);
			Log.i("CallDropLogView", "call drop popup Off - SettingDB: " + Settings.System.getInt(getContentResolver(), "calldrop_popup", 0));
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
