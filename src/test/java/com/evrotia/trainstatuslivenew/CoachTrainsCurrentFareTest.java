/*
 * Covers four Railway screens under Robolectric, after StandInServers.start has run once for the
 * class: a picked train's coach order, the all-trains list and its time table, the current status
 * reached from the seat result, and the fare enquiry from that same seat result. Both seat tests
 * use seatResult, which commits the search state to the irctc shared preferences before it builds
 * EvrotiaSeatQueryResult. The preferences therefore have to be written before setup runs. Row
 * lookups and time-table titles come from helpers in ExceptionalTrainsTest and
 * SeatAvailabilityTest.
 */
package com.evrotia.trainstatuslivenew;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaCoachLocatorDetails;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaCurrentSeatQueryResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaFareQueryResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaPlatformEnquiry;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaRouteScheduleResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaSeatQueryResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.StandInServers;

import static com.evrotia.trainstatuslivenew.ExceptionalTrainsTest.rows;
import static com.evrotia.trainstatuslivenew.ExceptionalTrainsTest.text;
import static com.evrotia.trainstatuslivenew.ExceptionalTrainsTest.timeTableTitle;
import static com.evrotia.trainstatuslivenew.SeatAvailabilityTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 13: coach position and the trains list from the Railway grid; current status and fare enquiry from the seat result. */
@RunWith(RobolectricTestRunner.class)
public class CoachTrainsCurrentFareTest {
    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Test
    public void coachPositionShowsThePickedTrainsCoachOrder() throws Exception {
        Activity pick = Screens.fromHome(0, 13, EvrotiaPlatformEnquiry.class);
        AutoCompleteTextView train = pick.findViewById(R.id.pe_train_no);
        train.setText("MUMBAI RAJDHANI - 12951");
        ((EvrotiaPlatformEnquiry) pick).submit_train_no(train);
        Activity coaches = Screens.follow(pick, EvrotiaCoachLocatorDetails.class);
        ListView list = coaches.findViewById(R.id.coach_list_view);
        Screens.waitUntil(() -> list.getAdapter() != null);
        View screen = coaches.getWindow().getDecorView();
        assertEquals("MUMBAI RAJDHANI: MUMBAI CENTRAL - NEW DELHI", text(screen, R.id.coach_title) + ": "
                + text(screen, R.id.coach_from) + " - " + text(screen, R.id.coach_to));
        assertEquals(18, list.getAdapter().getCount());
        // getItem returns the coach label itself, so H1 is checked at index 2, the third coach.
        assertEquals("H1", list.getAdapter().getItem(2));
    }

    @Test
    public void allTrainsListsTheTrainsAndARowOpensItsTimeTable() throws Exception {
        Activity trains = Screens.fromHome(0, 14, EvrotiaRouteScheduleResult.class);
        // rows waits until the list holds at least 18 trains before it inflates row 0.
        View row = rows(trains.getWindow().getDecorView(), 18).getAdapter().getView(0, null, null);
        assertEquals("22691 BENGALURU RAJDHANI KSR BENGALURU HAZRAT NIZAMUDDIN",
                text(row, R.id.trainname) + " " + text(row, R.id.from) + " " + text(row, R.id.to));
        assertEquals("BENGALURU RAJDHANI - 22691", timeTableTitle(trains, row));
    }

