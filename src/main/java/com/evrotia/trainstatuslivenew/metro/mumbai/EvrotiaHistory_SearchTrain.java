/*
 * Keeps a history of train searches in table search_train of the SQLite database HistoryDB, shared
 * by several screens through the class_from column. addData inserts one search, and getAllData
 * returns the searches tagged with one screen name. ifAlreadyExists checks all six stored values
 * so callers can avoid a duplicate row. SQLiteOpenHelper creates the table on first open, and
 * onUpgrade rebuilds it.
 */
package com.evrotia.trainstatuslivenew.metro.mumbai;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class EvrotiaHistory_SearchTrain extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "HistoryDB";
    private static final String TABLE_NAME = "search_train";
    private static final String SNO = "sno";
    /**
     * Tag naming the screen that saved a row; getAllData filters on it and ifAlreadyExists
     * compares it.
     */
    private static final String CLASS_FROM = "class_from";
    private static final String SRC = "src";
    private static final String DST = "dst";
    private static final String SRC_VALUE = "src_value";
    private static final String DST_VALUE = "dst_value";
    private static final String TIME = "time";

    public EvrotiaHistory_SearchTrain(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // sno is AUTOINCREMENT, so every insert gets a new, higher number. All other columns are
        // text with no uniqueness rule, so duplicates are kept out only by callers using
        // ifAlreadyExists.
        String createTableSql = "create table IF NOT EXISTS "+TABLE_NAME+" ("+SNO+" INTEGER PRIMARY KEY AUTOINCREMENT, "+CLASS_FROM+" text, "+SRC+" text, "+DST+" text, "+SRC_VALUE+" text, "+DST_VALUE+" text, "+TIME+" text)";
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping the table removes the history of every screen at once. With DATABASE_VERSION at
        // 1, this runs only once the version is raised.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns true whenever no exception was thrown; the row id from insert is not read. Because
     * the database is closed here, the next read or write reopens it.
     */
    public boolean addData(String class_from, String src, String dst, String src_value, String dst_value, String time) throws JSONException {
        boolean successful = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CLASS_FROM, class_from);
            values.put(SRC, src);
            values.put(DST, dst);
            values.put(SRC_VALUE, src_value);
            values.put(DST_VALUE, dst_value);
            values.put(TIME, time);

            db.insert(TABLE_NAME, null, values);
            db.close();
            successful = true;
        }catch (Exception e){
            successful = false;
        }
        return successful;
    }

    /**
     * Each inner list holds seven strings in column order: sno, class_from, src, dst, src_value,
     * dst_value, time. Rows tagged with another screen are left out, and a screen with no rows
     * gives an empty list.
     */
    public ArrayList<ArrayList<String>> getAllData(String screen){

        ArrayList<ArrayList<String>> data = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // value is bound as an argument; String.valueOf keeps null matching the text 'null'
        Cursor cursor = sqLiteDatabase.rawQuery("select * from "+TABLE_NAME+" where "+CLASS_FROM +" = ?",
                new String[]{String.valueOf(screen)});
        // moveToFirst on an empty result leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            ArrayList<String> list = new ArrayList<>();
            list.add(cursor.getString(cursor.getColumnIndex(SNO)));
            list.add(cursor.getString(cursor.getColumnIndex(CLASS_FROM)));
            list.add(cursor.getString(cursor.getColumnIndex(SRC)));
            list.add(cursor.getString(cursor.getColumnIndex(DST)));
            list.add(cursor.getString(cursor.getColumnIndex(SRC_VALUE)));
            list.add(cursor.getString(cursor.getColumnIndex(DST_VALUE)));
            list.add(cursor.getString(cursor.getColumnIndex(TIME)));
            data.add(list);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    /**
     * All six values must match, so the same route at a different time, or saved from another
     * screen, reports false.
     */
    public boolean ifAlreadyExists(String class_from, String src, String dst, String src_value, String dst_value, String time){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // values are bound as arguments; String.valueOf keeps null matching the text 'null'
        Cursor cursor = sqLiteDatabase.rawQuery("select * from "+TABLE_NAME + " where "+CLASS_FROM+"=?" + " AND " + SRC +"=?" + " AND " + DST +"=? AND "+SRC_VALUE+"=? AND "+DST_VALUE+"=? AND "+TIME+"=?",
                new String[]{String.valueOf(class_from), String.valueOf(src), String.valueOf(dst),
                        String.valueOf(src_value), String.valueOf(dst_value), String.valueOf(time)});
        cursor.moveToFirst();
        // True when the cursor holds at least one row.
        boolean exists = !cursor.isAfterLast();
        cursor.close();
        return exists;
    }

}
