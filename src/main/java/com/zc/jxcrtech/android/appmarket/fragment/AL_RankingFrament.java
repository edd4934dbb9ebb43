/*
 * Shows the app ranking in a pull-to-refresh scroll view, fetched in pages through
 * AppEngine.getAppRanking with the offset start. initview already sends the first request; the
 * pull callbacks reset or advance start and send another. handler replaces or extends list and
 * calls initaddview. initaddview rebuilds the rows, numbers them by position and groups the first
 * three into one item. onStart redraws a held list without a request.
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
 * 应用排行ui
 * 
 */
public class AL_RankingFrament extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private static final String TAG = AL_RankingFrament.class.getSimpleName();
	/**
	 * 上下拉刷新容器
	 */
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * 应用排行vo集合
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
	 * 网络请求
	 */
	private AppEngine engine;
	/**
	 * 下拉刷新数量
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
		loadingAnim();
		start = 0;
		getData();

	}

	@Override
	protected void ReLoad() { 
		loadingAnim();
		getData();
	}

	/**
	 * 循环遍历集合，动态添加item 并监测应用状态
	 */
	private void initaddview() {
		linearLayout.removeAllViews();
		if (list != null && list.size() > 0) {

			list = AppinfoUtil.inspect(list, getActivity());
			// With three or more items, list.subList(0, 3) becomes one combined item and the loop
			// adds rows from index 3 on. Ten items give the combined item plus rows ranked 4 to
			// 10.
			if (list.size() >= 3) {
				linearLayout.addView(addViewItem.bangdanItem(
						list.subList(0, 3), 0));
				for (int i = 0; i < list.size(); i++) {
					if (i > 2) {
						// Ranks come from the position in the whole list at each redraw, so an
						// appended page continues the numbering: with 20 items held, the next item
						// at index 20 is ranked 21.
						list.get(i).setRank(i + 1);
						linearLayout.addView(addViewItem.viewItem(list.get(i)));
					}
				}
			} else {
				// Fewer than three items skip the combined item; each becomes a plain row ranked
				// 1, 2 in turn.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setRank(i + 1);
					linearLayout.addView(addViewItem.viewItem(list.get(i)));
				}
			}

			if (isMove) {
				PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
				isMove=false;
			}
			
			loadingFinish();

		} else {

			// Reached when a successful reply held null or no data; the failure view shows the
			// empty-list picture and text.
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("没有周排行应用");

		}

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
	 * 应用排行数据请求
	 */
	private void getData() {
		engine.getAppRanking(getActivity(), handler, start);
	}

	Handler handler = new Handler() {

		public void handleMessage(Message message) {
			// Ignores a reply that arrives after the fragment has left its activity, since the
			// toast, resources and rows need it.
			if (getActivity() == null) {
				return;
			}
			AppsDataResp resp = (AppsDataResp) message.obj;
			// A failed first page replaces the screen with the failure view. A failed later page
			// keeps the current ranking, shows a toast and steps the offset back, so the next
			// pull-up asks for that page again.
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
			// Offset 0 is a fresh ranking and replaces list; other offsets append the next page.
			if (start == 0) {
				list = resp.getData();

			} else {

				list.addAll(resp.getData());
			}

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
		// 20 and total 50, start moves 0, 20, 40; at 40 the check 50 > 60 fails.
		if (total > start + MarketConstans.DEFAULT_MUCH) {
			start = start + MarketConstans.DEFAULT_MUCH;
			getData();
			// Makes the next successful redraw scroll once through PullViewUtil.scrollViewBy.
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
