/*
 * Adapts a train search result into list rows, one per train, and reads three lists that share one
 * index: `row` holds each train's fields as strings, `fares` holds that train's fares, and `cl`
 * holds its classes. getView fills a row with the train name and code, running days, times, the
 * classes on offer with their fares, speed, distance, duration and pantry. It also wires three
 * buttons, for live status, route and seat availability, that pass the chosen train on to another
 * screen. Each button keeps its own stored counter, so that taps alternate between opening the
 * screen at once and first showing a two-second loading dialog and a Facebook interstitial ad.
 * Clicks and the delayed ad step all run on the thread that created the Handler, which is the one
 * that called getView.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvrotiaTrainResultListData extends BaseAdapter {
	
	/**
	 * Per-train field maps keyed by the KEY_ constants below; position i here matches position i
	 * in fares and cl.
	 */
	List<HashMap<String, String>> row;
	Activity con;
	/**
	 * Per-train fare strings, holding fares only for the classes marked "green", in the class
	 * order getView checks.
	 */
	ArrayList<ArrayList<String>> fares;
	/**
	 * Per-train class lists passed to the seat query dialog and stored comma-joined under "cl";
	 * the outer list's size decides whether the seat button shows at all.
	 */
	ArrayList<ArrayList<String>> cl;
	private LayoutInflater inflater = null;
	FragmentManager fragmentManager;
	/**
	 * Map keys that the row maps must use exactly as spelled, since getView calls equals()
	 * directly on the values it looks up.
	 */
	static final String KEY_TRAIN_CODE = "traincode";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";
	static final String KEY_DEP = "departure";
	static final String KEY_ARR = "arrivel";
	static final String KEY_TRA = "travel";
	static final String KEY_MON_COLOR = "Mon";
	static final String KEY_TUE_COLOR = "Tue";
	static final String KEY_WED_COLOR = "Wed";
	static final String KEY_THU_COLOR = "Thu";
	static final String KEY_FRI_COLOR= "Fri";
	static final String KEY_SAT_COLOR = "Sat";
	static final String KEY_SUN_COLOR = "Sun";
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_3E_COLOR = "color_3e";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_2S_COLOR = "color_2s";
	static final String KEY_STATION = "stationname";
	static final String KEY_DATE = "date";
	static final String KEY_MONTH = "month";
	static final String KEY_SPEED = "speed";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_TIME = "time";
	static final String KEY_PANTRY = "pantry";
	/**
	 * One shared slot for the current interstitial, replaced by each button's ad path before the
	 * ad loads.
	 */
	public  InterstitialAd BhainterstitialAd;
	Bhavil_AdService adService = new Bhavil_AdService();
	/**
	 * In-memory copies of the three tap counters; the value that counts is the stored one, which
	 * each click reads afresh.
	 */
	int trainresultliveCoutn=0;
	int trainresultroutCoutn=0;
	int trainresultseatCoutn=0;
	/**
	 * File that hands train data to the timetable and seat screens, separate from the per-key
	 * files that hold the counters.
	 */
	SharedPreferences prefs;
	/**
	 * Loading dialog shared by all three buttons; each ad path creates it, and the delayed
	 * runnable dismisses whichever dialog this field holds by then.
	 */
	Dialog dialog;

	/**
	 * Keeps the given lists as passed rather than copying them, so later changes to them show on
	 * the next redraw; any exception in setup is only printed, which leaves the later fields
	 * unset.
	 */
	public EvrotiaTrainResultListData(Activity activity,List<HashMap<String, String>> data,ArrayList<ArrayList<String>> trainFares,ArrayList<ArrayList<String>> classes,FragmentManager supportFragmentManager) {
		try{
			row=data;
			cl=classes;
			con=activity;
			fares=trainFares;
			fragmentManager=supportFragmentManager;
			inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * The number of rows follows `row` alone, so fares and cl must have at least as many entries,
	 * or getView fails at those positions.
	 */
	public int getCount() {
		return row.size();
	}

	/**
	 * Returns the position itself rather than the row's data, so callers that need the train must
	 * look it up in `row`.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row view for train i and binds all of its data and click handlers. A
	 * reused view keeps its earlier state, so every visibility and background is set on every
	 * call.
	 */
	public View getView( final int i, View view, ViewGroup parent) {
		ViewHolder holder; 
		// Only the pantry image is cached in the holder; every other view is looked up again on
		// each call.
		if(view == null) {
			// If inflating fails, the method returns the view unchanged, which is null on this
			// path.
			try{
			view = inflater.inflate(R.layout.evrotia_trainresult_row_new, null);
			holder = new ViewHolder();
			holder.pantry = (ImageView) view.findViewById(R.id.pantry);
			view.setTag(holder);
			}catch(Exception ex){ex.printStackTrace(); return view;}
		}
		holder = (ViewHolder) view.getTag();
		
		TextView trainname, Mon, Tue, Wed , Thu, Fri, Sat, Sun, departure, arrivel, arr_code, dep_code, a1, a2, a3, e3, cc, fc, sl, s2,Live_Status, route,seat_availablity ,fare_1A ,fare_2A ,fare_3a ,fare_3e ,fare_cc ,fare_fc ,fare_sl ,fare_2s,speed,distance,time;
		LinearLayout fare_1A_ll ,fare_2A_ll ,fare_3A_ll ,fare_3E_ll ,fare_CC_ll ,fare_FC_ll ,fare_SL_ll ,fare_2S_ll,dts_ll,fare_ll ;
		
		dts_ll=(LinearLayout)view.findViewById(R.id.dts_ll);
		fare_ll=(LinearLayout)view.findViewById(R.id.fare_ll);
		trainname=(TextView)view.findViewById(R.id.trainname);
		Mon=(TextView)view.findViewById(R.id.mon);
		Tue=(TextView)view.findViewById(R.id.tue);
		Wed=(TextView)view.findViewById(R.id.wed);
		Thu=(TextView)view.findViewById(R.id.thu);
		Fri=(TextView)view.findViewById(R.id.fri);
		Sat=(TextView)view.findViewById(R.id.sat);
		Sun=(TextView)view.findViewById(R.id.sun);
		departure=(TextView)view.findViewById(R.id.dep);
		arrivel=(TextView)view.findViewById(R.id.arr);
		arr_code=(TextView)view.findViewById(R.id.arr_code);
		dep_code=(TextView)view.findViewById(R.id.dep_code);
		
		a1=(TextView)view.findViewById(R.id.a1);
		a2=(TextView)view.findViewById(R.id.a2);
		a3=(TextView)view.findViewById(R.id.a3);
		e3=(TextView)view.findViewById(R.id.e3);
		cc=(TextView)view.findViewById(R.id.cc);

		fc=(TextView)view.findViewById(R.id.fc);
		sl=(TextView)view.findViewById(R.id.sl);
		s2=(TextView)view.findViewById(R.id.s2);
		Live_Status=(TextView)view.findViewById(R.id.Live_Status);
		route=(TextView)view.findViewById(R.id.route);
		seat_availablity=(TextView)view.findViewById(R.id.seat_availablity);
		fare_1A=(TextView)view.findViewById(R.id.fare_1A);
		fare_2A=(TextView)view.findViewById(R.id.fare_2A);
		fare_3a=(TextView)view.findViewById(R.id.fare_3a);
		fare_3e=(TextView)view.findViewById(R.id.fare_3e);
		fare_cc=(TextView)view.findViewById(R.id.fare_cc);
		fare_fc=(TextView)view.findViewById(R.id.fare_fc);
		fare_sl=(TextView)view.findViewById(R.id.fare_sl);
		fare_2s=(TextView)view.findViewById(R.id.fare_2s);
		
		speed=(TextView)view.findViewById(R.id.speed);
		distance=(TextView)view.findViewById(R.id.distance);
		time=(TextView)view.findViewById(R.id.time);
		
		fare_1A_ll=(LinearLayout)view.findViewById(R.id.fare_1A_ll);
		fare_2A_ll=(LinearLayout)view.findViewById(R.id.fare_2A_ll);
		fare_3A_ll=(LinearLayout)view.findViewById(R.id.fare_3A_ll);
		fare_3E_ll=(LinearLayout)view.findViewById(R.id.fare_3e_ll);
		fare_CC_ll=(LinearLayout)view.findViewById(R.id.fare_cc_ll);
		fare_FC_ll=(LinearLayout)view.findViewById(R.id.fare_fc_ll);
		fare_SL_ll=(LinearLayout)view.findViewById(R.id.fare_sl_ll);
		fare_2S_ll=(LinearLayout)view.findViewById(R.id.fare_2s_ll);
		
		// All fare boxes are hidden first because a reused view may still show boxes from another
		// train; the class checks below show only the boxes that apply.
		fare_1A_ll.setVisibility(View.GONE);
		fare_2A_ll.setVisibility(View.GONE);
		fare_3A_ll.setVisibility(View.GONE);
		fare_3E_ll.setVisibility(View.GONE);
		fare_CC_ll.setVisibility(View.GONE);
		fare_FC_ll.setVisibility(View.GONE);
		fare_SL_ll.setVisibility(View.GONE);
		fare_2S_ll.setVisibility(View.GONE);
		
		
		Live_Status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter lives in its own preferences file named after the key, so it lasts
				// across adapter instances and app restarts.
				trainresultliveCoutn = showPreferences("trainresultliveCoutn");
				// The stored value flips between 0 and 1. The first tap reads 0, stores 1 and
				// opens the screen at once; the next tap reads 1, stores 0 and goes through the ad
				// path.
				if(trainresultliveCoutn <= 0){
					trainresultliveCoutn = trainresultliveCoutn + 1;
					SavePreferences("trainresultliveCoutn", trainresultliveCoutn);
					Intent intent= new Intent(con, EvrotiaLiveStatusResult.class);
					// The extra is built as the train name and the train code joined by "-".
					intent.putExtra("src", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE));
					con.startActivity(intent);}
				else if (trainresultliveCoutn == 1) {
					// The counter is reset before the network check, so the next tap goes direct
					// again even if this one had no connection.
					trainresultliveCoutn = 0;
					SavePreferences("trainresultliveCoutn", trainresultliveCoutn);
					boolean hasConnection = isOnline();
					if (hasConnection) {
						// The runnable is posted before the dialog is built, but it runs two
						// seconds later on the same thread, so by then `dialog` already holds the
						// new dialog.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() { 
								// The ad load starts only after the loading dialog closes; until
								// the ad loads or fails, nothing else appears.
								dialog.dismiss();
								BhainterstitialAd = new InterstitialAd(con, con.getResources().getString(R.string.interstitial_facebook2)); 
								BhainterstitialAd.setAdListener(new InterstitialAdListener() { 

									@Override 
									public void onError(Ad ad, AdError adError) {
										// If the ad fails, the live status screen still opens,
										// after handing the activity to the ad service.
										adService.createInterstitial(con);
										Intent intent= new Intent(con, EvrotiaLiveStatusResult.class);
										intent.putExtra("src", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE));
										con.startActivity(intent); }

									@Override
									public void onAdLoaded(Ad ad) {
										// A loaded ad is shown straight away; the live status
										// screen opens only once the user dismisses it.
										BhainterstitialAd.show();
									}

									@Override 
									public void onAdClicked(Ad ad) {
									}

									@Override
									public void onLoggingImpression(Ad ad) {
									}

									@Override
									public void onInterstitialDismissed(Ad ad) { 

										Intent intent= new Intent(con, EvrotiaLiveStatusResult.class);
										intent.putExtra("src", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE));
										con.startActivity(intent); }

									@Override
									public void onInterstitialDisplayed(Ad ad) {  
									}
								});
								BhainterstitialAd.loadAd();
							}
						}, 2000); 
						// The dialog cannot be cancelled by back or an outside touch, so it stays
						// up for the full two seconds until the runnable dismisses it.
						dialog = new Dialog(con);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout linear1 = (LinearLayout) dialog.findViewById(R.id.linear1);
						linear1.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();
						dialog.show();
					} else {
						// Offline, the ad is skipped and the screen opens directly.
						Intent intent= new Intent(con, EvrotiaLiveStatusResult.class);
						intent.putExtra("src", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE));
						con.startActivity(intent);
					}
				}
			}
		});
		
		route.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same alternation as the live status button, using its own counter file.
				trainresultroutCoutn =  showPreferences("trainresultroutCoutn");
				if(trainresultroutCoutn <= 0){
					trainresultroutCoutn = trainresultroutCoutn + 1;
					SavePreferences("trainresultroutCoutn", trainresultroutCoutn);
					Intent intent= new Intent(con, EvrotiaTimeTable.class);
					// The timetable screen gets the train through the shared "traincode"
					// preference rather than an intent extra, with the value in the same
					// name-dash-code form.
					prefs.edit().putString("traincode", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE)).commit();
					con.startActivity(intent);}
				else if (trainresultroutCoutn == 1) {
					trainresultroutCoutn = 0;
					SavePreferences("trainresultroutCoutn", trainresultroutCoutn);
					boolean hasConnection = isOnline();
					if (hasConnection) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() { 
								dialog.dismiss();
								// The route button loads a different ad unit resource from the
								// live status and seat buttons.
								BhainterstitialAd = new InterstitialAd(con, con.getResources().getString(R.string.interstitial_facebook)); 
								BhainterstitialAd.setAdListener(new InterstitialAdListener() { 

									@Override 
									public void onError(Ad ad, AdError adError) {
										adService.createInterstitial(con); 
										Intent intent= new Intent(con, EvrotiaTimeTable.class);
										prefs.edit().putString("traincode", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE)).commit();
										con.startActivity(intent); }

									@Override
									public void onAdLoaded(Ad ad) {
										BhainterstitialAd.show();
									}

									@Override 
									public void onAdClicked(Ad ad) {
									}

									@Override
									public void onLoggingImpression(Ad ad) {
									}

									@Override
									public void onInterstitialDismissed(Ad ad) { 
										Intent intent= new Intent(con, EvrotiaTimeTable.class);
										prefs.edit().putString("traincode", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE)).commit();
										con.startActivity(intent); }

									@Override
									public void onInterstitialDisplayed(Ad ad) {  
									}
								});
								BhainterstitialAd.loadAd();
							}
						}, 2000); 
						dialog = new Dialog(con);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout linear1 = (LinearLayout) dialog.findViewById(R.id.linear1);
						linear1.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();
						dialog.show();
					} else {
						// Offline path: store the train and open the timetable without an ad.
						Intent intent= new Intent(con, EvrotiaTimeTable.class);
						prefs.edit().putString("traincode", row.get(i).get(KEY_STATION)+"-"+row.get(i).get(KEY_TRAIN_CODE)).commit();
						con.startActivity(intent); }
				}
			}
		});
		
		// This checks the outer class list, so the seat button is hidden on every row when no
		// train has classes; a reused row also stays hidden after that.
		if(cl.size() <= 0){
			seat_availablity.setVisibility(View.GONE);
		}
		seat_availablity.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) { 
				// The train's fares, for the seat screen's fare popup.
				prefs.edit().putString("fares", TextUtils.join(",", fares.get(i))).commit();
				// The fares above are written on every tap before the counter is checked, so they
				// are stored on both the direct and the ad path.
				trainresultseatCoutn =  showPreferences("trainresultseatCoutn");
				if(trainresultseatCoutn <= 0){
					trainresultseatCoutn = trainresultseatCoutn + 1;
					SavePreferences("trainresultseatCoutn", trainresultseatCoutn);
					try{
						// Source and destination codes, the bare train code, name, day, month,
						// class list and a "seat" tag are each committed on their own before the
						// dialog opens; any exception, such as a missing cl entry, drops the tap
						// silently.
						prefs.edit().putString("srccode", row.get(i).get(KEY_TRAIN_SRCCODE)).commit();
						prefs.edit().putString("dstcode", row.get(i).get(KEY_TRAIN_DSTCODE)).commit();
						prefs.edit().putString("traincode", row.get(i).get(KEY_TRAIN_CODE)).commit();
						prefs.edit().putString("trainname", row.get(i).get(KEY_STATION)).commit();
						prefs.edit().putString("day", row.get(i).get(KEY_DATE)).commit();
						prefs.edit().putString("month", row.get(i).get(KEY_MONTH)).commit();
						prefs.edit().putString("withclass", "yes").commit();
						prefs.edit().putString("cl", TextUtils.join(",", cl.get(i))).commit();
						prefs.edit().putString("tag", "seat").commit();
						// Opens the seat query dialog through the activity's fragment manager.
						// Unlike the other two buttons, this shows a dialog rather than starting a
						// new activity.
						EvrotiaDialogFragmentSeatQuery.newInstance(con,cl.get(i)).show(fragmentManager, "Sample Fragment");
	
					}catch(Exception ex){
					}
				}
				else if(trainresultseatCoutn == 1){
					// Second tap of the pair: reset to 0, then take the ad path if online.
					trainresultseatCoutn = 0;
					SavePreferences("trainresultseatCoutn", trainresultseatCoutn);
					boolean hasConnection = isOnline();
					if (hasConnection) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								// Both the ad error and the dismissal paths repeat the full set of
								// preference writes and then open the seat dialog.
								BhainterstitialAd = new InterstitialAd(con, con.getResources().getString(R.string.interstitial_facebook2)); 
								BhainterstitialAd.setAdListener(new InterstitialAdListener() { 

									@Override 
									public void onError(Ad ad, AdError adError) {
										adService.createInterstitial(con); 
										try{
											prefs.edit().putString("srccode", row.get(i).get(KEY_TRAIN_SRCCODE)).commit();
											prefs.edit().putString("dstcode", row.get(i).get(KEY_TRAIN_DSTCODE)).commit();
											prefs.edit().putString("traincode", row.get(i).get(KEY_TRAIN_CODE)).commit();
											prefs.edit().putString("trainname", row.get(i).get(KEY_STATION)).commit();
											prefs.edit().putString("day", row.get(i).get(KEY_DATE)).commit();
											prefs.edit().putString("month", row.get(i).get(KEY_MONTH)).commit();
											prefs.edit().putString("withclass", "yes").commit();
											prefs.edit().putString("cl", TextUtils.join(",", cl.get(i))).commit();
											prefs.edit().putString("tag", "seat").commit();
											EvrotiaDialogFragmentSeatQuery.newInstance(con,cl.get(i)).show(fragmentManager, "Sample Fragment");
										}catch(Exception ex){
										}
									}

									@Override
									public void onAdLoaded(Ad ad) {
										BhainterstitialAd.show(); 
									}

									@Override 
									public void onAdClicked(Ad ad) {
									}

									@Override
									public void onLoggingImpression(Ad ad) {
									}

									@Override
									public void onInterstitialDismissed(Ad ad) { 

										try{
											prefs.edit().putString("srccode", row.get(i).get(KEY_TRAIN_SRCCODE)).commit();
											prefs.edit().putString("dstcode", row.get(i).get(KEY_TRAIN_DSTCODE)).commit();
											prefs.edit().putString("traincode", row.get(i).get(KEY_TRAIN_CODE)).commit();
											prefs.edit().putString("trainname", row.get(i).get(KEY_STATION)).commit();
											prefs.edit().putString("day", row.get(i).get(KEY_DATE)).commit();
											prefs.edit().putString("month", row.get(i).get(KEY_MONTH)).commit();
											prefs.edit().putString("withclass", "yes").commit();
											prefs.edit().putString("cl", TextUtils.join(",", cl.get(i))).commit();
											prefs.edit().putString("tag", "seat").commit();
											EvrotiaDialogFragmentSeatQuery.newInstance(con,cl.get(i)).show(fragmentManager, "Sample Fragment");
										}catch(Exception ex){
										}
									}

									@Override
									public void onInterstitialDisplayed(Ad ad) {  
									}
								});
								BhainterstitialAd.loadAd();
							}
						}, 2000); 
						dialog = new Dialog(con);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout linear1 = (LinearLayout) dialog.findViewById(R.id.linear1);
						linear1.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();
						dialog.show();
					} else { 
						try{
							// Offline path for the seat button: the same writes and dialog with no
							// ad.
							prefs.edit().putString("srccode", row.get(i).get(KEY_TRAIN_SRCCODE)).commit();
							prefs.edit().putString("dstcode", row.get(i).get(KEY_TRAIN_DSTCODE)).commit();
							prefs.edit().putString("traincode", row.get(i).get(KEY_TRAIN_CODE)).commit();
							prefs.edit().putString("trainname", row.get(i).get(KEY_STATION)).commit();
							prefs.edit().putString("day", row.get(i).get(KEY_DATE)).commit();
							prefs.edit().putString("month", row.get(i).get(KEY_MONTH)).commit();
							prefs.edit().putString("withclass", "yes").commit();
							prefs.edit().putString("cl", TextUtils.join(",", cl.get(i))).commit();
							prefs.edit().putString("tag", "seat").commit();
							EvrotiaDialogFragmentSeatQuery.newInstance(con,cl.get(i)).show(fragmentManager, "Sample Fragment");
						}catch(Exception ex){
						}
						
					}
				}
			}
		});
		// The value under the "stationname" key is shown as the train's name.
		trainname.setText(row.get(i).get(KEY_STATION)+" - "+row.get(i).get(KEY_TRAIN_CODE));
		
		// Only the exact string "green" gives a green marker; any other value, including a
		// different case, shows red.
		if(row.get(i).get(KEY_MON_COLOR).equals("green")){Mon.setBackgroundResource(R.drawable.ovel_green);}
		else{Mon.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_TUE_COLOR).equals("green")){Tue.setBackgroundResource(R.drawable.ovel_green);}
		else{Tue.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_WED_COLOR).equals("green")){Wed.setBackgroundResource(R.drawable.ovel_green);}
		else{Wed.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_THU_COLOR).equals("green")){Thu.setBackgroundResource(R.drawable.ovel_green);}
		else{Thu.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_FRI_COLOR).equals("green")){Fri.setBackgroundResource(R.drawable.ovel_green);}
		else{Fri.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_SAT_COLOR).equals("green")){Sat.setBackgroundResource(R.drawable.ovel_green);}
		else{Sat.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_SUN_COLOR).equals("green")){Sun.setBackgroundResource(R.drawable.ovel_green);}
		else{Sun.setBackgroundResource(R.drawable.ovel_red);}
		
		// The destination code goes into dep_code and the source code into arr_code.
		departure.setText(row.get(i).get(KEY_DEP));
		arrivel.setText(row.get(i).get(KEY_ARR));
		dep_code.setText(row.get(i).get(KEY_TRAIN_DSTCODE));
		arr_code.setText(row.get(i).get(KEY_TRAIN_SRCCODE));

		// index into this row's fares, advanced once per available class
		int j=0;
		// Example: with 1A red and 2A and 3A green, 2A shows fares[i][0] and 3A shows fares[i][1].
		// The fare list must therefore be as long as the number of green classes, or get(j)
		// throws.
		if(row.get(i).get(KEY_1A_COLOR).equals("green")){	a1.setBackgroundResource(R.drawable.ovel_green);
			fare_1A_ll.setVisibility(View.VISIBLE);
			fare_1A.setText(fares.get(i).get(j));
			j=j+1;
		}
		else{a1.setBackgroundResource(R.drawable.ovel_red); }
		// Each class follows the same pattern: show the green marker and fare box, take the next
		// fare, and advance j; a red class neither shows a box nor uses up a fare.
		if(row.get(i).get(KEY_2A_COLOR).equals("green")){a2.setBackgroundResource(R.drawable.ovel_green);
			fare_2A_ll.setVisibility(View.VISIBLE);
			fare_2A.setText(fares.get(i).get(j));
			j=j+1;
		}
		else{a2.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_3A_COLOR).equals("green")){a3.setBackgroundResource(R.drawable.ovel_green);
			fare_3A_ll.setVisibility(View.VISIBLE);
			fare_3a.setText(fares.get(i).get(j));
			j=j+1;
		}
		else{a3.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_3E_COLOR).equals("green")){e3.setBackgroundResource(R.drawable.ovel_green);
			fare_3E_ll.setVisibility(View.VISIBLE);
			fare_3e.setText(fares.get(i).get(j));
			j=j+1;
		}
		else{e3.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_CC_COLOR).equals("green")){cc.setBackgroundResource(R.drawable.ovel_green);
		fare_CC_ll.setVisibility(View.VISIBLE);
			fare_cc.setText(fares.get(i).get(j));
			j=j+1;
		}
		else{cc.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_FC_COLOR).equals("green")){fc.setBackgroundResource(R.drawable.ovel_green);
		fare_FC_ll.setVisibility(View.VISIBLE);
			fare_fc.setText(fares.get(i).get(j));
			j=j+1;
		}
		else{fc.setBackgroundResource(R.drawable.ovel_red);}
		
		if(row.get(i).get(KEY_SL_COLOR).equals("green")){sl.setBackgroundResource(R.drawable.ovel_green);
		fare_SL_ll.setVisibility(View.VISIBLE);
			fare_sl.setText(fares.get(i).get(j));
			j=j+1;
		}
		else{sl.setBackgroundResource(R.drawable.ovel_red);}
		
		// 2S is checked last, so j is not advanced after it.
		if(row.get(i).get(KEY_2S_COLOR).equals("green")){s2.setBackgroundResource(R.drawable.ovel_green);
		fare_2S_ll.setVisibility(View.VISIBLE);
			fare_2s.setText(fares.get(i).get(j));
		}
		else{s2.setBackgroundResource(R.drawable.ovel_red);}
		
		// Because && binds tighter than ||, the speed, distance, time and pantry checks apply only
		// together with isEmpty(). The fare and details sections are therefore hidden exactly when
		// this train's fare list is empty; otherwise both show.
		if(fares.get(i).size() == 0 ||  fares.get(i) == null || fares.get(i).isEmpty() && row.get(i).get(KEY_SPEED).equals("") 
				&& row.get(i).get(KEY_DISTANCE).equals("") && row.get(i).get(KEY_TIME).equals("") 
				&& row.get(i).get(KEY_PANTRY).equals("")){
			fare_ll.setVisibility(View.GONE);
			dts_ll.setVisibility(View.GONE);
		}else{
			fare_ll.setVisibility(View.VISIBLE);
			dts_ll.setVisibility(View.VISIBLE);
		}
		// The unit is added before trim, so an empty speed shows just "Km/hr", and an empty
		// distance shows just "Km".
		speed.setText(row.get(i).get(KEY_SPEED).concat(" Km/hr").trim());
		distance.setText(row.get(i).get(KEY_DISTANCE).concat(" Km").trim());
		// Dots in the duration become colons, so "12.30" shows as "12:30 Hrs".
		time.setText(row.get(i).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());
		// Only the exact value "1" shows the pantry icon; anything else shows the no-pantry icon.
		if (row.get(i).get(KEY_PANTRY).equals("1")) {
			holder.pantry.setImageResource(R.drawable.pantry); } else {
			holder.pantry.setImageResource(R.drawable.no_pantry); }
		return view;
		}
	/**
	 * Each counter key has a preferences file of the same name, and the int is stored in it under
	 * that same key; commit writes it synchronously before the caller goes on.
	 */
	private void SavePreferences(String key, int value) {
		 SharedPreferences sharedPreferences = con.getSharedPreferences(key, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = sharedPreferences.edit();
		  editor.putInt(key, value);
		  editor.commit();
		}
		/**
		 * Returns 0 when the counter has never been saved, so a first tap always takes the direct
		 * branch.
		 */
		private int showPreferences(String key) {
			 SharedPreferences prefs = con.getSharedPreferences(key, Context.MODE_PRIVATE);
			  return prefs.getInt(key,0);
		}
		/**
		 * True only when an active network exists, is connected and is available; with no active
		 * network, getActiveNetworkInfo gives null and this returns false.
		 */
		public boolean isOnline() {
			  ConnectivityManager cm = (ConnectivityManager)con.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
			  NetworkInfo netInfo = cm.getActiveNetworkInfo();
			  return (netInfo != null && netInfo.isConnected() && netInfo.isAvailable());
		}
		/**
		 * Row cache set on the view's tag at inflation; it holds only the pantry image, which
		 * getView then reads through the tag.
		 */
		public static class ViewHolder {
		    public ImageView pantry;
		}
}
