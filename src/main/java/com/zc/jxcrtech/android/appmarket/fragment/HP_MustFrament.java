/*
 * Shows a non-refreshable scrolling page of "must-have" app categories, each with a title row and
 * its apps spread across four columns, each app with a download button. The list is requested
 * through AppEngine and arrives in the handler, which stores it in mustDataBeans and rebuilds the
 * views. Before drawing, inspect merges each app's download state from the local download table
 * and marks apps recorded as installed. Button clicks go through downClick, which reads and writes
 * the same database record that the download callbacks and the URL handler update, so the label,
 * the stored state and the DownloadUtil.mapHandler entry stay in step.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.activity.LoginActivity;
import com.zc.jxcrtech.android.appmarket.activity.MainActivity;
import com.zc.jxcrtech.android.appmarket.activity.MustListActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.MustDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.MustIndexResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyHttpUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.utils.UStats;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;

import java.io.File;
import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.DensityUtil;
import zc.android.utils.FileUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

/**
 * Lives on the main thread: the handler, the download callbacks and the click listeners all touch
 * views and the shared DBManage instance.
 */
public class HP_MustFrament extends BaseFragment {
    private PullToRefreshScrollView pullToRefreshScrollView;
    private LinearLayout linearLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AppEngine engine;
    private DBManage dbManage;
    private ACache aCache;
    /**
     * Receives the must-have list result posted by AppEngine.getAppMust; msg.obj is expected to be
     * a MustIndexResp.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The response can arrive after the fragment is detached, when there is no activity to
            // inflate views with, so it is dropped.
            if (getActivity() == null) {
                return;
            }
            MustIndexResp mustIndexResponse = (MustIndexResp) msg.obj;
            if (!mustIndexResponse.isPass()) {
                failedLoad();
                return;
            }
            // Replaces the cached list, so a later onStart redraws from memory instead of
            // requesting again.
            mustDataBeans = mustIndexResponse.getData();
            initaddview();
        }

        ;
    };
    /**
     * Category list shared by onStart, initaddview and onDestroy; initview starts it empty, so the
     * first onStart always requests from the server.
     */
    private ArrayList<MustDataResp> mustDataBeans;

    @Override
    protected int getResouceId() {
        return R.layout.fragment_just;
    }

