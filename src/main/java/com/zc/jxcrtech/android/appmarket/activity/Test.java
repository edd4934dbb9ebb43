/*
 * Hosts a web page in a WebView and lets its JavaScript ask the app to download, install or open
 * apps, reporting progress back into the page. A page call to download.downApp asks AppEngine for
 * the app's details, which arrive in handler. If the stored record has no download URL, a second
 * request delivers it to handlerDown. Both paths end in DownloadUtil.download with a DownCallBack.
 * DownCallBack and ReceiverHandler update the DBManage record, call the page functions downStart
 * or getAndroidValue through loadUrl, and POST a status code to the server: 0 when a download
 * starts, 1 when it is downloaded, 2 when it is installed.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.UStats;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;

import java.io.File;

import zc.android.utils.AppUtils;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;

public class Test extends Activity {

	private WebView view;
	private Context context;
	private HttpUtils httpUtils;
	/**
	 * Catalogue data from the latest detail response, overwritten by each one; install, open and
	 * DownCallBack use their own variables of the same name instead.
	 */
	private AppInfoVO infoVO;
	private DBManage dbManage;
	private ACache aCache;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private ReceiverHandler receiverHandler;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.test);
		context = this;
		// Used here only for status POSTs sent with a null callback, so their results are never
		// read.
		httpUtils = new HttpUtils(10 * 1000);
		httpUtils.configSoTimeout(10000);
		httpUtils.configResponseTextCharset("UTF-8");
		httpUtils.configTimeout(10000);
		dbManage = new DBManage(context);
		aCache = ACache.get(context);
		receiverHandler = new ReceiverHandler(context);
		receiverHandler.registerAction("com.zc.jxcrtech.android.appmarket.web_install_finish");

		view = (WebView) findViewById(R.id.web);

		view.setWebChromeClient(new WebChromeClient());
		// mycl keeps links to the page's own host inside this WebView and hands every other link
		// to an external activity.
		view.setWebViewClient(new mycl());

		WebSettings settings = view.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		UserBean bean = (UserBean) aCache.getAsObject("userBean");
		// A positive account id loads the page with account and signature parameters; otherwise
		// only the source parameter is sent.
		if (BaseConstans.accountId > 0 ) {
			view.loadUrl("http://192.168.1.12:8080/safe/happy?soure=2&sign=YOUR_SIGN&accountId=1000&i=91");
		}else{
			view.loadUrl("http://192.168.1.12:8080/safe/happy?soure=2");
		}
		// The "account" bridge lets the page open LoginActivity through login() or close this
		// screen through goBlack().
		view.addJavascriptInterface(new Object(){  
            @android.webkit.JavascriptInterface
            public void login(){  
            	Intent loginIntent = new Intent(Test.this, LoginActivity.class);
            	startActivity(loginIntent);
            }  
            
            @android.webkit.JavascriptInterface
            public void goBlack() {
            	finish();
            } 
        }, "account");  
		// The "download" bridge exposes downApp(id), install(packageName) and open(packageName) to
		// the page.
		view.addJavascriptInterface(new Object(){  
            @android.webkit.JavascriptInterface
            public void downApp(String id){
            	PipLog.i("downid", id+"------");
            	// A non-numeric id throws NumberFormatException out of the bridge call before
            	// anything else happens.
            	final int appid = Integer.parseInt(id);
            	// The prompt appears only when all three hold: API level 20 or higher, no
            	// "down_dialog_qx" entry in the cache, and UStats returns an empty list. Otherwise
            	// the download starts at once.
            	if( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT_WATCH && StringUtil.isEmpty( aCache.getAsString("down_dialog_qx") ) && UStats.getUsageStatsList(context).isEmpty() ){
            		final PromptDialog promptDialog =	new PromptDialog(context, PromptDialog.TYPE_QUANXIAN);
	            	promptDialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
	            		@Override
						public void onDialogButtonClick(View v) {
							// A ticked box stores the flag that the check above tests, so the
							// prompt is skipped while that cache entry exists.
							if (promptDialog.isTipsChecked()) {
			            		aCache.put("down_dialog_qx", "no", 604800);
							}
							// Confirm only opens the usage-access settings and starts no download.
							// Any other button downloads anyway.
							if (v.getId() == R.id.dialog_confirm) {
								Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
								context.startActivity(intent);
								promptDialog.dismissDialog();
							}else {
				            	PipLog.i("PromptDialog", "------直接下载");
								 downApk(appid);
								promptDialog.dismissDialog();
							}
						}
	            	});
	            	promptDialog.showDialog();
            		// Returning here means the download can start only from the dialog's button
            		// handler.
            		return;
            	}
            	PipLog.i("downApp", "直接下载");
            	downApk(appid);
            }
        	
        	@android.webkit.JavascriptInterface
        	public void install(String pageName) {
        		// Installs from the local APK path that DownCallBack saved for this package.
        		AppInfoVO infoVO = dbManage.findByPackageName(pageName);
        		AppUtils.installApk(context, infoVO.getLocalapkurl());
        	}
        	@android.webkit.JavascriptInterface
        	public void open(String pageName){
        		AppInfoVO infoVO = dbManage.findByPackageName(pageName);
        		AppinfoUtil.openApp(context, infoVO.getPackege());
        	}
        }, "download");

	}

	protected void downApk(final int appid) {
		AppEngine appEngine = new AppEngine();
		// The detail response is delivered to handler, which carries the app id in msg.what.
		appEngine.getAppDetail(context, handler, appid, "", "", "");
	}

	/**
	 * Receives the app detail (msg.obj) for app id msg.what. A rejected response reports
	 * downStart(id, 0). Otherwise the server's catalogue fields are copied onto the stored record,
	 * so local fields such as the URL and download state are kept.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppDataResp resp = (AppDataResp) msg.obj;
			if (!resp.isPass()) {
				huidiaoJavaScript(msg.what,0);
				return;
			}
			infoVO = AppinfoUtil.inspect(resp.getData(), context);
			AppInfoVO app = dbManage.findByPackageName(infoVO.getPackege());
			app.setId(infoVO.getId());
			app.setAppname(infoVO.getAppname());
			app.setIco(infoVO.getIco());
			app.setPackege(infoVO.getPackege());
			app.setSource(infoVO.getSource());
			app.setStatus(infoVO.getStatus());
			app.setSize(infoVO.getSize());
			app.setVersion(infoVO.getVersion());
			app.setVersionCode(infoVO.getVersionCode());

			// With no stored URL, the record is saved as WAIT and handlerDown continues once the
			// URL arrives. With a URL, the download starts here.
			if (StringUtil.isEmpty(app.getAppurl())) {
				app.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(app);
				new AppEngine().getAppUrl(context, handlerDown, app.getVersion(), app.getPackege(), app.getStatus(), 
						app.getSource(),app.getVersionCode(),app.getId());
			} else {
				// Removes any DownloadUtil entry already held under this package before the new
				// download begins.
				if (DownloadUtil.mapHandler.containsKey(app.getPackege())) {
					DownloadUtil.mapHandler.remove(app.getPackege());
				}
				huidiaoJavaScript(msg.what,1);
				// Status 0 tells the server that a download has started for app id msg.what.
				String url = "http://192.168.1.12:8080/safe/happy/status?soure=2&accountId=1000&status=0&id="+msg.what;
				httpUtils.send(HttpRequest.HttpMethod.POST, url,null);
				DownloadUtil.download(app, context, new DownCallBack(app));
			}

		}
	};
	
	/**
	 * Calls the page's downStart with the app id and a result flag: 1 means the download is
	 * starting, 0 means the detail or URL request failed. For example, id 91 that succeeds loads
	 * javascript:downStart('91','1').
	 */
	void huidiaoJavaScript(int id,int sucess){
		//javascript:downStart('id','result')
		PipLog.i("javascript:downStart", "javascript:downStart('"+ id+"','"+ sucess+"')");
		view.loadUrl("javascript:downStart('"+ id+"','"+ sucess+"')");
	}

	/** 每个下载一个回调，记下自己的应用 */
	final class DownCallBack extends RequestCallBack<File> {
		/**
		 * Only its package name is used; each callback reloads the record, because earlier
		 * callbacks keep saving new progress to it.
		 */
		private final AppInfoVO infoVO;

		DownCallBack(AppInfoVO infoVO) {
			this.infoVO = infoVO;
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// Marks the record DONE, stores the file path and a temp-app entry, installs the APK,
			// and then tells the page and the server that state 1 (downloaded) has been reached.
			AppInfoVO app = dbManage.findByPackageName(infoVO.getPackege());
			app.setDownload_state(DownState.DONE);
			app.setLocalapkurl(responseInfo.result.getAbsolutePath());
			dbManage.saveOrUpdate(app);
			// 保存本地app id
			dbManage.saveTempApp(app.getId(), app.getPackege(), 1);
			UpLogEngine.upLog(context);
			AppUtils.installApk(context, responseInfo.result.getAbsolutePath());
			//javascript:getAndroidValue(id,state)   1 下载完成  2 安装完成
			view.loadUrl("javascript:getAndroidValue('"+ app.getId()+"','1','"+app.getPackege()+"')");
			String url = "http://192.168.1.12:8080/safe/happy/status?soure=2&accountId=1000&status=1&id="+app.getId();
			httpUtils.send(HttpRequest.HttpMethod.POST, url,null);
			PipLog.i("javascript:getAndroidValue", "javascript:getAndroidValue('"+ app.getId()+"','1','"+app.getPackege()+"')");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			AppInfoVO app = dbManage.findByPackageName(infoVO.getPackege());
			// HTTP 416 (range not satisfiable) is treated as a finished download. The file path is
			// rebuilt as external storage + "/pips/" + the URL's last segment, so a URL ending
			// ".../x.apk" gives <external>/pips/x.apk.
			if (error.getExceptionCode() == 416) {
				app.setDownload_state(DownState.DONE);
				app.setLocalapkurl(Environment.getExternalStorageDirectory() + "/pips/"
						+ app.getAppurl().substring(app.getAppurl().lastIndexOf("/") + 1));
				AppUtils.installApk(context, Environment.getExternalStorageDirectory() + "/pips/"
						+ app.getAppurl().substring(app.getAppurl().lastIndexOf("/") + 1));
				view.loadUrl("javascript:getAndroidValue('"+ app.getId()+"','1','"+app.getPackege()+"')");
				String url = "http://192.168.1.12:8080/safe/happy/status?soure=2&accountId=1000&status=1&id="+app.getId();
				httpUtils.send(HttpRequest.HttpMethod.POST, url,null);
				PipLog.i("javascript:getAndroidValue", "javascript:getAndroidValue('"+ app.getId()+"','1','"+app.getPackege()+"')");
			} else {
				// Other errors only mark the record FAIL; the page and the server are not told.
				app.setDownload_state(DownState.FAIL);
			}
			dbManage.saveOrUpdate(app);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			AppInfoVO app = dbManage.findByPackageName(infoVO.getPackege());
			app.setLocalFileSize(current);
			app.setRemoteFileSize(total);
			// 设置当前下载速度
			app.setDownloadSpeed(current - app.getLastLocalFileSize());
			// 更新当前下载大小
			app.setLastLocalFileSize(current);
			app.setDownload_state(DownState.DOWNLOADING);
			// 更新状态
			dbManage.saveOrUpdate(app);
		}

		@Override
		public void onStart() {
			AppInfoVO app = dbManage.findByPackageName(infoVO.getPackege());
			if (app.getLastLocalFileSize() == 0) {
				app.setLastLocalFileSize(0);
				dbManage.saveOrUpdate(app);
			}
		}
	}

	/**
	 * Receives the download URL for app id msg.arg1 and looks the record up by id; the record was
	 * saved as WAIT in handler. A rejected response resets the record to NOT and reports
	 * downStart(id, 0).
	 */
	final Handler handlerDown = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AppUrlResp resp = (AppUrlResp) msg.obj;
			AppInfoVO app = dbManage.findById(msg.arg1);

			if (!resp.isPass()) {
				huidiaoJavaScript(msg.arg1,0);
				app.setDownload_state(DownState.NOT);
				dbManage.saveOrUpdate(app);
				return;
			}

			// The URL is saved before the download starts, so onFailure can rebuild the file path
			// from it on a 416.
			app.setAppurl(resp.getData());
			dbManage.saveOrUpdate(app);

			if (DownloadUtil.mapHandler.containsKey(app.getPackege())) {
				DownloadUtil.mapHandler.remove(app.getPackege());
			}
			huidiaoJavaScript(msg.arg1,1);
			String url = "http://192.168.1.12:8080/safe/happy/status?soure=2&accountId=1000&status=0&id="+msg.arg1;
			httpUtils.send(HttpRequest.HttpMethod.POST, url,null);
			DownloadUtil.download(app, context, new DownCallBack(app));
		}
	};

	class mycl extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 下载、安装接口只给这个页面：别处的链接交给浏览器
			if ("192.168.1.12".equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

	}

	/**
	 * Registered on the activity context. When an install finishes, it reports state 2 to both the
	 * page and the server, using the record found by the broadcast's packageName extra.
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
			//安装完成一个应用
			if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.web_install_finish")) {
				PipLog.i("onReceive", "安装完成一个应用");
				String packageName = intent.getStringExtra("packageName");
				AppInfoVO app = dbManage.findByPackageName(packageName);
				//javascript:getAndroidValue(id,state)   1 下载完成  2 安装完成
				view.loadUrl("javascript:getAndroidValue('"+ app.getId()+"','2','"+packageName+"')");
				String url = "http://192.168.1.12:8080/safe/happy/status?soure=2&accountId=1000&status=2&id="+app.getId();
				httpUtils.send(HttpRequest.HttpMethod.POST, url,null);
				PipLog.i("javascript:getAndroidValue", "javascript:getAndroidValue('"+ app.getId()+"','2','"+packageName+"')");
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and leaves the activity only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && view.canGoBack()) {
			view.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that was registered in onCreate.
		unregisterReceiver(receiverHandler);
	}
}
