/*
 * Lists installed apps that can be uninstalled. Each onStart starts a background task through
 * TaskExecutor that gathers an info map per package, skipping packages AppUtils reports as system
 * and this market's own com.zc.jxcrtech.android packages. The task posts the list to handler,
 * which rebuilds the layout on the main thread with one row per app. Each row shows icon, name,
 * size and version, and its button calls AppUtils.unInstallApk with the row's package.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.DbUtils;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zc.android.utils.AppUtils;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;

/**
 * 可卸载的已安装应用
 */
public class AppUnInstallFrament extends BaseFragment {
    private DbUtils dbUtils;
    private LinearLayout layout;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private List<Map<String, Object>> maps;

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
        this.layout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
        dbUtils = DbUtils.create(getActivity(), getActivity().getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME,
                2, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts again, for example after returning from the
        // uninstall screen, so the list is rescanned and an app that was removed drops out.
        TaskExecutor.taskAsyn(new AbsEngine() {

            @Override
            public void runs() {
                // Each scan fills its own list and hands it to the handler in the message, so a
                // second scan never changes the list the handler is showing.
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                List<PackageInfo> infos = AppUtils.InstalledAppsFeiSys(getActivity());
                for (int i = 0; i < infos.size(); i++) {
                    // A package is skipped if it is a system app or if its name starts with the
                    // market's own prefix, so neither kind can be offered for uninstall.
                    if (AppUtils.isSystemApplication(getActivity(), infos.get(i).packageName)
                            || infos.get(i).packageName.startsWith("com.zc.jxcrtech.android")) {
                        continue;
                    } else {
                        Map<String, Object> map = AppUtils.getAppInfo(getActivity(), infos.get(i).packageName);
                        // Packages for which getAppInfo returns null are left out instead of
                        // producing a broken row.
                        if (map != null)
                            found.add(map);
                    }
                }
                // The list travels as the message obj with what 0; the handler does not check
                // what.
                handler.obtainMessage(0, found).sendToTarget();
            }
        });

    }

    BaseHandler handler = new BaseHandler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // If the fragment is detached when the scan finishes, getActivity is null and the
            // result is dropped, because building rows needs the activity's inflater.
            if (getActivity() == null) {
                return;
            }
            maps = (List<Map<String, Object>>) msg.obj;
            // Old rows are cleared first so a repeated scan replaces the list instead of appending
            // duplicates.
            layout.removeAllViews();
            for (int i = 0; i < maps.size(); i++) {
                Map<String, Object> map = maps.get(i);
                layout.addView(unInstallItem(map));
            }
        }
    };

    /**
     * 生成应用卸载条目
     */
    public LinearLayout unInstallItem(final Map<String, Object> map) {
        // Reads the map keys "appicon", "appname", "appsize", "appversion" and "apppackage";
        // appname, appsize and apppackage must be non-null, and appsize must print as a whole
        // number for Long.parseLong.
        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.item_downloadfinish, null);
        TextView item_app_name = (TextView) linearLayout.findViewById(R.id.item_app_name);// 应用名称
        TextView item_app_size = (TextView) linearLayout.findViewById(R.id.item_app_size);// 应用大小
        TextView item_app_version = (TextView) linearLayout.findViewById(R.id.item_app_version);// 应用版本
        ImageView item_app_icon = (ImageView) linearLayout.findViewById(R.id.item_app_icon);// 应用图标
        RelativeLayout item_app_click = (RelativeLayout) linearLayout.findViewById(R.id.item_app_click);// Item点击
        TextView item_app_click_text = (TextView) linearLayout.findViewById(R.id.item_app_click_text);// Item文字
        item_app_icon.setImageDrawable((Drawable) map.get("appicon"));
        item_app_name.setText("" + map.get("appname").toString());
        item_app_size.setText("占用空间:  "
                + UnitUtil.convertFileSize(getActivity(), Long.parseLong(map.get("appsize").toString())));
        // A missing version falls back to "V1.0"; otherwise the value gets a "V" prefix, so "2.3"
        // shows as "V2.3".
        Object version = map.get("appversion");
        if (version == null) {
            item_app_version.setText("V1.0");
        } else {
            item_app_version.setText("V" + version.toString());
        }
        item_app_click_text.setText("卸载");
        item_app_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The package name is read from the captured map when the button is tapped and
                // passed to AppUtils.unInstallApk.
                AppUtils.unInstallApk(getActivity(), map.get("apppackage").toString());
            }
        });

        return linearLayout;

    }

}
