/*
 * Takes xUtils download events for one app and writes them into its database record. Each callback
 * looks the record up again by package name, so it updates the latest saved row, not the object
 * given to the constructor. Progress stores sizes, a speed figure and DOWNLOADING. Success or HTTP
 * 416 marks DONE, stores the APK path, starts installation and, when downwhile is 1, reports the
 * finish to the server; other failures mark FAIL. A record for the package must already exist, as
 * DownloadUtil.down saves one before starting.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;

import java.io.File;

import zc.android.utils.AppUtils;
import zc.android.utils.base.BaseConstans;

public class MyRequestCallBack extends RequestCallBack<File> {
	/**
	 * Used only for its package name, the key for every database lookup.
	 */
	private AppInfoVO infoVO;
	private DBManage dbManage;
	private Context context;

	public MyRequestCallBack(Context context, AppInfoVO infoVO) {
		dbManage = new DBManage(context);
		this.infoVO = infoVO;
		this.context = context;
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// Read fresh so the sizes and speed that onLoading wrote are kept when this row is saved.
		AppInfoVO currentAppinfo = dbManage.findByPackageName(infoVO.getPackege());
		currentAppinfo.setDownload_state(DownState.DONE);
		currentAppinfo.setLocalapkurl(responseInfo.result.getAbsolutePath());
		dbManage.saveOrUpdate(currentAppinfo);
		//插入安装记录
		dbManage.saveTempApp(currentAppinfo.getId(), currentAppinfo.getPackege(), 1);
		//上报安装信息   现在是立即上报
		UpLogEngine.upLog(context);
		AppUtils.installApk(context, responseInfo.result.getAbsolutePath());
		
		/* 上报下载信息 */
		if(currentAppinfo.getDownwhile() == 1){
			MyHttpUtil.sendDownfinsh(BaseConstans.accountId, currentAppinfo.getId(), currentAppinfo.getPackege());
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		AppInfoVO currentAppinfo = dbManage.findByPackageName(infoVO.getPackege());
		// 416：文件已完整下载
		if (error.getExceptionCode() == 416) {
			currentAppinfo.setDownload_state(DownState.DONE);
			currentAppinfo.setLocalapkurl(Environment.getExternalStorageDirectory() + "/pips/" + currentAppinfo.getAppurl().substring(currentAppinfo.getAppurl().lastIndexOf("/") + 1));
			AppUtils.installApk(context, Environment.getExternalStorageDirectory() + "/pips/" + currentAppinfo.getAppurl().substring(currentAppinfo.getAppurl().lastIndexOf("/") + 1));
			/* 上报下载信息 */
			if(currentAppinfo.getDownwhile() == 1){
				MyHttpUtil.sendDownfinsh(BaseConstans.accountId, currentAppinfo.getId(), currentAppinfo.getPackege());
			}
		} else {
			// Any other error code only marks the record FAIL; nothing is installed or reported.
			currentAppinfo.setDownload_state(DownState.FAIL);
		}
		// One save covers both branches.
		dbManage.saveOrUpdate(currentAppinfo);
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		AppInfoVO currentAppinfo = dbManage.findByPackageName(infoVO.getPackege());
		currentAppinfo.setLocalFileSize(current);
		currentAppinfo.setRemoteFileSize(total);
		// 计算网速
		currentAppinfo.setDownloadSpeed(current - currentAppinfo.getLastLocalFileSize());
		// Stored so the next progress call can take its difference from this value.
		currentAppinfo.setLastLocalFileSize(current);

		currentAppinfo.setDownload_state(DownState.DOWNLOADING);
		dbManage.saveOrUpdate(currentAppinfo);
	}
	

	@Override
	public void onStart() {
		AppInfoVO currentAppinfo = dbManage.findByPackageName(infoVO.getPackege());
		if (currentAppinfo.getLastLocalFileSize() == 0) {
			currentAppinfo.setLastLocalFileSize(0);
			dbManage.saveOrUpdate(currentAppinfo);
		}
	}
}
