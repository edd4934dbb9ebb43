/*
 * Points mall screen shown in a JavaScript-enabled WebView. ReLoad asks AppEngine.duiBaFist for
 * the mall address, and the shared handler loads the returned DuibaBean URL on success or shows
 * the failure state. Each finished page is saved in redirect. When the page calls account.login(),
 * LoginActivity starts; a result code of 2000 then makes duiBaRedirect fetch a fresh address for
 * the saved page, and that address comes back through the same handler. Back moves through the
 * WebView history before it leaves the activity.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.resp.DuibaBean;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.view.ProgressWebView;

/**
 * 积分商城(兑吧)：地址由服务器给出；页面要求登录时调account.login()，登录成功后取回到当前页的带登录态地址重新打开
 */
public class CreditActivity extends BaseActivity {

	private ProgressWebView webView;
	private AppEngine engine;
	/** 当前页，登录后回到这里 */
	private String redirect;

	/**
	 * Receives both the first mall address and the address after login; msg.obj is cast to
	 * DuibaBean with no type check.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DuibaBean bean = (DuibaBean) msg.obj;
			if (bean.isPass()) {
				webView.loadUrl(bean.getUrl());
			} else {
				failedLoad();
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initview() {
		mTintManager.setTintColor(ColorConstans.WEB_ACTIONBAR);
		webView = (ProgressWebView) findViewById(R.id.levlel_webview);
		findViewById(R.id.title_rel).setVisibility(View.GONE);
		engine = new AppEngine();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Saved so that a later login can come back to this page.
				redirect = url;
				loadingFinish();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				failedLoad();
			}
		});
		// Exposed to page scripts under the name account: login opens LoginActivity with request
		// code 1 and from=duiba, and goBlack closes the screen.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void login() {
				startActivityForResult(new Intent(CreditActivity.this, LoginActivity.class)
						.putExtra("from", "duiba"), 1);
			}

			@JavascriptInterface
			public void goBlack() {
				finish();
			}
		}, "account");
		ReLoad();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2000) {
			engine.duiBaRedirect(this, handler, redirect);
		}
	}

	@Override
	protected void ReLoad() {
		loadingAnim();
		engine.duiBaFist(this, handler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void BackButton() {
	}

	@Override
	protected void DownButton() {
	}

	@Override
	protected String SettingTitle() {
		return "";
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_level_amt;
	}
}
