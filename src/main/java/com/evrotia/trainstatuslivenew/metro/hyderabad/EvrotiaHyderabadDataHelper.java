package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaBangaloreDataHelper;

/**
 * The Hyderabad metro database, built on first use from the SQL text in assets named after it.
 */
public class EvrotiaHyderabadDataHelper extends EvrotiaBangaloreDataHelper {

    public EvrotiaHyderabadDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Adds nothing to its parent. The name passed in picks the .db file and its matching .sql
        // asset.
        super(context, name, factory, version);
    }
}
