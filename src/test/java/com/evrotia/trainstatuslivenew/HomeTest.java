package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.GridView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaPnrStatus;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaSelectionTab;
import com.evrotia.trainstatuslivenew.metro.kolkata.EvrotiaKolkataMetro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeShowsBothTabsAndGridTapsOpenTheirScreens() {
        EvrotiaSelectionTab home = Robolectric.buildActivity(EvrotiaSelectionTab.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.indicator2);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Railway", tabs.getTabAt(0).getText().toString());
        assertEquals("EvrotiaMetro", tabs.getTabAt(1).getText().toString());

        tap(home, 0, 2);
        assertEquals(EvrotiaPnrStatus.class.getName(), next(home).getComponent().getClassName());
        tap(home, 1, 2);
        assertEquals(EvrotiaKolkataMetro.class.getName(), next(home).getComponent().getClassName());
    }

    private static void tap(EvrotiaSelectionTab home, int page, int position) {
        GridView grid = home.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(EvrotiaSelectionTab home) {
        return shadowOf(home).getNextStartedActivity();
    }
}
