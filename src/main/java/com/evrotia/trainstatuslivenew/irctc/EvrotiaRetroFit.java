package com.evrotia.trainstatuslivenew.irctc;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import com.evrotia.trainstatuslivenew.db.DataAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Fills rowdata with the trains of the app's railway database, one map per train with the keys
 * "stationname" ("NUMBER NAME"), "from" and "to" (the names of its first and last stations).
 */
public class EvrotiaRetroFit {

    public void routeschedule(Activity activity, ListView list, List<HashMap<String, String>> rowdata) {
        DataAdapter db = new DataAdapter(activity);
        // createDatabase comes before open so the file exists with its tables before anything is
        // read.
        db.createDatabase();
        db.open();
        Cursor cursor = db.getTrainname();
        // getTrainname leaves the cursor on its first row, so the body reads that row before
        // moveToNext is first called.
        do {
            String name = cursor.getString(4);
            HashMap<String, String> row = new HashMap<String, String>();
            // Cut at the last " - ", so a name that itself holds " - " stays whole. For example,
            // "A - B - 101" gives "A - B", and the row reads "101 A - B".
            row.put("stationname", cursor.getString(1) + " " + name.substring(0, name.lastIndexOf(" - ")));
            // Throws for a code that is not in table station.
            row.put("from", db.getStationnameByCode(cursor.getString(2)));
            row.put("to", db.getStationnameByCode(cursor.getString(3)));
            rowdata.add(row);
        } while (cursor.moveToNext());
        cursor.close();
        db.close();
    }
}
