/*
 * Checks that the home screen has two tabs and that a grid tap on each tab starts the expected
 * screen. It then hands fresh activities and the same taps to Screens.leaveDuringAdWait.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaPnrStatus;
import com.evrotia.trainstatuslivenew.irctc.EvrotiaSelectionTab;
import com.evrotia.trainstatuslivenew.metro.kolkata.EvrotiaKolkataMetro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

        // Position 2 starts EvrotiaPnrStatus under tab 0 and EvrotiaKolkataMetro under tab 1.
        Screens.tap(home, 0, 2);
        assertEquals(EvrotiaPnrStatus.class.getName(), next(home).getComponent().getClassName());
        Screens.tap(home, 1, 2);
        assertEquals(EvrotiaKolkataMetro.class.getName(), next(home).getComponent().getClassName());

        // Each leave check builds its own controller, so state from the earlier taps does not
        // carry over. The lambda also needs the final local.
        final ActivityController<EvrotiaSelectionTab> railway = Robolectric.buildActivity(EvrotiaSelectionTab.class).setup();
        Screens.leaveDuringAdWait(railway, () -> Screens.tap(railway.get(), 0, 2));
        final ActivityController<EvrotiaSelectionTab> metro = Robolectric.buildActivity(EvrotiaSelectionTab.class).setup();
        Screens.leaveDuringAdWait(metro, () -> Screens.tap(metro.get(), 1, 2));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next one
     * started.
     */
    private static Intent next(EvrotiaSelectionTab home) {
        return shadowOf(home).getNextStartedActivity();
    }
}
