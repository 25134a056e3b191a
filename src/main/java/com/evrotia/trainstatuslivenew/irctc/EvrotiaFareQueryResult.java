/*
 * Shows the fare for a train journey. It checks for a mobile or Wi-Fi connection, builds a fare
 * query URL from values in the shared preferences file, and sends it as a Volley GET request.
 * Before the URL is built, the destination code is matched to a full station entry in a bundled
 * JSON asset. A successful response fills the header text views and the fare rows through
 * FareCustomAdapter. A network error, a JSON failure or a null response shows a Server Error
 * dialog, where Retry runs networkconn again and Cancel finishes the activity.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class EvrotiaFareQueryResult extends EvrotiaBaseActivity {
	TextView train,date,from,to,dist,classtv,quotatv;
	LinearLayout main;
    ListView fare_list;
    AVLoadingIndicatorView progressBar;
	String destination=null,distance=null;
	ArrayList<RelativeLayout> layout=new ArrayList<RelativeLayout>();
	String quata=null;
	/**
	 * Same preferences file the query dialogs write to; jsonstr reads the train, date, station,
	 * class and quota values from it.
	 */
	SharedPreferences prefs;
	String source=null;
	Element table=null;
	String traindate=null,trainname=null,trainno=null,traintype=null,type=null;
	ArrayList<TextView> textViews1=new ArrayList<TextView>();
	ArrayList<TextView>textViews2=new ArrayList<TextView>();
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evrotia_farequeryresult);
		// The toolbar is installed as the action bar first, so the getSupportActionBar calls below
		// act on it.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Fair Enquiry");
		main = (LinearLayout) findViewById(R.id.main);
		train = (TextView) findViewById(R.id.trainname);
		date = (TextView) findViewById(R.id.traindate);
		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);
		dist= (TextView) findViewById(R.id.dist);
		classtv = (TextView) findViewById(R.id.classtv);
		quotatv = (TextView) findViewById(R.id.quotatv);
		fare_list = (ListView) findViewById(R.id.fare_list);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
		networkconn();
	}
	/**
	 * When offline, shows a prompt that cannot be cancelled: Yes calls networkconn again, so the
	 * prompt returns until a connection is found, and No finishes the activity.
	 */
	public void networkconn()
	{
		if(isNetworkConnected(this))
		{
			jsonstr();
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setMessage("Unable to reach network\n\nplease connect your device to internet?")
	        .setCancelable(false)
	        .setPositiveButton("Yes", new NetworkYesListener())
	        .setNegativeButton("No",new NetworkNoListener());
	        AlertDialog alertDialog = alert.create();
	        alertDialog.show();
		} 
	}
	class NetworkYesListener implements android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog,int which) {
		networkconn(); 
		}
	}
	class NetworkNoListener implements android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog,int which) {
			finish();     
		}
	}
	/**
	 * True only if the mobile or the Wi-Fi network reports connected; a null context or a missing
	 * ConnectivityManager gives false, and other network types are not checked.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if(context == null)
			return false;
	    ConnectivityManager connectivityManager =
	                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager == null)
	        return false;
	    NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    boolean isConnected = false;
	    if(mobileNetwork != null)
	    	isConnected = mobileNetwork.isConnected();
	    boolean isWifiConnected = false;
	    if(wifiNetwork != null)
	    	isWifiConnected = wifiNetwork.isConnected();
	    return isConnected || isWifiConnected;
	}
	public void jsonstr()
	{
		// Every step up to queuing the request runs inside this try; any exception, such as a
		// non-numeric day or a missing asset, ends the method without sending a request.
		try{
			progressBar.setVisibility(View.VISIBLE);
		
		// The greedy .* removes everything up to and including the last hyphen; e.g. "EXPRESS -
		// 12345" becomes " 12345", then "12345" after trim.
		String trainnumber = prefs.getString("traincode", "").replaceAll(".*-", "").trim();
		// The name does not go through URLEncoder, so spaces are turned into %20 by hand before it
		// goes into the trainNo parameter.
		String trainname = prefs.getString("trainname", "").trim().replace(" ", "%20");
		// Pads single-digit values with a leading zero, e.g. day "5" becomes "05" while "12" is
		// kept; an empty or non-numeric value makes parseInt throw.
		String day = Integer.parseInt(prefs.getString("day", "")) < 10 ? "0"+prefs.getString("day", "") : prefs.getString("day", "");
		String month = Integer.parseInt(prefs.getString("month", "")) < 10 ? "0"+prefs.getString("month", "") : prefs.getString("month", "");
		String traindate = day.trim()+"-"+month.trim()+"-"+prefs.getString("year", "").trim();
		// URLEncoder uses form encoding, so spaces in the station name become +.
		String source = URLEncoder.encode(prefs.getString("fare_source_name", "").trim(),"utf-8");
		String dstStr = prefs.getString("dstcode", "").trim();
		
		// Loads the whole station list asset into memory and parses it as a JSON array of strings.
		InputStream is = getAssets().open("bhavilaarray_station.json");
	      int size = is.available();
	      byte[] buffer = new byte[size];
	      is.read(buffer);
	      is.close();
	      String json = new String(buffer, "UTF-8");
	      JSONArray jsonarray = new JSONArray(json);
	      
	      // Find the full station entry whose trailing code matches the destination code
	      String destination = null;
	      for (int i = 0; i < jsonarray.length(); i++) 
		  {
		      String entry = jsonarray.getString(i);
		      // Takes the text after the last hyphen, e.g. "CENTRAL - CNT" gives "CNT"; an entry
		      // with no hyphen is compared whole, since lastIndexOf returns -1. If no entry
		      // matches, destination stays null and the URL carries the text null.
		      String entryCode = entry.substring(entry.lastIndexOf("-")+1,entry.length()).trim();
		      if(entryCode.equalsIgnoreCase(dstStr)){
		    	  // The full entry, not only the code, is encoded and sent as destinationStation.
		    	  destination = URLEncoder.encode(jsonarray.getString(i),"utf-8");
		    	  break;
		      }
		  }
		String classStr = prefs.getString("classopt", "").trim();
		String quotaStr = prefs.getString("quata", "").trim();
		
		// trainNo is sent as the number, an encoded " - " and the name, e.g.
		// "12345%20-%20EXPRESS".
		String url = "http://ticketprices.example/api/fare?trainNo="
												+trainnumber+"%20-%20"+trainname
												+"&dt="+traindate
												+"&sourceStation="+source
												+"&destinationStation="+destination
												+"&class="+classStr
												+"&quota="+quotaStr;
		
		StringRequest strReq = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ArrayList<String> ca_fareType = new ArrayList<String>();
						ArrayList<String> ca_fare = new ArrayList<String>();
						try{
							if(response!=null){
								JSONObject json_res = new JSONObject(response);
								JSONArray stationDetail = json_res.getJSONArray("clusterStation");
								String trainno="",trainname="",traindate="",origNm="",destNm="",quota="";
								// Each pass overwrites the header values, so only the last
								// clusterStation entry is shown; an empty array leaves them all as
								// empty strings.
								for(int i=0;i<stationDetail.length();i++){
										JSONObject stationObj = stationDetail.getJSONObject(i);
										trainno = stationObj.getString("trainNo");
										trainname = stationObj.getString("trainName");
										traindate = stationObj.getString("dt");
										origNm = stationObj.getString("sourceStation");
										destNm = stationObj.getString("destinationStation");
										quota = stationObj.getString("quota");
								}
															
								JSONArray mainfareDetail = json_res.getJSONArray("fareDetail");
								String fareType="",fare="";
								// fareType and fare are added at the same index, so the two lists
								// stay the same length and the adapter can read both by position.
								for(int j=0;j<mainfareDetail.length();j++){
									JSONObject fareObj = mainfareDetail.getJSONObject(j);
									fareType = fareObj.getString("fareType");
									fare = fareObj.getString("fare");
									ca_fareType.add(fareType);
									ca_fare.add(fare);
								}
								FareCustomAdapter customadapter = new FareCustomAdapter(EvrotiaFareQueryResult.this,ca_fareType,ca_fare);
								
								train.setText(trainno);
								date.setText(traindate);
								from.setText(origNm);
								to.setText(destNm);
								// The distance view gets a bare " Km" and is then hidden, so no
								// distance is shown.
								dist.setText(""+" Km");
								dist.setVisibility(View.GONE);
								// The class shown is the saved preferences value, while the quota
								// comes from the response.
								classtv.setText(classStr);
								quotatv.setText(quota);
								fare_list.setAdapter(customadapter);
								progressBar.setVisibility(View.GONE);
							}else{
								try{
								new AlertDialog.Builder(EvrotiaFareQueryResult.this)
								.setTitle("Server Error")
								.setMessage("Server is not responding. Please try again later.")
								.setIcon(R.drawable.ic_notify)
								.setNegativeButton("Cancel", new ResponseExitListener4())
								.setPositiveButton("Retry", new ResponseRetryListener4()).create().show();
								}catch (Exception e) {
								}
							}
						}catch (Exception e) {
							// Reached when the response is not valid JSON or lacks clusterStation,
							// fareDetail or one of the keys read above.
							try{
							new AlertDialog.Builder(EvrotiaFareQueryResult.this)
							.setTitle("Server Error")
							.setMessage("Server is not responding. Please try again later.")
							.setIcon(R.drawable.ic_notify)
							.setNegativeButton("Cancel", new ResponseExitListener2())
							.setPositiveButton("Retry", new ResponseRetryListener2()).create().show();
							}catch (Exception re) {
							}
						}
					}
				 // Cancel closes the activity; Retry calls networkconn, which checks the
				 // connection again and resends the request with fresh preference values.
				 class ResponseExitListener4 implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();    
						}
				    }
				 class ResponseRetryListener4 implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								networkconn();    
						}
					}
					
					 class ResponseExitListener3 implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();    
						}
				    }
				 class ResponseRetryListener3 implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								networkconn();    
						}
					}
					
					 class ResponseExitListener2 implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();    
						}
				    }
				 class ResponseRetryListener2 implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								networkconn();    
						}
					}
					
					 class ResponseExitListener implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();    
						}
				    }
				 class ResponseRetryListener implements DialogInterface.OnClickListener{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								networkconn();    
						}
					}
				}, new FareErrorListener()) 
				{
			};
			// Uses Volley's default timeout, retry count and backoff. The request runs
			// asynchronously, so jsonstr returns right after queuing and onResponse fills the
			// views later.
			strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Adding request to request queue
			EvrotiaAppController.getInstance().addToRequestQueue(strReq, "farequery_obj_req");
		}catch (Exception e) {
		}
	}
	/**
	 * Handles Volley failures such as a timeout, no connection or an error status by showing the
	 * Retry/Cancel dialog and hiding the progress indicator.
	 */
	class FareErrorListener implements Response.ErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) {
			try{
				new AlertDialog.Builder(EvrotiaFareQueryResult.this)
				.setTitle("Server Error")
				.setMessage("Server is not responding. Please try again later.")
				.setIcon(R.drawable.ic_notify)
				.setNegativeButton("Cancel", new ServerErrorExitListener())
				.setPositiveButton("Retry", new ServerErrorRetryListener()).create().show();
				progressBar.setVisibility(View.GONE);
			}catch (Exception e) {
			}
		}
			class ServerErrorExitListener implements DialogInterface.OnClickListener{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();    
			}
	    }
		class ServerErrorRetryListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				networkconn();    
		}
	}
	}
    /**
     * Binds the two parallel fare lists to rows of evrotia_fare_list_item, one row per fare type.
     */
    private class FareCustomAdapter extends BaseAdapter {
        private Context activity;
        ArrayList<String> ca_fareType=new ArrayList<String>();
        ArrayList<String> ca_fare=new ArrayList<String>();

        private LayoutInflater inflater=null;
        public FareCustomAdapter(Context context,ArrayList<String> fareType,ArrayList<String> fare ) {
            activity = context;
            ca_fareType=fareType;
            ca_fare=fare;
        }

        @Override
        public int getCount() {
        	// With no fares, reports one row, so getView shows a single placeholder row rather
        	// than an empty list.
        	if(ca_fareType.size()>0)
        	return ca_fareType.size();
        	else
        		return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View rowView=convertView;
            ViewHolder holder;
            // Only new rows are inflated and their text views cached in a ViewHolder; recycled
            // rows get the holder back from their tag.
            if(convertView==null){
            	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	rowView = inflater.inflate(R.layout.evrotia_fare_list_item, null);
            	holder = new ViewHolder();
                holder.tv_faretype = (TextView)rowView.findViewById(R.id.fare_list_faretype);
                holder.tv_fare = (TextView)rowView.findViewById(R.id.fare_list_fare);
                rowView.setTag(holder);
            }
            else
                holder=(ViewHolder)rowView.getTag();
            // Empty lists mean the one placeholder row from getCount, shown as "No Data" and "Rs.
            // 00".
            if(ca_fareType.size()>0){
            	holder.tv_faretype.setText(ca_fareType.get(position));
            	holder.tv_fare.setText("Rs. "+ca_fare.get(position));
            }else{
            	holder.tv_faretype.setText("No Data");
            	holder.tv_fare.setText("Rs. 00");
            }
            return rowView;
        }
        public class ViewHolder
        {
            public TextView  tv_faretype;
            public TextView  tv_fare;
        }
	}

}
