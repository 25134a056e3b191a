/*
 * Seat availability search form. Station names from a JSON asset feed both autocomplete fields and
 * also serve as the list that entries are checked against. A spinner picks the class, and a date
 * picker sets the travel date. submit switches back and forth, using a counter kept in its own
 * preferences file, between running the search at once and first showing a progress dialog and an
 * interstitial ad. seatAvailablityClick validates the form, puts the stations and date into intent
 * extras for EvrotiaFindTrainresult, and writes the date, class code and last-used stations to the
 * shared preferences file.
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
import android.view.WindowManager;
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

public class EvrotiaSeatAvailablity extends EvrotiaBaseActivity implements View.OnClickListener {

    /**
     * The text of both fields is restored from the "src1" and "dst1" keys that a successful search
     * saves.
     */
    AutoCompleteTextView src, dst;
    /**
     * mYear, mMonth and mDay hold the chosen date. mMonth is zero-based as in Calendar, so 1 is
     * added wherever it is written out.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    Button datepick;
    Spinner spn_class;

    /**
     * Filled from the asset. A search only goes ahead if the trimmed field text exactly equals one
     * entry.
     */
    List<String> station = new ArrayList<String>();
    SharedPreferences prefs;
    Bhavil_AdService adService = new Bhavil_AdService();
    /**
     * Class codes that run parallel to class_arrays. Spinner position p maps to cls[p - 1], since
     * position 0 is the prompt.
     */
    String[] cls;
    /**
     * The progress dialog is shown while the delayed ad load is pending, and the runnable posted
     * on handler dismisses it.
     */
    Dialog dialog;
    Handler handler = new Handler();
    public InterstitialAd BhainterstitialAd;
    /**
     * Mirrors the int saved under "seatAvailablityCount" in that key's own preferences file.
     */
    int seatAvailablityCount = 0;


    @Override
    protected void onDestroy() {
        // Removing all callbacks drops a pending ad runnable, so it cannot run and touch the
        // dialog after destroy.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        isActivityVisible = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        isActivityVisible = true;
        super.onResume();

    }

    @Override
    protected void onStart() {
        isActivityVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isActivityVisible = false;
        super.onStop();
    }


    @Override
    protected void onPause() {
        isActivityVisible = false;
        super.onPause();

    }

    /**
     * True from onStart/onResume, and false after onPause, onStop or onDestroy.
     */
    boolean isActivityVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_searchtarinwitnclass_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Seat Availability");
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);

        AVLoadingIndicatorView loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        loadingIndicator.smoothToShow();

        LinearLayout llStartAdLayout = (LinearLayout) findViewById(R.id.ll_startad);
        RelativeLayout nativeBannerAdContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(this, nativeBannerAdContainer, loadingIndicator, llStartAdLayout);

        // Both arrays must have at least eight entries: indices 0 to 7 of classes are read below,
        // and cls is indexed up to 7 by the spinner position.
        cls = getResources().getStringArray(R.array.class_arrayValues);
        String[] classes = getResources().getStringArray(R.array.class_arrays);

        List<String> classlist = new ArrayList<String>();
        // The prompt at position 0 is the same text that seatAvailablityClick compares against to
        // detect that no class was chosen.
        classlist.add("Select Class");
        classlist.add(classes[0]);
        classlist.add(classes[1]);
        classlist.add(classes[2]);
        classlist.add(classes[3]);
        classlist.add(classes[4]);
        classlist.add(classes[5]);
        classlist.add(classes[6]);
        classlist.add(classes[7]);

        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(EvrotiaSeatAvailablity.this, R.layout.evrotia_spinner_row_other, R.id.textid, classlist) {
            // The prompt cannot be picked from the dropdown, but it stays the spinner's starting
            // selection.
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }

            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // The colour is set on every call because super may return a recycled view that
                // still has the other row's colour.
                View v = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) v.findViewById(R.id.textid);
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return v;
            }
        };

        spn_class = (Spinner) findViewById(R.id.spinnerclass);

        spn_class.setAdapter(classAdapter);
        src = (AutoCompleteTextView) findViewById(R.id.src);
        src.setText(prefs.getString("src1", ""));
        // Touch listeners clear a field when its right-hand drawable is tapped.
        src.setOnTouchListener(new SourceClearTouchListener());
        dst = (AutoCompleteTextView) findViewById(R.id.dst);
        dst.setText(prefs.getString("dst1", ""));
        dst.setOnTouchListener(new DestinationClearTouchListener());
        datepick = (Button) findViewById(R.id.date);
        datepick.setOnClickListener(this);
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);

        try {

            // The whole asset is read as one buffer sized by available(). Any failure here, such
            // as a missing asset or bad JSON, is swallowed and leaves station empty, so every
            // search then stops at the source check.
            InputStream is = getAssets().open("bhavilaarray_station.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");

            JSONArray array = new JSONArray(json);

            // The JSON must be an array whose entries getString can read.
            for (int i = 0; i < array.length(); i++) {

                station.add(array.getString(i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, station);
            // A threshold of 1 starts suggestions after one typed character.
            src.setThreshold(1);
            src.setAdapter(adapter);
            dst.setThreshold(1);
            dst.setAdapter(adapter);

        } catch (Exception e) {
        }
        // The date fields start at today, but the button text stays empty until a date is picked,
        // and that empty text blocks a search.
        final Calendar calender = Calendar.getInstance();
        mYear = calender.get(Calendar.YEAR);
        mMonth = calender.get(Calendar.MONTH);
        mDay = calender.get(Calendar.DAY_OF_MONTH);


    }

    class DestinationClearTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // getCompoundDrawables()[2] is the right-hand drawable, so the layout must give
                // dst one. A touch at or past the field width minus the drawable width counts as a
                // hit: width 600 and drawable 48 means x >= 552. Returning true consumes the
                // touch.
                if (event.getX() >= (dst.getWidth() - dst.getCompoundDrawables()[2].getBounds().width())) {
                    dst.getText().clear();
                    return true;
                }
            }
            return false;
        }
    }

    class SourceClearTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Same right-edge hit test as for dst; the layout must give src a right-hand
                // drawable.
                if (event.getX() >= (src.getWidth() - src.getCompoundDrawables()[2].getBounds().width())) {
                    src.getText().clear();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The counter makes presses alternate. At 0 it is saved as 1 and the search runs at once. At 1
     * it is saved as 0 and the ad path runs when online.
     */
    public void submit(View view){

        // showPreferences and SavePreferences use a preferences file named after the key, separate
        // from prefs.
        seatAvailablityCount = showPreferences("seatAvailablityCount");
        if(seatAvailablityCount<=0){
            seatAvailablityCount++;
            SavePreferences("seatAvailablityCount", seatAvailablityCount);
            seatAvailablityClick(view);
        }else if(seatAvailablityCount==1){
            seatAvailablityCount = 0;
            SavePreferences("seatAvailablityCount", seatAvailablityCount);
            if(isOnline()){
                final View v = view;
                // After 2000 ms the progress dialog is dismissed and an interstitial is loaded.
                // The search runs once the ad is dismissed or fails to load. The dialog it
                // dismisses is created just below this call, before the delay ends.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        dialog.dismiss();
                        BhainterstitialAd = new InterstitialAd(EvrotiaSeatAvailablity.this, getResources().getString(R.string.interstitial_facebook2));
                        BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                seatAvailablityClick(v);
                            }
                            @Override public void onError(Ad ad, AdError adError) {
                                // On a load error the ad service is asked to make its own
                                // interstitial, and the search still goes ahead.
                                adService.createInterstitial(EvrotiaSeatAvailablity.this);
                                seatAvailablityClick(v);
                            }
                            @Override public void onAdLoaded(Ad ad) {
                                // The ad is shown as soon as it loads, so the search waits for the
                                // user to dismiss it.
                                BhainterstitialAd.show();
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


                // The dialog cannot be cancelled or dismissed by an outside touch, so the user
                // waits for the delayed ad step.
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                LinearLayout linearLayout1 =(LinearLayout)dialog.findViewById(R.id.linear1);
                linearLayout1.setVisibility(View.VISIBLE);
                AVLoadingIndicatorView loadingIndicator = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                loadingIndicator.smoothToShow();
                dialog.show();
            }else{
                // Offline, the ad is skipped. The counter was already reset to 0, so the next
                // press also goes straight to the search.
                seatAvailablityClick(view);
            }
        }
    }

    /**
     * Checks run in this order: source in station, destination in station, date text not empty,
     * class chosen. Each failed check shows a toast and stops the search. Any exception is
     * swallowed, so a failure leaves the screen as it is.
     */
    public void seatAvailablityClick(View v) {
        try {
            String source_stn = src.getText().toString().trim();
            int sourceIndex = station.indexOf(source_stn);
            if (sourceIndex == -1) {
                Toast toast = Toast.makeText(EvrotiaSeatAvailablity.this, "Please select a source from the list", Toast.LENGTH_LONG);
                toast.show();
            } else {
                String destination_stn = dst.getText().toString().trim();
                int destinationIndex = station.indexOf(destination_stn);
                if (destinationIndex == -1) {
                    Toast toast = Toast.makeText(EvrotiaSeatAvailablity.this, "Please select a destination from the list", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    String date = datepick.getText().toString().trim();
                    if (date.equals("")) {
                        Toast toast = Toast.makeText(EvrotiaSeatAvailablity.this, "Please select a Date", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // The intent is created here but only started when a class is chosen.
                        Intent i = new Intent(EvrotiaSeatAvailablity.this, EvrotiaFindTrainresult.class);
                        if ((src.getText().toString().length() < 2) || (src.getText().toString().length() < 2)) {
                            Toast toast = Toast.makeText(EvrotiaSeatAvailablity.this, "Source or destination field must not be empty", Toast.LENGTH_LONG);
                            toast.show();
                        }

                        if (spn_class.getSelectedItem().toString().equals("Select Class")) {
                            Toast toast = Toast.makeText(EvrotiaSeatAvailablity.this, "Please select a Class", Toast.LENGTH_LONG);
                            toast.show();
                        } else {

                            i.putExtra("src", src.getText().toString());
                            i.putExtra("dst", dst.getText().toString());


                            // Day, month (1-based) and year go as strings. For example, mDay 5 and
                            // mMonth 2 send "5" and "3".
                            if (datepick.getText().toString().trim().length() > 0) {
                                i.putExtra("day", String.valueOf(mDay));
                                i.putExtra("month", String.valueOf(mMonth + 1));
                                i.putExtra("year", String.valueOf(mYear));

                            } else {
                                String noDate = "ZZ";
                                i.putExtra("day", noDate);
                                i.putExtra("month", noDate);
                            }
                            // Saved so the next screen can read the date from the shared
                            // preferences file.
                            prefs.edit().putString("day", String.valueOf(mDay)).commit();
                            prefs.edit().putString("month", String.valueOf(mMonth + 1)).commit();
                            prefs.edit().putString("year", String.valueOf(mYear)).commit();

                            if (spn_class.getSelectedItem().toString().equalsIgnoreCase("Select Class")) {
                                prefs.edit().putString("classopt", "ZZ").commit();
                            } else {
                                // Spinner position 3 stores cls[2], one less because of the prompt
                                // at position 0.
                                prefs.edit().putString("classopt",cls[(spn_class.getSelectedItemPosition() - 1)]).commit();
                            }
                            startActivity(i);
                            // The stations are saved only after a search starts; onCreate puts
                            // them back into the fields next time.
                            prefs.edit().putString("src1", src.getText().toString()).commit();
                            prefs.edit().putString("dst1", dst.getText().toString()).commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        // Launch Date Picker Dialog
        DateSetListener mDateSetListener = new DateSetListener();

        // The picker opens on the currently chosen date. Setting the minimum to one second before
        // now keeps today selectable but blocks past days.
        DatePickerDialog dpd = new DatePickerDialog(this, R.style.DialogTheme, mDateSetListener, mYear, mMonth, mDay);
        dpd.getDatePicker().setMinDate((System.currentTimeMillis() - 1000));
        dpd.show();
    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            view.setMinDate((System.currentTimeMillis() - 1000));
            mDay = dayOfMonth;
            mMonth = monthOfYear;
            mYear = year;

            // Shown as day-month-year with month made 1-based: day 5 and monthOfYear 2 show "5-3-"
            // followed by the year.
            datepick.setText(new StringBuilder().append(dayOfMonth)
                    .append("-").append(monthOfYear + 1).append("-").append(year));
        }
    }

    /**
     * Writes the int into a preferences file named after the key, which showPreferences reads back
     * with a default of 0.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sp = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private int showPreferences(String key) {
        SharedPreferences sp = getSharedPreferences(key, MODE_PRIVATE);
        return (sp.getInt(key, 0));
    }


    /**
     * True only when there is an active network that reports both connected and available.
     */
    @Override
    public boolean isOnline() {
        ConnectivityManager connectivitymanager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectivitymanager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected() && netinfo.isAvailable()) {
            return true;
        }
        return false;
    }


}
