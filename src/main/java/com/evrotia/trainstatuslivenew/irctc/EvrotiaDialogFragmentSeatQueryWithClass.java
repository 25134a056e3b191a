/*
 * Shows a quota-only variant of the seat query dialog. The chosen quota is saved to the shared
 * preferences file under "quata". A seat result activity chosen by the stored "tag" then opens,
 * and the dialog closes. No class list is passed in or saved, so any "classopt" value already in
 * the preferences is left as it was.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evrotia.trainstatuslivenew.R;

@SuppressLint("NewApi")
public class EvrotiaDialogFragmentSeatQueryWithClass extends DialogFragment{
static Context context;
Spinner spn_class,spn_quata;
SharedPreferences prefs;
/**
 * Quota values indexed by the spinner's selected position when Get is pressed.
 */
String[] quata;
	static EvrotiaDialogFragmentSeatQueryWithClass newInstance(Context con) {
		EvrotiaDialogFragmentSeatQueryWithClass fragment = new EvrotiaDialogFragmentSeatQueryWithClass();
		context = con;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Remove the Dialog Title
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflate the Layout
		View rootView = inflater.inflate(R.layout.evrotia_popup_seat_withclass, container, false);
		try{
		prefs = getActivity().getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		ImageView cancel = (ImageView) rootView.findViewById(R.id.cancel_btn);
		spn_quata = (Spinner) rootView.findViewById(R.id.spinnerquata);
		// Starts on the first quota, so pressing Get without a change stores quata[0].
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
			// A "tag" of exactly "seat" opens EvrotiaSeatQueryResult. Any other or missing value
			// opens EvrotiaCurrentSeatQueryResult.
			if(prefs.getString("tag", "").equals("seat"))
				intent = new Intent(getActivity(), EvrotiaSeatQueryResult.class);
			else
				intent = new Intent(getActivity(), EvrotiaCurrentSeatQueryResult.class);
	        // Committed before startActivity, so the value is written before the next screen
	        // opens.
	        prefs.edit().putString("quata", quata[spn_quata.getSelectedItemPosition()]).commit();
			startActivity(intent);
	        dismiss();
		}
	    }
}
