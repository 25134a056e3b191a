package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Bangalore metro database (and, through subclasses and DataAdapter, the other cities' and the railway
 * database), built on first use from the SQL text in assets named after it
 * ("name.db" from "name.sql", statements separated by a semicolon at a line end).
 */
public class EvrotiaBangaloreDataHelper extends SQLiteOpenHelper {
    private final Context mContext;
    private String mSql;

    public EvrotiaBangaloreDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public void createDataBase() throws IOException {
        // The database is built only when its file is missing. An existing file is opened as it
        // is, and onUpgrade does nothing, so a changed .sql never reaches it.
        if (!mContext.getDatabasePath(getDatabaseName()).exists()) {
            InputStream in = mContext.getAssets().open(getDatabaseName().replace(".db", ".sql"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The text is read whole before the database opens, because onCreate needs it.
            mSql = out.toString("UTF-8");
            // Opening the missing file runs onCreate with mSql. Closing afterwards makes later
            // opens start from the finished file.
            getWritableDatabase();
            close();
        }
    }

    public void openDataBase() {
        getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements split only at a semicolon followed by a newline, so a semicolon inside a
        // line, as in a string value, stays in its statement.
        for (String statement : mSql.split(";\n")) {
            // Skips the blank piece after the last ";\n" and any blank lines between statements.
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
