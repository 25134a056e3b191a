/*
 * Shows a no-title dialog with a spinner of the train's classes and the fare of the class picked.
 * newInstance puts both lists in the fragment's arguments, onCreateView loads them into the
 * spinner, and the selection listener works out which fare to show. The close icon dismisses the
 * dialog.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class EvrotiaDialogFragmentFareQuery  extends DialogFragment {

    String[] con,age,quata;
    TextView fare;
    static Context context;
    ArrayList<String> cls,fares;
    Spinner spn_class,spn_con,spn_quata,spn_age;

    SharedPreferences prefs;
    /**
     * The class and fare lists go into the arguments bundle, while the context goes into a static
     * field that every instance shares, so the last call wins.
     */
    static EvrotiaDialogFragmentFareQuery newInstance(Context context,ArrayList<String> cls,ArrayList<String> fares) {

        EvrotiaDialogFragmentFareQuery f = new EvrotiaDialogFragmentFareQuery();
        EvrotiaDialogFragmentFareQuery.context = context;
        Bundle b = new Bundle();
        b.putStringArrayList("cl_array",cls);
        b.putStringArrayList("fares_array",fares);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature must be requested before the layout is inflated and attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.evrotia_popup_fare, container, false);
        // If the arguments or any view is missing, the exception is swallowed and the inflated
        // layout is returned without a filled spinner.
        try {
            cls=getArguments().getStringArrayList("cl_array");
            fares =getArguments().getStringArrayList("fares_array");
            prefs = getActivity().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",Context.MODE_PRIVATE);
            ImageView close = (ImageView)v.findViewById(R.id.cancel_btn);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, cls);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            fare = (TextView) v.findViewById(R.id.fare_display);
            spn_class = (Spinner) v.findViewById(R.id.spinnerclass);
            spn_class.setAdapter(dataAdapter);
            // Selecting the first entry makes the spinner report it once laid out, so a fare shows
            // without a tap.
            spn_class.setSelection(0);
            spn_class.setOnItemSelectedListener(new FareClassSelectedListener());
            close.setOnClickListener(new FareCloseClickListener());
        } catch(Exception e) {}
        return v;
    }
    class FareClassSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // fares holds one fare for each of the train's classes, in the train list's class
            // order (1A, 2A, 3A, 3E, CC, FC, SL, 2S), so the fare of the picked class follows the
            // number of the train's classes that come before it in that order.
            List<String> order = Arrays.asList("FIRST AC", "SECOND AC", "THIRD AC", "3 AC ECONOMY", "AC CHAIR CAR", "FIRST CLASS", "SLEEPER CLASS", "SECOND SEATING");
            // For example, if cls is THIRD AC, SLEEPER CLASS and SECOND AC and SLEEPER CLASS is
            // picked, the two classes ranked before it give n = 2, so fares.get(2) is shown. A
            // name missing from the order has index -1 and is counted before any known class.
            // fares must hold more than n entries, or get throws.
            int n = 0;
            for (String c : cls) {
                if (order.indexOf(c) < order.indexOf(spn_class.getSelectedItem())) n++;
            }
            fare.setText(fares.get(n));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Closing only dismisses the fragment and leaves the calling screen as it was.
     */
    class FareCloseClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

}
