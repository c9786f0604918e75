/*
 * Handles secret-code broadcasts by taking the host of the intent's data URI as the dialed code
 * and choosing an activity to launch for it. onReceive checks the code against the three code
 * tables, then a chain of single codes, each setting the target class on one shared intent. Later
 * checks on sales code, product name and the factory-binary property can add a target or cancel
 * the launch through bStartActivity. The activity is started only if some branch set a component
 * and nothing cleared the flag.
 */
package com.sec.android.RilServiceModeApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * SECRET CODE for Service Mode application.
 */

public class SecKeyStringBroadcastReceiver extends BroadcastReceiver {
    /**
     * Codes that open ServiceModeApp with the dialed code passed as the "keyString" extra; the
     * last entry is matched here and then also gated by the factory-binary check in onReceive.
     */
    static final String SERVICEMODE_KEYSTRING[] = {
            "2683662", "197328640","27663368378","276633683782","2684",
            "0011", "00112", "123456", "32489","2580","232337","232331","232332",
            "9090","73876766","738767633",
            "7387678378", "7387677763","4387264636","4238378"
            ,"1575","6984125*"
            ,"2886"
            ,"2767*2878"
            ,"1111","2222","8888"
            ,"301279","279301"
            ,"2263","22632"
            ,"58366"
            ,"CP_RAMDUMP","37375625",
            "33725327" /* only allowed on factory binaries */
    };
    /**
     * Codes for TestApnSettings, paired by index with APN_NAME.
     */
    static final String APNTEST_KEYSTRING[] = {
            "147852",   /* TestApnSettings Suwon bed  */
            "3698741",  /* TestApnSettings Delete DB  */
            "369852",   /* TestApnSettings Gumi bed  */
            "1478963"   /* TestApnSettings Open market  */
    };
    /**
     * Must have at least as many entries as APNTEST_KEYSTRING, or InitApnList throws
     * ArrayIndexOutOfBoundsException while the receiver is being constructed.
     */
    static final String APN_NAME[] = {
            "Suwon",
            "Delete_DB",
            "Gumi",
            "Open_market"
    };

    /**
     * Codes that open Sec_Ril_Dump with no extra.
     */
    static final String SECRIL_DUMP_KEYSTRING[] = {
            "745","746"
    };

    /**
     * Maps each APN test code to its test bed name, sent as the "testBed" extra; built once in the
     * constructor.
     */
    private HashMap<String, String> mTestApnList;

    /**
     * Launch permission flag: the constructor sets it true and onReceive only ever sets it false,
     * so once cleared it stays false for the rest of this instance's life.
     */
    private boolean bStartActivity;

    /**
     * Read once when the class loads, trimmed and uppercased; the "NONE" default keeps the later
     * equals and contains calls from running on null.
     */
    private static final String mSalesCode = SystemProperties.get(
            "ro.csc.sales_code", "NONE").trim().toUpperCase();
    private static final String mProductDevice = SystemProperties.get(
            "ro.product.name", "NONE").trim().toUpperCase();

    public SecKeyStringBroadcastReceiver(){
        bStartActivity = true;
        InitApnList();
    }

    private void InitApnList() {
        mTestApnList = new HashMap<String, String>();

        for (int i = 0; i < APNTEST_KEYSTRING.length; i++) {
            mTestApnList.put(APNTEST_KEYSTRING[i], APN_NAME[i]);
        }
    }

    /**
     * Exact, case-sensitive linear search; a null Host never matches, because
     * array[i].equals(null) is false.
     */
    private boolean CheckHostKeyString(String array[], String Host)
    {
        for(int i=0 ; i<array.length ; i++)
        {
            if(array[i].equals(Host))
                return true;
        }
        return false;
    }

