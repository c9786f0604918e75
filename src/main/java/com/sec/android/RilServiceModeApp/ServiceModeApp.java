package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.android.feature.SemCscFeature;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

public class ServiceModeApp extends Activity {	

	private ListView list;
	private ArrayAdapter<String> arrayAdapterString;
	private String[] mStrings = new String[102];
	private char currentSVMode;
	private char currentModeTypeForEnd;
	private char oem_modem_type = 0x0;

	private static final int EVENT_TICK = 1001;

	private static final int QUERT_SERVM_DONE = 1008;
	private static final int END_SERVM_DONE = 1009;
	private static final int DUMP_OEMHOOK_DONE = 1010;

	private class OemCommands {

		char OEM_SERVM_FUNCTAG = 0x01;

		byte[] getServMEnterData(char opcode, char modemTypeForEnd, char SubFeature,
				char checktag, char oem_modem_type) { // opcode: 0x01 start, 0x02 end
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// write str into buffer
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(opcode);
				dos.writeShort(8);
				dos.writeByte(oem_modem_type);
				dos.writeByte(modemTypeForEnd);
				dos.writeByte(SubFeature);
				dos.writeByte(checktag);
			} catch (IOException e) {
				Log.d("ModemServiceMode", "IOException in getServMQueryData!!!");
				return null;
			}
			return baos.toByteArray();
		}

