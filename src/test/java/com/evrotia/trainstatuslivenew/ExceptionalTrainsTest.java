package com.evrotia.trainstatuslivenew;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaPlatformEnquiry;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaRouteResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaSelectionTab;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTraincancelled_pager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        Activity pager = open(9, EvrotiaTraincancelled_pager.class);
        List<Fragment> tabs = ((EvrotiaTraincancelled_pager) pager).getSupportFragmentManager().getFragments();
        View fully = rows(tabs.get(0).getView(), 1).getAdapter().getView(0, null, null);
        assertEquals("CSMT HWH", text(fully, R.id.Source) + " " + text(fully, R.id.Destination));
        View partly = rows(tabs.get(1).getView(), 1).getAdapter().getView(0, null, null);
        assertEquals("CSMT MAS WADI] MAS]", text(partly, R.id.Source) + " " + text(partly, R.id.Destination) + " "
                + text(partly, R.id.from) + " " + text(partly, R.id.to));
        assertEquals("HOWRAH MAIL - 12809", timeTableTitle(pager, fully));
    }

    @Test
    public void rescheduledListShowsTheDelayAndARowOpensItsTimeTable() throws Exception {
        Activity list = open(10, null);
        View row = rows(list.getWindow().getDecorView(), 1).getAdapter().getView(0, null, null);
        assertEquals("HYB NDLS 02:30", text(row, R.id.Source) + " " + text(row, R.id.Destination) + " " + text(row, R.id.delay));
        assertEquals("TELANGANA EXPRESS - 12723", timeTableTitle(list, row));
    }

    @Test
    public void divertedRowOpensItsRouteAndThatItsLiveStatus() throws Exception {
        Activity list = open(11, null);
        View row = rows(list.getWindow().getDecorView(), 1).getAdapter().getView(0, null, null);
        assertEquals("HWH MAS KHARAGPUR JN [KGP ]", text(row, R.id.Source) + " " + text(row, R.id.Destination) + " " + text(row, R.id.divertedfrom));
        row.performClick();
        Activity route = follow(list, EvrotiaRouteResult.class);
        rows(route.getWindow().getDecorView(), 8);
        assertEquals("CHENNAI MAIL - 12839", text(route.getWindow().getDecorView(), R.id.trainname));
        route.findViewById(R.id.Live_Status).performClick();
        Activity live = follow(route, EvrotiaLiveStatusResult.class);
        assertEquals("12839: CHENNAI MAIL", ((EvrotiaLiveStatusResult) live).getSupportActionBar().getTitle());
    }

    @Test
    public void platformEnquiryNamesThePlatformAtAStationOfTheTrain() throws Exception {
        Activity enquiry = open(12, EvrotiaPlatformEnquiry.class);
        AutoCompleteTextView train = enquiry.findViewById(R.id.pe_train_no);
        train.setText("12951 RAJDHANI");
        ((EvrotiaPlatformEnquiry) enquiry).submit_train_no(train);
        assertEquals("Please select a train from the list", ShadowToast.getTextOfLatestToast());

        train.setText("MUMBAI RAJDHANI - 12951");
        ((EvrotiaPlatformEnquiry) enquiry).submit_train_no(train);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final Spinner stations = enquiry.findViewById(R.id.pe_train_stations);
        Screens.waitUntil(() -> stations.getAdapter() != null);
        assertEquals("KOTA JN", stations.getAdapter().getItem(6));
        stations.setSelection(6);
        Screens.idle();
        assertEquals("Train No. 12951 is expected on Platform No. 1 at KOTA JN",
                text(enquiry.getWindow().getDecorView(), R.id.platform_details_trainname));
    }

    /** Taps a Railway grid item on the home screen and opens the screen it starts. */
    static Activity open(int position, Class<? extends Activity> expected) {
        EvrotiaSelectionTab home = Robolectric.buildActivity(EvrotiaSelectionTab.class).setup().get();
        GridView grid = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        Screens.idle();
        return follow(home, expected);
    }

    static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (expected != null) {
                assertEquals(expected, started);
            }
            return Robolectric.buildActivity(started, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static ListView rows(View screen, final int atLeast) throws InterruptedException {
        final ListView list = screen.findViewById(R.id.list);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast);
        return list;
    }

    static String timeTableTitle(Activity list, View row) throws InterruptedException {
        row.performClick();
        final Activity table = follow(list, EvrotiaTimeTable.class);
        final TextView title = table.findViewById(R.id.trainname);
        Screens.waitUntil(() -> title.getText().length() > 0);
        return title.getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
