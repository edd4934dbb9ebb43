/*
 * Lists the app download records that dbManage matches for install flag 0 and the listed state
 * codes, one row each, with an action button whose label follows the stored download state and a
 * fold-out panel for removing the record. The list is rebuilt from the database on every onStart.
 * Each row builds its own download callback and URL handler; both write progress and state back
 * through dbManage and relabel that row's button. Clicks go through downClick, which re-reads the
 * stored state and then pauses, resumes, installs, opens, or asks AppEngine for a URL whose reply
 * arrives on the row's Handler. Running downloads are held in DownloadUtil.mapHandler, keyed by
 * package name.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zc.jxcrtech.android.appmarket.activity.LoginActivity;
import com.zc.jxcrtech.android.appmarket.activity.MainActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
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

public class AppDownHisFrament extends BaseFragment {
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout layout;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AppEngine engine;
	private DBManage dbManage;
	/**
	 * The records the current rows were built from; the check listener calls indexOf on this list
	 * and reAddView rebuilds the rows from it, so it must stay the same list the rows came from.
	 */
	private ArrayList<AppInfoVO> list;
	/**
	 * Holds the flags that suppress the login and usage-access dialogs for a while.
	 */
	private ACache aCache;


	@Override
	protected int getResouceId() {
		return R.layout.fragment_just;
	}

	@Override
	protected void initview(View view) {
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.fragemnt_sv);
		// Pull-to-refresh is off; the list is refreshed in onStart instead.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		layout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		imageLoader = ImageLoader.getInstance();
		// Icons get rounded corners of 12 dp, are cached in memory and on disk, and show the
		// default app icon while loading or when the URI is empty.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_app_default)
				.showImageForEmptyUri(R.drawable.ic_app_default)
				.cacheInMemory(true).cacheOnDisk(true)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .imageScaleType(ImageScaleType.EXACTLY)
	            .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 12)))
	            .build();
		engine = new AppEngine();
		dbManage = new DBManage(getActivity());
		aCache = ACache.get(getActivity());
		list = new ArrayList<AppInfoVO>();

	}

	@Override
	protected void ReLoad() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilding on every start picks up state changes made while the fragment was hidden.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each running download whose package matches a listed record gets a MyRequestCallBack in
		// place of this fragment's callback, which points at rows that are about to be destroyed,
		// so progress is still handled after the fragment goes away.
		for (String key : DownloadUtil.mapHandler.keySet()) {
			for (AppInfoVO vo : list) {
				if (key.equals(vo.getPackege())) {
					DownloadUtil.mapHandler.get(key).setRequestCallBack(new MyRequestCallBack(getActivity(), vo));
				}
			}
		}
	}

	/**
	 * Clears the rows and re-queries the database; when the query returns null or nothing, it
	 * shows the empty-state picture and the no-history text instead.
	 */
	private void init() {
		layout.removeAllViews();
		list = dbManage.findAllByInstallAndState(new int[] { 0 }, new int[] { 0, 1, 3, 4, 5, 6, 7, 8 });
		if (list != null && list.size() >= 1) {
			for (int i = 0; i < list.size(); i++) {
				final AppInfoVO infoVO = list.get(i);
				layout.addView(downhisItem(infoVO));
			}
		} else {
			failedLoad();
	    	load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_null_list));
			load_text.setText("没有下载历史");
		}
	}

	/**
	 * Rebuilds the rows from the in-memory list without querying, so operaview flags changed only
	 * in memory carry into the new rows.
	 */
	private void reAddView() {
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final AppInfoVO infoVO = list.get(i);
			layout.addView(downhisItem(infoVO));
		}
	}

	/**
	 * Inflates one row for a record and wires it up. The callback and handler created here capture
	 * this row's views, so a download started from the row updates only this row. Any rebuild
	 * discards them, and a download that is still running is then reattached to the new row's
	 * callback.
	 */
	public LinearLayout downhisItem(final AppInfoVO infoVO) {
		LinearLayout downhislayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_downloadfinish, null);
		final TextView appname = (TextView) downhislayout.findViewById(R.id.item_app_name);
		final TextView size = (TextView) downhislayout.findViewById(R.id.item_app_size);
		final TextView version = (TextView) downhislayout.findViewById(R.id.item_app_version);
		ImageView ico = (ImageView)downhislayout.findViewById(R.id.item_app_icon);
		final RelativeLayout click = (RelativeLayout) downhislayout.findViewById(R.id.item_app_click);
		final TextView clicktext = (TextView) downhislayout.findViewById(R.id.item_app_click_text);
		final CheckBox more = (CheckBox) downhislayout.findViewById(R.id.item_app_more);
		final CheckBox check = (CheckBox) downhislayout.findViewById(R.id.item_app_check);
		final LinearLayout operation = (LinearLayout) downhislayout.findViewById(R.id.item_app_down_operation);
		final LinearLayout clear = (LinearLayout) downhislayout.findViewById(R.id.item_app_down_clear);
		imageLoader.displayImage(infoVO.getIco(), ico, options);
		appname.setText("" + infoVO.getAppname());
		size.setText("" + infoVO.getSize());
		version.setText("V" + infoVO.getVersion());
		more.setVisibility(View.VISIBLE);
		// An operaview of 1 marks the single row whose panel is open, so the panel comes back open
		// after reAddView.
		if (infoVO.getOperaview() == 1) {
			operation.setVisibility(View.VISIBLE);
			clear.setVisibility(View.VISIBLE);
			more.setChecked(true);
			check.setChecked(true);
		}
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean checked) {
				// Checking a row sets operaview to 1 on it and to 0 on every other record, then
				// rebuilds all rows, so at most one panel is open. For example, checking the
				// second of three rows gives flags 0, 1, 0. Unchecking only hides this row's panel
				// and leaves the flag in list as it was.
				if (checked) {
					for (int k = 0; k < list.size(); k++) {
						if (k == list.indexOf(infoVO)) {
							list.get(k).setOperaview(1);
						} else {
							list.get(k).setOperaview(0);
						}
					}
					reAddView();
				} else {
					operation.setVisibility(View.GONE);
					clear.setVisibility(View.GONE);
					more.setChecked(false);
				}
			}
		});
		// Every callback method re-reads the record by package name rather than using infoVO, so
		// it updates the latest stored values.
		final RequestCallBack<File> callBack = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// On success the record becomes DONE with the file's path, a temp entry and a log
				// upload are made, installation starts, and the finish is reported when downwhile
				// is 1.
				AppInfoVO appinfovo = dbManage.findByPackageName(infoVO.getPackege());
				appinfovo.setDownload_state(DownState.DONE);
				appinfovo.setLocalapkurl(responseInfo.result.getAbsolutePath());
				dbManage.saveOrUpdate(appinfovo);
				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
				//记录安装和有效性状态
				dbManage.saveTempApp(appinfovo.getId(),appinfovo.getPackege(),1);
				//上报日志
				UpLogEngine.upLog(getActivity());
				AppUtils.installApk(getActivity(),
						responseInfo.result.getAbsolutePath());
				if(appinfovo.getDownwhile() == 1){
					MyHttpUtil.sendDownfinsh(BaseConstans.accountId,appinfovo.getId(),appinfovo.getPackege());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AppInfoVO appinfovo = dbManage.findByPackageName(infoVO.getPackege());
				// HTTP 416 means the requested range could not be served, which happens when a
				// resumed file is already complete, so it is handled like a success. The path is
				// taken as the pips folder plus the URL's last segment; a URL ending in /x/foo.apk
				// gives external storage plus /pips/foo.apk.
				if(error.getExceptionCode() == 416){
					appinfovo.setDownload_state(DownState.DONE);
					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
					appinfovo.setLocalapkurl(Environment
							.getExternalStorageDirectory()
							+ "/pips/"
							+ appinfovo.getAppurl().substring(appinfovo.getAppurl().lastIndexOf("/") + 1));
					AppUtils.installApk(getActivity(),Environment.getExternalStorageDirectory()+ "/pips/"
							+ appinfovo.getAppurl().substring(appinfovo.getAppurl().lastIndexOf("/") + 1));
					if(appinfovo.getDownwhile() == 1){
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,appinfovo.getId(),appinfovo.getPackege());
					}
				}else{
					appinfovo.setDownload_state(DownState.FAIL);
					clicktext.setText("下载失败");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
				}
				// Both the 416 branch and the failure branch are saved here.
				dbManage.saveOrUpdate(appinfovo);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				AppInfoVO app = dbManage.findByPackageName(infoVO.getPackege());
				app.setLocalFileSize(current);
				app.setRemoteFileSize(total);
				// Speed is the number of bytes since the previous callback, not per second. For
				// example, a last size of 40000 and a current size of 52000 store 12000.
				app.setDownloadSpeed(current - app.getLastLocalFileSize());
				app.setLastLocalFileSize(current);
				app.setDownload_state(DownState.DOWNLOADING);
				dbManage.saveOrUpdate(app);
				clicktext.setText("暂停");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
				click.setBackgroundResource(R.drawable.click_down_ing);
			}

			@Override
			public void onStart() {
				AppInfoVO app = dbManage.findByPackageName(infoVO.getPackege());
				if (app.getLastLocalFileSize() == 0) {
					app.setLastLocalFileSize(0);
					dbManage.saveOrUpdate(app);
				}
			}
		};
		// Receives AppEngine's reply, with the AppUrlResp in obj and the app id in arg1. It
		// returns early when the fragment is no longer attached to an activity.
		final Handler handlerDown = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) {
					return;
				}
				AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
				AppInfoVO appinfovo = dbManage.findById(msg.arg1);
				// When the URL request fails, the record goes back to NOT and the button offers
				// download again.
				if (!appUrlResp.isPass()) {
					ToastUtil.showMsg(getActivity(), "下载地址获取失败");
					appinfovo.setDownload_state(DownState.NOT);
					clicktext.setText("下载");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
					click.setBackgroundResource(R.drawable.click_down_not);
					dbManage.saveOrUpdate(appinfovo);
				} else {
					appinfovo.setAppurl(appUrlResp.getData());
					dbManage.saveOrUpdate(appinfovo);
					// Any stale entry for the package is removed before a new download starts, so
					// the check below reflects only the new call.
					if (DownloadUtil.mapHandler.containsKey(appinfovo.getPackege())) {
						DownloadUtil.mapHandler.remove(appinfovo.getPackege());
					}
					DownloadUtil.download(appinfovo, getActivity(), callBack);
				}
			}
		};
		final int state = infoVO.getDownload_state();
		final int install = infoVO.getDownload_install();
		// On a rebuild, a running download gets this row's fresh callback, so progress reaches the
		// new views. If nothing is running for the package, the download is started again. When
		// download registers no entry for the package, the task is treated as queued and the row
		// shows waiting.
		if (state == DownState.DOWNLOADING) {
			if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
				DownloadUtil.mapHandler.get(infoVO.getPackege()).setRequestCallBack(callBack);
			} else {
				DownloadUtil.download(infoVO, getActivity(), callBack);
				if(!DownloadUtil.mapHandler.containsKey(infoVO.getPackege()))
				{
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
				clicktext.setText("打开");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
				click.setBackgroundResource(R.drawable.click_down_installed);
		} else {
					clicktext.setText("下载");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
					click.setBackgroundResource(R.drawable.click_down_not);
		}
		// An install flag of 2 overrides the state label with update; downClick then still acts on
		// the stored state.
		if (install == 2) {
			clicktext.setText("更新");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			click.setBackgroundResource(R.drawable.click_down_pause);
		}
		click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The button's label text decides the path taken: only a plain download label can
				// trigger the prompt dialogs first.
				if (clicktext.getText().equals("下载")) {
					// Logged-out users (accountId 0) see dialog type 6 unless it was suppressed.
					// Confirm opens a login screen, either this app's LoginActivity or a class
					// named in another package, depending on ISAPPMARKET. The other button
					// downloads anyway.
					if (BaseConstans.accountId == 0 
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
						final PromptDialog dialog = new PromptDialog(
								getActivity(), 6);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									// 604800 seconds is seven days of suppression.
									aCache.put("down_dialog_jf", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									if(MainActivity.ISAPPMARKET){
										Intent intent = new Intent(getActivity(),
												LoginActivity.class);
										getActivity().startActivity(intent);
									}else{
										Intent intent = new Intent();
										intent.setClassName(getActivity(), "com.zc.jxcrtech.android.activity.LoginActivity");
										getActivity().startActivity(intent);
									}
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click,
											handlerDown, callBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
					} else if (clicktext.getText().equals("下载")
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
							&& UStats.getUsageStatsList(getActivity()).isEmpty()) {
						final PromptDialog dialog = new PromptDialog(
								getActivity(), 5);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_qx", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									Intent intent = new Intent(
											Settings.ACTION_USAGE_ACCESS_SETTINGS);
									getActivity().startActivity(intent);
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click,
											handlerDown, callBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
					} else {
						downClick(infoVO, clicktext, click, handlerDown,
								callBack);
					}
				} else {
					downClick(infoVO, clicktext, click, handlerDown, callBack);
				}
			}
		});
		// The clear panel asks through dialog type 2. When the delete box is ticked, the local APK
		// is removed. Any running download is cancelled and dropped from the map, the record is
		// deleted, and the list is rebuilt from the database.
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final PromptDialog dialog = new PromptDialog(getActivity(), 2);
				dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(View v) {
						if (dialog.isDelChecked()) {
							if (FileUtil.IsExists(infoVO.getLocalapkurl())) {
								FileUtil.deleteDir(new File(
										infoVO.getLocalapkurl()));
							}
						}
						if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
							DownloadUtil.mapHandler.get(infoVO.getPackege()).cancel();
							DownloadUtil.mapHandler.remove(infoVO.getPackege());
						}
						dbManage.delByPackageName(infoVO.getPackege());
						init();
						dialog.dismissDialog();
					}
				});
				dialog.showDialog();
			}
		});
		return downhislayout;
	}

	/**
	 * Fetches the stored record by package and copies the row's identity and version fields onto
	 * it. The state then comes from the database, while the URL request uses the row's values.
	 */
	void downClick(AppInfoVO vo, TextView clicktext, RelativeLayout click,
			Handler handlerDown, RequestCallBack<File> callBack) {
		AppInfoVO appinfovo = dbManage.findByPackageName(vo.getPackege());
		appinfovo.setId(vo.getId());
		appinfovo.setAppname(vo.getAppname());
		appinfovo.setIco(vo.getIco());
		appinfovo.setPackege(vo.getPackege());
		appinfovo.setSource(vo.getSource());
		appinfovo.setStatus(vo.getStatus());
		appinfovo.setSize(vo.getSize());
		appinfovo.setVersion(vo.getVersion());
		appinfovo.setVersionCode(vo.getVersionCode());
		// An open label launches the app whatever the stored state is.
		if (clicktext.getText().equals("打开")) {
			AppinfoUtil.openApp(getActivity(), appinfovo.getPackege());
		} else {
			int state = appinfovo.getDownload_state();
			// Pausing cancels the running handler but leaves it in the map; the PAUSE branch
			// removes it before restarting the download.
			if (state == DownState.DOWNLOADING) {
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
				appinfovo.setDownload_state(DownState.PAUSE);
				dbManage.saveOrUpdate(appinfovo);
				if (DownloadUtil.mapHandler.containsKey(appinfovo
						.getPackege())) {
					DownloadUtil.mapHandler.get(appinfovo.getPackege()).cancel();
				}
			} else if (state == DownState.PAUSE) {
				if (DownloadUtil.mapHandler.containsKey(appinfovo
						.getPackege())) {
					DownloadUtil.mapHandler.remove(appinfovo
							.getPackege());
				}
				DownloadUtil.download(appinfovo, getActivity(),
						callBack);
				if(!DownloadUtil.mapHandler.containsKey(appinfovo.getPackege()))
				{
					clicktext.setText("等待");
					appinfovo.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(appinfovo);
					
				}
			} else if (state == DownState.DONE) {
				// A DONE record whose file is gone is deleted. The row stays on screen until the
				// next init.
				if (FileUtil.IsExists(appinfovo.getLocalapkurl())) {
					AppUtils.installApk(
							getActivity(),
							appinfovo.getLocalapkurl());
				} else {
					dbManage.delByPackageName(appinfovo.getPackege());
				}
			} else if (state == DownState.INSTALLED) {
				AppinfoUtil.openApp(getActivity(),
						appinfovo.getPackege());
			} else {
				// With no URL stored, the record is marked WAIT and AppEngine is asked for one;
				// the reply comes back on handlerDown, which starts the download.
				if (StringUtil.isEmpty(appinfovo.getAppurl())) {
					clicktext.setText("等待");
					appinfovo.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(appinfovo);
					engine.getAppUrl(getActivity(),
							handlerDown, appinfovo.getVersion(),
							appinfovo.getPackege(),
							appinfovo.getStatus(),
							appinfovo.getSource(),
							appinfovo.getVersionCode(),appinfovo.getId());
				} else {
					if (DownloadUtil.mapHandler.containsKey(appinfovo
							.getPackege())) {
						DownloadUtil.mapHandler
								.remove(appinfovo.getPackege());
					}
					DownloadUtil.download(appinfovo, getActivity(),
							callBack);
					if(!DownloadUtil.mapHandler.containsKey(appinfovo.getPackege()))
					{
						clicktext.setText("等待");
						appinfovo.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(appinfovo);
						
					}
				}
			}
		}
	}

}
