/*
 * Shows a list of trains scraped from the rail enquiry site's exception page for today's date.
 * onCreateView stamps the date, starts the ads and calls networkconn. networkconn either calls
 * jsondata or asks the user to retry. jsondata sends a Volley POST whose success goes to
 * CancelledTrainsListener and whose failure goes to ServerErrorListener. The success listener
 * refills the shared rowdata list, sets the title and hands the list to ListData. A row click in
 * ListData stores the chosen train in shared preferences and opens EvrotiaTimeTable.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fragment that owns the views, the request state and the scraped values. Its inner listener and
 * adapter classes reach all of these through EvrotiaTrainCancelled_Fully.this.
 */
public class EvrotiaTrainCancelled_Fully extends Fragment {
    /**
     * trainno, source, destination and starttime are scratch values written cell by cell while
     * parsing, then copied into each row map. They are not reset between rows.
     */
    String trainno;
    String source;
    String destination;
    String starttime;
    TextView titleView;
    ListView list;
    List<HashMap<String, String>> rowdata;
    /**
     * Text of the table's first row, shown in titleView once parsing finishes.
     */
    String title;
    LinearLayout route;
    String src;
    AVLoadingIndicatorView progressBar;
    LinearLayout noticeText;
    /**
     * Incremented once per Volley error response.
     */
    int errorCount = 0;
    /**
     * Opens the same private preferences file as ListData. Here it holds the url1 value that flips
     * on each server error.
     */
    SharedPreferences prefs;
    /**
     * Today's date as day-month-year with an English month abbreviation. It is set once in
     * onCreateView and sent as both date parameters.
     */
    String created_at;
    Bhavil_AdService adService = new Bhavil_AdService();

    /**
     * These lifecycle overrides only defer to the superclass.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Builds the view and starts the load at once. Because the date is captured here, a fragment
     * left open past midnight keeps querying the day it was created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evrotia_list_without_toolbar, container,
                false);
        // The month abbreviation is always English, whatever the device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        this.created_at = simpleDateFormat.format(new Date());
        AVLoadingIndicatorView avi = view.findViewById(R.id.avi);
        avi.smoothToShow();
        LinearLayout startAdLayout = view.findViewById(R.id.ll_startad);
        RelativeLayout nativeBannerAdContainer = view.findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(getActivity(), nativeBannerAdContainer, avi, startAdLayout);
        this.noticeText = view.findViewById(R.id.noticeText);
        this.progressBar = view.findViewById(R.id.progressBar1);
        this.titleView = view.findViewById(R.id.title);
        this.list = view.findViewById(R.id.list);
        this.prefs = getActivity().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
        // rowdata is created only here, and each response is read into it afresh.
        this.rowdata = new ArrayList();
        // networkconn runs only after every view is bound. jsondata uses progressBar straight
        // away, and the listeners later use titleView, list and noticeText.
        networkconn();
        return view;
    }

    @SuppressLint({"NewApi"})
    public void networkconn() {
        if (isNetworkConnected(getActivity())) {
            jsondata();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false).setPositiveButton("Yes", new NoNetworkRetryListener()).setNegativeButton("No", new NoNetworkExitListener());
        builder.create().show();
    }
/**
 * Finishes the whole host activity, not just this fragment.
 */
class NoNetworkExitListener implements DialogInterface.OnClickListener {
    NoNetworkExitListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        EvrotiaTrainCancelled_Fully.this.getActivity().finish();
    }
}
/**
 * Re-runs the connectivity check rather than calling jsondata directly, so a device that is still
 * offline gets the dialog again.
 */
class NoNetworkRetryListener implements DialogInterface.OnClickListener {
    NoNetworkRetryListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        EvrotiaTrainCancelled_Fully.this.networkconn();
    }
}

    public static final boolean isNetworkConnected(Context context) {
        // A null context, which getActivity returns when the fragment is detached, reports
        // offline.
        if (context == null) {
            return false;
        }
        // Only mobile and Wi-Fi count; any other transport such as Ethernet or VPN counts
        // as offline here.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo for a type counts as not connected, so a device with no mobile
        // network still passes on Wi-Fi alone.
        return (mobileInfo != null ? mobileInfo.isConnected() : false) || (wifiInfo != null ? wifiInfo.isConnected() : false);
    }

    /**
     * Shows the progress bar and queues one POST through the app-wide controller. The result
     * arrives later on one of the two listeners, and each of them hides the bar again.
     */
    public void jsondata() {
        this.progressBar.setVisibility(View.VISIBLE);
        // The request is a POST; the form fields come from getParams while the same exception type
        // also appears in the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC", new CancelledTrainsListener(), new ServerErrorListener()) {
            @Override // com.android.volley.Request
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the request body.
                HashMap params = new HashMap();
                params.put("cancelType", "EC");
                // Both date fields carry the same formatted date string.
                params.put("excpDate", EvrotiaTrainCancelled_Fully.this.created_at);
                params.put("excpDateType", EvrotiaTrainCancelled_Fully.this.created_at);
                params.put("excpType", "EC");
                return params;
            }
        };
        EvrotiaAppController.getInstance().addToRequestQueue(stringRequest, "cancelled_obj_req");
    }
