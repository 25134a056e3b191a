/*
 * Walks the metro search screen, reached from page 1, item 3 of the home grid, through three
 * searches. The first uses the same station at both ends and is refused. The second is a morning
 * search that lists trains. The third is a late search that yields a single NO TRAIN row. The
 * previous-search dialog then reruns the earlier search. No servers are started in this class.
 * search sets both stations and the hour, then clicks. texts joins one row's seven columns with
 * single spaces.
 */
package com.evrotia.trainstatuslivenew;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.metro.mumbai.EvrotiaMumbaiMetro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MumbaiMetroTest {
    @Test
    public void searchesListTrainsFromTheHourOrNoTrainAndComeBackFromPreviousSearch() {
        EvrotiaMumbaiMetro mumbai = Screens.fromHome(1, 3, EvrotiaMumbaiMetro.class);
        ListView trains = mumbai.findViewById(R.id.available_trains_list);

        // The time spinner index is the hour: index 23 is later listed as "23:00".
        search(mumbai, "Andheri", "Andheri", 9);
        assertEquals("Source and Destination can't be same", ShadowToast.getTextOfLatestToast());

        search(mumbai, "Versova", "Ghatkopar", 9);
        // 28 trains from 09:00 on. Row 0 leaves at 09:00 and arrives 21 minutes later.
        assertEquals(28, trains.getAdapter().getCount());
        View row = trains.getAdapter().getView(0, null, trains);
        assertEquals("09:00 09:21 Versova Ghatkopar Versova to Ghatkopar 33 km/h 4", texts(row));

        search(mumbai, "Ghatkopar", "Andheri", 23);
        // With nothing running at that hour, the list holds one placeholder row rather than being
        // empty.
        assertEquals(1, trains.getAdapter().getCount());
        // trim removes the spaces left by the placeholder's empty columns.
        assertEquals("NO TRAIN Thank You Please search on different time.",
                texts(trains.getAdapter().getView(0, null, trains)).trim());

        mumbai.findViewById(R.id.btn_prev_search).performClick();
        ListView previous = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog shows the last two searches, newest first. Index 0 is the 23:00 search and
        // index 1 the 09:00 one.
        assertEquals(2, previous.getAdapter().getCount());
        assertEquals("Ghatkopar -> Andheri (23:00)", previous.getAdapter().getItem(0));
        // Picking entry 1 reruns Versova to Ghatkopar at 09:00. Row 1 then leaves 30 minutes after
        // row 0.
        previous.performItemClick(null, 1, 1);
        row = trains.getAdapter().getView(1, null, trains);
        assertEquals("09:30 09:51 Versova Ghatkopar Versova to Ghatkopar 33 km/h 4", texts(row));
    }

    private static void search(EvrotiaMumbaiMetro mumbai, String source, String destination, int hour) {
        ((TextView) mumbai.findViewById(R.id.central_source_spinner)).setText(source);
        ((TextView) mumbai.findViewById(R.id.central_destination_spinner)).setText(destination);
        ((Spinner) mumbai.findViewById(R.id.time_spinner)).setSelection(hour);
        mumbai.findViewById(R.id.btn_search_train).performClick();
    }

    private static String texts(View row) {
        String shown = "";
        for (int id : new int[]{R.id.list_item_from_time, R.id.list_item_to_time, R.id.list_item_from, R.id.list_item_to,
                R.id.list_item_train_route, R.id.list_item_speed, R.id.list_item_cars}) {
            shown += " " + ((TextView) row.findViewById(id)).getText();
        }
        // Every id is joined with a leading space, so substring(1) drops only the first one.
        return shown.substring(1);
    }
}
