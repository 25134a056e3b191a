/*
 * Lets the user pick a train by name and opens its timetable. onCreate loads trainNames from the
 * local database for the auto-complete field and restores the last choice from "src5". submit uses
 * a counter kept in its own preference file to alternate between two paths: going straight to
 * routeScheduleclick, or first showing a progress dialog for two seconds and then an interstitial
 * ad, continuing when the ad closes or fails. routeScheduleclick accepts only an exact entry from
 * trainNames and stores it under "src5" and "traincode" in the shared preference file before
 * starting EvrotiaTimeTable.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.db.DataAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class EvrotiaRouteSchedule extends EvrotiaBaseActivity {

	AutoCompleteTextView trainname;
	protected static final String TAG = "EvrotiaRouteSchedule";
	List<String> trainNames = new ArrayList<String>();
	SharedPreferences prefs;
	Dialog dialog;
	Handler handler = new Handler();
	/**
	 * True from onStart or onResume until onPause, onStop or onDestroy.
	 */
	boolean isInForeground;
	Bhavil_AdService adService = new Bhavil_AdService();
	public InterstitialAd BhainterstitialAd;
	/**
	 * Mirrors the value stored under "routeScheduleCount"; only 0 and 1 are ever written to it.
	 */
	int routeScheduleCount = 0;

	/**
	 * Removing pending callbacks keeps the delayed ad Runnable from running after the activity is
	 * destroyed. Dismissing the dialog keeps its window from outliving the activity.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (dialog != null) dialog.dismiss();
		isInForeground = false;
		super.onDestroy();
	}


	public void onResume() {
		isInForeground = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		isInForeground = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isInForeground = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInForeground = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evrotia_searchtrainshedule);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Route/Schedule Details");

		prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);

		/** ------------------------Nativebannerad---------------- */
		AVLoadingIndicatorView mProgressBarNativeAd = (AVLoadingIndicatorView) findViewById(R.id.avi);
		mProgressBarNativeAd.smoothToShow();
		LinearLayout mBannerStartAdLayout = (LinearLayout) this.findViewById(R.id.ll_startad);
		RelativeLayout mNativeBannerAdContainer = (RelativeLayout) this.findViewById(R.id.native_banner_ad_container);
		adService.nativeBannerAds(EvrotiaRouteSchedule.this, mNativeBannerAdContainer, mProgressBarNativeAd, mBannerStartAdLayout);

		trainname = (AutoCompleteTextView) findViewById(R.id.trainname);
		// Restores the last entry accepted and saved by routeScheduleclick.
		trainname.setText(prefs.getString("src5", ""));
		trainname.setOnTouchListener(new ClearTextTouchListener());


		// Any failure in this block is swallowed and leaves trainNames partly or fully empty, so
		// routeScheduleclick then rejects any name that was not loaded.
		try {
			DataAdapter mydbHelper = new DataAdapter(EvrotiaRouteSchedule.this);
			mydbHelper.createDatabase();
			mydbHelper.open();
			Cursor trainCursor = mydbHelper.getTrainname();
			if (trainCursor != null){
				// The do-while reads column 4 before the first moveToNext, so it relies on
				// getTrainname returning a cursor already on its first row.
				do {
					String name = trainCursor.getString(4);
					trainNames.add(name);
				} while (trainCursor.moveToNext());
			}
			mydbHelper.close();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					EvrotiaRouteSchedule.this, android.R.layout.simple_list_item_1, trainNames);
			// Suggestions appear after one typed character.
			trainname.setThreshold(1);
			trainname.setAdapter(adapter);
		} catch (Exception e) {

		}
	}

	/**
	 * Treats a press on the field's right compound drawable as a clear button.
	 */
	class ClearTextTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Index 2 of getCompoundDrawables is the right drawable. Example: with getRight()
				// 600 and a 48-pixel-wide drawable, a press at x 560 is not below 552, so the text
				// is cleared and the touch consumed. A press at x 300 returns false, and the field
				// handles it normally.
				if (event.getX() < trainname.getRight()
						- trainname.getCompoundDrawables()[2].getBounds().width())
				{
					return false;
				}
				else
				{
					trainname.getText().clear();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * True only when Integer.parseInt accepts the text. "12963" gives true, while "12a" and
	 * "2147483648", which overflows int, give false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
		// only got here if we didn't return false
		return true;
	}


	public void submit(final View v) {

		// Example: a stored 0 takes the first branch, writes 1 and goes straight on. The next tap
		// reads 1, writes 0 and takes the ad path, so the ad path comes on every second submit.
		// When offline, the second branch still resets the counter but goes straight on.
		routeScheduleCount = showPreferences("routeScheduleCount");
		if (routeScheduleCount <= 0)
		{
			routeScheduleCount = routeScheduleCount + 1;
			SavePreferences("routeScheduleCount", routeScheduleCount);
			routeScheduleclick(v);
		}
		else if (routeScheduleCount == 1)
		{
			routeScheduleCount = 0;
			SavePreferences("routeScheduleCount", routeScheduleCount);
			if (isOnline()) {
				// This Runnable runs two seconds later on the main thread, after the dialog below
				// has been assigned and shown, so dialog is set when the Runnable dismisses it.
				handler.postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
						BhainterstitialAd = new InterstitialAd(EvrotiaRouteSchedule.this, getResources().getString(R.string.interstitial_facebook));
						// Navigation waits on this listener: the ad is shown once it loads, and
						// routeScheduleclick runs only after the ad is dismissed or fails to load.
						BhainterstitialAd.setAdListener(new InterstitialAdListener() {
							@Override
							public void onInterstitialDismissed(Ad ad) {
								routeScheduleclick(v);
							}

							@Override
							public void onError(Ad ad, AdError adError) {
								// On a load failure, adService.createInterstitial is called before
								// navigation continues.
								adService.createInterstitial(EvrotiaRouteSchedule.this);
								routeScheduleclick(v);
							}

							@Override
							public void onAdLoaded(Ad ad) {
								BhainterstitialAd.show();
							}

							@Override
							public void onAdClicked(Ad ad) {
							}

							@Override
							public void onInterstitialDisplayed(Ad ad) {
							}


							public void onLoggingImpression(Ad ad) {
							}
						});
						BhainterstitialAd.loadAd();
					}
				}, 2000);

				// Back presses and outside touches cannot cancel it, so it stays up until the
				// Runnable dismisses it.
				dialog = new Dialog(EvrotiaRouteSchedule.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.bhavil_custom_progressdialog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
				linearLayout.setVisibility(View.VISIBLE);
				AVLoadingIndicatorView progressIndicator = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
				progressIndicator.smoothToShow();

				dialog.show();
			} else {
				routeScheduleclick(v);
			}
		}
	}

	public void routeScheduleclick(View v) {

		// The trimmed text must exactly match a loaded name; partial or differently cased text is
		// rejected.
		if (trainNames.indexOf(trainname.getText().toString().trim()) == -1) {
			Toast.makeText(EvrotiaRouteSchedule.this,
					"Please select a train from the list", Toast.LENGTH_LONG)
					.show();
			return;
		}


		Intent myIntent = new Intent(EvrotiaRouteSchedule.this,
				EvrotiaTimeTable.class);
		// Both keys get the same text: "src5" refills this field next time, and "traincode" is the
		// value EvrotiaRouteResult splits into name and number.
		prefs.edit()
				.putString("src5", trainname.getText().toString().trim())
				.commit();
		prefs.edit()
				.putString("traincode", trainname.getText().toString().trim())
				.commit();
		// This check measures the untrimmed text and runs only after both values have been saved.
		if (trainname.getText().toString().length() <= 1) {
			Toast.makeText(EvrotiaRouteSchedule.this,
					"Train Name / No. field must not be empty", Toast.LENGTH_LONG)
					.show();
		}
		else {
			startActivity(myIntent);
		}
	}

	/**
	 * Each key gets its own preference file named after the key, separate from the shared file
	 * used for "src5" and "traincode".
	 */
	private void SavePreferences(String key, int value) {

		SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/**
	 * Returns 0 when nothing has been stored yet.
	 */
	private int showPreferences(String key) {

		SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
		int value = sharedPreferences.getInt(key, 0);
		return value;
	}

	@Override
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return (networkInfo.isAvailable());
		return false;
	}
}
