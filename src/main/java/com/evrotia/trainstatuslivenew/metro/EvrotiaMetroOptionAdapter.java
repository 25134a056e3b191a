/*
 * Supplies the four city labels for the metro grid in the shared grid item layout. A label's index
 * is the position the grid reports on click.
 */
package com.evrotia.trainstatuslivenew.metro;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrotia.trainstatuslivenew.R;

/**
 * Metro grid items, in the order of EvrotiaMetro.metroGrid's cases.
 */
public class EvrotiaMetroOptionAdapter extends ArrayAdapter<String> {

    public EvrotiaMetroOptionAdapter(Context context) {
        super(context, R.layout.evrotia_grid_item, R.id.grid_text, new String[]{
                "Bangalore", "Hyderabad", "Kolkata", "Mumbai"});
    }
}
