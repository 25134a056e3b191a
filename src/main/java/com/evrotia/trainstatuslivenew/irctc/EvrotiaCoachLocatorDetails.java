/*
 * Shows the coach order of one train: the coach number and name come in through the launching
 * Intent, and the number is sent as a query to a schedule web service through the app-wide Volley
 * queue. networkconn is the single entry point; it is called from onCreate and from every retry
 * button. It checks connectivity first, then runs get_coach_details, whose UI-thread callbacks
 * fill the title, from, to and list views or show one shared server-error dialog layout. The
 * progress dialog and the pending request are fields, so onDestroy can close and cancel them.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single train's coach layout. The ad banner is loaded once in onCreate, and each
 * retry starts a new network attempt.
 */
public class EvrotiaCoachLocatorDetails extends EvrotiaBaseActivity {

    TextView coach_title,coach_from,coach_to;
    ListView coach_list_view;

    /**
     * These "null" strings are replaced in onCreate by the Intent extras, which are themselves
     * null if the extras are missing.
     */
    String coach_name = "null";
    String coach_no = "null";
    private ProgressDialog pDialog;
    /**
     * Holds the latest queued request so onDestroy can cancel it; each attempt overwrites it.
     */
    StringRequest strReq;

    Bhavil_AdService adService = new Bhavil_AdService();


