/*
 * Binds a list of train search results to list rows: each position pairs a string map in row with
 * a fare list in fares, and getView fills in the name, running days, class fares, speed, distance,
 * time and pantry icon from them. Each row has three buttons that open live status, the timetable,
 * or a seat query dialog, passing the chosen train on through intent extras or the preferences
 * file held in prefs. A click counter per button, kept through SavePreferences and
 * showPreferences, alternates each button between opening its target at once and, when online,
 * showing a two-second progress dialog and then a Facebook interstitial. The target opens once
 * that ad is dismissed or fails to load.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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

/**
 * List adapter whose rows come from the parallel lists row and fares. Both lists must have an
 * entry at every position that getView is asked for.
 */
public class EvrotiaFindTrainResultListData extends BaseAdapter {

	/**
	 * One map per train, read through the KEY_ constants below. Values are compared with equals
	 * without a null check, so each map needs every key that getView reads.
	 */
	List<HashMap<String, String>> row ;
	/**
	 * Day keys. A value of "green" paints that day's label with the green oval, and any other
	 * value paints it red.
	 */
	final static String KEY_MON_COLOR = "Mon";
	final static String KEY_TUE_COLOR = "Tue";
	final static String KEY_WED_COLOR = "Wed";
	final static String KEY_THU_COLOR = "Thu";
	final static String KEY_FRI_COLOR = "Fri";
	final static String KEY_SAT_COLOR = "Sat";
	final static String KEY_SUN_COLOR = "Sun";
	/**
	 * Holds the text shown first in the row title and passed first in the "name-code" strings
	 * handed to other screens.
	 */
	final static String KEY_STATION = "stationname";
	/**
	 * Class keys. A value of "green" makes that class's fare row visible and consumes the next
	 * entry of this train's fare list.
	 */
	final static String KEY_1A_COLOR = "color_1a";
	final static String KEY_2A_COLOR = "color_2a";
	final static String KEY_3A_COLOR = "color_3a";
	final static String KEY_3E_COLOR = "color_3e";
	final static String KEY_CC_COLOR = "color_cc";
	final static String KEY_FC_COLOR = "color_fc";
	final static String KEY_SL_COLOR = "color_sl";
	final static String KEY_2S_COLOR = "color_2s";
	final static String KEY_DEP = "departure";
	final static String KEY_ARR = "arrivel";
	final static String KEY_SPEED = "speed";
	final static String KEY_DISTANCE = "distance";
	final static String KEY_TIME = "time";
	final static String KEY_PANTRY = "pantry";
	/**
	 * Indexed by the same position as row. Each inner list holds fares only for the classes marked
	 * "green", in the fixed class order used in getView.
	 */
	ArrayList<ArrayList<String>> fares;
	final static String KEY_TRAIN_CODE = "traincode";
	final static String KEY_TRAIN_SRCCODE = "srccode";
	final static String KEY_TRAIN_DSTCODE = "dstcode";
	final static String KEY_TRA = "travel";
	final static String KEY_DATE="date";
	final static String KEY_MONTH="month";
	/**
	 * Passed unchanged to the "cl" preference when the seat button is pressed.
	 */
	final static String KEY_CLASSES="classes";
	Context con;
	/**
	 * Shared by all three ad paths. It is reassigned on each ad-path click and dismissed by the
	 * delayed runnable.
	 */
	Dialog dialog;
	/**
	 * Reassigned on each ad-path click. onAdLoaded calls show on this field, so it shows whichever
	 * ad was assigned last.
	 */
	public InterstitialAd BhainterstitialAd;
	/**
	 * Used only when an interstitial fails to load, before the target screen opens anyway.
	 */
	Bhavil_AdService adService = new Bhavil_AdService();
	/**
	 * Hosts the seat query dialog fragment that the seat button shows.
	 */
	FragmentManager fragmentManager;


	/**
	 * These copies of the counters are refreshed from preferences on every click. The preference
	 * value, not the field, carries the state from one click to the next.
	 */
	int findTrainResultLivecount = 0;
	int findTrainResultRoutncount = 0;
	int findTrainResultSeatcount = 0;



