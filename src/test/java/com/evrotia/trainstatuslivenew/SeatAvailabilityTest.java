/*
 * Follows a seat search from the form, through the train list and the quota dialog, to the seat
 * result. It then checks the seat result's route button, date paging, fare popup and booking
 * button. The clock is pinned to today at 08:00 and DAY is the 5th of next month, so the searched
 * date is always later. For example, from the 31st of one month, DAY is the 5th of the next.
 * seatScreen skips the form by writing the preferences the seat screen reads, then waits for its
 * first row. waitForRow waits for a given first date. fragment fetches the dialog shown under the
 * "Sample Fragment" tag.
 */
package com.evrotia.trainstatuslivenew;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaFindTrainresult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaLoginpage;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaSeatAvailablity;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaSeatQueryResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeatAvailabilityTest {
    /** The 5th of next month: a one-digit day, days ahead of the stand-in's pinned today. */
    static final LocalDate DAY = LocalDate.now().plusMonths(1).withDayOfMonth(5);
    /**
     * Matches the date column of seat rows: a two-digit day, a short month name in US English, and
     * a four-digit year.
     */
    static final DateTimeFormatter ROW = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

    @BeforeClass
    public static void servers() throws Exception {
        // Uses the same LocalDate.now() as DAY, so the servers' today and the test's today are the
        // same day.
        System.setProperty("standin.clock", LocalDate.now() + "T08:00");
        standin.StandInServers.start();
    }

    @AfterClass
    public static void unpin() {
        System.clearProperty("standin.clock");
    }

    @Test
    public void searchToSeatResultWithFareAndBooking() throws Exception {
        EvrotiaSeatAvailablity form = Robolectric.buildActivity(EvrotiaSeatAvailablity.class).setup().get();
        ((TextView) form.findViewById(R.id.src)).setText("MUMBAI CENTRAL - MMCT");
        ((TextView) form.findViewById(R.id.dst)).setText("NEW DELHI - NDLS");
        form.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(DAY.getYear(), DAY.getMonthValue() - 1, DAY.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // This refused tap still counts as a tap, so the next submit is the second one.
        form.submit(null);
        assertEquals("Please select a Class", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(3);   // THIRD AC
        form.submit(null);   // second tap: the ad gate's 2 s dialog, then the ad stand-in's error
        // Three seconds of looper time cover the 2 s dialog, so the train list screen has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EvrotiaFindTrainresult trains = Screens.follow(form, EvrotiaFindTrainresult.class);
        ListView list = trains.findViewById(R.id.list);
        Screens.waitUntil(() -> list.getAdapter() != null);
        View train = list.getAdapter().getView(0, null, list);
        assertEquals("MUMBAI RAJDHANI - 12951", ((TextView) train.findViewById(R.id.trainname)).getText().toString());
        // The 3A fare shown in the train list is kept to compare with the fare popup later.
        String listFare = ((TextView) train.findViewById(R.id.fare_3a)).getText().toString();

        // The seat button opens the quota dialog inside the train list screen, and fragment finds
        // it by tag.
        train.findViewById(R.id.seat_availablity).performClick();
        Screens.idle();
        View quota = fragment(trains).getView();
        ((Spinner) quota.findViewById(R.id.spinnerquata)).setSelection(0);   // General
        quota.findViewById(R.id.seatget).performClick();
        EvrotiaSeatQueryResult seat = Screens.follow(trains, EvrotiaSeatQueryResult.class);
        ListView rows = seat.findViewById(R.id.list);
        Screens.waitUntil(() -> rows.getAdapter() != null);
        assertEquals("MUMBAI RAJDHANI - 12951", text(seat, R.id.trainname));
        // The header shows the date as dd-MM-yyyy, while the rows use the ROW format.
        assertEquals(DAY.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(seat, R.id.traindate));
        assertEquals(6, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(DAY.format(ROW), ((TextView) first.findViewById(R.id.date)).getText().toString());
        // The status differs between runs, so a pattern accepts any of three forms: "AVAILABLE-"
        // with four digits, "GNWL" with a number, or "REGRET/WL".
        assertTrue(((TextView) first.findViewById(R.id.status1)).getText().toString().matches("AVAILABLE-\\d{4}|GNWL\\d+|REGRET/WL"));
        assertEquals("Class - 3A", ((TextView) first.findViewById(R.id.class1)).getText().toString());

        // The button handlers are called directly with a null View.
        seat.fare_data(null);
        Screens.idle();
        View popup = fragment(seat).getView();
        ((Spinner) popup.findViewById(R.id.spinnerclass)).setSelection(2);   // THIRD AC of FIRST, SECOND, THIRD AC
        Screens.idle();
        // The popup's 3A fare must equal the fare shown in the train list for the same train.
        assertEquals(listFare, ((TextView) popup.findViewById(R.id.fare_display)).getText().toString());

        seat.ticket_data(null);
        // Booking starts the login page.
        assertEquals(EvrotiaLoginpage.class.getName(), shadowOf(seat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routeThenNextAndPreviousStepTheDates() throws Exception {
        // The classes and fares strings are comma-separated and paired by position, so this call
        // pairs THIRD AC with 1800.
        EvrotiaSeatQueryResult seat = seatScreen("12951", "MUMBAI RAJDHANI", "MMCT", "NDLS", "FIRST AC,SECOND AC,THIRD AC", "4200,2500,1800");
        seat.route_data(null);
        assertEquals(EvrotiaTimeTable.class.getName(), shadowOf(seat).getNextStartedActivity().getComponent().getClassName());

        seat.next(null);   // from the last date shown: it and the five running days after it
        // Row 0 must now show DAY plus 5, the date that was last in the first list. waitForRow
        // also checks that the header date follows it.
        waitForRow(seat, DAY.plusDays(5));
        assertEquals("MUMBAI RAJDHANI - 12951", text(seat, R.id.trainname));
        // Paging keeps the train name and again holds six rows.
        assertEquals(6, ((ListView) seat.findViewById(R.id.list)).getAdapter().getCount());

        seat.prev(null);   // drops the ten dates after the first and asks again from it
        // After one prev, the first row is back to DAY.
        waitForRow(seat, DAY);

        seat.prev(null);   // second tap goes through the ad gate; six dates held: nothing earlier
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With nothing before the first date held, prev only shows this toast.
        assertEquals("Minimum Availability", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void farePopupShowsThePickedClassFareInTheListOrder() throws Exception {
        // The fare list's class names come in the classes' order, its fares in the list's (2A, 3A, 3E, SL).
        EvrotiaSeatQueryResult seat = seatScreen("12839", "CHENNAI MAIL", "HWH", "MAS", "SECOND AC,THIRD AC,SLEEPER CLASS,3 AC ECONOMY", "2650,1900,1750,700");
        seat.fare_data(null);
        Screens.idle();
        View popup = fragment(seat).getView();
        Spinner classes = popup.findViewById(R.id.spinnerclass);
        TextView fare = popup.findViewById(R.id.fare_display);
        // The default selection is class 0, SECOND AC, which shows fare 0, 2650.
        assertEquals("2650", fare.getText().toString());
        classes.setSelection(2);
        Screens.idle();
        assertEquals("SLEEPER CLASS", classes.getSelectedItem());
        // Class index 2 is SLEEPER CLASS, but its fare is at fare index 3 (700), not index 2
        // (1750), because the two lists are ordered differently.
        assertEquals("700", fare.getText().toString());
        classes.setSelection(3);
        Screens.idle();
        // 3 AC ECONOMY is class index 3 and maps back to fare index 2, 1750.
        assertEquals("1750", fare.getText().toString());
    }

    /** The seat screen as the train list's seat button and the quota dialog leave the shared preferences. */
    private static EvrotiaSeatQueryResult seatScreen(String number, String name, String from, String to, String classes, String fares) throws Exception {
        // Mode 0 is MODE_PRIVATE, and the file name matches the one the app reads.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", 0);
        // Day and month are written unpadded, for example day "5" rather than "05". DAY's
        // one-digit day therefore checks that the header pads it in dd-MM-yyyy.
        prefs.edit().putString("traincode", number).putString("trainname", name).putString("srccode", from)
                .putString("dstcode", to).putString("day", String.valueOf(DAY.getDayOfMonth()))
                .putString("month", String.valueOf(DAY.getMonthValue())).putString("year", String.valueOf(DAY.getYear()))
                .putString("classopt", "2A").putString("quata", "GN").putString("cl", classes).putString("fares", fares).commit();
        EvrotiaSeatQueryResult seat = Robolectric.buildActivity(EvrotiaSeatQueryResult.class).setup().get();
        waitForRow(seat, DAY);
        return seat;
    }

    static void waitForRow(EvrotiaSeatQueryResult seat, LocalDate day) throws InterruptedException {
        ListView rows = seat.findViewById(R.id.list);
        // The adapter can be set before the new dates arrive, so the wait also requires row 0 to
        // show the expected date, which is what paging changes.
        Screens.waitUntil(() -> rows.getAdapter() != null && day.format(ROW).equals(
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.date)).getText().toString()));
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(seat, R.id.traindate));
    }

    static DialogFragment fragment(FragmentActivity activity) {
        // Both the quota and the fare dialogs are shown under this tag. The result is null if no
        // such fragment has been added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
