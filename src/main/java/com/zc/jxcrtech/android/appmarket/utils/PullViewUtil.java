/*
 * Helpers for pull-to-refresh scroll views, each in two overloads with the same body: one for
 * CusPullToRefreshScrollView and one for PullToRefreshScrollView. noNetConnect and finishLoading
 * show a toast and then end the refresh state. scrollViewBy moves the inner scroll view down by 44
 * dp. Every step that touches the view is posted on a new Handler to run 100 ms later.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.content.Context;
import android.os.Handler;

import com.handmark.pulltorefresh.library.CusPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import zc.android.utils.DensityUtil;
import zc.android.utils.ui.ToastUtil;

public class PullViewUtil {

	/**
	 * 没有网络连接服务器
	 * 
	 * @param context
	 * @param ptsv
	 */
	public static void noNetConnect(final Context context, final CusPullToRefreshScrollView ptsv) {
		// The toast shows at once; only ending the refresh is delayed.
		ToastUtil.showMsg(context, "无法连接到服务器或网络");
		// new Handler() binds to the calling thread's Looper, so the caller must be on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ptsv.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 没有网络连接服务器
	 * 
	 * @param context
	 * @param ptsv
	 */
	public static void noNetConnect(final Context context, final PullToRefreshScrollView ptsv) {
		// Same as the overload above, for the plain PullToRefreshScrollView.
		ToastUtil.showMsg(context, "无法连接到服务器或网络");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ptsv.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 加载所有完成
	 * 
	 * @param context
	 * @param ptsv
	 */
	public static void finishLoading(final Context context, final CusPullToRefreshScrollView ptsv) {
		// The toast tells the user everything has loaded; the refresh is then ended 100 ms later.
		ToastUtil.showMsg(context, "已全部加载完成");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ptsv.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 加载所有完成
	 * 
	 * @param context
	 * @param ptsv
	 */
	public static void finishLoading(final Context context, final PullToRefreshScrollView ptsv) {
		// Same as the overload above, for the plain PullToRefreshScrollView.
		ToastUtil.showMsg(context, "已全部加载完成");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ptsv.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 设置刚进入页面停留的位置
	 * 
	 * @param context
	 * @param ptrsv
	 */
	public static void scrollViewBy(final Context context, final CusPullToRefreshScrollView ptrsv) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A positive y in scrollBy moves the view's content up by 44 dp, converted to
				// pixels by DensityUtil.dip2px.
				ptrsv.getRefreshableView().scrollBy(0, DensityUtil.dip2px(context, 44));
			}
		}, 100);
	}

	/**
	 * 设置刚进入页面停留的位置
	 * 
	 * @param context
	 * @param ptrsv
	 */
	public static void scrollViewBy(final Context context, final PullToRefreshScrollView ptrsv) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Same scroll as the overload above, for the plain PullToRefreshScrollView.
				ptrsv.getRefreshableView().scrollBy(0, DensityUtil.dip2px(context, 44));
			}
		}, 100);
	}
}
