/*
 * Reads station, route and fare data from a bundled SQLite database through a helper object. The
 * constructor only builds the helper; createDatabase and then open must run before any query,
 * because every query uses mDb, which only open assigns. Each query builds its SQL by
 * concatenating the given ids, so ids must be plain numeric text. The route and fare lookups share
 * one table layout: one row per source station keyed by Id, and one column per destination named B
 * plus its id.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaBangaloreDataAdapter {
    protected static final String TAG = "EvrotiaBangaloreDataAdapter";
    private final Context mContext;
    private EvrotiaBangaloreDataHelper mDbHelper;
    private SQLiteDatabase mDb;

    public EvrotiaBangaloreDataAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new EvrotiaBangaloreDataHelper(mContext, "evrotiaKolkatametro.db", null, 4);
    }

    public EvrotiaBangaloreDataAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            // The checked IOException becomes an unchecked Error, which ordinary Exception
            // handlers do not catch, so the caller in onCreate cannot recover from a failed
            // creation.
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    public EvrotiaBangaloreDataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            // The helper is opened and closed first; mDb is then set from getReadableDatabase, and
            // the query methods depend on that handle.
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(TAG, "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /*
     * return the bus_station list
     */
    public ArrayList<String> get_bus_stations_list() {
        ArrayList<String> bus_stations = new ArrayList<String>();
        try {
            String data_sql = "SELECT STATION FROM MasterTable";
            Cursor c = mDb.rawQuery(data_sql, null);
            // An empty table leaves the list empty. Names keep the row order of the query, and
            // EvrotiaBangaloreMetro treats each name's index plus one as that station's id.
            if (c != null && c.moveToFirst()) {
                do {
                    bus_stations.add(c.getString(c.getColumnIndex("STATION")));
                } while (c.moveToNext());
            }
            c.close();
            return bus_stations;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public HashMap<String, String> get_station_details_by_id(String Id) {
        try {
            String data_sql = "SELECT _id,STATION,Line,isParking from MasterTable where _id=" + Id;
            Cursor c = mDb.rawQuery(data_sql, null);
            if (c != null && c.moveToFirst()) {
                HashMap<String, String> station = new HashMap<String, String>();
                station.put("id", c.getString(c.getColumnIndex("_id")));
                station.put("station", c.getString(c.getColumnIndex("STATION")));
                station.put("line", c.getString(c.getColumnIndex("Line")));
                station.put("parking", c.getString(c.getColumnIndex("isParking")));
                // Only the first matching row is returned; null means no row has that _id.
                return station;
            } else
                return null;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public String get_route(String src_id, String dst_id) {
        try {
            // Example: src_id "3" and dst_id "7" give SELECT B7 from tbl_Route where Id = 3, and
            // the cell of column B7 is returned as text, or null when no row matches.
            String data_sql = "SELECT B" + dst_id + " from tbl_Route where Id = " + src_id;
            Cursor c = mDb.rawQuery(data_sql, null);
            if (c != null && c.moveToFirst())
                return c.getString(c.getColumnIndex("B" + dst_id));
            else
                return null;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public String get_fare(String src_id, String dst_id) {
        try {
            // Same row-per-source, column-per-destination lookup as get_route, read from the fare
            // table.
            String data_sql = "SELECT B" + dst_id + " from tbl_farechat where Id = " + src_id;
            Cursor c = mDb.rawQuery(data_sql, null);
            if (c != null && c.moveToFirst())
                return c.getString(c.getColumnIndex("B" + dst_id));
            else
                return null;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }
}
