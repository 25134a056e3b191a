/*
 * Drives the Bangalore metro search screen end to end under Robolectric. It checks the three
 * validation toasts, then a valid search, the route list that search opens, the fares screen
 * reached from that route, and the previous-search dialog that starts the route screen again. The
 * tap helper clicks a view, advances the main looper by two seconds and then calls Screens.idle,
 * so each click's delayed work has run before the test reads anything. toastAfterTap and rows
 * return results as plain strings for assertEquals.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaBangaloreMetro;
import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaFareDetails;
import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaMetroRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BangaloreMetroTest {
    @Test
    public void searchListsTheRouteWithItsInterchangeThenFaresAndPreviousSearch() throws Exception {
        EvrotiaBangaloreMetro metro = Screens.fromHome(1, 0, EvrotiaBangaloreMetro.class);
        AutoCompleteTextView from = metro.findViewById(R.id.central_source_spinner);
        AutoCompleteTextView to = metro.findViewById(R.id.central_destination_spinner);
        View search = metro.findViewById(R.id.btn_search_train);

        // With both fields empty the first tap gives only the source warning. The later steps
        // change one field at a time, so each toast checks one rule: same stations, then a
        // misspelt name.
        assertEquals("Enter Source", toastAfterTap(search));
        from.setText("Cubbon Park");
        to.setText("Cubbon Park");
        assertEquals("Source Destination can't be same", toastAfterTap(search));
        to.setText("Kuvempu Rd");
        assertEquals("Invalid destination", toastAfterTap(search));
        to.setText("Kuvempu Road");
        // Only this tap is expected to start the route screen, which Screens.follow picks up
        // below.
        tap(search);

        EvrotiaMetroRoute route = Screens.follow(metro, EvrotiaMetroRoute.class);
        final ListView list = route.findViewById(R.id.metro_route);
        // The route list's adapter is not set right away, so rows are read only once it exists.
        Screens.waitUntil(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Cubbon Park / Purple Line", "Vidhana Soudha / Purple Line", "Central College / Purple Line",
                "Nadaprabhu Kempegowda Station, Majestic / Interchange from Purple to Green Line",
                "Mantri Square Sampige Road / Green Line", "Srirampura / Green Line", "Kuvempu Road / Green Line"), rows(list));

        tap(route.findViewById(R.id.ll_fare));
        EvrotiaFareDetails fares = Screens.follow(route, EvrotiaFareDetails.class);
        final TextView token = fares.findViewById(R.id.token_price);
        Screens.waitUntil(() -> token.getText().length() > 0);
        assertEquals("Cubbon Park -> Kuvempu Road", ((TextView) fares.findViewById(R.id.from_to)).getText().toString());
        assertEquals("Rs.20.0/-", token.getText().toString());
        assertEquals("Rs.19.0/-", ((TextView) fares.findViewById(R.id.yearly_price)).getText().toString());
        assertEquals("Rs.450.0/-", ((TextView) fares.findViewById(R.id.group_price)).getText().toString());

        // The recent-search button is on the first metro screen, not the fares screen, and the
        // search made above is expected as item 0.
        tap(metro.findViewById(R.id.btn_recent_search));
        ListView previous = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Cubbon Park -> Kuvempu Road", previous.getAdapter().getItem(0));
        previous.performItemClick(null, 0, 0);
        Intent again = shadowOf(metro).getNextStartedActivity();
        assertEquals(EvrotiaMetroRoute.class.getName(), again.getComponent().getClassName());
        // The four extras are joined into one string so a single assertion checks both ids and
        // both names.
        assertEquals("5 Cubbon Park 14 Kuvempu Road", again.getStringExtra("src_id") + " " + again.getStringExtra("src_name")
                + " " + again.getStringExtra("dst_id") + " " + again.getStringExtra("dst_name"));
    }

    /** Taps, then waits out the ad gating's 2 s dialog and the failed ad that every second tap goes through. */
    private static void tap(View view) {
        view.performClick();
        // idleFor moves the main looper's clock forward and runs tasks posted with delays up to
        // two seconds; a plain idle would leave those tasks pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.idle();
    }

    private static String toastAfterTap(View view) {
        tap(view);
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so reading
            // does not depend on the ListView having laid out its children.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.route_station_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.route_station_line)).getText());
        }
        return rows;
    }
}
