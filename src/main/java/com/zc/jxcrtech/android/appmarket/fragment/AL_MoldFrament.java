/*
 * Shows app categories in a list whose pull gesture is disabled, so data is fetched through
 * AppEngine.getAppMold when the view is built and again only through ReLoad. handler passes the
 * reply's category list to the adapter or switches to the failure view.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.adapter.ClassifyListviewAdapter;
import com.zc.jxcrtech.android.appmarket.beans.MoldData2Bean;
import com.zc.jxcrtech.android.appmarket.beans.resp.MoldDataResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;

import java.util.ArrayList;

/**
 * 应用分类ui
 * 
 */
public class AL_MoldFrament extends BaseFragment {

	/**
	 * 上下拉刷新容器
	 */
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * 填充listview内容
	 */
	private ClassifyListviewAdapter adapter;
	/**
	 * 应用分类vo集合
	 */
	private ArrayList<MoldData2Bean> moldData2Beans;
	/**
	 * 背景容器
	 */
	private LinearLayout layout;
	/**
	 * 请求工具类
	 */
	private AppEngine engine;

	private ListView listView;

	@Override
	protected void initview(View v) {

		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.fragemnt_lv);
		layout = (LinearLayout) v.findViewById(R.id.fragemnt_bg);
		layout.setBackgroundColor(0xfff5f5f5);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullToRefreshListView.getRefreshableView();
		moldData2Beans = new ArrayList<MoldData2Bean>();
		// The adapter starts with an empty list and gets the loaded categories later through
		// notifyData.
		adapter = new ClassifyListviewAdapter(moldData2Beans, getActivity(),
				0);
		listView.setAdapter(adapter);
		engine = new AppEngine();
		loadingAnim();
		getData();

	}

	/**
	 * 重新加载数据
	 */
	@Override
	protected void ReLoad() {
		loadingAnim();
		getData();

	}

	/**
	 * 分类应用数据请求
	 */
	private void getData() {
		engine.getAppMold(getActivity(), handler);
	}

	Handler handler = new Handler() {

		public void handleMessage(Message message) {
			// A reply arriving after the fragment has lost its activity is ignored, since the code
			// below uses the activity's resources.
			if (getActivity() == null) {
				return;
			}
			MoldDataResp resp = (MoldDataResp) message.obj;
			if (!resp.isPass()) {
				failedLoad();
				return;
			}

			moldData2Beans = resp.getData();
			// A successful reply with null or no categories still shows the failure view, with the
			// empty-list picture and text.
			if (moldData2Beans == null || moldData2Beans.size() <= 0) {
				failedLoad();
				load_pic.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_applist_null_list));
				load_text.setText("没有应用分类");

				
			} else {
				// notifyData gets the list object from the reply; moldData2Beans now refers to it
				// rather than to the list given to the adapter's constructor.
				adapter.notifyData(moldData2Beans);
				loadingFinish();
			}

		};
	};

	@Override
	protected int getResouceId() {
		return R.layout.fragment_homepage;
	}
}
