/*
 * Shows a searchable list of station names for picking a trip's source or destination. It reads
 * the names and a "click" mode from its arguments; without them, getArguments returns null and the
 * lookups throw. Typing in the search box filters the list adapter. Tapping a row or the close
 * icon calls crossClickedFromFragment on the host activity, which must be EvrotiaHyderabadMetro or
 * the cast throws. A tap then passes the chosen name to setSource or setDestination.
 */
package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;

public class EvrotiaMetro_StationListFragment extends Fragment {

    private ImageView close_fragment;
    private EditText search_station;

    Bhavil_AdService adService=new Bhavil_AdService();

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.evrotia_station_list_fragment,container,false);
        close_fragment=(ImageView)v.findViewById(R.id.close_fragment);
        close_fragment.setOnClickListener(new CloseClickListener());
        search_station=(EditText)v.findViewById(R.id.search_station);
        Bundle bundle=getArguments();
        ArrayList<String> stations_list = bundle.getStringArrayList("stations_list");
        final String click=bundle.getString("click");

        ListView stationslist = (ListView)v.findViewById(R.id.stations_list_frag);
        // The same adapter is filtered by the search box and read from by the click listener.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.evrotia_spinner_item, stations_list);
        stationslist.setAdapter(adapter);
        stationslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EvrotiaHyderabadMetro)getActivity()).crossClickedFromFragment();
                // The item is read from the adapter, not the original list, so the position
                // matches the filtered rows on screen.
                String station=parent.getAdapter().getItem(position).toString();
                // The mode is compared ignoring case. Any value other than SOURCE or DESTINATION
                // only closes the picker.
                if(click.equalsIgnoreCase("SOURCE")){
                    ((EvrotiaHyderabadMetro)getActivity()).setSource(station);
                }else if(click.equalsIgnoreCase("DESTINATION")){
                    ((EvrotiaHyderabadMetro)getActivity()).setDestination(station);
                }
            }
        });
        search_station.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String text = search_station.getText().toString();
                    if (adapter != null) {
                        // Filtering runs asynchronously and updates the adapter's visible rows
                        // when it finishes.
                        adapter.getFilter().filter(text.toString());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }


    /**
     * Handles the close icon, which only asks the host to close the picker.
     */
    class CloseClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ((EvrotiaHyderabadMetro)getActivity()).crossClickedFromFragment();
        }
    }
}