	/**
	 * Data fields are set before the service lookups, so an exception there is printed and
	 * swallowed with row, con and fares already set.
	 */
	public EvrotiaFindTrainResultListData(Context con, List<HashMap<String, String>> row, ArrayList<ArrayList<String>> fares, FragmentManager fragmentManager) {
		try {
			this.row=row;
			this.con=con;
			this.fares = fares;
			this.fragmentManager = fragmentManager;

			// Cached so getView can inflate new rows without looking up the service each time.
			inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Shared preferences file through which the route and seat flows hand train data to
			// the next screen.
			prefs = con.getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public int getCount() {
		// The row count comes from row alone, so fares must be at least as long.
		return row.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	LayoutInflater inflater;
	SharedPreferences prefs;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View vi = convertView;
		// A recycled convertView already carries its ViewHolder tag. Only new views are inflated
		// and tagged.
		if(convertView==null){
			try {
				// Inflated with a null parent. If inflation fails the method returns early.
				vi = inflater.inflate(R.layout.evrotia_flight_recycler_view, null);
			} catch (Exception e) {
				e.printStackTrace();
				return vi;
			}
			try {
				holder = new ViewHolder();
			} catch (Exception e) {
				e.printStackTrace();
				return vi;
			}
			try {
				// The holder caches only the pantry image. Every other view is looked up again on
				// each call.
				holder.pantry = (ImageView)vi.findViewById(R.id.pantry);
				vi.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
				return vi;
			}
		}
		// Reads the holder back from the tag, whether it was set just now or when the view was
		// first created.
		holder = (ViewHolder)vi.getTag();



		// These views are found fresh each time, so a recycled row is rebound entirely from the
		// current position.
		LinearLayout dts_ll = (LinearLayout)vi.findViewById(R.id.dts_ll);
		LinearLayout fare_ll = (LinearLayout)vi.findViewById(R.id.fare_ll);
		TextView trainname = (TextView) vi.findViewById(R.id.trainname);
		TextView mon = (TextView) vi.findViewById(R.id.mon);
		TextView tue = (TextView) vi.findViewById(R.id.tue);
		TextView wed = (TextView) vi.findViewById(R.id.wed);
		TextView thu = (TextView) vi.findViewById(R.id.thu);
		TextView fri = (TextView) vi.findViewById(R.id.fri);
		TextView sat = (TextView) vi.findViewById(R.id.sat);
		TextView sun = (TextView) vi.findViewById(R.id.sun);
		TextView dep = (TextView) vi.findViewById(R.id.dep);
		TextView arr = (TextView) vi.findViewById(R.id.arr);
		TextView arr_code = (TextView) vi.findViewById(R.id.arr_code);
		TextView dep_code = (TextView) vi.findViewById(R.id.dep_code);
		TextView live_status = (TextView) vi.findViewById(R.id.Live_Status);
		TextView route = (TextView) vi.findViewById(R.id.route);
		TextView seat_Avail = (TextView) vi.findViewById(R.id.seat_availablity);
		TextView fare_1A = (TextView) vi.findViewById(R.id.fare_1A);
		TextView fare_2A = (TextView) vi.findViewById(R.id.fare_2A);
		TextView fare_3a = (TextView) vi.findViewById(R.id.fare_3a);
		TextView fare_3e = (TextView) vi.findViewById(R.id.fare_3e);
		TextView fare_cc = (TextView) vi.findViewById(R.id.fare_cc);
		TextView fare_fc = (TextView) vi.findViewById(R.id.fare_fc);
		TextView fare_sl = (TextView) vi.findViewById(R.id.fare_sl);
		TextView fare_2s = (TextView) vi.findViewById(R.id.fare_2s);
		TextView speed = (TextView) vi.findViewById(R.id.speed);
		TextView distance = (TextView) vi.findViewById(R.id.distance);
		TextView time = (TextView) vi.findViewById(R.id.time);


		LinearLayout fare_1A_ll = (LinearLayout) vi.findViewById(R.id.fare_1A_ll);
		LinearLayout fare_2A_ll = (LinearLayout) vi.findViewById(R.id.fare_2A_ll);
		LinearLayout fare_3A_ll = (LinearLayout) vi.findViewById(R.id.fare_3A_ll);
		LinearLayout fare_3E_ll = (LinearLayout) vi.findViewById(R.id.fare_3e_ll);
		LinearLayout fare_CC_ll = (LinearLayout) vi.findViewById(R.id.fare_cc_ll);
		LinearLayout fare_FC_ll = (LinearLayout) vi.findViewById(R.id.fare_fc_ll);
		LinearLayout fare_SL_ll = (LinearLayout) vi.findViewById(R.id.fare_sl_ll);
		LinearLayout fare_2S_ll = (LinearLayout) vi.findViewById(R.id.fare_2s_ll);

		// Hides every fare row first. A recycled view would otherwise keep the classes of the
		// train it showed before; only classes marked green are shown again below.
		fare_1A_ll.setVisibility(View.GONE);
		fare_2A_ll.setVisibility(View.GONE);
		fare_3A_ll.setVisibility(View.GONE);
		fare_3E_ll.setVisibility(View.GONE);
		fare_CC_ll.setVisibility(View.GONE);
		fare_FC_ll.setVisibility(View.GONE);
		fare_SL_ll.setVisibility(View.GONE);
		fare_2S_ll.setVisibility(View.GONE);

		// Each button alternates: one click opens directly, the next shows an interstitial first
		live_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The counter lives in its own preferences file named after the key, and it reads
				// 0 when nothing has been saved yet.
				findTrainResultLivecount = showPreferences("findTrainResultLivecount");
				// On a first click (stored value 0) the counter is saved as 1 and live status
				// opens directly. The next click resets it to 0 and takes the ad path. A stored
				// value above 1 matches neither branch.
				if(findTrainResultLivecount<=0){
					findTrainResultLivecount=findTrainResultLivecount+1;
					SavePreferences("findTrainResultLivecount", findTrainResultLivecount);
					Intent intent = new Intent(con, EvrotiaLiveStatusResult.class);
					// The extra is the train name, a dash, then the train code, as the route flow does.
					intent.putExtra("src", String.valueOf(row.get(position).get(KEY_STATION)) + "-" + row.get(position).get(KEY_TRAIN_CODE));
					con.startActivity(intent);


				}else if(findTrainResultLivecount == 1 ) {
					findTrainResultLivecount=0;
					SavePreferences("findTrainResultLivecount", findTrainResultLivecount);


					// Offline, the ad step is skipped and the screen opens at once.
					if (isOnline()) {

						// The Handler is created on the click thread, so the runnable runs on that
						// same thread after 2000 ms. By then the assignments to dialog below have
						// finished, even though they come after this call.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Closes the progress dialog before the interstitial starts
								// loading.
								dialog.dismiss();
								// The live status and seat buttons use the interstitial_facebook2
								// placement. The route button uses interstitial_facebook.
								BhainterstitialAd = new InterstitialAd(con, con.getResources().getString(R.string.interstitial_facebook2));
								// Set the adListener
								BhainterstitialAd.setAdListener(new InterstitialAdListener() {
									@Override
									public void onInterstitialDisplayed(Ad ad) {
										// Interstitial ad displayed callback
									}

									@Override
									public void onInterstitialDismissed(Ad ad) {
										// The user reaches live status only after closing the ad
										// or, through onError, when the ad fails to load.
										Intent intent = new Intent(con, EvrotiaLiveStatusResult.class);
										intent.putExtra("src", String.valueOf(row.get(position).get(KEY_STATION)) + "-" +row.get(position).get(KEY_TRAIN_CODE) );
										con.startActivity(intent);
									}

									@Override
									public void onError(Ad ad, AdError adError) {
										// Calls adService.createInterstitial with the context,
										// then continues to the target screen so the click still
										// leads somewhere.
										adService.createInterstitial(con);
										Intent intent = new Intent(con, EvrotiaLiveStatusResult.class);
										intent.putExtra("src", String.valueOf(row.get(position).get(KEY_STATION)) + "-" +row.get(position).get(KEY_TRAIN_CODE) );
										con.startActivity(intent);
									}

									@Override
									public void onAdLoaded(Ad ad) {
										// Loading is asynchronous, so the ad is shown only from
										// this callback once it has loaded.
										BhainterstitialAd.show();    //to show ad
									}

									@Override
									public void onAdClicked(Ad ad) {
										// Ad clicked callback
									}

									@Override
									public void onLoggingImpression(Ad ad) {
										// Ad impression logged callback
									}
								});

								BhainterstitialAd.loadAd();
							}
						}, 2000);



						// Creates the progress dialog that covers the two-second wait. It cannot
						// be cancelled by back or by an outside touch, so only the delayed
						// runnable closes it.
						dialog = new Dialog(con);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
						linearLayout.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();
						dialog.show();

					} else {

						// Offline branch: opens live status with the same "name-code" extra as the
						// other paths.
						Intent intent = new Intent(con, EvrotiaLiveStatusResult.class);
						intent.putExtra("src", String.valueOf(row.get(position).get(KEY_STATION)) + "-" + row.get(position).get(KEY_TRAIN_CODE));
						con.startActivity(intent);
					}



				}

			}
		});
		route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same alternating counter scheme as the live status button, kept in its own
				// preferences file.
				findTrainResultRoutncount = showPreferences("findTrainResultRoutncount");
				if(findTrainResultRoutncount<=0) {
					findTrainResultRoutncount=findTrainResultRoutncount+1;
					SavePreferences("findTrainResultRoutncount", findTrainResultRoutncount);

					Intent intent = new Intent(con, EvrotiaTimeTable.class);
					// The timetable screen reads the "traincode" preference, written here as the
					// KEY_STATION value, a dash, then the train code. The seat flow writes only
					// the code to the same key, so whichever flow ran last decides its value.
					prefs.edit().putString("traincode", row.get(position).get(KEY_STATION)+"-" +row.get(position).get(KEY_TRAIN_CODE)).commit();
					con.startActivity(intent);
				}else  if(findTrainResultRoutncount == 1 ) {
					findTrainResultRoutncount=0;
					SavePreferences("findTrainResultRoutncount", findTrainResultRoutncount);



					if (isOnline()) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								// The route ad uses the interstitial_facebook placement rather
								// than the "2" one.
								BhainterstitialAd = new InterstitialAd(con, con.getResources().getString(R.string.interstitial_facebook));
								// Set the adListener
								BhainterstitialAd.setAdListener(new InterstitialAdListener() {
									@Override
									public void onInterstitialDisplayed(Ad ad) {
										// Interstitial ad displayed callback
									}

									@Override
									public void onInterstitialDismissed(Ad ad) {
										Intent intent = new Intent(con, EvrotiaTimeTable.class);
										// Writes the preference again just before starting the
										// timetable, matching the direct path.
										prefs.edit().putString("traincode", row.get(position).get(KEY_STATION)+"-" +row.get(position).get(KEY_TRAIN_CODE)).commit();
										con.startActivity(intent);
									}

									@Override
									public void onError(Ad ad, AdError adError) {
										// If the ad fails, the timetable still opens after
										// adService.createInterstitial is called.
										adService.createInterstitial(con);
										Intent intent = new Intent(con, EvrotiaTimeTable.class);
										prefs.edit().putString("traincode", row.get(position).get(KEY_STATION)+"-" +row.get(position).get(KEY_TRAIN_CODE)).commit();
										con.startActivity(intent);
									}

									@Override
									public void onAdLoaded(Ad ad) {
										BhainterstitialAd.show();    //to show ad
									}

									@Override
									public void onAdClicked(Ad ad) {
										// Ad clicked callback
									}

									@Override
									public void onLoggingImpression(Ad ad) {
										// Ad impression logged callback
									}
								});
								BhainterstitialAd.loadAd();

							}
						}, 2000);

						// Same non-cancellable progress dialog as in the live status flow. The
						// delayed runnable dismisses it.
						dialog = new Dialog(con);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
						linearLayout.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();
						dialog.show();
					} else {

						// Offline branch: writes the train preference and opens the timetable with
						// no ad.
						Intent intent = new Intent(con, EvrotiaTimeTable.class);
						prefs.edit().putString("traincode", row.get(position).get(KEY_STATION)+"-" +row.get(position).get(KEY_TRAIN_CODE)).commit();
						con.startActivity(intent);
					}

				}





			}
		});
		seat_Avail.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				// The train's classes and fares, for the seat screen's fare popup.
				prefs.edit().putString("cl", row.get(position).get(KEY_CLASSES)).commit();
				// Joins this train's fares with commas, for example ["1200", "450"] becomes
				// "1200,450". This happens on every click, before the counter decides which path
				// to take.
				prefs.edit().putString("fares", TextUtils.join(",", fares.get(position))).commit();
				// Third independent counter, with the same 0-direct, 1-ad alternation as the other
				// two buttons.
				findTrainResultSeatcount = showPreferences("findTrainResultSeatcount");
				if(findTrainResultSeatcount<=0) {
					findTrainResultSeatcount=findTrainResultSeatcount+1;
					SavePreferences("findTrainResultSeatcount", findTrainResultSeatcount);

					try {
						// Stores source and destination codes, train code, name, day and month
						// under fixed keys for the seat query dialog to read.
						prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
						prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
						prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
						prefs.edit().putString("trainname", row.get(position).get(KEY_STATION)).commit();
						prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
						prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
						// "withclass" set to "no" and "tag" set to "seat" go along with the train
						// data to the seat query dialog.
						prefs.edit().putString("withclass", "no").commit();
						prefs.edit().putString("tag", "seat").commit();
						// The dialog fragment is shown through the adapter's fragmentManager. Any
						// exception while writing or showing is swallowed, so the click then has
						// no visible effect.
						EvrotiaDialogFragmentSeatQueryWithClass.newInstance(con)
								.show(fragmentManager, "Sample Fragment");
					}catch(Exception e){

					}

				}else if(findTrainResultSeatcount == 1 ) {
					// Resets the counter so that the following click takes the direct path again.
					findTrainResultSeatcount=0;
					SavePreferences("findTrainResultSeatcount", findTrainResultSeatcount);


					// Offline, the same preference writes and dialog happen with no ad step.
					if (isOnline()) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								// The seat button reuses the interstitial_facebook2 placement,
								// like live status.
								BhainterstitialAd = new InterstitialAd(con, con.getResources().getString(R.string.interstitial_facebook2));
								// Set the adListener
								BhainterstitialAd.setAdListener(new InterstitialAdListener() {
									@Override
									public void onInterstitialDisplayed(Ad ad) {
										// Interstitial ad displayed callback
									}

									@Override
									public void onInterstitialDismissed(Ad ad) {
										try {
											// Same preference writes as the direct path, so the
											// dialog sees the same data whichever way it was
											// reached.
											prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
											prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
											prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
											prefs.edit().putString("trainname", row.get(position).get(KEY_STATION)).commit();
											prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
											prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
											prefs.edit().putString("withclass", "no").commit();
											prefs.edit().putString("tag", "seat").commit();

											EvrotiaDialogFragmentSeatQueryWithClass.newInstance(con)
													.show(fragmentManager, "Sample Fragment");

										}catch(Exception e){
										}
									}

									@Override
									public void onError(Ad ad, AdError adError) {
										// On a load error, adService.createInterstitial is called
										// and the seat dialog is still shown.
										adService.createInterstitial(con);

										try {
											prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
											prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
											prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
											prefs.edit().putString("trainname", row.get(position).get(KEY_STATION)).commit();
											prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
											prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
											prefs.edit().putString("withclass", "no").commit();
											prefs.edit().putString("tag", "seat").commit();
											EvrotiaDialogFragmentSeatQueryWithClass.newInstance(con)
													.show(fragmentManager, "Sample Fragment");

										}catch(Exception e){
										}
									}

									@Override
									public void onAdLoaded(Ad ad) {
										BhainterstitialAd.show();    //to show ad
									}

									@Override
									public void onAdClicked(Ad ad) {
										// Ad clicked callback
									}

									@Override
									public void onLoggingImpression(Ad ad) {
										// Ad impression logged callback
									}
								});

								BhainterstitialAd.loadAd();


							}
						}, 2000);


						dialog = new Dialog(con);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
						linearLayout.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();
						dialog.show();

					} else {
						// Offline branch: same writes and dialog as the direct path.
						try {
							prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
							prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
							prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
							prefs.edit().putString("trainname", row.get(position).get(KEY_STATION)).commit();
							prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
							prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
							prefs.edit().putString("withclass", "no").commit();
							prefs.edit().putString("tag", "seat").commit();
							EvrotiaDialogFragmentSeatQueryWithClass.newInstance(con)
									.show(fragmentManager, "Sample Fragment");

						}catch(Exception e){

						}
					}


				}





			}
		});


		// Title is the KEY_STATION value, " - ", then the train code, for example "Express -
		// 12345".
		trainname.setText(row.get(position).get(KEY_STATION)+" - " +row.get(position).get(KEY_TRAIN_CODE));
		// Compares with "green" exactly, so any other value, including an empty string, gives the
		// red oval.
		if(row.get(position).get(KEY_MON_COLOR).equals("green")){
			mon.setBackgroundResource(R.drawable.ovel_green);
		}else{
			mon.setBackgroundResource(R.drawable.ovel_red);
		}
		if(row.get(position).get(KEY_TUE_COLOR).equals("green")){
			tue.setBackgroundResource(R.drawable.ovel_green);
		}else{
			tue.setBackgroundResource(R.drawable.ovel_red);
		}
		if(row.get(position).get(KEY_WED_COLOR).equals("green")){
			wed.setBackgroundResource(R.drawable.ovel_green);
		}else{
			wed.setBackgroundResource(R.drawable.ovel_red);
		}
		if(row.get(position).get(KEY_THU_COLOR).equals("green")){
			thu.setBackgroundResource(R.drawable.ovel_green);
		}else{
			thu.setBackgroundResource(R.drawable.ovel_red);
		}
		if(row.get(position).get(KEY_FRI_COLOR).equals("green")){
			fri.setBackgroundResource(R.drawable.ovel_green);
		}else{
			fri.setBackgroundResource(R.drawable.ovel_red);
		}
		if(row.get(position).get(KEY_SAT_COLOR).equals("green")){
			sat.setBackgroundResource(R.drawable.ovel_green);
		}else{
			sat.setBackgroundResource(R.drawable.ovel_red);
		}
		if(row.get(position).get(KEY_SUN_COLOR).equals("green")){
			sun.setBackgroundResource(R.drawable.ovel_green);
		}else{
			sun.setBackgroundResource(R.drawable.ovel_red);
		}

		// fares hold one entry per available class, in the order checked below
		int count =0;
		// Worked example: with only 2A and SL green and fares ["800", "300"], 2A takes index 0,
		// count becomes 1, and SL takes index 1. The fare list must hold at least as many entries
		// as there are green classes.
		if(row.get(position).get(KEY_1A_COLOR).equals("green")){

			fare_1A_ll.setVisibility(View.VISIBLE);
			fare_1A.setText(fares.get(position).get(count) );
			// count is 0 on entry here, so setting it to 1 is the same as adding one.
			count = 1;


		}
		if(row.get(position).get(KEY_2A_COLOR).equals("green")){

			fare_2A_ll.setVisibility(View.VISIBLE);
			fare_2A.setText(fares.get(position).get(count) );
			count = count+1;

		}
		if(row.get(position).get(KEY_3A_COLOR).equals("green")){

			fare_3A_ll.setVisibility(View.VISIBLE);
			fare_3a.setText(fares.get(position).get(count) );
			count = count+1;

		}
		if(row.get(position).get(KEY_3E_COLOR).equals("green")){

			fare_3E_ll.setVisibility(View.VISIBLE);
			fare_3e.setText(fares.get(position).get(count) );
			count = count+1;

		}
		if(row.get(position).get(KEY_CC_COLOR).equals("green")){

			fare_CC_ll.setVisibility(View.VISIBLE);
			fare_cc.setText(fares.get(position).get(count) );
			count = count+1;

		}
		if(row.get(position).get(KEY_FC_COLOR).equals("green")){

			fare_FC_ll.setVisibility(View.VISIBLE);
			fare_fc.setText(fares.get(position).get(count) );
			count = count+1;

		}
		if(row.get(position).get(KEY_SL_COLOR).equals("green")){

			fare_SL_ll.setVisibility(View.VISIBLE);
			fare_sl.setText(fares.get(position).get(count) );
			count = count+1;

		}
		if(row.get(position).get(KEY_2S_COLOR).equals("green")){

			fare_2S_ll.setVisibility(View.VISIBLE);
			// 2S is checked last, so count is not advanced after it.
			fare_2s.setText(fares.get(position).get(count) );

		}


		// Java binds && tighter than ||, so the speed, distance, time and pantry tests only join
		// the isEmpty test. In effect both sections are hidden exactly when this train's fare list
		// is empty.
		if(fares.get(position).size()==0 ||fares.get(position)==null||fares.get(position).isEmpty()
				&&row.get(position).get(KEY_SPEED).equals("")
				&&row.get(position).get(KEY_DISTANCE).equals("")
				&&row.get(position).get(KEY_TIME).equals("")
				&&row.get(position).get(KEY_PANTRY).equals("")
				){
			fare_ll.setVisibility(View.GONE);
			dts_ll.setVisibility(View.GONE);
		}else{
			fare_ll.setVisibility(View.VISIBLE);
			dts_ll.setVisibility(View.VISIBLE);
		}


		// Appends the unit and trims. A value of "75" shows "75 Km/hr", while an empty value shows
		// just "Km/hr" because trim strips the leading space.
		speed.setText(row.get(position).get(KEY_SPEED).concat(" Km/hr").trim());
		distance.setText(row.get(position).get(KEY_DISTANCE).concat(" Km").trim());
		// Dots become colons before the unit is added, so "12.30" shows as "12:30 Hrs".
		time.setText(row.get(position).get(KEY_TIME).replace(".",":").concat(" Hrs").trim());
		// Only the exact string "1" gives the pantry icon. Any other value gives the no-pantry
		// icon.
		if(row.get(position).get(KEY_PANTRY).equals("1")){
			holder.pantry.setImageResource(R.drawable.pantry);
		}else{
			holder.pantry.setImageResource(R.drawable.no_pantry);
		}


		// Departure and arrival texts are copied as they are, with no formatting.
		dep.setText(row.get(position).get(KEY_DEP));
		arr.setText(row.get(position).get(KEY_ARR));
		dep_code.setText(row.get(position).get(KEY_TRAIN_DSTCODE));
		arr_code.setText(row.get(position).get(KEY_TRAIN_SRCCODE));

		return vi;

	}
	/**
	 * Returns true only when there is an active network that reports both connected and available.
	 * A null network info gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) con.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// All three checks must pass for the ad path to be taken.
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}


	/**
	 * Holds only the pantry image view, cached per inflated row through the view tag.
	 */
	class ViewHolder {
		ImageView pantry;

	}

	/**
	 * Each key gets its own private preferences file with the same name as the key. Commit writes
	 * synchronously, so the next click reads the new value.
	 */
	private void SavePreferences(String key, int value) {
		// The file name and the int key are the same string, for example
		// "findTrainResultSeatcount" in both places.
		SharedPreferences sharedPreferences = con.getSharedPreferences(key, con.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}



	/**
	 * Reads the counter saved by SavePreferences from the file of the same name.
	 */
	private int showPreferences(String key) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(key,
				con.MODE_PRIVATE);

		// Returns 0 when nothing has been saved, so a first-ever click takes the direct path.
		return sharedPreferences.getInt(key, 0);

	}



}
