/*
 * Shows subject entries a page at a time in a grid inside a pull-up scroll view, with an optional
 * ad carousel above the grid. initview wires the views and asks the engine for the page at start 0
 * on a background task. The engine replies through handler, which appends each page to sList and
 * rebuilds the whole grid. onRefresh moves start forward one page while total says more items
 * remain, and sets isMove so the handler scrolls once the new page is shown. On the first page,
 * the first item's ads feed the carousel, and that item is then removed from the grid list.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.CusPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.CustScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.activity.ADWebviewActivity;
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.activity.SpecialActivity;
import com.zc.jxcrtech.android.appmarket.adapter.SubjectGridviewAdapter;
import com.zc.jxcrtech.android.appmarket.beans.ADBean;
import com.zc.jxcrtech.android.appmarket.beans.SubjectDataBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.SubjectIndexResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.utils.PullViewUtil;
import com.zc.jxcrtech.android.appmarket.view.CustomGridView;
import com.zc.jxcrtech.android.appmarket.view.MyPagerGalleryView;
import com.zc.jxcrtech.android.appmarket.view.MyPagerGalleryView.MyOnItemClickListener;

import java.util.ArrayList;

import zc.android.utils.NetUtil;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;
import zc.android.utils.ui.ToastUtil;

/**
 * 专题fragement
 * 
 */
public class HP_SubjectFrament extends BaseFragment implements
		OnRefreshListener<CustScrollView> {
	@SuppressWarnings("unused")
	private static final String TAG = "HP_SubjectFrament";
	/** 滚动加载视图 */
	private CusPullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Ad carousel; a click's position indexes adBeans, so the listener relies on adBeans holding
	 * the list the carousel was started with in the handler.
	 */
	private MyPagerGalleryView gallery;
	// 广告位点
	private LinearLayout ovalLayout;
	private LinearLayout layout;

	private RelativeLayout ad_layout;
	/** 加载起始位置 */
	private int start;
	/** 总条数 */
	private int total;
	/** 是否移动 */
	private boolean isMove;
	private CustomGridView gridView;
	private SubjectGridviewAdapter adapter;
	private AppEngine engine;
	private ArrayList<SubjectDataBean> sList;
	private ArrayList<ADBean> adBeans;

	@SuppressLint("NewApi")
	@Override
	protected void initview(View view) {
		pullToRefreshScrollView = (CusPullToRefreshScrollView) view
				.findViewById(R.id.fragemnt_sv);
		layout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		ad_layout = (RelativeLayout) view.findViewById(R.id.ad_layout);
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
		pullToRefreshScrollView.setOnRefreshListener(this);

		gallery = (MyPagerGalleryView) view.findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) view.findViewById(R.id.ovalLayout);

		gallery.setMyOnItemClickListener(new MyOnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				ADBean b = adBeans.get(position);
				// showType 1 opens the web view with showWay, 3 opens SpecialActivity with showWay
				// as sid, and 2 opens app details and also passes the package; any other type does
				// nothing.
				if (b.getShowType() == 1) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ADWebviewActivity.class);
					intent.putExtra("showWay", b.getShowWay());
					intent.putExtra("sign", b.getSign());
					intent.putExtra("local", b.getLocal());
					startActivity(intent);
				} else if (b.getShowType() == 3) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SpecialActivity.class);
					intent.putExtra("sid", b.getShowWay());
					intent.putExtra("sign", b.getSign());
					intent.putExtra("local", b.getLocal());
					startActivity(intent);
				} else if (b.getShowType() == 2) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AppDetailsActivity.class);
					intent.putExtra("sid", b.getShowWay());
					intent.putExtra("packege", b.getPackege());
					intent.putExtra("sign", b.getSign());
					intent.putExtra("local", b.getLocal());
					startActivity(intent);
				}

			}
		});

		// Resets paging state each time the view is built, so the first reply is treated as page
		// start 0 and sList starts empty.
		engine = new AppEngine();
		sList = new ArrayList<SubjectDataBean>();
		adBeans = new ArrayList<ADBean>();
		start = 0;
		loadingAnim();
		// The first request runs on a TaskExecutor worker; its SubjectIndexResp comes back through
		// handler in msg.obj.
		TaskExecutor.taskAsyn(new AbsEngine() {

			@Override
			public void runs() {
				engine.getSpecialIndex(getActivity(), handler, start);
			}
		});
	}

	@Override
	protected void ReLoad() {
		loadingAnim();
		engine.getSpecialIndex(getActivity(), handler, start);
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity is dropped, since
			// context and views are not usable then.
			if (getActivity() == null) {
				return;
			}
			SubjectIndexResp resp = (SubjectIndexResp) msg.obj;
			// A failed first page shows the failure view. A failed later page keeps the items
			// already loaded, shows a toast and steps start back, so the next pull asks for that
			// page again. In both cases the pull footer is released.
			if (!resp.isPass()) {
				if (start == 0) {
					failedLoad();
				} else {
					ToastUtil.showMsg(getActivity(), "网络异常，请稍后重试");
					start -= MarketConstans.DEFAULT_MUCH;
					isMove = false;
				}
				pullToRefreshScrollView.onRefreshComplete();
				return;
			}
			// total from the latest reply is the bound onRefresh checks before asking for another
			// page.
			total = resp.getTotal();
			sList.addAll(resp.getData());
			// The old grid is removed and a new one is inflated over the full sList, so the grid
			// always shows every page loaded so far.
			layout.removeView(gridView);
			pullToRefreshScrollView.onRefreshComplete();
			if (sList != null && sList.size() > 0) {
				// Example: a first page of 10 items whose item 0 has ads starts the carousel with
				// 2500 as its interval argument and leaves 9 items in the grid; with no ads, the
				// ad area is hidden and all 10 stay.
				if (start == 0) {
					adBeans = sList.get(0).getAds();
					if (adBeans != null && adBeans.size() > 0) {
						ad_layout.setVisibility(View.VISIBLE);
						gallery.start(getActivity(), adBeans, 2500,
								ovalLayout, R.drawable.dot_focused,
								R.drawable.dot_normal);
						sList.remove(0);
					} else {
						ad_layout.setVisibility(View.GONE);
					}
				}
				gridView = (CustomGridView) getActivity().getLayoutInflater()
						.inflate(R.layout.layout_gridview, null);
				adapter = new SubjectGridviewAdapter(getActivity(), sList);
				gridView.setAdapter(adapter);
				layout.addView(gridView);
				// Only a pull-up sets isMove, so the first load never scrolls.
				if (isMove) {
					PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
					isMove = false;
				}
				loadingFinish();
			} else {
				// Reached only when no page has yet delivered an item; the failure view is reused
				// as an empty-state view.
				failedLoad();
				load_pic.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_applist_null_list));
				load_text.setText("没有专题");
			}
		};
	};

	@Override
	public void onRefresh(PullToRefreshBase<CustScrollView> refreshView) {
		if (!NetUtil.isConnect(getActivity())) {
			// Without a network, the pull is released and start stays unchanged.
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
			return;
		}
		if (total > start + MarketConstans.DEFAULT_MUCH) {
			start += MarketConstans.DEFAULT_MUCH;
			engine.getSpecialIndex(getActivity(), handler, start);
			isMove = true;
		} else {
			PullViewUtil.finishLoading(getActivity(), pullToRefreshScrollView);
		}
	}

	@Override
	protected int getResouceId() {
		return R.layout.fragment_subject;
	}


}
