// Stand-in for SlidingMenu's SlidingMenu: only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Holds the activity's content and, over it, the menu (as wide as this view minus the behind offset,
 * with the shadow at its inner edge and the rest of the content dimmed by the fade degree).
 * toggle() shows or hides the menu without moving the content; a tap on the dimmed part hides it.
 */
public class SlidingMenu extends RelativeLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private final View dim;
	private final FrameLayout menu;
	private final View shadow;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN; // 没有拖动，只记下
	private int shadowWidth;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		dim = new View(context);
		dim.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
		menu = new FrameLayout(context);
		menu.setId(View.generateViewId());
		menu.setClickable(true);
		shadow = new View(context);
		addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(menu);
		addView(shadow);
		setFadeDegree(0);
		arrange();
		show(false);
	}

	public void setMode(int mode) {
		this.mode = mode;
		arrange();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		arrange();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		arrange();
	}

	public void setFadeDegree(float degree) {
		dim.setBackgroundColor(Color.argb((int) (255 * degree), 0, 0, 0));
	}

	/** SLIDING_CONTENT takes the child of android.R.id.content, SLIDING_WINDOW the decor view's child. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_WINDOW ? activity.getWindow().getDecorView()
				: activity.findViewById(android.R.id.content));
		View content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, menu, true);
	}

	public void toggle() {
		show(!isMenuShowing());
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	private void show(boolean showing) {
		int v = showing ? VISIBLE : GONE;
		dim.setVisibility(v);
		menu.setVisibility(v);
		shadow.setVisibility(v);
	}

	private void arrange() {
		LayoutParams m = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams s = new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT);
		if (mode == RIGHT) {
			m.leftMargin = behindOffset;
			s.addRule(LEFT_OF, menu.getId());
		} else {
			m.rightMargin = behindOffset;
			s.addRule(RIGHT_OF, menu.getId());
		}
		menu.setLayoutParams(m);
		shadow.setLayoutParams(s);
	}
}