/**
 * Handles any Volley failure. It shows a Retry/Cancel dialog, hides the spinner, counts the error
 * and flips the stored url1 value.
 */
class ServerErrorListener implements Response.ErrorListener {
    ServerErrorListener() {
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(EvrotiaTrainCancelled_Fully.this.getActivity());
            builder.setTitle("Server Error Response").setMessage("Server is not responding. Please try again later.").setIcon(R.drawable.ic_notify).setNegativeButton("Cancel", new CancelDialogListener()).setPositiveButton("Retry", new RetryDialogListener());
            AlertDialog dialog = builder.create();
            dialog.show();
            EvrotiaTrainCancelled_Fully.this.progressBar.setVisibility(View.GONE);
            EvrotiaTrainCancelled_Fully.this.errorCount++;
            // Toggles url1 between the enquiry path and the q path. With nothing stored, the
            // default is the enquiry path, which does not match. So the first error stores the q
            // path, the second stores the enquiry path back, and so on.
            if (EvrotiaTrainCancelled_Fully.this.prefs.getString("url1", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC")) {
                EvrotiaTrainCancelled_Fully.this.prefs.edit().putString("url1", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC").commit();
            } else {
                EvrotiaTrainCancelled_Fully.this.prefs.edit().putString("url1", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC").commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancel closes the host activity.
     */
    class CancelDialogListener implements DialogInterface.OnClickListener {
        CancelDialogListener() {
        }

        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialogInterface, int i) {
            EvrotiaTrainCancelled_Fully.this.getActivity().finish();
        }
    }

    /**
     * Retry goes through networkconn, so the connectivity check runs again before a new request is
     * sent.
     */
    class RetryDialogListener implements DialogInterface.OnClickListener {
        RetryDialogListener() {
        }

        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialogInterface, int i) {
            EvrotiaTrainCancelled_Fully.this.networkconn();
        }
    }
}
/**
 * Parses the HTML response and rebuilds rowdata. Any exception abandons the whole update and shows
 * the custom server-error dialog instead.
 */
class CancelledTrainsListener implements Response.Listener<String> {
    CancelledTrainsListener() {
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(String response) {
        try {
            Document document = Jsoup.parse(response.toString());
            // Only the first table carrying all three classes is read. If none matches, get(0)
            // throws before rowdata is cleared, so the previous rows and adapter stay as they
            // were.
            Iterator<Element> rowIterator = document.select("table.table-bordered.table-condensed.table-striped").get(0).select("tr").iterator();
            EvrotiaTrainCancelled_Fully.this.rowdata.clear();
            int rowcount = 0;
            while (rowIterator.hasNext()) {
                Element row = rowIterator.next();
                Iterator<Element> cellIterator = row.select("td").iterator();
                // first row holds the title, second row the column headers
                if (rowcount == 0) {
                    EvrotiaTrainCancelled_Fully.this.title = row.text();
                } else if (rowcount != 1) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    int count = 0;
                    // Only cells 0 and 2 are read. Other cells are counted and ignored.
                    while (cellIterator.hasNext()) {
                        Element cell = cellIterator.next();
                        if (count == 0) {
                            // Built as the first span text, a space, then the first link text in
                            // parentheses. For example, span 12345 and link ABC EXP give "12345
                            // (ABC EXP)", a form ListData later splits at the first space.
                            EvrotiaTrainCancelled_Fully.this.trainno = cell.select("span").get(0).text() + " (" + cell.select("a").get(0).text() + ")";
                            // The route text is split on "-" into source and destination, so
                            // "ABC-XYZ" gives source "ABC" and destination "XYZ"; with no dash
                            // routeEnds[1] throws, and extra dashes drop the later parts.
                            String[] routeEnds = cell.select("font").get(2).text().split("-");
                            EvrotiaTrainCancelled_Fully.this.source = routeEnds[0];
                            EvrotiaTrainCancelled_Fully.this.destination = routeEnds[1];
                        } else if (count == 2) {
                            // The whole text of the third cell, taken as is.
                            EvrotiaTrainCancelled_Fully.this.starttime = cell.text();
                        }
                        count++;
                    }
                    // These fields are read even when this row had no td cells. Such a row repeats
                    // the previous row's values.
                    hashMap.put("trainno", EvrotiaTrainCancelled_Fully.this.trainno);
                    hashMap.put("SOURCE", EvrotiaTrainCancelled_Fully.this.source);
                    hashMap.put("DESTINATION", EvrotiaTrainCancelled_Fully.this.destination);
                    hashMap.put("starttime", EvrotiaTrainCancelled_Fully.this.starttime);
                    EvrotiaTrainCancelled_Fully.this.rowdata.add(hashMap);
                }
                rowcount++;
            }
            // A new adapter wraps the same rowdata list on every successful response.
            EvrotiaTrainCancelled_Fully.this.titleView.setText(EvrotiaTrainCancelled_Fully.this.title);
            EvrotiaTrainCancelled_Fully.this.list.setAdapter(new ListData(EvrotiaTrainCancelled_Fully.this.getActivity().getApplicationContext(), EvrotiaTrainCancelled_Fully.this.rowdata));
            EvrotiaTrainCancelled_Fully.this.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                // noticeText is made visible only on this failure path.
                EvrotiaTrainCancelled_Fully.this.noticeText.setVisibility(View.VISIBLE);
                final Dialog dialog = new Dialog(EvrotiaTrainCancelled_Fully.this.getContext(), R.style.Theme_ExitDialogBox);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.evrotia_servererror);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(true);
                // The dialog can be closed with Back but not by touching outside it.
                dialog.setCanceledOnTouchOutside(false);
                ((LinearLayout) dialog.findViewById(R.id.layout_more)).setVisibility(View.VISIBLE);
                ImageView closeImage = (ImageView) dialog.findViewById(R.id.img_cloze);
                TextView messageView = (TextView) dialog.findViewById(R.id.txt1);
                Button retryButton = (Button) dialog.findViewById(R.id.exit_rateus);
                Button exitButton = (Button) dialog.findViewById(R.id.exit);
                AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                avi.smoothToShow();
                LinearLayout startAdLayout = dialog.findViewById(R.id.ll_startad);

                RelativeLayout nativeBannerAdContainer = dialog.findViewById(R.id.native_banner_ad_container);
                Bhavil_AdService adService = new Bhavil_AdService();
                adService.nativeBannerAds(EvrotiaTrainCancelled_Fully.this.getContext(), nativeBannerAdContainer, avi, startAdLayout);

                messageView.setText("Server is not responding. Please try again later.");
                // Close only dismisses the dialog. Retry starts a new connectivity check and
                // request, and Exit finishes the host activity.
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        EvrotiaTrainCancelled_Fully.this.networkconn();
                    }
                });
                exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        EvrotiaTrainCancelled_Fully.this.getActivity().finish();
                    }
                });
                dialog.show();
                // Hides the spinner that jsondata showed, since no list will be shown for this
                // response.
                EvrotiaTrainCancelled_Fully.this.progressBar.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
    }
}
/**
 * Adapter over the row maps. It holds the same list object as rowdata, so clearing or refilling
 * rowdata changes what it reports.
 */
