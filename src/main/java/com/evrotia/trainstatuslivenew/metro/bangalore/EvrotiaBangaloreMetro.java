/*
 * Runs the Bangalore metro search screen: two autocomplete fields fed with station names from
 * EvrotiaBangaloreDataAdapter, a search button and a recent-search button. A search validates the
 * names and maps each one to a 1-based id by its list position. It then stores the pair as the
 * last search and in EvrotiaPrevSearch_Metro, and starts EvrotiaMetroRoute with ids and names as
 * string extras. The search button alternates through a counter kept in SharedPreferences: one
 * click searches directly, and the next shows a progress dialog and a Facebook interstitial when
 * online, running the search once the ad closes or fails. Picking a recent search starts the same
 * route screen from the saved entry.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class EvrotiaBangaloreMetro extends AppCompatActivity {
    AutoCompleteTextView source_et;
    AutoCompleteTextView destination_et;
    ArrayList<String> stations_list;
    Button btn_search_train;
    Button btn_recent_search;
    String destination_item = null, source_item = null;
    SharedPreferences prefs;
    EvrotiaPrevSearch_Metro evrotiaPrevSearch_metro;
    Bhavil_AdService adService = new Bhavil_AdService();
    public InterstitialAd BhainterstitialAd;
    /**
     * Mirror of the click counter stored in SharedPreferences; it is read fresh on every search
     * click, so the alternation survives restarts.
     */
    int bangloreMetroCount=0;
    /**
     * Progress dialog shown while the interstitial is pending; dismissed by the delayed runnable
     * or in onDestroy.
     */
    Dialog dialog;
    Handler handler = new Handler();


    @Override
    protected void onDestroy() {
        // Drops the pending 2-second ad runnable so it cannot run after the activity is destroyed
        // and reach its dialog.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_bangalore_metro);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Bangalore SampleMetro");
        setSupportActionBar(toolbar);
        // Shows the up arrow that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final AVLoadingIndicatorView avi=(AVLoadingIndicatorView)findViewById(R.id.avi);
        avi.smoothToShow();
        LinearLayout ll_startad=(LinearLayout)findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container = (RelativeLayout)findViewById(R.id.native_banner_ad_container);
        // The ad service receives the banner container, the loading indicator and the start
        // layout; the indicator is shown before the banner request.
        adService.nativeBannerAds(this,native_banner_ad_container,avi,ll_startad);

        prefs = getSharedPreferences(EvrotiaConstants.PREFS_NAME, Context.MODE_PRIVATE);
        evrotiaPrevSearch_metro = new EvrotiaPrevSearch_Metro(EvrotiaBangaloreMetro.this);
        btn_search_train = (Button) findViewById(R.id.btn_search_train);
        btn_recent_search = (Button) findViewById(R.id.btn_recent_search);
        source_et = (AutoCompleteTextView) findViewById(R.id.central_source_spinner);
        destination_et = (AutoCompleteTextView) findViewById(R.id.central_destination_spinner);

        // Restores the last searched stations only when a non-blank value was saved; blank or
        // missing keys leave the fields empty.
        if (!prefs.getString(EvrotiaConstants.METRO_SRC, "").trim().isEmpty())
            source_et.setText(prefs.getString(EvrotiaConstants.METRO_SRC, ""));
        if (!prefs.getString(EvrotiaConstants.METRO_DST, "").trim().isEmpty())
            destination_et.setText(prefs.getString(EvrotiaConstants.METRO_DST, ""));

        source_et.setOnTouchListener(new SourceTouchListener());
        destination_et.setOnTouchListener(new DestinationTouchListener());

        // The database is created, opened, read once and closed here; stations_list then serves
        // both suggestion lists and the name-to-id mapping in bangaloreClick.
        EvrotiaBangaloreDataAdapter evrotiaBangaloreDataAdapter = new EvrotiaBangaloreDataAdapter(this);
        evrotiaBangaloreDataAdapter.createDatabase();
        evrotiaBangaloreDataAdapter.open();
        stations_list = evrotiaBangaloreDataAdapter.get_bus_stations_list();
        evrotiaBangaloreDataAdapter.close();
        ArrayAdapter<String> stationsadapter = new ArrayAdapter<String>
                (this, R.layout.evrotia_spinner_item, stations_list);

        // A threshold of 1 shows suggestions after the first typed character.
        source_et.setThreshold(1);
        source_et.setAdapter(stationsadapter);
        destination_et.setThreshold(1);
        destination_et.setAdapter(stationsadapter);

        btn_search_train.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {

                // Trace: a first click reads 0, stores 1 and searches at once; the next click
                // reads 1, stores 0 and takes the ad path, so the ad path comes on every second
                // click.
                bangloreMetroCount = showPreferences("bangloreMetroCount");
                if(bangloreMetroCount<=0){
                    bangloreMetroCount++;
                    SavePreferences("bangloreMetroCount",bangloreMetroCount);
                    bangaloreClick(v);
                }else if(bangloreMetroCount==1) {
                    bangloreMetroCount=0;
                    SavePreferences("bangloreMetroCount",bangloreMetroCount);

                    if(isOnline()) {
                        // The runnable is posted before dialog is assigned below, but it runs 2000
                        // ms later on the main thread, by which time dialog refers to the dialog
                        // shown here.
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                dialog.dismiss();
                                BhainterstitialAd = new InterstitialAd(EvrotiaBangaloreMetro.this, getResources().getString(R.string.interstitial_facebook));
                                BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // When the interstitial fails,
                                        // adService.createInterstitial is called and the search
                                        // still runs, so a failed ad does not block the route.
                                        adService.createInterstitial(EvrotiaBangaloreMetro.this);
                                        bangaloreClick(v);
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Showing the ad does not search; the search waits for
                                        // onInterstitialDismissed.
                                        BhainterstitialAd.show();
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

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        bangaloreClick(v);
                                    }
                                });

                                BhainterstitialAd.loadAd();
                            }
                        }, 2000);

                        dialog= new Dialog(EvrotiaBangaloreMetro.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The dialog cannot be cancelled by back or outside taps, so it stays
                        // until the delayed runnable dismisses it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        LinearLayout ll_interstitialad=(LinearLayout)dialog.findViewById(R.id.linear1);
                        ll_interstitialad.setVisibility(View.VISIBLE);
                        AVLoadingIndicatorView avi=(AVLoadingIndicatorView)dialog.findViewById(R.id.avi);
                        avi.smoothToShow();

                        dialog.show();
                    } else {
                        // Offline, no ad is attempted and the search runs immediately.
                        bangaloreClick(v);
                    }
                }
            }});
        btn_recent_search.setOnClickListener(new RecentSearchClickListener());
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Checks run in order: blank source, blank destination, identical names, then names not in
     * stations_list. A name must equal a list entry exactly, since indexOf uses equals; text typed
     * without choosing a suggestion, or with extra spaces, gives -1 and an invalid-station toast.
     */
    public void bangaloreClick(View v) {
        source_item = source_et.getText().toString();
        destination_item = destination_et.getText().toString();
        if (source_item.trim().isEmpty())
            Toast.makeText(EvrotiaBangaloreMetro.this, "Enter Source", Toast.LENGTH_LONG).show();
        else if (destination_item.trim().isEmpty())
            Toast.makeText(EvrotiaBangaloreMetro.this, "Enter Destination", Toast.LENGTH_LONG).show();
        else if (source_item.equals(destination_item))
            Toast.makeText(EvrotiaBangaloreMetro.this, "Source Destination can't be same", Toast.LENGTH_LONG).show();
        else {
            int src_id = stations_list.indexOf(source_et.getText().toString());
            int dst_id = stations_list.indexOf(destination_et.getText().toString());
            if (src_id == -1)
                Toast.makeText(this, "Invalid source", Toast.LENGTH_LONG).show();
            else if (dst_id == -1)
                Toast.makeText(this, "Invalid destination", Toast.LENGTH_LONG).show();
            else {
                // Each commit writes synchronously; these values become the defaults restored in
                // onCreate.
                prefs.edit().putString(EvrotiaConstants.METRO_SRC, stations_list.get(src_id)).commit();
                prefs.edit().putString(EvrotiaConstants.METRO_DST, stations_list.get(dst_id)).commit();
                /*
                Add to PrevSearch Table if not already exists
                 */
                try {
                    // History uses the same 1-based ids as the route extras; for example, the
                    // first list entry is id 1. A JSONException only shows a toast, and navigation
                    // continues.
                    if (!evrotiaPrevSearch_metro.ifAlreadyExists(String.valueOf(src_id + 1), String.valueOf(dst_id + 1))) {
                        evrotiaPrevSearch_metro.addData(String.valueOf(src_id + 1), stations_list.get(src_id), String.valueOf(dst_id + 1), stations_list.get(dst_id));
                    }
                } catch (JSONException e) {
                    Toast.makeText(this, "DATA NOT SAVED", Toast.LENGTH_LONG).show();
                }
                Intent route = new Intent(this, EvrotiaMetroRoute.class);
                route.putExtra("src_id", String.valueOf(src_id + 1));
                route.putExtra("src_name", stations_list.get(src_id));
                route.putExtra("dst_id", String.valueOf(dst_id + 1));
                route.putExtra("dst_name", stations_list.get(dst_id));
                startActivity(route);

            }
        }
    }

    /**
     * The key doubles as the SharedPreferences file name, so the counter lives in its own file,
     * separate from PREFS_NAME.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private int showPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        // A missing entry reads as 0, which sends the first click ever made down the direct search
        // branch.
        int value = sharedPreferences.getInt(key,0);
        return value;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online requires an active network that is both connected and available; with no active
        // network the method returns false.
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes this screen rather than navigating to a parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class RecentSearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final ArrayList<ArrayList<String>> data = evrotiaPrevSearch_metro.getAllData();
            // The returned list is reversed in place and the adapter is filled in that same order,
            // so the which index in the click handler points to the entry that was tapped.
            Collections.reverse(data);
            if (data.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EvrotiaBangaloreMetro.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("Previous search");
                final ListAdapter adapter = new ArrayAdapter(EvrotiaBangaloreMetro.this, R.layout.evrotia_item_prev_search, R.id.txt);
                for (int i = 0; i < data.size(); i++)
                    ((ArrayAdapter) adapter).add(data.get(i).get(2) + " -> " + data.get(i).get(4));
                builder.setNegativeButton("Cancel", new CancelClickListener());
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an entry also saves its names as the last search, as
                        // bangaloreClick does, but adds no history entry.
                        prefs.edit().putString(EvrotiaConstants.METRO_SRC, data.get(which).get(2)).commit();
                        prefs.edit().putString(EvrotiaConstants.METRO_DST, data.get(which).get(4)).commit();
                        Intent route = new Intent(EvrotiaBangaloreMetro.this, EvrotiaMetroRoute.class);
                        route.putExtra("src_id", data.get(which).get(1));
                        route.putExtra("src_name", data.get(which).get(2));
                        route.putExtra("dst_id", data.get(which).get(3));
                        route.putExtra("dst_name", data.get(which).get(4));
                        startActivity(route);
                    }
                });

                builder.show();
            } else
                Toast.makeText(EvrotiaBangaloreMetro.this, "No previous search", Toast.LENGTH_LONG).show();
        }
        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    class SourceTouchListener implements View.OnTouchListener {
        @Override public boolean onTouch(View v, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right drawable (order left, top, right,
            // bottom); a release within that drawable's width from the right edge clears the
            // field.
            final int DRAWABLE_RIGHT = 2;
            if(event.getAction() == MotionEvent.ACTION_UP) {
                // The touch x within the view is compared against its width minus the icon
                // width; a missing right drawable would throw here.
                if (event.getX() >= (source_et.getWidth() - source_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    source_et.setText("");
                    // Returning true consumes the release so the field does not handle that tap
                    // further.
                    return true;
                }
            }
            return false;
        }
    }

    class DestinationTouchListener implements View.OnTouchListener {
        @Override public boolean onTouch(View v, MotionEvent event) {
            final int DRAWABLE_RIGHT = 2;
            if(event.getAction() == MotionEvent.ACTION_UP) {
                // Same right-edge test as SourceTouchListener, applied to the destination field.
                if (event.getX() >= (destination_et.getWidth() - destination_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    destination_et.setText("");
                    return true;
                }
            }
            return false;
        }
    }
}
