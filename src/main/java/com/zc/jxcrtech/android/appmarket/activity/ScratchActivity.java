/*
 * Hosts a web page of app offers that can ask the device to download, install and open apps, and
 * reports progress back into the page by running JavaScript. init() builds the page URL from the
 * user and from the packages stored with source 1, then exposes "account" and "download" objects
 * to the page. A downApp call goes through handler (app detail) and, when no download URL is
 * stored yet, through handlerDown (URL lookup) before DownloadUtil.download. Each download's
 * DownCallBack keeps the database row current and, on completion, installs the APK and notifies
 * the page. ReceiverHandler relays the web_install_finish broadcast to the page and the server.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyHttpUtil;
import com.zc.jxcrtech.android.appmarket.utils.UStats;
import com.zc.jxcrtech.android.appmarket.view.ProgressWebView;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;

import java.io.File;
import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.safety.MD5Util;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;

public class ScratchActivity extends BaseActivity {
	/**
	 * Registered against the activity's context in initview and unregistered in onDestroy. It
	 * reads the outer dbManage and view fields, so it only works while the activity is alive.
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
			if (intent.getAction().equals(
					"com.zc.jxcrtech.android.appmarket.web_install_finish")) {
				PipLog.i("onReceive", "安装完成一个应用");
				String packName = intent.getStringExtra("packageName");
				AppInfoVO entity = dbManage.findByPackageName(packName);
				// The page gets status '2' here for an installed app, against '1' when a download
				// completes in DownCallBack.
				view.loadUrl("javascript:getAndroidValue('" + entity.getId()
						+ "','2','" + packName + "')");
				MyHttpUtil.sendDowninstall(BaseConstans.accountId,
						entity.getId(), entity.getPackege());
				PipLog.i("javascript:getAndroidValue",
						"javascript:getAndroidValue('" + entity.getId()
								+ "','2','" + packName + "')");
			}
		}

	}

	private UserBean data;
	private ACache aCache;
	private Context context;
	private ProgressWebView view;
	private ReceiverHandler receiverHandler;

	private DBManage dbManage;

	private AppInfoVO infoVO;

	/**
	 * Becomes true once a logged-in URL has loaded. After that onRestart no longer reloads, so a
	 * logged-in page keeps its state across restarts while a guest page is rebuilt each time.
	 */
	private boolean isRefresh;

	Handler webhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				failedLoad();
			}
		}
	};

	@Override
	protected void initview() {
		context = this;
		mTintManager.setTintColor(ColorConstans.WEB_ACTIONBAR);
		dbManage = new DBManage(context);
		aCache = ACache.get(context);
		receiverHandler = new ReceiverHandler(context);
		isRefresh = false;
		receiverHandler
				.registerAction("com.zc.jxcrtech.android.appmarket.web_install_finish");
		view = (ProgressWebView) findViewById(R.id.score_webview);
		init();
	}

	/**
	 * Joins the package names of AllApp rows whose source is 1. For example, rows a(1), b(0), c(1)
	 * give "a,c"; with no match the result is an empty string.
	 */
	String getappInstall() {
		ArrayList<AllApp> list = dbManage.findAllApp();
		String packageNames = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).source == 1) {
				packageNames += list.get(i).packageName + ",";
			}
		}
		// The loop appends a comma after every name, so the last one is cut off here.
		if (packageNames.endsWith(",")) {
			packageNames = packageNames.substring(0, packageNames.length() - 1);
		}
		return packageNames;
	}

	@Override
	protected void BackButton() {

	}

	@Override
	protected void DownButton() {

	}

	@Override
	protected void ReLoad() {
		loadingAnim();
		init();
	}

	@Override
	protected String SettingTitle() {
		return "";
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!isRefresh) {
			init();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// The list is sent as the p parameter in both URL variants, letting the page know which
		// apps are already present.
		String packageNames = getappInstall();
		data = (UserBean) aCache.getAsObject("userBean");
		view.getSettings().setJavaScriptEnabled(true);
		if (BaseConstans.accountId > 0) {
			isRefresh = true;
			view.loadUrl("http://points.example/safe/happy?soure=2&accountId="
					+ data.getAccountId()
					+ "&"
					+ "sign="
					+ MD5Util.getMD5ofStr(data.getAccountNum())
					+ "&i="
					+ System.currentTimeMillis() + "&p=" + packageNames);
		} else {
			view.loadUrl("http://points.example/safe/happy?soure=2&p="
					+ packageNames);
		}
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 下载、安装接口只给积分页：别处的链接交给浏览器
				if ("points.example".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					// Uri.getHost is null for host-less URLs, and equals(null) is false, so those
					// also go to ACTION_VIEW.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				PipLog.i("Scratch", "shouldOverrideUrlLoading");
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				PipLog.i("Scratch", "onReceivedError");
				webhandler.sendEmptyMessage(1);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				PipLog.i("Scratch", "onPageStarted");
				loadingFinish();
			}
		});
		view.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void login() {
				startActivity(new Intent(ScratchActivity.this,
						LoginActivity.class));
			}

			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void goBlack() {
				finish();
			}
		}, "account");

		view.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void downApp(String id) {
				PipLog.i("downid", id  + "------");
				final int appid = Integer.parseInt(id);
				// The prompt appears only when all three hold: API 20 or later, no
				// "down_dialog_qx" entry in the cache, and an empty usage-stats list.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
						&& StringUtil.isEmpty(aCache
								.getAsString("down_dialog_qx"))
						&& UStats.getUsageStatsList(context).isEmpty()) {
					// Without usage access, offer to open its settings unless the user chose to skip
					final PromptDialog dialog = new PromptDialog(context, PromptDialog.TYPE_QUANXIAN);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View view) {
							if (dialog.isTipsChecked()) {
								// 604800 seconds is seven days, so ticking the box suppresses the
								// prompt for a week.
								aCache.put(
										"down_dialog_qx",
										"no", 604800);
							}
							// The confirm button only opens the settings screen and does not
							// download; any other button downloads at once.
							if (view.getId() == R.id.dialog_confirm) {
								Intent intent = new Intent(
										Settings.ACTION_USAGE_ACCESS_SETTINGS);
								context.startActivity(intent);
								dialog.dismissDialog();
							} else {
								PipLog.i("PromptDialog",
										"------直接下载");
								downApk(appid);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					// Returning here leaves the download to the dialog listener, so it never
					// starts twice.
					return;
				}
				PipLog.i("downApp", "直接下载");
				downApk(appid);
			}

			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void install(String packageName) {
				// Uses the localapkurl that DownCallBack stored when the download succeeded or hit
				// a 416.
				AppInfoVO entity = dbManage.findByPackageName(packageName);
				AppUtils.installApk(context, entity.getLocalapkurl());
			}

			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void open(String packageName) {
				AppInfoVO entity = dbManage.findByPackageName(packageName);
				AppinfoUtil.openApp(context, entity.getPackege());
			}
		}, "download");
	}

	protected void downApk(int id) {
		// The detail response arrives in handler, which treats msg.what as the app id.
		new AppEngine().getAppDetail(context, handler, id, "", "", "");
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_score_amt;
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			AppDataResp resp = (AppDataResp) msg.obj;
			// On rejection the page gets status 0 for that id, and nothing is saved.
			if (!resp.isPass()) {
				huidiaoJavaScript(msg.what, 0);
				return;
			}
			infoVO = AppinfoUtil.inspect(resp.getData(), context);
			// The existing row for the package is overwritten with the fresh server fields; its
			// stored appurl then decides the next step.
			AppInfoVO entity = dbManage.findByPackageName(infoVO.getPackege());
			entity.setId(infoVO.getId());
			entity.setAppname(infoVO.getAppname());
			entity.setIco(infoVO.getIco());
			entity.setPackege(infoVO.getPackege());
			entity.setSource(infoVO.getSource());
			entity.setStatus(infoVO.getStatus());
			entity.setSize(infoVO.getSize());
			entity.setVersion(infoVO.getVersion());
			entity.setVersionCode(infoVO.getVersionCode());
			// With no stored URL, the row is marked WAIT and saved, then the server is asked for a
			// URL and handlerDown continues. Otherwise the download starts directly.
			if (StringUtil.isEmpty(entity.getAppurl())) {
				entity.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(entity);
				new AppEngine().getAppUrl(context, handlerDown,
						entity.getVersion(), entity.getPackege(),
						entity.getStatus(), entity.getSource(),
						entity.getVersionCode(), entity.getId());
			} else {
				if (DownloadUtil.mapHandler.containsKey(entity.getPackege()))
					DownloadUtil.mapHandler.remove(entity.getPackege());
				// Status 1 tells the page the download has started for this id.
				huidiaoJavaScript(msg.what, 1);
				entity.setDownwhile(1);
				dbManage.saveOrUpdate(entity);
				MyHttpUtil.sendDowning(BaseConstans.accountId, msg.what,
						entity.getPackege());
				DownloadUtil.download(entity, context, new DownCallBack(entity));
			}
		}

	};

	/**
	 * Runs the page's downStart function; for example, id 12 and status 1 produce
	 * javascript:downStart('12','1').
	 */
	void huidiaoJavaScript(int id, int status) {
		PipLog.i("javascript:downStart", "javascript:downStart('"
				+ id + "','" + status + "')");
		view.loadUrl("javascript:downStart('" + id + "','" + status + "')");
	}

	/** 每个下载一个回调，记下自己的应用 */
	final class DownCallBack extends RequestCallBack<File> {
		/**
		 * Only the package name is used: each callback re-reads the row by package so it updates
		 * the latest saved state.
		 */
		private final AppInfoVO infoVO;

		DownCallBack(AppInfoVO infoVO) {
			this.infoVO = infoVO;
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			AppInfoVO entity = dbManage
					.findByPackageName(infoVO.getPackege());
			entity.setLocalFileSize(current);
			entity.setRemoteFileSize(total);
			// The speed is the bytes received since the previous progress call; for example, last
			// 40000 and current 65000 give 25000.
			entity.setDownloadSpeed(current - entity.getLastLocalFileSize());
			entity.setLastLocalFileSize(current);
			entity.setDownload_state(DownState.DOWNLOADING);
			dbManage.saveOrUpdate(entity);
		}

		@Override
		public void onStart() {
			AppInfoVO entity = dbManage
					.findByPackageName(infoVO.getPackege());
			if (entity.getLastLocalFileSize() == 0) {
				entity.setLastLocalFileSize(0);
				dbManage.saveOrUpdate(entity);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			AppInfoVO entity = dbManage
					.findByPackageName(infoVO.getPackege());
			entity.setDownload_state(DownState.DONE);
			entity.setLocalapkurl(responseInfo.result.getAbsolutePath());
			dbManage.saveOrUpdate(entity);
			dbManage.saveTempApp(entity.getId(), entity.getPackege(), 1);
			UpLogEngine.upLog(context);
			AppUtils.installApk(context, responseInfo.result.getAbsolutePath());
			view.loadUrl("javascript:getAndroidValue('" + entity.getId()
					+ "','1','" + entity.getPackege() + "')");
			MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
					entity.getId(), entity.getPackege());
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			AppInfoVO entity = dbManage
					.findByPackageName(infoVO.getPackege());
			// HTTP 416 (range not satisfiable) is treated as an already complete file. The path is
			// the external storage /pips/ folder plus the last segment of appurl, so
			// ".../files/game.apk" becomes <external>/pips/game.apk.
			if (error.getExceptionCode() == 416) {
				entity.setDownload_state(DownState.DONE);
				entity.setLocalapkurl(Environment.getExternalStorageDirectory()
						+ "/pips/"
						+ entity.getAppurl().substring(
								entity.getAppurl().lastIndexOf("/") + 1));
				AppUtils.installApk(
						context,
						Environment.getExternalStorageDirectory()
								+ "/pips/"
								+ entity.getAppurl().substring(
										entity.getAppurl().lastIndexOf("/") + 1));
				view.loadUrl("javascript:getAndroidValue('" + entity.getId()
						+ "','1','" + entity.getPackege() + "')");
				MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
						entity.getId(), entity.getPackege());
			} else {
				// 其他异常下载失败
				entity.setDownload_state(DownState.FAIL);
			}
			// Runs in both branches, so a failure is persisted as FAIL.
			dbManage.saveOrUpdate(entity);
		}
	}

	final Handler handlerDown = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.arg1 carries the app id that was passed last to getAppUrl, and that id is how
			// the row is found.
			AppUrlResp resq = (AppUrlResp) msg.obj;
			AppInfoVO entity = dbManage.findById(msg.arg1);
			if (!resq.isPass()) {
				// On rejection the row goes back to NOT and the page gets status 0.
				huidiaoJavaScript(msg.arg1, 0);
				entity.setDownload_state(DownState.NOT);
				dbManage.saveOrUpdate(entity);
				return;
			}
			// Storing the URL lets a later downApp for the same app skip the lookup and download
			// at once.
			entity.setAppurl(resq.getData());
			entity.setDownwhile(1);
			dbManage.saveOrUpdate(entity);
			if (DownloadUtil.mapHandler.containsKey(entity.getPackege()))
				DownloadUtil.mapHandler.remove(entity.getPackege());
			huidiaoJavaScript(msg.arg1, 1);
			MyHttpUtil.sendDowning(BaseConstans.accountId,
					msg.arg1, entity.getPackege());
			DownloadUtil.download(entity, context, new DownCallBack(entity));
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && view.canGoBack()) {
			view.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with registerAction in initview; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiverHandler);
	}
}
