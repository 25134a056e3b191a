package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaBangaloreDataHelper;

/**
 * The Kolkata transport database, built on first use from the SQL text in assets named after it.
 */
public class EvrotiaKolkataDataHelper extends EvrotiaBangaloreDataHelper {

    public EvrotiaKolkataDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Behaves exactly like its parent; the name passed selects both the database file and the
        // asset.
        super(context, name, factory, version);
    }
}
