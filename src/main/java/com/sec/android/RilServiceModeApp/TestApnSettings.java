/*
 * Rewrites the device's telephony APN table for a lab test network chosen by the "testBed" intent
 * extra, then closes the activity without showing anything. Every run first removes rows with
 * numeric 45001, then either writes hand-built rows (Suwon, Gumi, the 46007 row after a full wipe)
 * or replaces the whole table with the rows in the bundled apns XML resource. Hand-built rows are
 * written by inserting an empty row and then updating that row's Uri with the values, and mUri
 * keeps the most recently created row.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony.Carriers;
import android.util.Log;

import com.android.internal.util.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

public class TestApnSettings extends Activity {

    private static final Uri EXTERNAL_APN_URI = Uri
            .parse("content://telephony/carriers/openmarketapn");

    /**
     * Base carriers Uri; the open-market path uses it both to wipe the table and as the insert
     * target for rows parsed from XML.
     */
    private static final Uri CARRIERS_URI = Uri
            .parse("content://telephony/carriers");

    /**
     * Deleted together with the carriers table so that no preferred-APN selection survives the
     * reload.
     */
    private static final Uri PREFER_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * Uri of the last row created by a builder; each builder overwrites it, so after the Gumi path
     * it points at the IMS row.
     */
    private Uri mUri;

    private String mCurMnc;

    private String mCurMcc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getting intent extra
        Intent intent = getIntent();
        // The extra is read without a default, and a value matching none of the branches below
        // leaves only the 45001 cleanup done.
        String testBed = intent.getStringExtra("testBed");

        // first, reset setting and delete internal database
        clearApnSetting();

        // set internal apn settings
        if (testBed.equals("Suwon")) {
            // The Suwon, Gumi and 46007 builders run after clearApnSetting, so repeated launches
            // replace the 45001 rows instead of adding duplicates.
            buildSuwonApnSetting(testBed);
        } else if (testBed.equals("Gumi")) {
            buildGumiApnSetting(testBed);
            // Gumi writes two 45001 rows: a data row and an IMS row with IPv6 protocols.
            buildGumiApnSettingIMS(testBed);
        } else if (testBed.equals("Open_market")) {
            buildOpenMarketApnSetting(testBed);
        } else if (testBed.equals("Delete_DB")) {
            DeleteApnSetting(testBed);
            buildCmriApnSetting(testBed);
        }

        // The activity does all its work in onCreate and finishes at once, so it acts as a
        // one-shot command.
        finish();
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The selection string matches the NUMERIC value "45001" that the Suwon and Gumi builders
     * write, so only those rows are removed.
     */
    private void clearApnSetting() {
        Log.i("TestApnSettings", "clearApnSetting()");

        ContentResolver resolver = getContentResolver();

        // Delete Sandbox RIL Test APN Database
        resolver.delete(Carriers.CONTENT_URI, Carriers.NUMERIC + " = '"
                + "45001" + "'", null);
    }

    private void buildSuwonApnSetting(String testBed) {
        Integer defaultApnType = 1;
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();

        values.put(Carriers.NAME, "Suwon Test Bed");
        values.put(Carriers.APN, "annam.dyn");
        values.put(Carriers.PROXY, "");
        values.put(Carriers.PORT, "");
        values.put(Carriers.MMSPROXY, "");
        values.put(Carriers.MMSPORT, "");
        values.put(Carriers.USER, "");
        values.put(Carriers.SERVER, "mms");
        values.put(Carriers.PASSWORD, "mms");
        values.put(Carriers.MMSC, "");

        String apnType = "default,supl,xcap,ia";
        values.put(Carriers.TYPE, apnType);

        values.put(Carriers.MCC, "450");
        values.put(Carriers.MNC, "01");
        values.put(Carriers.NUMERIC, "45001");
        values.put(Carriers.AUTH_TYPE, defaultApnType);

        // CURRENT is added only when both stored codes are non-null and equal the compared
        // strings; otherwise the row goes in without that column.
        if (mCurMnc != null && mCurMcc != null && mCurMnc.equals("450")
                && mCurMcc.equals("450")) {
            values.put(Carriers.CURRENT, defaultApnType);
        }

        // Inserting an empty row yields its content Uri, and the values are then applied with
        // update on that Uri. If insert returns null, nothing is written.
        Uri result = resolver.insert(Carriers.CONTENT_URI, new ContentValues());
        mUri = result;
        if (result != null) {
            resolver.update(result, values, null, null);
        }
    }

    /**
     * Same two-step insert as the Suwon builder, with the same MCC/MNC/numeric, but a different
     * name and the "mms" credential placed in USER rather than SERVER.
     */
    private void buildGumiApnSetting(String testBed) {
        Integer defaultApnType = 1;
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();

        values.put(Carriers.NAME, "Gumi Test Bed");
        values.put(Carriers.APN, "annam.dyn");
        values.put(Carriers.PROXY, "");
        values.put(Carriers.PORT, "");
        values.put(Carriers.MMSPROXY, "");
        values.put(Carriers.MMSPORT, "");
        values.put(Carriers.USER, "mms");
        values.put(Carriers.SERVER, "");
        values.put(Carriers.PASSWORD, "mms");
        values.put(Carriers.MMSC, "");

        String apnType = "default,supl,xcap,ia";
        values.put(Carriers.TYPE, apnType);

        values.put(Carriers.MCC, "450");
        values.put(Carriers.MNC, "01");
        values.put(Carriers.NUMERIC, "45001");
        values.put(Carriers.AUTH_TYPE, defaultApnType);

        if (mCurMnc != null && mCurMcc != null && mCurMnc.equals("450")
                && mCurMcc.equals("450")) {
            values.put(Carriers.CURRENT, defaultApnType);
        }

        mUri = resolver.insert(Carriers.CONTENT_URI, new ContentValues());
        Log.i("TestApnSettings", "mUri[1] = " + mUri);
        if (mUri != null) {
            resolver.update(mUri, values, null, null);
        }

    }

    /**
     * Holds only name, APN, type, codes and IPv6 protocols, so proxy, port and auth columns are
     * left out of the update.
     */
    private void buildGumiApnSettingIMS(String testBed) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();

        values.put(Carriers.NAME, "ims");
        values.put(Carriers.APN, "ims");
        values.put(Carriers.TYPE, "ims");

        values.put(Carriers.MCC, "450");
        values.put(Carriers.MNC, "01");
        values.put(Carriers.NUMERIC, "45001");
        values.put(Carriers.PROTOCOL, "IPV6");
        values.put(Carriers.ROAMING_PROTOCOL, "IPV6");

        if (mCurMnc != null && mCurMcc != null && mCurMnc.equals("450")
                && mCurMcc.equals("450")) {
            values.put(Carriers.CURRENT, 1);
        }

        mUri = resolver.insert(Carriers.CONTENT_URI, new ContentValues());
        Log.i("TestApnSettings", "mUri[1] = " + mUri);
        if (mUri != null) {
            resolver.update(mUri, values, null, null);
        }

    }

    /**
     * Replaces the whole APN table with the rows from the bundled apns XML resource.
     */
    private void buildOpenMarketApnSetting(String testBed) {
        ContentResolver resolver = getContentResolver();
        Resources r = getResources();
        if (resolver == null) {
            Log.i("TestApnSettings", "Can't get resolver");
            return;
        }
        try {
            // The parser is obtained before either delete, so a failure loading the resource
            // leaves the existing table untouched.
            XmlResourceParser parser = r.getXml(R.xml.apns);
            resolver.delete(CARRIERS_URI, null, null);
            resolver.delete(PREFER_APN_URI, null, null);

            loadApns(parser);

        } catch (Exception e) {
            // Any exception is only logged. Once the deletes have run, a later failure can leave
            // the table partly loaded or empty.
            Log.e("TestApnSettings",
                    "Exception in buildOpenMarketApnSetting(): " + e);
        }
    }

    /**
     * A null selection deletes every row under Carriers.CONTENT_URI, not just the 45001 rows.
     */
    private void DeleteApnSetting(String testBed) {
        ContentResolver resolver = getContentResolver();

        if (resolver != null) {
            resolver.delete(Carriers.CONTENT_URI, null, null);
        }
    }

    private void buildCmriApnSetting(String testBed) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();

        values.put(Carriers.NAME, "lab");
        values.put(Carriers.APN, "labwap3");
        values.put(Carriers.PROXY, "");
        values.put(Carriers.PORT, "");
        values.put(Carriers.MMSPROXY, "");
        values.put(Carriers.MMSPORT, "");
        values.put(Carriers.USER, "");
        values.put(Carriers.SERVER, "");
        values.put(Carriers.PASSWORD, "");
        values.put(Carriers.MMSC, "");

        String apnType = "default,supl,wap";
        values.put(Carriers.TYPE, apnType);

        values.put(Carriers.MCC, "460");
        values.put(Carriers.MNC, "07");
        values.put(Carriers.NUMERIC, "46007");
        // AUTH_TYPE is stored as -1 here, while the Suwon and Gumi rows use 1.
        values.put(Carriers.AUTH_TYPE, -1);

        if (mCurMnc != null && mCurMcc != null && mCurMnc.equals("07")
                && mCurMcc.equals("460")) {
            values.put(Carriers.CURRENT, 1);
        }

        mUri = resolver.insert(Carriers.CONTENT_URI, new ContentValues());
        Log.i("TestApnSettings", "mUri[1] = " + mUri);
        if (mUri != null) {
            resolver.update(mUri, values, null, null);
        }

    }

    /**
     * Inserts one carriers row per consecutive <apn> element and always closes the parser, even
     * after an exception.
     */
    private void loadApns(XmlResourceParser parser) {
        Log.i("TestApnSettings", "loadApns()");
        if (parser != null) {
            try {
                // Requires the document's root element to be "apns" and throws otherwise, which
                // the catch below logs.
                XmlUtils.beginDocument(parser, "apns");

                ContentResolver resolver = getContentResolver();
                while (true) {
                    XmlUtils.nextElement(parser);
                    // A null row ends the loop. That happens at the end of the document or at the
                    // first element not named "apn", so any later apn elements are skipped.
                    ContentValues map = getRow(parser);
                    if (map != null) {
                        resolver.insert(CARRIERS_URI, map);
                    } else {
                        break; // parsing is finished
                    }
                }
            } catch (Exception e) {
                // Rows inserted before the exception stay in the table. A non-numeric authtype is
                // one source, because getRow's parseInt throws.
                Log.e("TestApnSettings",
                        "Got exception while loading APN database.", e);
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        } else {
            Log.e("TestApnSettings", "parser is null");
        }

    }

    /**
     * Maps the current element's attributes onto carriers column names, returning null unless the
     * parser sits on an "apn" element.
     */
    private ContentValues getRow(XmlPullParser parser) {
        if (!"apn".equals(parser.getName())) {
            return null;
        }

        ContentValues map = new ContentValues();

        String mcc = parser.getAttributeValue(null, "mcc");
        String mnc = parser.getAttributeValue(null, "mnc");
        // Numeric is the concatenation of the two codes, for example mcc "450" and mnc "01" give
        // "45001", the same form the hand-built rows use.
        map.put("numeric", mcc + mnc);
        map.put("mcc", mcc);
        map.put("mnc", mnc);
        map.put("name", parser.getAttributeValue(null, "carrier"));
        map.put("apn", parser.getAttributeValue(null, "apn"));
        map.put("user", parser.getAttributeValue(null, "user"));
        map.put("server", parser.getAttributeValue(null, "server"));
        map.put("password", parser.getAttributeValue(null, "password"));

        // Proxy, port, MMS proxy/port, type and authtype are put only when the attribute exists,
        // so absent ones are left out of the insert. Name, apn, credentials and mmsc are always
        // put, even when null.
        String proxy = parser.getAttributeValue(null, "proxy");
        if (proxy != null) {
            map.put("proxy", proxy);
        }
        String port = parser.getAttributeValue(null, "port");
        if (port != null) {
            map.put("port", port);
        }
        String mmsproxy = parser.getAttributeValue(null, "mmsproxy");
        if (mmsproxy != null) {
            map.put("mmsproxy", mmsproxy);
        }
        String mmsport = parser.getAttributeValue(null, "mmsport");
        if (mmsport != null) {
            map.put("mmsport", mmsport);
        }
        map.put("mmsc", parser.getAttributeValue(null, "mmsc"));
        String type = parser.getAttributeValue(null, "type");
        if (type != null) {
            map.put("type", type);
        }
        // authtype is stored as an Integer, so "1" becomes 1, but non-numeric text throws
        // NumberFormatException out of getRow.
        String auth = parser.getAttributeValue(null, "authtype");
        if (auth != null) {
            map.put("authtype", Integer.parseInt(auth));
        }
        return map;
    }

}
