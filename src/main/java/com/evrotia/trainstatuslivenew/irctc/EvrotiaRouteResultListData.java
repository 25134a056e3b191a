/*
 * Presents the route rows built by EvrotiaRouteResult in a ListView. The constructor keeps the
 * caller's list by reference and gets a LayoutInflater. getCount reports the list's size, and
 * getView recycles or inflates a row layout and copies the seven keyed strings of the map at that
 * position into its TextViews.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter over the route rows built by EvrotiaRouteResult. Each map must hold the same keys, since
 * getView reads them without null checks.
 */
public class EvrotiaRouteResultListData extends BaseAdapter
{
	List<HashMap<String, String>> row;
	Activity con;
	LayoutInflater inflater;
	/**
	 * These keys must equal the ones EvrotiaRouteResult uses when filling each map, or getView
	 * reads null.
	 */
	static final String KEY_STATION = "station";
	static final String KEY_DAY = "day";
	static final String KEY_ARRIVAL = "arrival";
	static final String KEY_DEPARTURE = "departure";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_HALT = "halt";
	static final String KEY_PLATFORM = "platform";
	SharedPreferences prefs;

	/**
	 * Exceptions here, for example from getSystemService, are printed and leave the remaining
	 * fields unset.
	 */
	public EvrotiaRouteResultListData(Activity con, List<HashMap<String, String>> row)
	{

		try
		{
			this.row = row;
			this.con = con;
			inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = this.con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{
		return row.size();
	}

	/**
	 * Returns the position itself, not the map; the row data is read from the list by index.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Reuses the recycled row view and inflates only on first use. If inflation throws, convertView
		// stays null and the findViewById calls below throw.
		if (convertView == null)
		{
			try
			{
				// Inflates with a null parent, so the layout parameters of the row's root are not
				// resolved against the ListView.
				convertView = inflater.inflate(R.layout.evrotia_routeresult_row, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		TextView station = (TextView) convertView.findViewById(R.id.station);
		TextView arr = (TextView) convertView.findViewById(R.id.arr);
		TextView dep = (TextView) convertView.findViewById(R.id.dep);
		TextView halt = (TextView) convertView.findViewById(R.id.halt);
		TextView dist = (TextView) convertView.findViewById(R.id.dist);
		TextView platform = (TextView) convertView.findViewById(R.id.platform);
		TextView days = (TextView) convertView.findViewById(R.id.days);

		// Every non-ASCII character becomes one space, so "Café" shows as "Caf ".
		station.setText(row.get(position).get(KEY_STATION).replaceAll("[^\\p{ASCII}]", " "));
		arr.setText(row.get(position).get(KEY_ARRIVAL));
		dep.setText(row.get(position).get(KEY_DEPARTURE));
		// Shows the value stored under KEY_HALT, which EvrotiaRouteResult fills from avgDelay.
		halt.setText(row.get(position).get(KEY_HALT));
		dist.setText(row.get(position).get(KEY_DISTANCE));
		platform.setText(row.get(position).get(KEY_PLATFORM));
		days.setText(row.get(position).get(KEY_DAY));
		return convertView;
	}
}
