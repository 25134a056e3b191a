/*
 * Binds an ordered list of station names to route list items and highlights the source and
 * destination stations given to the constructor. getView reuses a recycled row when offered,
 * keeping its views in a ViewHolder tag, then sets the marker's state and the station name for
 * that position.
 */
package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;

public class EvrotiaCustomAdapterMetroRoute extends BaseAdapter {
	
	private Context activity;
	ArrayList<String> data;
	private LayoutInflater inflater = null;
	/**
	 * Each is compared case-insensitively against the trimmed station name of a row to choose the
	 * marker colour.
	 */
	String src, dst;

	public EvrotiaCustomAdapterMetroRoute(String src, String dst, ArrayList<String> stations, Context context) {
		activity = context;
		data = stations;
		this.src = src;
		this.dst = dst;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.evrotia_list_item_metro_bus_route, null);
			holder = new ViewHolder();

			holder.route_station_name = (TextView) view.findViewById(R.id.route_station_name);
			holder.mark = (View) view.findViewById(R.id.mark);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (data.size() > 0) {
			// green marks the source station, red the destination
			if (src.equalsIgnoreCase(data.get(position).toString().trim())) {
				holder.mark.setVisibility(View.VISIBLE);
				holder.mark.setBackgroundColor(Color.GREEN);
			} else if (dst.equalsIgnoreCase(data.get(position).toString().trim())) {
				holder.mark.setVisibility(View.VISIBLE);
				holder.mark.setBackgroundColor(Color.RED);
			} else {
				// The marker has to be hidden here because a recycled row may still show the
				// colour set for an earlier position.
				holder.mark.setVisibility(View.GONE);
			}
			holder.route_station_name.setText(data.get(position));
		}

		return view;
	}

	public static class ViewHolder {
		public TextView route_station_name;
		public View mark;
	}

}
