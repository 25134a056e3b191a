/*
 * Shows a station's live train board. onCreate reads the station code from the launching intent,
 * and networkconn either posts it to a live-station enquiry page or offers a retry dialog when
 * neither mobile nor Wi-Fi is connected. StationResponseListener parses the returned HTML table
 * with Jsoup into one map per train in the shared rowdata list, which the ListData adapter
 * renders. Tapping a row stores the train as name-number in shared preferences and opens
 * EvrotiaTimeTable. A network error and a parse failure both end in the same dialog, whose retry
 * button calls networkconn again.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EvrotiaStationStatusResult extends EvrotiaBaseActivity{

	/**
	 * Station code from the "src" intent extra; it is trimmed when the request body is built.
	 */
	String src ;
	/**
	 * Text of the first table row of the last parsed answer, shown in titleView.
	 */
	String title;
	TextView titleView ;
	ListView list ;
	AVLoadingIndicatorView progressBar;
	SharedPreferences prefs ;
	/**
	 * Reassigned by each getView call to the route layout of the row being bound. Each listener
	 * captures its own position, so later values of this field do not change which row a click
	 * opens.
	 */
	LinearLayout route ;
	LinearLayout noticeText;
	/**
	 * One map per train with keys trainNumber, scheduledTime, delay, estimatedTime and platformNo.
	 * It is created in onCreate and passed to the adapter by reference.
	 */
	List<HashMap<String, String>> rowdata ;
	Bhavil_AdService adService = new Bhavil_AdService();

	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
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
		setContentView(R.layout.evrotia_listview);

		// Status bar colouring needs API 21, so older devices keep the theme's default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}

		// Toolbar setup
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Live Station Result");

		// The indicator is shown before the ad request and is handed to the ad service together
		// with the banner container and its wrapper.
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
		avi.smoothToShow();
		LinearLayout ll_ad = (LinearLayout) findViewById(R.id.ll_startad);
		RelativeLayout ad_banner = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(this,ad_banner,avi,ll_ad);

		progressBar  =  (AVLoadingIndicatorView)findViewById(R.id.progressBar1);
		titleView = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.list);
		// Exceptions thrown here, during setup and the connectivity check, are shown as a prompt
		// to choose a station.
		try {
			src = getIntent().getStringExtra("src");
			prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);
			// rowdata must exist before networkconn runs, because the response listener clears and
			// fills it.
			rowdata = new ArrayList<HashMap<String, String>>(); 
			Toast.makeText(this, "Click on Train Number to know Route Details", Toast.LENGTH_LONG).show();
			networkconn();
		} catch (Exception e) {
			Toast.makeText(this, "please selelct station from list", Toast.LENGTH_LONG).show();
		}
	}
	@SuppressLint("NewApi")
	public void networkconn() {
		// With no connection, a non-cancelable dialog asks to retry. Yes runs this check again and
		// No closes the activity.
		if(isNetworkConnected(this))
			jsondata();
		else{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set dialog message
			alertDialogBuilder
					.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",new RetryClickListener())
					.setNegativeButton("No",new ExitClickListener());
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	/**
	 * Shows the progress bar and queues a POST of the station form. Volley later calls
	 * StationResponseListener with the page body, or ErrorDialogListener on failure. The request
	 * is tagged cancelled_obj_req in the queue of EvrotiaAppController.
	 */
	private void jsondata() {
		progressBar.setVisibility(View.VISIBLE);
		StringRequest postReq = new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=LiveStation&subOpt=show", new StationResponseListener(),new ErrorDialogListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				// getParams runs when Volley builds the body, so src is read at send time rather
				// than when the request is created.
				Map<String, String> params = new HashMap<String, String>();  
				params.put("jFromStationInput", src.trim());  
				params.put("jStation", "");
				params.put("jStnName", "");
				params.put("jToStationInput", "");
				params.put("nHr", "4");
				return params;  
			}
		};
		EvrotiaAppController.getInstance().addToRequestQueue(postReq,"cancelled_obj_req");
	}

	/**
	 * Called on any Volley error. It shows the server-error dialog and then hides the progress
	 * bar.
	 */
	class ErrorDialogListener  implements Response.ErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				if (noticeText != null)
					noticeText.setVisibility(View.VISIBLE);
				final Dialog dialog = new Dialog(EvrotiaStationStatusResult.this, R.style.Theme_ExitDialogBox);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.evrotia_servererror);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog.setCancelable(true);
				// The back button can close the dialog, but a touch outside it cannot.
				dialog.setCanceledOnTouchOutside(false);

				LinearLayout ll_container = (LinearLayout)dialog.findViewById(R.id.layout_more);
				ll_container.setVisibility(View.VISIBLE);

				ImageView cloze = (ImageView)dialog.findViewById(R.id.img_cloze);
				TextView message = (TextView)dialog.findViewById(R.id.txt1);
				Button retry = (Button)dialog.findViewById(R.id.exit_rateus);
				Button exit = (Button)dialog.findViewById(R.id.exit);
				AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
				avi.smoothToShow();
				LinearLayout ll_ad = (LinearLayout) dialog.findViewById(R.id.ll_startad);
				RelativeLayout ad_banner = (RelativeLayout) dialog.findViewById(R.id.native_banner_ad_container);
				// A separate ad service instance fills the banner inside the dialog.
				new Bhavil_AdService().nativeBannerAds(EvrotiaStationStatusResult.this,ad_banner,avi,ll_ad);
				message.setText("Server is not responding. Please try again later.");

				cloze.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Retry repeats the connectivity check and the request.
				retry.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						networkconn();
					}
				});
				exit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EvrotiaStationStatusResult.this.finish();
					}
				});
				dialog.show();
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) { }
		}
	}

	/**
	 * Turns the HTML page into rows. It takes the first table that carries the classes
	 * table-bordered, table-condensed and table-striped. Any exception while parsing falls through
	 * to the same dialog that a network error shows.
	 */
	class StationResponseListener implements Response.Listener<String>{

		@Override
		public void onResponse(String response) {
			try {
				Document document = Jsoup.parse(response.toString());
				// get(0) throws when no matching table exists, which sends control to the catch
				// below.
				Element table = document.select("table.table-bordered.table-condensed.table-striped").get(0);
				Elements rows = table.select("tr");
				// Cleared before each answer is read, so a retry does not list the rows twice.
				rowdata.clear();
				// k counts only the first three rows. After that it stays at 3, and every later
				// row with cells is read as a train.
				int k=0;
				// first row holds the title, rows 1 and 2 are skipped
				for (Element row : rows) { 
					Elements columns = row.select("td");
					if(k==0){
						title = row.text();
						k++;
						continue;
					}
					else if(k==1 || k==2){
						k++;
						continue;
					}
					// A row without cells holds no train.
					if(columns.isEmpty())
						continue;
					int i=0;
					HashMap<String, String> rowvalue=new HashMap<String, String>();
					String scheduledTime = "";
					String estimatedTime = "";
					String trainNumber = "";
					String delay = "";
					String platformNo = "";

					// Cells are read by position: 0 is the train, 1 scheduled, 2 estimated, 3
					// delay and 4 platform. A sixth or later cell is ignored.
					for (Element column : columns) {
						if(i==0){
							// The first cell needs at least two anchors, whose texts are joined by
							// a space. Fewer anchors throw, and the whole answer is then handled
							// as an error.
							trainNumber = column.select("a").get(0).text() +" "+column.select("a").get(1).text();
							 i++;
						}
						else if(i==1){
							scheduledTime = column.text();
							i++;
						}
						else if(i==2){
							estimatedTime = column.text();
							i++;
						}
						else if(i==3){
							delay = column.text();
							i++;
						}
						else if(i==4){
							platformNo = column.text();
							i++;
						}

					}
					// The title is set once per train row, so with no train rows titleView keeps
					// its previous text.
					titleView.setText(title);
					// An empty platform cell, or a row with fewer than five cells, shows NA.
					if(platformNo.isEmpty()) 
						platformNo = "NA";
					rowvalue.put("trainNumber", trainNumber);
					// Every space becomes " - ", so a value like "A B" is shown as "A - B".
					rowvalue.put("scheduledTime", scheduledTime.replace(" ", " - "));
					rowvalue.put("delay", delay.replace(" ", " - "));
					rowvalue.put("estimatedTime", estimatedTime.replace(" ", " - "));
					rowvalue.put("platformNo", platformNo);

					rowdata.add(rowvalue);
				}
				// Each successful answer makes a new adapter over the same rowdata list.
				list.setAdapter(new ListData(EvrotiaStationStatusResult.this,rowdata));
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				// Parse failures build the same server-error dialog as ErrorDialogListener, and
				// its retry also calls networkconn.
				try {
					if (noticeText != null)
						noticeText.setVisibility(View.VISIBLE);
					final Dialog dialog = new Dialog(EvrotiaStationStatusResult.this, R.style.Theme_ExitDialogBox);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.evrotia_servererror);
					dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);

					LinearLayout ll_container = (LinearLayout)dialog.findViewById(R.id.layout_more);
					ll_container.setVisibility(View.VISIBLE);

					ImageView cloze = (ImageView)dialog.findViewById(R.id.img_cloze);
					TextView message = (TextView)dialog.findViewById(R.id.txt1);
					Button retry = (Button)dialog.findViewById(R.id.exit_rateus);
					Button exit = (Button)dialog.findViewById(R.id.exit);
					AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
					avi.smoothToShow();
					LinearLayout ll_ad = (LinearLayout) dialog.findViewById(R.id.ll_startad);
					RelativeLayout ad_banner = (RelativeLayout) dialog.findViewById(R.id.native_banner_ad_container);
					new Bhavil_AdService().nativeBannerAds(EvrotiaStationStatusResult.this,ad_banner,avi,ll_ad);
					message.setText("Server is not responding. Please try again later.");

					cloze.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					retry.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							networkconn();
						}
					});
					exit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							EvrotiaStationStatusResult.this.finish();
						}
					});
					dialog.show();
					progressBar.setVisibility(View.GONE);
				} catch (Exception ex) { }
			}
		}
	}

	/**
	 * Adapter over the row list. Each row view shows the five values and opens the timetable when
	 * its route area is tapped.
	 */
	public class ListData extends BaseAdapter 
	{
		Context con;
		LayoutInflater inflater;
		List<HashMap<String, String>> row;
		SharedPreferences prefs ;
		public ListData(Context con,List<HashMap<String, String>> row){
			try {
				this.row=row;
				this.con=con;
				inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Opens the same preferences file name that the activity opens in onCreate.
				prefs = this.con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public int getCount() {
			return row.size();
		}

		/**
		 * Returns the position itself, not the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; inflation only happens when none is given.
			if(convertView == null){
				try {
					convertView = inflater.inflate(R.layout.evrotia_stationstatus_row, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			TextView scheduledTime = (TextView)convertView.findViewById(R.id.scheduledTime);
			TextView delay = (TextView)convertView.findViewById(R.id.delay);
			TextView estimatedTime = (TextView)convertView.findViewById(R.id.estimatedTime);
			TextView platformNo = (TextView)convertView.findViewById(R.id.platformNo);

			route = (LinearLayout)convertView.findViewById(R.id.route);
			
			route.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(con, EvrotiaTimeTable.class);
					// The part before the first space is the train number and the rest is the
					// name, e.g. "12345 Some Express" gives "12345" and "Some Express". Every row
					// holds both anchor texts, joined by a space.
					String trainNo = row.get(position).get("trainNumber").substring(0, row.get(position).get("trainNumber").indexOf(" ")).trim();
					String trainName = row.get(position).get("trainNumber").substring(row.get(position).get("trainNumber").indexOf(" "),row.get(position).get("trainNumber").length()).trim();
					// Stored as name, hyphen, number, e.g. "Some Express-12345". commit writes
					// synchronously, before the timetable activity starts.
					prefs.edit().putString("traincode", trainName+"-"+trainNo).commit();
					con.startActivity(intent);
				}
			});

			scheduledTime.setText(row.get(position).get("scheduledTime"));
			delay.setText(row.get(position).get("delay"));
			estimatedTime.setText(row.get(position).get("estimatedTime"));
			platformNo.setText(row.get(position).get("platformNo"));
			((TextView)convertView.findViewById(R.id.trainno)).setText(row.get(position).get("trainNumber"));
			return convertView;
		}
	}

	/**
	 * Yes in the no-network dialog checks connectivity again, then either sends the request or
	 * shows the dialog anew.
	 */
	class RetryClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog,int id) {
			networkconn();
		}
	}
	/**
	 * No in the no-network dialog closes this screen.
	 */
	class ExitClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog,int id) {
			EvrotiaStationStatusResult.this.finish();
		}
	}

	/**
	 * Looks only at the mobile and Wi-Fi network types. It returns false for a null context or a
	 * missing connectivity service, and true when either type reports connected.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if(context == null) {
			return false;
		}
		boolean isMobile = false;
		boolean isWifi = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conManager == null) {
			return false;
		}
		NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(info != null) {
			isMobile = info.isConnected();
		}
		info = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(info != null) {
			isWifi = info.isConnected();
		}
		return (isMobile || isWifi);
	}

}
