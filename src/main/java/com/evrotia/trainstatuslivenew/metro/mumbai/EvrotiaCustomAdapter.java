/*
 * Fills a Mumbai metro results list from rows of string maps, one item layout per row. Recycled
 * item views are reused through a ViewHolder stored as the view tag. When the data is empty, the
 * adapter still reports one row, which getView fills with a fixed no-train message instead of
 * train details.
 */
package com.evrotia.trainstatuslivenew.metro.mumbai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaCustomAdapter extends BaseAdapter {

    /**
     * Used only to fetch the LayoutInflater when a new row view is needed.
     */
    private Context activity;
    /**
     * Stored as passed; getCount and getView read it directly each time they are called.
     */
    ArrayList<HashMap<String, String>> rowdata;
    private LayoutInflater inflater = null;

    public EvrotiaCustomAdapter(ArrayList<HashMap<String, String>> data,
                                Context context) {

        activity = context;
        this.rowdata = data;
    }

    /**
     * Caches the item's child views so findViewById runs once per inflated view rather than on
     * every getView call.
     */
    public static class ViewHolder {

        public TextView list_item_from_time , list_item_to_time , list_item_from , list_item_to , list_item_train_route , list_item_speed , list_item_cars;
        public ImageView list_image;
        public LinearLayout route_ll;
    }

    public int getCount() {
        // an empty list still shows one row: the NO TRAIN row of getView
        return rowdata.size() > 0 ? rowdata.size() : 1;
    }

    @Override
    public Object getItem(int pos) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A new view is inflated only when no recycled one is offered. Its holder is stored as the
        // tag so the else branch can fetch it.
        if (convertView == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.evrotia_mumbai_metro_list_item, null);

            holder = new ViewHolder();

            holder.list_item_from_time = (TextView) vi.findViewById(R.id.list_item_from_time);
            holder.list_item_to_time = (TextView) vi.findViewById(R.id.list_item_to_time);
            holder.list_item_from = (TextView) vi.findViewById(R.id.list_item_from);
            holder.list_item_to = (TextView) vi.findViewById(R.id.list_item_to);
            holder.list_item_train_route = (TextView) vi.findViewById(R.id.list_item_train_route);
            holder.list_item_speed = (TextView) vi.findViewById(R.id.list_item_speed);
            holder.list_item_cars = (TextView) vi.findViewById(R.id.list_item_cars);
            holder.list_image =(ImageView) vi.findViewById(R.id.list_image);
            holder.route_ll =(LinearLayout) vi.findViewById(R.id.route_ll);


            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();
        // The route block is hidden for every row, with or without data.
        holder.route_ll.setVisibility(View.GONE);
        // This branch matches the single placeholder row from getCount. The image is made
        // INVISIBLE, so it keeps its space in the layout.
        if(rowdata.size() <=0){
            holder.list_image.setVisibility(View.INVISIBLE);
            holder.list_item_train_route.setText("Please search on different time.");
            holder.list_item_to_time.setText("");
            holder.list_item_from.setText("NO TRAIN");
            holder.list_item_to.setText("Thank You");
        }else {
            // Each row map is read by key; a missing key gives null, which the TextView shows as
            // empty text.
            holder.list_item_from_time.setText(rowdata.get(position).get("train_source_time"));
            holder.list_item_to_time.setText(rowdata.get(position).get("train_destination_time"));
            holder.list_item_from.setText(rowdata.get(position).get("from"));
            holder.list_item_to.setText(rowdata.get(position).get("to"));
            // String concatenation turns a missing key into the text null. A start of A and an end
            // of B show as "A to B", but a missing end shows as "A to null".
            holder.list_item_train_route.setText(rowdata.get(position).get("train_starting_from") + " to " + rowdata.get(position).get("train_ending_at"));
            holder.list_item_speed.setText(rowdata.get(position).get("train_speed"));
            holder.list_item_cars.setText(rowdata.get(position).get("train_cars"));
        }

        return vi;
    }

}
