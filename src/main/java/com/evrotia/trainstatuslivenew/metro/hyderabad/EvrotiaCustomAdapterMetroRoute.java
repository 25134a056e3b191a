/*
 * Binds a list of station maps to list rows, each showing the station's "SName" text and a
 * timeline icon. getView inflates the row layout only when no recycled view is offered, and caches
 * the two child views in a ViewHolder stored as the view's tag, so reused rows skip the lookups.
 * The icon depends on where the row sits in the list and on the station's "intersector" value.
 */
package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaCustomAdapterMetroRoute extends BaseAdapter {
    private Context activity;
    ArrayList<HashMap<String,String>> data;
    private LayoutInflater inflater = null;

    /**
     * The list is stored as given, so getCount and getView read whatever the caller's list holds
     * at the time.
     */
    public EvrotiaCustomAdapterMetroRoute(ArrayList<HashMap<String, String>> stations, Context context) {

        this.activity = context;
        this.data = stations;

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Filled once per inflated row and reused through the view tag for the row's later positions.
     */
    public static class ViewHolder {

        public TextView bus_no;
        public ImageView img_timeline;

    }
    public View getView(int position,View convertView, ViewGroup parent){
        View vi = convertView;
        ViewHolder holder;
        if(convertView==null) {

            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.evrotia_list_item_metro_and_bus_route, null);

            holder = new ViewHolder();

            holder.bus_no = (TextView) vi.findViewById(R.id.bus_no);
            holder.img_timeline = (ImageView) vi.findViewById(R.id.img_timeline);

            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }
        // Example with 5 stations: position 0 gets the start icon, position 4 the end icon, and
        // positions 1 to 3 choose between exchange and plain mid. With a single station, position
        // 0 is both first and last, and the start icon wins because it is tested first.
        if (data.size() > 0) {
            holder.bus_no.setText(data.get(position).get("SName"));
            if (position == 0) {
                holder.img_timeline.setImageResource(R.drawable.route_start);
            } else if (position == data.size() - 1) {
                holder.img_timeline.setImageResource(R.drawable.route_end);
            } else
            {
                // Only middle rows read "intersector", so every station except the first and last
                // needs that key present; it matches "1" ignoring case.
                if (data.get(position).get("intersector").equalsIgnoreCase("1")) {
                    holder.img_timeline.setImageResource(R.drawable.route_exchange);
                } else {
                    holder.img_timeline.setImageResource(R.drawable.route_mid1);
                }
            }
        }
        return vi;
    }
}
