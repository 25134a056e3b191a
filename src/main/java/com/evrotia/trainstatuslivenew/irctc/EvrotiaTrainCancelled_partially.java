/*
 * Shows a list of trains fetched for today's date by posting a form to the railway enquiry site
 * and scraping the returned HTML table with Jsoup. onCreateView builds the views and the date
 * string, then networkconn either sends the request through jsondata or shows a retry/exit dialog.
 * On success the response listener refills the shared rowdata list, sets the title and installs a
 * ListData adapter. On failure the error listener hides the spinner and flips a stored address in
 * preferences. Tapping a row's route writes the train name and code into the same preferences file
 * before opening the timetable screen.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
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
import org.jsoup.select.Elements;

public class EvrotiaTrainCancelled_partially extends Fragment {
	/**
	 * Scratch fields reused for every parsed row; if a row lacks a cell, the map for that row
	 * keeps the value left over from the previous row.
	 */
	String trainno, source, src, destination, starttime, from, to, created_at,title;
	ListView list;
	/**
	 * Counts Volley errors for this fragment instance; it is never reset.
	 */
	int failureCount = 0;
	AVLoadingIndicatorView loadingIndicator;
	TextView titleView;

	SharedPreferences prefs;
	List<HashMap<String, String>> rowdata;
	Bhavil_AdService adService = new Bhavil_AdService();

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.evrotia_list_without_toolbar, container, false);
		// English locale keeps the month as a three-letter English abbreviation such as Jan
		// whatever the device language, since this string is posted as the query date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		Date date = new Date();
		created_at = dateFormat.format(date);
		AVLoadingIndicatorView avLoadingIndicatorView = rootView.findViewById(R.id.avi);
		avLoadingIndicatorView.smoothToShow();
		LinearLayout ll_startAd = rootView.findViewById(R.id.ll_startad);
		RelativeLayout nativeBannerAdContainer = rootView.findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(getActivity(), nativeBannerAdContainer, avLoadingIndicatorView, ll_startAd);

		// A separate spinner from the ad indicator above; jsondata shows it and both listeners
		// hide it.
		loadingIndicator = rootView.findViewById(R.id.progressBar1);
		titleView=rootView.findViewById(R.id.title);
		list=rootView.findViewById(R.id.list);
		prefs = getActivity().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		// Must exist before networkconn runs, because the response listener clears and refills
		// this same list and the adapter keeps a reference to it.
		rowdata=new ArrayList<>();
		networkconn();
		return rootView;
	}

	@SuppressLint("NewApi")
	public void networkconn() {
		if (isNetworkConnected(getActivity()))
		{
			jsondata();
		}
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			// The dialog cannot be dismissed by back or an outside tap, so the user must pick Yes,
			// which re-checks the network and may show this dialog again, or No, which finishes
			// the host activity.
			alert.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",new RetryOnClickListener())
					.setNegativeButton("No", new ExitOnClickListener());

			AlertDialog alertDialog=alert.create();
			alertDialog.show();
		}
	}

	/**
	 * Only mobile and Wi-Fi connections count; any other transport, a null context such as a
	 * detached fragment, or a missing ConnectivityManager yields false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileNetworkAvailable = (mobNetInfo != null) ? mobNetInfo.isConnected() : false;
		boolean isWifiAvailable = (wifiNetInfo != null) ? wifiNetInfo.isConnected() : false;

		return (isMobileNetworkAvailable || isWifiAvailable);
	}

	public void jsondata() {
		loadingIndicator.setVisibility(View.VISIBLE);
		// The form is posted to a fixed address; results go to TrainCancelledResponseListener and
		// failures to ErrorUrlToggleListener.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show", new TrainCancelledResponseListener(), new ErrorUrlToggleListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The same date string is sent under both excpDate and excpDateType, with EPC as
				// both cancel and exception type.
				Map<String, String> params = new HashMap<>();
				params.put("cancelType", "EPC");
				params.put("excpDate", created_at);
				params.put("excpDateType", created_at);
				params.put("excpType", "EPC");
				return params;
			}
		};
		EvrotiaAppController.getInstance().addToRequestQueue(stringRequest, "cancelled_obj_req");
	}
	class TrainCancelledResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			try {
				Document document  = Jsoup.parse(response.toString());;

				// Takes the first table carrying all three classes; if none exists get(0) throws
				// and the catch below only hides the spinner.
				Elements rows = document.select("table.table-bordered.table-condensed.table-striped").get(0).select("tr");
				// Clearing first keeps a repeated response from appending duplicate rows.
				rowdata.clear();
				Iterator<Element> rowIterator = rows.iterator();
				int j = 0;
				// first row holds the title, train rows start after the header rows
				while (rowIterator.hasNext()) {
					Element row = rowIterator.next();
					Elements cells = row.select("td");
					Iterator<Element> cellIterator = cells.iterator();
					// j counts every row: row 0 supplies the title, rows 1 and 2 are skipped as
					// headers, and train data starts at row 3.
					if (j==0)
					{
						title=row.text();
					}
					else if (j > 2) {
						HashMap<String, String> model = new HashMap<>();
						int i = 0;
						while (cellIterator.hasNext()) {
							Element cell = cellIterator.next();
							if (i == 0) {
								// The first cell holds the number in a span, the name in a link
								// and the route in a font tag, e.g. route "AAA-BBB" splits into
								// source "AAA" and destination "BBB"; text without a hyphen throws
								// and abandons the whole list.
								String trainNumber = cell.select("span").get(0).text();
								// Builds "number (name)"; the row click handler relies on the
								// first space separating the two parts.
								trainno = trainNumber + " (" + cell.select("a").get(0).text() + ")";
								String routeText = cell.select("font").get(0).text();
								String[] route = routeText.split("-");
								source = route[0];
								destination = route[1];
							} else if (i == 2) {
								starttime = cell.text();
							} else if (i == 3) {
								from = cell.select("span").get(0).text();
								to = cell.select("span").get(1).text();
							}
							i++;
						}
						model.put("trainno", trainno);
						model.put("SOURCE", source);
						model.put("DESTINATION", destination);
						model.put("starttime", starttime);
						model.put("from", from);
						model.put("to", to);

						rowdata.add(model);
					}
					j++;
				}
				// The title is the full text of the table's first row.
				titleView.setText(title);
				// The adapter receives the same list object, so later clears of rowdata also
				// change what it reports.
				list.setAdapter(new ListData(getActivity().getApplicationContext(),rowdata));
				loadingIndicator.setVisibility(View.GONE);

			} catch (Exception e) {
				try {
					loadingIndicator.setVisibility(View.GONE);
				} catch (Exception f) {
				}
			}
		}
	}
	class ErrorUrlToggleListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				loadingIndicator.setVisibility(View.GONE);
				failureCount++;
				// Every failure flips the stored "url2" between the two addresses; when the key is
				// missing, the "enquiry" default compares unequal, so the first write stores the
				// "q" form.
				if (prefs.getString("url2", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show")) {
					prefs.edit().putString("url2", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show").commit();
				} else {
					prefs.edit().putString("url2", "http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show").commit();
				}
			}
			catch (Exception e){}

		}
	}

	/**
	 * Adapts the list of maps built by the response listener, reading the keys trainno, SOURCE,
	 * DESTINATION, starttime, from and to.
	 */
	public class ListData extends BaseAdapter
	{
		LayoutInflater inflater;
		Context context;
		List<HashMap<String, String>> rowData;
		SharedPreferences prefs;

		public ListData(Context context, List<HashMap<String, String>> rowData) {
			try {
				this.rowData = rowData;
				this.context = context;
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Same preferences file the fragment uses, so the traincode written on click lands
				// beside the url2 entry.
				prefs = this.context.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		@Override
		public int getCount() {
			return rowData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as they are; a new row layout is inflated only when none
			// is supplied.
			if (convertView == null) {
				try {
					convertView = inflater.inflate(R.layout.evrotia_traincancelled_row_partially, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			TextView sourceView = convertView.findViewById(R.id.Source);
			TextView destinationView = convertView.findViewById(R.id.Destination);
			TextView startTimeView = convertView.findViewById(R.id.starttime);
			TextView fromView = convertView.findViewById(R.id.from);
			TextView toView = convertView.findViewById(R.id.to);

			sourceView.setText(rowData.get(position).get("SOURCE"));
			destinationView.setText(rowData.get(position).get("DESTINATION"));
			startTimeView.setText(rowData.get(position).get("starttime"));
			((TextView) convertView.findViewById(R.id.trainno)).setText(rowData.get(position).get("trainno"));
			// Both the from and to values get a closing bracket appended before display.
			fromView.setText(rowData.get(position).get("from").concat("]"));
			toView.setText(rowData.get(position).get("to").concat("]"));
			LinearLayout route=convertView.findViewById(R.id.route);
			route.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(getActivity(), EvrotiaTimeTable.class);
					// Splits trainno at its first space, e.g. "12345 (SAMPLE EXP)" gives code
					// "12345" and, after removing parentheses, name "SAMPLE EXP".
					String traincode=rowData.get(position).get("trainno").substring(0,rowData.get(position).get("trainno").indexOf(" ")).trim();
					String trainname=rowData.get(position).get("trainno").substring((rowData.get(position).get("trainno").indexOf(" ")+1),rowData.get(position).get("trainno").length()).replace("(","").replace(")","");
					// Stored as "SAMPLE EXP - 12345"; commit writes synchronously, so the value is
					// saved before the timetable activity starts.
					prefs.edit().putString("traincode",trainname+" - "+traincode).commit();
					startActivity(i);
				}
			});

			return convertView;
		}


	}

	class RetryOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// Re-runs the connectivity check rather than sending the request directly.
			networkconn();
		}
	}

	class ExitOnClickListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			getActivity().finish();
		}
	}
}
