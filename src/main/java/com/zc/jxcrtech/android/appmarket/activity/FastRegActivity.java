/*
 * Runs the quick-registration form: account, password, password confirmation and email, each with
 * a clear icon that is visible only while its field holds text. On submit the fields are read and
 * validated in a fixed order, and the first failure shows a toast and stops. If all checks pass, a
 * loading dialog is shown and AcEngine.reg is called with the handler, which dismisses the dialog
 * and maps the response to a toast, finishing on success. Title, layout and view setup are
 * supplied through the BaseActivity hooks overridden here.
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

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.resp.AccountResp;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.ui.ToastUtil;

public class FastRegActivity extends BaseActivity {
	public static final String TAG = "FastRegActivity";
	private Context context;
	// 用户名，密码，邮箱
	private EditText userEt, pwd1Et, pwd2Et, emailEt;
	// 删除按钮
	private ImageView del0, del1, del2, del3;
	// 提交
	private Button subBtn;
	private String user, pwd1, pwd2, email;
	private AcEngine engine;
	private UILoading loading;

	@Override
	protected String SettingTitle() {
		return "快速注册";
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_fast_reg_amt;
	}

	@Override
	protected void initview() {
		// Kept so the handler and UILoading can reach the activity for toasts and the dialog.
		context = this;
		back_layout.setVisibility(View.VISIBLE);
		userEt = (EditText) findViewById(R.id.fast_reg_user);
		pwd1Et = (EditText) findViewById(R.id.fast_reg_pwd_1);
		pwd2Et = (EditText) findViewById(R.id.fast_reg_pwd_2);
		emailEt = (EditText) findViewById(R.id.fast_reg_email);
		del0 = (ImageView) findViewById(R.id.fast_reg_del_0);
		del1 = (ImageView) findViewById(R.id.fast_reg_del_1);
		del2 = (ImageView) findViewById(R.id.fast_reg_del_2);
		del3 = (ImageView) findViewById(R.id.fast_reg_del_3);
		subBtn = (Button) findViewById(R.id.fast_reg_btn);
		del0.setOnClickListener(this);
		del1.setOnClickListener(this);
		del2.setOnClickListener(this);
		del3.setOnClickListener(this);
		subBtn.setOnClickListener(this);
		// Each watcher gets its own icon, pairing fields and icons by index: 0 account, 1
		// password, 2 confirmation, 3 email.
		userEt.addTextChangedListener(new EditChangedListener(del0));
		pwd1Et.addTextChangedListener(new EditChangedListener(del1));
		pwd2Et.addTextChangedListener(new EditChangedListener(del2));
		emailEt.addTextChangedListener(new EditChangedListener(del3));
		loading = new UILoading(context);
		engine = new AcEngine();
	}

	@Override
	protected void ReLoad() {
	}

	@Override
	protected void DownButton() {
	}

	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.fast_reg_del_0:
			userEt.setText("");
			break;
		case R.id.fast_reg_del_1:
			pwd1Et.setText("");
			break;
		case R.id.fast_reg_del_2:
			pwd2Et.setText("");
			break;
		case R.id.fast_reg_del_3:
			emailEt.setText("");
			break;
		case R.id.fast_reg_btn:
			// Fields are re-read on every submit, so the strings stored here always reflect the
			// latest input.
			user = userEt.getText().toString();
			pwd1 = pwd1Et.getText().toString();
			pwd2 = pwd2Et.getText().toString();
			email = emailEt.getText().toString();
			// Checks run in this order: empty account, account under 6 characters, empty password,
			// password under 6, empty confirmation, mismatch, empty email, bad email format. For
			// example, account "abc" passes the first check and stops at the length toast without
			// contacting the server.
			if (StringUtil.isEmpty(user)) {
				ToastUtil.showMsg(context, "请输入账号");
				return;
			}
			if (user.length() < 6) {
				ToastUtil.showMsg(context, "账号长度应为6-18个字符");
				return;
			}
			if (StringUtil.isEmpty(pwd1)) {
				ToastUtil.showMsg(context, "请输入密码");
				return;
			}
			if (pwd1.length() < 6) {
				ToastUtil.showMsg(context, "密码长度应为6-18个字符");
				return;
			}
			if (StringUtil.isEmpty(pwd2)) {
				ToastUtil.showMsg(context, "请输入确认密码");
				return;
			}
			// This is an exact string comparison, so "abc123" and "abc123 " do not match.
			if (!pwd2.equals(pwd1)) {
				ToastUtil.showMsg(context, "两次输入的密码不一致");
				return;
			}
			if (StringUtil.isEmpty(email)) {
				ToastUtil.showMsg(context, "请输入邮箱");
				return;
			}
			if (!StringUtil.checkEmail(email)) {
				ToastUtil.showMsg(context, "邮箱格式错误");
				return;
			}
			// The dialog stays up until the handler runs; every branch of handleMessage dismisses
			// it.
			loading.showDialog();
			// Only pwd1 is sent; pwd2 serves solely for the confirmation check.
			engine.reg(context, handler, user, pwd1, email, null);
			break;
		}
	}

	// 交互
	BaseHandler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			loading.dismissDialog();
			// Expects msg.obj to be an AccountResp.
			AccountResp resp = (AccountResp) msg.obj;
			if (resp.isPass()) {
				// Status 0 means registered and closes the screen. Status 1 means the account is
				// taken, and any other status is a generic failure; in both cases the form stays
				// open for a retry.
				if (resp.getStatus() == 0) {
					ToastUtil.showMsg(context, "注册成功");
					finish();
				} else if (resp.getStatus() == 1) {
					ToastUtil.showMsg(context, "账号已存在");
				} else {
					ToastUtil.showMsg(context, "注册失败");
				}
			} else {
				// Concatenating with "" always yields a String, so a null message is shown as
				// "null" rather than throwing.
				ToastUtil.showMsg(context, resp.getMessage() + "");
			}
		}
	};

	// ======================================Listener==========================================
	private class EditChangedListener implements TextWatcher {
		private ImageView del;

		public EditChangedListener(ImageView del) {
			this.del = del;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any text shows the icon. An empty field uses INVISIBLE, which keeps the icon's
			// layout space, unlike GONE.
			if (s.length() > 0) {
				del.setVisibility(View.VISIBLE);
			} else {
				del.setVisibility(View.INVISIBLE);
			}
		}
	}
}
