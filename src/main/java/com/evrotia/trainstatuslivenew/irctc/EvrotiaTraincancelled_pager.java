/*
 * Hosts two cancelled-train lists, "Fully" and "Partially", as pages of a ViewPager joined to a
 * TabLayout, and swaps each tab's icon between a plain and a white variant as the user swipes.
 * onCreate must install the adapter before setupWithViewPager, which creates tabs from the pager's
 * adapter, and must call setupTabIcons after it, because getTabAt has no tabs to return before
 * then. Tab positions 0 and 1 line up with the order of addFragment calls and with the two icon
 * arrays.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.evrotia.trainstatuslivenew.R;

public class EvrotiaTraincancelled_pager extends EvrotiaBaseActivity {

	private TabLayout tabLayout;
	public ViewPager viewPager;
	private Toolbar toolbar;
	/**
	 * Tab icons are indexed by tab position. activeTabIcons holds the white variant that marks the
	 * active tab.
	 */
	private int[] tabIcons = {R.drawable.rail, R.drawable.rail};
	private int[] activeTabIcons = {R.drawable.railwhite, R.drawable.railwhite};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evrotia_traincancelled_pager);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = this.getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Train Cancelled");

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);
		viewPager.addOnPageChangeListener(new PageChangeIconListener());
		tabLayout = (TabLayout) findViewById(R.id.indicator2);
		tabLayout.setupWithViewPager(viewPager);
		setupTabIcons();
	}

	public void currentitem() {

		viewPager.setCurrentItem(2);

	}

	private void setupViewPager(ViewPager viewPager) {
		// The order of these calls fixes the page indices 0 (Fully) and 1 (Partially) that the
		// icon arrays and the listener rely on.
		EvrotiaViewPagerAdapter adapter = new EvrotiaViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new EvrotiaTrainCancelled_Fully(), "Fully");
		adapter.addFragment(new EvrotiaTrainCancelled_partially(), "Partially");
		viewPager.setAdapter(adapter);
	}

	/**
	 * Matches the pager's starting page 0: tab 0 gets the white icon and tab 1 the plain one.
	 */
	private void setupTabIcons() {
		tabLayout.getTabAt(0).setIcon(activeTabIcons[0]);
		tabLayout.getTabAt(1).setIcon(tabIcons[1]);
	}

	/**
	 * Only onPageScrolled acts. Its position is the page at the left of the visible pair, so while
	 * the user drags from page 0 toward page 1 it keeps reporting 0 and tab 0 stays white until
	 * page 1 is fully shown, when it reports 1 and the icons swap.
	 */
	class PageChangeIconListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			if (position == 0) {
				tabLayout.getTabAt(1).setIcon(tabIcons[1]);
				tabLayout.getTabAt(0).setIcon(activeTabIcons[0]);
			} else if (position == 1) {
				tabLayout.getTabAt(1).setIcon(activeTabIcons[1]);
				tabLayout.getTabAt(0).setIcon(tabIcons[0]);
			}

		}

		@Override
		public void onPageSelected(int position) {

		}
	}
}
