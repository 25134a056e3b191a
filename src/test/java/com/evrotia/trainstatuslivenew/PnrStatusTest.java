/*
 * Checks the PNR entry and result screens against the servers StandInServers starts. An empty PNR
 * is refused. A known PNR shows the journey fields and the passenger rows. The result's Live
 * Status, Route and Share buttons start the expected screens with the expected data. The second
 * test covers one and three passengers, and an unknown PNR that raises a Server Error dialog. open
 * waits for the progress bar to hide. passenger forces a RecyclerView layout so that view holders
 * exist.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaPnrStatus;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaPnrStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PnrStatusTest {
    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Test
    public void pnrShowsItsJourneyAndPassengersAndOpensLiveStatusRouteAndShare() throws Exception {
        EvrotiaPnrStatus entry = Robolectric.buildActivity(EvrotiaPnrStatus.class).setup().get();
        TextView pnr = entry.findViewById(R.id.pnr);
        // Set to "" explicitly, so the empty check fires whatever the field held after setup.
        pnr.setText("");
        entry.submit(null);
        assertEquals("PNR NO. field must not be empty", ShadowToast.getTextOfLatestToast());

        pnr.setText("4521789630");
        entry.submit(null);
        // Two seconds of looper time pass any delay before the result screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EvrotiaPnrStatusResult result = open(shadowOf(entry).getNextStartedActivity());
        assertEquals("MUMBAI RAJDHANI (12951)", text(result, R.id.trainname));
        assertEquals("MUMBAI CENTRAL (MMCT)", text(result, R.id.from));
        assertEquals("NEW DELHI (NDLS)", text(result, R.id.to));
        assertEquals("3A", text(result, R.id.cl));
        assertEquals("CHART PREPARED", text(result, R.id.chart));
        // Position 1 is the second passenger. One column holds the seat text, the other the
        // booking status.
        assertEquals("RAC 4", passenger(result, 1, R.id.pnr_seat_no));
        assertEquals("CNF/B5/22/SU", passenger(result, 1, R.id.pnr_class));

        result.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(result).getNextStartedActivity();
        assertEquals(EvrotiaLiveStatusResult.class.getName(), live.getComponent().getClassName());
        // Live status gets "NAME-NUMBER" with no spaces. The Route button below stores "NAME -
        // NUMBER" with spaces.
        assertEquals("MUMBAI RAJDHANI-12951", live.getStringExtra("src"));

        result.findViewById(R.id.Route).performClick();
        assertEquals(EvrotiaTimeTable.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // Route also stores the train in the "traincode" preference of the same file that the seat
        // tests write.
        assertEquals("MUMBAI RAJDHANI - 12951",
                result.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", 0).getString("traincode", null));

        result.findViewById(R.id.share).performClick();
        // Share starts a chooser, so the text is read from the Intent wrapped in EXTRA_INTENT.
        String shared = shadowOf(result).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        // Passengers are numbered from 1 in the text: position 1 becomes "Passenger 2", and each
        // passenger line ends with a newline.
        assertTrue(shared, shared.contains("Passenger 2: RAC 4 / CNF/B5/22/SU\n"));
        assertTrue(shared, shared.contains("CHART PREPARED"));
        // None of the fields may appear in the text as the word "null".
        assertFalse(shared, shared.contains("null"));

        final ActivityController<EvrotiaPnrStatus> left = Robolectric.buildActivity(EvrotiaPnrStatus.class).setup();
        Screens.leaveDuringAdWait(left, () -> left.get().submit(null));
    }

    @Test
    public void chartStatusComesFromTheLastRowWhateverThePassengerCount_unknownPnrIsAServerError() throws Exception {
        EvrotiaPnrStatusResult one = open(new Intent().putExtra("pnr", "2134567890"));
        assertEquals(1, passengers(one).getAdapter().getItemCount());
        // With a single passenger, that row is also the last one, and it supplies the chart
        // status.
        assertEquals("CHART NOT PREPARED", text(one, R.id.chart));

        EvrotiaPnrStatusResult three = open(new Intent().putExtra("pnr", "8604213579"));
        assertEquals(3, passengers(three).getAdapter().getItemCount());
        assertEquals("WL 9", passenger(three, 2, R.id.pnr_class));
        // With three passengers, the chart status still comes from the last row (index 2), not
        // from the first.
        assertEquals("CHART NOT PREPARED", text(three, R.id.chart));

        EvrotiaPnrStatusResult unknown = open(new Intent().putExtra("pnr", "1111111111"));
        // An unknown PNR raises an alert dialog titled Server Error instead of filling the fields.
        assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Route before any train is known opens the time table rather than crashing.
        unknown.findViewById(R.id.Route).performClick();
        assertEquals(EvrotiaTimeTable.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }

    private static EvrotiaPnrStatusResult open(Intent intent) throws InterruptedException {
        final EvrotiaPnrStatusResult result = Robolectric.buildActivity(EvrotiaPnrStatusResult.class, intent).setup().get();
        Screens.waitUntil(() -> result.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return result;
    }

    private static RecyclerView passengers(EvrotiaPnrStatusResult result) {
        return result.findViewById(R.id.mainactivityrecycle);
    }

    private static String passenger(EvrotiaPnrStatusResult result, int position, int id) {
        RecyclerView list = passengers(result);
        // measure(0, 0) passes UNSPECIFIED specs, and layout uses a fixed 1000 by 2000 box. The
        // RecyclerView binds holders only during layout, so without this
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // This fails with a NullPointerException if the position falls outside the rows laid out
        // in that 2000-pixel height.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String text(EvrotiaPnrStatusResult result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }
}
