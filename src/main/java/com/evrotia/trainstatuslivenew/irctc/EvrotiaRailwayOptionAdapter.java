/*
 * Supplies the fixed grid labels, each shown in the grid_text view of the shared grid item layout.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrotia.trainstatuslivenew.R;

/**
 * Railway grid items, in the order of EvrotiaRailwayOptionGridView.railGridview's cases.
 */
public class EvrotiaRailwayOptionAdapter extends ArrayAdapter<String> {

    public EvrotiaRailwayOptionAdapter(Context context) {
        // A label's index is the position the grid reports on click, so inserting or reordering a
        // label changes which option every later position stands for.
        super(context, R.layout.evrotia_grid_item, R.id.grid_text, new String[]{
                "Find Trains", "Live Status", "PNR Status", "Train Fare", "Time Table",
                "Seat Availability", "Route/Schedule", "Seat Map", "Live Station", "Train Cancelled",
                "Train Rescheduled", "Train Diverted", "Platform Enquiry", "Coach Position", "All Trains"});
    }
}
