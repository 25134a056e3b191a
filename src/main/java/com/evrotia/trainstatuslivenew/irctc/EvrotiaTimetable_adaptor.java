/*
 * A RecyclerView adapter that shows a timetable, one row per stop, where each stop is a map of
 * strings keyed by the constants below. onCreateViewHolder inflates evrotia_timetable_row, the
 * holder caches its seven text views, and onBindViewHolder copies the matching map values into
 * them by position.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.HashMap;
import java.util.List;

public class EvrotiaTimetable_adaptor extends RecyclerView.Adapter<EvrotiaTimetable_adaptor.TimeLineViewHolder> {
    /**
     * Keys each row map is read by; a missing key yields a null value passed to setText for that
     * column.
     */
    static final String KEY_STATION = "station";
    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_HALT = "halt";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_PLATFORM = "platform";
    static final String KEY_DAY = "day";
    SharedPreferences prefs;
    List<HashMap<String, String>> row;
    Activity con;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * Keeps a reference to the caller's list rather than a copy, so changes to it show once the
     * adapter is notified.
     */
    public EvrotiaTimetable_adaptor(Activity activity, List<HashMap<String, String>> rows) {


        // Failures here are only printed, which leaves the affected fields unset.
        try {
            row = rows;
            con = activity;
            mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs = con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is re-fetched from the parent's context, replacing the one obtained in the
        // constructor.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mLayoutInflater.inflate(R.layout.evrotia_timetable_row, parent, false);
        TimeLineViewHolder timeLineViewHolder = new TimeLineViewHolder(view, viewType);
        return timeLineViewHolder;
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        // Each column looks up the same position's map, so every row's values come from a single
        // stop.
        holder.station.setText(row.get(position).get(KEY_STATION));
        holder.arr.setText(row.get(position).get(KEY_ARRIVAL));
        holder.dep.setText(row.get(position).get(KEY_DEPARTURE));
        holder.halt.setText(row.get(position).get(KEY_HALT));
        holder.dist.setText(row.get(position).get(KEY_DISTANCE));
        holder.platform.setText(row.get(position).get(KEY_PLATFORM));
        holder.day.setText(row.get(position).get(KEY_DAY));
    }

    @Override
    public int getItemCount() {
        // One row per map in the list.
        return (row.size());
    }
    /**
     * Looks up the seven column views once per inflated row so binding only sets text.
     */
    public class TimeLineViewHolder extends RecyclerView.ViewHolder {

        TextView station, arr, dep, halt, dist, platform, day;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);


            station = (TextView) itemView.findViewById(R.id.station);
            arr = (TextView) itemView.findViewById(R.id.arr);
            dep = (TextView) itemView.findViewById(R.id.dep);
            halt = (TextView) itemView.findViewById(R.id.halt);
            dist = (TextView) itemView.findViewById(R.id.dist);
            platform = (TextView) itemView.findViewById(R.id.platform);
            day = (TextView) itemView.findViewById(R.id.day);


        }
    }
}
