/*
 * Reads a local SQLite database of bus, ferry, emergency-contact and metro tables and turns query
 * results into lists of strings or maps. open sets the shared mDb handle that every query method
 * reads, so it must run before any query, or mDb is still null. Each query method walks its cursor
 * row by row into a new ArrayList, returns an empty list when nothing matches, and rethrows any
 * SQLException unchanged.
 */
package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EvrotiaKolkataDataAdapter {

	protected static final String TAG = "EvrotiaKolkataDataAdapter";

	private final Context mContext;
	private SQLiteDatabase mDb;
	private EvrotiaKolkataDataHelper mDbHelper;

	public EvrotiaKolkataDataAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new EvrotiaKolkataDataHelper(mContext, "evrotiaKolkataTranport.db", null, 4);
	}

	public EvrotiaKolkataDataAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			// The IOException is logged and turned into an Error, so callers that catch only
			// Exception will not stop it.
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	public EvrotiaKolkataDataAdapter open() throws SQLException {
		try {
			// The helper's own open runs and is closed before getReadableDatabase supplies the
			// handle used by the queries.
			mDbHelper.openDataBase();
			mDbHelper.close();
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

	public ArrayList<String> get_bus_stations_list() {
		ArrayList<String> bus_stations = new ArrayList<String>();
		String query = "SELECT source,destination FROM bus_table";
		try {
			Cursor mCur = mDb.rawQuery(query, null);
			if (mCur != null && mCur.moveToFirst()) {
				do {

					// Each source and destination gets its first character upper-cased, so
					// "howrah" becomes "Howrah". It is added only if that exact string is not
					// already present, which leaves distinct names in first-seen order.
					if (bus_stations.indexOf(mCur.getString(mCur.getColumnIndex("SOURCE")).substring(0, 1).toUpperCase() + mCur.getString(mCur.getColumnIndex("SOURCE")).substring(1, mCur.getString(mCur.getColumnIndex("SOURCE")).length())) == -1) {
						bus_stations.add(mCur.getString(mCur.getColumnIndex("SOURCE")).substring(0, 1).toUpperCase() + mCur.getString(mCur.getColumnIndex("SOURCE")).substring(1, mCur.getString(mCur.getColumnIndex("SOURCE")).length()));
					}

					if (bus_stations.indexOf(mCur.getString(mCur.getColumnIndex("DESTINATION")).substring(0, 1).toUpperCase() + mCur.getString(mCur.getColumnIndex("DESTINATION")).substring(1, mCur.getString(mCur.getColumnIndex("DESTINATION")).length())) == -1) {
						bus_stations.add(mCur.getString(mCur.getColumnIndex("DESTINATION")).substring(0, 1).toUpperCase() + mCur.getString(mCur.getColumnIndex("DESTINATION")).substring(1, mCur.getString(mCur.getColumnIndex("DESTINATION")).length()));
					}

				} while (mCur.moveToNext());
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return bus_stations;
	}

	public ArrayList<HashMap<String, String>> get_bus_station_details(String src, String dst) {
		ArrayList<HashMap<String, String>> bus_stations = new ArrayList<HashMap<String, String>>();
		String query = "SELECT bus_number,ac,bus_operator,source,destination,via2 FROM bus_table where source = ? and destination = ?";
		try {
			// Both names are lower-cased before binding, so only rows stored in lower case can
			// match, and the capitalised names from get_bus_stations_list can be passed in
			// directly.
			Cursor mCur = mDb.rawQuery(query, new String[] { src.toLowerCase(), dst.toLowerCase() });
			if (mCur != null && mCur.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("bus_number", mCur.getString(mCur.getColumnIndex("bus_number")));
					map.put("ac", mCur.getString(mCur.getColumnIndex("ac")));
					map.put("bus_operator", mCur.getString(mCur.getColumnIndex("bus_operator")));
					// Unlike the other keys, these two are upper-case, so readers of the map must
					// use "SOURCE" and "DESTINATION".
					map.put("SOURCE", mCur.getString(mCur.getColumnIndex("SOURCE")));
					map.put("DESTINATION", mCur.getString(mCur.getColumnIndex("DESTINATION")));
					// via2 is stored with its first and last character dropped, so the column
					// value must be at least two characters long.
					map.put("via2", mCur.getString(mCur.getColumnIndex("via2")).substring(1, mCur.getString(mCur.getColumnIndex("via2")).length() - 1));
					bus_stations.add(map);
				} while (mCur.moveToNext());
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return bus_stations;
	}

	public ArrayList<HashMap<String, String>> get_ferry() {
		ArrayList<HashMap<String, String>> timetable = new ArrayList<HashMap<String, String>>();
		String query = "SELECT * FROM ferry_table";
		try {
			Cursor mCur = mDb.rawQuery(query, null);
			if (mCur != null && mCur.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("f_id", mCur.getString(mCur.getColumnIndex("f_id")));
					map.put("src", mCur.getString(mCur.getColumnIndex("src")));
					map.put("dest", mCur.getString(mCur.getColumnIndex("dest")));
					map.put("via", mCur.getString(mCur.getColumnIndex("via")));
					map.put("start_time", mCur.getString(mCur.getColumnIndex("start_time")));
					map.put("end_time", mCur.getString(mCur.getColumnIndex("end_time")));
					map.put("t_interval", mCur.getString(mCur.getColumnIndex("t_interval")));
					timetable.add(map);
				} while (mCur.moveToNext());
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return timetable;
	}

	public ArrayList<HashMap<String, String>> get_contacts(String type) {
		ArrayList<HashMap<String, String>> db_contacts = new ArrayList<HashMap<String, String>>();
		String query = "SELECT name,ph_no FROM emergency_no where ph_type = ?";
		try {
			// Only contacts whose ph_type equals type exactly are returned, each as a name and
			// ph_no pair.
			Cursor mCur = mDb.rawQuery(query, new String[] { type });
			if (mCur != null && mCur.moveToFirst()) {
				do {
					HashMap<String, String> bus_contact = new HashMap<String, String>();
					bus_contact.put("name", mCur.getString(mCur.getColumnIndex("name")));
					bus_contact.put("ph_no", mCur.getString(mCur.getColumnIndex("ph_no")));
					db_contacts.add(bus_contact);
				} while (mCur.moveToNext());
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return db_contacts;
	}

	public ArrayList<HashMap<String, String>> get_trains(String src, String dst, String currentTime, String direction) {
		ArrayList<HashMap<String, String>> timetable = new ArrayList<HashMap<String, String>>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		// The day name is formatted in English so the comparisons below hold whatever the device
		// language, and any weekday falls to "mtof".
		String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
		String dayType = null;
		if (day.equals("Saturday")) {
			dayType = "sat";
		} else if (day.equals("Sunday")) {
			dayType = "sun";
		} else {
			dayType = "mtof";
		}
		
		String query = null;
		String fare = null;
		
		try {
			// Station names are placed into the SQL as column names, so src and dst must be exact
			// column names in both metro_distance and metro.
			query = "SELECT " + src + "," + dst + " from metro_distance where attribute = \"" + "distance" + "\"";
			Cursor mCur = mDb.rawQuery(query, null);
			if (mCur != null && mCur.moveToFirst()) {
				float dist = 0.0f;
				do {
					// Negative differences are made positive, so direction does not matter. Values
					// 12.5 and 4.0 give 8.5 either way, which lands in the 5–10 slab and gives
					// fare "10". If several rows match, the last one decides.
					dist = Float.parseFloat(mCur.getString(mCur.getColumnIndex(src))) - Float.parseFloat(mCur.getString(mCur.getColumnIndex(dst)));
					if (String.valueOf(dist).contains("-")) {
						dist = Math.abs(dist);
					}
				} while (mCur.moveToNext());

				// fare slab by travelled distance
				if(dist > 0 && dist <= 5 ) {
					fare = "5";
				}else if(dist > 5 && dist <= 10){
					fare = "10";
				}else if(dist > 10 && dist <= 15){
					fare = "15";
				}else if(dist > 15 && dist <= 20){
					fare = "20";
				}else{
					fare = "25";
				}
			}
			mCur.close();
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}

		
		try {
			// Rows are filtered by day type and direction, and each row's src and dst columns hold
			// the times at the two stations.
			query = "SELECT " + src + "," + dst + " from metro where day_id = ? AND up_down = ?";
			Cursor mCur = mDb.rawQuery(query, new String[] { dayType, direction });
			if (mCur != null && mCur.moveToFirst()) {
				do {

					HashMap<String, String> train = new HashMap<String, String>();
					if (!mCur.getString(mCur.getColumnIndex(src)).trim().isEmpty() && !mCur.getString(mCur.getColumnIndex(dst)).trim().isEmpty()) {
						// With an empty currentTime every row with both times is listed, and
						// continue jumps straight to the moveToNext test, which skips the time
						// filter.
						if (currentTime.trim().isEmpty()) {
							train.put("src", mCur.getString(mCur.getColumnIndex(src)));
							train.put("dst", mCur.getString(mCur.getColumnIndex(dst)));
							train.put("fare", fare);
							timetable.add(train);
							continue;
						}
						try {
							// Times are compared as HH:mm, and only strictly later departures
							// pass: with currentTime "09:10", a "09:15" row is kept and a "09:10"
							// row is not. A time that fails to parse is logged and its row is
							// dropped.
							if (dateFormat.parse(mCur.getString(mCur.getColumnIndex(src))).after(dateFormat.parse(currentTime))) {
								train.put("src", mCur.getString(mCur.getColumnIndex(src)));
								train.put("dst", mCur.getString(mCur.getColumnIndex(dst)));
								train.put("fare", fare);
								timetable.add(train);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} while (mCur.moveToNext());
			}
			mCur.close();
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		
		return timetable;
	}
}