    /**
     * Order matters here: pDialog and the result views must exist before networkconn, because
     * onPreExecute shows pDialog and the response listener writes to the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_coach_locator_details);

        Intent intent = getIntent();
        coach_no = intent.getStringExtra("coach_no");
        coach_name = intent.getStringExtra("coach_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // The toolbar shows the raw coach number; the text before the last dash of coach_name goes
        // into coach_title only after a successful load.
        getSupportActionBar().setTitle(coach_no);


        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avLoadingIndicatorView.smoothToShow();

        LinearLayout startAdLayout = (LinearLayout) findViewById(R.id.ll_startad);

        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);


        // Starts the native banner ad and passes the loading indicator, presumably so the ad code
        // can manage it while the ad loads.
        adService.nativeBannerAds(this,adContainer,avLoadingIndicatorView,startAdLayout);




        pDialog = new ProgressDialog(this);

        coach_title    = (TextView)findViewById(R.id.coach_title);
        coach_from     = (TextView)findViewById(R.id.coach_from);
        coach_to       = (TextView)findViewById(R.id.coach_to);

        coach_list_view = (ListView)findViewById(R.id.coach_list_view);


        networkconn();
    }


    /**
     * Without a connection, shows a non-cancelable Yes/No prompt: Yes calls this method again and
     * No closes the screen. With a connection, starts a new get_coach_details task. A task is
     * single-use, so each call creates a fresh one with empty results.
     */
    public void networkconn() {
        if (!isNetworkConnected(EvrotiaCoachLocatorDetails.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EvrotiaCoachLocatorDetails.this);
            String text = "Unable to reach network";
            text = text + "\n\nplease connect your device to internet?";
            builder.setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new yes())
                    .setNegativeButton("No",  new no());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
            // thread pool is requested explicitly. The single "" argument is not read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new get_coach_details().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                new get_coach_details().execute();
        }
    }

    /**
     * Counts only mobile and Wi-Fi networks, so a device online through any other network type is
     * reported as offline. A null context or a missing ConnectivityManager also gives false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo mobNetInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifiNetInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobConn = false;
        if (mobNetInfo != null)
            isMobConn = mobNetInfo.isConnected();
        boolean iswifiConn = false;
        if (wifiNetInfo != null)
            iswifiConn = wifiNetInfo.isConnected();


        // True when either network reports connected. For example, Wi-Fi connected and mobile off
        // gives true.
        return (isMobConn || iswifiConn);
    }

    /**
     * Guarded so that repeated calls from a retry do not show the same dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call more than once, which matters because success, empty-result and error paths all
     * call it, as does onDestroy.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Cancelling the request means its listener and error callbacks are not delivered to a
     * destroyed activity. Dismissing pDialog keeps its window from outliving the activity.
     */
    protected void onDestroy() {
        if (strReq != null) strReq.cancel();
        hideDialog();
        super.onDestroy();

    }
    @Override
    public void onResume() {
        super.onResume();

    }
    protected void onStart(){
        super.onStart();

    }
    protected void onStop(){
        super.onStop();
    }
    protected void onPause(){
        super.onPause();
    }

    /**
     * Positive button of the offline prompt. It re-runs the connectivity check, which may show the
     * prompt again.
     */
    class yes implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            networkconn();
        }
    }

    /**
     * Negative button of the offline prompt. It closes the screen.
     */
    class no implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Single-use task for one load attempt. It only shows the progress dialog and then queues a
     * Volley request. All parsing happens in the nested listener, on the main thread.
     */
    private class get_coach_details extends AsyncTask<String, Integer, String> {

        /**
         * Filled by the listener. Because networkconn creates a new task for each attempt, a retry
         * never adds to an earlier list.
         */
        ArrayList<String> coaches = new ArrayList<>();

        /**
         * Set when the task is constructed, inside networkconn, so a coach_name with no dash
         * (lastIndexOf gives -1) or a null coach_name throws there, before any dialog is shown.
         * Example: "ABC-XY-12" gives "ABC-XY".
         */
        String title = coach_name.substring(0,coach_name.lastIndexOf("-"));
        String from = "";
        String to = "";

        /**
         * Runs on the UI thread before the request. The dialog cannot be cancelled, so it stays
         * until a callback hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle("Please Wait..!!");
            pDialog.setMessage("Loading..");
            pDialog.setCancelable(false);
            EvrotiaCoachLocatorDetails.this.showDialog();
        }
        /**
         * No background work is done; the result passed on is null and onPostExecute ignores it.
         */
        @Override
        protected String doInBackground(String... arg0) {

            return null;
        }

        /**
         * Runs on the UI thread. It only queues the request; the response arrives later through
         * listener or error.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The coach number is appended unencoded as the trainNum query value.
                strReq = new StringRequest(Request.Method.GET,
                        "http://newsatrainschedule.appspot.com/api/newtrainschedule?trainNum="+coach_no, new listener(), new error());
                // The tag groups this request in the app-wide queue. Cancellation in onDestroy
                // goes through the strReq reference instead.
                EvrotiaAppController.getInstance().addToRequestQueue(strReq, "cancelled_obj_req");
            } catch (Exception e) {

                // Reached only if building or queueing the request throws. The progress dialog is
                // closed first so it does not sit behind the error dialog.
                EvrotiaCoachLocatorDetails.this.hideDialog();

                final Dialog dialog = new Dialog(EvrotiaCoachLocatorDetails.this,R.style.Theme_ExitDialogBox);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.evrotia_servererror);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.
                dialog.setCancelable(true);
                // The back key closes the dialog, but a touch outside does not.
                dialog.setCanceledOnTouchOutside(false);
                LinearLayout layout_more= (LinearLayout)dialog.findViewById(R.id.layout_more);
                layout_more.setVisibility(View.VISIBLE);

                ImageView img_cloze = (ImageView)dialog.findViewById(R.id.img_cloze);
                TextView txt1  = (TextView)dialog.findViewById(R.id.txt1);
                Button btn_retry = (Button)dialog.findViewById(R.id.exit_rateus);
                Button btn_exit = (Button)dialog.findViewById(R.id.exit);

                AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                avLoadingIndicatorView.smoothToShow();
                LinearLayout startAdLayout = (LinearLayout)dialog.findViewById(R.id.ll_startad);
                RelativeLayout adContainer = (RelativeLayout)dialog.findViewById(R.id.native_banner_ad_container);

                Bhavil_AdService dialogAdService = new Bhavil_AdService();
                // The error dialog gets its own ad service instance and loads a separate banner
                // into its own container.
                dialogAdService.nativeBannerAds(EvrotiaCoachLocatorDetails.this,adContainer,avLoadingIndicatorView,startAdLayout);



                txt1.setText("Server is not responding. Please try again later.");

                img_cloze.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Retry goes back through networkconn, so connectivity is checked again before a
                // new task starts.
                btn_retry.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        networkconn();
                    }
                });
                // Exit closes the whole screen, not just the dialog.
                btn_exit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                dialog.show();
            }
        }
        /**
         * Volley delivers this on the main thread, so it can update views directly. Any parsing
         * failure falls through to the catch block and shows the same error dialog.
         */
        class listener implements Response.Listener<String>{
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray scheduleData = jsonObj.getJSONArray("scheduleData");
                    // The first and last entries of scheduleData are taken as the origin and
                    // destination. An empty array makes getJSONObject(0) throw, which leads to the
                    // error dialog.
                    JSONObject firstStop = scheduleData.getJSONObject(0);
                    from = firstStop.getString("stationName");
                    // Non-ASCII characters are removed from station names. For example, a name
                    // with a trailing non-breaking space loses it here, and trim() later removes
                    // ordinary spaces.
                    from = from.replaceAll("[^\\p{ASCII}]","");

                    JSONObject lastStop = scheduleData.getJSONObject(scheduleData.length()-1);
                    to = lastStop.getString("stationName");
                    to = to.replaceAll("[^\\p{ASCII}]","");

                    String coach = jsonObj.getString("coachPosition");
                    // Unlike the station names, non-ASCII characters here become spaces, so they
                    // can form part of the three-space separators used by the split below.
                    coach = coach.replaceAll("[^\\p{ASCII}]"," ");

                    // coaches are separated by runs of three spaces
                    String all[] = coach.split("   ");
                    // Empty pieces are skipped. For example, "ENG      S1" (six spaces) splits
                    // into "ENG", "" and "S1", and only "ENG" and "S1" are kept. String.split
                    // already drops trailing empty pieces, but a leading separator still yields an
                    // empty first piece.
                    for(int i = 0;i < all.length; i++){
                        if(!all[i].isEmpty()||!all[i].equals("")){
                            coaches.add(all[i]);
                        }
                    }

                    // Valid JSON with no usable coach text is handled as a failure; it shows the
                    // server-error dialog rather than an empty list.
                    if (coaches.size() > 0) {
                        coach_title.setText(title.trim());
                        coach_from.setText(from.trim());
                        coach_to.setText(to.trim());

                        // The adapter receives the task's list, so the views show exactly what
                        // this attempt parsed. The progress dialog is hidden only after the views
                        // are filled.
                        coach_list_view.setAdapter(new EvrotiaCoachLocationAdapter(EvrotiaCoachLocatorDetails.this,coaches));
                        EvrotiaCoachLocatorDetails.this.hideDialog();

                    } else {
                        // Same dialog as the other failure paths. The close icon leaves the screen
                        // empty and still usable.
                        EvrotiaCoachLocatorDetails.this.hideDialog();

                        final Dialog dialog = new Dialog(EvrotiaCoachLocatorDetails.this,R.style.Theme_ExitDialogBox);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.evrotia_servererror);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        LinearLayout layout_more= (LinearLayout)dialog.findViewById(R.id.layout_more);
                        layout_more.setVisibility(View.VISIBLE);

                        ImageView img_cloze = (ImageView)dialog.findViewById(R.id.img_cloze);
                        TextView txt1  = (TextView)dialog.findViewById(R.id.txt1);
                        Button btn_retry = (Button)dialog.findViewById(R.id.exit_rateus);
                        Button btn_exit = (Button)dialog.findViewById(R.id.exit);

                        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                        avLoadingIndicatorView.smoothToShow();
                        LinearLayout startAdLayout = (LinearLayout)dialog.findViewById(R.id.ll_startad);
                        RelativeLayout adContainer = (RelativeLayout)dialog.findViewById(R.id.native_banner_ad_container);

                        Bhavil_AdService dialogAdService = new Bhavil_AdService();
                        dialogAdService.nativeBannerAds(EvrotiaCoachLocatorDetails.this,adContainer,avLoadingIndicatorView,startAdLayout);



                        txt1.setText("Server is not responding. Please try again later.");

                        img_cloze.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btn_retry.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Retry from the empty-result dialog, which closes.
                                dialog.dismiss();
                                networkconn();
                            }
                        });
                        // Exit ends the activity even though the screen has no data to show.
                        btn_exit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });

                        dialog.show();
                    }

                } catch (final Exception e) {
                    // Catches JSON errors from missing keys, a non-array scheduleData or a body
                    // that is not JSON, and shows the shared error dialog.
                    EvrotiaCoachLocatorDetails.this.hideDialog();
                    final Dialog dialog = new Dialog(EvrotiaCoachLocatorDetails.this,R.style.Theme_ExitDialogBox);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.evrotia_servererror);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout layout_more= (LinearLayout)dialog.findViewById(R.id.layout_more);
                    layout_more.setVisibility(View.VISIBLE);

                    ImageView img_cloze = (ImageView)dialog.findViewById(R.id.img_cloze);
                    TextView txt1  = (TextView)dialog.findViewById(R.id.txt1);
                    Button btn_retry = (Button)dialog.findViewById(R.id.exit_rateus);
                    Button btn_exit = (Button)dialog.findViewById(R.id.exit);

                    AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                    avLoadingIndicatorView.smoothToShow();
                    LinearLayout startAdLayout = (LinearLayout)dialog.findViewById(R.id.ll_startad);
                    RelativeLayout adContainer = (RelativeLayout)dialog.findViewById(R.id.native_banner_ad_container);

                    Bhavil_AdService dialogAdService = new Bhavil_AdService();
                    dialogAdService.nativeBannerAds(EvrotiaCoachLocatorDetails.this,adContainer,avLoadingIndicatorView,startAdLayout);



                    txt1.setText("Server is not responding. Please try again later.");

                    img_cloze.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btn_retry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            networkconn();
                        }
                    });
                    btn_exit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    dialog.show();

                }
            }
        }
        /**
         * Receives network, timeout and HTTP error results from Volley on the main thread. The
         * progress dialog has to be hidden here as well, or its non-cancelable dialog would block
         * the screen.
         */
        class error implements Response.ErrorListener{
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    // Hidden before building the new dialog so that only the error dialog is left
                    // on screen.
                    EvrotiaCoachLocatorDetails.this.hideDialog();
                    final Dialog dialog = new Dialog(EvrotiaCoachLocatorDetails.this,R.style.Theme_ExitDialogBox);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.evrotia_servererror);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout layout_more= (LinearLayout)dialog.findViewById(R.id.layout_more);
                    layout_more.setVisibility(View.VISIBLE);

                    ImageView img_cloze = (ImageView)dialog.findViewById(R.id.img_cloze);
                    TextView txt1  = (TextView)dialog.findViewById(R.id.txt1);
                    Button btn_retry = (Button)dialog.findViewById(R.id.exit_rateus);
                    Button btn_exit = (Button)dialog.findViewById(R.id.exit);

                    AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                    avLoadingIndicatorView.smoothToShow();
                    LinearLayout startAdLayout = (LinearLayout)dialog.findViewById(R.id.ll_startad);
                    RelativeLayout adContainer = (RelativeLayout)dialog.findViewById(R.id.native_banner_ad_container);

                    Bhavil_AdService dialogAdService = new Bhavil_AdService();
                    dialogAdService.nativeBannerAds(EvrotiaCoachLocatorDetails.this,adContainer,avLoadingIndicatorView,startAdLayout);



                    txt1.setText("Server is not responding. Please try again later.");

                    img_cloze.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // As on the other paths, retry dismisses this dialog before networkconn can
                    // show the offline prompt or a new progress dialog.
                    btn_retry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            networkconn();
                        }
                    });
                    btn_exit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    // The dialog is shown only after all listeners are attached, so no button is
                    // live without a handler.
                    dialog.show();
                }catch(Exception e){

                }
            }
        }

    }
}
