/*
 * Shows seat availability for a train, class, quota and journey date that are read from shared
 * preferences, fetched in a background task and listed by date. onCreate opens the station
 * database and, when a mobile or Wi-Fi network is connected, starts the jsonstr task. Its
 * onPreExecute builds the query from preferences, doInBackground fetches the JSON and parses it
 * into parallel date and status lists, and onPostExecute shows either a server-error dialog or
 * those lists through SeatCustomAdapter. Each successful load also appends its dates to date_np,
 * whose last entry the next and previous buttons use to start a new query. The route, ticket, next
 * and previous buttons each keep a counter in their own preferences file. One tap acts at once;
 * the following tap, when online, first shows a two-second progress dialog and an interstitial ad,
 * then acts once the ad is dismissed or fails.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.db.DataAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvrotiaSeatQueryResult extends EvrotiaBaseActivity  {
	 static final String KEY_DATE = "date";
	DataAdapter dataAdapter;
	ListView list;
	AVLoadingIndicatorView p1;
	/**
	 * queryDate holds the journey date as dd-MM-yyyy. nextclick and preclick write it, and jsonstr
	 * rebuilds it from the "day", "month" and "year" preferences before sending it.
	 */
	String src,queryDate;
	LinearLayout ll1;
	/**
	 * Holds every date loaded so far as yyyy-MM-dd, in first-load order. As a set it ignores
	 * repeats, so a date fetched again keeps its first position. Its last element is the start
	 * date used by nextclick and preclick.
	 */
	Set<String> date_np = new LinkedHashSet<String>();
	TextView train,date,from,to;
	Button route;
	/**
	 * This is the progress dialog for the two-second ad delay. Each ad-showing tap replaces it,
	 * and both the delayed runnable and onDestroy dismiss whichever one is current.
	 */
	Dialog dialog;
	/**
	 * Created on the UI thread, so posted runnables run on that thread. onDestroy clears it so
	 * that no delayed ad runnable fires after the screen is gone.
	 */
	Handler handler = new Handler();
	String trainname=null;
	Context activityContext;
	public InterstitialAd BhainterstitialAd;
	Bhavil_AdService adService = new Bhavil_AdService();
	/**
	 * These four fields only copy values read from the per-key preferences files, which are what
	 * decide the next tap's path.
	 */
	int seatQueryroutcount=0;
	int seatQueryticketcount=0;
	int seatQueryprecount=0;
	int seatQueryNextcount=0;
	
	 /**
	  * Counts the device as online only if the mobile or the Wi-Fi network reports connected. A
	  * null context, a missing service or both infos null give false. networkconn uses this check,
	  * while the buttons use isOnline.
	  */
	 public static final boolean isNetworkConnected(final Context context) {
   		  if ( context == null ) return false;

   		  final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
   		  if ( connectivityManager == null ) return false;

   		  final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
   		  final NetworkInfo wifi   = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI  );

   		  boolean isMobileConnected = false;
   		  boolean isWifiConnected   = false;

   		  if ( mobile != null ) isMobileConnected = mobile.isConnected();
   		  if ( wifi != null   ) isWifiConnected   = wifi  .isConnected();

   		  return ( isMobileConnected || isWifiConnected );

   		}  
/**
 * This is the shared preferences file "com.evrotia.trainstatuslivenew.irctc". It holds the query
 * keys ("traincode", "trainname", "day", "month", "year", "classopt", "quata", "srccode",
 * "dstcode") and the fare lists.
 */
