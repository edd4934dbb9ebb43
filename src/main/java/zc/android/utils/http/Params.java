package zc.android.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import zc.android.utils.base.BaseDialog;
import zc.android.utils.base.BaseReq;
import zc.android.utils.base.BaseResp;
import zc.android.utils.enums.AppMarketUriEnum;

/**
 * 请求参数类
 * 
 */
public class Params {

	// 请求URI 地址
	private AppMarketUriEnum uriEnum;

	// 返回CLASS
	private Class<? extends BaseResp> classz;

	// app上下文。
	private Context context;

	// 操作界面
	private Activity activity;

	// 显示DIALOG
	private BaseDialog dialog;

	// 请求参数
	private BaseReq req;

	private Handler handler;

	// 返回消息标识。
	private int what;

	// arg1 传递参数
	private int arg1;

	// 是否显示加载中的DIALOG
	private boolean isShowBusy = false;

	// 网络错误时是否显示 请重试
	private boolean isShowExceptionTip = false;

	/** 返回数据备注 */
	private String remark;
	/** 缓存时间 */
	private int cacheTime;

	/**
	 * @return the uriEnum
	 */
	public AppMarketUriEnum getUriEnum() {
		return uriEnum;
	}

	/**
	 * @param uriEnum
	 *            the uriEnum to set
	 */
	public void setUriEnum(AppMarketUriEnum uriEnum) {
		this.uriEnum = uriEnum;
	}

	/**
	 * @return the arg1
	 */
	public int getArg1() {
		return arg1;
	}

	/**
	 * @param arg1
	 *            the arg1 to set
	 */
	public void setArg1(int arg1) {
		this.arg1 = arg1;
	}

	/**
	 * @return the classz
	 */
	public Class<? extends BaseResp> getClassz() {
		return classz;
	}

	/**
	 * @param classz
	 *            the classz to set
	 */
	public void setClassz(Class<? extends BaseResp> classz) {
		this.classz = classz;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * @param activity
	 *            the activity to set
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return the dialog
	 */
	public BaseDialog getDialog() {
		return dialog;
	}

	/**
	 * @param dialog
	 *            the dialog to set
	 */
	public void setDialog(BaseDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @return the req
	 */
	public BaseReq getReq() {
		return req;
	}

	/**
	 * @param req
	 *            the req to set
	 */
	public void setReq(BaseReq req) {
		this.req = req;
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * @param handler
	 *            the handler to set
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return the isShowBusy
	 */
	public boolean isShowBusy() {
		return isShowBusy;
	}

	/**
	 * @param isShowBusy
	 *            the isShowBusy to set
	 */
	public void setShowBusy(boolean isShowBusy) {
		this.isShowBusy = isShowBusy;
	}

	/**
	 * @return the isShowExceptionTip
	 */
	public boolean isShowExceptionTip() {
		return isShowExceptionTip;
	}

	/**
	 * @param isShowExceptionTip
	 *            the isShowExceptionTip to set
	 */
	public void setShowExceptionTip(boolean isShowExceptionTip) {
		this.isShowExceptionTip = isShowExceptionTip;
	}

	/**
	 * @return the what
	 */
	public int getWhat() {
		return what;
	}

	/**
	 * @param what
	 *            the what to set
	 */
	public void setWhat(int what) {
		this.what = what;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the cacheTime
	 */
	public int getCacheTime() {
		return cacheTime;
	}

	/**
	 * @param cacheTime
	 *            the cacheTime to set
	 */
	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}

}
