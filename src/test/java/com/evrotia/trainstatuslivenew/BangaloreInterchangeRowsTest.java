/*
 * Checks the Bangalore route adapter's line label, label colour and interchange icon for rows
 * built from a list of line names. The adapter helper turns each name into a row map, with
 * "Interchange" becoming the Majestic station on line "Interchange", and assertRow reads the three
 * outputs from the view that getView returns.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaCustomAdapterMetroRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BangaloreInterchangeRowsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Expected colour of a row that changes lines; plain is the secondary text colour every other
     * row should show.
     */
    private final int red = Color.parseColor("#ff061c");
    private final int plain = context.getResources().getColor(R.color.text_secondary);

    @Test
    public void changingLinesMarksTheInterchangeAndARecycledRowLosesTheMark() {
        EvrotiaCustomAdapterMetroRoute purpleToGreen = adapter("Purple", "Interchange", "Green");
        // A null convert view makes the adapter inflate a fresh row.
        View row = purpleToGreen.getView(1, null, null);
        assertRow(row, "Interchange from Purple to Green Line", red, View.VISIBLE);
        // Rebinding the interchange row's view for position 2 checks that both the red colour and
        // the visible icon are reset when a view is recycled.
        assertRow(purpleToGreen.getView(2, row, null), "Green Line", plain, View.GONE);
        assertRow(adapter("Green", "Interchange", "Purple").getView(1, null, null), "Interchange from Green to Purple Line", red, View.VISIBLE);
    }

    @Test
    public void passingThroughOrStartingAtTheInterchangeKeepsTheLine() {
        // Entering and leaving on the same line is not a change, so the row keeps the plain line
        // label.
        assertRow(adapter("Purple", "Interchange", "Purple").getView(1, null, null), "Purple Line", plain, View.GONE);
        // At the first or last row only one neighbouring line exists, so the interchange row takes
        // that neighbour's line label.
        assertRow(adapter("Interchange", "Green").getView(0, null, null), "Green Line", plain, View.GONE);
        assertRow(adapter("Green", "Interchange").getView(1, null, null), "Green Line", plain, View.GONE);
    }

    private EvrotiaCustomAdapterMetroRoute adapter(String... lines) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (String line : lines) {
            HashMap<String, String> row = new HashMap<>();
            // Only the interchange row carries the Majestic station name; every other row gets a
            // name built from its line.
            row.put("station", line.equals("Interchange") ? "Nadaprabhu Kempegowda Station, Majestic" : line + " station");
            row.put("line", line);
            rows.add(row);
        }
        return new EvrotiaCustomAdapterMetroRoute(rows, context);
    }

    /**
     * man is the expected visibility of the interchange_man view.
     */
    private static void assertRow(View row, String line, int colour, int man) {
        TextView text = row.findViewById(R.id.route_station_line);
        assertEquals(line, text.getText().toString());
        assertEquals(colour, text.getCurrentTextColor());
        assertEquals(man, row.findViewById(R.id.interchange_man).getVisibility());
    }
}
