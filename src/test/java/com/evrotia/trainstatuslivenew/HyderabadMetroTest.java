/*
 * Exercises the Hyderabad metro search and its route screen under Robolectric after
 * StandInServers.start. The first test checks the empty-source toast, the full station picker,
 * picking both stations by typing a prefix, and the route that the search starts. The second
 * builds the route screen straight from an intent with station ids and names. pick and open wrap
 * the waits: the picker must narrow to one row, and the route screen counts as loaded once its
 * fare text is non-empty.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.metro.hyderabad.EvrotiaHyderabadMetro;
import com.evrotia.trainstatuslivenew.metro.hyderabad.EvrotiaMetroRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HyderabadMetroTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void pickedTripShowsStationsDistanceTimeFareAndInterchange() throws Exception {
        final EvrotiaHyderabadMetro metro = Screens.fromHome(1, 1, EvrotiaHyderabadMetro.class);
        final View source = metro.findViewById(R.id.central_source_spinner);
        // The test waits for the field to have a click listener before tapping it, since the
        // picker opens from that listener.
        Screens.waitUntil(() -> source.hasOnClickListeners());

        metro.findViewById(R.id.btn_search_train).performClick();
        assertEquals("Enter source", ShadowToast.getTextOfLatestToast());

        source.performClick();
        Screens.idle();
        ListView all = metro.findViewById(R.id.stations_list_frag);
        assertEquals(24, all.getAdapter().getCount());
        assertEquals("Miyapur JNTU College", all.getAdapter().getItem(0) + " " + all.getAdapter().getItem(1));
        assertEquals("Dilsukhnagar", all.getAdapter().getItem(23));
        metro.findViewById(R.id.close_fragment).performClick();
        Screens.idle();
        pick(metro, source, "Kukat");
        pick(metro, metro.findViewById(R.id.central_destination_spinner), "Punja");
        // The typed prefix only filters the picker, but the field receives the full name of the
        // picked station.
        assertEquals("Kukatpally", ((EditText) source).getText().toString());
        metro.findViewById(R.id.btn_search_train).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The route screen is started after a delay, so the test waits until an intent is recorded
        // and then builds EvrotiaMetroRoutes from it itself.
        Screens.waitUntil(() -> shadowOf(metro).peekNextStartedActivity() != null);

        EvrotiaMetroRoutes routes = open(shadowOf(metro).getNextStartedActivity());
        ListView stations = routes.findViewById(R.id.metro_routes_lv);
        // The nine stops include both ends, with the Ameerpet interchange at index 7, just before
        // Punjagutta.
        assertEquals(9, stations.getCount());
        assertEquals("Kukatpally", text(stations, 0, R.id.bus_no));
        assertEquals("Ameerpet", text(stations, 7, R.id.bus_no));
        assertEquals("Punjagutta", text(stations, 8, R.id.bus_no));
        assertEquals("10.05", text(routes, R.id.distance));
        assertEquals("15", text(routes, R.id.time));
        assertEquals("Rs.40", text(routes, R.id.fare));
        assertEquals("1", text(routes, R.id.switches));
        assertEquals("Interchange at Ameerpet station", text(routes.findViewById(R.id.train_interchange_lv), 0, R.id.interchange_station));
    }

    @Test
    public void shortTripBackwardsStillShowsItsInterchange() throws Exception {
        // The ids and names are passed as given. The test expects three stops, one interchange and
        // its own distance, time and fare.
        Intent trip = new Intent().putExtra("src_id", "S21").putExtra("src_name", "Malakpet")
                .putExtra("dst_id", "S19").putExtra("dst_name", "Osmania Medical College");
        EvrotiaMetroRoutes routes = open(trip);
        ListView stations = routes.findViewById(R.id.metro_routes_lv);
        assertEquals(3, stations.getCount());
        assertEquals("Malakpet", text(stations, 0, R.id.bus_no));
        assertEquals("2.25", text(routes, R.id.distance));
        assertEquals("3", text(routes, R.id.time));
        assertEquals("Rs.15", text(routes, R.id.fare));
        assertEquals("1", text(routes, R.id.switches));
        assertEquals("Interchange at MG Bus Station station", text(routes.findViewById(R.id.train_interchange_lv), 0, R.id.interchange_station));
    }

    /** Taps a station field, narrows the picker with its search box and picks the one station left. */
    private static void pick(EvrotiaHyderabadMetro metro, View field, String typed) throws InterruptedException {
        field.performClick();
        Screens.idle();
        ((EditText) metro.findViewById(R.id.search_station)).setText(typed);
        final ListView list = metro.findViewById(R.id.stations_list_frag);
        // Requiring exactly one row makes performItemClick(null, 0, 0) pick the intended station.
        // A prefix that matches more stations would never satisfy this wait.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Screens.idle();
    }

    private static EvrotiaMetroRoutes open(Intent intent) throws InterruptedException {
        final EvrotiaMetroRoutes routes = Robolectric.buildActivity(EvrotiaMetroRoutes.class, intent).setup().get();
        // A non-empty fare is taken as the sign that the route has loaded, and the other fields
        // are read right after it.
        Screens.waitUntil(() -> text(routes, R.id.fare).length() > 0);
        return routes;
    }

    private static String text(EvrotiaMetroRoutes routes, int id) {
        return ((TextView) routes.findViewById(id)).getText().toString();
    }

    private static String text(ListView list, int row, int id) {
        // The row is inflated fresh with a null convertView, so rows outside the visible area can
        // be read too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
