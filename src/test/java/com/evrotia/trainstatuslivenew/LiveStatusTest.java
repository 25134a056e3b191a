/*
 * Checks the live-status entry and result screens. The entry screen refuses a train that is not in
 * the full "NAME - NUMBER" form. The result lists the run's stations and marks the current one,
 * and the Yesterday radio switches to the other run. With the stored API link pointed at a dead
 * path, the result still shows the run, while an unknown train shows the error view. open builds a
 * result screen and waits for its progress bar to hide. row flattens one row into a string so rows
 * can be compared.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatus;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatusResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {
    @BeforeClass
    public static void servers() {
        // 23:00: the run that left Mumbai today at 17:00 is past Vadodara; yesterday's has reached New Delhi.
        System.setProperty("standin.clock", "2024-03-06T23:00");
        StandInServers.start();
    }

    @AfterClass
    public static void unpin() {
        System.clearProperty("standin.clock");
    }

    @Test
    public void pickedTrainShowsTodaysRunAtItsCurrentStation_dayButtonsSwitchRuns() throws Exception {
        EvrotiaLiveStatus entry = Robolectric.buildActivity(EvrotiaLiveStatus.class).setup().get();
        TextView train = entry.findViewById(R.id.livestatus);
        train.setText("MUMBAI RAJ");
        entry.submit(null);
        // The partial name was not picked from the suggestions, so it is refused with this toast.
        assertEquals("Please select a train from the list", ShadowToast.getTextOfLatestToast());

        train.setText("MUMBAI RAJDHANI - 12951");
        entry.submit(null);
        // Two seconds of looper time pass any delay before the result screen starts, so the
        // started Intent can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final EvrotiaLiveStatusResult result = open(shadowOf(entry).getNextStartedActivity());
        assertEquals("12951: MUMBAI RAJDHANI", result.getSupportActionBar().getTitle().toString());
        // Seven stations on this run. Row 0 shows SRC in the arrival column because the run starts
        // there.
        assertEquals(7, list(result).getCount());
        assertEquals("MUMBAI CENTRAL SRC 17:00 3", row(result, 0));
        assertEquals("VADODARA JN 21:08 21:18 3 here", row(result, 3));

        // The click reloads the list in the background, so the old rows stay until the marker
        // moves. That is why the test waits on row 6 rather than asserting at once.
        result.findViewById(R.id.radioYesterday).performClick();
        Screens.waitUntil(() -> row(result, 6).endsWith("here"));
        assertEquals("NEW DELHI 08:32 DST 3 here", row(result, 6));
        // Once yesterday's run is shown, Vadodara loses the marker: only one row carries it.
        assertEquals("VADODARA JN 21:08 21:18 3", row(result, 3));

        // The controller is kept so that leaveDuringAdWait can pause, stop and destroy this screen
        // while the wait dialog is showing.
        final ActivityController<EvrotiaLiveStatus> left = Robolectric.buildActivity(EvrotiaLiveStatus.class).setup();
        Screens.leaveDuringAdWait(left, () -> left.get().submit(null));
    }

    @Test
    public void failingApiFallsBackToTheRunningStatusPage_bothFailingShowsTheErrorText() throws Exception {
        // Overwrites the stored "link_newlivestatus" preference before the screen is built. The
        // result screen's first request then goes to a path the servers do not serve, and the rows
        // below must come from the other source.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", 0).edit()
                .putString("link_newlivestatus", "https://api.indianrails.in/v1/newlivestatus/gone").commit();
        // The train goes under the "src" extra, as the entry screen passes it. buildActivity
        // supplies the component.
        EvrotiaLiveStatusResult fallback = open(new Intent().putExtra("src", "MUMBAI RAJDHANI - 12951"));
        assertEquals("VADODARA JN 21:08 21:18 3 here", row(fallback, 3));
        // The current row also carries a status line that names the station.
        View current = list(fallback).getView(3, null, (ListView) fallback.findViewById(R.id.livestatus_lv));
        assertEquals("Currently at VADODARA JN", ((TextView) current.findViewById(R.id.live_status)).getText().toString());

        EvrotiaLiveStatusResult none = open(new Intent().putExtra("src", "NO SUCH TRAIN - 99999"));
        // When nothing can be loaded, the error view is shown and the list card is removed from
        // layout.
        assertEquals(View.VISIBLE, none.findViewById(R.id.server_error).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.list_card).getVisibility());
    }

    private static EvrotiaLiveStatusResult open(Intent intent) throws InterruptedException {
        final EvrotiaLiveStatusResult result = Robolectric.buildActivity(EvrotiaLiveStatusResult.class, intent).setup().get();
        // Both the success path and the failure path must hide the progress bar, or waitUntil
        // gives up after 400 polls of 50 ms, about 20 s.
        Screens.waitUntil(() -> result.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return result;
    }

    private static ListAdapter list(EvrotiaLiveStatusResult result) {
        return ((ListView) result.findViewById(R.id.livestatus_lv)).getAdapter();
    }

    /** A station row as shown: name, scheduled arrival and departure, platform, and "here" when it is marked current. */
    private static String row(EvrotiaLiveStatusResult result, int position) {
        // A null convertView makes the adapter inflate a fresh row on each call, so this works
        // without the ListView being laid out.
        View row = list(result).getView(position, null, (ListView) result.findViewById(R.id.livestatus_lv));
        String shown = "";
        for (int id : new int[] {R.id.lslv_station_name, R.id.lslv_sch_arrival, R.id.lslv_sch_dep, R.id.lslv_platform}) {
            // Each field is followed by a space. An empty field leaves two spaces in a row, and an
            // expected string would have to match that.
            shown += ((TextView) row.findViewById(id)).getText() + " ";
        }
        // For a row that is not current, trim drops the trailing space: "VADODARA JN 21:08 21:18 3
        // " plus "" becomes "VADODARA JN 21:08 21:18 3".
        return (shown + (row.findViewById(R.id.pointer).getVisibility() == View.VISIBLE ? "here" : "")).trim();
    }
}
