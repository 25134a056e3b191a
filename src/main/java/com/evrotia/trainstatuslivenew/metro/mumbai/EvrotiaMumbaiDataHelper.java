package com.evrotia.trainstatuslivenew.metro.mumbai;

import android.content.Context;
import android.database.Cursor;

import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaBangaloreDataHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Mumbai metro timetable (Line 1, Versova - Andheri - Ghatkopar), built on first use from the SQL text in assets
 * named after it. Table metro has a row per train run and an "HH:mm" column per station.
 */
public class EvrotiaMumbaiDataHelper extends EvrotiaBangaloreDataHelper {

    public EvrotiaMumbaiDataHelper(Context context) {
        // The name is fixed, so the asset read is evrotiaMumbaiMetro.sql.
        super(context, "evrotiaMumbaiMetro.db", null, 1);
    }

    /**
     * The runs from column src to column dst leaving src at or after time ("HH:mm"), as the rows of
     * EvrotiaCustomAdapter; from and to are the stations' names.
     */
    public ArrayList<HashMap<String, String>> get_trains(String src, String dst, String from, String to, String time) {
        try {
            // Builds the file on the first call only; later calls find it already there.
            createDataBase();
        } catch (IOException e) {
            // Thrown as an Error, which a catch of Exception does not catch.
            throw new Error("UnableToCreateDatabase");
        }
        ArrayList<HashMap<String, String>> trains = new ArrayList<>();
        // Every run is read and filtered in Java because the columns to compare are chosen by the
        // caller.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM metro", null);
        while (c.moveToNext()) {
            // Times compare as text, which orders correctly for zero-padded "HH:mm". With time
            // "08:00", a run at src "08:15" and dst "08:40" is kept; dst "07:50" would mean the
            // other direction.
            String src_time = c.getString(c.getColumnIndex(src));
            String dst_time = c.getString(c.getColumnIndex(dst));
            // a run goes the searched way when it reaches dst after src
            if (src_time.compareTo(time) >= 0 && dst_time.compareTo(src_time) > 0) {
                HashMap<String, String> train = new HashMap<>();
                train.put("train_source_time", src_time);
                train.put("train_destination_time", dst_time);
                train.put("from", from);
                train.put("to", to);
                train.put("train_starting_from", c.getString(c.getColumnIndex("starting_from")));
                train.put("train_ending_at", c.getString(c.getColumnIndex("ending_at")));
                train.put("train_speed", c.getString(c.getColumnIndex("speed")));
                train.put("train_cars", c.getString(c.getColumnIndex("cars")));
                trains.add(train);
            }
        }
        c.close();
        // Closed after each search; the next search opens it again.
        close();
        return trains;
    }
}