		byte[] setPressKeyData(char opcode, char SubFeature, char checktag, char oem_modem_type) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// write str into buffer
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(opcode);
				dos.writeShort(7);
				dos.writeByte(oem_modem_type);
				dos.writeByte(SubFeature);
				dos.writeByte(checktag);
			} catch (IOException e) {
				Log.d("ModemServiceMode", "IOException in getServMQueryData!!!");
				return null;
			}
			return baos.toByteArray();
		}

		byte[] setEndModeData(char opcode, char modemTypeForEnd, char oem_modem_type) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// write str into buffer
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(opcode);
				dos.writeShort(6);
				dos.writeByte(oem_modem_type);
				dos.writeByte(modemTypeForEnd);
			} catch (IOException e) {
				Log.d("ModemServiceMode", "IOException in getServMQueryData!!!");
				return null;
			}
			return baos.toByteArray();
		}

		byte[] DoCpCrash() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// write str into buffer
				dos.writeByte(7);
				dos.writeByte(23);
				dos.writeShort(5); // total length
				dos.writeByte(4);
			} catch (IOException e) {
				Log.d("ModemServiceMode", "IOException in DoCpCrash!!!");
				return null;
			}
			return baos.toByteArray();
		}
	}

	private OemCommands mOem = null;
	private final String mProductShip = SystemProperties.get(
			"ro.product_ship", "FALSE").trim().toUpperCase();
	
	private String modemBoard2 = SystemProperties.get(
            "ril.modem.board2", "NONE");  
	private String chipname = SystemProperties.get(
            "ril.modem.board", "NONE");
	private Messenger mServiceMessenger = null; 	
	
    private String mKeyString = "";
    PowerManager.WakeLock mWakeLock;
    private String[] nwkTypeName = { "MOBILE", "MOBILE_IMS",  "MOBILE_PTT" };

    private boolean mIsActive = true;
    private boolean calledByKeyPress = false;
    private boolean isRoamingFreq = false;
    String mSalescode = SystemProperties.get("ro.csc.omcnw_code", SystemProperties.get("ro.csc.sales_code", "NONE"));
    private static String mConfigNetworkTypeCapability;
    Button roamingfreqchange = null;

	int level = 0;
	/*
	 *  Handles Messages
	 */
	public Handler mHandler = new Handler() {

		// Handler events that received from UI service message
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case END_SERVM_DONE:
					Log.i("ModemServiceMode", "Service mode End");
					finish();
				break;

				case QUERT_SERVM_DONE:
					Log.i("ModemServiceMode", "in QUERT_SERVM_DONE");
					byte[] response = null;
					
			        boolean isNotSpecialKey = true;
			        if("758353266223".equals(mKeyString) || "1234567890".equals(mKeyString) || "119".equals(mKeyString) || "27663368378".equals(mKeyString)){
			            isNotSpecialKey = false;
			        }
					int resultText = msg.getData().getInt("error");

					if (resultText != 0) {
						Log.i("ModemServiceMode",
								String.format("Exception Occur : %d", resultText));						
					} else {

						response = msg.getData().getByteArray("response");
						Log.i("ModemServiceMode", "size of result : "+ response.length);						

						if (response.length == 0) {
							Log.i("ModemServiceMode", "response is null");
							mHandler.sendEmptyMessageDelayed(
									EVENT_TICK, 1500);
						} else {
							// Set mStrings from response
							int textLinesNum = response.length / 34;
							if (textLinesNum > mStrings.length) {
								Log.e("ModemServiceMode",
										"Too many lines. " + textLinesNum);
								textLinesNum = mStrings.length;
							}
							int last_filled_idx = 0;
							int j = 0;
							String resultString;

							if ("276633683782".equals(mKeyString)) {
								for (int i = 0; i < 102; i++) {
									mStrings[i] = "";
                                    }
							}

							for (int i = 0; i < textLinesNum; i++) {
								resultString = "";
								char a;
								for (int j1 = 2; j1 < 34; j1++) {
									if (((i * 34) + j1) >= response.length) {
										Log.e("ModemServiceMode",
												"unexpected end of line");
										break;
									}
									if (response[(i * 34) + j1] != 0) {
										a = (char) response[(i * 34) + j1];
										resultString = resultString + a;
									} else {
										break;
									}
								}
								if ( ("SKC".equals(mSalescode) || "KTC".equals(mSalescode) || "LUC".equals(mSalescode) || "KOO".equals(mSalescode) )
										&& (resultString.length() > 0)) {
									last_filled_idx = i;
								}
								if ("276633683782".equals(mKeyString)) {
									if (((i == 0) || (i == 5)) && (level == 0)) {
										mStrings[j++] = resultString;
									} else if (level > 0) {
										mStrings[i] = resultString;
									}
								} else {
									mStrings[i] = resultString;
								}
								Log.i("ModemServiceMode", "Line " + i + " : "
										+ mStrings[i] + "_");
							}

							if ( ("SKC".equals(mSalescode) || "KTC".equals(mSalescode) || "LUC".equals(mSalescode) || "KOO".equals(mSalescode) )
									&& (isNotSpecialKey == true)) {
								for(int i=last_filled_idx+1;i<mStrings.length;i++){
									mStrings[i] = "";
								}
                                for (int i = 0; i < nwkTypeName.length; i++) {
                                    if (!"MOBILE_IMS".equals(nwkTypeName[i]) || SemCscFeature.getInstance().getBoolean("CscFeature_RIL_SupportVolte")){
                                        String ipAddressString = getIpAddressFromLinkProp(nwkTypeName[i]);
                                        if (ipAddressString != null && last_filled_idx + i + 1 < mStrings.length) {
                                            mStrings[last_filled_idx + i + 1] = nwkTypeName[i] + ": " + ipAddressString;
                                        }
                                    }
							  }
							}
							
							AnalyzeString();
						}
					}

					break;

				case EVENT_TICK:
					Log.i("ModemServiceMode", "EVENT_TICK!");
					SendData(currentSVMode, (char) 0x00,
							(char) 0x00, (char) 0x00,
							(char) 1, oem_modem_type);
					break;

				default:
					break;

			}
		}

	};

	private Messenger mSvcModeMessenger = new Messenger(mHandler);

	/*
	 * Callback handles onServiceConnected() and onServiceDisconnected()
	 */

	private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected (ComponentName className, IBinder service) {
			Log.d("ModemServiceMode", "onServiceConnected()");
			mServiceMessenger = new Messenger(service);
			StartServiceMode(); 
		}

		@Override
		public void onServiceDisconnected (ComponentName className) {
			 Log.d("ModemServiceMode", "onServiceDisconnected()");
            		  mServiceMessenger = null;
		}

	};

	public String getIpAddressFromLinkProp(String getnetworkTypeName) {
        LinkProperties linkProperties = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network allNetwork : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetwork);
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(allNetwork);
                    if (networkInfo != null && networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_IMS) && "MOBILE_IMS".equals(getnetworkTypeName)) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                linkProperties = connectivityManager.getLinkProperties(allNetwork);
                            } else {
                                return "0.0.0.0";
                            }
                        } else if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && "MOBILE".equals(getnetworkTypeName)) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                linkProperties = connectivityManager.getLinkProperties(allNetwork);
                            } else {
                                return "0.0.0.0";
                            }
                        } else if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CBS) && "MOBILE_PTT".equals(getnetworkTypeName)
                                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            linkProperties = connectivityManager.getLinkProperties(allNetwork);
                        }
                    }
                }
            }
            if (linkProperties != null) {
                for (InetAddress inetAddress : linkProperties.getAddresses()) {
                    if (!inetAddress.isLoopbackAddress()) {
                        Log.i("ModemServiceMode", "getIpAddressFromLinkProp: inetAddress IP:"
                                + inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ModemServiceMode", e.toString());
        }
        return null;
    }

	private void Update(){
		Log.i("ModemServiceMode", "Update!");
		arrayAdapterString.clear();
		arrayAdapterString.addAll(new ArrayList<String>(Arrays.asList(mStrings)));
		arrayAdapterString.notifyDataSetChanged();
		roamingfreqchange.setVisibility(View.GONE);
	}

	private void UpdateKOR(){
		Log.i("ModemServiceMode", "Update Kor!");
		arrayAdapterString.clear();
		arrayAdapterString.addAll(new ArrayList<String>(Arrays.asList(mStrings)));
		arrayAdapterString.notifyDataSetChanged();

		roamingfreqchange.setVisibility(View.VISIBLE);
		roamingfreqchange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isRoamingFreq = true;
				Log.i("roamingTest","Button Clicked - sendBroadcast");
				Intent sendIntent = new Intent("com.samsung.intent.action.ILM_NETWORK_CHANGE");
				sendIntent.setPackage("com.samsung.hidden.SKT");
				sendBroadcast(sendIntent);
			}
		});
	}
	
	private void SendData(char opcode, char modemTypeForEnd, char subFeature, char checktag,
			char oem_func, char oem_modem_type) {
		byte[] data = null;
		switch (opcode) {
		case 1: // enter service mode
			data = mOem.getServMEnterData(opcode, modemTypeForEnd, subFeature, oem_func, oem_modem_type);
			if(modemTypeForEnd != 0x00){
				currentModeTypeForEnd = modemTypeForEnd;
			}
			break;
		case 2: // end service mode
			data = mOem.setEndModeData(opcode, modemTypeForEnd, oem_modem_type);
			break;
		case 3: // key press
			Log.i("ModemServiceMode", "SendData -setPressKeyData ");
			if (mProductShip.equalsIgnoreCase("TRUE")) {
				if (isKeyStringBlocked() == true) {
					if((checktag == '5') && (mStrings[5].contains("[5] AUDIO"))){
						Log.i("ModemServiceMode", "SendData -[5] AUDIO ITEM Skip!! Because of the usermode condition!!!");
						return;
					}
				}
			}
			data = mOem.setPressKeyData(opcode, checktag, oem_func, oem_modem_type);
			break;
		case 4:
			break;
		default:
			Log.i("ModemServiceMode", "Switch err - default : "+opcode); // error
			break;
		}

		currentSVMode = opcode;
		if (data == null) {
			Log.i("ModemServiceMode", " err - data is NULL");
			return;
		}
		
		if (opcode == 2) {
			invokeOemRilRequestRaw(data, mHandler.obtainMessage(END_SERVM_DONE));
		} else{ 
			invokeOemRilRequestRaw(data, mHandler.obtainMessage(QUERT_SERVM_DONE));
		} 
		
	}

	public static boolean isKeyStringBlocked() {
		String userMode = "OFF";

		File file = new File("/efs/FactoryApp/keystr");

		try {
			userMode = FileUtils.readTextFile(file, 32, null);
			Log.d("isKeyStringBlocked", userMode);
		} catch (IOException e) {
			Log.d("FactorySupport", "cannot open file : /efs/FactoryApp/keystr ");
		}

		if (userMode.contains("ON")) {
			Log.d("isKeyStringBlocked", "return true");
			return true;
		} else {
			Log.d("isKeyStringBlocked", "return false");
			return false;
		}
	}

	private boolean IsOnlyKeyNumberDisplay(){
		if(mStrings[0].length() > 1 && mStrings[1].length() == 0 &&
			mStrings[0].charAt(1) > '0' && mStrings[0].charAt(1) < ':'){
			return true;
		}
		return false;
	}
	
	private boolean TmpFixFunc(){
		if(mStrings[0].contains("Automatic[") || mStrings[0].contains("[1] WCDMA 850") || mStrings[0].contains("[1] GSM 850")){
			if(mStrings[1].contains("[2]")){
				//do nothing
			}else
			{
				Log.i("ModemServiceMode", "tmp code : need to refresh");
				return true;
			}
		}
		return false;
	}
	
	private void AnalyzeString() {
		//Update view
		if ( "SKC".equals(mSalescode) && mStrings[8].contains("Frequency Change") ) {
			UpdateKOR();
		}else{
			Update();
		}
			
		
		if (calledByKeyPress) {//require send next message
			Log.i("ModemServiceMode", "Refresh Screen due to previous Key press. ");
			calledByKeyPress = false;
			mHandler.sendEmptyMessageDelayed(EVENT_TICK, 200);
		}
		else if ( ((mStrings[0].contains("[") && mStrings[0].contains("]")) ||
				(mStrings[1].contains("[") && mStrings[1].contains("]")))) {
			if(TmpFixFunc() ){//need to refresh
				mHandler.sendEmptyMessageDelayed(EVENT_TICK, 200);
			}else{//Do not need refresh
				Log.i("ModemServiceMode", " Do not need refresh ");
			}
		}else if(mStrings[0].contains("End service mode")){
			Log.i("ModemServiceMode", "End Service Mode !");
			finish();
		}else if(IsOnlyKeyNumberDisplay()){
			mHandler.sendEmptyMessageDelayed(EVENT_TICK, 200);
		}else {
			 mHandler.sendEmptyMessageDelayed(EVENT_TICK, 1500);
		}

		
	}

	private char ParseKeyValueForModem(char str) {
		char rtn_key;
		switch (str) {
		case 'A':
		case 'a':
			rtn_key = 'A';
			break;
		case 'B':
		case 'b':
			rtn_key = 'B';
			break;
		case 'C':
		case 'c':
			rtn_key = 'C';
			break;
		case 'D':
		case 'd':
			rtn_key = 'D';
			break;
		case 'E':
		case 'e':
			rtn_key = 'E';
			break;
		case 'F':
		case 'f':
			rtn_key = 'F';
			break;
		case '*':
		case '-':
			rtn_key = '*';
			break;
		default:
			rtn_key = str;
		}

		Log.i("ModemServiceMode", "rtn_key is " + rtn_key);
		return rtn_key;

	}

	private void connectToRilService() {

		Log.i("ModemServiceMode", "connect To Ril service");

		Intent mIntent = new Intent();
		
		String init_ril_daemon1 = SystemProperties.get(
                "init.svc.ril-daemon1", "stopped").toLowerCase();
		
		oem_modem_type = (char) 0x04;
		
		if ("TESTMODE".equals(mKeyString)) {		
			oem_modem_type = (char) 0x02;
			mIntent.setClassName("com.sec.phone",
				"com.sec.phone.SecPhoneService");	
		} else if("running".equals(init_ril_daemon1)) {
            if ("NONE".equalsIgnoreCase(modemBoard2) || chipname.equalsIgnoreCase(modemBoard2)) {
                mIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
            } else {
                String strReadBuff = readOneLine("/sys/class/sec/switch/uart_sel");
                if (strReadBuff.contains("ESC") || strReadBuff.contains("MODEM2")
                        || strReadBuff.contains("CP2")) {
                    mIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService2");
                    Log.i("ModemServiceMode", "ZK com.sec.phone.SecPhoneService2");
                } else {
                    mIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
                    Log.i("ModemServiceMode", "ZK com.sec.phone.SecPhoneService");
                }
            }
	    } else {
            mIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        }
				
        bindService(mIntent, mSecPhoneServiceConnection,
                BIND_AUTO_CREATE);
	}

	private void invokeOemRilRequestRaw(byte[] data, Message msg) {
		Bundle _data = msg.getData();
		_data.putByteArray("request", data);
		msg.setData(_data);
		msg.replyTo = mSvcModeMessenger;
		try {
		    if (mServiceMessenger != null) {
		        mServiceMessenger.send(msg);
		    } else {
		        Log.d("ModemServiceMode", "mServiceMessenger is null. Do nothing.");		
		    }
		} catch (RemoteException e) {}
	}

	private void StartServiceMode() { 
		Log.i("ModemServiceMode", "StartServiceMode] keyString : " + mKeyString);
		if ("197328640".equals(mKeyString)) {
	    SendData('\u0001', '\u0001', (char) 0x00, (char) 0x00,
			  (char) 0x00, oem_modem_type);
		} else if ("2683662".equals(mKeyString)) {
        SendData('\u0001', '\u0001', '>', (char) 0x00,
              (char) 0x00, oem_modem_type);
		} else if ("TESTMODE".equals(mKeyString)) {
		SendData('\u0001', '\u0001', (char) 0x00, (char) 0x00,
				(char) 0x00, oem_modem_type);
		} else if ("27663368378".equals(mKeyString)) {
	            SendData('\u0001', '\u0001', '\u1023', (char) 0x00,
				(char) 0x00, oem_modem_type);
		} else if ("276633683782".equals(mKeyString)) {
				SendData('\u0001', '\u0001', '\u1023', (char) 0x00,
				(char) 0x00, oem_modem_type);
		} else if ("0011".equals(mKeyString)) {
			SendData('\u0001', '\u0004', (char) 0x00,
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("00112".equals(mKeyString)) {
			SendData('\u0001', '\u0007', (char) 0x00,
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("6201".equals(mKeyString)) {
			SendData('\u0001', '\u0001',  '@',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("123456".equals(mKeyString)) {
			SendData('\u0001', '\u0004', '\u0001',
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("0228".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0005',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("32489".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0006',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("2580".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0007',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("9090".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0013',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("0599".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0014',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("7284".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0013',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("4238378".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0017',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("1575".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0015',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("73876766".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u001b',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("738767633".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u001c',
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("7387678378".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u001d',
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("7387677763".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u001e',
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("4387264636".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u001f',
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("6984125*".equals(mKeyString)) {
			SendData('\u0001', '\u0001', ' ' ,
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("2886".equals(mKeyString)) {
          SendData('\u0001', '\u0001', ' ' ,
              (char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("2767*2878".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '!' ,
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("1111".equals(mKeyString)) {
			if ("wifi-only".equals(SystemProperties.get("ro.carrier",""))) {
				// Wi-Fi only model: hand the key string over as a secret code broadcast
				Log.d("ModemServiceMode", "WIFI model, bypass this key string to ServiceModeApp");
				Intent intent = new Intent("com.samsung.android.action.SECRET_CODE",
                    Uri.parse("android_secret_code://1111_WIFI"));
            	intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            	sendBroadcast(intent);
            	finish();				
			} else {
				SendData('\u0001', '\u0001', '\u1002',
						(char) 0x00, (char) 0x00, oem_modem_type);
			}
		}else if ("2222".equals(mKeyString)) {
			if ("wifi-only".equals(SystemProperties.get("ro.carrier",""))) {
				Log.d("ModemServiceMode", "WIFI model, bypass this key string to ServiceModeApp");
				Intent intent = new Intent("com.samsung.android.action.SECRET_CODE",
                    Uri.parse("android_secret_code://2222_WIFI"));
            	intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            	sendBroadcast(intent);
            	finish();
			} else {
				Log.d("ModemServiceMode", "1G devices!!!");
				SendData('\u0001', '\u0001', '\u1003',
						(char) 0x00, (char) 0x00, oem_modem_type);
			}
		}else if ("8888".equals(mKeyString)) {
				SendData('\u0001', '\u0001', '\u1003',
						(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("301279".equals(mKeyString) || "279301".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0014',
					(char) 0x00, (char) 0x00, oem_modem_type);
		}else if ("2263".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u0016',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("66336".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u1022',
			(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("LTE_ANT_PATH_NORMAL".equals(mKeyString)) {
            Log.i("ModemServiceMode","LTE_ANT_PATH_NORMAL test");
			SendData('\u0001', '\u0001', '"',
			(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("37375625".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u1025',
			(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("58366".equals(mKeyString)) {
			Log.i("ModemServiceMode", "[LTEON 14] Key input, Store LTE State as LTE ON!");
			SendData('\u0001', '\u0001', '$',
					(char) 0x00, (char) 0x00, oem_modem_type);
		} else if ("CP_RAMDUMP".equals(mKeyString)) {
		    boolean doDumpUsingDebugScreen = new SecKeyStringBroadcastReceiver().doRamdumpScreenUsingDebugScreen();
				if(doDumpUsingDebugScreen){
				    Log.e("ModemServiceMode","DUMP_SVCIPC");
						SendData('\u0001', '\u0001', '\u1024', (char) 0x00, (char) 0x00, oem_modem_type);
				} else {
				    Log.e("ModemServiceMode","DUMP_OEMHOOK");
					byte[] data = mOem.DoCpCrash();
					invokeOemRilRequestRaw(data, mHandler.obtainMessage(DUMP_OEMHOOK_DONE));				
				}
		}else if ("758353266223".equals(mKeyString)) {
			SendData('\u0001', '\u0001', ':', (char) 0x00,
					(char) 0x00, oem_modem_type);
		}else if ("1234567890".equals(mKeyString)) {
			Log.i("ModemServiceMode", "1234567890");
			SendData('\u0001', '\u0001', ';' , (char) 0x00,
					(char) 0x00, oem_modem_type);
		}else if ("119".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '<', (char) 0x00,
					(char) 0x00, oem_modem_type);
		}else if ("33725327".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '\u1027', (char) 0x00,
					(char) 0x00, oem_modem_type);
		}else if ("73".equals(mKeyString)) {
			SendData('\u0001', '\u0001', '=', (char) 0x00,
					(char) 0x00, oem_modem_type);
		} else if ("548378".equals(mKeyString)) {
			SendData('\u0001', '\u0001', (char) 0x1028, (char) 0x00,
					(char) 0x00, oem_modem_type);
		} else if ("622".equals(mKeyString)) {
			SendData('\u0001', '\u0001', (char) 0x103f, (char) 0x00,
					(char) 0x00, oem_modem_type);
		}else {
			Log.i("ModemServiceMode", "err -strange value");
		}
	}

	private void EndServiceMode() {
		Log.i("ModemServiceMode", "End Service Mode !");
		mIsActive = false;
		mHandler.removeMessages(EVENT_TICK);
		if (currentModeTypeForEnd == (char) 0x04 ){
			SendData('\u0002', (char) 0x04, (char) 0x00, (char) 0x00,
					(char) 0x00, oem_modem_type);
		}
		else{
			SendData('\u0002', (char) 0x01, (char) 0x00,
					(char) 0x00, (char) 0x00, oem_modem_type);
		}

		
		if(mWakeLock.isHeld()){
			mWakeLock.release();
		}

		if (isRoamingFreq) {
		    Log.e("ModemServiceMode", "End Service Mode (isRoamingFreq true)- unbindService");
	          isRoamingFreq = false;
	            try{
	                if (mSecPhoneServiceConnection != null) {
	                unbindService(mSecPhoneServiceConnection);
	                }
	            }catch (Exception e) {
	                e.printStackTrace();
	            }
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		for (int i = 0; i < 102; i++) {
			mStrings[i] = "";
		}
		arrayAdapterString = new ArrayAdapter<String>(this,
				R.layout.testmode_list, R.id.testModeList,
				new ArrayList<String>(Arrays.asList(mStrings)));
		level = 0;
		mConfigNetworkTypeCapability = SemCscFeature.getInstance().getString("CscFeature_RIL_ConfigNetworkTypeCapability");
		if ( (mConfigNetworkTypeCapability.contains("DCM") || mConfigNetworkTypeCapability.contains("KDI") || mConfigNetworkTypeCapability.contains("SBM") )  // DCM, KDI, SBM
			&& (!"-1".equals(SystemProperties.get("persist.radio.setnwkmode", ""))) && "factory".equals(SystemProperties.get("ro.factory.factory_binary", "")) ) {
				Log.i("ModemServiceMode", "jpn network mode property remove");
				SystemProperties.set("persist.radio.setnwkmode", "-1");
		}

		mKeyString = getIntent().getStringExtra("keyString");
		Log.i("ModemServiceMode", "keyString is " + mKeyString);
		Log.i("ModemServiceMode", "onCreate");
		
		if (mKeyString == null) {
			finish();
		}
		setContentView(R.layout.main);

		roamingfreqchange = (Button) findViewById(R.id.roamingfreqchange);
		roamingfreqchange.setVisibility(View.GONE);

		mOem = new OemCommands();

		list = (ListView) findViewById(R.id.list);
		list.setAdapter(arrayAdapterString);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "svcModeApp");
		Log.i("ModemServiceMode","onCreate commnon mOem.OEM_SERVM_FUNCTAG: "+Integer.toString(mOem.OEM_SERVM_FUNCTAG));

		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

		Toast.makeText(this, "Right-hardkey :Back.   Please use the Menukey.",
				Toast.LENGTH_LONG).show();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				Log.i("ModemServiceMode", "In setOnItemClickListener!!");
				Log.i("ModemServiceMode", "position is :" + position);
				Log.i("ModemServiceMode", "id is : " + id);

				String str = mStrings[position];
				int index1, index2;
				if (str.contains("[") && str.contains("]")) {
					index2 = str.indexOf("]");
					index1 = str.indexOf("[");
					if (index2 - index1 < 2)
						return; // "[]" or "]...[" holds no number
					Log.i("ModemServiceMode", "index2 is : " + index2);
					Log.i("ModemServiceMode", "index1 is : " + index1);
					String num = str.substring(index1 + 1, index2);
					char line;
					Log.i("ModemServiceMode", "num is " + num);
					if ((index2 - index1) <= 2)
						line = num.charAt(0); // [ 1]
					else
						line = num.charAt(1);

					if (num.equals("  ") || num.equals("*")) {
						Log.i("ModemServiceMode", "Empty number : [  ] or *");
						return;
					}
					if ("276633683782".equals(mKeyString)) {
						if ((line > '0') && (!mStrings[position].equals(""))) {
							level++;
						}
					}
					Log.i("ModemServiceMode", "line is " + line);							
						SendData('\u0003', (char) 0x00, (char) 0x00, line,
							(char) 0x00, oem_modem_type);
					calledByKeyPress = true; // refresh the screen on the next response
				}
			}
		});

	}

	@Override
	protected void onResume() {
	    super.onResume();
		mIsActive = true;
		if ("wifi-only".equals(SystemProperties.get("ro.carrier",""))) {
			StartServiceMode();
		} else{
			connectToRilService();
		}
	}

	@Override
	protected void onPause() {
		Log.i("ModemServiceMode", "onPause occur");
		super.onPause();
		if (mWakeLock.isHeld())
		  mWakeLock.release();
		if (mIsActive) {
			EndServiceMode();
		}
		isRoamingFreq = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("ModemServiceMode", "onCreateOptionsMenu occur");
		super.onCreateOptionsMenu(menu);
		if ("276633683782".equals(mKeyString)) {
			menu.add(0, 1, 0, "END");
      		menu.add(0, 2, 0, "Back");
      		menu.add(0, 3, 0, "Help");
			menu.add(0, 4, 0, "WiFi");
			
		} else {
			menu.add(0, 1, 0, "END");
			menu.add(0, 2, 0, "Back");
			menu.add(0, 3, 0, "Key Input");
			menu.add(0, 4, 0, "Select");
			menu.add(0, 5, 0, "Help");
			menu.add(0, 6, 0, "WiFi");
		}
		
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){ // opening option menu
		if (item.getTitle().equals("END")) {
			Log.i("ModemServiceMode", "End Button clicked");
			EndServiceMode();
		} else if (item.getTitle().equals("Back")) {
			Log.i("ModemServiceMode", "Back Button clicked");
            mHandler.removeMessages(EVENT_TICK);

			if ("276633683782".equals(mKeyString)) {
				if (level > 0) {
				level--;
				SendData('\u0003', (char) 0x00, (char) 0x00,
						'\\', (char) 0x00, oem_modem_type);
			}       
			} else {
			SendData('\u0003', (char) 0x00, (char) 0x00,
					'\\', (char) 0x00, oem_modem_type);
			}
		} else if (item.getTitle().equals("Key Input")) {
			View inputView = LayoutInflater.from(this).inflate(
					R.layout.dialog_input, null);
			if (inputView == null) {
				return false;
			}
			EditText numView = (EditText) inputView.findViewById(R.id.key_values);
			if (numView == null)
				return false;

			AlertDialog input_dialog = new AlertDialog.Builder(this)
					.setInverseBackgroundForced(true)
					.setCancelable(false)
					.setTitle(R.string.Dialog_title)
					.setMessage(R.string.Dialog_subscript)
					.setPositiveButton(getString(R.string.Dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Log.i("ModemServiceMode", "OK Button clicked");
									String values;
									char line;
									values = numView.getText().toString();
									int values_length = values.length();
									if (values_length != 0) {
										for (int i = 0; i < values_length; i++) {	
											line = ParseKeyValueForModem(values
                                                    .charAt(i));
											SendData('\u0003', (char) 0x00,
														(char) 0x00, line,
														(char) 0x00, oem_modem_type);
										}
										SendData('\u0003', (char) 0x00,
													(char) 0x00, 'S',
													(char) 0x00, oem_modem_type);
										calledByKeyPress = true; // refresh the screen on the next response
									
									}
									numView.setText("");
								}
							})
					.setNegativeButton(getString(R.string.Dialog_cancel), null)
					.create();

			input_dialog.setView(inputView);
			input_dialog.show();
		} else if (item.getTitle().equals("Select")) {
			View inputView = LayoutInflater.from(this).inflate(
					R.layout.dialog_select, null);
			if (inputView == null) {
				return false;
			}

			final EditText numView = (EditText) inputView
					.findViewById(R.id.select_row);
			if (numView == null)
				return false;

			AlertDialog input_dialog = new AlertDialog.Builder(this)
					.setInverseBackgroundForced(true)
					.setCancelable(false)
					.setTitle(R.string.select_title)
					.setMessage(R.string.select_subscript)
					.setPositiveButton(getString(R.string.select_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Log.i("ModemServiceMode", "OK Button clicked");
									final char line;
									
									try {
										line = numView.getText().toString().charAt(0);
										Log.i("ModemServiceMode", "line is " + line);
										SendData('\u0003', (char) 0x00,
															(char) 0x00, line,
															(char) 0x00, oem_modem_type);
										
										calledByKeyPress = true;
										numView.setText("");
										
									} catch (Exception e) {
										Log.d("ModemServiceMode", "Exception in Select Option Menu!!!");
										Toast.makeText(ServiceModeApp.this, "Wrong value. Enter the row",
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(getString(R.string.select_cancel),
							null).create();

			input_dialog.setView(inputView);
			input_dialog.show();
		} else if (item.getTitle().equals("Help")) {
			View inputView = LayoutInflater.from(this).inflate(R.layout.help,
					null);

			AlertDialog help_dialog = new AlertDialog.Builder(this)
					.setInverseBackgroundForced(true).setCancelable(false)
					.setTitle(R.string.help_title).setMessage(R.string.help_title)
					.setPositiveButton(getString(R.string.help_ok), null)
					.create();

			if (inputView != null) {
				help_dialog.setView(inputView);
			}

			help_dialog.show();

		} else if (item.getTitle().equals("WiFi")) {
			Intent intent = new Intent("com.samsung.intent.WIFIINFO");
			intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
			sendBroadcast(intent);
		}
		
		return super.onMenuItemSelected(featureId, item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			Log.e("ModemServiceMode","onKeyDown : ");
			EndServiceMode();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Log.i("ModemServiceMode", "KEYCODE_RIGHT");
			mHandler.removeMessages(EVENT_TICK);
			SendData('\u0003', (char) 0x00, (char) 0x00,
					'\\', (char) 0x00, oem_modem_type);
			calledByKeyPress = true;
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String readOneLine(String fname) {
		FileReader fr = null;
		BufferedReader br = null;
		String line = null;
		try {
			fr = new FileReader(fname);
			br = new BufferedReader(fr, 8096);
			line = br.readLine();
			if (line == null) {
				return "";
			}
		} catch (FileNotFoundException e) {
			Log.i("ModemServiceMode", "FileNotFoundException");
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			Log.i("ModemServiceMode", "IOException");
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
				if (br != null) {
					br.close();
				}
				} catch (IOException e) {
					Log.i("ModemServiceMode", "IOException close()");
					e.printStackTrace();
				}				
		}
		
		return line.trim();
	}

	@Override
	public void onDestroy() {
		Log.e("ModemServiceMode","onDestroy start");
		mHandler.removeMessages(EVENT_TICK);
		try{
			if (mSecPhoneServiceConnection != null) {
				Log.e("ModemServiceMode","unbind connection");
			    	unbindService(mSecPhoneServiceConnection);
			    	mServiceMessenger = null;
			    	mSecPhoneServiceConnection = null;
			}
        	}catch (Exception e) {
            		e.printStackTrace();
        	}						
		super.onDestroy();
		Log.e("ModemServiceMode","onDestroy finish");
	}
}
