/*
 * Shows a ranked app list fetched page by page from AppEngine.getRankDownload inside a
 * pull-to-refresh scroll view. initview wires the view and resets the state. onStart either
 * redraws rows it already holds or asks for the first page. The pull callbacks move start before
 * calling getData. AppEngine is handed the handler, whose reply replaces the list (start 0) or
 * appends to it, and initaddview then rebuilds every row from the whole list.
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
 * 下载榜
 */
public class FL_DownloadFrament extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private static final String TAG = "FLFrament";
    private LinearLayout linearLayout;
    /**
     * Every app fetched so far, in rank order. Later pages are appended, so index j holds the app
     * ranked j + 1.
     */
    private ArrayList<AppInfoVO> list;
    /**
     * start is the offset of the last page requested and total is the count from the last good
     * reply. Pull-up compares the two to decide whether another page exists.
     */
    private int start, total;
    private AppEngine engine;
    private AddViewItem addViewItem;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Set by pull-up so that the next successful draw scrolls the view further, then cleared. A
     * failed later page clears it as well.
     */
    private boolean isMove;


    /**
     * Expects an AppsDataResp in msg.obj. A reply that arrives after the fragment has left its
     * activity is dropped without touching start, total or the list.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            AppsDataResp resp = (AppsDataResp) msg.obj;
            if (resp.isPass()) {
                total = resp.getTotal();
                // start 0 means a first load or a pull-down, so the list is replaced rather than
                // appended.
                if (start == 0) {
                    list = resp.getData();
                } else {
                    list.addAll(resp.getData());
                }
                pullToRefreshScrollView.onRefreshComplete();
                initaddview();
            } else {
                // Only a failed first page shows the full failure screen; a failed later page
                // keeps the rows already shown, shows a toast and steps start back, so the next
                // pull-up asks for that page again.
                if (start == 0)
                    failedLoad();
                else {
                    ToastUtil.showMsg(getActivity(), "网络异常，请稍后重试");
                    start -= MarketConstans.DEFAULT_MUCH;
                    isMove = false;
                }
                pullToRefreshScrollView.onRefreshComplete();
            }
        }
    };

    @Override
    protected int getResouceId() {
        return R.layout.fragment_just;
    }

    @Override
    protected void initview(View view) {
        pullToRefreshScrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.fragemnt_sv);
        // BOTH enables both gestures, and the library routes them to onPullDownToRefresh (reload
        // from offset 0) and onPullUpToRefresh (next page).
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(this);

        linearLayout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
        // An empty list with start 0 makes onStart request the first page.
        list = new ArrayList<AppInfoVO>();
        engine = new AppEngine();
        addViewItem = new AddViewItem(getActivity());
        start = 0;
    }

    /**
     * Repeats the request for the current start, which is 0 after a failed first page.
     */
    @Override
    protected void ReLoad() {
        loadingAnim();
        getData();
    }


    @Override
    public void onStart() {
        super.onStart();
        PipLog.i(TAG, "onStart");
        // Rows already held are redrawn with no new request, for example when the fragment starts
        // again.
        if (list != null && list.size() > 0) {
            initaddview();
        } else {
            loadingAnim();
            getData();
        }
    }

    private void initaddview() {
        // Each draw clears the container and rebuilds all rows from the whole list, not just the
        // new page.
        linearLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            // The list is replaced by what AppinfoUtil.inspect returns before any row is built,
            // and later pages are appended to that result.
            list = AppinfoUtil.inspect(list, getActivity());
            // With three or more apps, the first three share one header item and are not given a
            // rank here. From index 3 on, each row gets rank j + 1, so the fourth app shows 4.
            if (list.size() >= 3) {
                linearLayout.addView(addViewItem.bangdanItem(list.subList(0, 3),
                        2));
                for (int j = 0; j < list.size(); j++) {
                    if (j > 2) {
                        list.get(j).setRank(j + 1);
                        linearLayout.addView(addViewItem.viewItem(list.get(j)));
                    }
                }
            } else {
                // Fewer than three apps are all plain rows ranked 1 to n.
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setRank(j + 1);
                    linearLayout.addView(addViewItem.viewItem(list.get(j)));
                }
            }
            if (isMove) {
                PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
                isMove = false;
            }
            loadingFinish();
        } else {
            // A null or empty result still goes through failedLoad, and then its picture and text
            // are overwritten with the empty-ranking message.
            failedLoad();
            load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_applist_null_list));
            load_text.setText("没有下载榜应用");
        }
    }

    private void getData() {
        engine.getRankDownload(getActivity(), handler, start);
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ScrollView> refreshView) {
        if (!NetUtil.isConnect(getActivity())) {
            PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
            return;
        }
        // Resetting start makes the handler replace the list instead of appending to it.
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
        // Another page exists only if total is past the next offset. Say the step is 20 and total
        // is 45: start goes from 0 to 20 (45 > 20), then from 20 to 40 (45 > 40), then 45 > 60
        // fails and loading is marked finished.
        if (total > start + MarketConstans.DEFAULT_MUCH) {
            start += MarketConstans.DEFAULT_MUCH;
            getData();
            // isMove is read only when the reply is drawn by initaddview.
            isMove = true;
        } else {
            PullViewUtil.finishLoading(getActivity(), pullToRefreshScrollView);
        }
    }
}
