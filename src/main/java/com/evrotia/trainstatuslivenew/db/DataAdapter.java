package com.evrotia.trainstatuslivenew.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read access to the railway database of stations and trains. Call createDatabase and then open
 * before running any query.
 */
public class DataAdapter {

	private final DataHelper mDbHelper;
	private SQLiteDatabase mDb;

	public DataAdapter(Context context) {
		mDbHelper = new DataHelper(context);
	}

	public DataAdapter createDatabase() throws SQLException {
		mDbHelper.getWritableDatabase();
		return this;
	}

	public DataAdapter open() throws SQLException {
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
		Cursor cursor = mDb.rawQuery("SELECT _id, train_no, src_code, dst_code, train_name || ' - ' || train_no"
				+ " FROM train ORDER BY train_name, train_no", null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Throws when the code is not a known station.
	 */
	public String getStationnameByCode(String stationCode) {
		Cursor cursor = mDb.rawQuery("SELECT name FROM station WHERE code = ?", new String[] { stationCode });
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Builds "railway.db" on first use from the SQL text in assets "railway.sql" (statements
	 * separated by a semicolon at a line end).
	 */
	private static class DataHelper extends SQLiteOpenHelper {
		private final Context mContext;

		DataHelper(Context context) {
			super(context, "railway.db", null, 1);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				InputStream in = mContext.getAssets().open("railway.sql");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				for (String statement : out.toString("UTF-8").split(";\n")) {
					if (statement.trim().length() > 0) {
						db.execSQL(statement);
					}
				}
			} catch (IOException e) {
				throw new SQLException("Unable to read railway.sql: " + e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
