/*
 * Does the same work as EvrotiaPrevSearch_Metro for the table ps_metro_fare in the shared
 * PrevSearchDB file. addData appends a source/destination pair, getAllData reads every row back as
 * string lists, and ifAlreadyExists checks whether a pair is stored. Because both helpers share
 * the file and the version, whichever opens the file first decides which onCreate runs.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class EvrotiaPrevSearch_MetroFare extends SQLiteOpenHelper {

    /**
     * Shared with EvrotiaPrevSearch_Metro; raising it here alone would run this onUpgrade on the
     * shared file, and that drops only ps_metro_fare.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "PrevSearchDB";

    private static final String TABLE_NAME = "ps_metro_fare";

    private static final String SNO = "sno";
    private static final String SRC_ID = "src_id";
    private static final String SRC_NAME = "src_name";
    private static final String DST_ID = "dst_id";
    private static final String DST_NAME = "dst_name";

    public EvrotiaPrevSearch_MetroFare(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only if this helper creates the database file first; otherwise the table comes from
     * EvrotiaPrevSearch_Metro.createMetroFareTable.
     */
    public void onCreate(SQLiteDatabase db) {
        String qry = "create table IF NOT EXISTS "+ TABLE_NAME+ " ("+ SNO+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+ SRC_ID+ " text, "+ SRC_NAME+ " text, "+ DST_ID+" text"+", "+DST_NAME+" text)";
        db.execSQL(qry);

    }

    /**
     * Rebuilds ps_metro_fare empty; the other tables in PrevSearchDB are left as they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Closes the database after each insert and returns false only when an exception is thrown.
     */
    public boolean addData(String src_id, String src_name, String dst_id, String dst_name) throws JSONException {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SRC_ID, src_id);
            values.put(SRC_NAME, src_name);
            values.put(DST_ID, dst_id);
            values.put(DST_NAME, dst_name);
            db.insert(TABLE_NAME,null,values);
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rows come back as five strings in column order sno, src_id, src_name, dst_id, dst_name; an
     * empty table gives an empty list.
     */
    public ArrayList<ArrayList<String>> getAllData() {

        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();

        String qry = "select * from " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery(qry, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            ArrayList<String> row = new ArrayList<String>();
            row.add(cur.getString(cur.getColumnIndex(SNO)));
            row.add(cur.getString(cur.getColumnIndex(SRC_ID)));
            row.add(cur.getString(cur.getColumnIndex(SRC_NAME)));
            row.add(cur.getString(cur.getColumnIndex(DST_ID)));
            row.add(cur.getString(cur.getColumnIndex(DST_NAME)));
            rows.add(row);
            cur.moveToNext();
        }
        cur.close();

        return rows;
    }

    public boolean ifAlreadyExists(String src_id, String dst_id) {

        // Stays true when at least one row matches the bound ids, and becomes false only when none
        // does.
        boolean exists = true;

        String qry = "select * from " + TABLE_NAME + " where " + SRC_ID + "=?" + " AND " + DST_ID + "=?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery(qry, new String[]{String.valueOf(src_id), String.valueOf(dst_id)});
        cur.moveToFirst();

        if (cur.isAfterLast()) {
            exists = false;
        }
        cur.close();

        return exists;
    }
}
