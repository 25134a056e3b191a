/*
 * Runs a train-search screen. The user picks source and destination stations from an autocomplete
 * list loaded from a bundled JSON asset, a date from a date picker and a class from a spinner.
 * findTrainClick then validates these, saves them to shared preferences and starts
 * EvrotiaFindTrainresult with them as extras. submit takes turns between searching at once and,
 * when online, showing a progress dialog for two seconds and then a com.facebook.ads interstitial
 * whose dismissal or error leads to the same search. A counter kept in preferences drives these
 * turns, so they carry on across launches.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class EvrotiaFindTrain extends EvrotiaBaseActivity implements View.OnClickListener {
    /**
     * Holds the chosen date. onCreate seeds it with today and DateSetListener overwrites it;
     * mMonth is zero-based like Calendar.MONTH.
     */
    private int mDay;
    private int mMonth;
    private int mYear;
    Spinner spn_class;
    /**
     * Feeds both autocomplete fields and is the set that findTrainClick checks against. It stays
     * empty if the asset fails to load, and then every search stops at the source check.
     */
    List<String> station = new ArrayList<>();
    Button datepick;
    SharedPreferences prefs;
    AutoCompleteTextView src, dst;
    /**
     * Runs parallel to the class_arrays labels; spinner position p maps to classCodes[p - 1]
     * because position 0 holds the placeholder.
     */
    String[] classCodes;

    Bhavil_AdService adService = new Bhavil_AdService();
    /**
     * Set true in onStart and onResume, and false in onPause, onStop and onDestroy.
     */
    boolean isInForeground;
    /**
     * Copies the persisted counter. A value of 0 means the next submit searches directly; a value
     * of 1 means it takes the ad path.
     */
    int findTraincount=0;
    /**
     * Created by submit right after posting the delayed runnable, which dismisses it two seconds
     * later.
     */
    Dialog dialog;
    Handler handler = new Handler();
    public InterstitialAd BhainterstitialAd;

    @Override
    protected void onDestroy() {
        // Drops the pending two-second runnable, so it cannot dismiss the dialog or load an ad
        // once the activity is destroyed.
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
        isInForeground =false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground =false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_searchtarinwitnclass_new);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Search Trains");

        // Shared file that holds src1, dst1, day, month, year and classopt.
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", android.content.Context.MODE_PRIVATE);

        //initialize aviLoading indicatorview smooth to show
        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.smoothToShow();

        LinearLayout ll_startad= (LinearLayout) findViewById(R.id.ll_startad);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(this,layout,avi,ll_startad);

        //setting class codes
        classCodes = getResources().getStringArray(R.array.class_arrayValues);

        String[] classes = getResources().getStringArray(R.array.class_arrays);

        // Position 0 is a placeholder, followed by the first eight class labels. class_arrays must
        // have at least eight entries or onCreate throws.
        List<String> list = new ArrayList<String>();
        list.add("Select Class");
        for(int i=0;i<8;i++){
            list.add(classes[i]);
        }

        ArrayAdapter<String> sp_classadapter = new ArrayAdapter<String>(
                this, R.layout.evrotia_spinner_row_other, R.id.textid, list) {

            @Override
            public boolean isEnabled(int position) {
                // Keeps the placeholder from being picked in the dropdown; it can still be the
                // initial selection.
                return position != 0;  // disabled first item
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View crntView = super.getDropDownView(position, convertView, parent);

                TextView crntTv = (TextView)crntView.findViewById(R.id.textid);

                // Greys out the placeholder row so it reads as a hint.
                if(position == 0){
                    crntTv.setTextColor(Color.GRAY);
                }
                else{
                    crntTv.setTextColor(Color.BLACK);
                }
                return crntView;

            }
        };


        spn_class=(Spinner)findViewById(R.id.spinnerclass);
        spn_class.setAdapter(sp_classadapter);

        src=(AutoCompleteTextView)findViewById(R.id.src);
        // Restores the stations from the last search that reached the result screen.
        src.setText(prefs.getString("src1", ""));
        // Clears the field when the right-hand drawable is tapped.
        src.setOnTouchListener(new ClearSrcTouchListener());
        dst=(AutoCompleteTextView)findViewById(R.id.dst);
        dst.setText(prefs.getString("dst1", ""));
        dst.setOnTouchListener(new ClearDstTouchListener());

        datepick=(Button)findViewById(R.id.date);

        datepick.setOnClickListener(this);

        prefs = getSharedPreferences(
                "com.evrotia.trainstatuslivenew.irctc", android.content.Context.MODE_PRIVATE);

        //station array list json
        try {
            // Reads the whole asset into a buffer sized by available() and parses it as a JSON
            // array of station names. Any exception here is swallowed, which leaves station empty
            // and the fields without suggestions.
            InputStream is = getAssets().open("bhavilaarray_station.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                station.add(jsonArray.getString(i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (this,android.R.layout.simple_list_item_1, station);

            // Shows suggestions after one typed character; both fields share one adapter over the
            // same list.
            src.setThreshold(1);
            src.setAdapter(adapter);
            dst.setThreshold(1);
            dst.setAdapter(adapter);
        } catch (Exception ex) {
        }

        // Seeds the date with today. The button text stays empty until a date is picked, so
        // findTrainClick still asks for one.
        final Calendar c=Calendar.getInstance();
        mYear=c.get(Calendar.YEAR);
        mMonth=c.get(Calendar.MONTH);
        mDay=c.get(Calendar.DAY_OF_MONTH);
    }

    public void submit(final View v) {
        // Worked example: a stored 0 becomes 1 and the search runs now. On the next press 1 is
        // read, reset to 0 and the ad path runs. The ad path is therefore taken on every second
        // press, and the counter lives in its own preferences file so this survives restarts.
        findTraincount =showPreferences("findTraincount");
        if (findTraincount <= 0) {
            findTraincount++;
            SavePreferences("findTraincount", findTraincount);
            findTrainClick(v);
        }
        else if (findTraincount == 1) {
            findTraincount = 0;
            SavePreferences("findTraincount", findTraincount);

            // When offline the counter is already reset, so the search runs with no ad.
            final boolean Connected = isOnline();
            if (Connected) {
                // Posted before the dialog is built; it runs 2000 ms later on the main thread, and
                // by then dialog is assigned.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        //loading Facebook  interstitial add
                        BhainterstitialAd = new InterstitialAd(EvrotiaFindTrain.this,
                                getResources().getString(R.string.interstitial_facebook));
                        BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) {
                                // On a load error the ad service's fallback interstitial is
                                // started and the search continues, so the user still reaches
                                // results.
                                adService.createInterstitial(EvrotiaFindTrain.this);
                                findTrainClick(v);
                            }
                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Shows the ad as soon as it loads; the search waits until the ad
                                // is dismissed.
                                BhainterstitialAd.show();
                            }
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                findTrainClick(v);
                            }
                            @Override
                            public void onAdClicked(Ad ad) {
                            }
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }
                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                        BhainterstitialAd.loadAd();
                    }
                }, 2000);
                dialog = new Dialog(EvrotiaFindTrain.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Not cancelable, so the form cannot be reached during the two-second wait.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
                linearLayout.setVisibility(View.VISIBLE);
                final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                avi.smoothToShow();
                dialog.show();
            }

            else {
                findTrainClick(v);
            }
        }

    }

    /**
     * Each key is stored in its own preferences file named after the key, separate from the
     * "com.evrotia.trainstatuslivenew.irctc" file used for stations and dates. showPreferences
     * reads back from the same per-key file, so the two must stay paired.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(key,MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(key, value);
        editor.commit();
    }
    private int showPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(key,MODE_PRIVATE);
        int storedValue = 0;
        storedValue = sharedPreferences.getInt(key,0);
        return storedValue;
    }

    public void findTrainClick(View v){
        try {
            Intent intent;
            // Checks run in this order: the trimmed source must exactly match a station entry,
            // then the destination, then the date button text must be non-empty. The first failure
            // shows a toast and stops.
            if (station.indexOf(src.getText().toString().trim()) == -1) {
                Toast.makeText(EvrotiaFindTrain.this, "Please select a source from the list", Toast.LENGTH_LONG).show();
            }

            else if (station.indexOf(dst.getText().toString().trim()) == -1)
            {
                Toast.makeText(EvrotiaFindTrain.this, "Please select a destination from the list", Toast.LENGTH_LONG).show();
            }
            else if (datepick.getText().toString().trim().equals("")) {
                Toast.makeText(EvrotiaFindTrain.this, "Please select a Date", Toast.LENGTH_LONG).show();
            }
            else {
                intent = new Intent(EvrotiaFindTrain.this, EvrotiaFindTrainresult.class);

                if (src.getText().toString().length() >= 2 && src.getText().toString().length() >= 2) {

                }

                else {
                    Toast.makeText(EvrotiaFindTrain.this, "Source or destination field must not be empty",
                            Toast.LENGTH_LONG).show();

                }

                // With the placeholder still selected, the user gets a toast and no navigation
                // happens.
                if (spn_class.getSelectedItem().toString().equals("Select Class")) {
                    Toast.makeText(EvrotiaFindTrain.this, "Please select a Class", Toast.LENGTH_LONG).show();
                }
                else {
                    intent.putExtra("src", src.getText().toString());
                    intent.putExtra("dst", dst.getText().toString());

                    if (datepick.getText().toString().trim().length() > 0) {
                        intent.putExtra("day", String.valueOf(mDay));
                        // Converts to a one-based month, so a stored 2 is sent as "3".
                        intent.putExtra("month", String.valueOf(mMonth+1));
                        intent.putExtra("year", String.valueOf(mYear));

                    } else {
                        intent.putExtra("day", "ZZ");
                        intent.putExtra("month", "ZZ");
                    }
                    // Date parts are also saved to the shared file. classopt is stored only there
                    // and is never sent as an extra.
                    prefs.edit().putString("day", String.valueOf(mDay)).commit();
                    prefs.edit().putString("month", String.valueOf(mMonth+1)).commit();
                    prefs.edit().putString("year", String.valueOf(mYear)).commit();


                    if (spn_class.getSelectedItem().toString().equalsIgnoreCase("Select Class")) {

                        prefs.edit().putString("classopt", "ZZ").commit();
                    } else {

                        // Maps the spinner position back to a code, so position 1 gives
                        // classCodes[0].
                        prefs.edit().putString("classopt", classCodes[spn_class.getSelectedItemPosition() - 1]).commit();
                    }
                    startActivity(intent);

                    // Saved after startActivity; these are the values onCreate puts back into the
                    // fields.
                    prefs.edit().putString("src1", src.getText().toString()).commit();
                    prefs.edit().putString("dst1", dst.getText().toString()).commit();
                }

            }
        }
        catch(Exception e)
        {

        }
    }
    @Override
    public void onClick(View v) {
        // Opens at the stored date. The minimum is one second before now, so past days are
        // disabled and today can still be picked.
        DatePickerDialog datePickerDialog = new DatePickerDialog(EvrotiaFindTrain.this, R.style.DialogTheme,
                new DateSetListener(), mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
            // Applies the same lower bound again to the picker.
            view.setMinDate(System.currentTimeMillis() - 1000);
            mDay = day_of_month;
            mMonth = month;
            mYear = year;
            // Shows the date day first with a one-based month: day 5 with month index 2 in year Y
            // displays as 5-3-Y.
            datepick.setText( day_of_month + "-" + (month + 1) + "-"  + year) ;
        }
    }
    class ClearSrcTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reacts only to ACTION_DOWN. Touches left of the width minus the right drawable's
            // width pass through to the field; touches on the drawable clear the text and consume
            // the event. The field must have a right drawable, because index 2 is dereferenced.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() < (src.getWidth() - src.getCompoundDrawables()[2].getBounds().width())) {
                    return false;
                } else{
                    src.getText().clear();
                    return true;
                }}
            return false;
        }}

    class ClearDstTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Same hit test as for the source field, measured against dst's width and right
                // drawable.
                if (event.getX() < (dst.getWidth() - dst.getCompoundDrawables()[2].getBounds().width())) {
                    return false;
                } else{
                    dst.getText().clear();
                    return true;
                }}
            return false;
        }}
    @Override
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returns true only when there is an active network that reports both connected and
        // available; a null NetworkInfo means no network.
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
    }
}
