/*
 * Wraps a SQLite database of Hyderabad metro data and answers station, route, distance, time and
 * fare queries over it. A caller runs createDatabase so the helper prepares the database, then
 * open, which sets mDb; every query method reads mDb, so open must come before any query. Results
 * come back as lists of string maps or as numbers turned into strings. Query methods log nothing
 * and mostly swallow SQLite errors, so a failure shows up as an empty list, a partial sum or zero
 * rather than an exception.
 */
package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaHyderabadDataAdapter {
    protected static final String TAG = "MTC_DataAdapter";

    private final Context mContext;
    private SQLiteDatabase mDb;
    private EvrotiaHyderabadDataHelper mDbHelper;
    public EvrotiaHyderabadDataAdapter(Context context) {
        this.mContext = context;
        // The helper is given the database file name and schema version 4, with no cursor factory.
        mDbHelper = new EvrotiaHyderabadDataHelper(mContext,"bhavilahyderabadmetro.db",null,4);
    }

    public EvrotiaHyderabadDataAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            // The IOException is logged and turned into an unchecked Error, so it is not caught as
            // an SQLException by callers.
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }
	public EvrotiaHyderabadDataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            // mDb is taken from getReadableDatabase after the helper's own handle is closed, so
            // close() on this adapter releases it through the same helper.
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLiteException mSQLException) {
            Log.e(TAG, "open >>"+ mSQLException.toString());
            // Unlike the query methods, open logs and rethrows, so a caller sees a failed open.
            throw mSQLException;
        }
        return this;
    }
	
    public void close() {
        mDbHelper.close();
    }

    public ArrayList<HashMap<String, String>> get_stations_list() {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        try {
            // Fetches stations S1 to S24 by listing each id; rows with other ids are left out, and
            // with no ORDER BY the row order is whatever SQLite returns.
            String sql ="SELECT SId,SNameEnglish,SNameTelugu,SNameHindi FROM STATIONS where SId = \"S1\" OR SId = \"S2\" OR SId = \"S3\" OR SId = \"S4\"" +
                    " OR SId = \"S5\" OR SId = \"S6\" OR SId = \"S7\" OR SId = \"S8\" OR SId = \"S9\" OR SId = \"S10\"" +
                    " OR SId = \"S11\" OR SId = \"S12\" OR SId = \"S13\" OR SId = \"S14\" OR SId = \"S15\" OR SId = \"S16\"" +
                    " OR SId = \"S17\" OR SId = \"S18\" OR SId = \"S19\" OR SId = \"S20\" OR SId = \"S21\" OR SId = \"S22\"" +
                    " OR SId = \"S23\" OR SId = \"S24\"";
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put("SId", cursor.getString(cursor.getColumnIndex("SId")));
                    map.put("SNameEnglish", cursor.getString(cursor.getColumnIndex("SNameEnglish")));
                    map.put("SNameTelugu", cursor.getString(cursor.getColumnIndex("SNameTelugu")));
                    map.put("SNameHindi", cursor.getString(cursor.getColumnIndex("SNameHindi")));

                    arrayList.add(map);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException ex) {

        }
        return arrayList;
    }
	
	public ArrayList<HashMap<String, String>> get_route(ArrayList<String> keys,String operation,String lang) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        try {
            // Keys are joined raw into the IN list, so each must already be a quoted SQL literal.
            // Only route R1 rows are kept, and operation is appended after ORDER BY, so "ASC" or
            // "DESC" sets the travel direction.
            String sql = "SELECT * FROM STATIONS INNER JOIN STATION_SEQUENCE on STATION_SEQUENCE.StationId = STATIONS.SId  WHERE SId IN (" + TextUtils.join(",", keys) + ") AND STATION_SEQUENCE.RouteId LIKE 'R1'" +
                    " ORDER BY STATION_SEQUENCE.SequenceNo "+operation;
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put("SId", cursor.getString(cursor.getColumnIndex("SId")));
                    // lang names the column to read, such as SNameEnglish; it is stored under
                    // "SName", the key both list adapters display.
                    map.put("SName", cursor.getString(cursor.getColumnIndex(lang)));
                    map.put("intersector", cursor.getString(cursor.getColumnIndex("IsIntersector")));
                    arrayList.add(map);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException ex) {

        }
        return arrayList;
    }
	
	public String get_distance(ArrayList<String> route){
        float distance = 0.0F;
        // Adds the distance of each consecutive pair, so ids A, B, C sum A→B and B→C; a pair with
        // no row adds nothing, and fewer than two ids give "0.0".
        for(int i=0;i<route.size()-1;i++) {
            try {
                String sql = "SELECT DistanceInKms FROM TIME_N_DISTANCE_B_W_STATIONS WHERE FromStationId LIKE "+route.get(i)+" AND ToStationId LIKE "+route.get(i+1);
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    distance += Float.parseFloat(cursor.getString(cursor.getColumnIndex("DistanceInKms")));
                }
                cursor.close();
            } catch (SQLiteException ex) {
                // On a SQLite error the sum so far is returned unrounded.
                return String.valueOf(distance);
            }
        }
        // Rounds to two decimals: 2.3456 becomes 234.56, rounds to 235 and divides back to 2.35.
        return String.valueOf((double)Math.round((double) distance * 100) / 100);
    }
	
	public String get_time(ArrayList<String> route){
        int time = 0;
        int i = 0;
        // Sums the travel seconds of each consecutive pair; a pair that fails or has no row is
        // skipped instead of ending the loop.
        while (i<route.size()-1) {
            try {
                String sql = "SELECT TimeInSec FROM TIME_N_DISTANCE_B_W_STATIONS WHERE FromStationId LIKE "+route.get(i)+" AND ToStationId LIKE "+route.get(i+1);
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    time += Integer.parseInt(cursor.getString(cursor.getColumnIndex("TimeInSec")));
                }
                cursor.close();
            } catch (SQLiteException ex) {

            }
            i++;
        }
        // add the halt times of the intermediate stations (drops both ends from a copy of the given list)
        if(route.size()>2){
            try {
                // The copy keeps the caller's list intact; for ids A, B, C, D only B and C remain,
                // adding their halt times while the two ends add none.
                route = new ArrayList<String>(route);
                route.remove(0);
                route.remove(route.size()-1);
                String sql = "SELECT SUM(HaltTimeInSec) FROM STATIONS WHERE SId IN (" + TextUtils.join(",", route) + ")";
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The column is read by the literal expression text, since the SUM has no
                    // alias.
                    time += Integer.parseInt(cursor.getString(cursor.getColumnIndex("SUM(HaltTimeInSec)")));
                }
            } catch (SQLiteException ex) {

            }
        }
        return String.valueOf(time);
    }
	
	public String get_fare(String distance){
        int fare = 0;
        try {
            // Picks the fare of the first row whose inclusive kilometre band contains distance;
            // distance is inserted as raw SQL, so a number string like get_distance's output fits,
            // and no match leaves the fare at 0.
            String sql = "SELECT FareInRupees FROM TRAIN_FARE WHERE FromDistanceInKms <= "+distance+" AND "+distance+" <= ToDistanceInKms";
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                fare=Integer.parseInt(cursor.getString(cursor.getColumnIndex("FareInRupees")));
            }
        } catch (SQLiteException ex) {

        }
        return String.valueOf(fare);
    }
	
	/**
	 * One name lookup runs for each station on route routeId, and names come back in the order the
	 * sequence table returns them.
	 */
	public ArrayList<String> get_route_stations(String routeId,String lang){
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            String sql ="SELECT StationId from STATION_SEQUENCE WHERE RouteId = \""+routeId+"\"";
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each name costs one get_station_name query, so a failed lookup puts null or
                    // the text "null" into the list.
                    arrayList.add(get_station_name(cursor.getString(cursor.getColumnIndex("StationId")),lang));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException ex) {

        }
        return arrayList;
    }

    public String get_station_name(String stationId,String lang){
        String name = null;
        try {
            // lang is used as the column name, as in get_route.
            String sql ="SELECT "+lang+" from STATIONS WHERE SId = \""+stationId+"\"";
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(lang));
            }
        } catch (SQLiteException ex) {
            // A SQLite error returns a real null, while a missing row returns the four-letter text
            // "null" from String.valueOf.
            return null;
        }
        return String.valueOf(name);
    }
}
