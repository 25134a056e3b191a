/*
 * Adapter that shows one list row per map in the route list, filling the from, to and station text
 * views from that map. A tap on a row builds a train code from the row's station field, saves it
 * under "traincode" in the package-named preferences file, and only then starts EvrotiaTimeTable.
 * The adapter keeps the caller's list itself, and getCount reads its size on each call.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.HashMap;
import java.util.List;

public class EvrotiaRouteScheduleListData extends BaseAdapter {

	/**
	 * Each map is read with the "from", "to" and "stationname" keys; a missing key gives null from
	 * get.
	 */
	List<HashMap<String, String>> row;
	Activity con;
	LayoutInflater inflater;
	SharedPreferences prefs;
	final static String KEY_FROM = "from";
	final static String KEY_TO = "to";
	final static String KEY_STATION = "stationname";

	public EvrotiaRouteScheduleListData(Activity activity,
			List<HashMap<String, String>> rows) {
		// If a step throws, the exception is only printed, and the fields from that step on stay
		// null.
		try {
			row = rows;
			con = activity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs=con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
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
		// Returns the position as a boxed Integer, not the row map, so callers must index row
		// themselves to reach the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as it is; only a fresh one is inflated. The null parent
		// means no parent layout params are applied to the inflated root.
		if (convertView == null)
			try {
				convertView = inflater.inflate(
						R.layout.evrotia_trainschedulelistdata, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		TextView trainname = (TextView) convertView
				.findViewById(R.id.trainname);

		TextView to = (TextView) convertView.findViewById(R.id.to);
		TextView from = (TextView) convertView.findViewById(R.id.from);
		from.setText(row.get(position).get(KEY_FROM));
		to.setText(row.get(position).get(KEY_TO));

		// The trainname view shows the station field, not a train name key.
		trainname.setText(row.get(position).get(KEY_STATION));

		// A new listener is set on every bind, so a recycled view drops its old listener and
		// captures the current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing "flag" extra counts as true.
				if(con.getIntent().getBooleanExtra("flag",true)){
				Intent i = new Intent(con, EvrotiaTimeTable.class);
				// The station field reads "NUMBER NAME", e.g. "12345 SOME EXPRESS" stores
				// "SOME EXPRESS - 12345"; it goes to shared preferences before the activity starts
				// so the next screen can read it.
				prefs.edit().putString("traincode", row.get(position).get(KEY_STATION).substring(row.get(position).get(KEY_STATION).indexOf(" ") + 1) + " - " + row.get(position).get(KEY_STATION).split(" ")[0]).commit();
				con.startActivity(i);}else{
					Intent i = new Intent(con, EvrotiaTimeTable.class);
					prefs.edit().putString("traincode", row.get(position).get(KEY_STATION).substring(row.get(position).get(KEY_STATION).indexOf(" ") + 1) + " - " + row.get(position).get(KEY_STATION).split(" ")[0]).commit();
					con.startActivity(i);
				}
			}
		});
		return convertView;
	}

}
