/*
 * Shows hot apps as rows in a pull-to-refresh scroll view, fetched page by page through
 * AppEngine.getAppHot. The pull callbacks set the offset start and send a request. handler
 * replaces or extends list from the reply, then calls initaddview to rebuild all rows. total from
 * the last reply limits pull-up, and isMove carries a one-time scroll from pull-up to the next
 * redraw.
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
 * 热点应用ui
 * 
 */
public class AL_HotFrament extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private static final String TAG = AL_HotFrament.class.getSimpleName();

	/**
	 * 上下拉刷新控件
	 */
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * 热点应用vo集合
	 */
	private ArrayList<AppInfoVO> list;
	/**
	 * 控件添加
	 */
	private AddViewItem addViewItem;
	/**
	 * 布局添加容器
	 */
	private LinearLayout linearLayout;
	/**
	 * 网络请求工具类
	 */
	private AppEngine engine;
	/**
	 * 下拉刷新总数量
	 */
	private int total;
	/**
	 * 跟随pull哪一个 布局移动
	 */
	private boolean isMove;

	/**
	 * 页码
	 */
	private int start;

	/**
	 * No request is sent here; onStart sends one because list starts empty and start is 0.
	 */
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
		// Repeats the request for the current start, which is back at 0 after a failed first page.
		loadingAnim();
		getData();

	}

	@Override
	public void onStart() {
		super.onStart();
		PipLog.i(TAG, "onStart");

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

		// Each call clears the container and adds one row per item of the whole list, so an
		// appended page also rebuilds the earlier rows.
		linearLayout.removeAllViews();
		if (list != null && list.size() > 0) {

			list = AppinfoUtil.inspect(list, getActivity());

			for (int i = 0; i < list.size(); i++) {

				linearLayout.addView(addViewItem.viewItem(list.get(i)));
			}

			// Set only by a pull-up that sent a request, and cleared here or when that request
			// fails. A later pull-down or onStart redraw therefore does not scroll.
			if (isMove) {
				PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
				isMove=false;
			}

			loadingFinish();

		} else {

			// Reached when a successful reply carried null or no data; the failure view gets the
			// empty-list picture and text.
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("没有热门应用");

		}

	}

	/**
	 * 网络请求
	 */
	private void getData() {
		engine.getAppHot(getActivity(), handler, start);
	}

	Handler handler = new Handler() {

		public void handleMessage(Message message) {
			// A reply can arrive after the fragment has left its activity; the steps below need
			// the activity for toasts, resources and rows.
			if (getActivity() == null) {
				return;
			}
			AppsDataResp resp = (AppsDataResp) message.obj;
			// A failed first page shows the full failure view. A failed later page keeps the rows
			// already shown, shows a toast and steps the offset back, so the next pull-up asks for
			// that page again.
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
			total = resp.getTotal();
			// Offset 0 is a fresh load whose page replaces the list; any other offset appends to
			// the rows already held.
			if (start == 0)
				list = resp.getData();
			else {
				list.addAll(resp.getData());
			}
			pullToRefreshScrollView.onRefreshComplete();
			initaddview();

		};
	};

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		// Without a connection the pull is ended through PullViewUtil and start keeps its value.
		if (!NetUtil.isConnect(getActivity())) {
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
			return;
		}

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
		
		// Asks for more only while total exceeds the end of the current page. With a page size of
		// 20 and total 45, offsets go 0, 20, 40; at 40 the check 45 > 60 fails, so finishLoading
		// ends the pull.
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
