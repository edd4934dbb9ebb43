/*
 * Abstract base for screens with a title bar back button, a download button and a full-screen
 * loading panel. onCreate inflates the subclass layout, tints the status bar, wires clicks, sets
 * the title and builds a spinning animation. It starts a login when BaseConstans.personId is 0,
 * calls initview, then reports the subclass's annotated methods on a background task. Subclasses
 * drive the panel through loadingAnim, loadingFinish and failedLoad. A tap on the panel calls
 * ReLoad only in the failed state, which is marked by tag 1 on the text.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.resp.LoginResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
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

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	RelativeLayout back_layout;
	TextView back_text;
	RelativeLayout down_layout;
	TextView down_num_text;
	RelativeLayout load_layout;
	ImageView load_pic;
	TextView load_text;
	/**
	 * One full turn per second around its own centre, restarting forever, until failedLoad clears
	 * it.
	 */
	Animation load_animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass layout must contain every id looked up below, or the casts and listener
		// calls fail.
		setContentView(getResouceId());
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(false);
		mTintManager.setTintColor(ColorConstans.ACTIONBAR);
		back_layout = (RelativeLayout) findViewById(R.id.title_rel_back);
		down_layout = (RelativeLayout) findViewById(R.id.title_rel_down);
		load_layout = (RelativeLayout) findViewById(R.id.load_rel);
		load_pic = (ImageView) findViewById(R.id.loading_pic);
		back_text = (TextView) findViewById(R.id.title_rel_back_tv);
		down_num_text = (TextView) findViewById(R.id.title_rel_down_num);
		load_text = (TextView) findViewById(R.id.loading_text);
		back_layout.setOnClickListener(this);
		down_layout.setOnClickListener(this);
		load_layout.setOnClickListener(this);
		back_text.setText(SettingTitle());
		// Pivot at 0.5 of the view's own width and height, so the image spins around its centre.
		load_animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		load_animation.setInterpolator(ANIMATION_INTERPOLATOR);
		load_animation.setDuration(1000l);
		load_animation.setRepeatCount(Animation.INFINITE);
		load_animation.setRepeatMode(Animation.RESTART);
		// A personId of 0 means no login yet; the result arrives asynchronously in loginhandler,
		// which fills the BaseConstans statics.
		if (BaseConstans.personId == 0) {
			String clientid = PushManager.getInstance().getClientid(this);
			AppEngine appEngine = new AppEngine();
			appEngine.loginData(this, loginhandler, clientid);
		}
		// Runs after the base views are bound, so subclasses can call the loading methods from
		// initview.
		initview();
		// Reflection and database inserts run on a parallel task, off the UI thread.
		TaskExecutor.taskAsynParallel(new TeeAction());
	}

	SystemBarTintManager mTintManager;

	public void loadingAnim() {
		load_layout.setVisibility(View.VISIBLE);
		load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_animation_refresh_02));
		load_text.setText("正在努力加载…");
		// Tag 0 marks the loading state, in which a tap on the panel is ignored.
		load_text.setTag(0);
		load_pic.startAnimation(load_animation);
	}

	public void loadingFinish() {
		load_layout.setVisibility(View.GONE);
	}

	public void failedLoad() {
		load_layout.setVisibility(View.VISIBLE);
		load_pic.clearAnimation();
		load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_failed_load));
		load_text.setText("加载失败,点击屏幕重试");
		// Tag 1 marks the failed state and enables retry on tap.
		load_text.setTag(1);
	}

	class TeeAction extends AbsEngine {

		@Override
		public void runs() {
			try {
				autoInjectAllMethod(BaseActivity.this.getApplicationContext());
			} catch (IllegalAccessException | IllegalArgumentException e) {
			}
		}
	}

	/**
	 * Instance initializers run at construction, so this exists before onCreate uses it.
	 */
	final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	/**
	 * On a failed response nothing changes and personId stays 0, so the next onCreate tries to log
	 * in again. enkey is replaced only when non-empty; uid and personId both take the person id.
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

	/**
	 * 通过反射读取被注解的方法，获取注解应用信息
	 * 
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * 
	 */
	private void autoInjectAllMethod(Context ctt) throws IllegalAccessException, IllegalArgumentException {
		// getDeclaredMethods on the runtime class lists only the methods declared by the concrete
		// subclass, not inherited ones.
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

		// Example: of two annotated methods, one with isReport false and one true with a non-null
		// action, only the second inserts its type into MokuaiDb.
		for (Method method : methods) {
			method.setAccessible(true);
			if (method.isAnnotationPresent(ActionAnnotation.class)) {
				ActionAnnotation actionAnnotation = method.getAnnotation(ActionAnnotation.class);
				if (actionAnnotation.isReport()) {
					UserActionEnum uae = actionAnnotation.action();
					if (uae != null) {
						MokuaiDb.getInstance(mContext).insertGg(uae.getType());
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_rel_back:
			BackButton();
			break;

		case R.id.title_rel_down:
			DownButton();
			break;

		case R.id.load_rel:
			// Relies on the boxed Integer set by failedLoad; the tag 0 set by loadingAnim does not
			// match.
			if (load_text.getTag().equals(1)) {
				ReLoad();
			}
			break;
		}

	}

	/**
	 * Title text put on the back button label during onCreate.
	 */
	protected abstract String SettingTitle();

	protected abstract void BackButton();

	protected abstract void DownButton();

	protected abstract void ReLoad();

	/**
	 * Called at the end of the base onCreate, after the shared views are bound.
	 */
	protected abstract void initview();

	/**
	 * Layout id passed to setContentView before any lookup.
	 */
	protected abstract int getResouceId();

}
