/*
 * Edits the cached user's profile in one of two modes chosen by the "type" extra: 0 edits the
 * nickname, and any other value edits real name, mobile and address. Fields are prefilled from the
 * "userBean" cache. On submit, unchanged values end the screen with a success toast and no
 * request. Changed values are written into userBean and sent through AcEngine.updateInfo. The
 * handler writes that bean back to the cache only on status 0. Each input has its own clear icon
 * driven by EditChangedListener.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.AccountResp;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

/**
 * 个人信息修改
 */
public class ReInfoActivity extends BaseActivity {

	/** log tag */
	public static final String TAG = "ReInfoActivity";

	private Context context;
	private RelativeLayout nick_layout;
	private LinearLayout info_layout;
	private EditText nickEt, nameEt, phoneEt, addressEt;
	private ImageView del_0, del_1, del_2, del_3;
	private Button subBtn;

	private UserBean userBean;
	private UILoading loading;
	private ACache cache;
	private AcEngine engine;
	/**
	 * The plain names hold the values loaded at start; the names ending in 1 hold the values read
	 * on submit, and comparing the two decides whether a request is sent.
	 */
	private String nick, nick1, name, name1, phone, phone1, address, address1;
	private int type;

	@Override
	protected int getResouceId() {
		return R.layout.activity_re_info_amt;
	}

	@Override
	protected String SettingTitle() {
		// type is assigned only here, so initview and onClick see the chosen mode only after this
		// method has run.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0)
			return "昵称";
		else
			return "信息填写";
	}

	@Override
	protected void initview() {
		context = this;
		back_layout.setVisibility(View.VISIBLE);

		nick_layout = (RelativeLayout) findViewById(R.id.info_layout1);
		info_layout = (LinearLayout) findViewById(R.id.info_layout2);
		nickEt = (EditText) findViewById(R.id.reinfo_nick);
		nameEt = (EditText) findViewById(R.id.reinfo_name);
		phoneEt = (EditText) findViewById(R.id.reinfo_phone);
		addressEt = (EditText) findViewById(R.id.reinfo_address);
		del_0 = (ImageView) findViewById(R.id.reinfo_del_0);
		del_1 = (ImageView) findViewById(R.id.reinfo_del_1);
		del_2 = (ImageView) findViewById(R.id.reinfo_del_2);
		del_3 = (ImageView) findViewById(R.id.reinfo_del_3);
		subBtn = (Button) findViewById(R.id.reinfo_sub);

		del_0.setOnClickListener(this);
		del_1.setOnClickListener(this);
		del_2.setOnClickListener(this);
		del_3.setOnClickListener(this);
		nickEt.addTextChangedListener(new EditChangedListener(del_0));
		nameEt.addTextChangedListener(new EditChangedListener(del_1));
		phoneEt.addTextChangedListener(new EditChangedListener(del_2));
		addressEt.addTextChangedListener(new EditChangedListener(del_3));
		subBtn.setOnClickListener(this);

		cache = ACache.get(context);
		loading = new UILoading(context);
		engine = new AcEngine();

		// The bean is read from the same cache key that login writes, and the methods below use it
		// without a null check.
		userBean = (UserBean) cache.getAsObject("userBean");
		// 设置昵称
		if (type == 0) {
			nick_layout.setVisibility(View.VISIBLE);
			info_layout.setVisibility(View.GONE);
			nick = userBean.getNickName();
			// A missing or empty nickname shows a blank field.
			if (StringUtil.isNotEmpty(nick))
				nickEt.setText(nick + "");
			else
				nickEt.setText("");
		} else {
			name = userBean.getRealName();
			phone = userBean.getMobile();
			address = userBean.getAddress();
			nick_layout.setVisibility(View.GONE);
			info_layout.setVisibility(View.VISIBLE);

			// Each field is prefilled the same way: the stored value when non-empty, otherwise
			// blank.
			if (StringUtil.isNotEmpty(name))
				nameEt.setText(name + "");
			else
				nameEt.setText("");
			if (StringUtil.isNotEmpty(phone))
				phoneEt.setText(phone + "");
			else
				phoneEt.setText("");
			if (StringUtil.isNotEmpty(address))
				addressEt.setText(address + "");
			else
				addressEt.setText("");
		}
	}

	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	protected void ReLoad() {
	}

	@Override
	protected void DownButton() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.reinfo_del_0) {
			nickEt.setText("");
		} else if (id == R.id.reinfo_del_1) {
			nameEt.setText("");
		} else if (id == R.id.reinfo_del_2) {
			phoneEt.setText("");
		} else if (id == R.id.reinfo_del_3) {
			addressEt.setText("");
		} else if (id == R.id.reinfo_sub) {
			if (type == 0) {
				nick1 = nickEt.getText().toString();
				if (StringUtil.isEmpty(nick1)) {
					ToastUtil.showMsg(context, "请输入昵称");
					return;
				}
				// Submitting the unchanged nickname reports success and finishes without
				// contacting the server.
				if (nick1.equals(nick)) {
					ToastUtil.showMsg(context, "保存成功");
					finish();
					return;
				}
				// userBean is changed before the request; the cache receives it only when the
				// handler sees status 0, so a failed save leaves the cached values as they were.
				userBean.setNickName(nick1);
				loading.showDialog();
				engine.updateInfo(context, handler, userBean);
			} else {
				name1 = nameEt.getText().toString();
				phone1 = phoneEt.getText().toString();
				address1 = addressEt.getText().toString();
				// The request is skipped only when all three values are unchanged; for example, an
				// unchanged name with a new phone still sends all three fields.
				if (name1.equals(name) && phone1.equals(phone)
						&& address1.equals(address)) {
					ToastUtil.showMsg(context, "保存成功");
					finish();
					return;
				}
				userBean.setRealName(name1);
				userBean.setMobile(phone1);
				userBean.setAddress(address1);
				loading.showDialog();
				engine.updateInfo(context, handler, userBean);
			}
		}
	}

	BaseHandler handler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog opened before updateInfo is dismissed first, whatever the response.
			loading.dismissDialog();
			AccountResp accountResp = (AccountResp) msg.obj;
			if (accountResp.isPass()) {
				if (accountResp.getStatus() == 0) {
					ToastUtil.showMsg(context, "保存成功");
					// The locally edited userBean is cached, not data from the response, so the
					// cache matches what was sent.
					cache.put("userBean", userBean);
					finish();
				} else {
					// A passed response with any non-zero status counts as a failed save, and the
					// screen stays open.
					ToastUtil.showMsg(context, "保存失败");
				}
			} else {
				ToastUtil.showMsg(context, "" + accountResp.getMessage());
			}
		}
	};

	/**
	 * Each of the four fields gets its own instance, bound to that field's clear icon; only
	 * afterTextChanged acts.
	 */
	private class EditChangedListener implements TextWatcher {

		private ImageView del;

		public EditChangedListener(ImageView v) {
			del = v;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Visible while the field has text; INVISIBLE rather than GONE keeps the icon's space
			// in the layout.
			if (s.length() > 0) {
				del.setVisibility(View.VISIBLE);
			} else {
				del.setVisibility(View.INVISIBLE);
			}
		}

	}

}
