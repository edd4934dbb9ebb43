/*
 * Settings screen with three toggles and a manual update check. Toggles 1 and 3 store their state
 * in ACache and in BaseConstans static flags, and initview reads the flags back for the initial
 * state. The update check calls AppEngine.versionCheck, whose reply comes to handler; if a newer
 * version exists, a dialog offers to download the APK with xUtils into a "pips" folder on external
 * storage, with progress shown in the first row's text. After a finished download apkPath is set,
 * so the next tap on that row installs the file instead of checking again.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.resp.VersionCheckResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import java.io.File;

import zc.android.utils.AppUtils;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "SettingActivity";
	Context context;
	RelativeLayout checkUp;

	RelativeLayout about;

	CheckBox box1, box2, box3;

	UILoading uiLoading;
	
	AppEngine engine;
	
	/**
	 * Set after a completed download; while non-empty, tapping the update row installs this file.
	 */
	private String apkPath;
	
	TextView click_text1;
	
	@Override
	protected void initview() {
		context = this;
		back_layout.setVisibility(View.VISIBLE);
		checkUp = (RelativeLayout) findViewById(R.id.setting_click_1);
		about = (RelativeLayout) findViewById(R.id.setting_click_2);

		box1 = (CheckBox) findViewById(R.id.setting_cb1);
		box2 = (CheckBox) findViewById(R.id.setting_cb2);
		box3 = (CheckBox) findViewById(R.id.setting_cb3);
		
		click_text1=(TextView)findViewById(R.id.setting_click_text1);

		checkUp.setOnClickListener(this);
		about.setOnClickListener(this);

		box1.setOnCheckedChangeListener(this);
		box2.setOnCheckedChangeListener(this);
		box3.setOnCheckedChangeListener(this);

		cache = ACache.get(context);
		
		uiLoading=new UILoading(context);
		
		engine=new AppEngine();

		// Listeners are already set, so a state change here fires onCheckedChanged, which writes
		// the same values back to the cache.
		box1.setChecked(BaseConstans.isWifiDown);
		box3.setChecked(BaseConstans.isAlertUpdate);
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_setting_amt;
	}

	@Override
	protected String SettingTitle() {
		return "设置";
	}
	
	@Override
	protected void DownButton() {
		
	}

	@Override
	protected void BackButton() {
		finish();
	}
	
	@Override
	protected void ReLoad() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.setting_click_1) {
			// A finished download is installed at once, skipping another version check.
			if (StringUtil.isNotEmpty(apkPath)) {
				AppUtils.installApk(context, apkPath);
				return;
			}
			uiLoading.showDialog();
			// Sends this package's current version code so the reply can say whether a newer one
			// exists.
			int vercode=AppUtils.getAppVersionCode(context, AppUtils.getAppPkg(context));
			engine.versionCheck(context, handler, vercode,false);
			
		} else if (id == R.id.setting_click_2) {
			Intent intent = new Intent(context, AboutActivity.class);
			startActivity(intent);
		}
	}

	ACache cache;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// Box 2 changes are ignored: its state is neither stored nor applied to a flag.
		if (id != R.id.setting_cb2) {// 2 用户设置未接入
			if (id == R.id.setting_cb1) {
				cache.put("setting_wifi_down", isChecked);
				BaseConstans.isWifiDown = isChecked;
			}
			if (id == R.id.setting_cb3) {
				cache.put("setting_upapp_rem", isChecked);
				BaseConstans.isAlertUpdate = isChecked;
			}
		}
	}
	
	/**
	 * Dismisses the loading dialog shown by onClick; a failed reply ends quietly. isExist 1 offers
	 * the update, 0 shows a toast, and other values do nothing.
	 */
	BaseHandler handler=new BaseHandler(){
		public void handleMessage(android.os.Message msg) {
			uiLoading.dismissDialog();
			final VersionCheckResp resp=(VersionCheckResp) msg.obj;
			if (!resp.isPass()) {
				return;
			}
			int isExist=resp.getIsExist();
			if (isExist==1) {//需要升级
				final PromptDialog dialog=new PromptDialog(context, PromptDialog.TYPE_NEW);
				dialog.setSizeAndContent("新版本号:"+resp.getVersion()+
						"\n新版本大小:"+resp.getFilesize(), resp.getIntroduction());
				dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(View view) {
						HttpUtils httpUtils=new HttpUtils();
						String path=Environment.getExternalStorageDirectory()+"/pips/";
						new File(path).mkdirs();
						// The file name is the part of the URL after its last slash, so
						// ".../market.apk" is saved as "pips/market.apk".
						final String target=path+resp.getAppurl().substring(resp.getAppurl().lastIndexOf("/")+1);
						// The third argument asks xUtils to resume a partial file already at
						// target.
						httpUtils.download(resp.getAppurl(), target, true,new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> response) {
								apkPath=target;
								click_text1.setText("已下载完成(点击安装)");
								AppUtils.installApk(context, target);
							}
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								// The percent is computed in long before the cast; 3 MB of 12 MB
								// gives 25.
								int percent=(int) ((current*100)/total);
								click_text1.setText("正在下载("+percent+"%)");
							}
							@Override
							public void onFailure(HttpException error,
									String msg) {
								// With resume on, HTTP 416 means the requested range starts at or
								// past the file's end, which is treated as a complete download and
								// installed like a success.
								if (error.getExceptionCode()==416) {
									apkPath=target;
									click_text1.setText("已下载完成(点击安装)");
									AppUtils.installApk(context, target);
								}else {
									click_text1.setText("下载失败，请稍后重试");
								}
							}
						});
						// The dialog closes as soon as the download starts; progress then shows
						// only in click_text1.
						dialog.dismissDialog();
					}
				});
				dialog.showDialog();
				
			} else if (isExist==0) {//已经是最新版本
				ToastUtil.showMsg(context, "已经是最新版本");
			}
		};
	};
}
