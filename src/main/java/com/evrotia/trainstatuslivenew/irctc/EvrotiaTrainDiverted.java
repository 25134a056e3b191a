/*
 * Fetches the list of diverted trains from an Indian Railways enquiry page and shows it as a list.
 * onCreate sets up the status bar, toolbar, ad banner and views, then calls networkconn.
 * networkconn either sends the request through jsondata or shows an offline dialog.
 * HtmlResponseListener parses the returned HTML table into rowdata maps and binds them through
 * ListData; a parse failure or a Volley error opens a dialog that can retry or finish the
 * activity. Tapping a row's route area saves a "name - number" string under "traincode" in shared
 * preferences and opens EvrotiaRouteResult.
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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class EvrotiaTrainDiverted extends EvrotiaBaseActivity {

	/**
	 * Used once in onCreate to fill the activity's native banner; the error dialog makes its own
	 * instance.
	 */
	Bhavil_AdService adService = new Bhavil_AdService();
	/**
	 * Incremented by VolleyErrorListener on each failed request.
	 */
	int errorCount = 0;
	
	AVLoadingIndicatorView progressBar;
	LinearLayout route;
	ListView list;
	/**
	 * Shared by the parser and the adapter; each map holds the keys "trainno", "SOURCE",
	 * "DESTINATION", "starttime", "divertedfrom" and "divertedto".
	 */
	List<HashMap<String, String>> rowdata;
	TextView titleView;
	LinearLayout noticeText;

	/**
	 * Scratch values the parser overwrites cell by cell; they persist across rows, so a row
	 * lacking a cell keeps the previous row's value for it.
	 */
	String title, starttime, src, trainno, source, destination,divertedfrom,divertedto;
	/**
	 * Same preferences file that ListData opens; holds "traincode" and "url3".
	 */
	SharedPreferences prefs;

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

		// setStatusBarColor exists only from API 21, so this guard is the runtime check that the
		// NewApi suppression relies on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(EvrotiaTrainDiverted.this, R.color.primary_dark));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		// getSupportActionBar is non-null here because a toolbar was just installed as the action
		// bar.
		supportActionBar.setDisplayHomeAsUpEnabled(true);

		supportActionBar.setTitle("Train Diverted");

		AVLoadingIndicatorView mAVLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avi);
		// This indicator is handed to the ad service with the ad containers, separate from
		// progressBar.
		mAVLoadingIndicatorView.smoothToShow();

		LinearLayout ll_ad = (LinearLayout) findViewById(R.id.ll_startad);
		RelativeLayout smallNativeBannerADLayout = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(EvrotiaTrainDiverted.this, smallNativeBannerADLayout, mAVLoadingIndicatorView, ll_ad);

		// Shown by jsondata and hidden again on a parsed response or in either error path.
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		titleView = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.list);
		noticeText = (LinearLayout) findViewById(R.id.noticeText);
		prefs = this.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);

		// Must exist before networkconn, since the response listener clears and fills it.
		rowdata = new ArrayList<HashMap<String, String>>();

		networkconn();
	}

	@SuppressLint("NewApi")
	public void networkconn() {

		// When offline, the non-cancelable dialog's Yes runs this method again, reopening the
		// dialog while still offline; No finishes the activity.
		if (EvrotiaTrainDiverted.isNetworkConnected(EvrotiaTrainDiverted.this)) {
			jsondata();
		} else {
			// ALERT BOX IF NO INTERNET

			AlertDialog.Builder builder = new AlertDialog.Builder(EvrotiaTrainDiverted.this);
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false).setPositiveButton("Yes", new RetryNetworkListener())
					.setNegativeButton("No", new FinishActivityListener());

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Only mobile and Wi-Fi are checked; a null context, a missing ConnectivityManager, or any
	 * other network type yields false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null) {
			return false;
		}
		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mMobile = false;
		boolean mWifi = false;
		if (mMobileNetworkInfo != null) {
			mMobile = mMobileNetworkInfo.isConnected();
		}
		if (mWifiNetworkInfo != null) {
			mWifi = mWifiNetworkInfo.isConnected();
		}
		if (mMobile || mWifi) {
			return true;
		} else {
			return false;
		}
	}

	public void jsondata() {
		// Shown before the request so it covers the whole round trip.
		progressBar.setVisibility(View.VISIBLE);

		StringRequest request = new StringRequest(Request.Method.POST,
				"https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED",
				new HtmlResponseListener(), new VolleyErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}
		};

		// The request goes to the app-wide queue under the tag "cancelled_obj_req".
		EvrotiaAppController.getInstance().addToRequestQueue(request, "cancelled_obj_req");
	}

	/**
	 * Adapter over rowdata; getItem returns the position, not the row map.
	 */
	public class ListData extends BaseAdapter {
		List<HashMap<String, String>> row;
		LayoutInflater inflater;
		Context con;
		SharedPreferences prefs;

		public ListData(Context con, List<HashMap<String, String>> row) {

			try {
				this.row = row;
				this.con = con;
				inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = this.con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {

			// Row count comes straight from the shared list, so the list and the adapter must not
			// diverge.
			return row.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			try {

				// Reuses a recycled row view and inflates a new one only when none is given.
				if (convertView == null) {
					rowView = inflater.inflate(R.layout.evrotia_diverted_row, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			TextView Source = (TextView) rowView.findViewById(R.id.Source);
			TextView Destination = (TextView) rowView.findViewById(R.id.Destination);
			TextView starttime = (TextView) rowView.findViewById(R.id.starttime);
			TextView divertedfrom = (TextView) rowView.findViewById(R.id.divertedfrom);
			TextView divertedto = (TextView) rowView.findViewById(R.id.divertedto);
			
			// route is an activity field reassigned on every getView call; the listener captures
			// the final position and this adapter's row list instead.
			route = (LinearLayout) rowView.findViewById(R.id.route);
			route.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(EvrotiaTrainDiverted.this, EvrotiaRouteResult.class);
					// trainno is split at its first space. For "123 [ABC]", trainNumber is "123" and
					// trainName is "ABC", so "ABC - 123" is stored. A label with no space makes indexOf
					// return -1, and substring then throws.
					String trainNumber = row.get(position).get("trainno").substring(0,
							row.get(position).get("trainno").indexOf(" ")).trim();
					String trainName = row.get(position).get("trainno")
							.substring(row.get(position).get("trainno").indexOf(" ") + 1,
									row.get(position).get("trainno").length())
							.replace("[", "").replace("]", "");

					// commit writes synchronously, so "traincode" is stored before
					// EvrotiaRouteResult starts.
					prefs.edit().putString("traincode", trainName + " - " + trainNumber).commit();
					startActivity(i);
				}
			});

			Source.setText(row.get(position).get("SOURCE"));
			Destination.setText(row.get(position).get("DESTINATION"));
			starttime.setText(row.get(position).get("starttime"));
			divertedfrom.setText(row.get(position).get("divertedfrom"));
			divertedto.setText(row.get(position).get("divertedto"));
			((TextView) rowView.findViewById(R.id.trainno)).setText(row.get(position).get("trainno"));

			return rowView;
		}

	}

	class HtmlResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {

			try {
				// Any exception from here to the adapter binding lands in the catch below and
				// opens the server-error dialog.
				Document doc = Jsoup.parse(response.toString());

				// get(0) throws when no table matches, which also routes to the error dialog.
				Element table = doc.select("table.table-bordered.table-condensed.table-striped").get(0); // select
																											// the
																											// first
																											// table.

				Iterator<Element> rows = table.select("tr").iterator();
				// Cleared before refilling so a retry does not append duplicate rows.
				rowdata.clear();

				// th counts header rows and td counts cells within a data row; td is reset after
				// each data row.
				int th = 0, td = 0;

				while (rows.hasNext()) {

					Element tableRow = rows.next();
					Iterator<Element> cells = tableRow.select("td").iterator();

					// Row 0 gives the title text, rows 1 and 2 are skipped, and each row from
					// index 3 on yields one map.
					if (th == 0) {
						title = tableRow.text();
						th++;
					} else if (th == 1) {
						th++;
					} else if (th == 2) {
						th++;
					} else {

						HashMap<String, String> row = new HashMap<String, String>();

						// Cell 0 gives train and stations, cell 1 is skipped, cell 2 gives start
						// time, cell 3 gives diversion points, and any later cell ends the loop.
						while (cells.hasNext()) {

							Element cell = cells.next();
							if (td == 0) {
								// Cell 0 holds the train label in its first span. Its second font
								// element holds "source-destination", split on '-'. Without a '-',
								// stations[1] throws and the whole parse falls into the error dialog.
								trainno = cell.select("span").get(0).text();

								// With font text "A-B", source is "A" and destination "B"; any
								// further '-' parts are dropped.
								String[] stations = cell.select("font").get(1).text().split("-");
								source = stations[0];
								destination = stations[1];

								td++;
							} else if (td == 1) {
								td++;
							} else if (td == 2) {
								starttime = cell.text();
								td++;
							} else if (td == 3) {

								// Font "X" and span "Y" give "X [Y ]"; this cell needs at least
								// two font and two span elements, or it throws.
								divertedfrom = cell.select("font").get(0).text() +" " +"["+ cell.select("span").get(0).text() +" ]";
								divertedto = cell.select("font").get(1).text() +" " +"["+ cell.select("span").get(1).text() +" ]";
								
								td++;
							} else {
								break;
							}

						}

						// The map is added even when a row had fewer than four cells, filled from
						// the carried-over fields.
						row.put("trainno", trainno);
						row.put("SOURCE", source);
						row.put("DESTINATION", destination);
						row.put("starttime", starttime);
						row.put("divertedfrom", divertedfrom);
						row.put("divertedto", divertedto);
						rowdata.add(row);
						td = 0;

					}
				}

				titleView.setText(title);

				// A new adapter is built on each successful parse over the same shared list.
				ListData adapter = new ListData(EvrotiaTrainDiverted.this, rowdata);
				list.setAdapter(adapter);
				progressBar.setVisibility(View.GONE);

			} catch (Exception e) {

				try {
					
					// noticeText is shown only when parsing fails.
					noticeText.setVisibility(View.VISIBLE);
					// Back can cancel the dialog, but touching outside it does not.
					final Dialog diag = new Dialog(EvrotiaTrainDiverted.this, R.style.Theme_ExitDialogBox);

					diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
					diag.setContentView(R.layout.evrotia_servererror);
					diag.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					diag.setCancelable(true);
					diag.setCanceledOnTouchOutside(false);

					LinearLayout layout_more = (LinearLayout) diag.findViewById(R.id.layout_more);
					layout_more.setVisibility(View.VISIBLE);

					ImageView close = (ImageView) diag.findViewById(R.id.img_cloze);
					TextView txt = (TextView) diag.findViewById(R.id.txt1);
					Button retry = (Button) diag.findViewById(R.id.exit_rateus);
					Button exit = (Button) diag.findViewById(R.id.exit);

					AVLoadingIndicatorView mAVLoadingIndicatorView = (AVLoadingIndicatorView) diag
							.findViewById(R.id.avi);
					mAVLoadingIndicatorView.smoothToShow();
					LinearLayout ll_ad = (LinearLayout) diag.findViewById(R.id.ll_startad);
					RelativeLayout smallNativeBannerADLayout = (RelativeLayout) diag
							.findViewById(R.id.native_banner_ad_container);
					new Bhavil_AdService().nativeBannerAds(EvrotiaTrainDiverted.this, smallNativeBannerADLayout,
							mAVLoadingIndicatorView, ll_ad);

					txt.setText("Server is not responding. Please try again later.");
					close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							diag.dismiss();
						}
					});

					// Retry reruns the connectivity check and request; exit finishes the activity,
					// and close only dismisses the dialog.
					retry.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							networkconn();

						}
					});

					exit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							finish();
						}
					});

					diag.show();

					// Any failure while building this dialog is swallowed by the inner catch,
					// which also skips hiding progressBar.
					progressBar.setVisibility(View.GONE);
				} catch (Exception e1) {
				}

			}

		}
	}

	/**
	 * Handles transport or HTTP errors: shows an alert whose Cancel finishes and whose Retry calls
	 * networkconn, then toggles the stored "url3" value.
	 */
	class VolleyErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {

			try {
				progressBar.setVisibility(View.GONE);
				AlertDialog errorpopup = new AlertDialog.Builder(EvrotiaTrainDiverted.this).setTitle("Server Error")
						.setMessage("Server is not responding. Please try again later.")
						.setIcon(R.drawable.ic_notify).setNegativeButton("Cancel", new FinishOnCancelListener())
						.setPositiveButton("Retry", new RetryListener()).create();
				errorpopup.show();
				errorCount++;
				// With "url3" unset, the default is the "enquiry" URL, which is not equal to the
				// "q" URL, so the else branch stores the "q" URL; on the next error it matches and
				// flips back to "enquiry".
				if (prefs.getString("url3", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED")
						.equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED")) {
					prefs.edit().putString("url3", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED").commit();
				} else {
					prefs.edit().putString("url3", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED")
							.commit();

				}
				}catch (Exception e){
			}

	}

		/**
		 * Nested inside VolleyErrorListener; finish() acts on the enclosing activity.
		 */
		class FinishOnCancelListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();
			}
		}

		/**
		 * Reruns networkconn, which checks connectivity again before resending the request.
		 */
		class RetryListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				networkconn();
			}
		}
	}
	
	/**
	 * Yes button of the offline dialog; it loops back into the connectivity check.
	 */
	class RetryNetworkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			networkconn();
		}
	}

	/**
	 * No button of the offline dialog; it closes the activity.
	 */
	class FinishActivityListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			finish();
		}
	}
}
