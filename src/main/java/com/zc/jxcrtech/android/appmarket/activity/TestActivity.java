/*
 * Test screen built on BaseActivity. It plays the loading animation, sleeps five seconds on a new
 * thread, and then posts to handler, which shows the failed-load state. ReLoad runs the same cycle
 * again, and the download button does nothing.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zc.jxcrtech.android.appmarket.R;

public class TestActivity extends BaseActivity {

	@Override
	protected String SettingTitle() {
		return "测试页面";
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_test_amt;
	}

	@Override
	protected void initview() {
		back_layout.setVisibility(View.VISIBLE);
		//==================================加载动画开始
		loadingAnim();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				// The message is sent even if the sleep is interrupted. handler was created on the
				// UI thread, so failedLoad runs there.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			failedLoad();
		}
	};
	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	protected void DownButton() {
		
	}

	@Override
	protected void ReLoad() {
		loadingAnim();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
