/*
 * Robolectric test of the fare search. Two stations and a date are entered on EvrotiaTrainFare,
 * and its submit records an intent that builds EvrotiaTrainresult. That list is then checked
 * against the trains, times and fares that StandInServers answers with. From the third row the
 * test follows the live-status button and the seat-availability button. It checks the launched
 * intent's extra, the dialog fragment shown and the class names saved to shared preferences. Each
 * screen is built from the intent the previous one recorded, so the steps depend on their order.
 */
package com.evrotia.trainstatuslivenew;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaDialogFragmentSeatQuery;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTrainFare;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTrainresult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainFareTest {
    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Test
    public void trainsBetweenTwoStationsShowTheirClassesAndFares() throws Exception {
        // setup() takes the activity through create, start and resume so its views can be filled
        // and clicked.
        EvrotiaTrainFare fare = Robolectric.buildActivity(EvrotiaTrainFare.class).setup().get();
        ((AutoCompleteTextView) fare.findViewById(R.id.src)).setText("NEW DELHI - NDLS");
        ((AutoCompleteTextView) fare.findViewById(R.id.dst)).setText("BHOPAL JN - BPL");
        Button date = fare.findViewById(R.id.date);
        // Clicking the date button opens a DatePickerDialog; pressing its positive button accepts
        // whatever date it opened with, so the test needs no fixed date.
        date.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The date button itself is passed as the clicked view.
        fare.submit(date);

        Intent next = shadowOf(fare).getNextStartedActivity();
        final EvrotiaTrainresult result = Robolectric.buildActivity(EvrotiaTrainresult.class, next).setup().get();
        final ListView list = result.findViewById(R.id.list);
        // Waits for the adapter before counting; the result list must hold exactly three trains.
        Screens.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for that position without any
        // layout pass; row 0 is the 06:00 Bhopal Shatabdi.
        View shatabdi = list.getAdapter().getView(0, null, list);
        assertEquals("BHOPAL SHATABDI - 12001", text(shatabdi, R.id.trainname));
        assertEquals("06:00 14:10 1240", text(shatabdi, R.id.dep) + " " + text(shatabdi, R.id.arr) + " " + text(shatabdi, R.id.fare_cc));
        // This train has no sleeper fare, so its sleeper block must be removed from layout with
        // GONE, not just left blank.
        assertEquals(View.GONE, shatabdi.findViewById(R.id.fare_sl_ll).getVisibility());
        View tamilNadu = list.getAdapter().getView(2, null, list);
        assertEquals("TAMIL NADU EXPRESS - 12621", text(tamilNadu, R.id.trainname));
        // Four fares in the order first AC, second AC, third AC, sleeper: 2240, 1315, 940 and 365.
        assertEquals("2240 1315 940 365", text(tamilNadu, R.id.fare_1A) + " " + text(tamilNadu, R.id.fare_2A) + " "
                + text(tamilNadu, R.id.fare_3a) + " " + text(tamilNadu, R.id.fare_sl));

        tamilNadu.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(result).getNextStartedActivity();
        assertEquals(EvrotiaLiveStatusResult.class.getName(), live.getComponent().getClassName());
        // The extra keeps name and number but joins them with a bare hyphen, unlike the spaced " -
        // " shown in the row.
        assertEquals("TAMIL NADU EXPRESS-12621", live.getStringExtra("src"));

        // Seat availability must show an EvrotiaDialogFragmentSeatQuery tagged Sample Fragment. It
        // must also save the train's classes, full names joined by commas, under key cl in the
        // preferences file read below. Queued work runs first so the fragment transaction has
        // completed.
        tamilNadu.findViewById(R.id.seat_availablity).performClick();
        Screens.idle();
        assertEquals(EvrotiaDialogFragmentSeatQuery.class, result.getSupportFragmentManager().findFragmentByTag("Sample Fragment").getClass());
        assertEquals("FIRST AC,SECOND AC,THIRD AC,SLEEPER CLASS", result.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", 0).getString("cl", ""));
    }

    /**
     * Reads a TextView inside a row by id; the cast fails for any other widget.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
