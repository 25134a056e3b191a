package com.evrotia.trainstatuslivenew.irctc;

import android.app.Activity;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches a train's route schedule into rowdata, one map per station with the keys "from", "to"
 * and "stationname".
 */
public class EvrotiaRetroFit {

    public void routeschedule(Activity activity, ListView list, List<HashMap<String, String>> rowdata) {
    }
}
