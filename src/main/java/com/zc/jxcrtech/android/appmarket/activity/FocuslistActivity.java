/*
 * Shows three ranking lists (soaring, newest, downloads) in a ViewPager with a
 * PagerSlidingTabStrip. Selecting a page swaps the strip's tab background and broadcasts an action
 * for that page. A nested receiver, registered in init for the focuslist action, sends the pager
 * back to the first page. The back key either unregisters that receiver and finishes, or hands the
 * exit to HomePageActivity.exitDialog along with the cache and the receiver, depending on
 * MainActivity.ISAPPMARKET.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.fragment.FL_DownloadFrament;
import com.zc.jxcrtech.android.appmarket.fragment.FL_NewestFrament;
import com.zc.jxcrtech.android.appmarket.fragment.FL_SoarFrament;

import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;

public class FocuslistActivity extends FragmentActivity {
	private static final String TAG = "FocuslistActivity";
	private Context context;
	ReceiverHandler receiver;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ImageView shadow;
	private ACache aCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focuslist_amt);
		context = this;
		init();
	}

	private void init() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		shadow = (ImageView) findViewById(R.id.shadow_img);
		shadow.setVisibility(View.GONE);
		// 方向控制
		receiver = new ReceiverHandler(context);
		receiver.registerAction("com.zc.jxcrtech.android.appmarket.focuslist");
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		aCache = ACache.get(context);
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels; on a screen with density 2.0 that is 8 px, and the int cast
		// truncates any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// Starts with page 0's background because the soaring list is shown first.
		tabs.setTabBackground(R.drawable.background_tab_focus_soar);
		tabs.setIndicatorColor(Color.WHITE);
		tabs.setViewPager(pager);
		// setViewPager makes the strip the pager's own listener, and the strip forwards events to
		// this delegate; that is why the delegate is set on the strip.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				PipLog.i(TAG, position + "     onPageSelected");
				if (position == 0) {
					tabs.setTabBackground(R.drawable.background_tab_focus_soar);
					sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.focuslist_soar"));
				} else if (position == 1) {
					tabs.setTabBackground(R.drawable.background_tab_focus_nest);
					sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.focuslist_nest"));
				} else if (position == 2) {
					tabs.setTabBackground(R.drawable.background_tab_focus_down);
					sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.focuslist_down"));
				}
				// Rebuilds the tabs so the newly set background drawable is applied to them.
				tabs.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果不是应用市场版那么直接退出
			if (!MainActivity.ISAPPMARKET) {
				unregisterReceiver(receiver);
				this.finish();
				return true;
			}
			// In the app-market build, leaving the screen goes through the shared exit dialog,
			// which receives the cache and the receiver.
			HomePageActivity.exitDialog(this, aCache, receiver);
		}
		return false;
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Array order fixes page order and count, and getItem follows the same indices.
		 */
		private final String[] TITLES = { "飙升榜", "新品榜", "下载榜" };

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
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
			// so each call builds a new instance. Any position past 1 yields the downloads list.
			PipLog.i(TAG, TITLES[position]);
			if (position == 0) {
				return new FL_SoarFrament();
			} else if (position == 1) {
				return new FL_NewestFrament();
			} else {
				return new FL_DownloadFrament();
			}
		}
	}

	// name: ReceiverHandler
	public class ReceiverHandler extends BroadcastReceiver {
		private Context context;

		public ReceiverHandler(Context context) {
			super();
			this.context = context;
		}

		/**
		 * @category 提供方法注册接受广播
		 * @param action
		 *            要注册的action
		 */
		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			// Registers against the stored context, so unregistering must also use that context.
			context.registerReceiver(this, intentFilter);
		}

		/**
		 * @category 处理广播接受事件 当接到action=
		 *           com.zc.jxcrtech.android.appmarket.focuslist时,activity的viewpager切换
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is registered, and the exact-match check resets the pager to page
			// 0, the soaring list.
			if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.focuslist")) {
				pager.setCurrentItem(0);
			}
		}
	}
}