    @Override
    protected void initview(View view) {
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.fragemnt_sv);
        // Pull-to-refresh is switched off; reloading only happens through onStart or ReLoad.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        linearLayout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
        imageLoader = ImageLoader.getInstance();
        // Icons are cached in memory and on disk, decoded as RGB_565 to halve memory per pixel,
        // and shown with 12dp rounded corners; the default icon covers both loading and an empty
        // URL.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_app_default)
                .showImageForEmptyUri(R.drawable.ic_app_default).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 12.0F)))
                .build();
        engine = new AppEngine();
        dbManage = new DBManage(getActivity());
        aCache = ACache.get(getActivity());
        mustDataBeans = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning to the page with data already loaded rebuilds the views from memory, which
        // also refreshes button states through inspect.
        if (mustDataBeans != null && mustDataBeans.size() > 0) {
            initaddview();
        } else {
            loadingAnim();
            engine.getAppMust(getActivity(), handler);
        }
    }

    @Override
    protected void ReLoad() {
        loadingAnim();
        engine.getAppMust(getActivity(), handler);
    }

    /**
     * 正在下载的应用换成不用本页视图的回调，本页销毁后下完也照常安装
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // For each active download key, every app in every category is checked; a package match
        // installs a fresh MyRequestCallBack bound to the activity instead of a callback that
        // updates this page's views.
        for (String key : DownloadUtil.mapHandler.keySet()) {
            for (int i = 0; mustDataBeans != null && i < mustDataBeans.size(); i++) {
                for (AppInfoVO vo : mustDataBeans.get(i).getApps()) {
                    if (key.equals(vo.getPackege())) {
                        DownloadUtil.mapHandler.get(key).setRequestCallBack(new MyRequestCallBack(getActivity(), vo));
                    }
                }
            }
        }
    }

    /**
     * Views are cleared first so repeated calls from onStart and the handler do not stack
     * duplicate categories.
     */
    private void initaddview() {
        linearLayout.removeAllViews();
        if (mustDataBeans != null && mustDataBeans.size() > 0) {
            // Runs before any view is built, because viewAppItem chooses the button label from the
            // download state that inspect writes into each AppInfoVO.
            mustDataBeans = inspect(mustDataBeans);
            for (int j = 0; j < mustDataBeans.size(); j++) {
                linearLayout.addView(viewItem(mustDataBeans.get(j)));
            }
            loadingFinish();
        } else {
            // An empty or null list is shown as the failure screen, with its picture and message
            // swapped for a "no must-have apps" notice.
            failedLoad();
            load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_applist_null_list));
            load_text.setText("没有必备应用");
        }
    }

    /**
     * Builds one category block: the title row opens the full category list, and the apps are
     * distributed over four column layouts.
     */
    public LinearLayout viewItem(final MustDataResp mustData) {
        LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_necessary_listview, null);
        TextView title = (TextView) view.findViewById(R.id.item_necessary_title);
        LinearLayout title_lly = (LinearLayout) view.findViewById(R.id.item_necessary_title_lly);
        //app
        LinearLayout app0 = (LinearLayout) view.findViewById(R.id.item_necessary_layout0);
        LinearLayout app1 = (LinearLayout) view.findViewById(R.id.item_necessary_layout1);
        LinearLayout app2 = (LinearLayout) view.findViewById(R.id.item_necessary_layout2);
        LinearLayout app3 = (LinearLayout) view.findViewById(R.id.item_necessary_layout3);

        //设置title
        title.setText(mustData.getName());
        title_lly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // MustListActivity gets from=1 to mark the must-have source, plus the category id
                // as sid and the name as title.
                Intent intent = new Intent(getActivity(), MustListActivity.class);
                //必备from 1
                intent.putExtra("from", 1);
                intent.putExtra("sid", mustData.getMoldId());
                intent.putExtra("title", mustData.getName());
                startActivity(intent);

            }
        });
        AppInfoVO[] apps = mustData.getApps();
        //设置app
        for (int j = 0; j < apps.length; j++) {
            // Column index is just j modulo 4, the +4 has no effect: e.g. j=5 gives 9 % 4 = 1, so
            // the sixth app goes into app1 under the second app; items fill the columns left to
            // right, row by row.
            int n = (j + 4) % 4;
            if (n == 0) {
                app0.addView(viewAppItem(apps[j]));
            }
            if (n == 1) {
                app1.addView(viewAppItem(apps[j]));
            }
            if (n == 2) {
                app2.addView(viewAppItem(apps[j]));
            }
            if (n == 3) {
                app3.addView(viewAppItem(apps[j]));
            }
        }
        return view;
    }

    /**
     * Builds one app tile: name, icon, a download button whose label encodes the current state, a
     * download callback and a URL handler shared with downClick, and a tile click that opens the
     * detail page.
     */
    public LinearLayout viewAppItem(final AppInfoVO infoVO) {
        LinearLayout view_app = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_necessary_gridview, null);
        TextView name = (TextView) view_app.findViewById(R.id.gridview_item_text);
        ImageView icon = (ImageView) view_app.findViewById(R.id.gridview_item_img);
        final RelativeLayout click = (RelativeLayout) view_app.findViewById(R.id.gridview_item_click);
        final TextView clicktext = (TextView) view_app.findViewById(R.id.gridview_item_click_text);
        //设置名称和图标
        name.setText(infoVO.getAppname());
        imageLoader.displayImage(infoVO.getIco(), icon, options);
        // 设置下载
        final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // On success the record becomes DONE with the saved file path, the button turns to
                // "install", and installation starts right away.
                AppInfoVO appinfo = dbManage.findByPackageName(infoVO.getPackege());
                appinfo.setDownload_state(DownState.DONE);
                appinfo.setLocalapkurl(responseInfo.result.getAbsolutePath());
                dbManage.saveOrUpdate(appinfo);
                clicktext.setText("安装");
                clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
                click.setBackgroundResource(R.drawable.click_down_pause);
                //保存安装的数据，以便统计（下载并安装）
                dbManage.saveTempApp(appinfo.getId(), appinfo.getPackege(), 1);
                //统计   ：app应用上报
                UpLogEngine.upLog(getActivity());
                AppUtils.installApk(getActivity(), responseInfo.result.getAbsolutePath());
                // The download-finished report is sent only when the record's downwhile flag is 1.
                if (appinfo.getDownwhile() == 1) {
                    MyHttpUtil.sendDownfinsh(BaseConstans.accountId, appinfo.getId(), appinfo.getPackege());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppInfoVO appinfo = dbManage.findByPackageName(infoVO.getPackege());
                // HTTP 416 (range not satisfiable) is treated as the file already being fully
                // present, so the record is finished as DONE instead of FAIL.
                if (error.getExceptionCode() == 416) {
                    //表示文件已经下载或者本地存在该文件
                    appinfo.setDownload_state(DownState.DONE);
                    clicktext.setText("安装");
                    clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
                    click.setBackgroundResource(R.drawable.click_down_pause);
                    // The local path is rebuilt from the last URL segment under external storage
                    // /pips/, e.g. an appurl ending in "/x/app.apk" gives <external>/pips/app.apk;
                    // unlike onSuccess, no temp-app record or log upload happens here.
                    appinfo.setLocalapkurl(Environment.getExternalStorageDirectory() + "/pips/" + appinfo.getAppurl().substring(appinfo.getAppurl().lastIndexOf("/") + 1));
                    AppUtils.installApk(getActivity(), Environment.getExternalStorageDirectory() + "/pips/" + appinfo.getAppurl().substring(appinfo.getAppurl().lastIndexOf("/") + 1));
                    if (appinfo.getDownwhile() == 1) {
                        MyHttpUtil.sendDownfinsh(BaseConstans.accountId, appinfo.getId(), appinfo.getPackege());
                    }
                } else {
                    //下载出错
                    appinfo.setDownload_state(DownState.FAIL);
                    clicktext.setText("下载失败");
                    clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
                    click.setBackgroundResource(R.drawable.click_down_pause);
                }
                // Saved once after either branch, so both the DONE and the FAIL state are stored.
                dbManage.saveOrUpdate(appinfo);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Speed is the byte count since the previous callback: lastLocalFileSize 1000 and
                // current 3000 give 2000, after which 3000 becomes the new baseline.
                AppInfoVO appinfo = dbManage.findByPackageName(infoVO.getPackege());
                //设置当前进度
                appinfo.setLocalFileSize(current);
                //设置总进度
                appinfo.setRemoteFileSize(total);
                //设置下载速度
                appinfo.setDownloadSpeed(current - appinfo.getLastLocalFileSize());
                //设置上次下载进度
                appinfo.setLastLocalFileSize(current);
                appinfo.setDownload_state(DownState.DOWNLOADING);
                dbManage.saveOrUpdate(appinfo);
                clicktext.setText("暂停");
                clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
                click.setBackgroundResource(R.drawable.click_down_ing);
            }

            @Override
            public void onStart() {
                // Only writes when the stored baseline is already 0; a resumed download keeps its
                // earlier baseline for the first speed figure.
                AppInfoVO appinfo = dbManage.findByPackageName(infoVO.getPackege());
                //如果上次下载大小为0则保存
                if (appinfo.getLastLocalFileSize() == 0) {
                    //设置上次下载大小为0
                    appinfo.setLastLocalFileSize(0);
                    dbManage.saveOrUpdate(appinfo);
                }
            }
        };
        // 获取下载地址后开始下载
        Handler handlerDown = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
                AppInfoVO appinfo = dbManage.findById(msg.arg1);
                // Without a URL the app falls back to NOT with a "download" label, so the next
                // click asks for the URL again.
                if (!appUrlResp.isPass()) {
                    ToastUtil.showMsg(getActivity(), "下载地址获取失败");
                    appinfo.setDownload_state(DownState.NOT);
                    clicktext.setText("下载");
                    clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
                    click.setBackgroundResource(R.drawable.click_down_not);
                    dbManage.saveOrUpdate(appinfo);
                } else {
                    appinfo.setAppurl(appUrlResp.getData());
                    dbManage.saveOrUpdate(appinfo);
                    //下载应用
                    if (DownloadUtil.mapHandler.containsKey(appinfo.getPackege())) {
                        DownloadUtil.mapHandler.remove(appinfo.getPackege());
                    }
                    DownloadUtil.download(appinfo, getActivity(), requestCallBack);
                }
            }
        };

        //设置button显示
        int state = infoVO.getDownload_state();
        int download_install = infoVO.getDownload_install();
        // A DOWNLOADING state on rebuild means this tile replaces an older one, so the live task,
        // if any, is given this tile's callback to receive progress.
        if (state == DownState.DOWNLOADING) { //下载状态也就是在等待和下载状态之间来回切换的
            //判断是否还在下载，进行状态判断
            if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
                DownloadUtil.mapHandler.get(infoVO.getPackege()).setRequestCallBack(requestCallBack);
            } else {
                // No live task for a DOWNLOADING record means it stopped without a pause (e.g. the
                // process ended), so it is restarted; if DownloadUtil did not register it, the
                // record is stored as WAIT.
                DownloadUtil.download(infoVO, getActivity(), requestCallBack);
                if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
                    clicktext.setText("等待");
                    infoVO.setDownload_state(DownState.WAIT);
                    dbManage.saveOrUpdate(infoVO);
                }
            }
        } else if (state == DownState.PAUSE) {
            clicktext.setText("继续");
            clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
            click.setBackgroundResource(R.drawable.click_down_pause);
        } else if (state == DownState.WAIT) {
            clicktext.setText("等待");
        } else if (state == DownState.DONE) {
            clicktext.setText("安装");
            clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
            click.setBackgroundResource(R.drawable.click_down_pause);
        } else if (state == DownState.FAIL) {
            clicktext.setText("下载失败");
            clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
            click.setBackgroundResource(R.drawable.click_down_pause);
        } else if (state == DownState.INSTALLED) {
            //已安装，打开
            clicktext.setText("打开");
            clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
            click.setBackgroundResource(R.drawable.click_down_installed);
        } else {
            //其他状态
            clicktext.setText("下载");
            clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
            click.setBackgroundResource(R.drawable.click_down_not);
        }

        //有更新
        if (download_install == 2) {
            clicktext.setText("更新");
            clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
            click.setBackgroundResource(R.drawable.click_down_pause);
        }
        click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login prompt only appears for a fresh download ("下载" label) when no account
                // is logged in (accountId 0) and the prompt has not been muted.
                if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0 && StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
                    final PromptDialog dialog = new PromptDialog(getActivity(), 6);
                    dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(View clickedView) {
                            if (dialog.isTipsChecked()) {
                                // Ticking the tip mutes this prompt for 604800 seconds, i.e. 7
                                // days, through the ACache expiry.
                                aCache.put("down_dialog_jf", "no", 604800);
                            }

                            if (clickedView.getId() == R.id.dialog_confirm) {
                                //进行登录
                                if (MainActivity.ISAPPMARKET) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    getActivity().startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClassName(getActivity(), "com.zc.jxcrtech.android.activity.LoginActivity");
                                    getActivity().startActivity(intent);
                                }
                                dialog.dismissDialog();
                            } else {
                                // Declining the login still starts the download, and the return
                                // below skips the usage-access prompt for this click.
                                downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
                                dialog.dismissDialog();
                            }
                        }
                    });
                    dialog.showDialog();
                    return;
                }

                //判断是否开启使用情况访问权限提示
                if (clicktext.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && StringUtil.isEmpty(aCache.getAsString("down_dialog_qx")) && UStats.getUsageStatsList(getActivity()).isEmpty()) {
                    final PromptDialog dialog = new PromptDialog(getActivity(), 5);
                    dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(View clickedView) {
                            if (dialog.isTipsChecked()) {
                                aCache.put("down_dialog_qx", "no", 604800);
                            }

                            if (clickedView.getId() == R.id.dialog_confirm) {
                                // Confirm only opens the usage-access settings screen; the
                                // download is not started on this path.
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                getActivity().startActivity(intent);
                                dialog.dismissDialog();
                            } else {
                                downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
                                dialog.dismissDialog();
                            }
                        }
                    });
                    dialog.showDialog();
                    return;
                }

                //判断完毕，下载
                downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
            }
        });
        //跳转应用详情
        view_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AppDetailsActivity.class);
                // The app id is passed as a string under sid, alongside the package name.
                intent.putExtra("sid", infoVO.getId() + "");
                intent.putExtra("packege", infoVO.getPackege());
                startActivity(intent);
            }
        });
        return view_app;
    }

    /**
     * Changes the given list in place and returns it: download states come from the download
     * table, then the installed-app table marks matches with state 1 as INSTALLED.
     */
    private ArrayList<MustDataResp> inspect(ArrayList<MustDataResp> mustDataBeans) {
        ArrayList<AppInfoVO> dbApp = dbManage.findAll();
        ArrayList<AllApp> dbAllApp = dbManage.findAllApp();
        // With an empty download table only the installed marks are applied, and then the method
        // returns early.
        if (dbApp == null || dbApp.size() < 1) {
            if (dbAllApp != null && dbAllApp.size() > 0) {
                for (int o = 0; o < dbAllApp.size(); o++) {
                    String packg = dbAllApp.get(o).packageName;
                    for (int n = 0; n < mustDataBeans.size(); n++) {
                        AppInfoVO[] apps = mustDataBeans.get(n).getApps();
                        for (int l = 0; l < apps.length; l++) {
                            if (packg.equals(apps[l].getPackege())) {
                                if (dbAllApp.get(o).state == 1) {
                                    mustDataBeans.get(n).getApps()[l].setDownload_state(DownState.INSTALLED);
                                }
                            }
                        }
                    }
                }
            }
            return mustDataBeans;
        }
        for (int i = 0; i < dbApp.size(); i++) {
            String packageName = dbApp.get(i).getPackege();
            for (int j = 0; j < mustDataBeans.size(); j++) {
                AppInfoVO[] appInfoVOs = mustDataBeans.get(j).getApps();
                for (int k = 0; k < appInfoVOs.length; k++) {
                    // Records with an empty package name are skipped so they cannot match apps
                    // lacking a package.
                    if (!StringUtil.isEmpty(packageName)) {
                        if (packageName.equals(appInfoVOs[k].getPackege())) {
                            mustDataBeans.get(j).getApps()[k].setDownload_state(dbApp.get(i).getDownload_state());
                            mustDataBeans.get(j).getApps()[k].setDownload_install(dbApp.get(i).getDownload_install());
                        }
                    }
                }
            }
        }

        //检查已经安装的应用
        if (dbAllApp != null && dbAllApp.size() > 0) {
            for (int o = 0; o < dbAllApp.size(); o++) {
                String packg = dbAllApp.get(o).packageName;
                for (int n = 0; n < mustDataBeans.size(); n++) {
                    AppInfoVO[] apps = mustDataBeans.get(n).getApps();
                    for (int l = 0; l < apps.length; l++) {
                        if (packg.equals(apps[l].getPackege())) {
                            if (dbAllApp.get(o).state == 1) {
                                mustDataBeans.get(n).getApps()[l].setDownload_state(DownState.INSTALLED);
                            }
                        }
                    }
                }
            }
        }
        return mustDataBeans;
    }

    /**
     * Handles a download-button click against the database record for the package, moving it
     * through the states shown on the button.
     */
    void downClick(AppInfoVO infoVO, TextView clicktext, RelativeLayout click, Handler handlerDown, RequestCallBack<File> requestCallBack) {
        AppInfoVO appinfo = dbManage.findByPackageName(infoVO.getPackege());
        // Identity and version fields are copied from the list item, so the URL request and the
        // download use the server's current data rather than older stored values.
        appinfo.setId(infoVO.getId());
        appinfo.setAppname(infoVO.getAppname());
        appinfo.setIco(infoVO.getIco());
        appinfo.setPackege(infoVO.getPackege());
        appinfo.setSource(infoVO.getSource());
        appinfo.setStatus(infoVO.getStatus());
        appinfo.setSize(infoVO.getSize());
        appinfo.setVersion(infoVO.getVersion());
        appinfo.setVersionCode(infoVO.getVersionCode());
        // Checked before the stored state because inspect can mark an app INSTALLED only on the
        // list item while its database record holds another state.
        if (clicktext.getText().equals("打开")) {
            AppinfoUtil.openApp(getActivity(), appinfo.getPackege());
            return;
        }
        int state = appinfo.getDownload_state();
        // A running download is paused: label and state change first, then the live task is
        // cancelled; its entry stays in mapHandler until the next start removes it.
        if (state == DownState.DOWNLOADING) {
            //暂停
            clicktext.setText("继续");
            clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
            click.setBackgroundResource(R.drawable.click_down_pause);
            //状态为暂停
            appinfo.setDownload_state(DownState.PAUSE);
            dbManage.saveOrUpdate(appinfo);
            //取消该任务
            if (DownloadUtil.mapHandler.containsKey(appinfo.getPackege())) {
                DownloadUtil.mapHandler.get(appinfo.getPackege()).cancel();
            }
        } else if (state == DownState.PAUSE) {
            //判断是否还在下载
            if (DownloadUtil.mapHandler.containsKey(appinfo.getPackege())) {
                DownloadUtil.mapHandler.remove(appinfo.getPackege());
            }
            //开始任务
            DownloadUtil.download(appinfo, getActivity(), requestCallBack);
            //未加入下载队列则标记为等待
            if (!DownloadUtil.mapHandler.containsKey(appinfo.getPackege())) {
                clicktext.setText("等待");
                appinfo.setDownload_state(DownState.WAIT);
                dbManage.saveOrUpdate(appinfo);
            }
        } else if (state == DownState.DONE) {
            //安装
            if (FileUtil.IsExists(appinfo.getLocalapkurl())) {
                AppUtils.installApk(getActivity(), appinfo.getLocalapkurl());
            } else {
                dbManage.delByPackageName(appinfo.getPackege());
            }
        } else if (state == DownState.INSTALLED) {
            //打开该应用
            AppinfoUtil.openApp(getActivity(), appinfo.getPackege());
        } else {
            // Without a URL the record waits while getAppUrl runs; the result reaches handlerDown,
            // which saves the URL and starts the download with the same requestCallBack.
            if (StringUtil.isEmpty(appinfo.getAppurl())) {
                clicktext.setText("等待");
                appinfo.setDownload_state(DownState.WAIT);
                dbManage.saveOrUpdate(appinfo);
                //下载地址为空
                engine.getAppUrl(getActivity(), handlerDown, appinfo.getVersion(), appinfo.getPackege(), appinfo.getStatus(), appinfo.getSource(), appinfo.getVersionCode(), appinfo.getId());
            } else {
                // With a known URL the download starts at once, after clearing any stale task
                // entry, exactly as in the PAUSE branch.
                if (DownloadUtil.mapHandler.containsKey(appinfo.getPackege())) {
                    DownloadUtil.mapHandler.remove(appinfo.getPackege());
                }
                //开始任务
                DownloadUtil.download(appinfo, getActivity(), requestCallBack);
                //未加入下载队列则标记为等待
                if (!DownloadUtil.mapHandler.containsKey(appinfo.getPackege())) {
                    clicktext.setText("等待");
                    appinfo.setDownload_state(DownState.WAIT);
                    dbManage.saveOrUpdate(appinfo);
                }
            }
        }
    }
}
