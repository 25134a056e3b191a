/*
 * Shows one train's route and the days it runs. networkconn checks for a mobile or Wi-Fi
 * connection and either shows a retry dialog or starts ProgressAsyncTask. That task's onPreExecute
 * clears the shared day and row lists, and its onPostExecute, on the main thread, reads the stored
 * "name - number" preference and queues a schedule request by number. SuccessResponseListener
 * parses the JSON into those lists, marks the running days, sets the list adapter and reveals the
 * live-status button. Any parse failure or request error shows a Server Error dialog, whose Retry
 * calls networkconn again and whose Cancel closes the screen.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class EvrotiaRouteResult extends EvrotiaBaseActivity
{

	/**
	 * Opened in onCreate before networkconn runs, so it is set by the time onPostExecute reads
	 * "traincode".
	 */
	SharedPreferences prefs;
	TextView train, mon, tue, wed, thu, fri, sat, sun;
	TextView live_status;
	AVLoadingIndicatorView progressBar;
	/**
	 * Day tokens taken from daysRunning, such as "MON". The success listener fills it, and
	 * onPreExecute clears it before each run.
	 */
	ArrayList<String> data = new ArrayList<String>();
	/**
	 * Name part of the stored preference. It stays empty when the stored value has no hyphen, and
	 * then the title is left unchanged.
	 */
	String nameTrain = "";

	Element table = null;
	Element tab;

	/**
	 * Holds the raw preference value only briefly in onPostExecute. After that it holds the bare
	 * number used in the request URL, the title and the live-status extra.
	 */
	String traincode = "";
	String trainname = null;

	ListView list;
	/**
	 * One map per stop, keyed by the KEY_ constants. The adapter receives this same list, so these
	 * keys must match the ones EvrotiaRouteResultListData reads.
	 */
	List<HashMap<String, String>> rowdata;
	static final String KEY_STATION = "station";
	static final String KEY_DAY = "day";
	static final String KEY_ARRIVAL = "arrival";
	static final String KEY_DEPARTURE = "departure";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_HALT = "halt";
	static final String KEY_PLATFORM = "platform";
	Bhavil_AdService adService = new Bhavil_AdService();

	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Wires the views and the ad first and calls networkconn last, because the task and its
	 * listeners use the views, list and prefs assigned above it.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evrotia_routeresult);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Route Details");

		/** ------------------------Nativebannerad---------------- */
		AVLoadingIndicatorView mProgressBarNativeAd = (AVLoadingIndicatorView) findViewById(R.id.avi);
		mProgressBarNativeAd.smoothToShow();
		LinearLayout mBannerStartAdLayout = (LinearLayout) this.findViewById(R.id.ll_startad);
		RelativeLayout mNativeBannerAdContainer = (RelativeLayout) this.findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(EvrotiaRouteResult.this, mNativeBannerAdContainer, mProgressBarNativeAd, mBannerStartAdLayout);


		train = (TextView) findViewById(R.id.trainname);
		mon = (TextView) findViewById(R.id.mon);
		tue = (TextView) findViewById(R.id.tue);
		wed = (TextView) findViewById(R.id.wed);
		thu = (TextView) findViewById(R.id.thu);
		fri = (TextView) findViewById(R.id.fri);
		sat = (TextView) findViewById(R.id.sat);
		sun = (TextView) findViewById(R.id.sun);
		live_status = (TextView) findViewById(R.id.Live_Status);
		// The listener is attached now, but the button only becomes visible after a successful
		// load, so by the time it can be tapped nameTrain and traincode hold parsed values.
		live_status.setOnClickListener(new LiveStatusClickListener());


		list = (ListView) findViewById(R.id.list);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		rowdata = new ArrayList<HashMap<String, String>>();
		prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);
		networkconn();
	}

	/**
	 * Passes the name and number joined by a bare hyphen as "src", e.g. "Some Express-12963", or
	 * "-12963" when no name was parsed.
	 */
	class LiveStatusClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			Intent in = new Intent(EvrotiaRouteResult.this, EvrotiaLiveStatusResult.class);
			in.putExtra("src", nameTrain + "-" + traincode);
			startActivity(in);
		}
	}

	/**
	 * Called from onCreate and from every Retry button. Each call that finds a connection starts a
	 * new task, and that task clears both lists before refilling them.
	 */
	public void networkconn()
	{
		if (!isNetworkConnected(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) leaves only the two buttons: Yes runs this check again and No
			// finishes the activity.
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false).setPositiveButton("Yes", new NetworkRetryListener()).setNegativeButton("No", new NetworkCloseListener());
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			// On API 11 and above the task runs on the thread-pool executor; below that, plain
			// execute is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
			else
			{
				new ProgressAsyncTask().execute();
			}
		}
	}

	class NetworkRetryListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			networkconn();
		}
	}

	class NetworkCloseListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			finish();
		}
	}

	/**
	 * Counts only the mobile and Wi-Fi network types. A null context or a missing
	 * ConnectivityManager gives false, and so does any other transport, such as Ethernet.
	 */
	public static final boolean isNetworkConnected(Context context)
	{
		if (context == null)
			return false;
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr == null)
			return false;
		NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobile = (mobileInfo != null) ? mobileInfo.isConnected() : false;
		boolean isWiFi = (wifiInfo != null) ? wifiInfo.isConnected() : false;
		return isMobile || isWiFi;
	}


	/**
	 * The background step returns null, and the work is done in onPostExecute on the main thread.
	 * That step only builds and queues the request; the reply arrives later through the nested
	 * listeners.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String>
	{
		boolean flag = false;

		protected void onPreExecute()
		{
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			// Cleared before every run, so a retry does not show the earlier rows again.
			data.clear();
			rowdata.clear();
		}

		protected String doInBackground(String... urls)
		{
			return null;
		}

		@Override
		protected void onPostExecute(String res)
		{
			// Any exception while reading the preference or queuing the request hides the spinner
			// and leaves the screen empty, with no dialog.
			try
			{

				// The stored value is expected as "name - number"; text before the last hyphen
				// becomes the display name and text after it the number sent to the server. With
				// no hyphen, the name is empty and the whole value is the number.
				traincode = prefs.getString("traincode", "12963");
				nameTrain = traincode.substring(0, Math.max(0, traincode.lastIndexOf("-"))).trim();
				// Reuses traincode for the bare number; the title and the live-status button add
				// the name back.
				traincode = traincode.substring(traincode.lastIndexOf("-") + 1, traincode.length()).trim();
				// Example: a stored "Some Express - 12963" gives nameTrain "Some Express" and
				// traincode "12963", so the URL ends in trainNum=12963. When nothing is stored,
				// the default "12963" is used.
				String url = "http://api.indianrails.in/newtrainschedule?trainNum=" + traincode;
				StringRequest req = new StringRequest(Request.Method.GET, url, new SuccessResponseListener(), new ErrorResponseListener());
				// The queue delivers the reply to SuccessResponseListener or ErrorResponseListener
				// on the main thread, which is why both can touch views directly.
				EvrotiaAppController.getInstance().addToRequestQueue(req, "cancelled_obj_req");
			}
			catch (Exception e)
			{
				progressBar.setVisibility(View.GONE);
			}
		}
		class SuccessResponseListener implements Response.Listener<String>
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					// Malformed JSON, or a reply missing daysRunning or scheduleData, throws here
					// and falls to the catch below, which shows the Server Error dialog.
					JSONObject jsonObj = new JSONObject(response);
					String days = jsonObj.getString("daysRunning");

					// daysRunning is expected as a label, then ": ", then space-separated day
					// names. Without ": " the array has one element, parts[1] throws, and the
					// server-error dialog is shown.
					String[] parts = days.split(": ");
					parts = parts[1].split(" ");

					for (int i = 0; i < parts.length; i++) 
					{
						data.add(parts[i].trim());
					}
					JSONArray schedule = jsonObj.getJSONArray("scheduleData");
					// Each getString throws if a stop lacks any of the seven fields, so one
					// incomplete stop aborts the whole list.
					for (int i = 0; i < schedule.length(); i++) 
					{
						JSONObject info = schedule.getJSONObject(i);
						HashMap<String, String> row = new HashMap<String, String>();
						row.put(KEY_STATION, info.getString("stationName"));
						row.put(KEY_ARRIVAL, info.getString("arrivalTime"));
						row.put(KEY_DEPARTURE, info.getString("departureTime"));
						row.put(KEY_DISTANCE, info.getString("distance"));
						// The halt column is filled from the avgDelay field.
						row.put(KEY_HALT, info.getString("avgDelay"));
						row.put(KEY_PLATFORM, info.getString("platform"));
						row.put(KEY_DAY, info.getString("day"));
						rowdata.add(row);
					}


					// When no name was parsed, the title view keeps its text from the layout.
					if (!nameTrain.equals(""))
					{
						train.setText(nameTrain + " - " + traincode);
					}

					live_status.setVisibility(View.VISIBLE);
					// Matching ignores case, so "Mon" and "MON" both mark Monday; a token that
					// matches no day is skipped.
					for (int i = 0; i < data.size(); i++) 
					{
						if (data.get(i).equalsIgnoreCase("MON"))
							mon.setBackgroundResource(R.drawable.ovel_green);
						else if (data.get(i).equalsIgnoreCase("TUE"))
							tue.setBackgroundResource(R.drawable.ovel_green);
						else if (data.get(i).equalsIgnoreCase("WED"))
							wed.setBackgroundResource(R.drawable.ovel_green);
						else if (data.get(i).equalsIgnoreCase("THU"))
							thu.setBackgroundResource(R.drawable.ovel_green);
						else if (data.get(i).equalsIgnoreCase("FRI"))
							fri.setBackgroundResource(R.drawable.ovel_green);
						else if (data.get(i).equalsIgnoreCase("SAT"))
							sat.setBackgroundResource(R.drawable.ovel_green);
						else if (data.get(i).equalsIgnoreCase("SUN"))
							sun.setBackgroundResource(R.drawable.ovel_green);
					}
					// The adapter holds rowdata itself, so when the next onPreExecute clears the
					// list, it also changes what this adapter reads.
					EvrotiaRouteResultListData routeadapter = new EvrotiaRouteResultListData(EvrotiaRouteResult.this, rowdata);
					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
					list.setAdapter(routeadapter);
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
					progressBar.setVisibility(View.GONE);
				}
				catch (Exception e)
				{
					// Reached by any parse or view error above. The spinner is hidden first so it
					// does not stay visible behind the dialog.
					progressBar.setVisibility(View.GONE);
					try
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EvrotiaRouteResult.this);
						alertDialogBuilder.setTitle("Server Error").setMessage("Server is not responding. Please try again later.").setIcon(R.drawable.ic_notify).setNegativeButton("Cancel", new SuccessCancelListener()).setPositiveButton("Retry", new SuccessRetryListener());
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
					catch (Exception exception)
					{
						// If building or showing the dialog throws, a long toast carries the same
						// message instead, and a failing toast is ignored.
						try
						{
							Toast.makeText(EvrotiaRouteResult.this, "Server is not responding. Please try again later.", Toast.LENGTH_LONG).show();
						}
						catch (Exception ex)
						{
						}
					}
				}
			}
			class SuccessCancelListener implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}
			class SuccessRetryListener implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					networkconn();
				}
			}
		}
		/**
		 * Network failures and error replies are handled like a parse failure: the spinner is
		 * hidden and a Server Error dialog appears, where Cancel closes the screen and Retry calls
		 * networkconn.
		 */
		class ErrorResponseListener implements Response.ErrorListener
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				try
				{
					progressBar.setVisibility(View.GONE);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EvrotiaRouteResult.this);
					alertDialogBuilder.setTitle("Server Error").setMessage("Server is not responding. Please try again later.").setIcon(R.drawable.ic_notify).setNegativeButton("Cancel", new ErrorCancelListener()).setPositiveButton("Retry", new ErrorRetryListener());
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				catch (Exception exception)
				{
					try
					{
						Toast.makeText(EvrotiaRouteResult.this, "Server is not responding. Please try again later.", Toast.LENGTH_LONG).show();
					}
					catch (Exception ex)
					{
					}
				}
			}
			class ErrorCancelListener implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}
			class ErrorRetryListener implements DialogInterface.OnClickListener
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					networkconn();
				}
			}
		}
		/**
		 * Behaves like NetworkRetryListener, calling networkconn again.
		 */
		class TaskRetryListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				networkconn();
			}
		}
		/**
		 * Behaves like NetworkCloseListener, finishing the activity.
		 */
		class TaskCloseListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}
	}
}
