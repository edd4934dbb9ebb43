/*
 * Runs a background sync of the local TempApp table: it uploads rows not yet marked uploaded
 * through AppEngine.getAppLogs, then copies type 4 from one marked row to every row with the same
 * package. Both steps run on a TaskExecutor worker, so upLog returns at once and the caller's
 * thread never touches the database.
 */
package com.zc.jxcrtech.android.appmarket.engine;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zc.jxcrtech.android.appmarket.db.bean.TempApp;
import com.zc.jxcrtech.android.appmarket.service.WorkService;

import java.util.List;

import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;
import zc.android.utils.ui.PipLog;

public class UpLogEngine {
	/**
	 * 数据同步
	 */
	public static void upLog(final Context context) {
		final AppEngine engine = new AppEngine();
		// Opens the database file BaseConstans.DB_NAME in the app's cache directory at schema
		// version 2 with no upgrade listener. It is created on the caller's thread before the task
		// starts and then captured by it.
		final DbUtils dbUtil =DbUtils.create(context,context.getCacheDir().getAbsolutePath(),BaseConstans.DB_NAME,2,null);
		TaskExecutor.taskAsyn(new AbsEngine() {
			@Override
			public void runs() {
				// Any DbException stops the rest of the run silently, so a failed log query also
				// skips the type update below.
				try {
					PipLog.printInfoLog("上传日志启动");
					// Selects every row whose isupload column is 0, meaning not yet uploaded.
					List<TempApp> logs = dbUtil.findAll(Selector.from(TempApp.class).where(WhereBuilder.b("isupload", "=",0)));
					if(logs!=null&&logs.size()>0){
						PipLog.printInfoLog("有日志"+logs.size());
						// The upload reply goes to WorkService.logHandler; this task does not mark
						// the rows as uploaded itself.
						engine.getAppLogs(context, WorkService.logHandler, logs);
					}
					//更新
					TempApp app=dbUtil.findFirst(Selector.from(TempApp.class).where(WhereBuilder.b("type", "=",4)));
					// Uses the first row with type 4 and a non-empty packege, then sets type 4 on
					// every row whose packagename equals it and saves each one. For example, if
					// one row for a package has type 4, all its other rows become type 4 too.
					if(app!=null&&StringUtil.isNotEmpty(app.packege)){
						List<TempApp> apps=dbUtil.findAll(Selector.from(TempApp.class).where(WhereBuilder.b("packagename", "=", app.packege)));
						for(int i=0;i<apps.size();i++){
							TempApp xt=apps.get(i);
							xt.type=4;
							dbUtil.saveOrUpdate(xt);
						}
					}
				} catch (DbException e) {
				}
			}
		});
	}

}
