/*
 * Hosts four tabbed pages (hot, newest, categories, monthly ranking) in a ViewPager driven by a
 * PagerSlidingTabStrip, and hides the shadow image only while the fourth page is selected. A
 * receiver for the "application" action sends the pager back to the first page. On the back key,
 * if MainActivity.ISAPPMARKET is false, it unregisters the receiver and finishes; otherwise it
 * passes the cache and receiver to HomePageActivity.exitDialog.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.fragment.AL_HotFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AL_MoldFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AL_NewestFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AL_RankingFrament;

import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;

/**
 * 應用
 */
public class ApplicationActivity extends BaseFragentActivity {

	private static final String TAG = "ApplicationActivity";
	private Context context;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ImageView shadow;
	/**
	 * Kept as a field so the back-key path can unregister it or hand it to exitDialog.
	 */
	ReceiverHandler receiver;
	/**
	 * Obtained in init and used only as an argument to exitDialog.
	 */
	private ACache aCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_amt);
		// Must be set before init, which uses it for the receiver and the cache.
		context = this;
		init();
	}

	private void init() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		shadow = (ImageView) findViewById(R.id.shadow_img_app);
		receiver = new ReceiverHandler(context);
		receiver.registerAction("com.zc.jxcrtech.android.appmarket.application");
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		aCache = ACache.get(context);
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels and truncates; at density 2.0 this gives 8 px, at 1.5 it gives
		// 6.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Called after the adapter is set, since the strip builds its tabs from the adapter's
		// count and getPageTitle.
		tabs.setViewPager(pager);
		// Set on the strip rather than the pager, because the strip occupies the pager's listener
		// and forwards page events here.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				PipLog.i(TAG, arg0 + "     onPageSelected");
				// Page 3 is the monthly ranking tab.
				if (arg0 == 3) {
					shadow.setVisibility(View.GONE);
				} else {
					shadow.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!MainActivity.ISAPPMARKET) {
				unregisterReceiver(receiver);
				finish();
				// true consumes the back key in this branch.
				return true;
			}
			HomePageActivity.exitDialog(this, aCache, receiver);
		}

		// Other keys, and back in the app-market branch, return false without calling the
		// superclass.
		return false;
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The length of this array sets the page count, so a title added here also needs a branch
		 * in getItem.
		 */
		private final String[] TITLES = new String[] { "热门", "最新", "分类",
				"月排行" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			PipLog.i(TAG, TITLES[position]);
			Bundle bundle;
			// Each page fragment receives its own index under the "position" argument.
			if (position == 0) {
				AL_HotFrament fragment = new AL_HotFrament();
				bundle = new Bundle();
				bundle.putInt("position", position);
				fragment.setArguments(bundle);
				return fragment;
			} else if (position == 1) {
				AL_NewestFrament fragment = new AL_NewestFrament();
				bundle = new Bundle();
				bundle.putInt("position", position);
				fragment.setArguments(bundle);
				return fragment;
			} else if (position == 2) {
				AL_MoldFrament fragment = new AL_MoldFrament();
				bundle = new Bundle();
				bundle.putInt("position", position);
				fragment.setArguments(bundle);
				return fragment;
			} else {
				AL_RankingFrament fragment = new AL_RankingFrament();
				bundle = new Bundle();
				bundle.putInt("position", position);
				fragment.setArguments(bundle);
				return fragment;
			}
		}
	}

	public class ReceiverHandler extends BroadcastReceiver {

		private Context context;

		public ReceiverHandler(Context context) {
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.zc.jxcrtech.android.appmarket.application")) {

				// Uses the default smooth scroll to reach the first tab.
				pager.setCurrentItem(0);
			}
		}
	}

}