    @Test
    public void currentStatusAfterNextOpensThroughTheQuotaDialogWithItsDateFareAndRoute() throws Exception {
        EvrotiaSeatQueryResult seats = seatResult();
        // Waiting for DAY's row first makes sure the first load has finished before next(null)
        // moves the result on to DAY.plusDays(5), the 6th.
        SeatAvailabilityTest.waitForRow(seats, DAY);
        seats.next(null);
        SeatAvailabilityTest.waitForRow(seats, DAY.plusDays(5));
        seats.findViewById(R.id.current).performClick();
        Screens.idle();
        // The current button shows a fragment, and that fragment's seatget button is what starts
        // EvrotiaCurrentSeatQueryResult.
        fragment(seats).getView().findViewById(R.id.seatget).performClick();
        EvrotiaCurrentSeatQueryResult current = Screens.follow(seats, EvrotiaCurrentSeatQueryResult.class);
        final TextView status = current.findViewById(R.id.currstatus);
        Screens.waitUntil(() -> status.getText().length() > 0);
        View screen = current.getWindow().getDecorView();
        assertEquals("12951 - MUMBAI RAJDHANI 3A", text(screen, R.id.trainname) + " " + text(screen, R.id.travelclass));
        // Only the trailing percent sign is checked, so the predicted number itself may vary.
        assertTrue(text(screen, R.id.prediction).endsWith("%"));
        // The dd-MM-yyyy pattern pads the day, so the 6th must show as 06. That padding is what
        // the one-digit day tests.
        assertEquals(DAY.plusDays(5).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(screen, R.id.traveldate));
        current.fare_data(null);
        Screens.idle();
        View popup = fragment(current).getView();
        ((Spinner) popup.findViewById(R.id.spinnerclass)).setSelection(2);
        Screens.idle();
        // 2265 is the third value of the fares preference, at the same position as selection 2,
        // and it is also the total asserted in the fare-enquiry test.
        assertEquals("2265", text(popup, R.id.fare_display));
        // The route view is clicked through timeTableTitle, just as a list row would be, so it
        // must open the same time table.
        assertEquals("MUMBAI RAJDHANI - 12951", timeTableTitle(current, current.findViewById(R.id.route)));
    }

    @Test
    public void fareEnquiryShowsTheFareOfTheTrainClassAndQuota() throws Exception {
        EvrotiaSeatQueryResult seats = seatResult();
        seats.findViewById(R.id.farequery).performClick();
        Activity fare = Screens.follow(seats, EvrotiaFareQueryResult.class);
        final ListView list = fare.findViewById(R.id.fare_list);
        Screens.waitUntil(() -> list.getAdapter() != null);
        View screen = fare.getWindow().getDecorView();
        assertEquals("12951 MUMBAI CENTRAL NEW DELHI 3A GN", text(screen, R.id.trainname) + " " + text(screen, R.id.from)
                + " " + text(screen, R.id.to) + " " + text(screen, R.id.classtv) + " " + text(screen, R.id.quotatv));
        // The last row of the fare list holds the total, so it is inflated by count minus one.
        View total = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Total Fare Rs. 2265", text(total, R.id.fare_list_faretype) + " " + text(total, R.id.fare_list_fare));
    }

    /** The 1st of next month: Next steps to the 6th, a one-digit day. */
    static final LocalDate DAY = LocalDate.now().plusMonths(1).withDayOfMonth(1);

    /** The seat result of 12951 MMCT to NDLS in 3A, general quota, on DAY, as the train list's seat button and the seat search leave it. */
    private static EvrotiaSeatQueryResult seatResult() {
        // Every value is stored as a string, including the day, month and year parts. commit
        // writes synchronously, so the values are in place before the activity is built.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", 0);
        prefs.edit().putString("srccode", "MMCT").putString("dstcode", "NDLS").putString("traincode", "12951")
                .putString("trainname", "MUMBAI RAJDHANI").putString("day", String.valueOf(DAY.getDayOfMonth()))
                .putString("month", String.valueOf(DAY.getMonthValue())).putString("year", String.valueOf(DAY.getYear()))
                .putString("withclass", "no").putString("cl", "FIRST AC,SECOND AC,THIRD AC").putString("fares", "5535,3225,2265").putString("tag", "seat").putString("classopt", "3A").putString("quata", "GN")
                .putString("fare_source_name", "MUMBAI CENTRAL - MMCT").commit();
        // setup runs create, start, resume and makes the activity visible, so the screen reads the
        // preferences during this call.
        return Robolectric.buildActivity(EvrotiaSeatQueryResult.class).setup().get();
    }
}
