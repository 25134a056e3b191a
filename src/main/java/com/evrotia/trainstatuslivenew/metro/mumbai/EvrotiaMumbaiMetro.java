package com.evrotia.trainstatuslivenew.metro.mumbai;

import android.os.Bundle;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaBaseActivity;

/**
 * Mumbai metro screen.
 */
public class EvrotiaMumbaiMetro extends EvrotiaBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
