/*
 * Lists single-player games page by page in a pull-to-refresh scroll view. Pulling down reloads
 * from offset 0, pulling up asks for the following page, and each request goes to
 * AppEngine.getGameSingle with the current start and the handler. The handler folds the reply into
 * list, and initaddview then redraws every row. The pull callbacks and the handler share start,
 * total and isMove, and the handler relies on start to tell a first page from a later one. onStart
 * redraws from list when it has rows and otherwise fetches.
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

/***
 * 游戏单机
 */
public class GAME_SingleFrament extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private static final String TAG = "GAME_SingleFrament";
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ArrayList<AppInfoVO> list;
	private AppEngine engine;
	private LinearLayout linearLayout;
	private AddViewItem addViewItem;
	/**
	 * Marks that the next redraw follows a next-page request, so initaddview scrolls the view
	 * onward once; reset after that scroll or on a failed page.
	 */
	private boolean isMove;
	/**
	 * total is the server's item count. start is the offset of the last requested page and moves
	 * in steps of 20; a failed later page steps it back.
	 */
	private int total;
	private int start;

	@Override
	protected void initview(View view) {
		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.fragemnt_sv);
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(this);
		linearLayout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		list = new ArrayList<AppInfoVO>();
		engine = new AppEngine();
		addViewItem = new AddViewItem(getActivity());
		start = 0;
	};

	@Override
	protected void ReLoad() {
		loadingAnim();
		getData();
	}

	@Override
	public void onStart() {
		super.onStart();
		PipLog.i(TAG, "onStart");
		// Coming back redraws from the list already held; only an empty list starts a new fetch at
		// the current start.
		if (list != null && list.size() > 0) {

			initaddview();

		} else {
			loadingAnim();
			getData();
		}
	}

	private void initaddview() {
		// Each call clears the layout and rebuilds a row for every item, so appending one page
		// also redraws all earlier pages.
		linearLayout.removeAllViews();
		if (list != null && list.size() > 0) {
			// list is replaced by AppinfoUtil.inspect's result before rows are built from it.
			list = AppinfoUtil.inspect(list, getActivity());
			for (int i = 0; i < list.size(); i++) {
				linearLayout.addView(addViewItem.viewItem(list.get(i)));
			}
			if (isMove) {
				PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
				isMove = false;
			}
			loadingFinish();
		} else {
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("没有单机游戏应用");
		}
	}

	private void getData() {
		engine.getGameSingle(getActivity(), handler, start);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has lost its activity is ignored before any
			// view or resource is used.
			if (getActivity() == null) {
				return;
			}
			AppsDataResp resp = (AppsDataResp) msg.obj;

			if (!resp.isPass()) {
				// Offset 0 means nothing usable is displayed, so the failure view is shown. A
				// failed later page toasts, leaves the current rows and steps start back, so the
				// next pull-up asks for that page again.
				if (start == 0) {
					failedLoad();
				} else {
					ToastUtil.showMsg(getActivity(), "网络异常，请稍后重试");
					start -= MarketConstans.DEFAULT_MUCH;
					isMove = false;
				}
				// The pull indicator is ended on both the failure and the success path.
				pullToRefreshScrollView.onRefreshComplete();
			} else {
				total = resp.getTotal();
				if (start == 0) {
					// Offset 0 replaces the list, so a pull-down discards earlier pages; any later
					// page is appended.
					list = resp.getData();
				} else {
					list.addAll(resp.getData());
				}

				pullToRefreshScrollView.onRefreshComplete();
				initaddview();
			}
		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Without a connection nothing is requested and start is unchanged.
		if (!NetUtil.isConnect(getActivity())) {
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
		} else {
			start = 0;
			getData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!NetUtil.isConnect(getActivity())) {
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
		} else {
			// For example, with total 30: at start 0, 30 > 20 so start becomes 20 and a request
			// goes out; at 20, 30 > 40 fails, so finishLoading ends the pull.
			if (total > start + MarketConstans.DEFAULT_MUCH) {
				start += MarketConstans.DEFAULT_MUCH;
				getData();
				isMove = true;
			} else {
				PullViewUtil.finishLoading(getActivity(), pullToRefreshScrollView);
			}
		}
	}

	@Override
	protected int getResouceId() {
		return R.layout.fragment_just;
	}
}
