/*
 * Starts APK downloads with xUtils HttpUtils and keeps each running HttpHandler in a static map
 * keyed by package name so a download can be cancelled later. download checks the WiFi-only
 * setting first and, on a non-WiFi network, asks the user through a PromptDialog before going on.
 * down saves the app record to the database, derives the local file from the URL and starts the
 * download, with progress reported to the caller's callback.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import zc.android.utils.NetUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;

public class DownloadUtil {

	/**
	 * 缓存下载handler
	 */
	public static Map<String, HttpHandler<File>> mapHandler = new HashMap<String, HttpHandler<File>>();

	public static int mapNum;
	/**
	 * 下载app，仅WIFI下载时在非WIFI网络下先弹出提示框
	 * @param model app实体
	 * @param context
	 * @param callBack 回调
	 */
	public static void download(final AppInfoVO model, final Context context, final RequestCallBack<File> callBack) {
		/* 是否非WIFI下载检查 */
		if (BaseConstans.isWifiDown && !NetUtil.isWiFiActive(context)) {
			// Shown only when WiFi-only downloading is on and WiFi is not active; otherwise the
			// download starts at once.
			final PromptDialog dialog = new PromptDialog(context, PromptDialog.TYPE_DOWN);
			dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
				@Override
				public void onDialogButtonClick(View view) {
//					设置提示框中取消下载，还是继续下载
					if (view.getId() == R.id.dialog_confirm) {
						// The confirm button continues; any other button cancels and forgets a
						// handler already running for this package, if there is one.
						down(model, context, callBack);
					} else if (mapHandler.containsKey(model.getPackege())) {
						mapHandler.get(model.getPackege()).cancel();
						mapHandler.remove(model.getPackege());
					}
					// The dialog is closed after either choice.
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
		} else
			down(model, context, callBack);
	}

	protected static void down(final AppInfoVO model, final Context context, final RequestCallBack<File> callBack) {
		/* 开始下载 */
		HttpUtils utils = new HttpUtils();
		// Files go into a pips directory at the external storage root; mkdirs creates it when
		// missing and its result is ignored.
		String downDir = Environment.getExternalStorageDirectory() + "/pips/";

		new File(downDir).mkdirs();

		// With no URL nothing is saved or started and the callback is never called.
		if (StringUtil.isEmpty(model.getAppurl())) {
			return;
		}

		/* 保存app信息，更新下载进度信息 */
		new DBManage(context).saveOrUpdate(model);

		// The file name is the text after the last slash, so ".../files/game.apk" becomes
		// "game.apk"; with no slash, lastIndexOf gives -1 and the whole URL is kept.
		String localFile = model.getAppurl();
		localFile = localFile.substring(localFile.lastIndexOf("/") + 1);

		HttpHandler<File> download = utils.download(model.getAppurl(), downDir + localFile, true, false, callBack);
		// A new handler replaces any earlier one stored for the same package without cancelling
		// it.
		mapHandler.put(model.getPackege(), download);
	}

}
