/*
 * Manages the PrevSearchDB SQLite file for stored metro searches. onCreate makes ps_metro, and the
 * create*Table methods add the fare, bus, bus-route and express-train tables to the same file on
 * demand with IF NOT EXISTS. addData appends a source/destination pair, getAllData returns every
 * row as lists of strings, and ifAlreadyExists reports whether a pair is already stored. Each call
 * opens the database through getWritableDatabase or getReadableDatabase.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class EvrotiaPrevSearch_Metro extends SQLiteOpenHelper {

    /**
     * EvrotiaPrevSearch_MetroFare uses the same file and version, so only the helper that first
     * creates the file runs its onCreate; the other table is made with IF NOT EXISTS in
     * createMetroFareTable.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "PrevSearchDB";

    private static final String TABLE_NAME = "ps_metro";

    private static final String SNO = "sno";
    private static final String SRC_ID = "src_id";
    private static final String SRC_NAME = "src_name";
    private static final String DST_ID = "dst_id";
    private static final String DST_NAME = "dst_name";

    public EvrotiaPrevSearch_Metro(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // sno is an autoincrement key, so rows keep insertion order and their ids are not reused
        // after deletes; the four route columns are plain text with no uniqueness constraint.
        String qry = "create table IF NOT EXISTS "+ TABLE_NAME+ " ("+ SNO+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+ SRC_ID+ " text, "+ SRC_NAME+ " text, "+ DST_ID+" text"+", "+DST_NAME+" text)";
        db.execSQL(qry);

    }

    /**
     * Same schema as EvrotiaPrevSearch_MetroFare.onCreate; both must match for either helper to
     * read the table.
     */
    public void createMetroFareTable() {

        String qry = "create table IF NOT EXISTS "+ "ps_metro_fare"+ " ("+ SNO+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+ SRC_ID+ " text, "+ SRC_NAME+ " text, "+ DST_ID+" text"+", "+DST_NAME+" text)";
        this.getWritableDatabase().execSQL(qry);

    }

    /**
     * Each of these methods must run before its table is used, since onCreate builds only
     * ps_metro; onUpgrade leaves these tables as they are.
     */
    public void createBusTable() {

        String qry = "create table IF NOT EXISTS "+ "ps_bus"+ " ("+ SNO+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "src"+ " text, "+ "dst"+ " text, "+ "how"+" text)";
        this.getWritableDatabase().execSQL(qry);

    }

    public void createBusRouteTable() {

        String qry = "create table IF NOT EXISTS "+ "ps_bus_route"+ " ("+ SNO+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+ "bus_numb"+" text)";
        this.getWritableDatabase().execSQL(qry);

    }

    public void createExpTrainsTable() {

        String qry = "create table IF NOT EXISTS "+ "ps_exp_trains"+ " ("+ SNO+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "src"+ " text, "+ "dst"+ " text)";
        this.getWritableDatabase().execSQL(qry);

    }

    /**
     * Runs only when DATABASE_VERSION is raised; the stored ps_metro rows are dropped and the
     * table is rebuilt empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * The result shows only whether an exception was thrown; the database is closed after each
     * insert.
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
     * Each row is a five-string list in the order sno, src_id, src_name, dst_id, dst_name, for
     * example ["1","s1","A","s2","B"]; an empty table gives an empty outer list, because
     * isAfterLast is already true on an empty cursor.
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

        // Starts true and is cleared only when the query returns no row, so one or several
        // matching rows both give true.
        boolean exists = true;

        String qry = "select * from " + TABLE_NAME + " where " + SRC_ID + "=?" + " AND " + DST_ID + "=?";
        SQLiteDatabase db = this.getReadableDatabase();

        // The ids are bound as parameters; String.valueOf turns a null id into the text "null".
        Cursor cur = db.rawQuery(qry, new String[]{String.valueOf(src_id), String.valueOf(dst_id)});
        cur.moveToFirst();

        if (cur.isAfterLast()) {
            exists = false;
        }
        cur.close();

        return exists;
    }
}
