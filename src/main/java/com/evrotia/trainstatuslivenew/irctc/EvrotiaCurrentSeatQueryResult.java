/*
 * Shows the current seat availability of one train, class, quota and date, all read from shared
 * preferences, and lets the user change the date or open the route and fare screens. onCreate
 * reads and zero-pads the saved day and month, then calls networkconn. networkconn runs jsonstr
 * when a mobile or Wi-Fi network is connected; otherwise it shows a dialog whose Yes checks again
 * and whose No closes the screen. jsonstr finds the destination's full station name in a bundled
 * asset, queues a Volley GET for availability, and fills the views on success or shows a dialog
 * chosen by status code and quota on failure. A date picked in chg_date replaces day, month and
 * year and runs the query again.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvrotiaCurrentSeatQueryResult extends EvrotiaBaseActivity{
    /**
     * Day and month are held as two-digit strings; they seed the date picker and form the journey
     * date that jsonstr sends.
     */
    String day,month,year;
    TextView train,date,from,to,tktstatus,currstatus,prediction,travelclass,traveldate;
    Button route;
    ListView list;
    String src,dst;
    String train_name;
    Set<String> date_np=new LinkedHashSet<>();
    SharedPreferences prefs;
    String trainname=null;
    Context activityContext;
    Bhavil_AdService adService=new Bhavil_AdService();
    AVLoadingIndicatorView progressBar;
    /*** check network connectivity*/
    public final static boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo mobileInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = false;
        if (mobileInfo != null) {
            isConnected = mobileInfo.isConnected();
        }
        boolean isConnectedWifi = false;
        if (wifiInfo != null) {
            isConnectedWifi = wifiInfo.isConnected();
        }
        boolean isNetworkAvailable = isConnected || isConnectedWifi;

        return isNetworkAvailable;
    }
   @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
	    setContentView(R.layout.evrotia_activity_current_seat_query_result);
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);
       ActionBar actionBar = getSupportActionBar();
       actionBar.setDisplayHomeAsUpEnabled(true);
       actionBar.setDisplayShowTitleEnabled(true);
       getSupportActionBar().setTitle(("Current Availablity"));
       // The loading indicator and both ad containers are handed to the ad service before any
       // views are looked up.
       final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
       avi.smoothToShow();
       final LinearLayout layout=(LinearLayout)findViewById(R.id.ll_startad);
       final RelativeLayout nativeAdLayout =(RelativeLayout)findViewById(R.id.native_banner_ad_container);
       adService.nativeBannerAds(EvrotiaCurrentSeatQueryResult.this,nativeAdLayout,avi,layout);
        activityContext= this;
	    this.train =(TextView)findViewById(R.id.trainname);
	    this.date = (TextView)findViewById(R.id.traindate);
	    this.from =(TextView)findViewById(R.id.from);
	    this.to = (TextView)findViewById(R.id.to); 
	    this.route = (Button)findViewById(R.id.route);
	    this.tktstatus = (TextView)findViewById(R.id.tktstatus);
	    currstatus=(TextView)findViewById(R.id.currstatus);
	    prediction=(TextView)findViewById(R.id.prediction);
	    this.travelclass = (TextView)findViewById(R.id.travelclass);
	    this.traveldate = (TextView)findViewById(R.id.traveldate);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        // The fare dialogs open this same preferences file, so every screen here shares the saved
        // train, station and date keys.
        this.prefs = this.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",Context.MODE_PRIVATE);

        // The stored day must be numeric, because Integer.parseInt throws on the empty default. A
        // single digit gets a leading zero, so 7 becomes "07"; month is padded the same way.
        if((Integer.parseInt(this.prefs.getString("day", ""))) < 10){

            this.day = "0"+ this.prefs.getString("day", "");

        }else{
            this.day = this.prefs.getString("day", "");
        }

        if((Integer.parseInt(this.prefs.getString("month", ""))) < 10){

            this.month = "0"+ this.prefs.getString("month", "");
        }else {
            this.month = this.prefs.getString("month", "");
        }

        this.year = this.prefs.getString("year", "").trim();
        // This runs last because jsonstr builds the journey date from the day, month and year
        // fields set above.
        networkconn();



    }

    /****** route data *************/
    public void route_data(View v){
        // The stored "traincode" is rewritten as "name - number". The greedy ".*-" keeps only the
        // text after the last hyphen, so "EXPRESS - 12345" yields "12345", and a value already in
        // this form yields the same number on a later call.
        prefs.edit().putString("traincode", prefs.getString("trainname", "").trim() + " - " + prefs.getString("traincode", "").replaceAll(".*-", "").trim()).commit();
        Intent route = new Intent(this, EvrotiaTimeTable.class);
        startActivity(route);
    }

    public void chg_date(View v){

        // the picker takes year, zero-based month and day
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new dateset(), Integer.parseInt(year),
                Integer.parseInt(month) - 1, Integer.parseInt(day));
        // Days before today are disabled, so the picker cannot send a past journey date.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }
    class dateset implements android.app.DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // On Date Selected This Method Recall.
            view.setMinDate(System.currentTimeMillis() - 1000);
            // These values are zero-padded as in onCreate, so a date picked here is also sent as
            // "07-03-2024" style.
            day = (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
            // The picker's month is zero-based, so one is added; March arrives as 2 and is stored
            // as "03".
            month = (monthOfYear+1 < 10 ? "0" : "") + (monthOfYear+1);
            // The outer class name is needed because the year parameter hides the field; day and
            // month have no parameter of the same name.
            EvrotiaCurrentSeatQueryResult.this.year = String.valueOf(year);

            // The query is sent again with the new date, and the network is checked first.
            networkconn();
        }
    }
    /********* call fare dialog ***********/
    @SuppressLint("NewApi")
    public void fare_data(View v) {
        // Any exception while splitting the saved lists or building the dialog is swallowed, and
        // no dialog appears.
        try {
            // "cl" is the train's comma-separated class list and "fares" its fares, both stored by
            // the train list's seat button, as the seat result's fare button reads them.
            ArrayList<String> classList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString("cl", null), ",")));
            ArrayList<String> fares = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString("fares", null), ",")));
            DialogFragment fareDialog = EvrotiaDialogFragmentFareQuery.newInstance(activityContext,classList,fares);
            fareDialog.show(getSupportFragmentManager(), "Sample Fragment");
        } catch (Exception e){}
    }
    @SuppressLint("NewApi")
    public void networkconn() {
    if(isNetworkConnected(this)){
            jsonstr();
        }else{
            AlertDialog.Builder builder = null;
            builder = new AlertDialog.Builder(this);
                builder.setMessage("Unable to reach network" + "\n" + "\n" + "please connect your device to internet?").setCancelable(false)
                        .setPositiveButton("Yes", new yes()).setNegativeButton("No", new no());
                 AlertDialog alert = builder.create();
                alert.show();

        }
        }

    class yes implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int id) {

            networkconn();
        }
    }

    class no implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int id) {

            EvrotiaCurrentSeatQueryResult.this.finish();
        }
    }

    /**
     * The progress bar stays visible until the success path or the error listener hides it.
     */
    public void jsonstr(){
        try{
        progressBar.setVisibility(View.VISIBLE);
        // The train number is the text after the last hyphen of the saved code, as in route_data.
        String trainCode = this.prefs.getString("traincode","").replaceAll(".*-", "").trim();
        String trainName = this.prefs.getString("trainname", "").trim();
        trainName = trainName.replace(" ", "%20");
        // Gives day-month-year with a two-digit day and month; the same string is shown in two
        // views after a successful reply.
        final String journeyDate = day.trim()+"-"+month.trim()+"-"+year.trim();
            String boardingStation = URLEncoder.encode(this.prefs.getString("fare_source_name", "").trim(), "utf-8");
            String destination = this.prefs.getString("dstcode","").trim();
            String source = this.prefs.getString("srccode","").trim();


        // The station asset is read whole into a buffer sized by available(), then parsed as a
        // JSON array of strings.
        InputStream is = this.getAssets().open("bhavilaarray_station.json");
        int size = is.available();

        byte[] buffer = new byte[size];

        is.read(buffer);

        is.close();

        String json = new String(buffer, "UTF-8");

        JSONArray json_array = null;
        String matchedStation=null;
        json_array = new JSONArray(json);

        // Each entry's code is the text after its last hyphen, compared with the destination code
        // ignoring case. For example, "ABC STATION - ABC" matches "abc", and the first match wins.
        for (int i=0;i<json_array.length();i++){

            if (json_array.getString(i).substring(json_array.getString(i).lastIndexOf("-")+1,json_array.getString(i).length()).trim().equalsIgnoreCase(destination)) {
                matchedStation=json_array.getString(i);
                matchedStation= URLEncoder.encode(matchedStation, "utf-8");

                break;
            }
        }

        String dest =matchedStation;
        // Decoding gives back the full matched entry to show as the destination. If nothing
        // matched, dest is null and decoding throws, so the outer catch ends the method before any
        // request is queued.
        final String fare_dstname = URLDecoder.decode(dest, "utf-8");
        String classType = this.prefs.getString("classopt","").trim();
        final String quota=this.prefs.getString("quata","").trim();
        // The request sends the train number, source code, destination code, journey date, class
        // and quota as query parameters.
        String url = "http://api.confirmtkt.com/api/trains/"+trainCode+"/availability?source="+source+"&destination="+destination+"&doj="+journeyDate+"&travelclass="+classType+"&quota="+quota+"";
        StringRequest setquery_obj_req = new StringRequest(Request.Method.GET,
                url,  new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {

                        // Each getString throws when its key is missing. The catch then skips
                        // every later setter, including the one that hides the progress bar.
                        JSONObject jsonObj = new JSONObject(response);

                        tktstatus.setText(jsonObj.getString("ConfirmTktStatus"));

                        currstatus.setText(jsonObj.getString("CurrentStatus"));

                        prediction.setText(jsonObj.getString("Prediction"));

                        travelclass.setText(jsonObj.getString("TravelClass"));
                        // The header shows "number - name", the reverse of the form route_data
                        // stores.
                        train.setText(prefs.getString("traincode","").replaceAll(".*-", "").trim()+" - "+ prefs.getString("trainname", "").trim());
                        date.setText(journeyDate);
                        from.setText(prefs.getString("fare_source_name","").trim());
                        to.setText(fare_dstname);
                        traveldate.setText(journeyDate);



                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }



                }

                else{
                    try {
                        final AlertDialog.Builder ServerError = new AlertDialog.Builder(EvrotiaCurrentSeatQueryResult.this)
                                .setTitle("Server Error")
                                .setMessage("Server is not responding. Please try again later.")
                                .setIcon(R.drawable.ic_notify)
                                .setNegativeButton("Cancel", new ServerErrorCancelListener())
                                .setPositiveButton("Retry", new ServerErrorRetryListener());
                        AlertDialog ServerErrorDialog = ServerError.create();
                        ServerErrorDialog.show();


                    }
                            catch(Exception e1){}
            }}

            class ServerErrorReconnectListener implements DialogInterface.OnClickListener{
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    networkconn();
                }
            }

            class ServerErrorExitListener implements DialogInterface.OnClickListener{
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EvrotiaCurrentSeatQueryResult.this.finish();
                }
            }
            // Retry goes through networkconn, so connectivity is checked again before a new
            // request.
            class ServerErrorRetryListener implements DialogInterface.OnClickListener{
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    networkconn();
                }
            }

            class ServerErrorCancelListener implements DialogInterface.OnClickListener{
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EvrotiaCurrentSeatQueryResult.this.finish();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // No answer, or a server failure, is a server error. Any other refusal is
                    // reported by quota: "GN" is shown as "train doesn't run on this date", and
                    // every other quota as the Tatkal date-window message.
                    if (error.networkResponse == null || error.networkResponse.statusCode >= 500) {
                        new AlertDialog.Builder(EvrotiaCurrentSeatQueryResult.this)
                                .setTitle("Server Error")
                                .setMessage("Server is not responding. Please try again later.")
                                .setIcon(R.drawable.ic_notify)
                                .setNegativeButton("Cancel", new GnErrorDismissListener()).create().show();
                    }
                    else if (quota.equals("GN")) {
                        AlertDialog.Builder classesNotOpenedOn = new AlertDialog.Builder(EvrotiaCurrentSeatQueryResult.this)
                                .setTitle("Input Error")
                                .setMessage("Train doesn't run on given date.Please select different date.")
                                .setIcon(R.drawable.ic_notify)
                                .setNegativeButton("Cancel", new GnErrorDismissListener());
                        AlertDialog classesNotOpenedOnDialog = classesNotOpenedOn.create();
                        classesNotOpenedOnDialog.show();

                    }
                    else {

                        AlertDialog.Builder classesNotOpenedOn = new AlertDialog.Builder(EvrotiaCurrentSeatQueryResult.this)
                                .setTitle("Input Error")
                                .setMessage("Tatkal and Premium Tatkal are available for only next two upcoming journey dates.")
                                .setIcon(R.drawable.ic_notify)
                                .setNegativeButton("Cancel", new TatkalErrorDismissListener());
                        AlertDialog classesNotOpenedOnDialog = classesNotOpenedOn.create();
                        classesNotOpenedOnDialog.show();

                    }
                // The progress bar is hidden after whichever dialog was shown.
                progressBar.setVisibility(View.GONE);
                }catch(Exception e1){}
            }
            // Both dismiss listeners only close the dialog, so the screen stays open and the user
            // can pick another date through chg_date.
            class GnErrorDismissListener implements DialogInterface.OnClickListener{

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
            class TatkalErrorDismissListener implements DialogInterface.OnClickListener{

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        }){

            };





        // Volley's default timeout, retry count and backoff multiplier.
        setquery_obj_req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        EvrotiaAppController.getInstance().addToRequestQueue(setquery_obj_req, "setquery_obj_req");
        }
        catch(Exception e) {

        }
    }}
