/*
 * Lets the user pick a train from a locally stored list, then either opens coach details for it or
 * fetches its schedule and shows the platform for a chosen station. onCreate fills the
 * autocomplete from the DataAdapter cursor and restores the last input. submit_train_no uses a
 * counter kept in SharedPreferences to decide whether an interstitial ad runs first, then hands
 * off to platformEnquiryClick. That method checks the entry, derives coach_no from it and calls
 * networkconn, which starts GetSpinnerData once a Wi-Fi or mobile link is connected.
 * GetSpinnerData queues a Volley request whose listener fills the station spinner and sets the
 * selection handler that writes the details panel.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * One screen serves two modes: the boolean intent extra "coach" switches the title and makes a
 * valid pick open coach details instead of loading the schedule.
 */
public class EvrotiaPlatformEnquiry extends EvrotiaBaseActivity {
	/**
	 * Custom progress dialog shown while an interstitial is pending; the delayed runnable in
	 * submit_train_no dismisses it, or onDestroy does.
	 */
	Dialog dialog;
	/**
	 * Runs the delayed ad load; onDestroy clears its queue so a pending load cannot start after
	 * the activity is gone.
	 */
	Handler handler = new Handler();
	/**
	 * Holds "src_platform", the last submitted train text, which onCreate writes back into the
	 * input field.
	 */
	SharedPreferences prefs;
	/**
	 * coach_name is the whole chosen list entry and coach_no is the text after its last "-"; both
	 * are set in platformEnquiryClick before any schedule request reads them.
	 */
	String coach_name, coach_no, platform_details_train_station, platform_details_train_num;
	Element div;
	Document doc;
	Spinner pe_train_stations;
	AutoCompleteTextView trainInput;
	LinearLayout platform_details;
	private ProgressDialog pDialog = null;
	/**
	 * Suggestion source and also the whitelist: platformEnquiryClick rejects any input that is not
	 * an exact member of this list.
	 */
	List<String> trainList = new ArrayList<String>();
	Bhavil_AdService adService = new Bhavil_AdService();
	public InterstitialAd BhainterstitialAd;
	/**
	 * Alternates between 0 and 1 through SavePreferences, so an ad is attempted on every second
	 * submit.
	 */
	int platformEnquirycount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evrotia_platform_enquiry);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getIntent().getBooleanExtra("coach", false) ? "Coach Position" : "Platform Enquiry");

		pDialog = new ProgressDialog(this);
		prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);

		AVLoadingIndicatorView avi = findViewById(R.id.avi);
		avi.smoothToShow();

		LinearLayout ll_startad = findViewById(R.id.ll_startad);
		RelativeLayout native_banner_ad_container = findViewById(R.id.native_banner_ad_container);

		adService.nativeBannerAds(EvrotiaPlatformEnquiry.this,native_banner_ad_container,avi,ll_startad);
		pe_train_stations = ( Spinner ) this.findViewById(R.id.pe_train_stations);
		pe_train_stations.setVisibility(View.GONE);
		platform_details = (LinearLayout) this.findViewById(R.id.platform_details);
		platform_details.setVisibility(View.GONE);
		trainInput = (AutoCompleteTextView) findViewById(R.id.pe_train_no);
		// Restores the text saved under "src_platform" by platformEnquiryClick, or leaves the
		// field empty if nothing was saved.
		trainInput.setText(prefs.getString("src_platform",""));
		trainInput.setOnTouchListener(new ClearTextOnTouchListener());

		// Any failure while loading trains is swallowed, leaving trainList empty and no adapter
		// set; every later submit then fails the membership check.
		try{
			DataAdapter dataAdapter = new DataAdapter(this);
			dataAdapter.createDatabase();
			dataAdapter.open();
			Cursor dbCursor = dataAdapter.getTrainname();
			if (dbCursor != null) {
				// The do-while reads the row the cursor already points at before moving, and it
				// takes column index 4 of each row as the list entry.
				do {
					trainList.add(dbCursor.getString(4));
				} while (dbCursor.moveToNext());
				dbCursor.close();
			}
			dataAdapter.close();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, trainList);
			// Suggestions appear after one typed character.
			trainInput.setThreshold(1);
			trainInput.setAdapter(adapter);
		}catch (Exception e){}
	}


	/**
	 * Runs one schedule lookup for coach_no. Each networkconn call creates a new instance, so the
	 * label lists start fresh on every retry.
	 */
	private class GetSpinnerData extends AsyncTask<Void, Void, Void> {

		/**
		 * Index 0 holds the "Select Station" placeholder and station names follow;
		 * spinner_lable_value holds the platforms with no placeholder, so the two lists are offset
		 * by one.
		 */
		private ArrayList<String> spinner_lable = new ArrayList<String>();
		private ArrayList<String> spinner_lable_value = new ArrayList<String>();
		/**
		 * First and last station names of the schedule; they stay empty if the response has no
		 * rows.
		 */
		String from = "", to = "";
		boolean serverError = false;
		/**
		 * Replaced by the train name part of coach_name once a station is chosen.
		 */
		String platform_details_text = "No Data Available";
		TextView platform_details_title;
		TextView platform_details_from;
		TextView platform_details_to;
		TextView platform_details_trainname;
		String coach_title_text = "", coach_from_text = "", coach_to_text = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The placeholder is added before any response, which keeps it at spinner index 0.
			spinner_lable.add("Select Station");

			//Show Progress Dialog
			pDialog.setTitle("Loading data");
			pDialog.setMessage("Please wait...");
			// The loading dialog cannot be dismissed by the user; only hideDialog closes it, on
			// success, error or parse failure.
			pDialog.setCancelable(false);
			showDialog();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The chosen train number goes into the trainNum query parameter.
				String scheduleUrl = "http://railinfo.example/api/newtrainschedule?trainNum=" + coach_no;
				StringRequest req = new StringRequest(Request.Method.GET, scheduleUrl,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									// Parsing runs in Volley's response callback, which Volley
									// delivers on the main thread, so touching the spinner and
									// views here is allowed.
									JSONObject responseJson = new JSONObject(response);
									JSONArray platform_details_data = responseJson.getJSONArray("scheduleData");
									JSONObject platform_details_json;

									for(int i=0; i<platform_details_data.length(); i++)
									{
										platform_details_json = platform_details_data.getJSONObject(i);
										// Non-ASCII characters are stripped from every station
										// name before it is shown or stored.
										String stationName = platform_details_json.getString("stationName").replaceAll(
												"[^\\p{ASCII}]", "");
										spinner_lable.add(stationName);

										String platform = platform_details_json.getString("platform");
										spinner_lable_value.add(platform);

										// With a single row, i is 0 for both tests, so the first
										// branch wins and to stays empty; with three rows, row 0
										// gives from and row 2 gives to.
										if (i==0) {
											platform_details_json = platform_details_data.getJSONObject(i);
											 from = platform_details_json.getString("stationName").replaceAll(
													"[^\\p{ASCII}]", "");
										} else if (i==platform_details_data.length()-1){
											platform_details_json = platform_details_data.getJSONObject(i);
											 to = platform_details_json.getString("stationName").replaceAll(
													"[^\\p{ASCII}]", "");
										}

									}

									// The spinner becomes visible only after the whole array
									// parsed without an exception.
									pe_train_stations.setVisibility(View.VISIBLE);
									ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(EvrotiaPlatformEnquiry.this,
											R.layout.evrotia_spinner_item,spinner_lable);
									spinner_adapter.setDropDownViewResource(R.layout.evrotia_spinner_item);

									pe_train_stations.setAdapter(spinner_adapter);

									hideDialog();

									// The listener is attached after the adapter, so it reads the
									// fully filled spinner_lable and spinner_lable_value.
									pe_train_stations.setOnItemSelectedListener(new StationSelectedListener());

								} catch (Exception e) {

									// Reached on malformed JSON or a missing "scheduleData",
									// "stationName" or "platform" key; Retry reruns the whole
									// lookup through networkconn and Cancel closes the screen.
									hideDialog();
									new AlertDialog.Builder(EvrotiaPlatformEnquiry.this)
											.setTitle("Server Error")
											.setMessage("Server is not responding. Please try again later.")
											.setIcon(R.drawable.ic_notify)
											.setNegativeButton("Cancel",
													new CancelExitDialogListener())
											.setPositiveButton("Retry",
													new RetryDialogListener())
											.create().show();
								}
							}


								 // Closes the whole activity, not just the dialog.
								 class CancelExitDialogListener implements
										DialogInterface.OnClickListener {
									@Override
									public void onClick(DialogInterface dialogInterface,
														int which) {
										finish();
									}
								}

								class RetryDialogListener implements
										DialogInterface.OnClickListener {
									@Override
									public void onClick(DialogInterface dialogInterface,
														int which) {
										networkconn();

									}
								}

								class StationSelectedListener implements
										AdapterView.OnItemSelectedListener {

									@Override
									public void onItemSelected(AdapterView<?> parent,
															   View view, int position, long id) {
										try {

											// Position 0 is the placeholder; choosing it hides the
											// details panel instead of showing stale data.
											if (spinner_lable.get(position).equalsIgnoreCase("Select Station")) {

												Toast.makeText(EvrotiaPlatformEnquiry.this,
														"Please select a Station",
														Toast.LENGTH_LONG).show();

												platform_details.setVisibility(View.GONE);

											} else {

												//Show Progress Dialog
												showDialog();

												//  waiting for 1 Seconds
												Timer timer = new Timer();
												// The progress dialog shown for a selection is
												// dismissed by this TimerTask after 1000 ms, not by
												// the work finishing.
												timer.schedule(new HideDialogTimerTask(), 1000);

												platform_details_train_num = coach_no;
												// Shifts back by one to skip the placeholder:
												// position 3 picks the third station, whose platform
												// is spinner_lable_value.get(2).
												platform_details_train_station =spinner_lable_value.get(position - 1);

												platform_details.setVisibility(View.VISIBLE);

												// coach_name is an entry from the train list, and
												// the train name is the text before its last "-". If
												// there is no "-", lastIndexOf returns -1 and
												// substring throws; the empty catch below swallows
												// that and leaves the details panel half filled.
												platform_details_text = coach_name.substring(0, coach_name.lastIndexOf("-"));
												coach_from_text = from;
												coach_to_text = to;
												platform_details_title = (TextView)findViewById(R.id.platform_details_title);
												platform_details_from = (TextView) findViewById(R.id.platform_details_from);
												platform_details_to = (TextView)findViewById(R.id.platform_details_to);
												platform_details_trainname = (TextView)findViewById(R.id.platform_details_trainname);
												platform_details_title.setText(platform_details_text);
												platform_details_from.setText(coach_from_text);
												platform_details_to.setText(coach_to_text);
												// For position 2 this names the second station from
												// spinner_lable and the platform stored at
												// spinner_lable_value index 1.
												platform_details_trainname.setText("Train No. "+platform_details_train_num+" is expected on Platform No. "+ platform_details_train_station +" at "+spinner_lable.get(position));


											}

										} catch (Exception e) {
										}
									}

									private class HideDialogTimerTask extends TimerTask {
										@Override
										public void run() {
											hideDialog();
										}
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {

									}

								}

						}, new Response.ErrorListener() {

					// Network or HTTP failure: the loading dialog is hidden first so it does not
					// stay stuck behind the error dialog.
					@Override
					public void onErrorResponse(VolleyError error) {

						hideDialog();

						try {

							final Dialog dialog = new Dialog(EvrotiaPlatformEnquiry.this,
									R.style.Theme_ExitDialogBox);

							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.evrotia_servererror);
							dialog.getWindow().setLayout(
									WindowManager.LayoutParams.MATCH_PARENT,
									WindowManager.LayoutParams.WRAP_CONTENT);
							// Back dismisses the dialog but an outside tap does not.
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(false);
							LinearLayout layout_more = (LinearLayout) dialog
									.findViewById(R.id.layout_more);
							// Unhides the button row so retry and exit are offered along with the
							// message.
							layout_more.setVisibility(View.VISIBLE);
							ImageView close_button = (ImageView) dialog
									.findViewById(R.id.img_cloze);
							TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
							Button exit_rateus = (Button) dialog
									.findViewById(R.id.exit_rateus);
							Button exit = (Button) dialog.findViewById(R.id.exit);


							AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
							avi.smoothToShow();
							LinearLayout ll_startad = dialog.findViewById(R.id.ll_startad);
							RelativeLayout native_banner_ad_container = dialog.findViewById(R.id.native_banner_ad_container);
							Bhavil_AdService adService = new Bhavil_AdService();
							// The error dialog carries its own native banner, loaded into the
							// dialog's container with a fresh Bhavil_AdService.
							adService.nativeBannerAds(EvrotiaPlatformEnquiry.this,native_banner_ad_container,avi,ll_startad);

							txt1.setText("Server is not responding. Please try again later.");
							close_button
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(
												View v) {

											dialog.dismiss();
										}
									});
							exit_rateus
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Retries the whole lookup through networkconn and
											// leaves this dialog open.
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

					}

				});

				// doInBackground only enqueues the request on the shared queue under the tag
				// "obj_req" and returns; the spinner is filled in the listener above, not in
				// onPostExecute.
				EvrotiaAppController.getInstance().addToRequestQueue(req, "obj_req");

			} catch (Exception e) {

				// Covers exceptions raised while building or queueing the request and shows the
				// same error dialog as the Volley error path.
				hideDialog();

				final Dialog dialog = new Dialog(EvrotiaPlatformEnquiry.this,
						R.style.Theme_ExitDialogBox);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.evrotia_servererror);

				dialog.getWindow().setLayout(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);

				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);

				LinearLayout layout_more = (LinearLayout) dialog
						.findViewById(R.id.layout_more);
				layout_more.setVisibility(View.VISIBLE);
				ImageView close_button = (ImageView) dialog
						.findViewById(R.id.img_cloze);
				TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
				Button exit_rateus = (Button) dialog
						.findViewById(R.id.exit_rateus);
				Button exit = (Button) dialog.findViewById(R.id.exit);


				AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
				avi.smoothToShow();
				LinearLayout ll_startad = dialog.findViewById(R.id.ll_startad);
				RelativeLayout native_banner_ad_container = dialog.findViewById(R.id.native_banner_ad_container);
				Bhavil_AdService adService = new Bhavil_AdService();
				adService.nativeBannerAds(EvrotiaPlatformEnquiry.this,native_banner_ad_container,avi,ll_startad);

				txt1.setText("Server is not responding. Please try again later.");
				close_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
				exit_rateus.setOnClickListener(new View.OnClickListener() {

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
			}

			return null;
		}

		/**
		 * Runs as soon as the request has been queued, not after the response.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				// serverError is initialised to false and never set anywhere in this class, so this
				// dialog is never shown.
				if (serverError) {

					final Dialog dialog = new Dialog(EvrotiaPlatformEnquiry.this,
							R.style.Theme_ExitDialogBox);

					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.evrotia_servererror);
					dialog.getWindow().setLayout(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					LinearLayout layout_more = (LinearLayout) dialog
							.findViewById(R.id.layout_more);
					layout_more.setVisibility(View.VISIBLE);
					ImageView close_button = (ImageView) dialog
							.findViewById(R.id.img_cloze);
					TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
					Button exit_rateus = (Button) dialog
							.findViewById(R.id.exit_rateus);
					Button exit = (Button) dialog.findViewById(R.id.exit);

					AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
					avi.smoothToShow();
					LinearLayout ll_startad = dialog.findViewById(R.id.ll_startad);
					RelativeLayout native_banner_ad_container = dialog.findViewById(R.id.native_banner_ad_container);
					Bhavil_AdService adService = new Bhavil_AdService();
					adService.nativeBannerAds(EvrotiaPlatformEnquiry.this,native_banner_ad_container,avi,ll_startad);

					txt1.setText("Server is not responding. Please try again later.");
					close_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});
					exit_rateus.setOnClickListener(new View.OnClickListener() {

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
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Button handler. A stored count of 0 or less is bumped to 1 and the enquiry runs at once; a
	 * stored 1 is reset to 0 and, when online, an interstitial is shown first. So submits
	 * alternate: direct, then ad, then direct.
	 */
	public void submit_train_no(View v)
	{
		platformEnquirycount = showPreferences("platformEnquirycount");
		if(platformEnquirycount <=0){
			platformEnquirycount = platformEnquirycount + 1;
			SavePreferences("platformEnquirycount",platformEnquirycount);
			platformEnquiryClick(v);
		}else if(platformEnquirycount==1){
			platformEnquirycount = 0;
			SavePreferences("platformEnquirycount",platformEnquirycount);
			if (isOnline()){
				// The ad load is deferred by 2000 ms. dialog is assigned further down before the
				// runnable can run, so dismiss finds it set.
				handler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						dialog.dismiss();
						// The ad placement id comes from the interstitial_facebook string
						// resource.
						BhainterstitialAd = new InterstitialAd(EvrotiaPlatformEnquiry.this, getResources().getString(R.string.interstitial_facebook));
						BhainterstitialAd.setAdListener(new InterstitialAdListener() {
							@Override
							public void onInterstitialDisplayed(Ad ad) {

							}

							@Override
							public void onInterstitialDismissed(Ad ad) {
								// The enquiry continues only after the ad closes or fails to load,
								// so the user always reaches the result once the runnable runs.
								platformEnquiryClick(v);
							}

							@Override
							public void onError(Ad ad, AdError adError) {
								// On failure Bhavil_AdService.createInterstitial is called and the
								// enquiry goes ahead without this ad.
								adService.createInterstitial(EvrotiaPlatformEnquiry.this);
								platformEnquiryClick(v);
							}

							@Override
							public void onAdLoaded(Ad ad) {
								// The ad is shown as soon as it loads, which covers the custom
								// progress dialog's gap.
								BhainterstitialAd.show();
							}

							@Override
							public void onAdClicked(Ad ad) {

							}

							@Override
							public void onLoggingImpression(Ad ad) {

							}
						});
						BhainterstitialAd.loadAd();
					}
				},2000);

				// Non-cancelable progress dialog that covers the 2000 ms wait before the ad loads.
				dialog = new Dialog(EvrotiaPlatformEnquiry.this);
				// hide to default title for Dialog
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.bhavil_custom_progressdialog);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				LinearLayout ll_title =  dialog.findViewById(R.id.linear1);
				ll_title.setVisibility(View.VISIBLE);
				AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
				avi.smoothToShow();

				dialog.show();
			}else{
				// Offline, the ad step is skipped and platformEnquiryClick runs at once;
				// networkconn will then show its own no-network prompt.
				platformEnquiryClick(v);
			}
		}


	}

	/**
	 * Checks the trimmed input against trainList, derives coach_no, then branches by mode.
	 * Returning early on an unknown entry also skips saving the input.
	 */
	public void platformEnquiryClick(View v){

		if(trainList.indexOf(trainInput.getText().toString().trim())==-1){
			Toast.makeText(EvrotiaPlatformEnquiry.this, "Please select a train from the list", Toast.LENGTH_LONG).show();
			return ;
		}else{
			coach_name = trainInput.getText().toString().trim();
		}

		if (coach_name.length()>=5) {

			// Takes the text after the last "-", trimmed: "Some Express - 12301" gives "12301".
			// With no "-" lastIndexOf is -1, so the whole entry becomes coach_no.
			coach_no = coach_name.substring(coach_name.lastIndexOf("-")+1, coach_name.length()).trim();

			// Opened as Coach Position, the picked train goes to its coach order instead.
			if (getIntent().getBooleanExtra("coach", false)) {
				// The train is passed on under the extras "coach_no" and "coach_name"; no schedule
				// request is made in this mode.
				startActivity(new Intent(this, EvrotiaCoachLocatorDetails.class).putExtra("coach_no", coach_no).putExtra("coach_name", coach_name));
			} else
			//Train Schedule Data
			networkconn();

		}else{
			Toast.makeText(EvrotiaPlatformEnquiry.this, "Please select a Train from the List", Toast.LENGTH_LONG).show();
		}
		// Saved for any listed entry, including one too short to pass the length check.
		prefs.edit().putString("src_platform", trainInput.getText().toString()).commit();
	}

	// Storing the count/data into SharedPreferences
	private void SavePreferences(String key, int value) {
		SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Returns 0 when the key was never written, which submit_train_no treats as the first submit.
	 */
	private int showPreferences(String key){
		SharedPreferences sharedPrefs = getSharedPreferences(key, MODE_PRIVATE);
		int value = sharedPrefs.getInt(key,0);
		return value;
	}

	@Override
	public boolean isOnline() {
		ConnectivityManager cm =  (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Entry point for every lookup and retry. It checks Wi-Fi and mobile state through
	 * isNetworkConnected, not isOnline. "Yes" loops back here and "No" closes the activity.
	 */
	public void networkconn(){
		if (!isNetworkConnected(this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes", new RetryNetworkDialogListener())
					.setNegativeButton("No", new ExitNetworkDialogListener());

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			//Train Schedule Data
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// On API 11 and later the task goes to the thread pool rather than the default
				// serial executor, so a retry does not queue behind an earlier task.
				new GetSpinnerData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//Asynctask
			}else{
				new GetSpinnerData().execute();//Asynctask
			}
		}
	}

	class RetryNetworkDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			networkconn();
		}
	}

	class ExitNetworkDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			finish();
		}
	}

	/**
	 * Returns true if either the Wi-Fi or the mobile network reports connected; a null context,
	 * manager or per-type info counts as not connected.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager mgrConn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgrConn == null)
			return false;
		NetworkInfo netWifi = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo netMobile = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifiNet;
		if (netWifi == null)
			wifiNet = false;
		else
			wifiNet = netWifi.isConnected();
		boolean mobileNet;
		if (netMobile == null)
			mobileNet = false;
		else
			mobileNet = netMobile.isConnected();
		return (wifiNet || mobileNet);
	}

	/**
	 * Both helpers check isShowing first, so repeated show or hide calls from the several paths
	 * above do nothing extra.
	 */
	private void showDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}


	/**
	 * Expects a right-hand compound drawable on the field; index 2 of getCompoundDrawables is the
	 * right one. With a 600 px wide field and a 48 px drawable, a touch down at x 552 or more
	 * clears the text and consumes the event.
	 */
	class ClearTextOnTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// a touch on the right-hand drawable clears the text
				if (event.getX() >= (trainInput.getWidth() - trainInput.getCompoundDrawables()[ 2
						].getBounds().width())) {
					trainInput.getText().clear();
					return true;
				}
			}
			// Other touches fall through so normal editing and the suggestion popup keep working.
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the delayed ad runnable and dismisses the custom dialog so neither outlives the
		// activity window.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null) dialog.dismiss();
		super.onDestroy();

	}

	/**
	 * The lifecycle overrides from here to the end only call through to the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}


}
