/*
 * Drives the Kolkata metro search with a time filter, the train list it opens, the route of a
 * picked train, and the previous-search dialog. The train-list check asserts the first row exactly
 * and, for each later row, only that it departs after 10:17. The route check finds the source and
 * destination rows by the colour of their mark and a plain stop by its hidden mark.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.metro.kolkata.EvrotiaKolkataMetro;
import com.evrotia.trainstatuslivenew.metro.kolkata.EvrotiaKolkataMetroRoute;
import com.evrotia.trainstatuslivenew.metro.kolkata.EvrotiaMetroTrainDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KolkataMetroTest {
    @Test
    public void searchListsTrainsAfterTheHourWithFareOpensRouteAndReopensFromPreviousSearch() throws Exception {
        EvrotiaKolkataMetro search = Screens.fromHome(1, 2, EvrotiaKolkataMetro.class);
        ((TextView) search.findViewById(R.id.central_source_spinner)).setText("Shyambazar");
        ((TextView) search.findViewById(R.id.central_destination_spinner)).setText("Rabindra Sarobar");
        ((CheckBox) search.findViewById(R.id.cb_time)).setChecked(true);
        ((Spinner) search.findViewById(R.id.time_spinner)).setSelection(10);
        // With cb_time checked, time-spinner selection 10 gives the 10:00 filter, which shows up
        // again in the previous-search entry and the time extra.
        search.findViewById(R.id.btn_search_train).performClick();

        // every day type has its first train after 10:00 from Dakshineswar at 10:00: Shyambazar 10:17
        EvrotiaMetroTrainDetails details = Screens.follow(search, EvrotiaMetroTrainDetails.class);
        final ListView trains = details.findViewById(R.id.available_trains_list);
        Screens.waitUntil(() -> trains.getAdapter() != null);
        View row = trains.getAdapter().getView(0, null, trains);
        assertEquals("10:17", text(row, R.id.src_time));
        assertEquals("10:38", text(row, R.id.dst_time));
        assertEquals("Rs. 15", text(row, R.id.fare));
        for (int i = 1; i < trains.getAdapter().getCount(); i++) {
            String time = text(trains.getAdapter().getView(i, null, trains), R.id.src_time);
            // compareTo works on the zero-padded HH:mm strings, so string order matches time order
            // within one day. A later row at exactly 10:17 would fail.
            assertEquals(time, true, time.compareTo("10:17") > 0);
        }

        trains.performItemClick(row, 0, 0);
        EvrotiaKolkataMetroRoute route = Screens.follow(details, EvrotiaKolkataMetroRoute.class);
        final ListView stations = route.findViewById(R.id.route_list);
        Screens.waitUntil(() -> stations.getAdapter() != null);
        assertEquals(26, stations.getAdapter().getCount());
        assertMark(stations, 5, "Shyambazar", Color.GREEN);
        assertMark(stations, 18, "Rabindra Sarobar", Color.RED);
        // Position 6, the stop right after the source, must have its mark GONE.
        assertEquals(View.GONE, stations.getAdapter().getView(6, null, stations).findViewById(R.id.mark).getVisibility());

        search.findViewById(R.id.btn_prev_search).performClick();
        ListView previous = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Shyambazar -> Rabindra Sarobar (10:00)", previous.getAdapter().getItem(0));
        previous.performItemClick(null, 0, 0);
        Intent again = shadowOf(search).getNextStartedActivity();
        // The extras carry lower-case, underscore-joined station keys rather than display names,
        // plus an updown direction.
        assertEquals("shyambazar", again.getStringExtra("source_value"));
        assertEquals("rabindra_sarobar", again.getStringExtra("destination_value"));
        assertEquals("10:00", again.getStringExtra("time"));
        assertEquals("up", again.getStringExtra("updown"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertMark(ListView stations, int position, String name, int color) {
        View row = stations.getAdapter().getView(position, null, stations);
        assertEquals(name, text(row, R.id.route_station_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mark).getVisibility());
        // The cast requires the mark's background to be a ColorDrawable, and its colour is
        // compared as an ARGB int against the Color constants.
        assertEquals(color, ((ColorDrawable) row.findViewById(R.id.mark).getBackground()).getColor());
    }
}
