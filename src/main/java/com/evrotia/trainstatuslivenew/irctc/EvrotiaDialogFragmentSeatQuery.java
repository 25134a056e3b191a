/*
 * Shows a dialog where the user picks a travel class from a list given by the caller and a quota
 * from a spinner. newInstance puts the class list in the fragment arguments, and onCreateView
 * reads it back to fill the class spinner. On Get, the class label is mapped to a short code and
 * both choices are written to the shared preferences file. The activity to open is chosen by the
 * stored "tag", and the dialog then closes.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evrotia.trainstatuslivenew.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class EvrotiaDialogFragmentSeatQuery extends DialogFragment{
static Context context;
Spinner spn_class,spn_quata;
SharedPreferences prefs;
/**
 * Quota values stored on Get; the quota spinner's selected position is used as an index into this
 * array, so its entries must line up with the spinner's.
 */
String[] quata;
ArrayList<String> classList;
	/**
	 * The list goes into the arguments bundle, so onCreateView can read it again when the
	 * framework recreates the fragment.
	 */
	static EvrotiaDialogFragmentSeatQuery newInstance(Context con, ArrayList<String> list) {
		EvrotiaDialogFragmentSeatQuery fragment = new EvrotiaDialogFragmentSeatQuery();
		context = con;
		Bundle bundle = new Bundle();
	    bundle.putStringArrayList("cl_array", list); 
	    fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Remove the Dialog Title
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflate the Layout
		View rootView = inflater.inflate(R.layout.evrotia_popup_seat, container, false);
		// Any exception while the views are wired is caught here and the inflated view is still
		// returned; in that case the buttons may have no listeners.
		try{
			classList = getArguments().getStringArrayList("cl_array");
		prefs = getActivity().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		ImageView cancel = (ImageView) rootView.findViewById(R.id.cancel_btn);
		spn_class = (Spinner) rootView.findViewById(R.id.spinnerclass);

	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	            getActivity(), 
	            android.R.layout.simple_list_item_1, classList);
	    	// Specify the layout to use when the list of choices appears
	    	adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
	    	// Apply the adapter to the spinner
	    	spn_class.setAdapter(adapter);
		// Preselects the first class, so Get has a selected item whenever the list is not empty.
		spn_class.setSelection(0);
		spn_quata = (Spinner) rootView.findViewById(R.id.spinnerquata);
		spn_quata.setSelection(0);
		Button get = (Button) rootView.findViewById(R.id.seatget);
		quata = getResources().getStringArray(R.array.quota_seat_arrayValues);
	    cancel.setOnClickListener(new CancelClickListener());
	    get.setOnClickListener(new SeatGetClickListener());
		}catch (Exception e) {
		}
		return rootView;
	}
	class CancelClickListener implements View.OnClickListener
    {
		@Override
		public void onClick(View v) {
			dismiss();
		}   
    }
	 class SeatGetClickListener implements View.OnClickListener  {
		@Override
		public void onClick(View v) {
			Intent intent;
			// A "tag" of exactly "seat" opens EvrotiaSeatQueryResult. Any other value, including a
			// missing one, opens EvrotiaCurrentSeatQueryResult.
			if(prefs.getString("tag", "").equals("seat"))
				intent = new Intent(getActivity(), EvrotiaSeatQueryResult.class);
			else
				intent = new Intent(getActivity(), EvrotiaCurrentSeatQueryResult.class);
			String selectedClass = spn_class.getSelectedItem().toString();
			// Maps the label to a class code, ignoring case; e.g. "Second AC" gives "2A", and any
			// label not listed falls back to "2S".
			String classCode="2S";
	        if(selectedClass.equalsIgnoreCase("FIRST AC"))
	        	classCode = "1A";
	        else if(selectedClass.equalsIgnoreCase("SECOND AC"))
	        	classCode = "2A";
	        else if(selectedClass.equalsIgnoreCase("THIRD AC"))
	        	classCode = "3A";
	        else if(selectedClass.equalsIgnoreCase("3 AC ECONOMY"))
	        	classCode = "3E";
	        else if(selectedClass.equalsIgnoreCase("AC CHAIR CAR"))
	        	classCode = "CC";
	        else if(selectedClass.equalsIgnoreCase("FIRST CLASS"))
	        	classCode = "FC";
	        else if(selectedClass.equalsIgnoreCase("SLEEPER CLASS"))
	        	classCode = "SL";
	        else
	        	classCode="2S";
			// Both values are committed before startActivity, so they are saved before the next
			// screen opens; EvrotiaFareQueryResult reads these same two keys when it builds its
			// request.
			prefs.edit().putString("classopt", classCode).commit();
	        prefs.edit().putString("quata", quata[spn_quata.getSelectedItemPosition()]).commit();
			startActivity(intent);
	        dismiss();
		}
	    }
}
