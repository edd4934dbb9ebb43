/*
 * Runs the feedback form: a required content field and an optional contact field. Submit sends
 * both through AppEngine.getFeedBack behind a loading dialog. The handler dismisses the dialog and
 * toasts the result, closing the screen only on success.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.base.BaseResp;
import zc.android.utils.ui.ToastUtil;

public class FeedBackActivity extends BaseActivity {
	// 内容和联系方式
	private EditText contentEt, liaisonEt;
	private Button subBtn;
	private String content, liaison;
	private AppEngine engine;
	private UILoading loading;

	@Override
	protected String SettingTitle() {
		return "用户反馈";
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_feed_back_amt;
	}

	@Override
	protected void initview() {
		back_layout.setVisibility(View.VISIBLE);
		contentEt = (EditText) findViewById(R.id.feed_back_content);
		liaisonEt = (EditText) findViewById(R.id.feed_back_liaison);
		subBtn = (Button) findViewById(R.id.feed_back_sub);
		subBtn.setOnClickListener(this);
		loading = new UILoading(this);
		engine = new AppEngine();
	}

	@Override
	protected void ReLoad() {
	}

	@Override
	protected void DownButton() {
	}

	@Override
	protected void BackButton() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.feed_back_sub:
			content = contentEt.getText().toString();
			liaison = liaisonEt.getText().toString();
			// Only content is validated; the contact field may be empty and is sent as typed.
			if (StringUtil.isEmpty(content)) {
				ToastUtil.showMsg(this, "您还没有填写反馈问题或建议");
				return;
			}
			loading.showDialog();
			engine.getFeedBack(this, handler, content, liaison);
			break;
		}
	}

	// 交互
	BaseHandler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			loading.dismissDialog();
			// Expects a BaseResp in msg.obj. On failure the screen stays open with the input
			// intact, so the user can resubmit.
			BaseResp resp = (BaseResp) msg.obj;
			if (resp.isPass()) {
				ToastUtil.showMsg(FeedBackActivity.this, "提交成功");
				finish();
			} else {
				ToastUtil.showMsg(FeedBackActivity.this, "提交失败，请稍后重试");
			}
		}
	};
}
