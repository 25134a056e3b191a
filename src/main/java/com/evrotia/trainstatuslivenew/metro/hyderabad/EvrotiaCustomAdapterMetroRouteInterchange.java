/*
 * Shows one line of interchange text per station, in the language saved under the "lang"
 * preference. The language is read once, in the constructor, from the shared preferences file
 * named by EvrotiaConstants.PREFS_NAME, so a later change only shows in a newly built adapter.
 * getView reuses rows through a ViewHolder kept in the view tag and fills its single TextView with
 * the station's "SName" wrapped in a fixed sentence.
 */
package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaCustomAdapterMetroRouteInterchange extends BaseAdapter {
    private Context activity;
    String lang;
    ArrayList<HashMap<String,String>> data;
    private LayoutInflater inflater = null;
    SharedPreferences prefs;
    public EvrotiaCustomAdapterMetroRouteInterchange(ArrayList<HashMap<String, String>> stations, Context context) {

        this.activity = context;
        this.data = stations;
        prefs = activity.getSharedPreferences(EvrotiaConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to "en" when nothing is saved; any value other than "hi" or "te" also ends up
        // with the English text.
        lang= prefs.getString("lang","en");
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
     * Holds the one TextView of a row so recycled rows skip findViewById.
     */
    public static class ViewHolder {

        public TextView interchange_station;

    }
    public View getView(int position,View convertView, ViewGroup parent){
        View vi = convertView;
        ViewHolder holder;
        if(convertView==null) {

            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.evrotia_list_item_metro_route_interchange, null);

            holder = new ViewHolder();
            holder.interchange_station = (TextView) vi.findViewById(R.id.interchange_station);

            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }
        if (data.size() > 0) {
            // The codes are compared ignoring case; the Hindi and Telugu sentences put the station
            // name first, while English puts it in the middle, as in "Interchange at X station".
            if(lang.equalsIgnoreCase("hi")){
                holder.interchange_station.setText(data.get(position).get("SName")+" स्टेशन पर ट्रैन बदलें");
            }
            else if(lang.equalsIgnoreCase("te")){
                holder.interchange_station.setText(data.get(position).get("SName")+" స్టేషన్ వద్ద రైలు మార్చండి");
            }
            else{
                holder.interchange_station.setText("Interchange at "+data.get(position).get("SName")+" station");
            }

        }
        return vi;
    }
}
