// Plain stand-in for the booking site's sign-in, which is not rebuilt: a screen that says so.
package com.evrotia.trainstatuslivenew.irctc;

import android.os.Bundle;

import com.evrotia.trainstatuslivenew.R;

public class EvrotiaLoginpage extends EvrotiaBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows its layout; no sign-in happens in this screen.
        setContentView(R.layout.evrotia_loginpage);
    }
}
