/*
 * Shows the game category list. Setup binds a ClassifyListviewAdapter to an empty list, starts the
 * loading animation and asks AppEngine for the categories, handing it the handler. The handler
 * reads a MoldDataResp and either passes the categories to the adapter and ends the loading state,
 * or shows the failure view. A reply that passed but held no categories gets its own picture and
 * text. ReLoad repeats the same request.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.graphics.Color;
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

/***
 * 游戏分类Fragment
 */
public class GAME_MoldFrament extends BaseFragment {

	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	private ArrayList<MoldData2Bean> moldData2Beans;
	private AppEngine engine;
	private ClassifyListviewAdapter adapter;
	private LinearLayout layout;

	@Override
	protected void initview(View view) {

		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.fragemnt_lv);

		layout = (LinearLayout) view.findViewById(R.id.fragemnt_bg);
		layout.setBackgroundColor(Color.parseColor("#f5f5f5"));

		// Pulling is disabled, so the pull-to-refresh widget only serves as a holder for its inner
		// ListView.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullToRefreshListView.getRefreshableView();

		// The adapter starts over this empty list; on success the handler swaps in the returned
		// list and gives it to the adapter through notifyData.
		moldData2Beans = new ArrayList<MoldData2Bean>();
		adapter = new ClassifyListviewAdapter(moldData2Beans, getActivity(), 1);
		listView.setAdapter(adapter);
		engine = new AppEngine();
		loadingAnim();
		getData();
	};

	@Override
	protected void ReLoad() {
		loadingAnim();
		getData();
	}

	private void getData() {
		engine.getGameMold(getActivity(), handler);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives once the fragment has no activity is dropped before any view or
			// resource is touched.
			if (getActivity() == null) {
				return;
			}

			MoldDataResp resp = (MoldDataResp) msg.obj;

			if (!resp.isPass()) {

				failedLoad();

			} else {

				moldData2Beans = resp.getData();
				// A passed reply with a null or empty list is treated as a failure, not shown as
				// an empty list.
				if (moldData2Beans != null && moldData2Beans.size() > 0) {
					adapter.notifyData(moldData2Beans);
					loadingFinish();
				} else {
					failedLoad();
					// The picture and text are set after failedLoad, so for an empty reply they
					// are the last values written.
					load_pic.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_applist_null_list));
					load_text.setText("没有游戏分类");
				}

			}
		}
	};

	@Override
	protected int getResouceId() {
		return R.layout.fragment_homepage;
	}
}
