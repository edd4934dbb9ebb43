/*
 * Lists the newest apps in a pull-to-refresh scroll view, loading them in pages through
 * AppEngine.getAppNewest with the offset start. Pull-down resets start to 0 and pull-up advances
 * it while total allows; both send a request whose reply reaches handler. handler replaces or
 * extends list and hands it to initaddview, which rebuilds the rows. onStart reuses a held list
 * instead of requesting again.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppsDataResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.PullViewUtil;
import com.zc.jxcrtech.android.appmarket.view.AddViewItem;

import java.util.ArrayList;

import zc.android.utils.NetUtil;
import zc.android.utils.ui.PipLog;
import zc.android.utils.ui.ToastUtil;

/**
 * 最新应用ui
 * 
 */
public class AL_NewestFrament extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private static final String TAG = AL_NewestFrament.class.getSimpleName();
	/**
	 * 上下拉刷新控件
	 */
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * vo集合
	 */
	private ArrayList<AppInfoVO> list;

	/**
	 * 添加item控制
	 */
	private AddViewItem addViewItem;
	/**
	 * 布局添加容器
	 */
	private LinearLayout linearLayout;
	/**
	 * 网络请求
	 */
	private AppEngine engine;
	/**
	 * 下拉刷新总数
	 */
	private int total;
	/**
	 * 根据pull哪一个 布局移动
	 */
	private boolean isMove;
	/**
	 * 页码
	 */
	private int start;

	@Override
	protected void initview(View v) {
		pullToRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.fragemnt_sv);
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(this);
		linearLayout = (LinearLayout) v.findViewById(R.id.fragemnt_layout);
		list = new ArrayList<AppInfoVO>();
		engine = new AppEngine();
		addViewItem = new AddViewItem(getActivity());
		start = 0;

	}

	@Override
	protected void ReLoad() {
		loadingAnim();
		getData();

	}

	@Override
	public void onStart() {
		super.onStart();
		PipLog.i(TAG, "onStart");

		// Returning to this fragment redraws the held pages without a network call; an empty list
		// triggers a request at the current start.
		if (list != null && list.size() > 0) {
			initaddview();

		} else {
			loadingAnim();
			getData();

		}

	}

	/**
	 * 循环遍历集合，动态添加item 并监测应用状态
	 */
	private void initaddview() {
		// The container is emptied first, so each item of list, old pages included, gets one row
		// per redraw.
		linearLayout.removeAllViews();
		if (list != null && list.size() > 0) {
			list = AppinfoUtil.inspect(list, getActivity());

			for (int i = 0; i < list.size(); i++) {
				linearLayout.addView(addViewItem.viewItem(list.get(i)));
			}

			// Only a pull-up that sent a request sets isMove, and it is cleared after one scroll
			// so later redraws stay in place.
			if (isMove) {
				PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
				isMove=false;
			}
			loadingFinish();

		} else {
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("没有最新应用");

		}

	}

	/**
	 * 实现网络请求
	 */
	private void getData() {
		engine.getAppNewest(getActivity(), handler, start);
	}

	Handler handler = new Handler() {

		public void handleMessage(Message message) {
			// Drops a reply that arrives once the fragment has no activity, because the toast,
			// resources and rows below need it.
			if (getActivity() == null) {
				return;
			}
			AppsDataResp resp = (AppsDataResp) message.obj;
			// On the first page a failure replaces the screen with the failure view. On a later
			// page the rows stay, a toast is shown and the offset steps back, so the next pull-up
			// asks for that page again.
			if (!resp.isPass()) {
				if (start == 0) {
					failedLoad();
				} else {
					
					ToastUtil.showMsg(getActivity(), "网络异常，请稍后重试");
					start = start - MarketConstans.DEFAULT_MUCH;
					isMove = false;
				}

				pullToRefreshScrollView.onRefreshComplete();

				return;
			}
			// total is refreshed on every successful reply, so pull-up compares with the latest
			// count.
			total = resp.getTotal();
			if (start == 0) {
				list = resp.getData();

			}

			else {

				list.addAll(resp.getData());
			}
			// Stops the pull indicator on success as well, before the rows are rebuilt.
			pullToRefreshScrollView.onRefreshComplete();
			initaddview();

		};
	};

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {

		if (!NetUtil.isConnect(getActivity())) {
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
			return;
		}

		// With start at 0 the handler replaces list rather than appending to it.
		start = 0;
		getData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {

		
		if (!NetUtil.isConnect(getActivity())) {
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
			return;
		}
		
		// For example, with a page size of 10 and total 25, pull-ups move start from 0 to 10 to
		// 20. At 20 the check 25 > 30 fails and finishLoading ends the pull without a request.
		if (total > start + MarketConstans.DEFAULT_MUCH) {
			start = start + MarketConstans.DEFAULT_MUCH;
			getData();
			isMove = true;
		} else {
			PullViewUtil.finishLoading(getActivity(), pullToRefreshScrollView);
		}

	}

	@Override
	protected int getResouceId() {
		return R.layout.fragment_just;
	}

}
