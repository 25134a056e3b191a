/*
 * Shows a no-title fare dialog for a fixed set of classes, whose fare list comes through a static
 * field rather than the fragment's arguments. newInstance stores the context and fares in static
 * fields, onCreateView finds the views and attaches listeners, and the selection listener maps
 * each class name to a fixed index in the fares list. The close icon dismisses the dialog.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class EvrotiaDialogFragmentFareQueryWithClass extends DialogFragment {

    String[] age,quata,con,cls;
    TextView fare_display;
    static Context context;
    /**
     * Static, so every instance reads whatever list the most recent newInstance call stored.
     */
    static ArrayList<String>fares;
    Spinner spn_class,spn_con,spn_quata,spn_age;

    SharedPreferences prefs;
    /**
     * No arguments are set; the dialog depends only on the static fields written here.
     */
    static EvrotiaDialogFragmentFareQueryWithClass newInstance(Context context,ArrayList<String> fare) {

        EvrotiaDialogFragmentFareQueryWithClass f = new EvrotiaDialogFragmentFareQueryWithClass();
        EvrotiaDialogFragmentFareQueryWithClass.context = context;
        EvrotiaDialogFragmentFareQueryWithClass.fares = fare;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.evrotia_popup_fare_withclass, container, false);
        // If a view is missing, the exception is swallowed and the inflated layout is returned
        // with no listeners attached.
        try {
            prefs = getActivity().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",Context.MODE_PRIVATE);
            ImageView close = (ImageView)v.findViewById(R.id.cancel_btn);
            fare_display = (TextView) v.findViewById(R.id.fare_display);

            spn_class = (Spinner) v.findViewById(R.id.spinnerclass);


            spn_class.setSelection(0);
            cls = getResources().getStringArray(R.array.class_arrayValues);
            spn_class.setOnItemSelectedListener(new FareWithClassSelectedListener());
            close.setOnClickListener(new FareWithClassCloseClickListener());
        } catch(Exception e) {}
        return v;
    }

    class FareWithClassSelectedListener implements AdapterView.OnItemSelectedListener{

        /**
         * Each class name maps to a fixed index, so fares must have at least eight entries, with
         * sleeper at index 5 and first class at index 6. SECOND SEATING reads index 7, and a name
         * that matches none of these leaves the displayed fare unchanged.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (spn_class.getSelectedItem().equals("FIRST AC")) {
                fare_display.setText(fares.get(0));
            }

            else if (spn_class.getSelectedItem().equals("SECOND AC")) {

                fare_display.setText(fares.get(1));
            }

            else if (spn_class.getSelectedItem().equals("THIRD AC")) {
                fare_display.setText(fares.get(2));
            }

            else if (spn_class.getSelectedItem().equals("3 AC ECONOMY")) {
                fare_display.setText(fares.get(3));
            }

            else if (spn_class.getSelectedItem().equals("AC CHAIR CAR")) {
                fare_display.setText(fares.get(4));
            }

            else if (spn_class.getSelectedItem().equals("FIRST CLASS")) {
                // FIRST CLASS reads index 6, and SLEEPER CLASS below reads index 5.
                fare_display.setText(fares.get(6));
            }

            else if (spn_class.getSelectedItem().equals("SLEEPER CLASS")) {
                fare_display.setText(fares.get(5));
            }

            else if (spn_class.getSelectedItem().equals("SECOND SEATING")) {

                fare_display.setText(fares.get(7));
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Closing only dismisses the fragment; the static fares list stays set for the next instance.
     */
    class FareWithClassCloseClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
