/*
 * Abstract busy dialog: subclasses show and close it, and setTetx replaces the text shown, which
 * defaults to the loading text.
 */
package zc.android.utils.base;

import android.content.Context;

/**
 * DIALOG基类
 * 
 */
public abstract class BaseDialog {

	// 显示DIALOG显示文字
	protected String text = "加载中";

	/**
	 * 设置DIALOG显示文字
	 */
	public void setTetx(String str) {
		text = str;
	}

	/**
	 * 显示DIALOG
	 */
	public abstract void showDialog(Context context);

	/**
	 * 关闭DIALOG
	 */
	public abstract void closeDialog();

}
