/*
 * Shows a web page whose address arrives in the "showWay" intent extra, keeping every link the
 * user follows inside the same ProgressWebView. initview reads the extras and calls init, which
 * turns on JavaScript, starts the load and installs a WebViewClient that reports finished loads
 * and errors to the screen's loading views. ReLoad calls init again to retry. Both the hardware
 * back key and the title back area step back through the web history first, and only leave the
 * screen when no earlier page is left.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.view.ProgressWebView;

public class ADWebviewActivity extends BaseActivity implements View.OnClickListener{

	private ProgressWebView webView;
	private RelativeLayout webback_layout,title_rel;
	private String url,sign,local;
	@Override
	protected int getResouceId() {
		return R.layout.activity_level_amt;
	}

	@Override
	protected String SettingTitle() {
		return "";
	}

	@Override
	protected void BackButton() {
	}

	@Override
	protected void DownButton() {
		
	}

	@Override
	protected void initview() {
		webView = (ProgressWebView) findViewById(R.id.levlel_webview);
		title_rel=(RelativeLayout) findViewById(R.id.title_rel);
		title_rel.setBackgroundColor(ColorConstans.TRANSPARENT);
		webback_layout = (RelativeLayout) findViewById(R.id.title_rel_webback);
		webback_layout.setVisibility(View.VISIBLE);
		webback_layout.setOnClickListener(this);
		
		url=getIntent().getStringExtra("showWay");
		sign=getIntent().getStringExtra("sign");
		local=getIntent().getStringExtra("local");
		
		init();
	}

	@Override
	protected void ReLoad() {
		init();
	}
	
	/**
	 * Runs on first show and again on each ReLoad, reloading url and replacing the WebViewClient
	 * each time.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		//启用javascript  
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	           view.loadUrl(url);
	           return true;
	        }

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingFinish();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				load_layout.setVisibility(View.VISIBLE);
				load_text.setText("网络异常，加载失败");
			}
	      });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
	        webView.goBack();   //goBack()表示返回webView的上一页面
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		
		if (id == R.id.title_rel_webback) {// 左边返回按钮逻辑
			if (webView.canGoBack()) {  
		        webView.goBack();   //goBack()表示返回webView的上一页面
		    }else{
		    	ADWebviewActivity.this.finish();
		    }
		}
	}
	
	
}
