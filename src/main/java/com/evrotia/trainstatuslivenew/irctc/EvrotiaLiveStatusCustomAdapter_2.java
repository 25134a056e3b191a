/*
 * Fills a list of station rows for one train's live running status, drawn as a timeline. Each row
 * is a map of string fields, read by key in getView and shown through views cached in a
 * ViewHolder. The row whose map marks it as the current station gets a pointer, a highlighted
 * background and, when the title is not blank, the title text. Missing values and placeholder
 * times or platforms are replaced by short labels.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alorma.timeline.RoundTimelineView;
import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaLiveStatusCustomAdapter_2 extends BaseAdapter {
    Activity activity;
    /**
     * Each map is read for stnName, schArrTime, schDepTime, actArr, actDep, pfNo and isCurStn;
     * isCurStn must be present, because it is dereferenced directly.
     */
    ArrayList<HashMap<String, String>> rowStationData;
    HashMap<String, String> rowdata;
    private LayoutInflater inflater = null;
    /**
     * Status text shown only under the current station's row; blank hides it.
     */
    String title;

    public EvrotiaLiveStatusCustomAdapter_2(Activity activity, ArrayList<HashMap<String, String>> rowStationData, String title) {
        this.activity = activity;
        this.rowStationData = rowStationData;
        this.title = title ;
    }

    @Override
    public int getCount() {
        // One list row per station map.
        return rowStationData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    
    /**
     * Caches the row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder{
	    public LinearLayout row_ll;
	    public LinearLayout ll_bottom_space;
	    public LinearLayout live_status_ll;
	    public TextView lslv_station_name;
	    public TextView lslv_sch_arrival;
	    public TextView lslv_sch_dep;
	    public TextView lslv_act_arrival;
	    public TextView lslv_act_dep;
	    public TextView lslv_platform;
	    public TextView live_status;
	    public RoundTimelineView timeline_img;
	    public ImageView pointer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null){
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout's root layout parameters from XML are
            // not applied.
            convertView = inflater.inflate(R.layout.evrotia_livestatus_listitem_2, null);
            holder = new ViewHolder();
            holder.row_ll = (LinearLayout) convertView.findViewById(R.id.row_ll);
		holder.ll_bottom_space = (LinearLayout) convertView.findViewById(R.id.ll_bottom_space);
            holder.live_status_ll = (LinearLayout) convertView.findViewById(R.id.live_status_ll);
            holder.lslv_station_name = (TextView) convertView.findViewById(R.id.lslv_station_name);
            holder.lslv_sch_arrival = (TextView) convertView.findViewById(R.id.lslv_sch_arrival);
            holder.lslv_sch_dep = (TextView) convertView.findViewById(R.id.lslv_sch_dep);
            holder.lslv_act_arrival = (TextView) convertView.findViewById(R.id.lslv_act_arrival);
            holder.lslv_act_dep = (TextView) convertView.findViewById(R.id.lslv_act_dep);
            holder.lslv_platform = (TextView) convertView.findViewById(R.id.lslv_platform);
            holder.live_status = (TextView) convertView.findViewById(R.id.live_status);
            holder.timeline_img = (RoundTimelineView) convertView.findViewById(R.id.timeline_img);
            holder.pointer = (ImageView) convertView.findViewById(R.id.pointer);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        
        if(rowStationData.size() <= 0)
	{
	    holder.lslv_station_name.setText("-");
	    holder.lslv_sch_arrival.setText("-");
	    holder.lslv_sch_dep.setText("-");
	    holder.lslv_act_arrival.setText("-");
	    holder.lslv_act_dep.setText("-");
	    holder.lslv_platform.setText("-");
	}
        else 	{
        
		 // Timeline type and bottom space follow the position; with a single row, position 0 takes
		 // the first branch, so that row gets type 0 and no bottom space.
		 if (position == 0) {
		     //first Item
		     holder.timeline_img.setTimelineType(0);
		     holder.ll_bottom_space.setVisibility(View.GONE);
		    } else if (position == rowStationData.size()-1) {
		    // last item
		    holder.timeline_img.setTimelineType(3);
			holder.ll_bottom_space.setVisibility(View.VISIBLE);
		    } else {
		    //any other item
		    holder.timeline_img.setTimelineType(1);
			holder.ll_bottom_space.setVisibility(View.GONE);
		    }

        
      
        
	// Both branches set the pointer, background and status views, so a recycled row never keeps
	// the highlight from the station it showed before.
	if (rowStationData.get(position).get("isCurStn").equalsIgnoreCase("true")) { 
	    holder.pointer.setVisibility(View.VISIBLE);
	    holder.row_ll.setBackgroundColor(activity.getResources().getColor(R.color.background_window));
	    if(title.trim().equalsIgnoreCase("")) {
		holder.live_status_ll.setVisibility(View.GONE);
	    }else {
		holder.live_status_ll.setVisibility(View.VISIBLE);
		holder.live_status.setText(title);
	    }
	}
	else 
	{
	    holder.live_status_ll.setVisibility(View.GONE);
	    try {
		// Stops any animation on the pointer before hiding it for a non-current row.
		holder.pointer.clearAnimation();
	    }catch (Exception e){}
	    holder.pointer.setVisibility(View.GONE);
	    holder.row_ll.setBackgroundColor(Color.TRANSPARENT);
	}

        // String.valueOf turns a missing value into the text "null", which the checks below rely
        // on.
        holder.lslv_station_name.setText(String.valueOf(rowStationData.get(position).get("stnName")));

	 String schArrTime=String.valueOf(rowStationData.get(position).get("schArrTime")).trim();
	 String schDepTime=String.valueOf(rowStationData.get(position).get("schDepTime")).trim();
	 String actArr=String.valueOf(rowStationData.get(position).get("actArr")).trim();
	   String actDep=String.valueOf(rowStationData.get(position).get("actDep")).trim();
        // "00:00" or a missing value shows as "SRC", e.g. an absent schArrTime gives "null" and
        // then "SRC"; any other value, such as "09:15", is shown untrimmed as stored.
        if (schArrTime.equalsIgnoreCase("00:00") || schArrTime.equalsIgnoreCase("null")) {
            holder.lslv_sch_arrival.setText("SRC");
        }
        else {
            holder.lslv_sch_arrival.setText(String.valueOf(rowStationData.get(position).get("schArrTime")));
        }

        // Departure uses "DST" for the same two cases.
        if (schDepTime.equalsIgnoreCase("00:00") || schDepTime.equalsIgnoreCase("null")) {
            holder.lslv_sch_dep.setText("DST");
        }
        else {
            holder.lslv_sch_dep.setText(String.valueOf(rowStationData.get(position).get("schDepTime")));
        }
      
        // Actual times use the same labels as scheduled ones: "SRC" for arrival and "DST" for
        // departure.
        if (actArr.equalsIgnoreCase("00:00") || actArr.equalsIgnoreCase("null")) {
            holder.lslv_act_arrival.setText("SRC");
        }
        else {
            holder.lslv_act_arrival.setText(String.valueOf(rowStationData.get(position).get("actArr")));
        }

        if (actDep.equalsIgnoreCase("00:00") || actDep.equalsIgnoreCase("null")) {
            holder.lslv_act_dep.setText("DST");
        }
        else {
            holder.lslv_act_dep.setText(String.valueOf(rowStationData.get(position).get("actDep")));
        }

        
        
     
      
        
        // A platform of "0" or a missing value shows "NA"; anything else, e.g. "3", is shown
        // trimmed.
        String pflNo=String.valueOf(rowStationData.get(position).get("pfNo")).trim();
        if (pflNo.equalsIgnoreCase("0") || pflNo.equalsIgnoreCase("null")) {
            holder.lslv_platform.setText("NA");
        }
        else {
            holder.lslv_platform.setText(pflNo);
        }
        
	}
        // The recycled or newly inflated view is returned with every field set.
        return convertView;
    }
}
