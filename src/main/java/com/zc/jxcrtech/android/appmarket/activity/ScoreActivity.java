/*
 * Shows a points page in a JavaScript-enabled web view, and rebuilds it through init() on first
 * setup, on ReLoad and on every restart. When BaseConstans.accountId is positive, the URL carries
 * the cached user's account id, an MD5 sign of the account number and a timestamp; otherwise it
 * loads the bare page. Load errors are posted to webhandler, which calls failedLoad(). The page
 * can call back through an "account" object to open login or close the screen.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.view.ProgressWebView;

import zc.android.utils.base.BaseConstans;
import zc.android.utils.safety.MD5Util;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;

public class ScoreActivity extends BaseActivity {

	private static final String TAG = "ScoreActivity";

	private ProgressWebView webView;
	/**
	 * Only message 1 is acted on, and it is sent from onReceivedError; any other code is ignored.
	 */
	Handler webhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				failedLoad();
			}
		}
	};
	private ACache cache;

	@Override
	protected void initview() {
		mTintManager.setTintColor(ColorConstans.WEB_ACTIONBAR);
		webView = (ProgressWebView) findViewById(R.id.score_webview);
		// cache must be assigned before init(), because init() reads the cached "userBean" from
		// it.
		cache = ACache.get(this);
		init();
	}

	@Override
	protected void BackButton() {

	}

	@Override
	protected void DownButton() {

	}

	@Override
	protected void ReLoad() {
		// The loading animation is shown again here; onPageStarted ends it through
		// loadingFinish().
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
		// The URL is rebuilt from the current accountId and cached user, so returning from
		// LoginActivity loads the logged-in variant.
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// This is read on every call but only dereferenced in the accountId > 0 branch.
		UserBean userbean = (UserBean) cache.getAsObject("userBean");
		webView.getSettings().setJavaScriptEnabled(true);
		if (BaseConstans.accountId > 0) {
			// The i parameter is the current time in milliseconds, so each logged-in load requests
			// a distinct URL.
			webView.loadUrl("http://points.example/market/score?soure=2&accountId="
                    + userbean.getAccountId()
                    + "&"
                    + "sign="
                    + MD5Util.getMD5ofStr(userbean
                    .getAccountNum())
                    + "&i=" + System.currentTimeMillis());
		} else {
		      webView.loadUrl("http://points.example/market/score?soure=2");
		}
		// Every init() call attaches a new client, which replaces the previous one.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// All links stay inside this web view; returning true tells WebView the app has
				// handled the navigation itself.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				PipLog.i("Scratch", "onPageStarted");
				// The loading indicator is dismissed when a page starts, not when it finishes.
				loadingFinish();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webhandler.sendEmptyMessage(1);
			}
		});
		// Exposed to page scripts as "account"; only the @JavascriptInterface methods are callable
		// from JavaScript.
		webView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void login() {
				startActivity(new Intent(ScoreActivity.this, LoginActivity.class));
			}

			@SuppressWarnings("unused")
			@android.webkit.JavascriptInterface
			public void goBlack() {
				finish();
			}
		}, "account");
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_score_amt;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the web history, and falls through to the default handling only when
		// there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView = null;
	}
}
