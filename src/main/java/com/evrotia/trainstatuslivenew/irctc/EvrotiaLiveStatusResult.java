/*
 * Shows a train's live running status as a scrollable list of stations, for the train number
 * parsed from the launching intent. networkconn checks for a mobile or Wi-Fi connection, offers
 * retry or exit when neither is up, and otherwise starts ProgressAsyncTask; every change of the
 * day buttons goes through the same path again. The task's onPreExecute clears the activity's
 * shared lists and title, doInBackground fills them from a JSON API whose base address comes from
 * shared preferences, falling back to scraping an HTML status page with Jsoup when anything in the
 * API path throws, and onPostExecute picks the run for the checked day. The chosen rows and title
 * are then handed to EvrotiaLiveStatusCustomAdapter_2, with station codes from the API turned into
 * names through DataAdapter.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.db.DataAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EvrotiaLiveStatusResult extends AppCompatActivity {

    /**
     * One list of station maps per API run, at most three, in the order the API returned the runs;
     * cleared in onPreExecute, filled in doInBackground and read in onPostExecute to choose the
     * run to show.
     */
    ArrayList<ArrayList<HashMap<String, String>>> rowStationData = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * One summary map per API run holding its startDate, departed value and current station code,
     * filled alongside rowStationData and cleared together with it.
     */
    ArrayList<HashMap<String, String>> rowdata = new ArrayList<HashMap<String, String>>();

    private RadioGroup radioGroup1;

    ListView list;
    TextView server_error;
    CardView list_card;
    RadioButton radioToday,radioYesterday,radioTomorrow;
    /**
     * train_no and src come from splitting the "src" extra; title is the status line passed to the
     * list adapter, set only by the scraping path and reset to empty before each fetch.
     */
    String train_no, date, src,title;
    /**
     * Private preferences from which the background task reads the API base address under the key
     * link_newlivestatus.
     */
    SharedPreferences prefs;
    Bhavil_AdService adService = new Bhavil_AdService();
    /**
     * Shown at the start of each fetch and hidden on every path of onPostExecute; it is a
     * different view from the loader handed to the ad service.
     */
    AVLoadingIndicatorView progressBar;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_livestatusresult);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
            }
            src = getIntent().getStringExtra("src");
            // Extra has the form "<station> - <train number>"
            train_no = src.substring((src.lastIndexOf("-") + 1), src.length()).trim();
             // train_no is taken first because this line overwrites src. Worked example: for "New
             // Delhi - 12301" the last "-" is at index 10, so train_no becomes "12301" and src
             // becomes "New Delhi"; cutting at the last dash keeps any dash inside the name.
             src = src.substring(0,src.lastIndexOf("-")).trim();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // With the example above the toolbar reads "12301: New Delhi".
            getSupportActionBar().setTitle(train_no + ": " + src);
            AVLoadingIndicatorView loader = (AVLoadingIndicatorView) findViewById(R.id.avi);
            // This loader is started here and passed to the ad service with the two ad layouts;
            // nothing else in this class hides it.
            loader.smoothToShow();

            LinearLayout startAd = (LinearLayout) findViewById(R.id.ll_startad);
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
            adService.nativeBannerAds(EvrotiaLiveStatusResult.this, adContainer, loader, startAd);

            list_card=(CardView)findViewById(R.id.list_card);
            // The result card stays hidden until onPostExecute has at least one row to show.
            list_card.setVisibility(View.GONE);
            progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
            server_error=(TextView)findViewById(R.id.server_error);
            prefs = getSharedPreferences(
                    "com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
            radioGroup1=(RadioGroup)findViewById(R.id.radioGroup1);
            radioYesterday = (RadioButton)findViewById(R.id.radioYesterday);
            radioToday = (RadioButton)findViewById(R.id.radioToday);
            radioTomorrow = (RadioButton)findViewById(R.id.radioTomorrow);
            // Registered before the first fetch; each later change of the checked day runs a
            // complete new fetch through networkconn instead of reusing the runs already loaded.
            radioGroup1.setOnCheckedChangeListener(new DayChangeListener());
            networkconn();
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    public void networkconn() {
        // The dialog cannot be cancelled, so the user must choose Yes, which repeats this check
        // and may show the dialog again, or No, which closes the activity.
        if (!isNetworkConnected(EvrotiaLiveStatusResult.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EvrotiaLiveStatusResult.this);
            builder.setMessage("Unable to reach network\n" +
                    "\n" + "please connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new EvrotiaLiveStatusResult.RetryClickListener())
                    .setNegativeButton("No", new EvrotiaLiveStatusResult.ExitClickListener());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // From API 11 on the task runs on the thread pool executor rather than the default
            // serial one; the empty string argument is never read by doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new ProgressAsyncTask().execute();
            }
        }
    }
    /**
     * Returns true only when the mobile or the Wi-Fi network reports connected; a null context, a
     * missing connectivity service or any other network type gives false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isMobileConn = mobile != null ? mobile.isConnected() : false;
            boolean isWifiConn = wifi != null ? wifi.isConnected() : false;
            return isMobileConn || isWifiConn;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Yes button of the no-network dialog; it retries by running the whole connectivity check
     * again.
     */
    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            networkconn();
        }
    }

    /**
     * A day button fetches again and shows that day's run.
     */
    class DayChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            networkconn();
        }
    }

    /**
     * No button of the no-network dialog; it closes the activity without fetching.
     */
    class ExitClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int id) {
            finish();
        }
    }
    /**
     * Runs one fetch: onPreExecute resets shared state on the UI thread, doInBackground fills
     * rowStationData from the API or stationRows from the scraped page off the UI thread, and
     * onPostExecute reads them back on the UI thread to build the list.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Rows finally given to the list adapter: filled directly by the scraper, or replaced in
         * onPostExecute with the run chosen from rowStationData.
         */
        ArrayList<HashMap<String, String>> stationRows = new ArrayList<HashMap<String, String>>();
        /**
         * url_flag marks a stored address without the expected API path, in which case nothing is
         * fetched and onPostExecute only hides the spinner; api_flag records whether the fallback
         * path ran.
         */
        boolean url_flag=false,api_flag=false;
        /**
         * Index of the current station, used to scroll the list; it stays 0 when no row is marked
         * current.
         */
        int currStn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here means a fetch that finds nothing does not show the previous fetch's or
            // the previous day's rows.
            rowdata.removeAll(rowdata);
            rowStationData.removeAll(rowStationData);
            title = "";
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Opened so each station code from the API can be looked up as a name; createDatabase
            // is called before open.
            DataAdapter stationDb = new DataAdapter(EvrotiaLiveStatusResult.this);
            stationDb.createDatabase();
            stationDb.open();
            // A stored value under link_newlivestatus takes precedence; the built-in default is
            // used only when the key is absent.
            String base_url=prefs.getString("link_newlivestatus", "https://api.indianrails.in/v1/newlivestatus");
            String url;
            Document doc = null;

            // Only an address containing "v1/newlivestatus" is fetched; any other stored value
            // sets url_flag and skips both the API and the scraper.
            if(base_url.contains("v1/newlivestatus"))
            {
                try {
                    url = base_url+"?trainNum="+train_no;
                    // When the handler returns null nothing is parsed and no exception occurs, so
                    // both lists stay empty, the scraper is not tried and the error view is shown.
                    String data = EvrotiaHttpHandler.get(EvrotiaLiveStatusResult.this,url);
                    if (data != null) {
                            JSONArray runs = new JSONArray(data);
                            for (int i = 0; i < runs.length(); i++) {
                                // Entries after the third are ignored, so indexes 0 to 2 remain
                                // for the three day buttons.
                                if(i < 3)
                                {
                                    JSONObject json = runs.getJSONObject(i);
                                    ArrayList<HashMap<String, String>> rowStationWiseData = new ArrayList<HashMap<String, String>>();
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("startDate", String.valueOf(json.getString("startDate")));
                                    map.put("departed", String.valueOf(json.getString("departed")));

                                    String curStnCode = String.valueOf(json.getString("curStn")).trim();
                                    map.put("curStn", curStnCode);
                                    rowdata.add(map);
                                    JSONArray stn_arr = json.getJSONArray("stations");
                                    // previousDay starts at -1, so the first station always shows its day
                                    // label as long as dayCnt is never -1.
                                    int previousDay = -1;
                                    for (int j = 0; j < stn_arr.length(); j++) {
                                        JSONObject stn_json = stn_arr.getJSONObject(j);
                                        HashMap<String, String> smap = new HashMap<String, String>();
                                        // The station name comes from the local database, not from
                                        // the JSON.
                                        String stnName = stationDb.getStationnameByCode(String.valueOf(stn_json.getString("stnCode")).trim());
                                        smap.put("stnName", stnName);
                                        smap.put("actArr", String.valueOf(stn_json.getString("actArr")));
                                        smap.put("actDep", String.valueOf(stn_json.getString("actDep")));
                                        smap.put("dayCnt", String.valueOf(stn_json.getString("dayCnt")));
                                        smap.put("schArrTime", String.valueOf(stn_json.getString("schArrTime")));
                                        smap.put("schDepTime", String.valueOf(stn_json.getString("schDepTime")));
                                        smap.put("distance", String.valueOf(stn_json.getString("distance")));
                                        smap.put("journeyDate", String.valueOf(stn_json.getString("journeyDate")));
                                        smap.put("pfNo", String.valueOf(stn_json.getString("pfNo")));

                                        // Show the day label only on the first station of each day
                                        int day = Integer.parseInt(stn_json.getString("dayCnt").trim());
                                        // Example: dayCnt values 0, 0, 1, 1, 2 give show, hide,
                                        // show, hide, show. A dayCnt that is not an integer throws
                                        // and sends the whole fetch to the scraper.
                                        if (previousDay != day) {
                                            smap.put("dayDisplay", "show");
                                            previousDay = Integer.parseInt(stn_json.getString("dayCnt").trim());
                                        } else {
                                            smap.put("dayDisplay", "hide");
                                        }
                                        // The match ignores case and surrounding spaces; if
                                        // several stations match, each is marked and onPostExecute
                                        // scrolls to the last one.
                                        if (curStnCode.equalsIgnoreCase(String.valueOf(stn_json.getString("stnCode")).trim())) {
                                            smap.put("isCurStn", "true");
                                        } else {
                                            smap.put("isCurStn", "false");
                                        }

                                        rowStationWiseData.add(smap);
                                    }
                                    rowStationData.add(rowStationWiseData);
                                }
                            }
                        }
                        api_flag=false;
                    }
                    catch(Exception e){
                        // API failed: fall back to scraping the running status page
                        rowdata.removeAll(rowdata);
                        rowStationData.removeAll(rowStationData);
                        // Runs parsed before the exception were cleared just above, so
                        // onPostExecute cannot select a partial result. Only today's run is
                        // scraped, whichever day button is checked.
                        String targetUrl = "http://runningstatus.in/status/" + train_no.trim() + "-today";
                        boolean isConnected = false;
                        int connectionAttemptCount = 0;
                        // Up to three attempts, with counts 0, 1 and 2, each limited to 15
                        // seconds; the loop ends as soon as one attempt succeeds.
                        while (!isConnected && connectionAttemptCount <= 2) {
                            try {
                                // The request is sent with a fixed set of browser-style headers.
                                doc = Jsoup.connect(targetUrl).header("Upgrade-Insecure-Requests", "1")
                                        .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.84 Safari/537.36")
                                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                                        .header("Accept-Encoding", "gzip, deflate, br")
                                        .header("Accept-Language", "en-US,en;q=0.9")
                                        .header("Cookie", "_ga=GA1.2.2116457673.1534145554; _gid=GA1.2.1165980779.1534145561; s[12990]=13-08-2018")
                                        .timeout(15000).get();
                                isConnected = true;
                            } catch (Exception e1) {
                                isConnected = false;
                                connectionAttemptCount++;
                            }
                        }

                        try {
                            // If every attempt failed, doc is still null and this line throws into
                            // the catch below, leaving stationRows empty and title empty.
                            Elements tables = doc.select("table.table.table-bordered.table-responsive");
                            Element table = tables.get(0);
                            // The title is the header text with its h1, link and small texts
                            // removed, and then every "|" stripped.
                            title=doc.select("div.card-evrotia_header").text().replace(doc.select("div.card-evrotia_header").select("h1").text(),"");
                            title=title.replace(doc.select("div.card-evrotia_header").select("a").text(),"");
                            title=title.replace(doc.select("div.card-evrotia_header").select("small").text(),"");
                            title=title.replace("|","");
                            // Example: for "Train Currently at ABC (late)" the result runs from
                            // "Currently" to just before the space ahead of "(", giving "Currently
                            // at ABC". Without "Currently" and "(", a "Not Started" text becomes
                            // the fixed message and anything else becomes empty.
                            if(title.contains("Currently") && title.contains("(")) {
                                title = title.substring(title.indexOf("Currently"), title.indexOf("(") - 1).trim();
                            }
                            else if(title.contains("Not Started"))
                            {
                                title="Train has Not Started from its source station.";
                            }
                            else{
                                title="";
                            }
                            int count = 0;
                            if (table != null) {
                                for (Element tableRow : table.select("tbody tr")) {
                                    // Only rows holding an abbr element are treated as stations;
                                    // other rows are skipped and do not advance count.
                                    if (tableRow.select("abbr").size() > 0) {
                                        // A row that fails to parse is skipped; the rest are still read
                                        try {
                                            Iterator<Element> cells = tableRow.select("td").iterator();
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            // A highlighted row marks the current station, and
                                            // currStn takes its position among the station rows
                                            // read so far.
                                            if (tableRow.attr("class").equalsIgnoreCase("table-success") || tableRow.attr("class").equalsIgnoreCase("bg-success")) {
                                                map.put("isCurStn", "true");
                                                currStn = count;
                                            } else {
                                                map.put("isCurStn", "false");
                                            }
                                            count++;
                                            // Cells are read by position as station, arrival,
                                            // departure and platform; any further cells are
                                            // ignored.
                                            for (int i = 0; cells.hasNext(); i++) {
                                                Element cell = cells.next();
                                                switch (i) {
                                                    case 0:
                                                        map.put("stnName", cell.select("abbr").text().trim());
                                                        break;
                                                    case 1:
                                                        // A source station has no arrival, so both arrival
                                                        // fields get "SRC".
                                                        if (cell.select("span").text().equalsIgnoreCase("Source")) {
                                                            map.put("schArrTime", "SRC".trim());
                                                            map.put("actArr", "SRC");
                                                        } else {
                                                            // The scheduled time is the text before the "/".
                                                            // Example: for "10:30 / 10:40" the "/" is at index
                                                            // 6, so characters 0 to 4 give "10:30".
                                                            String time = cell.text().replace(cell.select("small").text(), "");
                                                            time = time.substring(0, time.indexOf("/") - 1).trim();
                                                            map.put("schArrTime", time.trim());
                                                            map.put("actArr", cell.select("span").text().trim());
                                                        }
                                                        break;
                                                    case 2:
                                                        // A destination station has no departure, so both
                                                        // departure fields get "DST".
                                                        if (cell.select("span").text().equalsIgnoreCase("Destination")) {
                                                            map.put("schDepTime", "DST".trim());
                                                            map.put("actDep", "DST");
                                                        } else {
                                                            String time = cell.text().replace(cell.select("small").text(), "");
                                                            time = time.substring(0, time.indexOf("/") - 1);
                                                            map.put("schDepTime", time.trim());
                                                            map.put("actDep", cell.select("span").text().trim());
                                                        }
                                                        break;
                                                    case 3:
                                                        // Example: "PF: 3" yields "3" from the text after
                                                        // the first colon, "2" stays "2", and blank text
                                                        // yields "-".
                                                        String pf=cell.text();
                                                        if(!pf.contains(":")) {
                                                            if(!pf.trim().isEmpty()) {
                                                                String pfNo = pf.trim();
                                                                map.put("pfNo", pfNo.trim());
                                                            }
                                                            else
                                                            {
                                                                map.put("pfNo", "-");
                                                            }
                                                        }
                                                        else{
                                                            map.put("pfNo", pf.substring(pf.indexOf(":") + 1, pf.length()).trim());
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            // Scraped rows carry no dayCnt, distance, journeyDate
                                            // or dayDisplay keys, unlike rows built from the API.
                                            stationRows.add(map);
                                        } catch (Exception rowError) {
                                        }
                                    }

                                }
                            }
                        }
                        catch(Exception e2){}
                        api_flag=true;
                    }
                    url_flag=false;
                }
                else{
                    url_flag=true;
                }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!url_flag) {
                try {
                    progressBar.setVisibility(View.GONE);
                    ListView lv = (ListView) findViewById(R.id.livestatus_lv);
                    // The API's entries are the runs started yesterday, today and tomorrow; the
                    // checked day button picks the one shown.
                    if (rowStationData.size() > 0) {
                        // Yesterday selects index 0, tomorrow index 2 and anything else index 1.
                        // After a successful API fetch the scraper never ran, so replacing
                        // stationRows discards nothing.
                        stationRows = rowStationData.get(radioYesterday.isChecked() ? 0 : radioTomorrow.isChecked() ? 2 : 1);
                        // The loop keeps the last row marked current; if none is marked, currStn
                        // keeps its earlier value.
                        for (int i = 0; i < stationRows.size(); i++) {
                            if (stationRows.get(i).get("isCurStn").equals("true")) {
                                currStn = i;
                            }
                        }
                    }
                    if (stationRows.size()>0) {
                        EvrotiaLiveStatusCustomAdapter_2 adapt = new EvrotiaLiveStatusCustomAdapter_2(EvrotiaLiveStatusResult.this, stationRows,title);
                        lv.setAdapter(adapt);
                        adapt.notifyDataSetChanged();
                        // Scrolls so the current station comes into view once the adapter is set.
                        lv.smoothScrollToPosition(currStn);
                        server_error.setVisibility(View.GONE);
                        list_card.setVisibility(View.VISIBLE);
                    } else {
                        // Only a "Not Started" title replaces the error text; otherwise the error
                        // view keeps the text it already has.
                        if(title.contains("Not Started")) {
                            server_error.setText(title);
                        }
                        server_error.setVisibility(View.VISIBLE);
                        list_card.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            // Runs on every path, including when url_flag skipped the block above.
            progressBar.setVisibility(View.GONE);
        }
    }
}