SharedPreferences prefs;
	 

	@Override
	protected void onDestroy() {
	    // Removes the pending two-second ad runnable. Without this it could dismiss a dialog and
	    // build an ad for a destroyed activity.
	    handler.removeCallbacksAndMessages(null);
	    if (dialog != null) dialog.dismiss();
	    super.onDestroy();
	}

	 @Override
	 public void onResume() {
			super.onResume();
	
		};
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evrotia_seatresult);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);  
		 getSupportActionBar().setTitle("Seat Availablity");     
		 AVLoadingIndicatorView adLoader = (AVLoadingIndicatorView) findViewById(R.id.avi);
	     adLoader.smoothToShow();
		
      	 LinearLayout startAdLayout = (LinearLayout)findViewById(R.id.ll_startad);
 		 RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.native_banner_ad_container);
	 	 // Fills the top banner container with a native banner ad. The loader view is shown first
	 	 // and is handed to the ad service together with the layouts.
	 	 adService.nativeBannerAds(EvrotiaSeatQueryResult.this,adContainer,adLoader,startAdLayout);
		activityContext = this;
		ll1=(LinearLayout)findViewById(R.id.ll1);
	    train=(TextView)findViewById(R.id.trainname);
	    date=(TextView)findViewById(R.id.traindate);
	    from=(TextView)findViewById(R.id.from);
	    to=(TextView)findViewById(R.id.to);
       route=(Button)findViewById(R.id.route);
		list = (ListView)findViewById(R.id.list);
		 p1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		// The database has to be created and opened before networkconn starts the task, because
		// onPreExecute looks up station names through it.
		dataAdapter=new DataAdapter(this);
		dataAdapter.createDatabase();
		dataAdapter.open(); 
		prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);
		// Called last, after every view is bound, because the task's onPostExecute writes into
		// train, date, from, to, list and p1.
		networkconn();
		
	}
	public void route_data(View v) {
		 // A stored 0 (or no stored value) opens the timetable at once and stores 1. A stored 1
		 // stores 0 and routes the tap through the ad. Together these make every second tap show
		 // an ad.
		 seatQueryroutcount = showPreferences("seatQueryroutcount");
		 if(seatQueryroutcount<=0) {
			 seatQueryroutcount=seatQueryroutcount+1;
			 SavePreferences("seatQueryroutcount", seatQueryroutcount);
			 // Rewrites "traincode" as "name-code" in the shared file before opening the
			 // timetable. This screen's reads of "traincode" keep only the number after the last
			 // "-", so later taps and queries still use the bare train number.
			 prefs.edit().putString("traincode",prefs.getString("trainname", "").trim()+"-"+prefs.getString("traincode", "").replaceAll(".*-", "").trim()).commit();
		      startActivity(new Intent(EvrotiaSeatQueryResult.this, EvrotiaTimeTable.class));
		} else if (seatQueryroutcount==1) {
			seatQueryroutcount=0;
			 SavePreferences("seatQueryroutcount", seatQueryroutcount);
			 if (isOnline()) {
				 
				 // The runnable runs two seconds later on the UI thread. The dialog field is
				 // assigned below, before the runnable runs, so dialog.dismiss() finds the new
				 // dialog.
				 handler.postDelayed(new Runnable() {
				 @Override
				 public void run() {
					 dialog.dismiss();
					
							// The ad is built with the activity context and this button's ad unit
							// string, and its listener decides when the timetable opens.
							BhainterstitialAd = new InterstitialAd(EvrotiaSeatQueryResult.this, getResources().getString(R.string.interstitial_facebook));
							 BhainterstitialAd.setAdListener(new InterstitialAdListener() {

					                @Override
					                public void onInterstitialDismissed(Ad ad) {

					                	prefs.edit().putString("traincode",prefs.getString("trainname", "").trim()+"-"+prefs.getString("traincode", "").replaceAll(".*-", "").trim()).commit();
										startActivity(new Intent(EvrotiaSeatQueryResult.this, EvrotiaTimeTable.class));
					                   	
					                	
					                }

					                // A failed ad load asks the ad service to prepare an
					                // interstitial and still opens the timetable, so the tap is
					                // never lost.
					                @Override
					                public void onError(Ad ad, AdError adError) {

					                	adService.createInterstitial(EvrotiaSeatQueryResult.this);
					                	prefs.edit().putString("traincode",prefs.getString("trainname", "").trim()+"-"+prefs.getString("traincode", "").replaceAll(".*-", "").trim()).commit();
										startActivity(new Intent(EvrotiaSeatQueryResult.this, EvrotiaTimeTable.class));
									
					                }

					                @Override
					                public void onAdLoaded(Ad ad) {
					                	
					                	 // The ad is shown as soon as it loads; the timetable then
					                	 // opens only from onInterstitialDismissed.
					                	 BhainterstitialAd.show();
					                }

					                @Override
					                public void onAdClicked(Ad ad) {

					                }

					                @Override
					                public void onInterstitialDisplayed(Ad ad) {
					               	
					                }

									@Override
									public void onLoggingImpression(Ad arg0) {
										
									}
					            });
							 BhainterstitialAd.loadAd();
				    } }, 2000);
				        // This is the non-cancelable progress dialog shown during the two-second
				        // wait. Touches outside it are ignored, so the user cannot tap again
				        // before the ad step.
				        dialog = new Dialog(this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout progressLayout=(LinearLayout)dialog.findViewById(R.id.linear1);
						progressLayout.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();  
						dialog.show();
				
				        
				         }  
			 else {
				 // When offline, the ad step is skipped and the traincode rewrite and navigation
				 // happen directly, the same as on the first tap.
				 prefs.edit().putString("traincode",prefs.getString("trainname", "").trim()+"-"+prefs.getString("traincode", "").replaceAll(".*-", "").trim()).commit();
					    startActivity(new Intent(EvrotiaSeatQueryResult.this, EvrotiaTimeTable.class));
				}
			       }
		    }
	@SuppressLint("NewApi")
	public void fare_data(View view) {

		try {
				// "cl" is the train's comma-separated class list and "fares" its fares, both stored
				// by the train list's seat button. Exceptions here are ignored, so a missing
				// fragment simply does not appear.
				ArrayList<String> classList = new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString("cl", null),",")));
				ArrayList<String> fareList = new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString("fares", null),",")));
				EvrotiaDialogFragmentFareQuery fragment = EvrotiaDialogFragmentFareQuery.newInstance(activityContext, classList, fareList);
				fragment.show(getSupportFragmentManager(), "Sample Fragment");
		} catch (Exception e) {
		}
		
	}
