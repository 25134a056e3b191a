/*
 * Runs the train search screen under Robolectric and checks the result list and the buttons on a
 * result row. The search helper fills source, destination and class, confirms the date picker,
 * submits, and advances the looper three seconds. It then takes the intent EvrotiaFindTrain
 * started and builds EvrotiaFindTrainresult from it, waiting until the progress bar is gone. The
 * first test reads one row's fields and then taps Live Status twice, route, and seat availability.
 * The second checks that a chosen class narrows the results to a train offering it.
 */
package com.evrotia.trainstatuslivenew;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaFindTrain;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaFindTrainresult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaLiveStatusResult;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaTimeTable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindTrainsTest {
    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Test
    public void searchListsTheTrainAndItsRowButtonsOpenThatTrain() throws Exception {
        ListView list = search("MUMBAI CENTRAL - MMCT", "NEW DELHI - NDLS", "THIRD AC");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MUMBAI RAJDHANI - 12951", text(row, R.id.trainname));
        assertEquals("MMCT 17:00 NDLS 08:32", text(row, R.id.arr_code) + " " + text(row, R.id.dep) + " "
                + text(row, R.id.dep_code) + " " + text(row, R.id.arr));
        assertEquals("1386 Km 89 Km/hr 15:32 Hrs", text(row, R.id.distance) + " " + text(row, R.id.speed) + " " + text(row, R.id.time));
        assertEquals("5535 3225 2265", text(row, R.id.fare_1A) + " " + text(row, R.id.fare_2A) + " " + text(row, R.id.fare_3a));
        // The fare_sl_ll block is hidden for this train, and only the three AC fares are filled.
        assertEquals(View.GONE, row.findViewById(R.id.fare_sl_ll).getVisibility());

        // The list's context is the result activity itself, so started intents and preferences are
        // read from it.
        AppCompatActivity result = (AppCompatActivity) list.getContext();
        row.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(result).getNextStartedActivity();
        assertEquals(EvrotiaLiveStatusResult.class.getName(), live.getComponent().getClassName());
        // The src extra joins name and number with a bare hyphen, unlike the spaced "NAME -
        // number" shown in the row.
        assertEquals("MUMBAI RAJDHANI-12951", live.getStringExtra("src"));

        // The second Live Status tap waits for the ad, whose failure opens the same train.
        row.findViewById(R.id.Live_Status).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("MUMBAI RAJDHANI-12951", shadowOf(result).getNextStartedActivity().getStringExtra("src"));

        row.findViewById(R.id.route).performClick();
        assertEquals(EvrotiaTimeTable.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // The route button also stores that same name-number string under traincode in the irctc
        // preferences.
        assertEquals("MUMBAI RAJDHANI-12951", result.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", 0).getString("traincode", ""));

        row.findViewById(R.id.seat_availablity).performClick();
        Screens.idle();
        // Seat availability adds a fragment tagged "Sample Fragment" to this activity instead of
        // starting another screen.
        assertNotNull(result.getSupportFragmentManager().findFragmentByTag("Sample Fragment"));
    }

    @Test
    public void theChosenClassKeepsOnlyTrainsThatHaveIt() throws Exception {
        ListView chairCar = search("NEW DELHI - NDLS", "BHOPAL JN - BPL", "AC CHAIR CAR");
        assertEquals(1, chairCar.getAdapter().getCount());
        assertEquals("BHOPAL SHATABDI - 12001", text(chairCar.getAdapter().getView(0, null, chairCar), R.id.trainname));

        ListView secondSeating = search("MUMBAI CSMT - CSMT", "CHENNAI CENTRAL - MAS", "SECOND SEATING");
        assertEquals(1, secondSeating.getAdapter().getCount());
        assertEquals("MUMBAI CHENNAI EXPRESS - 11041", text(secondSeating.getAdapter().getView(0, null, secondSeating), R.id.trainname));
    }

    /** Fills the search screen, picks today, taps Search (every second one goes through the ad) and returns the result list. */
    private static ListView search(String from, String to, String travelClass) throws Exception {
        EvrotiaFindTrain find = Robolectric.buildActivity(EvrotiaFindTrain.class).setup().get();
        ((AutoCompleteTextView) find.findViewById(R.id.src)).setText(from);
        ((AutoCompleteTextView) find.findViewById(R.id.dst)).setText(to);
        Spinner classes = find.findViewById(R.id.spinnerclass);
        // Every entry equal to travelClass is selected. If nothing matches, the spinner keeps its
        // default, so a misspelt class quietly searches a different class.
        for (int i = 0; i < classes.getCount(); i++) {
            if (classes.getItemAtPosition(i).equals(travelClass)) {
                classes.setSelection(i);
            }
        }
        Button date = find.findViewById(R.id.date);
        date.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback run before submit reads the chosen date.
        Screens.idle();
        find.submit(date);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(find).getNextStartedActivity();
        // The result screen is built here from the captured intent, so it sees exactly the extras
        // that submit put into it.
        final EvrotiaFindTrainresult result = Robolectric.buildActivity(EvrotiaFindTrainresult.class, next).setup().get();
        // The progress bar turning GONE is used as the sign that results have loaded.
        Screens.waitUntil(() -> result.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return result.findViewById(R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
