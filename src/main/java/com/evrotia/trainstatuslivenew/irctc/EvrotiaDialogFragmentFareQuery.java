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

/**
 * Shows the fare for the class picked from the list passed in as arguments.
 */
@SuppressLint("NewApi")
public class EvrotiaDialogFragmentFareQuery  extends DialogFragment {

    String[] con,age,quata;
    TextView fare;
    static Context context;
    ArrayList<String> cls,fares;
    Spinner spn_class,spn_con,spn_quata,spn_age;

    SharedPreferences prefs;
    /**
     * The context is kept in a static field, so it is shared by every instance and the newest call
     * overwrites it.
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
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.evrotia_popup_fare, container, false);
        try {
            // Any failure during setup is swallowed, so the dialog may open with no list or close
            // button wired.
            cls=getArguments().getStringArrayList("cl_array");
            fares =getArguments().getStringArrayList("fares_array");
            prefs = context.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",0);
            ImageView close = (ImageView)v.findViewById(R.id.cancel_btn);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, cls);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            fare = (TextView) v.findViewById(R.id.fare_display);
            spn_class = (Spinner) v.findViewById(R.id.spinnerclass);
            spn_class.setAdapter(dataAdapter);
            spn_class.setSelection(0);
            spn_class.setOnItemSelectedListener(new FareClassSelectedListener());
            close.setOnClickListener(new FareCloseClickListener());
        } catch(Exception e) {}
        return v;
    }
    class FareClassSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The fare is picked by class name, not spinner position. The order is fixed: sleeper
            // is index 5 and first class is index 6. The list needs at least eight entries, or the
            // last classes throw IndexOutOfBounds.
            if (spn_class.getSelectedItem().equals("FIRST AC")) {
                fare.setText(fares.get(0));
            }

            else if (spn_class.getSelectedItem().equals("SECOND AC")) {
                fare.setText(fares.get(1));
            }

            else if (spn_class.getSelectedItem().equals("THIRD AC")) {
                fare.setText(fares.get(2));
            }

            else if (spn_class.getSelectedItem().equals("3 AC ECONOMY")) {
                fare.setText(fares.get(3));
            }


            else if (spn_class.getSelectedItem().equals("AC CHAIR CAR")) {
                fare.setText(fares.get(4));
            }

            else if (spn_class.getSelectedItem().equals("FIRST CLASS")) {
                fare.setText(fares.get(6));
            }

            else if (spn_class.getSelectedItem().equals("SLEEPER CLASS")) {
                fare.setText(fares.get(5));
            }

            else if (spn_class.getSelectedItem().equals("SECOND SEATING")) {
                fare.setText(fares.get(7));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    class FareCloseClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

}
