/*
 * Checks the cancelled, rescheduled and diverted train lists and the platform enquiry. Each screen
 * is opened with Screens.fromHome at a different position after StandInServers.start. Each list
 * test reads its first row through rows, then clicks that row and follows the started activity to
 * compare the title it shows. The static helpers rows, timeTableTitle and text are package-private
 * and also imported by CoachTrainsCurrentFareTest, so changing their signatures or waits affects
 * both classes.
 */
package com.evrotia.trainstatuslivenew;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaPlatformEnquiry;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaRouteResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTraincancelled_pager;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTrainDiverted;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTrainRescheduled;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: today's cancelled, rescheduled and diverted trains and the platform enquiry, from the Railway grid. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionalTrainsTest {
    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Test
    public void cancelledTabsListTodaysTrainsAndARowOpensItsTimeTable() throws Exception {
        EvrotiaTraincancelled_pager pager = Screens.fromHome(0, 9, EvrotiaTraincancelled_pager.class);
        List<Fragment> tabs = pager.getSupportFragmentManager().getFragments();
        // The test reads tab 0 as fully cancelled and tab 1 as partly cancelled trains. Each tab's
        // list is awaited for at least one row before row 0 is inflated.
        View fully = rows(tabs.get(0).getView(), 1).getAdapter().getView(0, null, null);
        assertEquals("12809 (HOWRAH MAIL) CSMT HWH", text(fully, R.id.trainno) + " " + text(fully, R.id.Source) + " " + text(fully, R.id.Destination));
        View partly = rows(tabs.get(1).getView(), 1).getAdapter().getView(0, null, null);
        // The partly cancelled row also carries from and to fields, which are compared with their
        // trailing brackets exactly as displayed.
        assertEquals("11041 (MUMBAI CHENNAI EXPRESS) CSMT MAS WADI] MAS]", text(partly, R.id.trainno) + " " + text(partly, R.id.Source) + " " + text(partly, R.id.Destination) + " "
                + text(partly, R.id.from) + " " + text(partly, R.id.to));
        // timeTableTitle clicks the row and waits on the opened time table, so this also checks
        // the row's click handler.
        assertEquals("HOWRAH MAIL - 12809", timeTableTitle(pager, fully));
    }

    @Test
    public void rescheduledListShowsTheDelayAndARowOpensItsTimeTable() throws Exception {
        Activity list = Screens.fromHome(0, 10, EvrotiaTrainRescheduled.class);
        View row = rows(list.getWindow().getDecorView(), 1).getAdapter().getView(0, null, null);
        assertEquals("12723 (TELANGANA EXPRESS) HYB NDLS 02:30", text(row, R.id.trainno) + " " + text(row, R.id.Source) + " " + text(row, R.id.Destination) + " " + text(row, R.id.delay));
        assertEquals("TELANGANA EXPRESS - 12723", timeTableTitle(list, row));
    }

    @Test
    public void divertedRowOpensItsRouteAndThatItsLiveStatus() throws Exception {
        Activity list = Screens.fromHome(0, 11, EvrotiaTrainDiverted.class);
        View row = rows(list.getWindow().getDecorView(), 1).getAdapter().getView(0, null, null);
        assertEquals("12839 CHENNAI MAIL HWH MAS KHARAGPUR JN [KGP ]", text(row, R.id.trainno) + " " + text(row, R.id.Source) + " " + text(row, R.id.Destination) + " " + text(row, R.id.divertedfrom));
        // Unlike the other lists, a diverted row opens EvrotiaRouteResult rather than the time
        // table.
        row.performClick();
        Activity route = Screens.follow(list, EvrotiaRouteResult.class);
        // The returned list is discarded; the call is made only to wait for at least eight stops
        // before the title is read.
        rows(route.getWindow().getDecorView(), 8);
        assertEquals("CHENNAI MAIL - 12839", text(route.getWindow().getDecorView(), R.id.trainname));
        route.findViewById(R.id.Live_Status).performClick();
        EvrotiaLiveStatusResult live = Screens.follow(route, EvrotiaLiveStatusResult.class);
        // The live-status title puts the number first with a colon, the reverse of the route
        // title's "NAME - number".
        assertEquals("12839: CHENNAI MAIL", live.getSupportActionBar().getTitle());
    }

    @Test
    public void platformEnquiryNamesThePlatformAtAStationOfTheTrain() throws Exception {
        EvrotiaPlatformEnquiry enquiry = Screens.fromHome(0, 12, EvrotiaPlatformEnquiry.class);
        AutoCompleteTextView train = enquiry.findViewById(R.id.pe_train_no);
        train.setText("12951 RAJDHANI");
        enquiry.submit_train_no(train);
        // Text not in the "NAME - number" form is rejected with this toast.
        assertEquals("Please select a train from the list", ShadowToast.getTextOfLatestToast());

        train.setText("MUMBAI RAJDHANI - 12951");
        enquiry.submit_train_no(train);
        // Advancing two seconds runs the work the submit delayed, before the test starts waiting
        // for the station spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final Spinner stations = enquiry.findViewById(R.id.pe_train_stations);
        Screens.waitUntil(() -> stations.getAdapter() != null);
        assertEquals("KOTA JN", stations.getAdapter().getItem(6));
        stations.setSelection(6);
        // Idling after setSelection lets the selection listener fill the platform text for KOTA
        // JN.
        Screens.idle();
        assertEquals("Train No. 12951 is expected on Platform No. 1 at KOTA JN",
                text(enquiry.getWindow().getDecorView(), R.id.platform_details_trainname));
    }

    /**
     * Finds the view with id list under screen and waits through Screens.waitUntil until it has an
     * adapter with at least atLeast items. With atLeast set to 1 this simply waits for data.
     */
    static ListView rows(View screen, final int atLeast) throws InterruptedException {
        final ListView list = screen.findViewById(R.id.list);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast);
        return list;
    }

    /**
     * Clicks row, follows list to the EvrotiaTimeTable it started, and returns the title once it
     * is non-empty. list must be the activity that started the time table, or follow finds
     * nothing.
     */
    static String timeTableTitle(Activity list, View row) throws InterruptedException {
        row.performClick();
        final Activity table = Screens.follow(list, EvrotiaTimeTable.class);
        final TextView title = table.findViewById(R.id.trainname);
        Screens.waitUntil(() -> title.getText().length() > 0);
        return title.getText().toString();
    }

    /**
     * The cast requires id to name a TextView under view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
