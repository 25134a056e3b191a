package com.evrotia.trainstatuslivenew.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaBangaloreDataHelper;

import java.io.IOException;

/**
 * Read access to the railway database of stations and trains. Call createDatabase and then open
 * before running any query.
 */
public class DataAdapter {

	private final EvrotiaBangaloreDataHelper mDbHelper;
	private SQLiteDatabase mDb;

	public DataAdapter(Context context) {
		// The same builder as the metro databases: "railway.db" from the SQL text in assets "railway.sql".
		mDbHelper = new EvrotiaBangaloreDataHelper(context, "railway.db", null, 1);
	}

	public DataAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException e) {
			// Wrapped in android's unchecked SQLException so that callers can chain
			// createDatabase().open() without handling a checked exception.
			throw new SQLException("Unable to read railway.sql: " + e);
		}
		return this;
	}

	public DataAdapter open() throws SQLException {
		// Must follow createDatabase: if the file is missing, building it needs the SQL text that
		// createDatabase loads.
		mDb = mDbHelper.getReadableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Every train, with the cursor already on its first row. Column 4 reads "NAME - NUMBER".
	 */
	public Cursor getTrainname() {
		// Callers read by index: 1 is train_no, 2 and 3 are the station codes, 4 is the label.
		Cursor cursor = mDb.rawQuery("SELECT _id, train_no, src_code, dst_code, train_name || ' - ' || train_no"
				+ " FROM train ORDER BY train_name, train_no", null);
		// On an empty table moveToFirst returns false and the cursor has no current row.
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Throws when the code is not a known station.
	 */
	public String getStationnameByCode(String stationCode) {
		// The code is bound as a parameter, so quotes in it need no escaping.
		Cursor cursor = mDb.rawQuery("SELECT name FROM station WHERE code = ?", new String[] { stationCode });
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			// Closed in finally, so the cursor is released even when reading the name throws.
			cursor.close();
		}
	}
}
