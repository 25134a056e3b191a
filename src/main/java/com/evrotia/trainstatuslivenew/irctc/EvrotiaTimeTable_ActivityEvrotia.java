/*
 * Lets the user pick a train from a database-backed autocomplete list and opens the
 * EvrotiaTimeTable screen for it, saving the choice in shared preferences. onCreate loads the
 * train names into trainNames, which serves both as the suggestion source and as the list that
 * submit checks entries against. submit alternates on a persisted counter: one press navigates at
 * once, the next (when online) shows a progress dialog, waits two seconds, loads a Facebook
 * interstitial and navigates once the ad is dismissed or fails. The lifecycle methods track
 * foreground state, and onDestroy cancels the pending delayed work.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.db.DataAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class EvrotiaTimeTable_ActivityEvrotia extends EvrotiaBaseActivity {

    protected static final String TAG = EvrotiaTimeTable_ActivityEvrotia.class.getSimpleName();

    /**
     * Progress dialog shown while the interstitial is pending; the delayed runnable dismisses it,
     * or onDestroy does if the activity goes first.
     */
    Dialog dialog;
    /**
     * Holds the delayed ad-loading runnable, so onDestroy can cancel it through this same handler.
     */
    Handler handler = new Handler();
    AutoCompleteTextView trainname;
    SharedPreferences prefs;
    /**
     * Filled once from the database in onCreate; it backs the autocomplete and decides whether a
     * typed entry is accepted.
     */
    List<String> trainNames = new ArrayList<String>();
    Bhavil_AdService adService = new Bhavil_AdService();
    /**
     * In-memory copy of the persisted "timetablecount" value, reloaded at the start of every
     * submit.
     */
    int timetablecount = 0;

    /**
     * Set true in onStart and onResume, false in onPause, onStop and onDestroy.
     */
    boolean isInForeground;

    //facebook initialization
    public com.facebook.ads.InterstitialAd BhainterstitialAd;

    @Override
    protected void onDestroy() {
        // Drops the pending two-second runnable so it cannot dismiss the dialog or load an ad
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        isInForeground = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        isInForeground = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isInForeground = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isInForeground = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_searchtrainshedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Time Table");

        // getting preferences
        prefs = getSharedPreferences(
                "com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);

        //progress indicator
        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.smoothToShow();

        LinearLayout ll_startad = (LinearLayout) findViewById(R.id.ll_startad);

        RelativeLayout native_banner_ad_container = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        // The indicator and start-ad layout are passed along with the banner container for the ad
        // service to use.
        adService.nativeBannerAds(this, native_banner_ad_container, avi, ll_startad);


        trainname = (AutoCompleteTextView) findViewById(R.id.trainname);
        // Restores the last submitted train text from "src5"; on first run the default is an empty
        // string.
        trainname.setText(prefs.getString("src5", ""));

        trainname.setOnTouchListener(new ClearTextTouchListener());


        // Any exception during loading is swallowed, leaving trainNames empty, so every later
        // submit shows the "select a train" toast.
        try {
            DataAdapter mDbHelper = new DataAdapter(this);
            mDbHelper.createDatabase();
            mDbHelper.open();
            Cursor trainCursor = mDbHelper.getTrainname();

            if (trainCursor != null) {
                // The do-while reads the current row before advancing, so it relies on
                // getTrainname returning a cursor already placed on its first row; column 4
                // supplies each name.
                do {
                    trainNames.add(trainCursor.getString(4));
                } while (trainCursor.moveToNext());
                trainCursor.close();
            }
            mDbHelper.close();

            @SuppressWarnings("unchecked")
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, trainNames);

            // Set The Adapter
            trainname.setThreshold(1);
            // With a threshold of 1, suggestions appear after the first typed character.
            trainname.setAdapter(adapter);


        } catch (Exception ignored) {

        }

    }

    // Clears the text when the right-hand compound drawable is touched
    class ClearTextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            // Only the initial press is checked, so a single tap clears the field.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; for example, with a
                // right edge of 600 and a 48-wide icon, a touch at x 552 or more clears the text
                // and consumes the event, while anything left of that returns false and normal
                // editing proceeds.
                if (event.getX() < ((trainname.getRight() - trainname
                        .getCompoundDrawables()[2].getBounds().width()))) {
                } else {
                    trainname.getText().clear();
                    consumed = true;
                }
            }

            return consumed;
        }
    }

    /**
     * Returns whether parseInt accepts the string: "42" gives true, while "42a" or "3000000000"
     * (outside int range) give false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * Invoked from the layout's click binding; every path either navigates to EvrotiaTimeTable or
     * shows a toast, checking first that the trimmed text exactly matches a loaded train name.
     */
    public void submit(@SuppressWarnings("unused") View v) {

        this.timetablecount = showPreferences("timetablecount");

        // A stored value of 0 (the default) is bumped to 1 and saved, and this press navigates
        // directly with no ad.
        if (timetablecount <= 0) {
            ++timetablecount;
            SavePreferences("timetablecount", this.timetablecount);

            // Matching is exact on the trimmed text, so a partial entry typed without picking a
            // suggestion gives -1 and is rejected.
            int trainIndex = trainNames.indexOf(trainname.getText().toString().trim());
            if (trainIndex == -1) {
                Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Please select a train from the list",
                        Toast.LENGTH_LONG).show();
            } else {

                Intent i = new Intent(EvrotiaTimeTable_ActivityEvrotia.this, EvrotiaTimeTable.class);

                // Both keys are written before the length check below, so an entry that fails that
                // check is still stored.
                prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
                prefs.edit().putString("traincode", trainname.getText().toString().trim()).commit();
                // Measures the untrimmed text, rejecting entries of zero or one character.
                if (trainname.getText().toString().length() <= 1) {
                    Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Train Name / No. field must not be empty",
                            Toast.LENGTH_LONG).show();

                } else {

                    startActivity(i);
                }

            }
        } else if (timetablecount == 1) {

            // Resetting to 0 makes the next press take the direct path, so presses alternate:
            // direct, ad, direct, ad.
            this.timetablecount = 0;
            SavePreferences("timetablecount", this.timetablecount);

            // When offline, the ad is skipped and the same checks and navigation run immediately.
            if (isOnline()) {
                int SPLASH_TIME_OUT = 2000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By the time this runs, dialog has already been assigned below, because
                        // postDelayed only queues the runnable for two seconds later.
                        dialog.dismiss();
                        // The placement id comes from the interstitial_facebook string resource.
                        BhainterstitialAd = new com.facebook.ads.InterstitialAd(EvrotiaTimeTable_ActivityEvrotia.this, getResources().getString(R.string.interstitial_facebook));

                        BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Navigation waits until the user closes the ad, then repeats the
                                // same validation on the field's current text.
                                int trainIndex = trainNames.indexOf(trainname.getText().toString().trim());
                                if (trainIndex == -1) {
                                    Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Please select a train from the list",
                                            Toast.LENGTH_LONG).show();
                                } else {

                                    Intent i = new Intent(EvrotiaTimeTable_ActivityEvrotia.this, EvrotiaTimeTable.class);

                                    prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
                                    prefs.edit().putString("traincode", trainname.getText().toString().trim()).commit();
                                    if (trainname.getText().toString().length() <= 1) {
                                        Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Train Name / No. field must not be empty",
                                                Toast.LENGTH_LONG).show();

                                    } else {

                                        startActivity(i);
                                    }

                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // After an ad failure, the ad service is called and navigation
                                // still proceeds, so a failed ad does not block the user.
                                adService.createInterstitial(EvrotiaTimeTable_ActivityEvrotia.this);

                                int trainIndex = trainNames.indexOf(trainname.getText().toString().trim());
                                if (trainIndex == -1) {
                                    Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Please select a train from the list",
                                            Toast.LENGTH_LONG).show();
                                } else {

                                    Intent i = new Intent(EvrotiaTimeTable_ActivityEvrotia.this, EvrotiaTimeTable.class);

                                    prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
                                    prefs.edit().putString("traincode", trainname.getText().toString().trim()).commit();
                                    if (trainname.getText().toString().length() <= 1) {
                                        Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Train Name / No. field must not be empty",
                                                Toast.LENGTH_LONG).show();

                                    } else {

                                        startActivity(i);
                                    }

                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Shows the ad as soon as it finishes loading; dismissing it leads
                                // to onInterstitialDismissed.
                                BhainterstitialAd.show();

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });

                        // Load the interstitial ad
                        BhainterstitialAd.loadAd();

                    }
                }, SPLASH_TIME_OUT);
                // Built right after posting the runnable and made non-cancelable, so the user
                // waits out the two-second delay.
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
                linearLayout.setVisibility(View.VISIBLE);
                AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                avi.smoothToShow();
                dialog.show();
            } else {
                int trainIndex = trainNames.indexOf(trainname.getText().toString().trim());
                if (trainIndex == -1) {
                    Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Please select a train from the list",
                            Toast.LENGTH_LONG).show();
                } else {

                    Intent i = new Intent(EvrotiaTimeTable_ActivityEvrotia.this, EvrotiaTimeTable.class);

                    prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
                    prefs.edit().putString("traincode", trainname.getText().toString().trim()).commit();
                    if (trainname.getText().toString().length() <= 1) {
                        Toast.makeText(EvrotiaTimeTable_ActivityEvrotia.this, "Train Name / No. field must not be empty",
                                Toast.LENGTH_LONG).show();

                    } else {

                        startActivity(i);
                    }

                }
            }

        }


    }


    // Stores the value in a preferences file named after the key
    private void SavePreferences(String key, int value) {
        // Each key gets its own preference file named after it, separate from prefs; commit writes
        // synchronously before submit continues.
        SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    // Reads the value from the preferences file named after the key
    private int showPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        // Returns 0 when the value was never saved, so the first press after install takes the
        // direct path.
        return sharedPreferences.getInt(key, 0);
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Needs a non-null active network that is both connected and available.
        return (networkInfo != null && networkInfo.isConnected()
                && networkInfo.isAvailable());

    }

}
