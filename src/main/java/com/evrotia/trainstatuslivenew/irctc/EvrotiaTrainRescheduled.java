/*
 * Downloads a table of rescheduled trains with a Volley POST, parses the returned HTML with jsoup,
 * and shows one list row per train. onCreate prepares the window, toolbar, ad banner and views,
 * then calls networkconn, which either starts the request through jsondata or shows an offline
 * dialog that loops back into networkconn. ScheduleResponseListener fills the shared rowdata list
 * with one map per train, and the ListData adapter reads those maps by the same keys. Tapping a
 * row's route view saves a string built from that row's train label to the private preferences
 * file and opens the timetable screen. A failed request or a failed parse shows a dialog that can
 * retry through networkconn or close the activity.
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EvrotiaTrainRescheduled extends EvrotiaBaseActivity {

	ListView list;
	SharedPreferences prefs;
	/**
	 * One map per parsed train, keyed "trainno", "SOURCE", "DESTINATION", "startdate", "reschdate"
	 * and "delay"; ListData reads the same keys, so the two must change together.
	 */
	List<HashMap<String, String>> rowdata;
	LinearLayout route, noticeText;
	/**
	 * Scratch values filled while one table row is parsed, then copied into that row's map before
	 * the next row starts.
	 */
	String trainno, source, destination, reschdate, startdate, delay, title, src;
	TextView titleView;
	AVLoadingIndicatorView progressIndicator;
	/**
	 * Incremented once for each failed request in ServerErrorListener.
	 */
	int errorCount = 0;
	Bhavil_AdService adService = new Bhavil_AdService();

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

		// setStatusBarColor exists only from API 21, so this guard is what makes the NewApi
		// suppression on onCreate hold.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Train Rescheduled");
		// The spinner is shown at once and passed, together with the banner container and
		// ll_startad, to the ad service.
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
		avi.smoothToShow();
		LinearLayout ll_startad = (LinearLayout) findViewById(R.id.ll_startad);
		RelativeLayout nativeBanner_container = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(this, nativeBanner_container, avi, ll_startad);
		noticeText = (LinearLayout) findViewById(R.id.noticeText);
		progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		titleView = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.list);
		// The same private preferences file is opened by ListData, which stores "traincode" in it,
		// and by ServerErrorListener.
		prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		rowdata = new ArrayList<HashMap<String, String>>();
		// The fetch starts as soon as the views exist; there is no cached data to show first.
		networkconn();
	}

	/**
	 * Single entry point for every attempt: onCreate, the offline dialog's Yes, and the retry
	 * buttons of both error dialogs all come here, so each attempt re-checks connectivity first.
	 * The offline dialog cannot be cancelled, so the user must pick Yes (check again, and the
	 * dialog returns if still offline) or No (finish).
	 */
	@SuppressLint("NewApi")
	public void networkconn() {
		if (isNetworkConnected(EvrotiaTrainRescheduled.this)) {
			jsondata();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(EvrotiaTrainRescheduled.this);
			builder.setMessage(
					"Unable to reach network\n\n" + "please connect your device to internet?").setCancelable(false).setPositiveButton(
					"Yes", new ReconnectClickListener()).setNegativeButton("No", new ExitClickListener());
			builder.create().show();

		}
	}

	/**
	 * Returns true only if the mobile or the Wi-Fi network reports connected; a null context or a
	 * missing ConnectivityManager gives false, and network types other than these two are not
	 * consulted.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wiFiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isConnected = false;
		boolean isWiFi = false;
		if (mobileNetwork != null)
			isConnected = mobileNetwork.isConnected();

		if (wiFiNetwork != null)
			isWiFi = wiFiNetwork.isConnected();
		if (isConnected || isWiFi) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the spinner, then queues the request; Volley delivers the success or error callback on
	 * the main thread, which lets both listeners touch views directly.
	 */
	public void jsondata() {
		// Showing progress indicator before making http request
		progressIndicator.setVisibility(View.VISIBLE);
		StringRequest req = new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER",
				new ScheduleResponseListener(), new ServerErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}

		};
		// Adding request to request queue
		EvrotiaAppController.getInstance().addToRequestQueue(req, "resheduled_obj_req");
	}

	/**
	 * Adapter over the parsed maps; getCount follows the list passed in, which is the activity's
	 * rowdata, so it reflects that list as last filled.
	 */
	public class ListData extends BaseAdapter {
		LayoutInflater inflater;
		Context con;
		List<HashMap<String, String>> row;
		SharedPreferences prefs;

		/**
		 * Any exception here is only printed, leaving the remaining fields null.
		 */
		public ListData(Context context, List<HashMap<String, String>> rows) {
			try {
				row = rows;
				con = context;
				inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = this.con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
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
			if (convertView == null) {
				try {
					convertView = inflater.inflate(R.layout.evrotia_reschuduled_row, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			TextView Source = (TextView) convertView.findViewById(R.id.Source);
			TextView Destination = (TextView) convertView.findViewById(R.id.Destination);
			TextView delay = (TextView) convertView.findViewById(R.id.delay);
			TextView reschdate = (TextView) convertView.findViewById(R.id.reschdate);
			TextView startdate = (TextView) convertView.findViewById(R.id.startdate);
			route = (LinearLayout) convertView.findViewById(R.id.route);
			// A new listener is set on every bind, and the final position it captures keeps a
			// recycled view opening the train it currently shows.
			route.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(EvrotiaTrainRescheduled.this, EvrotiaTimeTable.class);
					String traincodenumber;
					// "trainno" is the row's span and link text, as in "12345 (SOME EXPRESS)":
					// the number before the first space, and the bracketed name after it.
					traincodenumber = row.get(position).get("trainno").substring(0,
							row.get(position).get("trainno").indexOf(" ")).trim();
					String traincodename = row.get(position).get("trainno").substring(
							row.get(position).get("trainno").indexOf(" ") + 1,
							row.get(position).get("trainno").length()).replace("(", "").replace(
							")", "");

					// Saved as "NAME - CODE", for example "SOME EXPRESS - 12345". This is committed
					// before startActivity so the timetable screen can read it when it opens.
					prefs.edit().putString("traincode", traincodename + " - " + traincodenumber).commit();

					con.startActivity(i);

				}
			});
			reschdate.setText(row.get(position).get("reschdate"));
			Source.setText(row.get(position).get("SOURCE"));
			Destination.setText(row.get(position).get("DESTINATION"));
			delay.setText(row.get(position).get("delay"));
			startdate.setText(row.get(position).get("startdate"));
			((TextView) convertView.findViewById(R.id.trainno)).setText(row.get(position).get("trainno"));
			return convertView;
		}
	}

	/**
	 * Shows a Retry/Cancel dialog, hides the spinner and updates KEY_CALL_TO_ACTION_URL; Retry
	 * goes back through networkconn and Cancel finishes the activity.
	 */
	class ServerErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				AlertDialog.Builder alertExit = new AlertDialog.Builder(EvrotiaTrainRescheduled.this);
				alertExit.setTitle("Server Error");
				alertExit.setMessage("Server is not responding. Please try again later.");
				alertExit.setIcon(R.drawable.ic_notify);
				alertExit.setNegativeButton("Cancel", new ServerErrorCancelListener());
				alertExit.setPositiveButton("Retry", new ServerErrorRetryListener());
				alertExit.create().show();
				progressIndicator.setVisibility(View.GONE);
				errorCount++;
				// If the stored value already equals the q variant it is written back unchanged;
				// any other value, including the enquiry-variant default used when the key is
				// missing, is replaced by the enquiry variant.
				if (prefs.getString("KEY_CALL_TO_ACTION_URL", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER")) {
					prefs.edit().putString("KEY_CALL_TO_ACTION_URL",
							"http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER").commit();
				} else {
					prefs.edit().putString("KEY_CALL_TO_ACTION_URL",
							"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER").commit();
				}
			} catch (Exception e1) {
			}
		}

		class ServerErrorCancelListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		}

		class ServerErrorRetryListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				networkconn();
			}
		}
	}

	/**
	 * Turns the HTML page into rowdata; any exception in the try block, such as no table with
	 * these three classes (get(0) then throws), sends control to the custom error dialog instead.
	 */
	class ScheduleResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {

			try {
				org.jsoup.nodes.Document scheduleDoc = Jsoup.parse(response.toString());
				Element table = scheduleDoc.select("table.table-bordered.table-condensed.table-striped").get(0);
				Elements rows = table.select("tr");
				// Cleared before refilling so a retry replaces the old rows instead of appending
				// to them.
				rowdata.clear();
				// i counts table rows: row 0 supplies the screen title, row 1 is skipped, and
				// every later row becomes one list entry, so a table of 5 rows yields 3 entries.
				int i = 0;

				for (Iterator<Element> rowIterator = rows.iterator(); rowIterator.hasNext(); ) {
					Element row = rowIterator.next();
					Elements cols = row.select("td");
					Iterator<Element> columnIterator = cols.iterator();
					if (i == 0) {
						String heading = row.text();
						title = heading;
						i++;
						continue;
					} else if (i == 1) {
						i++;
						continue;
					}
					HashMap<String, String> map = new HashMap<String, String>();
					int j = 0;
					// j numbers the cells from 1; cell 2 and any cell after the fifth are read
					// past without being stored.
					while (columnIterator.hasNext()) {
						j++;
						Element col = columnIterator.next();
						// Column 1 must contain a span (name), a link (code) and a font element
						// holding "SRC-DST". A route without '-' makes routeEnds[1] throw, and the whole
						// parse then falls back to the error dialog.
						if (j == 1) {
							String trainname = col.select("span").get(0).text();
							String traincode = col.select("a").get(0).text();
							trainno = trainname + " (" + traincode + ")";
							String route = col.select("font").get(0).text();
							// For a route of "AAA-BBB", source is "AAA" and destination is "BBB";
							// any pieces after the second dash are ignored.
							String routeEnds[] = route.split("-");
							source = routeEnds[0];
							destination = routeEnds[1];
						} else if (j == 3) {
							startdate = col.text();
						} else if (j == 4) {
							reschdate = col.text();
						} else if (j == 5) {
							delay = col.text();
						}
					}
					map.put("trainno", trainno);
					map.put("SOURCE", source);
					map.put("DESTINATION", destination);
					map.put("startdate", startdate);
					map.put("reschdate", reschdate);
					map.put("delay", delay);
					rowdata.add(map);
					i++;
				}
				// The title and a fresh adapter are set only after every row has parsed, so a
				// failure part-way shows no partial list.
				titleView.setText(title);
				list.setAdapter(new ListData(EvrotiaTrainRescheduled.this, rowdata));

				progressIndicator.setVisibility(View.GONE);
			} catch (Exception e) {
				// Shows the notice text and a custom dialog with three actions: the close icon
				// only dismisses it, exit_rateus retries through networkconn, and exit finishes
				// the activity. Back cancels it, but a touch outside does not.
				try {
					noticeText.setVisibility(View.VISIBLE);
					final Dialog dialog = new Dialog(EvrotiaTrainRescheduled.this, R.style.Theme_ExitDialogBox);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.evrotia_servererror);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					LinearLayout layout_more = (LinearLayout) dialog.findViewById(R.id.layout_more);
					layout_more.setVisibility(View.VISIBLE);
					ImageView img_cloze = (ImageView) dialog.findViewById(R.id.img_cloze);
					TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
					Button exit_rateus = (Button) dialog.findViewById(R.id.exit_rateus);
					Button exit = (Button) dialog.findViewById(R.id.exit);
					AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
					avi.smoothToShow();
					LinearLayout ll_startad = (LinearLayout) dialog.findViewById(R.id.ll_startad);
					RelativeLayout nativeBanner_container = (RelativeLayout) dialog.findViewById(R.id.native_banner_ad_container);
					// A separate ad service instance fills the banner inside this dialog.
					Bhavil_AdService adService = new Bhavil_AdService();
					adService.nativeBannerAds(EvrotiaTrainRescheduled.this, nativeBanner_container, avi, ll_startad);
					txt1.setText("Server is not responding. Please try again later.");
					img_cloze.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					exit_rateus.setOnClickListener(new View.OnClickListener() {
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
					dialog.show();
					progressIndicator.setVisibility(View.GONE);
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Yes on the offline dialog: re-checks the network and, if connected, starts the fetch.
	 */
	class ReconnectClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			networkconn();
		}
	}

	/**
	 * No on the offline dialog closes this screen.
	 */
	class ExitClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
}
