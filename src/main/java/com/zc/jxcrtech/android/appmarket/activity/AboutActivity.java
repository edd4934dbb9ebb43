/*
 * Shows an About screen with the app name and its version from AppUtils, plus text fetched through
 * AppEngine. initview starts the loading animation and asks the engine to post the result to
 * handler. The handler then ends the loading state and fills in the text. ReLoad does nothing, so
 * a failed fetch is not retried from this screen.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.resp.AboutResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;

import zc.android.utils.AppUtils;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;

public class AboutActivity extends BaseActivity {
	private ImageView icon;
	private TextView appNameTv;
	private TextView contentTv;
	private AppEngine engine;
	
	

	@Override
	protected int getResouceId() {
		return R.layout.activity_about_amt;
	}

	@Override
	protected String SettingTitle() {
		return "关于";
	}

	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	protected void DownButton() {
	}

	@Override
	protected void initview() {
		back_layout.setVisibility(View.VISIBLE);
		engine=new AppEngine();
		
		icon=(ImageView) findViewById(R.id.about_icon);
		appNameTv=(TextView) findViewById(R.id.about_appname);
		contentTv=(TextView) findViewById(R.id.about_content);
		appNameTv.setText(getString(R.string.app_name)+"   "+AppUtils.getAppVersion(this));
		
		loadingAnim();
		engine.getAbout(this, handler);
	}
	
	
	/**
	 * Casts msg.obj to AboutResp and calls loadingFinish first, so loading ends whatever the
	 * outcome. Only a passing response with non-empty data changes contentTv, which the two
	 * leading tabs indent; otherwise the text view keeps its layout content.
	 */
	BaseHandler handler=new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			loadingFinish();
			AboutResp resp=(AboutResp) msg.obj;
			if (resp.isPass()) {
				if (StringUtil.isNotEmpty(resp.getData())) {
					contentTv.setText("\t\t"+resp.getData());
				}
			}
		}
		
		
		
	};

	@Override
	protected void ReLoad() {
		
	}

}
