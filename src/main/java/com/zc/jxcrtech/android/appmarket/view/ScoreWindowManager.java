/*
 * Builds one fade-and-slide animation in the constructor and reuses it for every message. addScore
 * inflates a fresh view, puts the score into a fixed message text, adds the view to the window
 * service and animates its inner layout. removeScore detaches that view and clears both the view
 * and window manager references, so a later call does nothing.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;

/**
 * Shows a score message in a separate window. A new addScore call first removes the window of the
 * previous one, so at most one is shown.
 */
public class ScoreWindowManager {
	private View view;
	private LayoutInflater inflater;
	private WindowManager windowManager;
	private Context context;
	private AnimationSet animationSet;

	public ScoreWindowManager(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true makes the set's interpolator shared by both child animations.
		animationSet = new AnimationSet(true);
		AlphaAnimation animationAlpha = new AlphaAnimation(0.4f, 1f);
		// Only the Y delta moves, from 80 pixels below to the resting spot, so the layout slides
		// up 80 px while alpha rises from 0.4 to 1 over 1000 ms.
		TranslateAnimation animationTrans = new TranslateAnimation(0f, 0f,
				80f, 0f);
		animationAlpha.setDuration(1000);
		animationTrans.setDuration(1000);
		animationSet.addAnimation(animationAlpha);
		animationSet.addAnimation(animationTrans);
		animationSet.setDuration(1000);
	}

	public void addScore(String score) {
		// Clearing first keeps an earlier message's view from staying attached when a new one is
		// added.
		removeScore();
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		params.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.format = PixelFormat.TRANSLUCENT;
		view = inflater
				.inflate(R.layout.window_score, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.wm_score_layout);
		TextView tv = (TextView) view.findViewById(R.id.wm_score_tv);
		tv.setText("您获得了" + score + "积分");
		windowManager.addView(view, params);
		// Started after addView so the animation runs on a view that is already attached to the
		// window.
		layout.startAnimation(animationSet);
	}

	public void removeScore() {
		// Both checks let this run before any addScore, or twice in a row, without touching the
		// window service.
		if (view != null && windowManager != null) {
			windowManager.removeView(view);
			view = null;
			windowManager = null;
		}
	}
}
