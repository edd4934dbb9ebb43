/*
 * Handles a package broadcast in three steps. It adds the package to the AllApp table when that
 * table exists and does not have it yet. If the local record has downwhile 1, it reports the
 * install through MyHttpUtil. It then broadcasts RECEIVER_WEB_INSTALL_FINISH carrying the package
 * name.
 */
package com.zc.jxcrtech.android.appmarket.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.utils.MyHttpUtil;

import zc.android.utils.base.BaseConstans;

/**
 * 应用安装完成：记入已安装应用表，积分任务下载的应用上报安装，并通知网页
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// For a package: data URI, the scheme-specific part is the bare package name.
		String packageName = intent.getData().getSchemeSpecificPart();
		DbUtils dbUtils = DbUtils.create(context, context.getCacheDir().getAbsolutePath(),
				BaseConstans.DB_NAME, 2, null);
		try {
			// 表由MainActivity首次启动时建好，之后只补新装的应用
			if (dbUtils.tableIsExist(AllApp.class) && dbUtils.findFirst(Selector.from(AllApp.class)
					.where("packagename", "=", packageName)) == null) {
				AllApp allApp = new AllApp();
				allApp.packageName = packageName;
				dbUtils.save(allApp);
			}
		} catch (DbException e) {
		}
		AppInfoVO vo = new DBManage(context).findByPackageName(packageName);
		// Only apps whose local record has downwhile 1 are reported, using the current account id.
		if (vo.getDownwhile() == 1) {
			MyHttpUtil.sendDowninstall(BaseConstans.accountId, vo.getId(), packageName);
		}
		context.sendBroadcast(new Intent(MarketConstans.RECEIVER_WEB_INSTALL_FINISH)
				.putExtra("packageName", packageName));
	}
}
