/*
 * Shows the categories of one section as swipeable tabs, with one MoldFrament per category. The
 * intent supplies the section ("bean"), the tab to open ("position") and a "type" value passed to
 * every page. Categories without a title are filtered from bean's molds into beans2, and only
 * beans2 drives the adapter's titles, page count and pages. So "position" indexes the filtered
 * list, not the original one. The status bar is tinted with ColorConstans.ACTIONBAR_BLACK.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.MoldData2Bean;
import com.zc.jxcrtech.android.appmarket.beans.MoldDataBean;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.fragment.MoldFrament;

import java.util.ArrayList;
import java.util.List;

import zc.android.utils.StringUtil;

/**
 * 栏目下的分类标签应用列表
 */
public class MoldListActivity extends BaseFragentActivity implements View.OnClickListener {

	/**
	 * log tag
	 */
	private static final String TAG = "MoldListActivity";

	private SystemBarTintManager mTintManager;
	private RelativeLayout back_layout;
	private TextView titleTv;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	/**
	 * Section passed in the "bean" extra; its molds list is the source for the tabs.
	 */
	private MoldData2Bean bean;
	private int position;
	/**
	 * beans is the full category list from bean; beans2 holds only the entries with a non-empty
	 * title and is what the adapter reads.
	 */
	private List<MoldDataBean> beans, beans2;

	/**
	 * Value from the "type" extra, copied unchanged into every page's arguments.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mold_list_amt);
		init();
	}

	private void init() {
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(false);
		mTintManager.setTintColor(ColorConstans.ACTIONBAR_BLACK);
		back_layout = (RelativeLayout) this.findViewById(R.id.title_rel_back);
		titleTv = (TextView) this.findViewById(R.id.title_rel_back_tv);
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(this);
		bean = (MoldData2Bean) getIntent().getSerializableExtra("bean");
		position = getIntent().getIntExtra("position", 0);
		type = getIntent().getIntExtra("type", 0);
		// bean comes straight from the intent and is used without a null check, so callers must
		// supply the "bean" extra.
		beans = bean.getMolds();
		beans2 = new ArrayList<MoldDataBean>();
		// 只保留有标题的分类
		for (int i = 0; i < beans.size(); i++) {
			if (StringUtil.isNotEmpty(beans.get(i).getTitle())) {
				beans2.add(beans.get(i));
			}
		}

		titleTv.setText(bean.getTitle() + "");

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// Converts 4dp into pixels for this screen; for example, a density of 2.0 gives 8px, and
		// the cast drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Tabs keep their content width instead of stretching across the strip, with 30 of padding
		// on each side.
		tabs.setShouldExpand(false);
		tabs.setTabPaddingLeftRight(30);
		// The strip builds its tabs from the pager's adapter, so the adapter must be set on the
		// pager before this call.
		tabs.setViewPager(pager);
		// The start tab is an index into beans2; ViewPager clamps an index past the last page to
		// the last page.
		pager.setCurrentItem(position);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.title_rel_back) {
			finish();
		}
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from beans2, so the tab labels and the pages share the same filtered
			// order.
			return beans2.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return beans2.size();
		}

		/**
		 * Each page gets a new MoldFrament with the shared type and its own bean under "b".
		 */
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for positions whose fragment is not already
			// held by the fragment manager.
			MoldFrament f = new MoldFrament();
			Bundle b = new Bundle();
			b.putInt("type", type);
			b.putSerializable("b", beans2.get(position));
			f.setArguments(b);
			return f;
		}

	}

}
