/*
 * Shows the login form and sends the account and password to AcEngine.login, with the result
 * coming back through handler. The handler turns the response status into a message. On success it
 * stores the account id in BaseConstans.accountId and caches the returned user data under
 * "userBean". If the screen was opened with "from" set to "duiba", it also sets result code 2000,
 * then finishes. The same cached "userBean" is read at start to prefill the account field.
 * EditChangedListener shows the clear icon only while the account field has text.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.AccountResp;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

public class LoginActivity extends BaseActivity {

	private EditText userEt, pwdEt;
	private ImageView del;
	private TextView forgetTv, fastRegTv;
	private Button loginBtn;

	private Context context;
	private UserBean userBean;
	/**
	 * Account and password as read at click time; they are the values passed to AcEngine.login.
	 */
	private String user, pwd;
	private UILoading loading;
	private ACache cache;
	private AcEngine engine;

	/**
	 * Caller tag from the "from" intent extra; only the value "duiba" changes behaviour, making a
	 * successful login return result code 2000.
	 */
	private String from = null;

	@Override
	protected int getResouceId() {
		return R.layout.activity_login_amt;
	}

	@Override
	protected void initview() {
		from = getIntent().getStringExtra("from");
		context = this;
		back_layout.setVisibility(View.VISIBLE);

		this.userEt = (EditText) this.findViewById(R.id.login_user);
		this.del = (ImageView) findViewById(R.id.login_del_1);
		this.pwdEt = (EditText) this.findViewById(R.id.login_pwd);
		this.forgetTv = (TextView) this.findViewById(R.id.login_forget);
		this.fastRegTv = (TextView) this.findViewById(R.id.login_fastReg);
		this.loginBtn = (Button) this.findViewById(R.id.login_login);

		del.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
		fastRegTv.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		// The clear icon follows the account text: visible while it has characters, invisible when
		// empty.
		userEt.addTextChangedListener(new EditChangedListener(del));
		loading = new UILoading(context);
		cache = ACache.get(context);
		engine = new AcEngine();
		// The same cache key the handler writes after a successful login, so a previous login
		// prefills the account field; appending "" turns the account number into text whatever
		// type it has.
		userBean = (UserBean) cache.getAsObject("userBean");
		if (userBean != null) {
			userEt.setText(userBean.getAccountNum() + "");
		}
	}

	@Override
	protected String SettingTitle() {
		return "登录";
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
		// The click goes to BaseActivity first; the id checks below only handle this screen's own
		// views.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.login_login) {
			user = userEt.getText().toString();
			pwd = pwdEt.getText().toString();
			// Each empty check shows a toast and returns, so no loading dialog is shown and no
			// request is sent.
			if (StringUtil.isEmpty(user)) {
				ToastUtil.showMsg(context, "请输入账号");
				return;
			}
			if (StringUtil.isEmpty(pwd)) {
				ToastUtil.showMsg(context, "请输入密码");
				return;
			}
			// The dialog is shown before the request, and handler dismisses it first on every
			// response, whether it passed or failed.
			loading.showDialog();
			engine.login(context, handler, user, pwd);
		} else if (id == R.id.login_forget) {
			// 忘记密码
			startActivity(new Intent(context, ForgetPwdActivity.class));
		} else if (id == R.id.login_fastReg) {
			// 快速注册
			startActivity(new Intent(context, FastRegActivity.class));
		} else if (id == R.id.login_del_1) {
			// 清除账号
			userEt.setText("");
		}
	}

	/**
	 * Receives an AccountResp in msg.obj. When it did not pass, the server message is shown. When
	 * it passed, status 0 means success, 1 a wrong account or password, -1 an unknown account, and
	 * any other value an abnormal account.
	 */
	BaseHandler handler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			loading.dismissDialog();
			AccountResp accountResp = (AccountResp) msg.obj;
			if (accountResp.isPass()) {
				if (accountResp.getStatus() == 0) {
					ToastUtil.showMsg(context, "登录成功");
					// Shared static account id, set only on status 0.
					BaseConstans.accountId = accountResp.getData()
							.getAccountId();
					cache.put("userBean", accountResp.getData());
					// isNotEmpty is checked before equals, so a null "from" skips the result code;
					// without "duiba" the activity finishes without calling setResult.
					if(StringUtil.isNotEmpty(from) && from.equals("duiba"))
						setResult(2000);
					finish();
				} else if (accountResp.getStatus() == 1) {
					ToastUtil.showMsg(context, "账号或密码错误，请重新输入");
				} else if (accountResp.getStatus() == -1) {
					ToastUtil.showMsg(context, "账号不存在");
				} else {
					ToastUtil.showMsg(context, "账号异常");
				}
			} else {
				ToastUtil.showMsg(context, "" + accountResp.getMessage());
			}
		}
	};

	private class EditChangedListener implements TextWatcher {

		private ImageView del;

		public EditChangedListener(ImageView v) {
			del = v;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				del.setVisibility(View.VISIBLE);
			} else {
				del.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

}
