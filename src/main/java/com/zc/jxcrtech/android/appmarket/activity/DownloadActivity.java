/*
 * Runs the download management screen: a two-page ViewPager (in-progress list, then finished list)
 * that stays in step with a two-button RadioGroup, under a title bar with a back button and an
 * optional app-management button. Checking a radio button moves the pager without animation.
 * Swiping the pager checks the matching button and broadcasts an action for that page. The boolean
 * "from" extra decides whether the app-management button is shown, and this screen passes
 * from=false when it opens AppManageActivity.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.fragment.DownloadfinishFrament;
import com.zc.jxcrtech.android.appmarket.fragment.DownloadingFrament;

import java.util.ArrayList;

/**
 * @ClassName: DownloadActivity
 * @Description: 下载管理的activity
 */
public class DownloadActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "DownloadActivity";
	// 返回按钮
	private RelativeLayout back_layout;
	// 标题
	private TextView titleTv;
	// 应用管理
	private RelativeLayout app_manage_layout;
	// 下载切换fragment
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	// 下载中&已完成
	private RadioButton rB_downing, rB_downfinish;
	// 下载中fragment&已完成fragment
	private ArrayList<Fragment> fragments;
	// 沉浸状态栏
	private SystemBarTintManager mTintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_amt);
		// 沉浸状态栏
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(false);
		mTintManager.setTintColor(ColorConstans.ACTIONBAR); // 设置背景颜色
		// 初始化控件
		/** 该界面的跳转如果是直接跳转则是true,如果是从其他点击跳转过来则是false */
		boolean from = this.getIntent().getBooleanExtra("from", true);
		back_layout = (RelativeLayout) findViewById(R.id.title_rel_back);
		titleTv = (TextView) findViewById(R.id.title_rel_back_tv);
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		titleTv.setText("下载管理");
		app_manage_layout = (RelativeLayout) findViewById(R.id.title_rel_app_manage);
		// Only when from is true is the button made visible and given a click listener; otherwise
		// it keeps the layout's own visibility and does nothing on tap.
		if (from) {
			app_manage_layout.setVisibility(View.VISIBLE);
			app_manage_layout.setOnClickListener(this);
		}
		viewPager = (ViewPager) findViewById(R.id.download_pager);
		radioGroup = (RadioGroup) findViewById(R.id.download_rg);
		rB_downing = (RadioButton) findViewById(R.id.download_rb1);
		rB_downfinish = (RadioButton) findViewById(R.id.download_rb2);
		radioGroup.setOnCheckedChangeListener(this);
		// 初始化切换的fragment
		rB_downing.setChecked(true);
		fragments = new ArrayList<Fragment>();
		// Insertion order fixes the page indices: 0 is downloading and 1 is finished, matching
		// download_rb1/download_rb2 and the cases in onPageSelected.
		fragments.add(new DownloadingFrament());
		fragments.add(new DownloadfinishFrament());
		viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageListner());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id falls back to page 0.
		int index = 0;
		if (checkedId == R.id.download_rb1) {
			index = 0;
		} else if (checkedId == R.id.download_rb2) {
			index = 1;
		}
		// Besides skipping a no-op move, this guard ends the loop page change → setChecked →
		// onCheckedChanged, because by then the index already equals the current item.
		if (viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_rel_back:
			// 返回按钮
			finish();
			break;
		case R.id.title_rel_app_manage:
			// 应用管理
			Intent intent = new Intent(this, AppManageActivity.class);
			// Sets the same "from" flag that onCreate reads, marking the launch as coming from
			// another screen.
			intent.putExtra("from", false);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Serves the prebuilt fragments list; the page count follows the list size, so a new page also
	 * needs a radio button and a case in both listeners.
	 */
	class PageAdapter extends FragmentPagerAdapter {
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	class PageListner implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Here the pager's current item equals the selected position. Each case broadcasts its
			// page's action, then checks its radio button, which re-enters onCheckedChanged and
			// stops at the equality guard.
			switch (viewPager.getCurrentItem()) {
			case 0:
				sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.downing"));
				rB_downing.setChecked(true);
				break;
			case 1:
				sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.down_finish"));
				rB_downfinish.setChecked(true);
				break;
			}
		}
	}
}