/**
 * Works like route_data with its own counter file and a different ad unit string, but the target
 * is the login page and "traincode" is not rewritten.
 */
public void ticket_data(View v) {
	
	  seatQueryticketcount = showPreferences("seatQueryticketcount");
	  if(seatQueryticketcount<=0) {
		  seatQueryticketcount=seatQueryticketcount+1;
		 
		  SavePreferences("seatQueryticketcount", seatQueryticketcount);
			startActivity(new Intent(EvrotiaSeatQueryResult.this,EvrotiaLoginpage.class)); 
	  } else  if (seatQueryticketcount==1) {
		  seatQueryticketcount=0;
		 
		  SavePreferences("seatQueryticketcount", seatQueryticketcount);
		  if (isOnline()) {
		
			 handler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 dialog.dismiss();
				
						BhainterstitialAd = new InterstitialAd(EvrotiaSeatQueryResult.this, getResources().getString(R.string.interstitial_facebook2));
						BhainterstitialAd.setAdListener(new InterstitialAdListener() {

							@Override
							public void onInterstitialDismissed(Ad ad) {

								startActivity(new Intent(EvrotiaSeatQueryResult.this,EvrotiaLoginpage.class));  	
				                
							}

							@Override
							public void onError(Ad ad, AdError adError) {
								
								adService.createInterstitial(EvrotiaSeatQueryResult.this);
  								startActivity(new Intent(EvrotiaSeatQueryResult.this,EvrotiaLoginpage.class));  	
              
								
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

							@Override
							public void onLoggingImpression(Ad arg0) {
								
							}
						});
			 BhainterstitialAd.loadAd();
		    } }, 2000);
		        dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.bhavil_custom_progressdialog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				LinearLayout progressLayout=(LinearLayout)dialog.findViewById(R.id.linear1);
				progressLayout.setVisibility(View.VISIBLE);
				AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
				avi.smoothToShow();  
				dialog.show();
		
		        
		         }  
		  
		  else {
				
					startActivity(new Intent(EvrotiaSeatQueryResult.this,EvrotiaLoginpage.class));  
			 }
	  }
	}
	/**
	 * Steps the query forward from the last loaded date. It alternates between acting directly and
	 * going through the ad step, using the "seatQueryNextcount" counter file.
	 */
	public void next(View v) { 
		 seatQueryNextcount = showPreferences("seatQueryNextcount");
		 if(seatQueryNextcount<=0) {
			 seatQueryNextcount=seatQueryNextcount+1;
			 SavePreferences("seatQueryNextcount", seatQueryNextcount);
			 nextclick(v); 
		 }
		 else  if (seatQueryNextcount==1) {
			 seatQueryNextcount=0;
			 SavePreferences("seatQueryNextcount", seatQueryNextcount);
			 if (isOnline()) {
				 
				 handler.postDelayed(new Runnable() {
				 @Override
				 public void run() {
					 dialog.dismiss();
					
							BhainterstitialAd = new InterstitialAd(EvrotiaSeatQueryResult.this, getResources().getString(R.string.interstitial_facebook));
							 BhainterstitialAd.setAdListener(new InterstitialAdListener() {

					                @Override
					                public void onInterstitialDismissed(Ad ad) {

					                	nextclick(v); 
					                   	
					                	
					                }

					                @Override
					                public void onError(Ad ad, AdError adError) {

					                	adService.createInterstitial(EvrotiaSeatQueryResult.this);
					                	nextclick(v); 
									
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

									@Override
									public void onLoggingImpression(Ad arg0) {
										
									}
					            });
							 BhainterstitialAd.loadAd();
				    } }, 2000);
				        dialog = new Dialog(this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout progressLayout=(LinearLayout)dialog.findViewById(R.id.linear1);
						progressLayout.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();  
						dialog.show();
				
				        
				         }   
				 else {
					 nextclick(v); 
				   }
		   }
	 }
	/**
	 * Takes the last entry of date_np as the new journey date and reloads. Exceptions are
	 * swallowed, so an empty date_np (selectedDate null) simply does nothing.
	 */
	public void nextclick(View v) { 
		try {
		String selectedDate = null;
		// A LinkedHashSet has no last-element accessor, so the loop walks it and keeps the final
		// value.
		for (String s : date_np) {
			selectedDate = s;
		}
		String[] dateParts = selectedDate.split("-");
		
		 // Parsing drops leading zeros, so "05" is stored in preferences as "5". jsonstr pads it
		 // again when it rebuilds the date.
		 String day =String.valueOf(Integer.parseInt(dateParts[2]));
		 String month =String.valueOf(Integer.parseInt(dateParts[1]));
		 String year = dateParts[0];
	     prefs.edit().putString("day", day).commit();
	     prefs.edit().putString("month", month).commit();
	  	 prefs.edit().putString("year", year).commit();
	  
		// One-digit parts are padded to two, so "5" becomes "05" and queryDate takes the form
		// dd-MM-yyyy.
		if(day.trim().length()<2) {
			day="0"+day;
		}
		 	if(month.trim().length()<2) {
		 		month="0"+month;
				}
		 	queryDate=day+"-"+month+"-"+year; 
			// From Honeycomb on, the task runs on the thread-pool executor so that several loads
			// can run side by side. Older versions use plain execute().
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			     jsonstr task = new jsonstr();
			     task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			}
			else{
				jsonstr task = new jsonstr();
				task.execute();
			}
			 
		} catch (Exception e) {
		}
		
	} 
	/**
	 * Mirrors next with the "seatQueryprecount" counter file and a different ad unit string,
	 * ending in preclick.
	 */
	public void prev(View v) {
		 seatQueryprecount = showPreferences("seatQueryprecount");
		 if(seatQueryprecount<=0) {
			 seatQueryprecount=seatQueryprecount+1;
			 SavePreferences("seatQueryprecount", seatQueryprecount);
			 preclick(v); 
		 } else  if (seatQueryprecount==1) {
			 seatQueryprecount=0;
			 SavePreferences("seatQueryprecount", seatQueryprecount);
			 if (isOnline()) {
				 
				 handler.postDelayed(new Runnable() {
				 @Override
				 public void run() {
					 dialog.dismiss();
					
							BhainterstitialAd = new InterstitialAd(EvrotiaSeatQueryResult.this, getResources().getString(R.string.interstitial_facebook2));
							 BhainterstitialAd.setAdListener(new InterstitialAdListener() {

					                @Override
					                public void onInterstitialDismissed(Ad ad) {

					                	preclick(v); 	
									  
					                	
					                }

					                @Override
					                public void onError(Ad ad, AdError adError) {

					                	adService.createInterstitial(EvrotiaSeatQueryResult.this);
					                	preclick(v); 	
									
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

									@Override
									public void onLoggingImpression(Ad arg0) {
										
									}
					            });
							 BhainterstitialAd.loadAd();
				    } }, 2000);
				        dialog = new Dialog(this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.bhavil_custom_progressdialog);
						dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						LinearLayout progressLayout=(LinearLayout)dialog.findViewById(R.id.linear1);
						progressLayout.setVisibility(View.VISIBLE);
						AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
						avi.smoothToShow();  
						dialog.show();
				
				        
				         }   
				 else {
					 preclick(v); 	
				   }
		   }
	 }
	/**
	 * Steps back by dropping the last ten loaded dates and querying from the new last date. For
	 * example, with 12 entries, start is 11 and end is 1, so indices 11 down to 2 are removed.
	 * That leaves 2 entries, and the second one becomes the new start.
	 */
	public void preclick(View v) {
		try { 
			// With ten or fewer dates there is nothing to drop below the first load, so only the
			// toast is shown.
			if(date_np.size()>10) { 
				ArrayList<String> requests = new ArrayList<String>();
				requests.addAll(date_np);
				
				int start=requests.size()-1; 
				int end = start-10;
				for (int i=start;i>end;i--) {
					requests.remove(i);
				}
				// Empties the set and refills it in the same order from the trimmed list, keeping
				// the insertion order that the last-element lookup depends on.
				date_np.removeAll(date_np);
				date_np.addAll(requests);
				requests.removeAll(requests);
				 
				String selectedDate = null;
				for (String s : date_np) {
					selectedDate = s;
				}
				String[] dateParts = selectedDate.split("-");
				
			String day =String.valueOf(Integer.parseInt(dateParts[2]));
			String month =String.valueOf(Integer.parseInt(dateParts[1]));
			String year = dateParts[0];
			   prefs.edit().putString("day", day).commit();
		       prefs.edit().putString("month", month).commit();
		       prefs.edit().putString("year", year).commit();
			if(day.trim().length()<2) {
				day="0"+day;
			}
			 	if(month.trim().length()<2) {
			 		month="0"+month;
					}
			 	queryDate=day+"-"+month+"-"+year; 
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				     jsonstr task = new jsonstr();
				     task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
				}
				else{
					jsonstr task = new jsonstr();
					task.execute();
				} 	
				 
			}
			else {
				Toast.makeText(activityContext, "Minimum Availability",Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Unlike nextclick, any exception here is shown to the user as a toast with the
			// exception text.
			Toast.makeText(EvrotiaSeatQueryResult.this,e.toString(),Toast.LENGTH_LONG).show();
		}
		
	}
	
	 /**
	  * The "Yes" button of the no-network alert runs the connectivity check again, which may show
	  * the alert once more.
	  */
	 class RetryClickListener implements DialogInterface.OnClickListener {
		 public void onClick(DialogInterface dialog, int id) {
		  networkconn();
		 }
		}
	
	 /**
	  * The "No" button closes the screen.
	  */
	 class ExitClickListener implements DialogInterface.OnClickListener {
		 public void onClick(DialogInterface dialog, int id) {
		  finish();
		 }
		}
		
	/**
	 * Shows a non-cancelable alert when neither mobile nor Wi-Fi is connected, and otherwise
	 * starts a seat query. It runs from onCreate, from the alert's retry button and from the error
	 * dialog's retry button.
	 */
	@SuppressLint("NewApi")
	public void networkconn() {
		 if (!isNetworkConnected (this)) {
			  final AlertDialog.Builder alertDialog = new AlertDialog.Builder(EvrotiaSeatQueryResult.this);
		   
		      final AlertDialog.Builder builder = alertDialog.setMessage("Unable to reach network"+"\n"+"\n"+"please connect your device to internet?")
		          .setCancelable(false)
		          .setPositiveButton("Yes",
		              new RetryClickListener())
		          .setNegativeButton("No",
		              new ExitClickListener());

		        final AlertDialog alert = alertDialog.create();
		        alert.show();
				 
		  } else {
			  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				     jsonstr task = new jsonstr();
				     task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
				}
				else{
					jsonstr task = new jsonstr();
					task.execute();
				}   
			
			} 
		}
	/**
	 * Loads seat availability for the query stored in preferences. failed is set on failure, and
	 * onPostExecute uses it to pick between the error dialog and the result list.
	 */
	public class jsonstr extends AsyncTask<String, Integer, String> {
		/**
		 * Read in onPostExecute. doInBackground sets it on a null response, on an "errorMessage"
		 * key or on any exception.
		 */
		boolean failed = false;
		/**
		 * Parallel lists: index i of sa_date (yyyy-MM-dd, or null if conversion failed) pairs with
		 * index i of sa_status. Each task starts with empty lists, so the screen shows only that
		 * load's rows.
		 */
		ArrayList<String> sa_date = new ArrayList<String>();
		ArrayList<String> sa_status = new ArrayList<String>();
		String url_trainno,url_train_name,url_source_code,url_source_name,url_destination_code,url_destination_name,url_class,url_quota;
		String day,month;
		  @Override 
	      protected void onPreExecute() {
	      	super.onPreExecute();
	      	p1.setVisibility(View.VISIBLE);
	      	 // Keeps only what follows the last "-", so both "name-12345" and "12345" give
	      	 // "12345".
	      	 url_trainno = prefs.getString("traincode","12963").replaceAll(".*-", "").trim();
	      	 url_train_name = prefs.getString("trainname","").trim();
	   		
	   		
	   		// An empty "day" leaves the day field unset. Otherwise a one-digit day is padded, so
	   		// "7" becomes "07".
	   		if(prefs.getString("day", "").trim().equalsIgnoreCase("")) {
	   		  	
	   		} else { 
				// A value of 10 or more, or one already two characters long such as "05", is used
				// unchanged. Anything else gets a leading zero.
				if (Integer.parseInt(prefs.getString("day", ""))>=10 || prefs.getString("day", "").length()>=2 ) {
					try {
						day=prefs.getString("day", "");
					} catch (Exception e) {
						return;
					}
				}
				else {
					day="0"+prefs.getString("day", "");
				}
	      	
	   		    }
	   		
	   		// The same padding for the month: "3" becomes "03", and "11" stays as it is.
	   		if (Integer.parseInt(prefs.getString("month", ""))<10&&prefs.getString("month", "").length()<2) {
				month="0"+prefs.getString("month", "");
			  
			} else {
				month=prefs.getString("month", "");
				
			}
	   		
	   		 url_class = prefs.getString("classopt","").trim();
	   		 url_quota = prefs.getString("quata","").trim();
	   		// Rebuilds queryDate as dd-MM-yyyy, replacing whatever nextclick or preclick stored.
	   		// The stored "day", "month" and "year" therefore decide the date that is sent.
	   		queryDate =day.trim() + "-" +month.trim() + "-" +prefs.getString("year", "").trim();
	   		url_source_code = prefs.getString("srccode","").trim();
	   	  	// If the lookup fails, the station code is shown in place of the name.
	   	  	try {
	   	  		url_source_name = dataAdapter.getStationnameByCode(url_source_code).trim();
			} catch (Exception e) {
				url_source_name=url_source_code.trim();
			}
	   	  	url_destination_code = prefs.getString("dstcode","").trim();
	   		try {
	   			url_destination_name = dataAdapter.getStationnameByCode(url_destination_code).trim();
			} catch (Exception e) {
				url_destination_name=url_destination_code.trim();
			} 
		 
	   	}
	   
	@Override
	protected String doInBackground(String... params) {
		try {
			
				// "12963" is used only when no "traincode" is stored. queryDate is sent as dd-MM-yyyy.
				String url = "https://api.indianrails.in/v1/seat?trainNo="+url_trainno+"&dt="+queryDate+"&sourceStation="+url_source_code.trim()+"&destinationStation="+url_destination_code.trim()+"&class="+url_class+"&quota="+url_quota;
		    	// The helper returns the body as a string; this code treats a null result as
		    	// failure further down.
		    	String response = EvrotiaHttpHandler.get(EvrotiaSeatQueryResult.this, url);
		    	JSONObject jRoot=null; 
				try {
					jRoot = new JSONObject(response);
					} catch (Exception e) {
					}
				// A body that does not parse as JSON, or one carrying "errorMessage", triggers a
				// second request to the alternate endpoint with the same parameters. That second
				// body is then used whatever it contains.
				if (jRoot==null||jRoot.has("errorMessage")) {
					 url = "https://seat-fallback.example/api/seat?trainNo="+url_trainno+"&dt="+queryDate+"&sourceStation="+url_source_code.trim()+"&destinationStation="+url_destination_code.trim()+"&class="+url_class+"&quota="+url_quota;
			    	 response = EvrotiaHttpHandler.get(EvrotiaSeatQueryResult.this, url); 
				
				}
						
			    // A null body, or one without "seatAvailability", ends in failed = true (the
			    // second case through the catch).
			    if (response != null) {
				     JSONObject js = new JSONObject(response);

				    if (js.has("errorMessage")) {
					    js.getString("errorMessage");
					    failed = true;
				    } else {
					    JSONArray jsArray = js.getJSONArray("seatAvailability");
					    for (int i = 0; i < jsArray.length(); i++) {
						   JSONObject jo = jsArray.getJSONObject(i);
						   // The service sends dates as dd-MM-yyyy. They are stored as yyyy-MM-dd
						   // so that nextclick and preclick can split them into year, month and
						   // day.
						   sa_date.add(parseDateToyyyyMMdd(jo.getString("date")));
						   sa_status.add(jo.getString("status"));

					   }
					    // Adds this load's dates to the running set that next and prev step
					    // through; duplicates from overlapping loads are ignored.
					    date_np.addAll(sa_date);
					    failed = false;

				    }
			    } else {
				    failed = true;

			    }

		 	} catch (Exception e) {
			failed = true;
			
		}
		// The result is unused. onPostExecute relies only on failed and the lists filled here.
		return null;
		 
	}
	@Override
	protected void onPostExecute(String result) {
		
		   super.onPostExecute(result);
		   
		   // On failure, the progress indicator stays visible and an error dialog with its own
		   // banner ad is shown. Any exception while building the dialog is ignored.
		   if (failed) {
		   try {
			final Dialog dialog = new Dialog(EvrotiaSeatQueryResult.this, R.style.Theme_ExitDialogBox);

		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.evrotia_servererror);
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    dialog.setCancelable(true);
		    dialog.setCanceledOnTouchOutside(false);
		    LinearLayout moreLayout=(LinearLayout)dialog.findViewById(R.id.layout_more);
		    moreLayout.setVisibility(View.VISIBLE);

		    
		    ImageView img_cloze = (ImageView)dialog.findViewById(R.id.img_cloze);
		    TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
		 
		    Button retry = (Button) dialog.findViewById(R.id.exit_rateus);
            Button exit = (Button) dialog.findViewById(R.id.exit);
		    AVLoadingIndicatorView adLoader = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
		    adLoader.smoothToShow();
	        LinearLayout startAdLayout = (LinearLayout)dialog.findViewById(R.id.ll_startad);
    		RelativeLayout adContainer = (RelativeLayout)dialog.findViewById(R.id.native_banner_ad_container);
    		Bhavil_AdService adService = new Bhavil_AdService();
    		adService.nativeBannerAds(EvrotiaSeatQueryResult.this,adContainer,adLoader,startAdLayout);
    	 
		    txt1.setText("Server is not responding. Please try again later.");
		    img_cloze.setOnClickListener(new View.OnClickListener() {

		     @Override
		     public void onClick(View v) {
		      dialog.dismiss();
		     }
		    });

		    // Retry starts a fresh check and query without dismissing this dialog.
		    retry.setOnClickListener(new View.OnClickListener() {

		     @Override
		     public void onClick(View v) {
		    	 networkconn();
		     }
		    });
		    exit.setOnClickListener(new View.OnClickListener() { 

			     @Override
			     public void onClick(View v) {
			      finish();
			     }
			    });
		    dialog.show();
		   	   } catch (Exception e) {
		   }
		   	 return;

	        }
		   
		// On success the header shows "name - number", the dd-MM-yyyy date and the station names,
		// and the rows come from this task's lists.
		try {
			SeatCustomAdapter adapter = new SeatCustomAdapter(EvrotiaSeatQueryResult.this, sa_date, sa_status,url_class);
			train.setText(url_train_name.trim()+" - "+url_trainno.trim());
			date.setText(queryDate);
			from.setText(url_source_name.trim());
			to.setText(url_destination_name.trim());
			list.setAdapter(adapter);
			p1.setVisibility(View.GONE);
			
				}	 catch (Exception e) {
			 
		}
	}
}
	 /**
	  * Builds one row per loaded date with its status and the class code. The lists are shared
	  * with the task that made the adapter.
	  */
	 private class SeatCustomAdapter extends BaseAdapter {

			private Context  activity;
			ArrayList<String> sa_date = new ArrayList<String>();
			ArrayList<String> sa_status = new ArrayList<String>();
			private LayoutInflater inflater=null;
			String class_code;
			public SeatCustomAdapter(Context  context, ArrayList<String> sa_date,ArrayList<String> sa_status,String class_code) {
				activity = context;
				this.sa_date = sa_date;
				this.sa_status = sa_status;
				this.class_code = class_code;

			}

	
			/**
			 * Returns 1 for an empty result, so that one "No Data" row is shown in place of an
			 * empty list.
			 */
			public int getCount() {
				 if (sa_date.size() <= 0)
                     return 1;
                 else
				return sa_date.size();
			}

			
			public Object getItem(int position) {
				return null;
			}

		
			public long getItemId(int position) {
				return 0;
			}

			
			/**
			 * Reuses recycled rows through the ViewHolder stored as the view's tag, so
			 * findViewById runs only when a row is first inflated.
			 */
			public View getView(int position, View vi, ViewGroup parent) {
				ViewHolder holder;
				if (vi == null) {
					inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vi = inflater.inflate(R.layout.evrotia_seatresult_row, null);

					holder = new ViewHolder();
					holder.date = (TextView) vi.findViewById(R.id.date);
					holder.status1 = (TextView) vi.findViewById(R.id.status1);
					holder.class1 = (TextView) vi.findViewById(R.id.class1);
					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}
				
				if (sa_date.size() <= 0) {
					holder.date.setText("No Data");
				} else {

					try {
						// Turns yyyy-MM-dd back into a readable "dd MMM yyyy" form using the
						// default locale.
						holder.date.setText(new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(sa_date.get(position))));
						holder.status1.setText(sa_status.get(position));
						holder.class1.setText("Class - "+class_code);

					} catch (Exception e) {
						// If the date cannot be parsed (including a null left by
						// parseDateToyyyyMMdd), the stored text is shown unchanged, with the same
						// status and class.
						holder.date.setText(sa_date.get(position));
						holder.status1.setText(sa_status.get(position));
						holder.class1.setText("Class - "+class_code);
					} 
			   }
				
				return vi;
			}

			public class ViewHolder {

				public TextView date;
				public TextView status1;
				public TextView class1;
			}
		}
	/**
	 * Current status and prediction for the same train, class and date: a "tag" other than "seat"
	 * makes the quota dialog open EvrotiaCurrentSeatQueryResult.
	 */
	public void current_data(View v) {
		prefs.edit().putString("tag", "current").commit();
		EvrotiaDialogFragmentSeatQueryWithClass.newInstance(this).show(getSupportFragmentManager(), "Sample Fragment");
	}

	/** The fare breakdown of the same train, class and quota. */
	public void farequery_data(View v) {
		startActivity(new Intent(this, EvrotiaFareQueryResult.class));
	}
	 /**
	  * Each counter key gets its own private preferences file named after the key, holding just
	  * that one int.
	  */
	 private void SavePreferences(String key, int value) { 
			SharedPreferences sharedPreferences = getSharedPreferences(key,MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	  
	 /**
	  * Returns 0 when the key's file or value is missing, which the buttons treat as "act directly
	  * next".
	  */
	 private int showPreferences(String key){
			SharedPreferences sharedPreferences = getSharedPreferences(key,MODE_PRIVATE);
			return sharedPreferences.getInt(key, 0);
		}	
	 	
		
		/**
		 * Unlike isNetworkConnected, this looks only at the active network, which must be both
		 * connected and available. The buttons use it to decide whether to try an ad.
		 */
		@Override
		public boolean isOnline() {
			ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext().getSystemService(EvrotiaSeatQueryResult.this.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
				return true;
			}
			return false;
		}
		/**
		 * Converts dd-MM-yyyy to yyyy-MM-dd with English-locale formats. Input that does not match
		 * the pattern returns null after printing the stack trace.
		 */
		public String parseDateToyyyyMMdd(String time) {

			String inputPattern = "dd-MM-yyyy";
			String outputPattern = "yyyy-MM-dd";
			SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
			SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern,  Locale.ENGLISH);

			Date date = null;
			try {
				date = inputFormat.parse(time);
				return outputFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
}
