/*
 * Wraps a dialog that shows a spinning image while some operation runs. The constructor inflates
 * the layout and builds the spin, showDialog starts the spin and shows the dialog, and
 * dismissDialog hides it.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zc.jxcrtech.android.appmarket.R;

/**
 * 应用操作正在处理界面
 */
public class UILoading {

	private final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	private Dialog dialog;
	private Animation load_animation;
	private ImageView pic;

	/**
	 * Only dismisses the dialog, which stays built, so showDialog can show it again later.
	 */
	public void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	public UILoading(Context context) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_loading_amt, null);
		pic = (ImageView) layout.findViewById(R.id.dialog_pic);

		// Pivots at half the image's own width and height, so it spins about its centre. It turns
		// from 0 to 360 degrees in 1000 ms at linear speed and restarts forever, giving one steady
		// turn per second.
		load_animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		load_animation.setInterpolator(ANIMATION_INTERPOLATOR);
		load_animation.setDuration(1000);
		load_animation.setRepeatCount(Animation.INFINITE);
		load_animation.setRepeatMode(Animation.RESTART);

		dialog = new Dialog(context, R.style.TransparentStyleBottom);

		dialog.setContentView(layout);
	}

	public void showDialog() {
		if (null != dialog) {
			// The spin is restarted on each show, since nothing here stops it.
			pic.startAnimation(load_animation);
			dialog.show();
		}
	}
}
