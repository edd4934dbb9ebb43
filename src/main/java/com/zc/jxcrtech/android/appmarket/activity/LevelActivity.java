/*
 * Shows a full-screen web page, with the title bar hidden and JavaScript enabled, whose address
 * carries the current account id. Followed links load in the same view. The page load hides the
 * loading indicator, and a load error shows a failure text. The page can close the activity by
 * calling goLevel on the object named "level".
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.view.ProgressWebView;

import zc.android.utils.base.BaseConstans;

public class LevelActivity extends BaseActivity {

	private ProgressWebView webView;
	private RelativeLayout title_rel;
	
	@Override
	protected void initview() {
		webView = (ProgressWebView) findViewById(R.id.levlel_webview);
		title_rel = (RelativeLayout) findViewById(R.id.title_rel);
		title_rel.setVisibility(View.GONE);
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://score.appmarket.example/grade/rule?accountId="+BaseConstans.accountId);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL keeps navigation inside this view.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingFinish();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				load_layout.setVisibility(View.VISIBLE);
				load_text.setText("网络异常，加载失败");
			}
		});
		// Exposed to the page's scripts as "level".
		webView.addJavascriptInterface(new Object(){
			@android.webkit.JavascriptInterface
			public void goLevel(){
				finish();
			}
		} ,"level");
	}
	@Override
	protected void BackButton() {}
	@Override
	protected void DownButton() {}
	@Override
	protected int getResouceId() {
		return R.layout.activity_level_amt;
	}
	@Override
	protected String SettingTitle() {
		return "";
	}
	
	@Override
	protected void ReLoad() {
		// Re-runs init, which reloads the page and installs the client and the script object
		// again.
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.webView=null;
	}
}
