/*
 * Drives the station search from the home grid, through the list of trains due at that station,
 * into one train's time table. The answers come from the servers that StandInServers starts. The
 * class setup pins the standin.clock property before starting them, so the rows and counts
 * asserted here hold only for that hour. The teardown clears the property and leaves the servers
 * running.
 */
package com.evrotia.trainstatuslivenew;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaStationStatus;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaStationStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveStationTest {
    @BeforeClass
    public static void servers() {
        // Tuesday 15:00 on the stand-in's clock: the trains due at a station depend on the hour.
        System.setProperty("standin.clock", "2024-03-05T15:00");
        StandInServers.start();
    }

    @AfterClass
    public static void clock() {
        // System properties are shared by the whole JVM, so clearing this keeps the pinned hour
        // from leaking into test classes that run afterwards.
        System.clearProperty("standin.clock");
    }

    @Test
    public void aStationListsTheTrainsDueThereAndARowOpensThatTrainsTimeTable() throws Exception {
        // Page 0, item 8 of the home grid must start EvrotiaStationStatus, or the class check
        // inside follow fails.
        EvrotiaStationStatus station = Screens.fromHome(0, 8, EvrotiaStationStatus.class);
        ((AutoCompleteTextView) station.findViewById(R.id.livestatus)).setText("NEW DELHI - NDLS");
        // submit is handed a null View; the test then takes the Intent it started and builds that
        // screen itself.
        station.submit(null);

        // visible() attaches the window so the ListView lays out real child rows, which
        // getChildAt(0) below needs.
        EvrotiaStationStatusResult result = Robolectric.buildActivity(EvrotiaStationStatusResult.class,
                shadowOf(station).getNextStartedActivity()).setup().visible().get();
        final ListView trains = result.findViewById(R.id.list);
        Screens.waitUntil(() -> trains.getAdapter() != null);
        // One more idle after the adapter appears lets the list lay out its children; without it
        // getChildAt(0) can return null.
        Screens.idle();
        assertEquals("Trains at NEW DELHI (NDLS) in next 4 hours", text(result.findViewById(R.id.title)));
        // 12724 at 16:00, 12302 at 16:50 and 12952 at 16:55, each leaving from here
        assertEquals(3, trains.getAdapter().getCount());
        View first = trains.getChildAt(0);
        assertEquals("12724 TELANGANA EXPRESS", text(first.findViewById(R.id.trainno)));
        assertEquals("16:00 - 05-Mar", text(first.findViewById(R.id.scheduledTime)));
        assertEquals("16:00 - 05-Mar", text(first.findViewById(R.id.estimatedTime)));
        assertEquals("RIGHT - TIME", text(first.findViewById(R.id.delay)));
        assertEquals("11", text(first.findViewById(R.id.platformNo)));

        // The route view inside the row starts the time table, not a click on the row itself.
        first.findViewById(R.id.route).performClick();
        EvrotiaTimeTable table = Screens.follow(result, EvrotiaTimeTable.class);
        final RecyclerView stops = table.findViewById(R.id.list);
        Screens.waitUntil(() -> stops.getAdapter() != null);
        assertEquals("TELANGANA EXPRESS - 12724", text(table.findViewById(R.id.trainname)));
        assertEquals(11, stops.getAdapter().getItemCount());
    }

    private static String text(View view) {
        // This cast means every id passed in must name a TextView.
        return ((TextView) view).getText().toString();
    }
}
