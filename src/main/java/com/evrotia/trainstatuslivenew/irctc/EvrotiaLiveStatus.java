/*
 * Screen where the user picks a train by name and opens its live status. onCreate restores the
 * last entry, fills the autocomplete list from the local database and loads a native banner ad.
 * submit reads a counter kept in SharedPreferences: on every second press, when online, it shows a
 * progress dialog and then a full-screen ad before moving on, and other presses move on straight
 * away. Each route ends in the same check: the text must match a listed train and have at least
 * two characters before EvrotiaLiveStatusResult starts, and the matched entry is saved for next
 * time. The lifecycle callbacks keep isInForeground in step with visibility.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class EvrotiaLiveStatus extends EvrotiaBaseActivity{

  
    /**
     * This TAG takes its name from EvrotiaPnrStatus, not from this class.
     */
    protected static final String TAG = EvrotiaPnrStatus.class
	    .getSimpleName();
    /**
     * True from onStart/onResume until onPause, onStop or onDestroy.
     */
    boolean isInForeground;

    /*(non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
	// Drops the runnable submit posts with a 2-second delay, so it cannot run after the activity
	// is gone; dismissing the dialog keeps its window from outliving the activity.
	handler.removeCallbacksAndMessages(null);
	if (dialog != null) dialog.dismiss();
	isInForeground = false;
	super.onDestroy();
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
	isInForeground = true;
	super.onResume();
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
	isInForeground = true;
	super.onStart();
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
	isInForeground = false;
	super.onStop();
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
	super.onPause();
	isInForeground = false;
    }

    AutoCompleteTextView src;
    List<String> station = new ArrayList<String>();
    SharedPreferences prefs;
    Dialog dialog;
    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();
    Bhavil_AdService adService = new Bhavil_AdService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      setContentView(R.layout.evrotia_livestatus);

// Setting the status bar colour needs Lollipop or later; older versions keep the theme default.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
      }

    prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",
		Context.MODE_PRIVATE);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
getSupportActionBar().setTitle("Live Status");

    AVLoadingIndicatorView progressbar = (AVLoadingIndicatorView) findViewById(R.id.avi);
    LinearLayout ad_main_layout = (LinearLayout) findViewById(R.id.ll_startad);
    RelativeLayout nativeAdContainer = (RelativeLayout)findViewById(R.id.native_banner_ad_container);
    // The spinner shows while adService fills the native banner container.
    progressbar.smoothToShow();
    adService.nativeBannerAds(this,nativeAdContainer,progressbar,ad_main_layout);

    prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",
		Context.MODE_PRIVATE);

src = (AutoCompleteTextView) findViewById(R.id.livestatus);

    // Restores the last matched train from key "src5"; empty on first run.
    src.setText(prefs.getString("src5", ""));
    src.setOnTouchListener(new ClearTextTouchListener());

	// Any failure in this block is swallowed, leaving the list with no suggestions, so every
	// submit then fails the train check.
	try {

	    DataAdapter dbAdapter = new DataAdapter(this);
	    dbAdapter.createDatabase();
	    dbAdapter.open();
	    Cursor c = dbAdapter.getTrainname();
	    if (c != null) {
		// The do-while reads the current row before moving, so the cursor from getTrainname must
		// already be on its first row; column 4 supplies each name.
		do {
		    station.add(c.getString(4));
		} while (c.moveToNext());
		c.close();
	    }
	    dbAdapter.close();

	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		    android.R.layout.simple_list_item_1, station);

	    // Suggestions appear after a single typed character.
	    src.setThreshold(1);
	    src.setAdapter(adapter);

	} catch (Exception e) {

	}

    }
	/**
	 * Refreshed from preferences at the start of each submit.
	 */
	int liveStatusCount = 0;
    /**
     * Alternates presses by a stored counter: with 0 stored, 1 is saved and the activity moves on
     * at once; with 1 stored, 0 is saved and the ad path runs if online. So presses 1, 2, 3 go
     * direct, ad, direct. A stored value above 1 matches neither branch and does nothing; this
     * code only ever stores 0 or 1.
     */
    public void submit(View view) {

     liveStatusCount = showPreferences("liveStatusCount");


	    if(liveStatusCount > 0){
		    if(liveStatusCount == 1){
			liveStatusCount = 0;
			SavePreferences("liveStatusCount", liveStatusCount);

			  // Offline, the ad is skipped and the same checks run at once.
			  if (isOnline()) {

			// Runs 2000 ms later on the main thread; by then the lines after this call have
			// created and shown dialog.
			handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Dialog is assigned below, before this delayed code runs, so it is set here.
				dialog.dismiss();
									BhainterstitialAd = new InterstitialAd(EvrotiaLiveStatus.this, getResources().getString(R.string.interstitial_facebook));
									// Set a listener to get notified on changes or when the user interact with the ad.
									BhainterstitialAd.setAdListener(new InterstitialAdListener() {
									@Override
									public void onInterstitialDismissed(Ad ad) {
									
									 	try {

									  // indexOf uses exact, case-sensitive equality, so the
									  // trimmed text must match a database name character for
									  // character.
									  if (station.indexOf(src.getText().toString().trim()) == -1) {
									      Toast.makeText(EvrotiaLiveStatus.this,
										      "Please select a train from the list", Toast.LENGTH_LONG).show();
									  }else {

									      Intent intent = new Intent(EvrotiaLiveStatus.this,
										      EvrotiaLiveStatusResult.class);
									      // The length check uses the untrimmed text, which is
									      // also what is passed on as "src".
									      if (src.getText().toString().length() < 2) {
										  Toast.makeText(EvrotiaLiveStatus.this,
											  "Station field must not be empty", Toast.LENGTH_LONG)
										  .show();
									      } else {
										  intent.putExtra("src", src.getText().toString());
										  startActivity(intent);
									      }

									      // Saved whenever the name matches, even when the length
									      // check stopped the launch.
									      prefs.edit().putString("src5", src.getText().toString()).commit();
									  }
									 	    } catch (Exception e) {


									 	    }
									}

									@Override
									public void onError(Ad ad, AdError adError) {
										// After calling createInterstitial, a failed ad falls
										// through to the same checks as a dismissed one, so an ad
										// error never blocks the user.
										adService.createInterstitial(EvrotiaLiveStatus.this);
									
									 	try {

									  if (station.indexOf(src.getText().toString().trim()) == -1) {
									      Toast.makeText(EvrotiaLiveStatus.this,
										      "Please select a train from the list", Toast.LENGTH_LONG).show();
									  }else {

									      Intent intent = new Intent(EvrotiaLiveStatus.this,
										      EvrotiaLiveStatusResult.class);
									      if (src.getText().toString().length() < 2) {
										  Toast.makeText(EvrotiaLiveStatus.this,
											  "Station field must not be empty", Toast.LENGTH_LONG)
										  .show();
									      } else {
										  intent.putExtra("src", src.getText().toString());
										  startActivity(intent);
									      }

									      prefs.edit().putString("src5", src.getText().toString()).commit();
									  }
									 	    } catch (Exception e) {


									 	    }
									}

									@Override
									public void onAdLoaded(Ad ad) {
									// The ad shows as soon as it loads; moving on waits for its
									// dismissal callback.
									BhainterstitialAd.show();
								// Ad was loaded, show it right away.
									}

									@Override
									public void onAdClicked(Ad ad) {
									}

									@Override
									public void onLoggingImpression(Ad ad) {
									}

									@Override
									public void onInterstitialDisplayed(Ad ad) {
									}
									});

									// Loading runs in the background; the listener above decides
									// what happens next.
									BhainterstitialAd.loadAd();
}
			}, 2000);

			// Built and shown now, so the user sees a spinner for the 2 seconds before the ad
			// request starts.
			dialog = new Dialog(EvrotiaLiveStatus.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.bhavil_custom_progressdialog);
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Not cancellable by back press or outside touch, so only the delayed runnable
			// dismisses it.
			dialog.setCancelable(false); //If you want your dialog to be not cancelable.
			dialog.setCanceledOnTouchOutside(false);
			LinearLayout linear1 = (LinearLayout )dialog.findViewById(R.id.linear1);
			linear1.setVisibility(linear1.VISIBLE);
			AVLoadingIndicatorView progressbar = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
			progressbar.smoothToShow();
			dialog.show();
			}else{
			// Offline on the ad turn: the counter was already reset, so the next press goes direct
			// again.
			try {

			  if (station.indexOf(src.getText().toString().trim()) == -1) {
			      Toast.makeText(EvrotiaLiveStatus.this,
				      "Please select a train from the list", Toast.LENGTH_LONG).show();
			  }else {

			      Intent intent = new Intent(EvrotiaLiveStatus.this,
				      EvrotiaLiveStatusResult.class);
			      if (src.getText().toString().length() < 2) {
				  Toast.makeText(EvrotiaLiveStatus.this,
					  "Station field must not be empty", Toast.LENGTH_LONG)
				  .show();
			      } else {
				  intent.putExtra("src", src.getText().toString());
				  startActivity(intent);
			      }

			      prefs.edit().putString("src5", src.getText().toString()).commit();
			  }
			    } catch (Exception e) {


			    }
			  }


		    }
		 
		    }else{
		      // Moves the counter to 1 so the next press takes the ad branch.
		      liveStatusCount = liveStatusCount+1;
		      SavePreferences("liveStatusCount", liveStatusCount);

			try {

			  if (station.indexOf(src.getText().toString().trim()) == -1) {
			      Toast.makeText(EvrotiaLiveStatus.this,
				      "Please select a train from the list", Toast.LENGTH_LONG).show();
			  }else {

			      Intent intent = new Intent(EvrotiaLiveStatus.this,
				      EvrotiaLiveStatusResult.class);
			      if (src.getText().toString().length() < 2) {
				  Toast.makeText(EvrotiaLiveStatus.this,
					  "Station field must not be empty", Toast.LENGTH_LONG)
				  .show();
			      } else {
				  intent.putExtra("src", src.getText().toString());
				  startActivity(intent);
			      }

			      prefs.edit().putString("src5", src.getText().toString()).commit();
			  }
			    } catch (Exception e) {


			    }
		    }

    }

    //FACEBOOK
					public InterstitialAd BhainterstitialAd;

    /**
     * Each key gets its own preferences file named after it, apart from prefs.
     */
    private void SavePreferences(String key, int value)
	{
	        SharedPreferences sharedPreferences = getSharedPreferences(key,MODE_PRIVATE); 
	        SharedPreferences.Editor editor=sharedPreferences.edit();      
	        editor.putInt(key,value);  
	        editor.commit();
	}

    private int showPreferences(String key)
	{
	      // Returns 0 when the key was never saved, so the first submit goes direct.
	      SharedPreferences sharedPreferences = getSharedPreferences(key,MODE_PRIVATE);
	      int mValue = sharedPreferences.getInt(key,0);    
	      return mValue;
	 }
    @Override
    public boolean isOnline() {

    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
	return true;
    }
    return false;
}



    @Override
    public void onBackPressed() {
	    Log.d("CDA", "onBackPressed Called");
		// finish runs before super so the activity closes even if the back handling above changes.
		finish();
	    super.onBackPressed();
    }
    
    //listener class
  class ClearTextTouchListener implements View.OnTouchListener {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
	  // Index 2 is the right drawable in the left, top, right, bottom order of
	  // getCompoundDrawables; the field must have one set, as its bounds are read on every press.
	  final int DRAWABLE_RIGHT = 2;

	  // Only the press down is tested; every other action returns false and gets normal handling.
	  if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
	      // Compares the touch x, which is relative to the view, with the view's width. A press at
	      // or past the right drawable's width from the right edge clears the text.
	      if (motionEvent.getX() < (src.getWidth() - src.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
		  // Touches left of the icon fall through, e.g. width 400 and icon 48 wide: x below 352
		  // types normally.
		  return false;
	      } else {
		  src.getText().clear();
		  // Returning true consumes the press, so the field does not also act on it after
		  // clearing.
		  return true;
	      }
	  }
	  return false;
      }
  }

}
