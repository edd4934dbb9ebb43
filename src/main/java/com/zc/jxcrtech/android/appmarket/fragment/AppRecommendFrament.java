/*
 * Shows recommended apps passed in the fragment arguments as a parcelable list under "infoVO". The
 * list is filtered through AppinfoUtil.inspect, and each app is added as one AddViewItem row in a
 * scroll view whose pull-to-refresh is disabled. A missing or empty list shows the base class's
 * failure view with an empty-list image and "无推荐". On destroy, download handlers for the listed
 * packages are given new callbacks.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.view.AddViewItem;

import java.util.ArrayList;

/**
 * 推荐应用
 */
public class AppRecommendFrament extends BaseFragment {

    private LinearLayout linearLayout;
    private ArrayList<AppInfoVO> list;
    private AddViewItem addViewItem;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private static final String TAG = "AppRecommendFrament";

    @Override
    protected int getResouceId() {
        return R.layout.fragment_just;
    }

    @Override
    protected void ReLoad() {

    }

    @Override
    protected void initview(View view) {
        this.pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.fragemnt_sv);
        this.pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.linearLayout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
        // This empty list is replaced on the next line by the argument list, which may be null.
        this.list = new ArrayList<>();
        this.addViewItem = new AddViewItem(getActivity());
        this.list = getArguments().getParcelableArrayList("infoVO");
        // The null-or-empty case goes to the else branch, so inspect and the row loop only see a
        // non-empty list.
        if (list != null && list.size() >= 1) {
            list = AppinfoUtil.inspect(list, getActivity());
            for (int i = 0; i < list.size(); i++) {
                linearLayout.addView(addViewItem.viewItem(list.get(i)));
            }
        } else {
            failedLoad();
            load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_applist_null_list));
            load_text.setText("无推荐");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (list != null && list.size() > 0) {
            // Each DownloadUtil.mapHandler key is compared with every listed app's package, and on
            // a match that handler's callback is replaced by a new MyRequestCallBack for the
            // activity and app; if two apps share a package, the last match wins.
            for (String key : DownloadUtil.mapHandler.keySet()) {
                for (AppInfoVO vo : list) {
                    if (key.equals(vo.getPackege())) {
                        DownloadUtil.mapHandler.get(key).setRequestCallBack(new MyRequestCallBack(getActivity(), vo));
                    }
                }
            }
        }
    }

}