    /**
     * Errors are printed rather than thrown, and the reader is closed in finally, so callers
     * always get a string: the trimmed first line, or "" when the file is missing, unreadable or
     * empty.
     */
    public String readOneLine(String fileName) {
        BufferedReader br = null;
        String input = null;
        try {
            br = new BufferedReader(new FileReader(fileName), 8096);
            input = br.readLine();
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

        if (input == null) {
            input = "";
        } else {
            input = input.trim();
        }

        return input;
    }

    /**
     * True only when the file exists and its trimmed first line is exactly "1"; for example "1\n"
     * gives true, while "0", "01" or an empty file give false.
     */
    public boolean doRamdumpScreenUsingDebugScreen() {
        boolean result = false;
        File f = new File("/data/misc/radio/ramdumpmode.txt");
        if (f.exists()) {
            String dumpmode = readOneLine("/data/misc/radio/ramdumpmode.txt");
            Log.i("ServiceMode_RIL", "ramdump mode is " + dumpmode);
            if (dumpmode.equals("1")) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent ) {

        if(intent.getAction().equals("com.samsung.android.action.SECRET_CODE"))
        {
            // The intent starts with no component; any code that matches no branch leaves it that
            // way, and the check before startActivity then skips the launch.
            Intent ServiceModeAppIntent = new Intent(Intent.ACTION_MAIN);
            String Host = intent.getData().getHost();
            Log.i("ServiceMode_RIL", "host is "+Host);

            // Only the first match in this else-if chain applies, but the separate checks after
            // the chain can still replace the target or cancel the launch.
            if(CheckHostKeyString(SERVICEMODE_KEYSTRING, Host))
            {
                ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                ServiceModeAppIntent.putExtra("keyString", Host);
            }
            else if(CheckHostKeyString(APNTEST_KEYSTRING, Host))
            {
                ServiceModeAppIntent.setClass(context, TestApnSettings.class);
                ServiceModeAppIntent.putExtra("testBed", mTestApnList.get(Host));
            }
            else if(CheckHostKeyString(SECRIL_DUMP_KEYSTRING, Host))
            {
                ServiceModeAppIntent.setClass(context, Sec_Ril_Dump.class);
            }
            else if(Host.equals("66336")){
                if (doRamdumpScreenUsingDebugScreen()) {
                    Log.i("ServiceMode_RIL", "Show CP dump menu using debug screen");
                    ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                    ServiceModeAppIntent.putExtra("keyString", Host);
                } else  {
                    // A dump mode other than "1" cancels the launch for this code.
                    bStartActivity = false;
                }
            }
            else if(Host.equals("3214789"))
            {
                ServiceModeAppIntent.setClass(context, GcfModeSettings.class);
            }
            else if(Host.equals("22553767"))
            {
                ServiceModeAppIntent.setClass(context, CallDropLogView.class);
            }
            else if(Host.equals("36764"))
            {
                ServiceModeAppIntent.setClass(context, ClatConfiguration.class);
            }
            else if(Host.equals("758353266223"))
            {
                ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                ServiceModeAppIntent.putExtra("keyString", "758353266223");
            }
            else if(Host.equals("1234567890"))
            {
                ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                ServiceModeAppIntent.putExtra("keyString", "1234567890");
            }
            else if(Host.equals("119"))
            {
                ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                ServiceModeAppIntent.putExtra("keyString", "119");
            }
            else if(Host.equals("73"))
            {
                ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                ServiceModeAppIntent.putExtra("keyString", "73");
            }
            else if(Host.equals("548378"))
            {
                ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                ServiceModeAppIntent.putExtra("keyString", "548378");
            }
            else if(Host.equals("622"))
            {
                ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                ServiceModeAppIntent.putExtra("keyString", "622");
            }

            // TESTMODE opens ServiceModeApp only when the sales code is CTC or the product name
            // contains CTC; on any other build it clears bStartActivity instead.
            if(("CTC".equals(mSalesCode)) || (mProductDevice.contains("CTC")))
            {
                if("TESTMODE".equals(Host))
                {
                    ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                    ServiceModeAppIntent.putExtra("keyString", Host);
                }
            }
            else
            {
                if("TESTMODE".equals(Host))
                {
                    bStartActivity = false;
                }
            }

            // With sales code CHM, host 827828868378 opens ServiceModeApp. No branch above matches
            // this host, so on other builds the intent keeps no class and nothing is started.
            if(mSalesCode.equals("CHM"))
            {
                if(Host.equals("827828868378"))
                {
                    ServiceModeAppIntent.setClass(context, ServiceModeApp.class);
                    ServiceModeAppIntent.putExtra("keyString", Host);
                }
            }

            // The empty default makes the comparison below fail when the property is unset; the
            // match itself ignores case.
            String factoryBinary = SystemProperties.get("ro.factory.factory_binary", "").trim();
            // This code already matched SERVICEMODE_KEYSTRING above, so its target is set; this
            // check can only cancel the launch.
            if("33725327".equals(Host))
            {
                if (!(factoryBinary.equalsIgnoreCase("factory")))
                {
                    bStartActivity = false;
                    Log.e("ServiceMode_RIL","Not Factory Binary");
                }
            }

            if(bStartActivity && ServiceModeAppIntent.getComponent() != null)
            {
                // NEW_TASK is needed because a receiver's context is not an Activity.
                ServiceModeAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(ServiceModeAppIntent);
            }
        }
    }
}
