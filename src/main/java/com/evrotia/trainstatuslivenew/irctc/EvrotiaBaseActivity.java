/*
 * Gives the screens that extend it a connectivity check and an Up-arrow handler that finishes the
 * current screen rather than navigating to a parent.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Common base of the screens: the network check and the Up arrow, which closes the screen.
 */
public class EvrotiaBaseActivity extends AppCompatActivity {

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, so the check short-circuits before calling
        // its methods.
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks the item as handled; any other item goes to the default
            // handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
