/*
 * Stand-in for the phone's telephony provider (authority "telephony"), which only a phone has:
 * the carriers table and carriers/preferapn, kept in SQLite with the columns TestApnSettings uses.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TelephonyProvider extends ContentProvider {
    private static final int CARRIERS = 1;
    private static final int CARRIERS_ID = 2;
    private static final int PREFERAPN = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("telephony", "carriers", CARRIERS);
        MATCHER.addURI("telephony", "carriers/#", CARRIERS_ID);
        MATCHER.addURI("telephony", "carriers/preferapn", PREFERAPN);
    }

    private SQLiteOpenHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "telephony.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, name TEXT, numeric TEXT,"
                    + " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, server TEXT, password TEXT,"
                    + " proxy TEXT, port TEXT, mmsproxy TEXT, mmsport TEXT, mmsc TEXT,"
                    + " authtype INTEGER DEFAULT -1, type TEXT, current INTEGER, protocol TEXT,"
                    + " roaming_protocol TEXT)");
            db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Every query reads carriers whatever the URI, so carriers/preferapn returns carriers rows
        // here; the real provider answers it with the preferred APN.
        return mHelper.getReadableDatabase().query("carriers", projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert("carriers", "name", values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == CARRIERS_ID) {
            selection = "_id=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        return mHelper.getWritableDatabase().update("carriers", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = MATCHER.match(uri) == PREFERAPN ? "preferapn" : "carriers";
        return mHelper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, unlike the real provider, which names a carriers
        // type.
        return null;
    }
}
