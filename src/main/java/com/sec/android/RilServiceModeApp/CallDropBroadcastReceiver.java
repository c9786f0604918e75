/*
 * Records each call drop broadcast as one comma-separated line in a log file under data/log,
 * newest entry first, and can open a dialog describing it. onReceive builds the event text either
 * from the supplied log extra (tagged CS) or from IMS extras mapped through convertErrorCause and
 * then convertErrorEvent (tagged PS). It then picks the file by event id, reads the old lines into
 * allCallDrop_info, deletes the file, and writes the new line followed by up to 39 old ones. When
 * the calldrop_popup system setting is 1, getPopupEvent turns the event id into text for
 * CallDropLogAlertDialog.
 */
package com.sec.android.RilServiceModeApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallDropBroadcastReceiver extends BroadcastReceiver {

  /**
   * Holds the lines read back from the existing log; the write step keeps at most 39 of them, so
   * the file holds at most 40 lines including the new entry.
   */
  private String[] allCallDrop_info = new String[40];
  private String newCallDrop_SaveInfo;
  private String newCallDrop_EventInfo;
  private boolean isFileExist;
  private String processChModString;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Both actions share the timestamp, file and popup handling; only the way the event text is
    // built differs.
    if (intent.getAction().equals("com.samsung.intent.action.CALL_DROP")
        || intent.getAction().equals("com.samsung.intent.action.IMS_CALL_DROP")) {
      // Timestamp becomes the first field of the saved line and the bracketed prefix of the popup
      // message.
      String timeInfo =
          new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());

      if (intent.getAction().equals("com.samsung.intent.action.CALL_DROP")) {
        newCallDrop_EventInfo = intent.getStringExtra("calldrop_log");
        newCallDrop_EventInfo = newCallDrop_EventInfo + ",CS";
      } else {
        // A missing ErrorReason defaults to 0, which convertErrorCause sends to its default cause
        // 3, and convertErrorEvent turns cause 3 into event 2.
        int imsErrorReason = intent.getIntExtra("ErrorReason",0);
        int rsrp = intent.getIntExtra("RSRP", -1);
        int rsrq = intent.getIntExtra("RSRQ", -1);

        int errorcause = convertErrorCause(imsErrorReason);
        int errorevent = convertErrorEvent(errorcause);

		// PS line has the event, cause, RSRP and RSRQ among fixed -1 fields, ending ",PS"; e.g.
		// reason 480 with RSRP -100 and RSRQ -10 gives "1,41,-1,-100,-10,-1,-1,-1,-1,-1,PS".
		newCallDrop_EventInfo = new StringBuffer().append(errorevent).append(',').append(errorcause)
			                    .append(',').append(-1).append(',').append(rsrp).append(',').append(rsrq)
        						.append(',').append(-1).append(',').append(-1).append(',').append(-1).append(',').append(-1).append(',')
        						.append(-1).append(",PS").toString();
      }

      File calldrop_info_file;
      FileReader fReader = null;
      BufferedReader bReader = null;
      int allCallDrop_info_cnt = 0;
      String str = null;
      String strfile = "data/log/CallDropInfoLog.txt";
      calldrop_info_file = new File(strfile);

      // The chmod template gets its path only after the file choice below, so the permission
      // change targets whichever file is written.
      processChModString = "chmod 644 FILEPATH";
      // Event ids 23 and 24 go to a separate no-service log; the trailing comma in the test keeps
      // an id such as 230 from matching.
      if (newCallDrop_EventInfo.startsWith("23,") || newCallDrop_EventInfo.startsWith("24,")) {
        strfile = "data/log/CallNosvcInfoLog.txt";
        calldrop_info_file = new File(strfile);
      }
      processChModString = processChModString.replaceFirst("FILEPATH", strfile);
      newCallDrop_SaveInfo = timeInfo + "," + newCallDrop_EventInfo;

      // Check File Exist
      isFileExist = calldrop_info_file.exists();

      // Read
      if (isFileExist) {
        try {
          fReader = new FileReader(strfile);
          bReader = new BufferedReader(fReader);

          // Lines fill the array in file order, so slot 0 holds the most recent earlier entry.
          while ((str = bReader.readLine()) != null) {
            allCallDrop_info[allCallDrop_info_cnt] = str;
            allCallDrop_info_cnt++;
          }
          // Deleting after the read lets the append-mode write below start a new file with the new
          // entry on top.
          calldrop_info_file.delete();

        } catch (FileNotFoundException e) {
          Log.e("CallDropBroadcastReceiver", "Read FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
          Log.e("CallDropBroadcastReceiver", "Read IOException: " + e.getMessage());
        } finally {
          if (fReader != null) {
            try {
              fReader.close();
            } catch (IOException ie) {
              Log.e("CallDropBroadcastReceiver", "Read fileReader Close IOException: " + ie.getMessage());
            }
          }
          if (bReader != null) {
            try {
              bReader.close();
            } catch (IOException ie) {
              Log.e("CallDropBroadcastReceiver", "Read bufReader Close IOException: " + ie.getMessage());
            }
          }
        }
      }

      FileOutputStream fOut = null;
      try {
        // The new entry is written first with no trailing newline; each kept old line is preceded
        // by "\n", so the file never ends with a newline.
        fOut = new FileOutputStream(strfile, true);
        fOut.write(newCallDrop_SaveInfo.getBytes());
        // With 40 lines read, only the first 39 are rewritten, dropping the oldest entry.
        if (allCallDrop_info_cnt >= 40)
          allCallDrop_info_cnt = 39;
        for (int i = 0; i < allCallDrop_info_cnt; i++) {
          fOut.write("\n".getBytes());
          fOut.write(allCallDrop_info[i].getBytes());
        }
        // The chmod 644 process is started but not waited for, and its exit status is not checked.
        Runtime.getRuntime().exec(processChModString);
      } catch (FileNotFoundException e) {
        Log.e("CallDropBroadcastReceiver", "Write FileNotFoundException: " + e.getMessage());
      } catch (IOException e) {
        Log.e("CallDropBroadcastReceiver", "Write IOException: " + e.getMessage());
      } finally {
        if (fOut != null) {
          try {
            fOut.close();
          } catch (IOException e) {
            Log.e("CallDropBroadcastReceiver", "close IOException: " + e.getMessage());
          }
        }
      }

      // A missing calldrop_popup setting reads as 0, so popups are off unless it is explicitly 1.
      if (Settings.System.getInt(context.getContentResolver(), "calldrop_popup", 0) == 1) {
        String str_popup_event = getPopupEvent(context, newCallDrop_EventInfo);
        if (!"NoPopup".equals(str_popup_event)) {
          Intent dialogIntent = new Intent();
          dialogIntent.putExtra("popup_event", "[" + timeInfo + "] " + str_popup_event);
          dialogIntent.setClass(context, CallDropLogAlertDialog.class);
          // NEW_TASK is required because the activity is started from a receiver context rather
          // than an Activity.
          dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(dialogIntent);
        }
      }
    }
  }

  /**
   * Parses the first comma field as the event id; unparseable text leaves 0, which like any
   * unlisted id returns "NoPopup". Event 10 appends detail when the second field is 0x67 (103) or
   * 0x68 (104). The PS path only produces events 0, 1, 2 and 11, so event 10 can come only from CS
   * log text.
   */
  private String getPopupEvent(Context context, String newEvent) {
    String ret = "NoPopup";
    int event_id = 0;
    try {
      event_id = Integer.parseInt(newEvent.split(",")[0]);
    } catch (Exception ex) {
      Log.i("CallDropBroadcastReceiver", "getPopupEvent-split error");
    }

    Log.i("CallDropBroadcastReceiver", "getPopupEvent: " + event_id);

    switch (event_id) {
      case 0:
        break;
      case 1:
        ret = context.getString(R.string.call_drop_popup_event_disconnect);
        break;
      case 2:
        ret = context.getString(R.string.call_drop_popup_event_release);
        break;
      case 5:
        ret = context.getString(R.string.call_drop_popup_event_rrc_release);
        break;
      case 10:
        ret = context.getString(R.string.call_drop_popup_event_volte);
        if (Integer.parseInt(newEvent.split(",")[1]) == 0x67) {
          ret += context.getString(R.string.call_drop_popup_event_volte_rtp_timeout);
        } else if (Integer.parseInt(newEvent.split(",")[1]) == 0x68) {
          ret += context.getString(R.string.call_drop_popup_event_volte_4g3g);
        }
        break;
    }
    return ret;
  }

  /* Convert IMS error reason to call drop cause */
  private int convertErrorCause(int mCause){
	  int imscause = -1;

	  switch(mCause){
		case	200:
			imscause = 16;
			break;
		case	400:
		case	405:
			imscause = 6;
			break;
		case	406:
			imscause = 17;
			break;
		case	408:
		case	1114:
		case	1401:
			imscause = 8;
			break;
		case	438:
			imscause = 22;
			break;
		case	480:
			imscause = 41;
			break;
		case	484:
			imscause = 1;
			break;
		case	500:
			imscause = 42;
			break;
		case	580:
		case	1201:
			imscause = 43;
			break;
		case	1103:
			imscause = 18;
			break;
		case	1108:
			imscause = 21;
			break;
		case	1202:
			imscause = 34;
			break;
		case	1204:
			imscause = 47;
			break;
		case	1701:
			imscause = 38;
			break;
		case	1702:
			imscause = 44;
			break;
		case	1803:
			imscause = -1;
			break;
		default:
			imscause = 3;
			break;
	  }
	  return imscause;
  }

  /* Convert call drop cause to call drop event */
  private int convertErrorEvent(int errorCause) {
    int errorEvent = 0; // Unknown Call drop
    if (errorCause == -1)
      errorEvent = 11;
    else if (errorCause == 3)
      errorEvent = 2; // Call release
    else if (
        (errorCause == 41)
        || (errorCause == 42)
        || (errorCause == 6)
        || (errorCause == 8)
        || (errorCause == 47)
        || (errorCause == 38)
        || (errorCause == 44)
        || (errorCause == 34)
        || (errorCause == 43))
      errorEvent = 1; // Call disconnect
    else if (
        (errorCause == 28)
        || (errorCause == 29)
        || (errorCause == 30)
        || (errorCause == 31)
        || (errorCause == 55)
        || (errorCause == 50)
        || (errorCause == 102)
        || (errorCause == 95)
        || (errorCause == 96)
        || (errorCause == 97)
        || (errorCause == 98)
        || (errorCause == 100)
        || (errorCause == 111)
        || (errorCause == 127)
        || (errorCause == 79)
        || (errorCause == 57)
        || (errorCause == 58)
        || (errorCause == 81)
        || (errorCause == 99)
        || (errorCause == 91)
        || (errorCause == 63)
        || (errorCause == 65)
        || (errorCause == 101)
        || (errorCause == 68)
        || (errorCause == 69)
        || (errorCause == 70)
        || (errorCause == 87)
        || (errorCause == 88)
        || (errorCause == 49))
      errorEvent = 2; // Call release
    return errorEvent;
  }
}
