/*
 * Lists the apps of one category in a pull-up scroll view, one page at a time. The category comes
 * from argument "b" (its parent id and id), and argument "type" makes getData ask for the app list
 * when it is 0 and the game list otherwise. Replies reach handler, which appends the page to list
 * and calls initaddview to rebuild every row. onStart rebuilds the rows again when the fragment
 * comes back. onDestroy gives each running download whose package matches a listed app a new
 * MyRequestCallBack for that app.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.MoldDataBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppsDataResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.utils.PullViewUtil;
import com.zc.jxcrtech.android.appmarket.view.AddViewItem;

import java.util.ArrayList;

import zc.android.utils.NetUtil;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;
import zc.android.utils.ui.ToastUtil;

/**
 * 分类应用列表fragement
 * 
 */
public class MoldFrament extends BaseFragment implements
		OnRefreshListener2<ScrollView> {

	private static final String TAG = "MoldFrament";

	private PullToRefreshScrollView pullToRefreshScrollView;
	/** 加载起始位置 */
	private int start;
	/** 总条数 */
	private int total;
	/** 是否移动 */
	private boolean isMove;
	private LinearLayout linearLayout;
	private AddViewItem addViewItem;
	private AppEngine engine;
	private MoldDataBean bean;
	private int type;
	/**
	 * Parent id and id of the category bean, sent with every page request.
	 */
	private int masterId;
	private int sid;
	private ArrayList<AppInfoVO> list;

	@Override
	protected void initview(View view) {
		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.fragemnt_sv);
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
		pullToRefreshScrollView.setOnRefreshListener(this);
		linearLayout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		list = new ArrayList<AppInfoVO>();
		engine = new AppEngine();
		addViewItem = new AddViewItem(getActivity());
		// The arguments must hold a serializable "b" of type MoldDataBean and an int "type" before
		// initview runs.
		bean = (MoldDataBean) getArguments().getSerializable("b");
		type = getArguments().getInt("type");
		masterId = bean.getParentId();
		sid = bean.getId();
		start = 0;
		loadingAnim();
		// The first page is requested on a TaskExecutor worker; the reply arrives through handler.
		TaskExecutor.taskAsyn(new AbsEngine() {

			@Override
			public void runs() {
				getData();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checks every key in DownloadUtil.mapHandler against every listed app, so the cost is
		// keys times items; matching is by package string equality.
		for (String key : DownloadUtil.mapHandler.keySet()) {  
			for (AppInfoVO vo : list) {
				if(key.equals(vo.getPackege())){
					DownloadUtil.mapHandler.get(key).setRequestCallBack(
							new MyRequestCallBack(getActivity(),vo));
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rows are rebuilt every time the fragment starts, so item state is redrawn after
		// returning to it. An empty list is left to the load still running, or to the message
		// its reply showed.
		if (list.size() > 0) {
			initaddview();
		}
	}

	@Override
	protected void ReLoad() {
		loadingAnim();
		getData();
	}

	/**
	 * Clears every row and adds one per item, so each call after a page shows all pages loaded so
	 * far.
	 */
	private void initaddview() {
		linearLayout.removeAllViews();
		if (list != null && list.size() > 0) {
			// list is replaced by the result of AppinfoUtil.inspect before the rows are built, so
			// the rows and later callbacks use that result.
			list = AppinfoUtil.inspect(list, getActivity());
			for (int i = 0; i < list.size(); i++) {
				linearLayout.addView(addViewItem.viewItem(list.get(i)));
			}
			// Set only by a pull-up, so the first load and onStart rebuilds do not scroll.
			if (isMove) {
				PullViewUtil.scrollViewBy(getActivity(),pullToRefreshScrollView);
				isMove = false;
			}
			loadingFinish();
		} else {
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("没有此类应用");
		}
	}

	private void getData() {
		// type 0 selects the app list; any other value selects the game list.
		if (type == 0) {
			engine.getAppMoldList(getActivity(), handler, masterId, sid, start);
		} else {
			engine.getGameMoldList(getActivity(), handler, masterId, sid, start);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			AppsDataResp resp = (AppsDataResp) msg.obj;
			if (!resp.isPass()) {
				// A first-page failure shows the failure view; a later page shows a toast and steps
				// start back, so the next pull-up asks for that page again.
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
			// total from the latest reply bounds the paging in onPullUpToRefresh.
			total = resp.getTotal();
			list.addAll(resp.getData());
			pullToRefreshScrollView.onRefreshComplete();
			initaddview();
		};
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!NetUtil.isConnect(getActivity())) {
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
			return;
		}
		// Loads the next page only while total exceeds the items up to the end of the current
		// page; otherwise the footer shows that loading is finished.
		if (total > start + MarketConstans.DEFAULT_MUCH) {
			start += MarketConstans.DEFAULT_MUCH;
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
