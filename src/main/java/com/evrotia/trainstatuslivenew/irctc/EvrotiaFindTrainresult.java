/*
 * Shows the trains that run between two stations chosen on an earlier screen. onCreate reads the
 * source and destination text from the intent, keeps the part after the first hyphen, loads the
 * stored day and month from shared preferences and then calls networkconn. networkconn either asks
 * the user to connect or starts ProgressAsyncTask. The task downloads a JSON train list and turns
 * each train into a map of display strings plus a fare list. It keeps only trains that match the
 * optional class filter in preferences and the optional travel date in the intent extras, where
 * "ZZ" means no filter. onPostExecute then either shows a no-result dialog that closes the screen
 * or binds the kept rows and fares to the list.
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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class EvrotiaFindTrainresult extends EvrotiaBaseActivity
{

	/**
	 * Stored travel day and month, parsed from preferences in onCreate; each row gets these values
	 * unless the next-running-day search moves them forward.
	 */
	int day,month;
	TextView from,to;
	ListView list;
	/**
	 * Keys of each per-train row map built in doInBackground and handed to the list adapter.
	 */
	static final String KEY_STATION = "stationname";
	static final String KEY_TRAIN_CODE = "traincode";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";

	static final String KEY_DEP= "departure";

	static final String KEY_ARR = "arrivel";
	public static final String SHARED_PREF_NAME = "railway_app";

	static final String KEY_DATE = "date";
	static final String KEY_MONTH ="month";
	static final String KEY_TRA= "travel";
	static final String KEY_CLASSES = "classes";


	/**
	 * Per-class keys whose value is "green" when the train's classes flag for that column is "1"
	 * and "red" otherwise.
	 */
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_2S_COLOR = "color_2s";
	static final String KEY_3E_COLOR = "color_3e";

	/**
	 * Per-weekday keys set to "green" when the train runs that day and "red" when its day flag is
	 * "0".
	 */
	static final String KEY_MON_COLOR = "Mon";
	static final String KEY_TUE_COLOR = "Tue";
	static final String KEY_WED_COLOR = "Wed";
	static final String KEY_THU_COLOR = "Thu";
	static final String KEY_FRI_COLOR = "Fri";
	static final String KEY_SAT_COLOR = "Sat";
	static final String KEY_SUN_COLOR = "Sun";
	static final String KEY_DISTANCE="distance";
	static final String KEY_SPEED="speed";
	static final String KEY_TIME="time";
	static final String KEY_PANTRY="pantry";
	AVLoadingIndicatorView progressIndicator;
	/**
	 * One map per kept train; index i here lines up with index i of the task's fares list, because
	 * both are appended in the same step.
	 */
	List<HashMap<String,String>> rowdata;
	LinearLayout ll1;
	/**
	 * Class display names of each kept train, appended in step with rowdata.
	 */
	ArrayList<ArrayList<String>> classarray;
	/**
	 * Maps a class code to its column in the train's classes flag string; filled in onCreate and
	 * read when matching the "classopt" preference.
	 */
	HashMap<String, String> class_value =new HashMap<String, String>();
	SharedPreferences prefs;
	int recheak = 0;
	String src,dst,dstcode,srccode;
	RelativeLayout relativeLayout;
	/**
	 * Preference key that setDataFetched writes its boolean under.
	 */
	public String DATA_FETCHING="data_fetching";
	Element table;
	Document doc;
	Bhavil_AdService adService=new Bhavil_AdService();
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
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
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.evrotia_trainresult);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Train Results");
		final AVLoadingIndicatorView loadingIndicatorView = findViewById(R.id.avi);
		loadingIndicatorView.smoothToShow();
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_startad);
		RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(EvrotiaFindTrainresult.this,relativeLayout,loadingIndicatorView,adContainer);

		// The numbers are column positions in the classes flag string, so FC is 4 and SL is 5, in
		// the same order the switch in doInBackground reads them.
		class_value.put("1A","0");
		class_value.put("2A","1");
		class_value.put("3A","2");
		class_value.put("CC","3");
		class_value.put("SL","5");
		class_value.put("FC","4");
		class_value.put("2S","6");
		class_value.put("3E","7");

		from=(TextView) findViewById(R.id.from);
		to=(TextView) findViewById(R.id.to);
		ll1 =(LinearLayout) findViewById(R.id.ll1);


		progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		list =(ListView) findViewById(R.id.list);
		from.setText(getIntent().getStringExtra("src"));
		to.setText(getIntent().getStringExtra("dst"));
		src =getIntent().getStringExtra("src");
		dst =getIntent().getStringExtra("dst");
		// full source text as passed in, before the station code is cut out
		String sourceName = src;
		try
		{
		// indexOf returns -1 when there is no hyphen, so substring starts at 0 and the whole
		// trimmed text is kept; "X - ABC" becomes "ABC".
		src = sourceName.substring(sourceName.indexOf("-") +1,src.length()).trim();
        dst = dst.substring(dst.indexOf("-") +1,dst.length()).trim();
		// Assigning prefs here means the no-argument getSharedPreferences below returns this file,
		// not the one named by SHARED_PREF_NAME.
		prefs= getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		prefs.edit().putString("fare_source_name",sourceName).commit();
		// An absent "day" or "month" gives "", which parseInt rejects; the catch then shows the
		// toast and networkconn is never reached.
		day= Integer.parseInt(prefs.getString("day",""));
		month =Integer.parseInt(prefs.getString("month",""));

		rowdata =new ArrayList< HashMap<String, String>>();
		classarray =new ArrayList<ArrayList<String>>();
		networkconn();
		}catch (Exception e)
		{
			Toast.makeText(this, "please selelct station from list", Toast.LENGTH_LONG).show();
		}

	}
	@SuppressLint("NewApi")
	public void networkconn()
	{
		// The dialog cannot be dismissed by tapping outside; "Yes" calls networkconn again, so it
		// reappears until a connection exists, and "No" closes the screen.
		if (!isNetworkConnected(this)) {
			// No local networks available
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new RetryNetworkClickListener())
					.setNegativeButton("No",new ExitAppClickListener());
			AlertDialog alert = builder.create();
			alert.show();
		}else {
			// executeOnExecutor runs the task on the shared thread pool; below Honeycomb plain
			// execute is the only option.
			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
			else
			{
				new ProgressAsyncTask().execute();
			}
		}
	}

	/**
	 * Only the mobile and Wi-Fi network types are checked; a null context or service, or any other
	 * transport, yields false.
	 */
	public static final boolean isNetworkConnected(Context context) {

		if (context == null)
			return false;

		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null)
			return false;

		final NetworkInfo networkInfoMobile = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo networkInfoWifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		final boolean connectedMobile = networkInfoMobile != null ? networkInfoMobile
				.isConnected() : false;
		final boolean connectedWifi = networkInfoWifi != null ? networkInfoWifi
				.isConnected() : false;

		return connectedMobile || connectedWifi;

	}


	//retry network
	class RetryNetworkClickListener implements DialogInterface.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			EvrotiaFindTrainresult.this.networkconn();

		}
	}

	//exit
	class ExitAppClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			EvrotiaFindTrainresult.this.finish();
		}




	}
	/**
	 * Lazily opens the file named by SHARED_PREF_NAME, but only if onCreate has not already set
	 * prefs.
	 */
	public SharedPreferences getSharedPreferences(){
		if(prefs==null){
			prefs=getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
		}
		return prefs;	}

	/**
	 * apply writes the flag without blocking the calling thread.
	 */
	public void setDataFetched(boolean value){
		SharedPreferences.Editor editor=getSharedPreferences().edit();
		editor.putBoolean(DATA_FETCHING,value);	editor.apply();
	}

	public class ProgressAsyncTask extends AsyncTask<String, Integer, String>
	{ boolean data_flag=false;
		/**
		 * Fare strings of each kept train, parallel to rowdata and passed with it to the adapter.
		 */
		ArrayList<ArrayList< String>> fares=new ArrayList<ArrayList<String>>();
		JSONObject jsonObj = null;
		/**
		 * A task field, so it is reset at the top of every train iteration to stop one train's
		 * match from carrying into the next.
		 */
		boolean flag_class=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			// Built from the trimmed station texts cut out in onCreate.
			String url="http://train-search.example/api/findtrains?fromStation="+src+"&toStation="+dst;
			EvrotiaHttpHandler httpHandler = new EvrotiaHttpHandler();
			//Make a request to url and get the response
			String jsonStr = httpHandler.makeServiceCall(url);

			if (jsonStr != null) {
				try {

					jsonObj = new JSONObject(jsonStr);

					JSONArray trains = jsonObj.getJSONArray("trainData");
					// looping through all trains
					for (int i = 0; i < trains.length(); i++) {

						// flag_day starts false and stays false when no date was picked, since
						// pickedWeekday is then -1.
						flag_class = false;
						boolean flag_day = false;

						JSONObject train = trains.getJSONObject(i);
						ArrayList<String> fare = new ArrayList<String>();
						HashMap<String, String> map = new HashMap<String, String>();
						ArrayList<String> classarraytemp = new ArrayList<String>();
						String trainName = train.getString("trainName");
						String departure = train.getString("departureTime");
						String arrivel = train.getString("arrivalTime");
						String time = train.getString("duration");
						String traincode = train.getString("trainNumber");

						train.getString("originStation").substring(0, train.getString("originStation").indexOf("("));
						train.getString("destinationStation").substring(0,train.getString("destinationStation").indexOf("("));

						// The station string is expected as "NAME (CODE)"; the code is the text
						// between the first "(" and the first ")", so "NEW DELHI (NDLS)" gives
						// "NDLS".
						String srccode= train.getString("originStation").substring(train.getString("originStation").indexOf("(")+1,train.getString("originStation").indexOf(")"));
						String dstcode = train.getString("destinationStation").substring(train.getString("destinationStation").indexOf("(")+1,train.getString("destinationStation").indexOf(")"));


						String daysOfWeek = train.getString("daysOfWeek");
						String classes = train.getString("classes");
						String distance = train.getString("distance");
						train.getString("trainType");
						String speed = train.getString("avgSpeed");

						String pantry = train.getString("pantry");

						map.put(KEY_SPEED, speed);
						map.put(KEY_DISTANCE, distance);
						map.put(KEY_TIME, time);
						map.put(KEY_PANTRY, pantry);


						// Each fare entry is read as a string in array order and kept in the
						// per-train list.
						JSONArray fares_tb = train.getJSONArray("fares");
						for (int fare_t = 0; fare_t < fares_tb.length(); fare_t++)
						{
							fare.add(fares_tb.getString(fare_t));

						}


						int travelDate = day;
						int travelMonth = month;

						// one character per weekday, Monday first
						String[] days = daysOfWeek.split("(?!^)");
						// Uses Calendar.DAY_OF_WEEK numbering, where Sunday is 1 and Saturday is
						// 7.
						int pickedWeekday = -1;
						// "ZZ" in the "day" extra means no travel date was picked. In that case
						// pickedWeekday stays -1 and no weekday can set flag_day.
						if (!EvrotiaFindTrainresult.this.getIntent().getStringExtra("day").equals("ZZ"))
						{
							String pickedDay = getIntent().getStringExtra("day");
							String pickedMonth = getIntent().getStringExtra("month");
							String pickedYear = getIntent().getStringExtra("year");

							Calendar pickedDate = Calendar.getInstance();
							// Calendar months start at 0, so the picked month is lowered by one;
							// picked day 15, month 8 becomes index 7.
							pickedDate.set(Integer.parseInt(pickedYear), Integer.parseInt(pickedMonth) - 1, Integer.parseInt(pickedDay));
							pickedWeekday = pickedDate.get(Calendar.DAY_OF_WEEK);
						}
						// total_num_of_days comes from this calendar's month. It is the limit used
						// below to roll travelDate over to day 1 of the next month.
						Calendar calendar = new GregorianCalendar(Integer.parseInt(prefs.getString("year", "")), Integer.parseInt(prefs.getString("month", "")), Integer.parseInt(prefs.getString("day", "")));
						// Today's weekday is read from the device clock in US English. todayIndex
						// converts it to the same Monday-first index as days, where Mon is 0 and
						// Sun is 6.
						String dayof_week = new SimpleDateFormat("E", Locale.US).format(new Date());
						boolean flag_week = false;
						// The stored month goes into the calendar's zero-based month field
						// unchanged, so this is the length of that calendar month.
						int total_num_of_days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						int todayIndex = 0;
						if (dayof_week.equalsIgnoreCase("Mon"))
							todayIndex = 0;
						else if (dayof_week.equalsIgnoreCase("Tue"))
							todayIndex = 1;
						else if (dayof_week.equalsIgnoreCase("Wed"))
							todayIndex = 2;
						else if (dayof_week.equalsIgnoreCase("Thu"))
							todayIndex = 3;
						else if (dayof_week.equalsIgnoreCase("Fri"))
							todayIndex = 4;
						else if (dayof_week.equalsIgnoreCase("Sat"))
							todayIndex = 5;
						else
							todayIndex = 6;

						// The loop variable day hides the field day only inside this loop. Each
						// Monday-first index is compared with its Calendar number: index 0 with 2,
						// index 5 with 7 and index 6 with 1. Any character other than "0" counts
						// as a running day.
						for (int day = 0; day < days.length; day++) {

							switch (day) {

								case 0:
									if (!days[day].equals("0")) {
										if (pickedWeekday == 2)
											flag_day = true;
										map.put(KEY_MON_COLOR, "green");
									} else {
										map.put(KEY_MON_COLOR, "red");
									}
									break;
								case 1:
									if (!days[day].equals("0")) {
										if (pickedWeekday == 3)
											flag_day = true;
										map.put(KEY_TUE_COLOR, "green");
									} else

									{
										map.put(KEY_TUE_COLOR, "red");
									}

									break;
								case 2:
									if (!days[day].equals("0")) {
										if (pickedWeekday == 4)
											flag_day = true;
										map.put(KEY_WED_COLOR, "green");
									} else {
										map.put(KEY_WED_COLOR, "red");
									}
									break;
								case 3:
									if (!days[day].equals("0")) {
										if (pickedWeekday == 5)
											flag_day = true;
										map.put(KEY_THU_COLOR, "green");
									} else {
										map.put(KEY_THU_COLOR, "red");
									}
									break;
								case 4:
									if (!days[day].equals("0")) {
										if (pickedWeekday == 6)
											flag_day = true;
										map.put(KEY_FRI_COLOR, "green");
									} else {
										map.put(KEY_FRI_COLOR, "red");
									}
									break;
								case 5:
									if (!days[day].equals("0")) {
										if (pickedWeekday == 7)
											flag_day = true;
										map.put(KEY_SAT_COLOR, "green");
									} else

									{
										map.put(KEY_SAT_COLOR, "red");
									}
									break;
								case 6:
									if (!days[day].equals("0")) {
										if (pickedWeekday == 1)
											flag_day = true;
										map.put(KEY_SUN_COLOR, "green");
									} else {
										map.put(KEY_SUN_COLOR, "red");
									}
									break;
							}
						}

						// The same one-character split as for days; a flag counts as available
						// only when it is exactly "1", and eight columns are read.
						String[] classFlags = classes.split("(?!^)");
						for (int col = 0; col < 8; col++) {
							switch (col) {
								case 0:
									if (!classFlags[col].equals("1")) {
										map.put(KEY_1A_COLOR, "red");
									} else {
										// With "classopt" set to "SL", class_value gives "5", so
										// flag_class becomes true only when classFlags[5] is "1".
										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("0")) {
												flag_class = true;
											}
										}
										// Names are added in column order, so the joined string
										// lists classes from first AC to 3 AC economy.
										classarraytemp.add("FIRST AC");
										map.put(KEY_1A_COLOR, "green");
									}
									break;

								case 1:
									if (!classFlags[col].equals("1")) {

										map.put(KEY_2A_COLOR, "red");
									} else {
										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("1")) {
												flag_class = true;
											}
										}
										classarraytemp.add("SECOND AC");
										map.put(KEY_2A_COLOR, "green");
									}
									break;
								case 2:
									if (!classFlags[col].equals("1")) {

										map.put(KEY_3A_COLOR, "red");
									} else {
										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("2")) {
												flag_class = true;
											}
										}
										classarraytemp.add("THIRD AC");
										map.put(KEY_3A_COLOR, "green");

									}
									break;

								case 3:
									if (!classFlags[col].equals("1")) {

										map.put(KEY_CC_COLOR, "red");
									} else {
										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("3")) {
												flag_class = true;
											}
										}
										classarraytemp.add("AC CHAIR CAR");
										map.put(KEY_CC_COLOR, "green");

									}
									break;
								case 4:
									if (!classFlags[col].equals("1")) {
										map.put(KEY_FC_COLOR, "red");
									} else {


										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("4")) {
												flag_class = true;
											}
										}
										classarraytemp.add("FIRST CLASS");
										map.put(KEY_FC_COLOR, "green");
									}
									break;
								case 5:
									if (!classFlags[col].equals("1")) {
										map.put(KEY_SL_COLOR, "red");
									} else {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("5")) {
												flag_class = true;
											}
										}
										classarraytemp.add("SLEEPER CLASS");
										map.put(KEY_SL_COLOR, "green");

									}
									break;
								case 6:
									if (!classFlags[col].equals("1")) {
										map.put(KEY_2S_COLOR, "red");
									} else {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("6")) {
												flag_class = true;
											}
										}
										classarraytemp.add("SECOND SEATING");
										map.put(KEY_2S_COLOR, "green");
									}
									break;
								case 7:
									if (!classFlags[col].equals("1")) {
										map.put(KEY_3E_COLOR, "red");
									} else {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")) {
											if (class_value.get(prefs.getString("classopt", "")).equals("7")) {
												flag_class = true;
											}
										}
										classarraytemp.add("3 AC ECONOMY");
										map.put(KEY_3E_COLOR, "green");

									}
									break;
							}

						}
						// When no date was picked and the train does not run today, travelDate moves
						// forward one day per weekday scanned until a running day is found.
						// Example: today is Wednesday (todayIndex 2) and the train runs only on
						// Friday. Thursday adds 1 and Friday adds 1, so travelDate ends two days later.
						// Passing total_num_of_days resets travelDate to 1 and increments travelMonth.
						if (getIntent().getStringExtra("day").equals("ZZ")) {
							// train does not run today: move the date forward to its next running day
							if (days[todayIndex].equalsIgnoreCase("0")) {

								// Each weekday scanned adds one day, including the running day
								// that ends the search. After each step the date wraps: with a
								// 30-day month, 30 plus one becomes day 1 of the next month.
								for (int day_week = todayIndex + 1; day_week <= 6; day_week++) {
									if (days[day_week].equalsIgnoreCase("1")) {
										travelDate++;
										if (travelDate > total_num_of_days) {
											travelMonth++;
											travelDate = 1;
										}
										flag_week = true;
										break;
									} else {

										travelDate++;
									}
									if (travelDate > total_num_of_days) {
										travelMonth++;
										travelDate = 1;
									}
								}
								// No running day was found after today, so the scan wraps from
								// Monday up to the day before today. Example: today is Saturday
								// (index 5) and the train runs only on Monday; Sunday adds 1 and
								// Monday adds 1.
								if (flag_week == false) {
									for (int day_week = 0; day_week < todayIndex; day_week++) {
										if (days[day_week].equalsIgnoreCase("1")) {
											travelDate++;

											if (travelDate > total_num_of_days) {
												travelMonth++;
												travelDate = 1;
											}
											break;
										} else {
											travelDate++;

										}
										if (travelDate > total_num_of_days) {
											travelMonth++;
											travelDate = 1;
										}
									}
								}
							} else {
								// The train runs today, so the stored date is kept.
								travelDate = day;
								travelMonth = month;

							}

						} else {
							// A date was picked; the loop variable is out of scope here, so day is
							// the stored field.
							travelDate = day;
							travelMonth = month;
						}
						map.put(KEY_STATION, trainName);
						map.put(KEY_DEP, departure);
						map.put(KEY_ARR, arrivel);
						time.split(".");
						map.put(KEY_TRA, time);

						map.put(KEY_TRAIN_CODE, traincode);
						map.put(KEY_TRAIN_SRCCODE, srccode);
						map.put(KEY_TRAIN_DSTCODE, dstcode);

						// The computed date and month are stored as strings; the month may exceed
						// the calendar's last month when a rollover increments it.
						map.put(KEY_DATE, String.valueOf(travelDate));

						map.put(KEY_MONTH, String.valueOf(travelMonth));
						// Joined with commas, for example "SECOND AC,SLEEPER CLASS".
						map.put(KEY_CLASSES, TextUtils.join(",", classarraytemp));


						// The four branches cover each filter combination. No class filter and no
						// date keeps every train, a class filter alone needs flag_class, a date
						// alone needs flag_day, and both need both flags.
						if (prefs.getString("classopt", "ZZ").equals("ZZ") && getIntent().getStringExtra("day").equals("ZZ")) {
							rowdata.add(map);
							classarray.add(classarraytemp);
							fares.add(fare);
						} else if (!prefs.getString("classopt", "ZZ").equals("ZZ") && getIntent().getStringExtra("day").equals("ZZ")) {
							if (flag_class) {

								rowdata.add(map);
								classarray.add(classarraytemp);
								fares.add(fare);
							}
						} else if (prefs.getString("classopt", "ZZ").equals("ZZ") && !getIntent().getStringExtra("day").equals("ZZ")) {
							if (flag_day) {
								rowdata.add(map);
								classarray.add(classarraytemp);
								fares.add(fare);
							}
						} else if (!prefs.getString("classopt", "ZZ").equals("ZZ") && !getIntent().getStringExtra("day").equals("ZZ")) {
							if (flag_day && flag_class) {


								rowdata.add(map);

								classarray.add(classarraytemp);
								fares.add(fare);
							}
						}
					}


					// Reached only after the whole array parsed; an empty trainData array also
					// lands here.
					if(rowdata.size()==0||	rowdata.isEmpty() ){
						data_flag=true;
					}

				} catch(JSONException e)
				{
					// Any JSON error discards the result for display, even if some rows were
					// already added before the failure.
					data_flag=true;
				}
			} else {

				data_flag=true;

			}

			// Results travel through the fields rowdata, fares and data_flag, not through the
			// return value.
			return null;
		}



		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try
			{
				// This runs on the UI thread, so dialogs and the adapter can be created here.
				if(data_flag)
				{
					AlertDialog dialog = new AlertDialog.Builder(EvrotiaFindTrainresult.this).setTitle("SORRY !!").setMessage("No matching train found.").setIcon(R.drawable.ic_notify).setNegativeButton("Close",new NoTrainsCloseClickListener ()).create();
					dialog.show();
				}
				else {
					// rowdata and fares are passed together, so their indexes must stay aligned.
					final EvrotiaFindTrainResultListData adapter = new EvrotiaFindTrainResultListData(EvrotiaFindTrainresult.this, rowdata, fares,getSupportFragmentManager());
					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
					list.setAdapter(adapter);
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
				}
				// Runs after either branch; any exception thrown inside this try block is caught
				// and ignored.
				progressIndicator.setVisibility(View.GONE);
			}catch(Exception e){}
		}

		/**
		 * Closes the screen when the user dismisses the no-result dialog.
		 */
		class NoTrainsCloseClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EvrotiaFindTrainresult.this.finish();
			}

		}
	}
}
