/*
 * Pull-to-refresh wrapper around a vertical CustScrollView. PullToRefreshBase gets the inner view
 * from createRefreshableView, then calls the two isReadyForPull checks to decide whether a drag at
 * the top or bottom edge may start a refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 以 CustScrollView 为内容的下拉刷新；XML 里的子视图放进 CustScrollView
 */
public class CusPullToRefreshScrollView extends PullToRefreshBase<CustScrollView> {

	public CusPullToRefreshScrollView(Context context) {
		super(context);
	}

	public CusPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected CustScrollView createRefreshableView(Context context, AttributeSet attrs) {
		CustScrollView scrollView = new CustScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		if (null != child) {
			// Ready at the bottom once scrolled to the child's height minus this view's height; a
			// 1500 px child in an 800 px view is ready from scrollY 700.
			return mRefreshableView.getScrollY() >= (child.getHeight() - getHeight());
		}
		return false;
	}
}
