/*
 * Shows a paged list of apps, either a section's must-have list (sid) or, when a "key" extra is
 * present, search results for that key. getData asks AppEngine for one page at the current start
 * offset. The handler appends each successful page to list and rebuilds every row through
 * initaddview. A pull-up advances start by MarketConstans.DEFAULT_MUCH while total says more
 * remain. At startup the package names of installed non-system apps are saved into the AllApp
 * table if that table does not exist yet. On destroy, active downloads of listed apps get a new
 * MyRequestCallBack.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppsDataResp;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.utils.PullViewUtil;
import com.zc.jxcrtech.android.appmarket.view.AddViewItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zc.android.utils.AppUtils;
import zc.android.utils.NetUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.ui.ToastUtil;

/**
 * 必备应用Activity
 */
public class MustListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * log tag
	 */
	private static final String TAG = "MustListActivity";

	private Context context;

	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout linearLayout;

	/**
	 * All pages loaded so far, in arrival order; initaddview redraws every row from it.
	 */
	private ArrayList<AppInfoVO> list;
	private AddViewItem addViewItem;

	private AppEngine engine;

	private String title, key;
	/**
	 * start is the offset of the last page requested and is stepped back when a later page fails;
	 * total comes from the last successful response and limits how far pull-up can go.
	 */
	private int sid, start, total;
	/**
	 * Set by a pull-up so the redraw after that page scrolls the view; cleared after scrolling or
	 * when the page request fails.
	 */
	private boolean isMove;

	private DbUtils dbUtils;// db数据库

	@Override
	protected int getResouceId() {
		return R.layout.activity_apps_list_amt;
	}

	@Override
	protected void initview() {
		context = this;
		back_layout.setVisibility(View.VISIBLE);
		loadingAnim();

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.fragemnt_sv);
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshScrollView.setOnRefreshListener(this);

		linearLayout = (LinearLayout) findViewById(R.id.fragemnt_layout);
		sid = getIntent().getIntExtra("sid", 0);
		title = getIntent().getStringExtra("title");
		key = getIntent().getStringExtra("key");
		// A non-empty key switches the screen into search mode: the title reads "搜索" and getData
		// calls getAppSearch instead of getAppMustList.
		if(StringUtil.isNotEmpty(key)){
			back_text.setText("搜索");
		} else {
			back_text.setText(title);
		}
		list = new ArrayList<AppInfoVO>();
		engine = new AppEngine();
		addViewItem = new AddViewItem(this);
		loadingAnim();

		// The database file is kept under the app's cache directory, opened with schema version 2.
		dbUtils = DbUtils.create(this, getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME,
				2, null);
		// 将第三方应用列表存入数据库
		try {
			// The table is filled only when it does not exist yet, so once it has been created,
			// later launches do not add to it here.
			if (!dbUtils.tableIsExist(AllApp.class)) {
				List<PackageInfo> packageList = AppUtils
						.InstalledAppsFeiSys(MustListActivity.this);
				for (int i = 0; i < packageList.size(); i++) {
					if (!AppUtils.isSystemApplication(MustListActivity.this,
							packageList.get(i).packageName)) {
						AllApp app = new AllApp();
						app.packageName = packageList.get(i).packageName;
						dbUtils.save(app);
					}
				}
			}
		} catch (DbException e) {
		}
		// Starting at offset 0 makes the first response the first page, which the handler treats
		// differently on failure.
		start = 0;
		getData();
	}

	@Override
	protected String SettingTitle() {
		return "";
	}

	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	protected void ReLoad() {
		// Retries the request at the current start offset.
		loadingAnim();
		getData();
	}

	@Override
	protected void DownButton() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen rebuilds all rows from list without a new request.
		initaddview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For each key in DownloadUtil.mapHandler that equals a listed app's package name, sets a
		// new MyRequestCallBack on that entry, built with this activity's context and that app.
		Iterator iterator = DownloadUtil.mapHandler.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			for (AppInfoVO vo : list) {
				if (key.equals(vo.getPackege())) {
					DownloadUtil.mapHandler.get(key).setRequestCallBack(
							new MyRequestCallBack(context, vo));
				}
			}
		}
	}

	private void initaddview() {
		// All rows are removed before the list is added again, so growing the list never
		// duplicates rows.
		linearLayout.removeAllViews();
		if (list != null && list.size() > 0) {
			// list is replaced by the result of AppinfoUtil.inspect before the rows are drawn.
			list = AppinfoUtil.inspect(list, this);
			for (int i = 0; i < list.size(); i++) {
				linearLayout.addView(addViewItem.viewItem(list.get(i)));
			}
			// Scrolls only after a pull-up page, and only once per page.
			if (isMove) {
				PullViewUtil.scrollViewBy(context, pullToRefreshScrollView);
				isMove = false;
			}
			loadingFinish();
		} else {
			// An empty result shows the failed-load view with the empty-list picture and the text
			// "没有相关应用".
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("没有相关应用");
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			AppsDataResp resp = (AppsDataResp) msg.obj;
			if (resp.isPass()) {
				// total is refreshed on every successful page, so the pull-up limit follows the
				// latest response.
				total = resp.getTotal();
				list.addAll(resp.getData());
				// The refresh indicator is reset before the rows are rebuilt; on failure it is
				// reset as well.
				pullToRefreshScrollView.onRefreshComplete();
				initaddview();
			} else {
				// A failure on the first page shows the full failed-load view. A failure on a
				// later page only shows a toast, keeps the loaded rows and steps start back, so the
				// next pull-up asks for that page again.
				if (start == 0) {
					failedLoad();
				} else {
					ToastUtil.showMsg(context, "网络异常，请稍后重试");
					// Example: with page size D, a pull-up moved start from 0 to D; this failure
					// sets it back to 0.
					start -= MarketConstans.DEFAULT_MUCH;
					isMove = false;
				}
				pullToRefreshScrollView.onRefreshComplete();
			}
		}
	};

	/**
	 * Picks the request by key: search results when key is non-empty, otherwise the must-have list
	 * for sid, both at offset start.
	 */
	private void getData() {
		if(StringUtil.isNotEmpty(key))
			engine.getAppSearch(context, handler, key, start);
		else
			engine.getAppMustList(context, handler, sid, start);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// With no network, no request is sent and start stays the same.
		if (!NetUtil.isConnect(context)) {
			PullViewUtil.noNetConnect(context, pullToRefreshScrollView);
			return;
		}
		// Example with a page size of 20 and total 45: from start 20, 45 > 40 so start becomes 40;
		// from 40, 45 > 60 is false and loading stops.
		if (total > start + MarketConstans.DEFAULT_MUCH) {
			start += MarketConstans.DEFAULT_MUCH;
			getData();
			// Marks the redraw for this page to scroll the view.
			isMove = true;
		} else {
			PullViewUtil.finishLoading(context, pullToRefreshScrollView);
		}
	}

}