public class ListData extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<HashMap<String, String>> row;
        SharedPreferences prefs;

        public ListData(Context context, List<HashMap<String, String>> list) {
            // A failure here is only printed, and construction ends with whichever fields were
            // already set.
            try {
                this.row = list;
                this.context = context;
                this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.prefs = this.context.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override 
        public int getCount() {
            return this.row.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the row map. Callers wanting the data must index row
            // themselves.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override 
        public View getView(final int position, View convertView, ViewGroup parent) {
            View myView;


            // If inflating fails, convertView stays null and the findViewById below throws.
            if (convertView == null) {
                try {
                    convertView = this.inflater.inflate(R.layout.evrotia_cancelled_row, null);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            myView = convertView;
            TextView sourceView = myView.findViewById(R.id.Source);
            TextView destination = myView.findViewById(R.id.Destination);
            TextView starttime = myView.findViewById(R.id.starttime);
            // The route field is overwritten for every bound row, so it only ever points at the
            // most recently bound row view; each listener captures its own position.
            EvrotiaTrainCancelled_Fully.this.route = myView.findViewById(R.id.route);
            EvrotiaTrainCancelled_Fully.this.route.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    Intent intent = new Intent(EvrotiaTrainCancelled_Fully.this.getActivity(), EvrotiaTimeTable.class);
                    // Splits trainno at its first space. "12345 (ABC EXP)" gives code "12345" and,
                    // after the parentheses are dropped, name "ABC EXP". A value with no space
                    // makes indexOf return -1, and substring throws.
                    String traincode = ListData.this.row.get(position).get("trainno").substring(0, ListData.this.row.get(position).get("trainno").indexOf(" ")).trim();
                    String trainname = ListData.this.row.get(position).get("trainno").substring(ListData.this.row.get(position).get("trainno").indexOf(" ") + 1, ListData.this.row.get(position).get("trainno").length()).replace("(", "").replace(")", "");
                    // The selected train is handed to the timetable screen through shared
                    // preferences rather than intent extras, stored as "name - code", so
                    // EvrotiaTimeTable must read the "traincode" key before the next row click
                    // overwrites it.
                    ListData.this.prefs.edit().putString("traincode", trainname + " - " + traincode).commit();
                    // The intent carries no extras; the timetable screen gets the train only from
                    // the preference written above.
                    EvrotiaTrainCancelled_Fully.this.startActivity(intent);
                }
            });
            // Each text view reads its key from the map at position: SOURCE, DESTINATION,
            // starttime and trainno.
            sourceView.setText(this.row.get(position).get("SOURCE"));
            destination.setText(this.row.get(position).get("DESTINATION"));
            starttime.setText(this.row.get(position).get("starttime"));
            ((TextView) myView.findViewById(R.id.trainno)).setText(this.row.get(position).get("trainno"));
            return myView;
        }
    }

}
