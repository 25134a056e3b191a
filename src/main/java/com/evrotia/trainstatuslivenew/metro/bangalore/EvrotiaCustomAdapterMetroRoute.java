/*
 * Binds each stop of a metro route to a row showing the station name, its line label and a
 * timeline image chosen by the row's place (first, last or middle) and line colour. Rows whose
 * line is neither Purple nor Green take their colour from a neighbour. A middle row between a
 * Purple and a Green neighbour is drawn as an interchange, with a highlighted label and an icon.
 * Rows are read by position from a list of maps with the keys station and line.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.content.Context;
import android.graphics.Color;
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
    private LayoutInflater inflater = null;
    private Context activity;
    ArrayList<HashMap<String, String>> rowdata;

    /**
     * Keeps a reference to the caller's list itself, not a copy.
     */
    public EvrotiaCustomAdapterMetroRoute(
            ArrayList<HashMap<String, String>> array, Context context) {
        this.activity = context;
        this.rowdata = array;
    }

    @Override
    public int getCount() {
        // The row count is the list size; an empty list shows no rows.
        return rowdata.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item, and id 0 for every row, so row data must be read from rowdata by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // A new row is inflated and its child views are cached in a ViewHolder tag; recycled rows
        // reuse that holder instead of looking the views up again.
        if (convertView == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.evrotia_list_item_route, null);
            holder = new ViewHolder();
            holder.route_station_name = (TextView) vi
                    .findViewById(R.id.route_station_name);
            holder.route_station_line = (TextView) vi
                    .findViewById(R.id.route_station_line);
            holder.img_timeline = (ImageView) vi
                    .findViewById(R.id.img_timeline);
            holder.interchange_man=(ImageView)vi.findViewById(R.id.interchange_man);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        if(rowdata.size()>0) {
            holder.route_station_name.setText(rowdata.get(position).get("station"));
            // The interchange icon and label colour are reset on every bind, because a recycled
            // row may still carry the interchange look of an earlier row.
            holder.interchange_man.setVisibility(View.GONE);
            holder.route_station_line.setTextColor(activity.getResources().getColor(R.color.text_secondary));
            // The first row uses its own line if it is Purple or Green; any other value falls back
            // to the next row, so this fallback assumes a second row exists.
            if (position == 0) {
                if(rowdata.get(position).get("line").equalsIgnoreCase("Purple")){
                    holder.img_timeline.setImageResource(R.drawable.route_start_p);
                    holder.route_station_line.setText("Purple Line");
                }else if(rowdata.get(position).get("line").equalsIgnoreCase("Green")){
                    holder.img_timeline.setImageResource(R.drawable.route_start_g);
                    holder.route_station_line.setText("Green Line");
                }else{
                    if(rowdata.get(position+1).get("line").equalsIgnoreCase("Purple")){
                        holder.img_timeline.setImageResource(R.drawable.route_start_p);
                        holder.route_station_line.setText("Purple Line");
                    }else if(rowdata.get(position+1).get("line").equalsIgnoreCase("Green")){
                        holder.img_timeline.setImageResource(R.drawable.route_start_g);
                        holder.route_station_line.setText("Green Line");
                    }
                }
            } else if (position == rowdata.size()-1) {
                if(rowdata.get(position).get("line").equalsIgnoreCase("Purple")){
                    holder.img_timeline.setImageResource(R.drawable.route_end_p);
                    holder.route_station_line.setText("Purple Line");
                }else if(rowdata.get(position).get("line").equalsIgnoreCase("Green")){
                    holder.img_timeline.setImageResource(R.drawable.route_end_g);
                    holder.route_station_line.setText("Green Line");
                }else{
                    if(rowdata.get(position-1).get("line").equalsIgnoreCase("Purple")){
                        holder.img_timeline.setImageResource(R.drawable.route_end_p);
                        holder.route_station_line.setText("Purple Line");
                    }else if(rowdata.get(position-1).get("line").equalsIgnoreCase("Green")){
                        holder.img_timeline.setImageResource(R.drawable.route_end_g);
                        holder.route_station_line.setText("Green Line");
                    }
                }
            } else {
                if(rowdata.get(position).get("line").equalsIgnoreCase("Purple")){
                    holder.img_timeline.setImageResource(R.drawable.route_mid_p);
                    holder.route_station_line.setText("Purple Line");
                }else if(rowdata.get(position).get("line").equalsIgnoreCase("Green")){
                    holder.img_timeline.setImageResource(R.drawable.route_mid_g);
                    holder.route_station_line.setText("Green Line");
                }else{
                    if(rowdata.get(position-1).get("line").equalsIgnoreCase("Purple")) {
                        if (rowdata.get(position + 1).get("line").equalsIgnoreCase("Green")) {
                            holder.img_timeline.setImageResource(R.drawable.route_mid_p_g);
                            holder.route_station_line.setTextColor(holder.color);
                            holder.route_station_line.setText("Interchange from Purple to Green Line");
                            holder.interchange_man.setVisibility(View.VISIBLE);
                        } else {
                            holder.img_timeline.setImageResource(R.drawable.route_mid_p);
                            holder.route_station_line.setText("Purple Line");
                        }
                    }else if(rowdata.get(position-1).get("line").equalsIgnoreCase("Green")) {
                        if (rowdata.get(position + 1).get("line").equalsIgnoreCase("Purple")) {
                            holder.img_timeline.setImageResource(R.drawable.route_mid_g_p);
                            holder.route_station_line.setTextColor(holder.color);
                            holder.route_station_line.setText("Interchange from Green to Purple Line");
                            holder.interchange_man.setVisibility(View.VISIBLE);
                        } else {
                            holder.img_timeline.setImageResource(R.drawable.route_mid_g);
                            holder.route_station_line.setText("Green Line");
                        }
                    }
                }
            }
        }
        return vi;
    }

    public static class ViewHolder {
        public ImageView img_timeline,interchange_man;
        public TextView route_station_name, route_station_line;
        /**
         * Label colour for interchange rows, parsed once per holder from a hex string.
         */
        int color= Color.parseColor("#ff061c");
    }
}
