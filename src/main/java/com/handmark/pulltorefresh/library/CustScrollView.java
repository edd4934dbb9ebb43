/*
 * Plain ScrollView subclass with the two standard constructors, used as the scrolling content of
 * CusPullToRefreshScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 下拉刷新里的滚动视图（CusPullToRefreshScrollView 用）
 */
public class CustScrollView extends ScrollView {

	public CustScrollView(Context context) {
		super(context);
	}

	public CustScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
