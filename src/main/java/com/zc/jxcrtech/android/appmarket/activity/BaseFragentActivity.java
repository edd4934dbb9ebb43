/*
 * Base for fragment-hosting activities. On create, when BaseConstans.personId is 0, it requests a
 * login with the push client id, and loginhandler copies a passing response into the BaseConstans
 * statics. It then starts a parallel background task that reflects over the methods declared by
 * the concrete activity. For each ActionAnnotation marked for reporting with a non-null action, it
 * inserts that action's type into MokuaiDb.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.igexin.sdk.PushManager;
import com.zc.jxcrtech.android.appmarket.beans.resp.LoginResp;
import com.zc.jxcrtech.android.appmarket.db.MokuaiDb;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;

import java.lang.reflect.Method;

import zc.android.utils.StringUtil;
import zc.android.utils.annotation.ActionAnnotation;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.enums.UserActionEnum;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;

public class BaseFragentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 means not logged in yet; the response is handled asynchronously by loginhandler.
		if (BaseConstans.personId == 0) {
			String clientid = PushManager.getInstance().getClientid(this);
			AppEngine appEngine = new AppEngine();
			appEngine.loginData(this, loginhandler, clientid);
		}
		TaskExecutor.taskAsynParallel(new TeeAction());

	}

	/**
	 * Leaves the statics untouched when the response does not pass, so the next created activity
	 * retries.
	 */
	BaseHandler loginhandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			LoginResp resp = (LoginResp) msg.obj;
			if (!resp.isPass()) {
				return;
			}
			if (StringUtil.isNotEmpty(resp.getEnkey())) {
				BaseConstans.enkey = resp.getEnkey();
			}
			BaseConstans.isLock = resp.getIsLock();
			BaseConstans.uid = resp.getPersonId();
			BaseConstans.personId = resp.getPersonId();
		}
	};

	class TeeAction extends AbsEngine {

		@Override
		public void runs() {
			try {
				// Reflection errors are swallowed, so reporting failures never reach the activity.
				autoInjectAllMethod(BaseFragentActivity.this
						.getApplicationContext());
			} catch (IllegalAccessException | IllegalArgumentException e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 通过反射读取被注解的方法，获取注解应用信息
	 * 
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * 
	 */
	private void autoInjectAllMethod(Context ctt) throws IllegalAccessException,
			IllegalArgumentException {
		// Only methods declared by the concrete subclass are scanned, not inherited ones.
		Method[] methods = this.getClass().getDeclaredMethods();
		actionReport(methods, ctt);// 日志上报
	}

	/***
	 * 日志上报
	 * 
	 * @param methods
	 * @param mContext
	 */
	public void actionReport(Method[] methods, Context mContext) {

		for (Method method : methods) {
			// Applied to every declared method, annotated or not.
			method.setAccessible(true);
			if (method.isAnnotationPresent(ActionAnnotation.class)) {
				ActionAnnotation actionAnnotation = method
						.getAnnotation(ActionAnnotation.class);
				if (actionAnnotation.isReport()) {
					UserActionEnum uae = actionAnnotation.action();
					if (uae != null) {
						MokuaiDb.getInstance(mContext).insertGg(uae.getType());
					}
				}
			}
		}

	}

}
