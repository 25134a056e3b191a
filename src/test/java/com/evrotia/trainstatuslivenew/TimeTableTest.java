/*
 * Robolectric tests of the timetable flow. A train chosen on the search screen is submitted, and
 * the intent that submit records builds the timetable activity. That activity's title, running-day
 * ovals and stop rows are then checked against the answers StandInServers gives. The same test
 * follows the live-status button into EvrotiaLiveStatusResult, then hands a fresh search screen to
 * Screens.leaveDuringAdWait. A second test starts the timetable with no intent and expects the
 * no-data alert. Each screen is built from the intent the previous one recorded through
 * shadowOf(...).getNextStartedActivity(), so the steps only work in this order.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable_ActivityEvrotia;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
    @BeforeClass
    public static void servers() {
        // Runs once, before either test builds an activity, so the servers are up before any
        // screen is created.
        StandInServers.start();
    }

    @Test
    public void aTrainFromTheListShowsItsDaysAndStopsAndOpensItsOwnLiveStatus() throws Exception {
        // Screens.fromHome returns the timetable search screen; submit is called with a null view
        // here and again further down.
        EvrotiaTimeTable_ActivityEvrotia search = Screens.fromHome(0, 4, EvrotiaTimeTable_ActivityEvrotia.class);
        ((AutoCompleteTextView) search.findViewById(R.id.trainname)).setText("PUNE DURONTO - 12263");
        search.submit(null);

        // getNextStartedActivity hands over the intent that submit recorded, so the timetable is
        // built with the same extras the app would have launched it with.
        final EvrotiaTimeTable table = Robolectric.buildActivity(EvrotiaTimeTable.class,
                shadowOf(search).getNextStartedActivity()).setup().visible().get();
        final RecyclerView stops = table.findViewById(R.id.list);
        // The rows are read from the adapter below, so the test waits until the RecyclerView has
        // one before asserting.
        Screens.waitUntil(() -> stops.getAdapter() != null);
        // getChildAt only returns rows the RecyclerView has already laid out, so queued work runs
        // through Screens.idle before any row is read.
        Screens.idle();
        assertEquals("PUNE DURONTO - 12263", text(table.findViewById(R.id.trainname)));
        // background() compares the resource id each day's drawable was inflated from: 12263 must
        // show Tuesday and Friday green and Wednesday red.
        assertEquals(R.drawable.ovel_green, background(table.findViewById(R.id.tue)));
        assertEquals(R.drawable.ovel_green, background(table.findViewById(R.id.fri)));
        assertEquals(R.drawable.ovel_red, background(table.findViewById(R.id.wed)));
        // Five stops; the first row is checked for its departure time 11:10 and the second shows
        // VADODARA JN at 584 km.
        assertEquals(5, stops.getAdapter().getItemCount());
        assertEquals("PUNE JN", text(stops.getChildAt(0).findViewById(R.id.station)));
        assertEquals("11:10", text(stops.getChildAt(0).findViewById(R.id.dep)));
        assertEquals("VADODARA JN", text(stops.getChildAt(1).findViewById(R.id.station)));
        assertEquals("584", text(stops.getChildAt(1).findViewById(R.id.dist)));

        // The live-status button must launch EvrotiaLiveStatusResult, whose action bar title turns
        // the label around so the number comes first: 12263: PUNE DURONTO.
        table.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(table).getNextStartedActivity();
        assertEquals(EvrotiaLiveStatusResult.class.getName(), live.getComponent().getClassName());
        // create() alone is enough for the title to be set; the activity is never started or
        // resumed here.
        EvrotiaLiveStatusResult status = Robolectric.buildActivity(EvrotiaLiveStatusResult.class, live).create().get();
        assertEquals("12263: PUNE DURONTO", status.getSupportActionBar().getTitle().toString());

        // A new search screen built with no intent and set up, then handed to
        // Screens.leaveDuringAdWait together with its own submit call.
        final ActivityController<EvrotiaTimeTable_ActivityEvrotia> left = Robolectric.buildActivity(EvrotiaTimeTable_ActivityEvrotia.class).setup();
        Screens.leaveDuringAdWait(left, () -> left.get().submit(null));
    }

    @Test
    public void withNoTrainStoredTheDefaultNumberIsAsked() throws Exception {
        // Built without any intent, so no train is passed; the screen must end up showing an alert
        // whose message is checked below.
        Robolectric.buildActivity(EvrotiaTimeTable.class).setup();
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No data is available for this train.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Casts to TextView, so an id that names another kind of widget fails with ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Robolectric records which drawable resource a Drawable was inflated from, so backgrounds are
     * compared by resource id rather than by pixels.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
