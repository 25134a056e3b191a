/*
 * Stores past Kolkata metro searches in table ps_metro1 of the SQLite database PrevSearchDB1.
 * SQLiteOpenHelper calls onCreate on first open; addData inserts one search, and getAllData
 * returns every row as a list of strings. ifAlreadyExists checks for a matching search so callers
 * can skip inserting a duplicate. Three further methods create other tables in the same database
 * only when called, and onUpgrade rebuilds only ps_metro1.
 */
package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class EvrotiaPrevSearch_Metro extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "PrevSearchDB1";
    private static final String TABLE_NAME = "ps_metro1";
    private static final String SNO = "sno";
    private static final String SRC_NAME = "src_name";
    private static final String SRC_VALUE = "src_value";
    private static final String DST_NAME = "dst_name";
    private static final String DST_VALUE = "dst_value";
    private static final String TIME = "time";
    private static final String UP_DOWN = "up_down";

    public EvrotiaPrevSearch_Metro(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // sno is AUTOINCREMENT, so each insert gets a new number higher than any used before. All
        // other columns are free text with no uniqueness rule.
        String createTableSql = "create table IF NOT EXISTS "+TABLE_NAME+" ("+SNO+" INTEGER PRIMARY KEY AUTOINCREMENT, "+SRC_NAME+" text, "+SRC_VALUE+" text, "+DST_NAME+" text, "+DST_VALUE+" text, "+TIME+" text, "+UP_DOWN+" text)";
        sqLiteDatabase.execSQL(createTableSql);
    }

    /**
     * This method and the next two are not called from onCreate, so their tables exist only after
     * a caller runs them. IF NOT EXISTS makes repeated calls do nothing after the first.
     */
    public void createBusTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        String createTableSql = "create table IF NOT EXISTS ps_bus (sno INTEGER PRIMARY KEY AUTOINCREMENT, src text, dst text)";
        db.execSQL(createTableSql);
    }


    /**
     * Creates ps_bus_route, which adds a time column to the src and dst columns used by the other
     * two tables.
     */
    public void createLocalTrainsTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        String createTableSql = "create table IF NOT EXISTS ps_bus_route ("+"sno"+" INTEGER PRIMARY KEY AUTOINCREMENT, src text, dst text, "+"time"+" text)";
        db.execSQL(createTableSql);
    }
    public void createExpTrainsTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        String createTableSql = "create table IF NOT EXISTS ps_exp_trains (sno INTEGER PRIMARY KEY AUTOINCREMENT, src text, dst text)";
        db.execSQL(createTableSql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping the table deletes all saved searches; the tables from the create methods above
        // are left untouched. With DATABASE_VERSION at 1, this runs only after the version is
        // raised.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * successful only tells whether an exception was thrown; the row id returned by insert is not
     * read. Because the database is closed here, the next call to getWritableDatabase or
     * getReadableDatabase reopens it.
     */
    public boolean addData(String src_name, String src_value, String dst_name, String dst_value, String time, String updown) throws JSONException {
        boolean successful = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SRC_NAME, src_name);
            values.put(SRC_VALUE, src_value);
            values.put(DST_NAME, dst_name);
            values.put(DST_VALUE, dst_value);
            values.put(TIME, time);
            values.put(UP_DOWN, updown);

            db.insert(TABLE_NAME, null, values);
            db.close();
            successful = true;
        }catch (Exception e){
            successful = false;
        }
        return successful;
    }

    /**
     * Each inner list holds seven strings in column order: sno, src_name, src_value, dst_name,
     * dst_value, time, up_down, so index 2 is the source lookup value. No ORDER BY is given, so
     * SQLite decides the row order.
     */
    public ArrayList<ArrayList<String>> getAllData(){

        ArrayList<ArrayList<String>> data = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from "+TABLE_NAME, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            ArrayList<String> list = new ArrayList<>();
            list.add(cursor.getString(cursor.getColumnIndex(SNO)));
            list.add(cursor.getString(cursor.getColumnIndex(SRC_NAME)));
            list.add(cursor.getString(cursor.getColumnIndex(SRC_VALUE)));
            list.add(cursor.getString(cursor.getColumnIndex(DST_NAME)));
            list.add(cursor.getString(cursor.getColumnIndex(DST_VALUE)));
            list.add(cursor.getString(cursor.getColumnIndex(TIME)));
            list.add(cursor.getString(cursor.getColumnIndex(UP_DOWN)));
            data.add(list);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    /**
     * up_down is not compared. For example, a stored search from A to B at 10:00 in one direction
     * makes the same search in the other direction report true.
     */
    public boolean ifAlreadyExists(String src_value, String dst_value, String time){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // values are bound as arguments; String.valueOf keeps null matching the text 'null'
        Cursor cursor = sqLiteDatabase.rawQuery("select * from "+TABLE_NAME + " where " + SRC_VALUE +"=? AND "+DST_VALUE+"=? AND "+TIME+"=?",
                new String[]{String.valueOf(src_value), String.valueOf(dst_value), String.valueOf(time)});
        cursor.moveToFirst();
        boolean exists = !cursor.isAfterLast();
        cursor.close();
        return exists;
    }

}
