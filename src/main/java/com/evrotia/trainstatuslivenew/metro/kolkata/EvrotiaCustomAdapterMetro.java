/*
 * Binds metro train rows to list items, each row a map whose "src", "dst" and "fare" keys match
 * what EvrotiaKolkataDataAdapter.get_trains builds. getView inflates a row layout only when the
 * list offers no recycled view, keeps its text views in a ViewHolder stored as the view's tag, and
 * fills them from the row at the given position.
 */
package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaCustomAdapterMetro extends BaseAdapter {

	private Context activity;
	/**
	 * Holds the caller's list by reference rather than a copy, and getCount reads its size on
	 * every call.
	 */
	ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	String src, dst;

	public EvrotiaCustomAdapterMetro(String src, String dst,
			ArrayList<HashMap<String, String>> trains, Context context) {
		activity = context;
		data = trains;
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
			view = inflater.inflate(R.layout.evrotia_list_item_kolkata_metro, null);
			holder = new ViewHolder();

			holder.src_time = (TextView) view.findViewById(R.id.src_time);
			holder.dst_time = (TextView) view.findViewById(R.id.dst_time);
			holder.fare = (TextView) view.findViewById(R.id.fare);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (data.size() > 0) {
			holder.src_time.setText(data.get(position).get("src"));
			holder.dst_time.setText(data.get(position).get("dst"));
			// The fare shows as the R.string.Rs resource, a space, then the fare value, so a fare
			// of "10" ends in " 10".
			holder.fare.setText(activity.getResources().getString(R.string.Rs)+" "+data.get(position).get("fare"));
		}

		return view;
	}

	public static class ViewHolder {
		public TextView src;
		public TextView dst;
		public TextView src_time;
		public TextView dst_time;
		public TextView fare;
	}

}
