/*
 * Mumbai metro search screen. onCreate loads the station names, their column values and the hour
 * lists from resources and wires the two buttons. search validates the typed names, records the
 * search in history and lists the matching runs. showPrevSearch reads this screen's saved searches
 * and replays the chosen one through the same search method. Station names and values are parallel
 * arrays, so a name's index in stations_list picks its column in station_values.
 */
package com.evrotia.trainstatuslivenew.metro.mumbai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Mumbai metro screen: the trains between two stations from a chosen hour, listed with EvrotiaCustomAdapter. Each
 * search is kept in EvrotiaHistory_SearchTrain under this screen's tag and offered again under Previous search.
 */
public class EvrotiaMumbaiMetro extends EvrotiaBaseActivity {
    /**
     * Tag that keeps this screen's rows apart from other screens' rows in the shared history
     * store.
     */
    static final String CLASS_FROM = "EvrotiaMumbaiMetro";
    AutoCompleteTextView source_et, destination_et;
    Spinner time_spinner;
    ListView trains_list;
    List<String> stations_list, time_value_list;
    String[] station_values;
    EvrotiaHistory_SearchTrain history;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_mumbai_metro);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Mumbai metro");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        history = new EvrotiaHistory_SearchTrain(this);
        // stations_list and station_values must line up index for index, and time_value_list must
        // line up with the R.array.time labels that the spinner shows.
        stations_list = Arrays.asList(getResources().getStringArray(R.array.mumbai_metro_stations));
        station_values = getResources().getStringArray(R.array.mumbai_metro_stations_values);
        time_value_list = Arrays.asList(getResources().getStringArray(R.array.time_value));

        source_et = (AutoCompleteTextView) findViewById(R.id.central_source_spinner);
        // A threshold of 1 offers suggestions from the first typed character.
        source_et.setThreshold(1);
        source_et.setAdapter(new ArrayAdapter<>(this, R.layout.evrotia_spinner_item, stations_list));
        destination_et = (AutoCompleteTextView) findViewById(R.id.central_destination_spinner);
        destination_et.setThreshold(1);
        destination_et.setAdapter(new ArrayAdapter<>(this, R.layout.evrotia_spinner_item, stations_list));

        time_spinner = (Spinner) findViewById(R.id.time_spinner);
        time_spinner.setAdapter(new ArrayAdapter<>(this, R.layout.evrotia_spinner_item, getResources().getStringArray(R.array.time)));
        // Preselects the current hour: at 14:37 it looks up "14:00". If that value is missing from
        // time_value_list, indexOf returns -1.
        time_spinner.setSelection(time_value_list.indexOf(new SimpleDateFormat("HH").format(new Date()) + ":00"));
        trains_list = (ListView) findViewById(R.id.available_trains_list);

        findViewById(R.id.btn_search_train).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Input is trimmed so that a stray space does not fail the name match. The time
                // passed is the value behind the selected label, not the label itself.
                search(source_et.getText().toString().trim(), destination_et.getText().toString().trim(),
                        time_value_list.get(time_spinner.getSelectedItemPosition()));
            }
        });
        findViewById(R.id.btn_prev_search).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPrevSearch();
            }
        });
    }

    void search(String source, String destination, String time) {
        // The checks run in order and stop at the first failure, so only one message shows; equal
        // names are rejected before the list lookups.
        if (source.isEmpty()) {
            Toast.makeText(this, "Enter source", Toast.LENGTH_LONG).show();
        } else if (destination.isEmpty()) {
            Toast.makeText(this, "Enter destination", Toast.LENGTH_LONG).show();
        } else if (source.equals(destination)) {
            Toast.makeText(this, "Source and Destination can't be same", Toast.LENGTH_LONG).show();
        } else if (stations_list.indexOf(source) == -1) {
            Toast.makeText(this, "Invalid source", Toast.LENGTH_LONG).show();
        } else if (stations_list.indexOf(destination) == -1) {
            Toast.makeText(this, "Invalid destination", Toast.LENGTH_LONG).show();
        } else {
            // Maps each typed name to its column value: the name at index 3 of stations_list uses
            // station_values[3].
            String src = station_values[stations_list.indexOf(source)];
            String dst = station_values[stations_list.indexOf(destination)];
            try {
                // A search identical to a saved one is not stored again. A JSON failure only skips
                // saving, and the results are still listed.
                if (!history.ifAlreadyExists(CLASS_FROM, source, destination, src, dst, time)) {
                    history.addData(CLASS_FROM, source, destination, src, dst, time);
                }
            } catch (JSONException e) {
                Toast.makeText(this, "DATA NOT SAVED", Toast.LENGTH_LONG).show();
            }
            // The helper builds the database on first use, reads every run and closes itself
            // before the list adapter receives the rows.
            trains_list.setAdapter(new EvrotiaCustomAdapter(new EvrotiaMumbaiDataHelper(this).get_trains(src, dst, source, destination, time), this));
        }
    }

    void showPrevSearch() {
        // rows are sno, class_from, src, dst, src_value, dst_value, time; newest first
        final ArrayList<ArrayList<String>> data = history.getAllData(CLASS_FROM);
        // Reversing the list puts the newest search first, and because the dialog entries are
        // added in this same order, the tapped index selects the matching row.
        Collections.reverse(data);
        if (data.isEmpty()) {
            Toast.makeText(this, "No previous search", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.evrotia_item_prev_search, R.id.txt);
        for (ArrayList<String> row : data) {
            // Each entry reads "source -> destination (time)", taken from columns 2, 3 and 6 of
            // the row.
            arrayAdapter.add(row.get(2) + " -> " + row.get(3) + " (" + row.get(6) + ")");
        }
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle("Previous search")
                .setNegativeButton("Cancel", null)
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> row = data.get(which);
                        source_et.setText(row.get(2));
                        destination_et.setText(row.get(3));
                        // The fields are restored before searching, so the screen shows the inputs
                        // of the replayed search.
                        time_spinner.setSelection(time_value_list.indexOf(row.get(6)));
                        search(row.get(2), row.get(3), row.get(6));
                    }
                }).show();
    }
}
