/*
 * Home screen that puts two fragments, a railway options grid and EvrotiaMetro, in a ViewPager
 * linked to a TabLayout. The two icon arrays are indexed by tab position. The scroll listener
 * swaps in the selected drawable for the tab in view and the unselected drawable for the other. It
 * also shows a native banner ad, tints the status bar on Lollipop and later, and starts an
 * AppUpdater check. Its two dialog listeners send the user to this app's Play Store page or
 * dismiss the update dialog.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.metro.EvrotiaMetro;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Home screen with two tabs, Railway and EvrotiaMetro, whose icons switch between selected and
 * unselected drawables.
 */
public class EvrotiaSelectionTab extends EvrotiaBaseActivity {
    SharedPreferences prefs;
    private TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Unselected icons, indexed by tab position: 0 is Railway and 1 is Metro.
     */
    private int[] tabIcons = {
            R.drawable.railway_unselected,
            R.drawable.metro_unselected,
    };
    /**
     * Selected icons with the same indexing as tabIcons; both arrays must keep the same order as
     * the pages added in setupViewPager.
     */
    private int[] selectedTabIcons = {
            R.drawable.railway_selected,
            R.drawable.metro_selected
    };
    Bhavil_AdService adService= new Bhavil_AdService();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_selection_tab);
        // The status bar colour API exists only from Lollipop on. The translucent flag is cleared
        // and the bar-background flag is set so that the colour set below is actually drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enabling Up / Back navigation
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Showing Title in ActionBar
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Indian Railway & EvrotiaMetro");
        AVLoadingIndicatorView progress_bar=  findViewById(R.id.avi);
        progress_bar.smoothToShow();
        LinearLayout ll_ads= findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container=  findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(this,native_banner_ad_container,progress_bar,ll_ads);
        viewPager = findViewById(R.id.viewpager);
        // The adapter must be in place before setupWithViewPager, which builds one tab per adapter
        // page and takes its titles from the adapter.
        setupViewPager(viewPager);
        viewPager.addOnPageChangeListener(new pageSelect());
        tabLayout =  findViewById(R.id.indicator2);
        tabLayout.setupWithViewPager(viewPager);
        // Must run after setupWithViewPager; before that, getTabAt would find no tabs.
        setupTabIcons();
        // Starts an update check using the library's default display settings.
        new AppUpdater(this).start();
        new AppUpdater(this)
                .setDisplay(Display.DIALOG)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .showEvery(1)
                .setTitleOnUpdateAvailable("Update available")
                .setButtonUpdate("Update now?")
                .setButtonUpdateClickListener(new selectionTab())
                .setButtonDismissClickListener(new dialogSelection())
                .setButtonDismiss("Maybe later")
                .setIcon(R.mipmap.ic_launcher);
    }
    /**
     * Page order defines tab indices: 0 is Railway and 1 is EvrotiaMetro, matching both icon
     * arrays.
     */
    private void setupViewPager(ViewPager viewPager) {
        EvrotiaViewPagerAdapter adapter = new EvrotiaViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new EvrotiaRailwayOptionGridView(), "Railway");
        adapter.addFragment(new EvrotiaMetro(), "EvrotiaMetro");
        viewPager.setAdapter(adapter);
    }
    /**
     * Initial state matches the ViewPager's first page: tab 0 shows its selected icon and tab 1
     * its unselected one.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Icons are updated from onPageScrolled, which fires on every scroll frame. Position is the
     * leftmost visible page, so during a swipe from page 0 to 1 it stays 0 until page 1 fills the
     * screen, and only then do the icons swap.
     */
    class pageSelect implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(position==0){
                tabLayout.getTabAt(1).setIcon(tabIcons[1]);
                tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
            }
            else if(position==1){
                tabLayout.getTabAt(1).setIcon(selectedTabIcons[1]);
                tabLayout.getTabAt(0).setIcon(tabIcons[0]);

            }

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    class selectionTab implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // The market scheme opens this app's own store listing, built from the runtime package
            // name.
            Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        }
    }
    class dialogSelection implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            dialogInterface.dismiss();
        }
    }
}
