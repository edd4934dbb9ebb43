/*
 * Lists the apps that have upgrades, as rows read from DBManage, and inflates one row per app
 * showing both versions, the intro and a single action button. Each row owns a RequestCallBack and
 * a Handler that write download progress and results to the database and to that row's button. The
 * button's visible text is also the state that the click handler branches on. init runs on every
 * onStart and on the ignore broadcast, and always re-queries the database. onDestroy moves each
 * live download to a MyRequestCallBack, so that no callback keeps a reference to this fragment's
 * views.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.Iterator;

import zc.android.utils.AppUtils;
import zc.android.utils.DensityUtil;
import zc.android.utils.FileUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

public class AppUpGradeFrament extends BaseFragment {
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout layout;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Registered in initview and unregistered in onDestroy, both through the activity; these two
	 * calls must stay paired, since unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private ReceiverHandler receiver;

	private AppEngine engine;
	private DBManage dbManage;
	/**
	 * Holds the rows now on screen: the checkbox listener indexes into it, reAddView redraws from
	 * it and onDestroy walks it; init replaces it with a fresh query result, so references to the
	 * old list go stale.
	 */
	private ArrayList<AppInfoVO> list;
	private ACache aCache;
	@Override
	protected void initview(View v) {
		pullToRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.fragemnt_sv);
		// Pull-to-refresh is turned off; the scroll view only serves as a scrolling container for
		// the rows.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		layout = (LinearLayout) v.findViewById(R.id.fragemnt_layout);

		imageLoader = ImageLoader.getInstance();
		// Icons use corners rounded by 12dp, cached in memory and on disk, decoded as RGB_565 (2
		// bytes per pixel instead of 4), with the default icon shown while loading or when the URI
		// is empty.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_app_default)
				.showImageForEmptyUri(R.drawable.ic_app_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 12)))
				.build();
		receiver = new ReceiverHandler(getActivity());
		receiver.registerAction("com.zc.jxcrtech.android.appmarket.ignore");
		engine = new AppEngine();
		dbManage = new DBManage(getActivity());
		aCache = ACache.get(getActivity());
		list = new ArrayList<AppInfoVO>();
	}

	@Override
	protected void ReLoad() {

	}

	@Override
	protected int getResouceId() {
		return R.layout.fragment_just;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilding on every start refreshes the rows after the user comes back from the
		// installer, the uninstaller or the settings screen.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);

		// Hand running downloads over to a callback that no longer touches this fragment's views
		Iterator iterator = DownloadUtil.mapHandler.keySet().iterator();
		// For each package that still has a download handler, the matching row is looked up in
		// list and its callback replaced; packages with no row on screen keep their current
		// callback.
		while (iterator.hasNext()) {
			String packageName = String.valueOf(iterator.next());
			for (AppInfoVO vo : list) {
				if (packageName.equals(vo.getPackege())) {
					DownloadUtil.mapHandler.get(packageName).setRequestCallBack(
							new MyRequestCallBack(getActivity(), vo));
				}
			}

		}
	}

	private void init() {
		layout.removeAllViews();
		// Selects rows whose install value is 2 and whose download state is any of 0 to 8; a null
		// or empty result falls through to the empty view.
		list = dbManage.findAllByInstallAndState(new int[] { 2 },
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
		if (list != null && list.size() >= 1) {
			for (int i = 0; i < list.size(); i++) {
				AppInfoVO vo = list.get(i);
				layout.addView(upGradeItem(vo));
			}

		} else {
			// The base fragment's failed-load view is reused, and its picture and text are then
			// swapped for the "nothing to update" ones.
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_applist_null_list));
			load_text.setText("没有要更新的");
		}
	}

	// 重新加在布局
	private void reAddView() {
		// Unlike init, this does not query the database, so the operaview flags just set on the
		// in-memory objects are what the rebuilt rows read.
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			AppInfoVO vo = list.get(i);
			layout.addView(upGradeItem(vo));
		}
	}

	/**
	 * Each call creates fresh views and listeners that close over this one infoVO, so rebuilding a
	 * row also replaces its callbacks; the row is returned unattached.
	 */
	public LinearLayout upGradeItem(final AppInfoVO infoVO) {
		final LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.item_downloadfinish, null);
		TextView name = (TextView) layout.findViewById(R.id.item_app_name);
		TextView size = (TextView) layout.findViewById(R.id.item_app_size);
		TextView oldVersion = (TextView) layout.findViewById(R.id.item_app_version);
		ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);
		final TextView clicktext;
		final RelativeLayout click = (RelativeLayout) layout.findViewById(R.id.item_app_click);
		clicktext = (TextView) layout.findViewById(R.id.item_app_click_text);
		final TextView intro = (TextView) layout.findViewById(R.id.item_app_down_content);
		final TextView newVersion = (TextView) layout.findViewById(R.id.item_app_version_new);
		final CheckBox moregb = (CheckBox) layout.findViewById(R.id.item_app_more);
		final CheckBox upgradeCheckBox = (CheckBox) layout.findViewById(R.id.item_app_check);
		final LinearLayout operationLayout = (LinearLayout) layout
				.findViewById(R.id.item_app_down_operation);

		final LinearLayout upContentLayout = (LinearLayout) layout.findViewById(R.id.item_app_down_up_content);

		final LinearLayout operationLayout2 = (LinearLayout) layout
				.findViewById(R.id.item_app_down_operation2);
		LinearLayout ignoreLayout = (LinearLayout) layout.findViewById(R.id.item_app_down_ignore);
		LinearLayout uninstallLayout = (LinearLayout) layout
				.findViewById(R.id.item_app_down_unintall);

		imageLoader.displayImage(infoVO.getIco(), icon, options);
		name.setText(infoVO.getAppname() + "");
		size.setText(infoVO.getSize() + "");
		// The old version is read from the package installed on the device, the new one from the
		// record.
		oldVersion.setText("V" + AppUtils.getAppVersion(getActivity(), infoVO.getPackege()));
		clicktext.setText("更新");
		intro.setText(infoVO.getIntro() + "");
		newVersion.setText(" -> " + infoVO.getVersion());
		moregb.setVisibility(View.VISIBLE);
		newVersion.setVisibility(View.VISIBLE);
		// A row whose operaview is 1 starts expanded, with both checkboxes ticked; otherwise the
		// layout's default visibility is kept.
		if (infoVO.getOperaview() == 1) {
			operationLayout.setVisibility(View.VISIBLE);
			upContentLayout.setVisibility(View.VISIBLE);
			operationLayout2.setVisibility(View.VISIBLE);
			moregb.setChecked(true);
			upgradeCheckBox.setChecked(true);
		}
		// 选择框
		upgradeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					for (int i = 0; i < list.size(); i++) {
						if (i == list.indexOf(infoVO)) {
							list.get(i).setOperaview(1);
						} else {
							list.get(i).setOperaview(0);
						}
					}
					reAddView();
				} else {
					operationLayout.setVisibility(View.GONE);
					upContentLayout.setVisibility(View.GONE);
					operationLayout2.setVisibility(View.GONE);
					moregb.setChecked(false);
				}
			}
		});
		// Every event re-reads the record by package name instead of using infoVO, so each write
		// builds on the latest stored state rather than on the snapshot taken when the row was
		// built.
		final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
				vo.setDownload_state(DownState.DONE);
				vo.setLocalapkurl(responseInfo.result.getAbsolutePath());
				dbManage.saveOrUpdate(vo);

				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);

				// 安装之前插入
				dbManage.saveTempApp(vo.getId(), vo.getPackege(), 1);

				UpLogEngine.upLog(getActivity());

				// 安装
				AppUtils.installApk(getActivity(), responseInfo.result.getAbsolutePath());
				// 是否上传下载完成后的log
				if (vo.getDownwhile() == 1) {
					MyHttpUtil.sendDownfinsh(BaseConstans.accountId, vo.getId(), vo.getPackege());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());

				// HTTP 416 means the requested byte range lies past the end of the file, which
				// happens when a resumed download is already complete; it is treated as done and
				// the path is rebuilt as external storage plus "/pips/" plus the URL's last
				// segment, e.g. ".../files/a.apk" gives "<storage>/pips/a.apk".
				if (error.getExceptionCode() == 416) {
					vo.setDownload_state(DownState.DONE);

					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
					vo.setLocalapkurl(Environment.getExternalStorageDirectory() + "/pips/"
							+ vo.getAppurl().substring(vo.getAppurl().lastIndexOf("/") + 1));
					AppUtils.installApk(
							getActivity(),
							Environment.getExternalStorageDirectory()
									+ "/pips/"
									+ vo.getAppurl().substring(vo.getAppurl().lastIndexOf("/") + 1));
					// 是否上传下载完成后的log
					if (vo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId, vo.getId(), vo.getPackege());
					}
				} else {
					vo.setDownload_state(DownState.FAIL);

					clicktext.setText("下载失败");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
				}
				// Both branches are saved here: DONE with its local path, or FAIL.
				dbManage.saveOrUpdate(vo);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
				vo.setLocalFileSize(current);
				vo.setRemoteFileSize(total);
				// The speed is the byte delta between two progress callbacks, not bytes per
				// second: last 200000 and current 350000 store 150000.
				vo.setDownloadSpeed(current - vo.getLastLocalFileSize());// 记录下载速度
				vo.setLastLocalFileSize(current);
				vo.setDownload_state(DownState.DOWNLOADING);
				dbManage.saveOrUpdate(vo);

				clicktext.setText("暂停");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
				click.setBackgroundResource(R.drawable.click_down_ing);
			}

			@Override
			public void onStart() {
				AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
				if (vo.getLastLocalFileSize() == 0) {
					vo.setLastLocalFileSize(0);
					dbManage.saveOrUpdate(vo);
				}
			}
		};
		// Receives the result of engine.getAppUrl: msg.obj is the AppUrlResp and arg1 the app id
		// used for the lookup. It returns early when the fragment is detached, because a reply can
		// arrive after the activity is gone. On success it stores the URL, drops any old handler
		// and starts the download; otherwise it resets the row to the plain download state.
		final Handler handlerDown = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) {
					return;
				}
				AppUrlResp resp = (AppUrlResp) msg.obj;
				boolean pass = resp.isPass();
				AppInfoVO vo = dbManage.findById(msg.arg1);

				if (pass) {
					vo.setAppurl(resp.getData());
					dbManage.saveOrUpdate(vo);

					if (DownloadUtil.mapHandler.containsKey(vo.getPackege()))
						DownloadUtil.mapHandler.remove(vo.getPackege());

					DownloadUtil.download(vo, getActivity(), requestCallBack);
				} else {
					ToastUtil.showMsg(getActivity(), "下载地址获取失败");
					vo.setDownload_state(DownState.NOT);

					clicktext.setText("下载");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
					click.setBackgroundResource(R.drawable.click_down_not);
					dbManage.saveOrUpdate(vo);
				}

			}
		};
		// Both values are captured when the row is built; the state chain picks the label and
		// colours, then an install value of 2 overrides the label with the update text.
		final int download_state = infoVO.getDownload_state();
		final int download_install = infoVO.getDownload_install();
		if (download_state == DownState.DOWNLOADING) {
			// A download that is still running gets this row's new callback, so progress reaches
			// the fresh views. If none is running it is restarted, and when DownloadUtil registers
			// no handler for the package the row is shown and stored as WAIT.
			if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
				DownloadUtil.mapHandler.get(infoVO.getPackege()).setRequestCallBack(
						requestCallBack);
			} else {
				DownloadUtil.download(infoVO, getActivity(), requestCallBack);
				if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {

					clicktext.setText("等待");
					infoVO.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(infoVO);
				}
			}

		} else if (download_state == DownState.PAUSE) {
			clicktext.setText("继续");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			click.setBackgroundResource(R.drawable.click_down_pause);

		} else if (download_state == DownState.WAIT) {
			clicktext.setText("等待");

		} else if (download_state == DownState.DONE) {
			clicktext.setText("安装");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			click.setBackgroundResource(R.drawable.click_down_pause);

		} else if (download_state == DownState.FAIL) {
			clicktext.setText("下载失败");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			click.setBackgroundResource(R.drawable.click_down_pause);

		} else if (download_state == DownState.INSTALLED) {
			clicktext.setText("打开");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
			click.setBackgroundResource(R.drawable.click_down_installed);

		} else {
			clicktext.setText("下载");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
			click.setBackgroundResource(R.drawable.click_down_not);
		}
		if (download_install == 2) {
			clicktext.setText("更新");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			click.setBackgroundResource(R.drawable.click_down_pause);
		}
		// The label text decides what happens. Only the plain download label can raise a prompt: a
		// login prompt when accountId is 0, or otherwise, on API 20 and above, a usage-access
		// prompt when no usage stats are returned. Each prompt is skipped while its cache key is
		// set, and other labels, such as the update label, go straight to downClick.
		click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
					final PromptDialog dialog = new PromptDialog(getActivity(), 6);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								// 7 days
								aCache.put("down_dialog_jf", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								// 到登录
								if (MainActivity.ISAPPMARKET) {
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									getActivity().startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClassName(getActivity(),
											"com.zc.jxcrtech.android.activity.LoginActivity");
									getActivity().startActivity(intent);
								}
								dialog.dismissDialog();
							} else {
								// 继续下载
								downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				} else if (clicktext.getText().equals("下载")
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
						&& UStats.getUsageStatsList(getActivity()).isEmpty()) {
					final PromptDialog dialog = new PromptDialog(getActivity(), 5);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								// 7 days
								aCache.put("down_dialog_qx", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								// 到使用情况访问权限设置
								Intent dialogIntent = new Intent(
										Settings.ACTION_USAGE_ACCESS_SETTINGS);
								getActivity().startActivity(dialogIntent);
								dialog.dismissDialog();
							} else {
								// 继续下载
								downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				} else {
					// 继续下载
					downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
				}

			}
		});
		// Stores IGNORE and rebuilds through init, which re-runs the state query; the ignore_num
		// broadcast is a different action from the one this fragment listens for, so it does not
		// trigger a second rebuild here.
		ignoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
				vo.setDownload_state(DownState.IGNORE);
				dbManage.saveOrUpdate(vo);
				init();

				getActivity().sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.ignore_num"));
			}
		});
		uninstallLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.unInstallApk(getActivity(), infoVO.getPackege());
			}
		});
		return layout;
	}

	/**
	 * Registers itself on the given context; because it is an inner class, onReceive can call the
	 * fragment's init directly.
	 */
	public class ReceiverHandler extends BroadcastReceiver {
		private Context context;

		public ReceiverHandler(Context context) {
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.ignore")) {
				init();
			}
		}
	}

	/**
	 * Works on the database record rather than the row object. Display fields are copied from the
	 * row first, so the saved record carries the current id, version and source. Then it acts by
	 * state: pause and cancel a running download, restart a paused one, install or drop a finished
	 * one, open an installed one, and otherwise fetch a URL or start a download.
	 */
	void downClick(final AppInfoVO vo, final TextView clicktext,
			final RelativeLayout click, final Handler handlerDown,
			final RequestCallBack<File> requestCallBack) {
		final AppInfoVO dbVo = dbManage.findByPackageName(vo.getPackege());
		dbVo.setId(vo.getId());
		dbVo.setAppname(vo.getAppname());
		dbVo.setIco(vo.getIco());
		dbVo.setPackege(vo.getPackege());
		dbVo.setSource(vo.getSource());
		dbVo.setStatus(vo.getStatus());
		dbVo.setSize(vo.getSize());
		dbVo.setVersion(vo.getVersion());
		dbVo.setVersionCode(vo.getVersionCode());

		// The open label short-circuits before the stored state is read.
		if (clicktext.getText().equals("打开")) {
			AppinfoUtil.openApp(getActivity(), dbVo.getPackege());
			return;
		}

		int download_state = dbVo.getDownload_state();
		if (download_state == DownState.DOWNLOADING) {

			clicktext.setText("继续");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			click.setBackgroundResource(R.drawable.click_down_pause);

			dbVo.setDownload_state(DownState.PAUSE);
			dbManage.saveOrUpdate(dbVo);

			if (DownloadUtil.mapHandler.containsKey(dbVo.getPackege())) {
				DownloadUtil.mapHandler.get(dbVo.getPackege()).cancel();
			}

		} else if (download_state == DownState.PAUSE) {

			if (DownloadUtil.mapHandler.containsKey(dbVo.getPackege()))
				DownloadUtil.mapHandler.remove(dbVo.getPackege());

			DownloadUtil.download(dbVo, getActivity(), requestCallBack);

			if (!DownloadUtil.mapHandler.containsKey(dbVo.getPackege())) {
				clicktext.setText("等待");
				dbVo.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(dbVo);
			}
		} else if (download_state == DownState.DONE) {
			// When the downloaded file no longer exists, the whole record is deleted and the label
			// is left unchanged.
			if (FileUtil.IsExists(dbVo.getLocalapkurl())) {
				AppUtils.installApk(getActivity(), dbVo.getLocalapkurl());
			} else {
				dbManage.delByPackageName(dbVo.getPackege());
			}
		} else if (download_state == DownState.INSTALLED) {
			AppinfoUtil.openApp(getActivity(), dbVo.getPackege());

		} else {
			// Without a URL the row shows WAIT, and getAppUrl answers asynchronously through
			// handlerDown, which starts the download.
			if (StringUtil.isEmpty(dbVo.getAppurl())) {
				clicktext.setText("等待");
				dbVo.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(dbVo);
				engine.getAppUrl(getActivity(), handlerDown, dbVo.getVersion(), dbVo.getPackege(), dbVo.getStatus(), dbVo.getSource(),
						dbVo.getVersionCode(), dbVo.getId());

			} else {
				// The stale handler is removed first, so the containsKey check after download
				// reflects only this new attempt; no handler means the download was not started
				// and the row waits.
				if (DownloadUtil.mapHandler.containsKey(dbVo.getPackege()))
					DownloadUtil.mapHandler.remove(dbVo.getPackege());

				DownloadUtil.download(dbVo, getActivity(), requestCallBack);

				if (!DownloadUtil.mapHandler.containsKey(dbVo.getPackege())) {

					clicktext.setText("等待");
					dbVo.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(dbVo);
				}
			}
		}
	}

}
