/*
 * Shows a storage unique number on a screen with a back button. On creation it reads the number
 * from a scsi_host sysfs file, or builds it from the mmcblk0 cid and name files, and shows it
 * upper-cased. While the activity lives, a registered broadcast receiver can replace that text. It
 * takes a hex string extra, decodes each pair of hex digits into one character through
 * parseUniqueNumber and HexToDecimal, and displays the result. The two static builders hold the
 * raw and decoded text between these steps.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NandFlashHeaderRead extends Activity {
	private TextView mUniqueNumber;

	private Button mBackButton;
	/**
	 * Raw hex text from the latest broadcast; emptied by stringReset before each append.
	 */
	private static StringBuilder mUniqueNumberBuilder;
	/**
	 * Characters decoded from the raw text by parseUniqueNumber, then shown by printUniqueNumber.
	 */
	private static StringBuilder mParsedUniqueNumber;
	/**
	 * Subtracting 48 maps '0'..'9' to 0..9; subtracting 55 maps 'A'..'F' to 10..15 (65 - 55 = 10).
	 */
	private final int NUMBERCHAR_TO_NUMBER = 48;
	private final int CHAR_TO_NUMBER = 55;
	private final int STATUS_START = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nand_flash_main);
		init();
		ReadUniqueNumber();
	}

	/**
	 * Both builders must exist before any broadcast arrives, since onReceive appends to them
	 * directly; the receiver registered here is released in onDestroy.
	 */
	private void init() {
		mUniqueNumber = (TextView) findViewById(R.id.unique_num);

		mBackButton = (Button) findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(mClicked);

		mUniqueNumberBuilder = new StringBuilder();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.samsungtest.DGS_UniqueNumber");
		registerReceiver(mBroadcastReceiver, intentFilter);

		mParsedUniqueNumber = new StringBuilder();

	}

	private View.OnClickListener mClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackButton) {
				finish();
			}
		}
	};

	/**
	 * Returns the trimmed first line of the file, or "" when the file is missing, unreadable or
	 * empty; finally closes the reader whether or not reading succeeded.
	 */
	public static String GetTextFromFile(String filepath) {
		String result = "";
		BufferedReader br = null;
		String Line;
		try {
			br = new BufferedReader(new FileReader(filepath), 8096);
			if (br != null) {
				Line = br.readLine();
				if (Line != null) {
					result = Line.trim();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (result == null)
			result = "";
		return result;
	}

	private void ReadUniqueNumber() {
		Log.e("NandFlashHeaderRead", "ReadUniqueNumber");
		// The scsi_host file, when present, supplies the number as-is; otherwise the cid is used,
		// and if neither file exists an empty string is shown.
		File ufs_file = new File("/sys/class/scsi_host/host0/unique_number");
		String Unique_Number = "";
		if (ufs_file.exists()) {
			Unique_Number = GetTextFromFile("/sys/class/scsi_host/host0/unique_number");
		} else {
			File cid_file = new File("/sys/block/mmcblk0/device/cid");
			if (cid_file.exists()) {
				String cid = GetTextFromFile("/sys/block/mmcblk0/device/cid");
				String memory_name = GetTextFromFile("/sys/block/mmcblk0/device/name");
				String PNM = "";
				Log.e("NandFlashHeaderRead", "cid : " + cid +", memory_name : " + memory_name );
				Unique_Number += "c";
				// The first two cid characters pick which two characters of the device name form
				// the product part; any other prefix leaves PNM empty. The name must be long
				// enough for the chosen slice, e.g. at least 6 characters for "FE".
				String eMMC = cid.substring(0,2);
				if (eMMC.equalsIgnoreCase("15")) 
					PNM = memory_name.substring(0,2);
				else if(eMMC.equalsIgnoreCase("02") || (eMMC.equalsIgnoreCase("45"))) 
					PNM = memory_name.substring(3,5);
				else if(eMMC.equalsIgnoreCase("11") || (eMMC.equalsIgnoreCase("90"))) 
					PNM = memory_name.substring(1,3);
				else if(eMMC.equalsIgnoreCase("FE")) 
					PNM = memory_name.substring(4,6);
				Unique_Number += PNM;
				// The cid must hold at least 30 characters; slices 18-19, 20-27 and 28-29 follow
				// "c" and the product part, giving up to 15 characters.
				Unique_Number += cid.substring(18,20);
				Unique_Number += cid.substring(20,28);
				Unique_Number += cid.substring(28,30);
			}
		}
		Unique_Number = Unique_Number.toUpperCase();
		Log.e("NandFlashHeaderRead", "Unique Number : " + Unique_Number);
		mUniqueNumber.setText(Unique_Number);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("NandFlashHeaderRead", action);

			if (action.equals("com.android.samsungtest.DGS_UniqueNumber")) {
				// Clearing first keeps text from an earlier broadcast from being prefixed to this
				// one.
				stringReset();
				// If the extra is absent, append adds the literal text "null".
				mUniqueNumberBuilder.append(intent.getStringExtra("UniqueNumberKey"));
				parseUniqueNumber();
				Log.i("NandFlashHeaderRead", "print_originalString:"
						+ mUniqueNumberBuilder);
				Log.i("NandFlashHeaderRead", "print_parsedString:"
						+ mParsedUniqueNumber);
				printUniqueNumber();
			}
		}
	};

	private void printUniqueNumber() {
		mUniqueNumber.setText(mParsedUniqueNumber);
	}

	private void parseUniqueNumber() {
		char[] asciiByte = new char[2];

		// Reads the raw text two characters at a time; with an odd length the last character is
		// skipped, so "4A3" yields one character.
		for (int i = 0; i < mUniqueNumberBuilder.length() / 2; i++) {
			asciiByte[0] = mUniqueNumberBuilder.charAt(i * 2);
			asciiByte[1] = mUniqueNumberBuilder.charAt(i * 2 + 1);
			mParsedUniqueNumber.append(Character
					.toString((char) HexToDecimal(asciiByte)));
		}

	}

	// Converts two uppercase hex digit characters into one byte value
	private int HexToDecimal(char[] asciiByte) {
		// The first digit's value is multiplied by 16 and the second's is added; other characters
		// add nothing. For "4A": (52 - 48) * 16 + (65 - 55) = 74, the character 'J'.
		int tempInt = 0;
		if ((NUMBERCHAR_TO_NUMBER <= Integer.valueOf(asciiByte[0]))
				&& (Integer.valueOf(asciiByte[0]) <= NUMBERCHAR_TO_NUMBER + 9)) {
			tempInt += (Integer.valueOf(asciiByte[0]) - NUMBERCHAR_TO_NUMBER) * 16;
		} else if (((CHAR_TO_NUMBER + 10) <= Integer
				.valueOf(asciiByte[0]))
				&& (Integer.valueOf(asciiByte[0]) <= (CHAR_TO_NUMBER + 15))) {
			tempInt += (Integer.valueOf(asciiByte[0]) - CHAR_TO_NUMBER) * 16;
		}
		if ((NUMBERCHAR_TO_NUMBER <= Integer.valueOf(asciiByte[1]))
				&& (Integer.valueOf(asciiByte[1]) <= NUMBERCHAR_TO_NUMBER + 9)) {
			tempInt += (Integer.valueOf(asciiByte[1]) - NUMBERCHAR_TO_NUMBER);
		} else if (((CHAR_TO_NUMBER + 10) <= Integer
				.valueOf(asciiByte[1]))
				&& (Integer.valueOf(asciiByte[1]) <= (CHAR_TO_NUMBER + 15))) {
			tempInt += (Integer.valueOf(asciiByte[1]) - CHAR_TO_NUMBER);
		}
		return tempInt;
	}

	private void stringReset() {
		mUniqueNumberBuilder.delete(0, mUniqueNumberBuilder.length());
		mParsedUniqueNumber.delete(0, mParsedUniqueNumber.length());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
	}
}
