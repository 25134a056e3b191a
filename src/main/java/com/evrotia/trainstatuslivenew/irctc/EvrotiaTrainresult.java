/*
 * Shows the trains running between two stations picked on an earlier screen. onCreate reads the
 * source and destination from the intent, keeps the text after the first hyphen as station codes,
 * reads the stored day and month, and calls networkconn, which either offers a retry dialog or
 * starts ProgressAsyncTask. The task fills three lists that stay aligned by index: rowdata (one
 * map of display values per train, keyed by the KEY_ constants), classarray (class names per
 * train) and its own fares. It reads them from a JSON service, or, when the stored DATA_FETCHING
 * flag reads false, by posting a form and parsing the returned HTML table. onPostExecute then
 * either shows an error dialog or hands the three lists to EvrotiaTrainResultListData.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class EvrotiaTrainresult extends EvrotiaBaseActivity {

	/**
	 * src and dst start as the full intent text and are cut down in onCreate to what follows the
	 * first hyphen; the task sends those codes to the servers.
	 */
	String src, dst, srccode, dstcode;
	TextView from, to;
	LinearLayout headerLayout;
	AVLoadingIndicatorView progressBar;

	/**
	 * Preference key for the flag that chooses between the JSON service and the HTML form in
	 * doInBackground.
	 */
	public String DATA_FETCHING = "data_fetching";
	Element table;
	Document doc;
	/**
	 * Incremented each time the HTML branch finds no result table. The shown code never reads it
	 * back.
	 */
	int recheak = 0;
	Bhavil_AdService adService = new Bhavil_AdService();
	RelativeLayout relativeLayout;
	/**
	 * Row i of classarray lists the class names for the train in row i of rowdata, so both lists
	 * must be appended together.
	 */
	ArrayList<ArrayList<String>> classarray;
	/**
	 * Keys of each row map. The class keys hold "green" or "red" in the JSON branch. The day keys
	 * "Sun" to "Sat" also match the three-letter names that SimpleDateFormat("E", Locale.US)
	 * gives, which the key-selection chains compare against today's name.
	 */
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_3E_COLOR = "color_3e";
	static final String KEY_2S_COLOR = "color_2s";
	static final String KEY_TRA = "travel";
	static final String KEY_ARR = "arrivel";
	static final String KEY_DEP = "departure";
	static final String KEY_STATION = "stationname";
	static final String KEY_TIME = "time";
	static final String KEY_DATE = "date";
	static final String KEY_TRAIN_CODE = "traincode";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";
	static final String KEY_SUN_COLOR = "Sun";
	static final String KEY_MON_COLOR = "Mon";
	static final String KEY_TUE_COLOR = "Tue";
	static final String KEY_WED_COLOR = "Wed";
	static final String KEY_THU_COLOR = "Thu";
	static final String KEY_FRI_COLOR = "Fri";
	static final String KEY_SAT_COLOR = "Sat";
	static final String KEY_MONTH = "month";

	static final String KEY_PANTRY = "pantry";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_SPEED = "speed";
	/**
	 * One map per train. It is cleared in onPreExecute and appended in doInBackground, and the
	 * adapter reads it.
	 */
	List<HashMap<String, String>> rowdata;
	ListView list;
	/**
	 * Day and month parsed from the "day" and "month" preference strings in onCreate. They are the
	 * start point for the next-running-date count and the fixed date of the dated HTML branch.
	 */
	int month, day;

	/**
	 * Used only when getSharedPreferences() runs before onCreate has assigned prefs.
	 */
	public static final String SHARED_PREF_NAME = "railway_app";
	SharedPreferences prefs;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evrotia_trainresult);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Train Results");

		// The loader and the ad containers are handed to the ad service. The train list has its
		// own progress indicator, progressBar.
		AVLoadingIndicatorView loader = (AVLoadingIndicatorView) findViewById(R.id.avi);
		loader.smoothToShow();
		LinearLayout ll_startad = (LinearLayout) findViewById(R.id.ll_startad);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(EvrotiaTrainresult.this, relativeLayout,
				loader, ll_startad); // native_ad
		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);
		headerLayout = (LinearLayout) findViewById(R.id.ll1);
		list = (ListView) findViewById(R.id.list);
		from.setText(getIntent().getStringExtra("src"));
		to.setText(getIntent().getStringExtra("dst"));
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		// The untrimmed names are kept in sourceName and destinationName for the preferences,
		// while src and dst are reduced to codes.
		src = getIntent().getStringExtra("src");
		dst = getIntent().getStringExtra("dst");
		String sourceName = src;
		String destinationName = dst;
		try {
			// A hyphen's index plus one gives the start of the code. "NEW DELHI - NDLS" becomes
			// "NDLS". With no hyphen, indexOf returns -1, so the start is 0 and the whole trimmed
			// text is kept.
			src = src.substring(src.indexOf("-") + 1, src.length()).trim();
			dst = dst.substring(dst.indexOf("-") + 1, dst.length()).trim();
			prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",
					MODE_PRIVATE);
			// Both names are stored with synchronous commit before the date is parsed, so they are
			// saved even if parsing fails below.
			prefs.edit().putString("fare_source_name", sourceName).commit();
			prefs.edit().putString("fare_destination_name", destinationName).commit();
			// An empty or missing stored value makes parseInt throw. The catch then shows the
			// toast, and networkconn is never reached, so no fetch starts. A null intent extra
			// ends up in the same catch through the substring calls above.
			day = Integer.parseInt(prefs.getString("day", ""));
			month = Integer.parseInt(prefs.getString("month", ""));
			// The lists are created here, once per activity; each later run of the task clears and
			// reuses them.
			rowdata = new ArrayList<HashMap<String, String>>();
			classarray = new ArrayList<ArrayList<String>>();
			networkconn();
		} catch (Exception e) {
			Toast.makeText(EvrotiaTrainresult.this,
					"please selelct station from list", Toast.LENGTH_LONG)
					.show();
		}
	}

	@SuppressLint("NewApi")
	public void networkconn() {
		// If neither mobile nor wifi is connected, a dialog that cannot be cancelled asks the
		// user. "Yes" calls networkconn again, so the dialog reappears until a connection exists,
		// and "No" closes the activity.
		if (!isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network"
					+ "\n\n"
					+ "please connect your device to internet?")

					.setCancelable(false)
					.setPositiveButton("Yes",
							new RetryNetworkListener())
					.setNegativeButton("No", new ExitListener());
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			// On newer platforms the task runs on the thread pool.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The empty string passed here reaches doInBackground as params, which the task
				// never reads.
				new ProgressAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new ProgressAsyncTask().execute();
			}
		}
	}

	/**
	 * Retry handler for the no-network dialog; it reruns the connectivity check instead of
	 * starting the task directly.
	 */
	class RetryNetworkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
				@SuppressWarnings("unused") final int id) {
			networkconn();
		}
	}

	/**
	 * Closes the activity when the user declines to connect.
	 */
	class ExitListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
				@SuppressWarnings("unused") final int id) {
			finish();
		}
	}

	/**
	 * A new instance is created for each attempt, so fares starts empty on every run, while
	 * rowdata and classarray belong to the activity and are reset in onPreExecute.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set in doInBackground when no usable result was obtained. onPostExecute reads it on the
		 * UI thread to pick between the error dialog and the list.
		 */
		boolean data_flag = false;
		/**
		 * Per-train fare strings, in the same order as rowdata. The HTML branches add an empty
		 * list per row to keep the indexes aligned.
		 */
		ArrayList<ArrayList<String>> fares = new ArrayList<ArrayList<String>>();
		JSONObject jsonObj = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			// Cleared before every run, so a retry lines up with this task's fares.
			rowdata.clear();
			classarray.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			// The stored flag decides the source. The JSON service is used while it reads true,
			// and the HTML form otherwise.
			if (getDataFetched()) {
				// Fetch the train list as JSON
				String url = "http://railapi.example/api/findtrains?fromStation="
						+ src + "&toStation=" + dst;
				EvrotiaHttpHandler httpHandler = new EvrotiaHttpHandler();
				String jsonStr = httpHandler.makeServiceCall(url);

				// A null body from the HTTP helper is treated like a parse failure and sets
				// data_flag.
				if (jsonStr != null) {
					try {
						jsonObj = new JSONObject(jsonStr);
						JSONArray trains = jsonObj
								.getJSONArray("trainData");
						// Each element of "trainData" yields one row map, one class list and one
						// fare list. Whether they are kept depends on the date filter further
						// down.
						for (int i = 0; i < trains.length(); i++) {

							JSONObject train = trains.getJSONObject(i);

							ArrayList<String> fareList = new ArrayList<String>();

							HashMap<String, String> row = new HashMap<String, String>();

							ArrayList<String> classesList = new ArrayList<String>();

							//Get Required Details
							String trainName = train.getString("trainName");
							String departureTime = train.getString("departureTime");
							String arrivalTime = train.getString("arrivalTime");
							String duration = train.getString("duration");
							String trainNumber = train.getString("trainNumber");
							train.getString("originStation").substring(0,train.getString("originStation").indexOf("("));
							train.getString("destinationStation").substring(0,train.getString("destinationStation").indexOf("("));
							// Takes the text between the first "(" and the first ")". For a value
							// shaped like "NAME (ABC)" it yields "ABC". A value without
							// parentheses makes substring throw.
							String originStationCode = train.getString("originStation").substring(train.getString("originStation").indexOf("(")+1,train.getString("originStation").indexOf(")"));
							String destinationStationCode = train.getString("destinationStation").substring(train.getString("destinationStation").indexOf("(")+1,train.getString("destinationStation").indexOf(")"));
							String dow = train.getString("daysOfWeek");
							String classes = train.getString("classes");
							String distance = train.getString("distance");
							train.getString("trainType");
							String avgSpeed = train.getString("avgSpeed");
							String pantry = train.getString("pantry");

							row.put(EvrotiaTrainresult.KEY_SPEED,avgSpeed);
							row.put(EvrotiaTrainresult.KEY_DISTANCE,distance);
							row.put(EvrotiaTrainresult.KEY_TIME,duration);
							row.put(EvrotiaTrainresult.KEY_PANTRY,pantry);

							// ====================== FARES =======================//

							JSONArray fareArray = train.getJSONArray("fares");
							// Fares are copied in array order as strings; the adapter receives
							// them unchanged.
							for(int k=0;k<fareArray.length();k++){
								String fare = fareArray.getString(k);
								fareList.add(fare);
							}
							// The counters start at the stored date and only move when no date was
							// chosen and the train does not run today.
							int dateCounter = day;
							int monthCounter = month;
							// The lookahead "(?!^)" splits between every pair of characters, so
							// "1010100" becomes seven one-character strings. Index 0 is Monday and
							// index 6 is Sunday.
							String[] days = dow.split("(?!^)");
							int dayIndex = -1;
							// "ZZ" in the intent means no travel date. For a real date, dayIndex
							// takes Calendar's numbering (Sunday 1, Monday 2 … Saturday 7). The
							// month is decremented because Calendar months count from 0.
							if (!getIntent().getStringExtra("day").equals("ZZ")) {
								String day = getIntent().getStringExtra("day");
								String month = getIntent().getStringExtra(
										"month");
								String year = getIntent().getStringExtra(
										"year");
								Calendar cal = Calendar.getInstance();
								cal.set(Integer.parseInt(year),
										Integer.parseInt(month) - 1,
										Integer.parseInt(day));
								dayIndex = cal.get(Calendar.DAY_OF_WEEK);
							}

							// Only the month length is taken from this calendar; it bounds the day
							// counter below.
							Calendar mycal = new GregorianCalendar(Integer.parseInt(prefs.getString("year", ""))
									, Integer.parseInt(prefs.getString("month", "")),
									Integer.parseInt(prefs.getString("day", "")));

							// The device clock, not the stored date, decides which weekday counts
							// as today.
							DateFormat formatter = new SimpleDateFormat("E",Locale.US);
							String today;
							today = formatter.format(new Date());

							int lastDayOfMonth = mycal
									.getActualMaximum(Calendar.DAY_OF_MONTH);
							int key = 0; // index for current day

							// Maps today's name to the Monday-first index used in the days string.
							// Any name that matches none of Mon to Sat falls through to 6, Sunday.
							if (EvrotiaTrainresult.KEY_MON_COLOR
									.equalsIgnoreCase(today)) {
								key = 0;
							} else if (EvrotiaTrainresult.KEY_TUE_COLOR
									.equalsIgnoreCase(today)) {
								key = 1;
							} else if (EvrotiaTrainresult.KEY_WED_COLOR
									.equalsIgnoreCase(today)) {
								key = 2;
							} else if (EvrotiaTrainresult.KEY_THU_COLOR
									.equalsIgnoreCase(today)) {
								key = 3;
							} else if (EvrotiaTrainresult.KEY_FRI_COLOR
									.equalsIgnoreCase(today)) {
								key = 4;
							} else if (EvrotiaTrainresult.KEY_SAT_COLOR
									.equalsIgnoreCase(today)) {
								key = 5;
							} else {
								key = 6;
							}

							// set when the train runs on the selected date
							boolean flagSaveTrain = false;
							// For each position, any character other than "0" marks the day green.
							// The train is saved when that position's weekday equals dayIndex.
							// With dayIndex 4 (Wednesday), position 2 set to "1" sets
							// flagSaveTrain. With dayIndex still -1 no case matches, so the flag
							// stays false.
							for (int j = 0; j < days.length; j++) {
								switch (j) {
									case 0: { // Mon
											  // 1 or 0
										if (!days[j].equals("0")) {
											if (dayIndex == 2) {
												flagSaveTrain = true;
											}
											row.put(EvrotiaTrainresult.KEY_MON_COLOR,
													"green");
										} else {
											row.put(EvrotiaTrainresult.KEY_MON_COLOR,
													"red");
										}
										break;
									}
									case 1: { // Tue
										// 1 or 0
										if (!days[j].equals("0")) {
											if (dayIndex == 3) {
												flagSaveTrain = true;
											}
											row.put(EvrotiaTrainresult.KEY_TUE_COLOR,
													"green");
										} else {
											row.put(EvrotiaTrainresult.KEY_TUE_COLOR,
													"red");
										}
										break;
									}
									case 2: { // Wed
										// 1 or 0
										if (!days[j].equals("0")) {
											if (dayIndex == 4) {
												flagSaveTrain = true;
											}
											row.put(EvrotiaTrainresult.KEY_WED_COLOR,
													"green");
										} else {
											row.put(EvrotiaTrainresult.KEY_WED_COLOR,
													"red");
										}

										break;
									}
									case 3: { // Thu
										// 1 or 0
										if (!days[j].equals("0")) {
											if (dayIndex == 5) {
												flagSaveTrain = true;
											}
											row.put(EvrotiaTrainresult.KEY_THU_COLOR,
													"green");
										} else {
											row.put(EvrotiaTrainresult.KEY_THU_COLOR,
													"red");
										}
										break;
									}
									case 4: { // Fri
										// 1 or 0
										if (!days[j].equals("0")) {
											if (dayIndex == 6) {
												flagSaveTrain = true;
											}
											row.put(EvrotiaTrainresult.KEY_FRI_COLOR,
													"green");
										} else {
											row.put(EvrotiaTrainresult.KEY_FRI_COLOR,
													"red");
										}
										break;
									}
									case 5: { // Sat
										// 1 or 0
										if (!days[j].equals("0")) {
											if (dayIndex == 7) {
												flagSaveTrain = true;
											}
											row.put(EvrotiaTrainresult.KEY_SAT_COLOR,
													"green");
										} else {
											row.put(EvrotiaTrainresult.KEY_SAT_COLOR,
													"red");
										}
										break;
									}
									case 6: { // Sun
										// 1 or 0
										if (!days[j].equals("0")) {
											if (dayIndex == 1) {
												flagSaveTrain = true;
											}
											row.put(EvrotiaTrainresult.KEY_SUN_COLOR,
													"green");
										} else {
											row.put(EvrotiaTrainresult.KEY_SUN_COLOR,
													"red");
										}
										break;
									}
								}
							}

							// Same per-character split as the days string; positions 0 to 7 are
							// 1A, 2A, 3A, CC, FC, SL, 2S and 3E, in that order.
							String[] cls = classes.split("(?!^)");

							// The loop reads exactly eight positions, so the classes string needs
							// at least eight characters. Only available classes go into
							// classesList, so its length varies by train.
							for (int j = 0; j < 8; j++) {
								switch (j) {
									case 0: {
										// 1A
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_1A_COLOR,
													"green");
											classesList.add("FIRST AC");
										} else {
											row.put(EvrotiaTrainresult.KEY_1A_COLOR,
													"red");
										}
										break;
									}
									case 1: {
										// 2A
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_2A_COLOR,
													"green");
											classesList.add("SECOND AC");
										} else {
											row.put(EvrotiaTrainresult.KEY_2A_COLOR,
													"red");
										}
										break;
									}
									case 2: {
										// 3A
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_3A_COLOR,
													"green");
											classesList.add("THIRD AC");
										} else {
											row.put(EvrotiaTrainresult.KEY_3A_COLOR,
													"red");
										}
										break;
									}
									case 3: {
										// CC
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_CC_COLOR,
													"green");
											classesList.add("AC CHAIR CAR");
										} else {
											row.put(EvrotiaTrainresult.KEY_CC_COLOR,
													"red");
										}
										break;
									}
									case 4: {
										// FC
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_FC_COLOR,
													"green");
											classesList.add("FIRST CLASS");
										} else {
											row.put(EvrotiaTrainresult.KEY_FC_COLOR,
													"red");
										}
										break;
									}
									case 5: {
										// SL
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_SL_COLOR,
													"green");
											classesList.add("SLEEPER CLASS");
										} else {
											row.put(EvrotiaTrainresult.KEY_SL_COLOR,
													"red");
										}
										break;
									}
									case 6: {
										// 2S
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_2S_COLOR,
													"green");
											classesList.add("SECOND SEATING");
										} else {
											row.put(EvrotiaTrainresult.KEY_2S_COLOR,
													"red");
										}
										break;
									}
									case 7: {
										// 3E
										// 1 or 0
										if (!cls[j].equals("0")) {
											row.put(EvrotiaTrainresult.KEY_3E_COLOR,
													"green");
											classesList.add("3 AC ECONOMY");
										} else {
											row.put(EvrotiaTrainresult.KEY_3E_COLOR,
													"red");
										}
										break;
									}
								} // END Switch
							} // END For
							// Without a date, the displayed date is moved to the next day the
							// train runs, counting from today's index. Example: today Wednesday
							// (key 2), days "1000100". Index 2 is "0", index 3 adds one day, index
							// 4 is "1" and adds one more and stops. From day 30 in a 31-day month
							// that gives 31 and then 1 of the next month.
							if (getIntent().getStringExtra("day").equals("ZZ")) {
								if (days[key].equalsIgnoreCase("0")) {
									// no train for current day
									boolean foundLater = false;
									// Every step adds one day whether or not that day runs, and
									// the step that finds a running day also adds its day. The
									// counter therefore ends on that day.
									for (int j = key + 1; j <= 6; j++) {
										if (days[j].equalsIgnoreCase("1")) {
											dateCounter++;
											if (dateCounter > lastDayOfMonth) {
												dateCounter = 1;
												monthCounter++;
											}

											foundLater = true; // train for future day found
											break;
										} else {
											dateCounter++;
											if (dateCounter > lastDayOfMonth) {
												dateCounter = 1;
												monthCounter++;
											}
										}
									}
									// When nothing runs later this week, the scan continues from
									// Monday up to the day before today, with the same rollover
									// into the next month.
									if (!foundLater) {
										// check next week days !!
										for (int j = 0; j < key; j++) {
											if (days[j]
													.equalsIgnoreCase("1")) {
												dateCounter++;
												if (dateCounter > lastDayOfMonth) {
													dateCounter = 1;
													monthCounter++;
												}
												break;
											} else {
												dateCounter++;
												if (dateCounter > lastDayOfMonth) {
													dateCounter = 1;
													monthCounter++;
												}
											}
										}
									}

								} else {
									// current day train found
									dateCounter = day;
									monthCounter = month;
								}
							} else {
								dateCounter = day;
								monthCounter = month;
							}

							row.put(EvrotiaTrainresult.KEY_STATION,
									trainName);
							row.put(EvrotiaTrainresult.KEY_DEP,
									departureTime);
							row.put(EvrotiaTrainresult.KEY_ARR,
									arrivalTime);
							duration.split(".");
							row.put(EvrotiaTrainresult.KEY_TRA,
									duration);
							row.put(EvrotiaTrainresult.KEY_TRAIN_CODE,
									trainNumber);

							row.put(EvrotiaTrainresult.KEY_TRAIN_SRCCODE,
									originStationCode);
							row.put(EvrotiaTrainresult.KEY_TRAIN_DSTCODE,
									destinationStationCode);
							// Day and month are stored as plain numbers in strings, for example
							// "5" and "11", with no zero padding.
							row.put(EvrotiaTrainresult.KEY_DATE,
									String.valueOf(dateCounter));// dd
							row.put(EvrotiaTrainresult.KEY_MONTH,
									String.valueOf(monthCounter));// mm


							// With a chosen date, only trains flagged above are added, and all
							// three lists are appended together so index i still means the same
							// train.
							if (flagSaveTrain) {
								if (!getIntent().getStringExtra("day")
										.equals("ZZ")) {
									rowdata.add(row);
									classarray.add(classesList);
									fares.add(fareList);
								}
							}
							// Without a date every train is kept, each with its computed next
							// running date.
							if (getIntent().getStringExtra("day").equals("ZZ")) {
								rowdata.add(row);
								classarray.add(classesList);
								fares.add(fareList);
							}
						}
					} catch (final JSONException e) {
						// Malformed JSON or a missing key stops the loop here. Rows already added
						// stay in the lists, but data_flag makes onPostExecute show the error
						// dialog instead.
						data_flag = true;
					}
				} else {
					data_flag = true;
				}
			} else {
				// HTML form path. Both branches in it end with return null; the surrounding catch
				// handles anything else they throw.
				try {
					// Fetch The info using Irctcrailway Server !
					if (getIntent().getStringExtra("day").equals("ZZ")) {
						Document document = null;
						try {
							// Any failure of the POST is swallowed and leaves document null; the
							// table lookup below then fails and reports it.
							document = Jsoup
									.connect(
											"http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi")
									.header("Host", "www.indianrail.gov.in")
									.header("User-Agent",
											"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
									.header("Accept",
											"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
									.header("Accept-Language", "en-us,en;q=0.5")
									.header("Accept-Encoding", "gzip, deflate")
									.header("Connection", "keep-alive")
									.referrer(
											"http://www.indianrail.gov.in/between_Imp_Stations.html")
									.header("Content-Type",
											"application/x-www-form-urlencoded")
									.timeout(15000)
									.data("lccp_src_stncode", src)
									.data("lccp_dstn_stncode", dst)
									.data("lccp_classopt",
											prefs.getString("classopt", "ZZ"))
									.data("lccp_dep_time", "0")
									.data("lccp_depb_time", "24")
									.data("lccp_ari_time", "0")
									.data("lccp_arib_time", "24")
									.data("lccp_trn_type", "Z").data("monitor", "ON")
									.data("submit2", "Get Details")
									.post();
						} catch (Exception e) {
						}

						// The results are read from the first table with class
						// "table_border_both_left". A null document or no such table throws and
						// sets data_flag.
						try {
							table = document.select("table.table_border_both_left")
									.get(0);
						} catch (Exception e) {
							data_flag = true;
						}
						// With no table this branch flips the stored flag back to true, so the
						// next attempt uses the JSON service, and returns with data_flag set.
						if (table == null) {
							data_flag = true;
							setDataFetched(true);
							recheak++;
							return null;
						}

						// ============== Date Calculation ==============
						Calendar c = new GregorianCalendar(Integer.parseInt(prefs
								.getString("year", "")),
								Integer.parseInt(prefs.getString("month",
										"")),
								Integer.parseInt(prefs
										.getString("day", "")));

						DateFormat formatter = new SimpleDateFormat("E",
								Locale.US);
						String today = formatter.format(new Date());

						// This month length bounds the day counter in the running-date scan
						// further down, as in the JSON branch.
						int lastDayOfMonth = c
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						// ================ End of date calculation =============

						// Iterate over the rows, the first two are headers
						int rowIndex = 0;
						for (final Iterator<Element> iter = table
								.select("tr").iterator(); iter.hasNext();) {
							final Element tr = iter.next();
							if (rowIndex < 2) {
								rowIndex++;
								continue;
							}

							// Fresh per-row state: each tr produces exactly one row map, one class
							// list and one empty fare list.
							HashMap<String, String> row = new HashMap<String, String>();
							ArrayList<String> classesList = new ArrayList<String>();
							int dateCounter = day;
							int monthCounter = month;
							// Y or N for each week day, Monday first
							ArrayList<String> runningDays = new ArrayList<String>();
							// Same weekday-to-index mapping as the JSON branch; runningDays is
							// filled Monday first, so key indexes it directly.
							int key = 0; // index for current day

							if (EvrotiaTrainresult.KEY_MON_COLOR.equalsIgnoreCase(today)) {
								key = 0;
							} else if (EvrotiaTrainresult.KEY_TUE_COLOR
									.equalsIgnoreCase(today)) {
								key = 1;
							} else if (EvrotiaTrainresult.KEY_WED_COLOR
									.equalsIgnoreCase(today)) {
								key = 2;
							} else if (EvrotiaTrainresult.KEY_THU_COLOR
									.equalsIgnoreCase(today)) {
								key = 3;
							} else if (EvrotiaTrainresult.KEY_FRI_COLOR
									.equalsIgnoreCase(today)) {
								key = 4;
							} else if (EvrotiaTrainresult.KEY_SAT_COLOR
									.equalsIgnoreCase(today)) {
								key = 5;
							} else {
								key = 6;
							}

							String trainCode = null;
							String srcCode = null;
							String srcStation = null;
							String dstTime = null;
							String dstCode = null;
							String srcTime = null;

							int index = 0;

							// For Each row, Iterate over the data
							for (final Iterator<Element> iterator = tr
									.select("td").iterator(); iterator.hasNext();) {

								final Element element = iterator.next();

								// Columns are handled by position: 0 train, 1 name and maybe time,
								// 2–3 departure, 4–5 arrival, 6–12 Monday to Sunday, 13–20
								// classes. index counts cells, not columns, so any cell that is
								// skipped or merged shifts every later column.
								switch (index) {
								case 0: {
									trainCode = element.text();
									String source = element.select("input")
											.attr("onclick");
									// The third comma-separated argument of the input's onclick
									// attribute, with its first and last characters dropped,
									// becomes the source code. A value of one character or less
									// leaves srcCode null, and fewer than three arguments makes
									// the index throw.
									String srcCodeunformatted = source
											.split(",")[2];
									if (srcCodeunformatted.length() > 1) {
										srcCode = srcCodeunformatted
												.substring(
														1,
														srcCodeunformatted
																.length() - 1);
									} else {
										srcCode = null;
									}
									srcStation = trainCode;
									break;
								}
								// If the cell holds "#", the text before it joins the train name
								// and the rest, from "#" on, becomes the departure time. The extra
								// index++ then makes the next cell count as column 3, so column 2
								// is skipped.
								case 1: {
									if (!element.text().contains("#")) {
										srcStation = srcStation + " "
												+ element.text();
									} else {
										srcStation = srcStation
												+ " "
												+ element.text().substring(
														0,
														element.text()
																.indexOf("#"));
										srcTime = element.text().substring(
												element.text().indexOf("#"),
												element.text().length());
										index++;
									}
									break;
								}
								case 2: {
									srcTime = element.text();
									break;
								}
								case 3: {
									srcTime = element.text() + " " + srcTime;
									break;
								}
								// The destination code comes from the cell's title. Normally
								// "Station Code" and all spaces are removed. For a temporary train
								// only the text before the first space is kept.
								case 4: {
									dstTime = element.text();
									String title = element
											.attr("title");
									if (!title.contains("This Train is Temporary")) {
										dstCode = title.replace(
												"Station Code", "").replace(
												" ", "");
									} else {
										dstCode = title.substring(0,
												title.indexOf(" "));
									}
									break;
								}
								case 5: {
									dstTime = element.text() + " " + dstTime;
									break;
								}

								// Columns 6 to 12 copy the font colour for each weekday and
								// collect the cell text in runningDays, which the date scan
								// compares with "Y" and "N".
								case 6: {
									row.put(EvrotiaTrainresult.KEY_MON_COLOR,
											element.select("font").attr(
													"color"));
									runningDays.add(element.text());
									break;
								}
								case 7: {
									row.put(EvrotiaTrainresult.KEY_TUE_COLOR,
											element.select("font").attr(
													"color"));
									runningDays.add(element.text());
									break;
								}
								case 8: {
									row.put(EvrotiaTrainresult.KEY_WED_COLOR,
											element.select("font").attr(
													"color"));
									runningDays.add(element.text());
									break;
								}
								case 9: {
									row.put(EvrotiaTrainresult.KEY_THU_COLOR,
											element.select("font").attr(
													"color"));
									runningDays.add(element.text());
									break;
								}
								case 10: {
									row.put(EvrotiaTrainresult.KEY_FRI_COLOR,
											element.select("font").attr(
													"color"));
									runningDays.add(element.text());
									break;
								}
								case 11: {
									row.put(EvrotiaTrainresult.KEY_SAT_COLOR,
											element.select("font").attr(
													"color"));
									runningDays.add(element.text());
									break;
								}
								case 12: {
									row.put(EvrotiaTrainresult.KEY_SUN_COLOR,
											element.select("font").attr(
													"color"));
									runningDays.add(element.text());
									break;
								}
								// The class columns run in the order 1A, 2A, FC, 3A, CC, SL, 2S,
								// 3E, which differs from the JSON classes string. A "-" cell means
								// the class is not offered.
								case 13: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_1A_COLOR,
												"green");
										classesList.add("FIRST AC");
									} else {
										row.put(EvrotiaTrainresult.KEY_1A_COLOR,
												"red");
									}
									break;
								}
								case 14: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_2A_COLOR,
												"green");
										classesList.add("SECOND AC");
									} else {
										row.put(EvrotiaTrainresult.KEY_2A_COLOR,
												"red");
									}
									break;
								}
								case 15: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_FC_COLOR,
												"green");
										classesList.add("FIRST CLASS");
									} else {
										row.put(EvrotiaTrainresult.KEY_FC_COLOR,
												"red");
									}
									break;
								}
								case 16: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_3A_COLOR,
												"green");
										classesList.add("THIRD AC");
									} else {
										row.put(EvrotiaTrainresult.KEY_3A_COLOR,
												"red");
									}
									break;
								}

								case 17: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_CC_COLOR,
												"green");
										classesList.add("AC CHAIR CAR");
									} else {
										row.put(EvrotiaTrainresult.KEY_CC_COLOR,
												"red");
									}
									break;
								}

								case 18: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_SL_COLOR,
												"green");
										classesList.add("SLEEPER CLASS");
									} else {
										row.put(EvrotiaTrainresult.KEY_SL_COLOR,
												"red");
									}
									break;
								}
								case 19: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_2S_COLOR,
												"green");
										classesList.add("SECOND SEATING");

									} else {
										row.put(EvrotiaTrainresult.KEY_2S_COLOR,
												"red");
									}
									break;
								}
								case 20: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_3E_COLOR,
												"green");
										classesList.add("3 AC ECONOMY");
									} else {
										row.put(EvrotiaTrainresult.KEY_3E_COLOR,
												"red");
									}
									break;
								}
								}

								index++;
							}

							row.put(EvrotiaTrainresult.KEY_STATION, srcStation);
							row.put(EvrotiaTrainresult.KEY_DEP, srcTime);
							row.put(EvrotiaTrainresult.KEY_ARR, dstTime);
							// Travel time is not read in this branch, so a fixed text is shown
							// instead.
							row.put(EvrotiaTrainresult.KEY_TRA, "Not Available");
							row.put(EvrotiaTrainresult.KEY_TRAIN_CODE, trainCode);

							row.put(EvrotiaTrainresult.KEY_TRAIN_SRCCODE,
									srcCode);
							row.put(EvrotiaTrainresult.KEY_TRAIN_DSTCODE,
									dstCode);

							// runningDays must hold seven entries, since the scan reads indexes up
							// to 6. A row with fewer day cells makes get throw, and the outer
							// catch ends the whole parse.
							if (runningDays.get(key).equalsIgnoreCase("N")) {
								// no train for current day
								boolean foundLater = false;
								// Same forward scan and month rollover as the JSON branch, but
								// testing "Y" and "N".
								for (int j = key + 1; j <= 6; j++) {
									if (runningDays.get(j).equalsIgnoreCase("Y")) {
										dateCounter++;
										if (dateCounter > lastDayOfMonth) {
											dateCounter = 1;
											monthCounter++;
										}
										foundLater = true; // train for future day found
										break;
									} else {
										dateCounter++;
										if (dateCounter > lastDayOfMonth) {
											dateCounter = 1;
											monthCounter++;
										}
									}
								}
								if (!foundLater) {
									// check next week days !!
									for (int j = 0; j < key; j++) {
										if (runningDays.get(j)
												.equalsIgnoreCase("Y")) {
											dateCounter++;
											if (dateCounter > lastDayOfMonth) {
												dateCounter = 1;
												monthCounter++;
											}
											break;
										} else {
											dateCounter++;
											if (dateCounter > lastDayOfMonth) {
												dateCounter = 1;
												monthCounter++;
											}
										}
									}
								}

							} else {
								// current day train found
								dateCounter = day;
								monthCounter = month;
							}
							for (int j = 0; j <= 6; j++) {
							}

							row.put(EvrotiaTrainresult.KEY_DATE,
									String.valueOf(dateCounter));// dd
							row.put(EvrotiaTrainresult.KEY_MONTH,
									String.valueOf(monthCounter));// mm
							// Speed, distance, time and pantry are not read from the HTML table,
							// so each row gets empty strings for them.
							row.put(EvrotiaTrainresult.KEY_SPEED,"");

							row.put(EvrotiaTrainresult.KEY_DISTANCE,"");
							row.put(EvrotiaTrainresult.KEY_TIME,"");
							row.put(EvrotiaTrainresult.KEY_PANTRY,"");

							// An empty fare list keeps fares the same length as rowdata for the
							// adapter.
							ArrayList<String> emptyFares = new ArrayList<String>();

							fares.add(emptyFares);
							rowdata.add(row);
							classarray.add(classesList);

						}
						// A table with only header rows leaves rowdata empty and is reported as an
						// error.
						if (rowdata.size() == 0) {
							data_flag = true;
						}
						return null;

					} else {
						// Dated form: it sends the chosen day and month as both the travel and the
						// return date, and returns trains for that date without the running-day
						// filter or the date scan.
						Document document = null;
						try {
							document = Jsoup
									.connect(
											"http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi")
									.header("Host", " www.indianrail.gov.in")
									.header("User-Agent",
											"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
									.header("Accept",
											"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
									.header("Accept-Language", "en-us,en;q=0.5")
									.header("Accept-Encoding", "gzip, deflate")
									.header("Connection", "keep-alive")
									.referrer(
											"http://www.indianrail.gov.in/between_Imp_Stations.html")
									.header("Content-Type",
											"application/x-www-form-urlencoded")
									.timeout(15000)
									.data("lccp_src_stncode", src)
									.data("lccp_dstn_stncode", dst)
									.data("lccp_classopt",
											prefs.getString("classopt", "ZZ"))

									.data("lccp_day",
											getIntent().getStringExtra("day"))
									.data("lccp_month",
											getIntent().getStringExtra("month"))
									.data("lccp_dep_time", "0")
									.data("lccp_depb_time", "24")
									.data("lccp_ari_time", "0")
									.data("lccp_arib_time", "24")
									.data("lccp_trn_type", "Z").data("monitor", "ON")
									.data("lccp_ret_day",
											getIntent().getStringExtra("day"))
									.data("lccp_ret_month",
											getIntent().getStringExtra("month"))
									.data("submit2", "Get Details")
									.post();
						} catch (Exception e) {
						}

						try {
							table = document.select("table.table_border_both_left")
									.get(0);
						} catch (Exception e) {
						}
						// When no table is found, the server-error dialog is posted to the UI
						// thread and data_flag is also set, so onPostExecute shows its own error
						// dialog as well. The stored flag is also set back to true.
						if (table == null) {
							EvrotiaTrainresult.this
									.runOnUiThread(new ServerErrorRunnable());

							data_flag = true;
							setDataFetched(true);
							recheak++;
							return null;
						}

						// Iterate over the rows, the first two are headers
						int rowIndex = 0;
						for (final Iterator<Element> iter = table.select("tr")
								.iterator(); iter.hasNext();) {
							final Element tr = iter.next();
							if (rowIndex < 2) {
								rowIndex++;
								continue;
							}

							HashMap<String, String> row = new HashMap<String, String>();
							ArrayList<String> classesList = new ArrayList<String>();

							int index = 0;

							String trainCode = null;
							String srcCode = null;
							String srcStation = null;
							String srcTime = null;
							String dstCode = null;
							String dstTime = null;
							String time = null;

							// For Each row, Iterate over the data
							for (final Iterator<Element> iterator = tr
									.select("td").iterator(); iterator.hasNext();) {

								final Element element = iterator.next();

								// One column more than the undated table: 2 gives the departure
								// time and source code, 6 the journey time, 7–13 the weekday
								// colours and 14–21 the classes.
								switch (index) {
								case 0: {
									trainCode = element.text();
									srcStation = trainCode;
									break;
								}
								case 1: {
									if (!element.text().contains("#")) {
										srcStation = srcStation + " "
												+ element.text();
									} else {

										srcStation = srcStation
												+ " "
												+ element.text().substring(
														0,
														element.text()
																.indexOf("#"));

										srcTime = element.text().substring(
												element.text().indexOf("#"),
												element.text().length());
										// As in the undated branch, the extra increment makes the
										// following cell count as column 3, skipping column 2 and
										// its source code.
										index++;
									}
									break;
								}

								// Source code from the title. This test looks for the lowercase
								// word "temporary", while the destination column below checks the
								// full phrase.
								case 2: {
									srcTime = element.text();

									String title = element
											.attr("title");

									if (!title.contains("temporary")) {
										srcCode = title.replace(
												"Station Code", "").replace(
												" ", "");
									} else {
										srcCode = title.substring(0,
												title.indexOf(" "));
									}
									break;
								}
								case 3: {
									srcTime = element.text() + " "
											+ srcTime;
									break;
								}
								case 4: {

									dstTime = element.text();

									String title = element
											.attr("title");
									if (!title.contains("This Train is Temporary")) {
										dstCode = title.replace(
												"Station Code", "").replace(
												" ", "");
									} else {
										dstCode = title.substring(0,
												title.indexOf(" "));
									}
									break;
								}
								case 5: {
									dstTime = element.text() + " "
											+ dstTime;
									break;
								}
								// Journey time, expected as "HH:MM" and expanded when the row is
								// built.
								case 6: {
									time = element.text();
									break;
								}

								// Only the colours are kept here; no running-day list is built
								// because the date is fixed.
								case 7: {
									row.put(EvrotiaTrainresult.KEY_MON_COLOR,
											element.select("font").attr(
													"color"));

									break;
								}
								case 8: {
									row.put(EvrotiaTrainresult.KEY_TUE_COLOR,
											element.select("font").attr(
													"color"));
									break;
								}
								case 9: {
									row.put(EvrotiaTrainresult.KEY_WED_COLOR,
											element.select("font").attr(
													"color"));
									break;
								}
								case 10: {
									row.put(EvrotiaTrainresult.KEY_THU_COLOR,
											element.select("font").attr(
													"color"));

									break;
								}
								case 11: {
									row.put(EvrotiaTrainresult.KEY_FRI_COLOR,
											element.select("font").attr(
													"color"));

									break;
								}
								case 12: {
									row.put(EvrotiaTrainresult.KEY_SAT_COLOR,
											element.select("font").attr(
													"color"));

									break;
								}
								case 13: {
									row.put(EvrotiaTrainresult.KEY_SUN_COLOR,
											element.select("font").attr(
													"color"));
									break;
								}
								case 14: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_1A_COLOR,
												"green");
										classesList.add("FIRST AC");
									} else {
										row.put(EvrotiaTrainresult.KEY_1A_COLOR,
												"red");
									}
									break;
								}
								case 15: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_2A_COLOR,
												"green");
										classesList.add("SECOND AC");
									} else {
										row.put(EvrotiaTrainresult.KEY_2A_COLOR,
												"red");
									}
									break;
								}
								case 16: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_FC_COLOR,
												"green");
										classesList.add("FIRST CLASS");
									} else {
										row.put(EvrotiaTrainresult.KEY_FC_COLOR,
												"red");
									}
									break;
								}
								case 17: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_3A_COLOR,
												"green");
										classesList.add("THIRD AC");
									} else {
										row.put(EvrotiaTrainresult.KEY_3A_COLOR,
												"red");
									}
									break;
								}

								case 18: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_CC_COLOR,
												"green");
										classesList.add("AC CHAIR CAR");
									} else {
										row.put(EvrotiaTrainresult.KEY_CC_COLOR,
												"red");
									}
									break;
								}

								case 19: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_SL_COLOR,
												"green");
										classesList.add("SLEEPER CLASS");
									} else {
										row.put(EvrotiaTrainresult.KEY_SL_COLOR,
												"red");
									}
									break;
								}
								case 20: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_2S_COLOR,
												"green");
										classesList.add("SECOND SEATING");

									} else {
										row.put(EvrotiaTrainresult.KEY_2S_COLOR,
												"red");
									}
									break;
								}
								case 21: {
									if (!element.text().equals("-")) {
										row.put(EvrotiaTrainresult.KEY_3E_COLOR,
												"green");
										classesList.add("3 AC ECONOMY");
									} else {
										row.put(EvrotiaTrainresult.KEY_3E_COLOR,
												"red");
									}
									break;
								}
								}

								index++;
							}

							row.put(EvrotiaTrainresult.KEY_STATION, srcStation);
							row.put(EvrotiaTrainresult.KEY_DEP, srcTime);
							row.put(EvrotiaTrainresult.KEY_ARR, dstTime);
							// "05:40" becomes "05 hours 40 minutes". A value without ":" makes
							// timeParts[1] throw, and the outer catch ends parsing with the rows
							// built so far.
							String timeParts[] = time.split(":");
							time = timeParts[0] + " hours " + timeParts[1] + " minutes";
							row.put(EvrotiaTrainresult.KEY_TRA, time);
							row.put(EvrotiaTrainresult.KEY_TRAIN_CODE, trainCode);
							row.put(EvrotiaTrainresult.KEY_TRAIN_SRCCODE,
									srcCode);
							row.put(EvrotiaTrainresult.KEY_TRAIN_DSTCODE,
									dstCode);
							// Every row gets the stored day and month, not a computed running
							// date.
							row.put(EvrotiaTrainresult.KEY_DATE,
									String.valueOf(day));// dd
							row.put(EvrotiaTrainresult.KEY_MONTH,
									String.valueOf(month));// mm

							row.put(EvrotiaTrainresult.KEY_SPEED,"");
							row.put(EvrotiaTrainresult.KEY_DISTANCE,"");
							row.put(EvrotiaTrainresult.KEY_TIME,"");
							row.put(EvrotiaTrainresult.KEY_PANTRY,"");

							ArrayList<String> emptyFares = new ArrayList<String>();

							fares.add(emptyFares);
							rowdata.add(row);
							classarray.add(classesList);

						}
						return null;
					}
				} catch (Exception e) {
					// data_flag is not set here, so onPostExecute shows whatever rows were added
					// before the exception.
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread. Retry restarts the connectivity check and fetch, and Cancel
		 * closes the activity.
		 */
		class ServerErrorRunnable implements Runnable {
			@Override
			public void run() {
				AlertDialog aDialog = new AlertDialog.Builder(
						EvrotiaTrainresult.this)
						.setTitle("Server Error")
						.setMessage(
								"Server is not responding. Please try again later.")
						.setIcon(R.drawable.ic_notify)
						.setNegativeButton("Cancel",
								new CancelExitListener())
						.setPositiveButton("Retry",
								new RetryServerListener()).create();
				aDialog.show();
			}

			class RetryServerListener implements
					DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					networkconn();
				}
			}

			class CancelExitListener implements
					DialogInterface.OnClickListener {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					finish();
				}
			}
		}

		/**
		 * Runs on the UI thread after doInBackground. The progress indicator is hidden after the
		 * try block, so it disappears even if building the dialog or adapter throws.
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				// The error dialog has close, retry and exit controls and a native ad. Close only
				// dismisses it and leaves an empty list behind.
				if (data_flag) {
					final Dialog errorDialog = new Dialog(EvrotiaTrainresult.this,
							R.style.Theme_ExitDialogBox);
					errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					errorDialog.setContentView(R.layout.evrotia_servererror);
					errorDialog.getWindow().setLayout(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					errorDialog.setCancelable(true);
					errorDialog.setCanceledOnTouchOutside(false);
					LinearLayout layout_more = (LinearLayout) errorDialog
							.findViewById(R.id.layout_more);
					layout_more.setVisibility(View.VISIBLE);
					ImageView img_close = (ImageView) errorDialog
							.findViewById(R.id.img_cloze);
					TextView txt = (TextView) errorDialog.findViewById(R.id.txt1);
					Button btn_retry = (Button) errorDialog
							.findViewById(R.id.exit_rateus);
					Button btn_exit = (Button) errorDialog
							.findViewById(R.id.exit);
					// This dialog uses its own ad service instance and its own loader view,
					// separate from the one set up in onCreate.
					AVLoadingIndicatorView adLoader = (AVLoadingIndicatorView) errorDialog
							.findViewById(R.id.avi);
					adLoader.smoothToShow();
					LinearLayout ll_startad = (LinearLayout) errorDialog
							.findViewById(R.id.ll_startad);
					RelativeLayout relativeLayout = (RelativeLayout) errorDialog
							.findViewById(R.id.native_banner_ad_container);
					Bhavil_AdService adService = new Bhavil_AdService();
					adService.nativeBannerAds(EvrotiaTrainresult.this,
							relativeLayout, adLoader, ll_startad); // native_ad
					txt.setText("Server is not responding. Please try again later.");
					img_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorDialog.dismiss();
						}
					});

					// Retry closes the dialog and starts a new fetch.
					btn_retry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorDialog.dismiss();
							networkconn();
						}
					});

					// Exit closes the activity without dismissing the dialog first.
					btn_exit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});

					errorDialog.show();

				} else {

					// The adapter receives the three aligned lists; rowdata and classarray are the
					// activity's fields, which the next run clears.
					final EvrotiaTrainResultListData adapter = new EvrotiaTrainResultListData(
							EvrotiaTrainresult.this, rowdata, fares, classarray,
							getSupportFragmentManager());
					Log.i("BEFORE",
							"<<------------- Before SetAdapter-------------->>");
					list.setAdapter(adapter);
					Log.i("AFTER",
							"<<------------- After SetAdapter-------------->>");
				}
			} catch (Exception e) {
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the mobile and wifi network types are checked; any other connection type reports false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean flagMobile = mobile != null && mobile.isConnected();
		boolean flagWifi = wifi != null && wifi.isConnected();
		return flagMobile || flagWifi;
	}

	/**
	 * Creates the preferences lazily under SHARED_PREF_NAME, but only if onCreate has not already
	 * assigned prefs.
	 */
	public SharedPreferences getSharedPreferences() {
		if ( prefs == null) {
			prefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Writes to whatever getSharedPreferences() returns. Once onCreate has assigned prefs, that is
	 * the "com.evrotia.trainstatuslivenew.irctc" file, not SHARED_PREF_NAME.
	 */
	public void setDataFetched(boolean value) { // TO update flag
		// apply() writes asynchronously; a read through the same SharedPreferences object sees the
		// new value at once.
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(DATA_FETCHING, value);
		editor.apply();
	}

	/**
	 * Defaults to true, so the JSON service is tried first on a fresh install. Only setDataFetched(true)
	 * writes this flag, and it writes true, so the HTML branch in doInBackground runs only when a
	 * stored false is read back.
	 */
	public boolean getDataFetched() {
		// Read on the worker thread at the start of each doInBackground run.
		return getSharedPreferences()
				.getBoolean(DATA_FETCHING, true);
	}

}
