/*
 * Runs a background Android service that, on one shared Timer, checks for and silently installs
 * updates of this app, uploads queued APK files and unsent app logs, and broadcasts the number of
 * active downloads. onCreate, and onStartCommand after onDestroy has run, rebuild the engine and
 * database handles and then schedule the timer tasks. onDestroy cancels the timer and clears
 * isexit. A version check reply reaches workHandler, which downloads the APK and runs
 * installSlient on a worker thread only when the archive's package name matches this app. Log
 * uploads answer through the static logHandler, which updates the database and briefly shows any
 * score earned.
 */
package com.zc.jxcrtech.android.appmarket.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zc.jxcrtech.android.appmarket.beans.UpApkBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.UplogResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.VersionCheckResp;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.TempApp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.engine.UpApkEngine;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.view.ScoreWindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zc.android.utils.AppUtils;
import zc.android.utils.NetUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;
import zc.android.utils.ui.PipLog;

public class WorkService extends Service {

	private DbUtils dbUtil;
	/** 引擎 */
	private AppEngine engine;

	/** 上下文 */
	private static Context context;

	/** 本地数据库管理 */
	private DBManage dbManage;

	/**
	 * True while the timer tasks are scheduled; onDestroy sets it false so the next onStartCommand
	 * knows it must schedule them again.
	 */
	public static boolean isexit;

	/**
	 * A single Timer thread runs all four tasks one after another, so a slow task delays the rest;
	 * cancel in onDestroy stops them all.
	 */
	Timer timer = new Timer();

	@Override
	public void onCreate() {
		super.onCreate();

		PipLog.printInfoLog("-----------onCreate");
		init();
		isexit = true;
		initWorkTime();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reinitialises only after onDestroy has cleared the flag, because passing the same
		// TimerTask instances to Timer.schedule a second time throws IllegalStateException.
		if (!isexit) {
			PipLog.printInfoLog("-----------onStartCommand");
			isexit = true;
			init();
			initWorkTime();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void init() {
		// The static context holds the application context so the static logHandler can build
		// DBManage and the score window from it.
		context = getApplicationContext();
		engine = new AppEngine();
		// Opens the xUtils database in the cache directory at schema version 2.
		dbUtil = DbUtils.create(this, getCacheDir().getAbsolutePath(),
				BaseConstans.DB_NAME, 2, null);
		dbManage = new DBManage(context);
	}

	private void initWorkTime() {
		// The self-update check runs only when BaseConstans.isJingmo is set; the other three tasks
		// are always scheduled.
		if (BaseConstans.isJingmo)
			timer.schedule(jingmo, BaseConstans.TASK_JINGMO_DELAY, BaseConstans.TASK_JINGMO_PERIOD);
		timer.schedule(upapkTask, BaseConstans.TASK_UPAPK_DELAY, BaseConstans.TASK_UPAPK_PERIOD);
		timer.schedule(applogsTask, BaseConstans.TASK_UPLOGS_DELAY, BaseConstans.TASK_UPLOGS_PERIOD);
		timer.schedule(downNum, BaseConstans.TASK_DOWNLOADNUM_DELAY, BaseConstans.TASK_DOWNLOADNUM_PERIOD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isexit = false;
		timer.cancel();
	}

	/**
	 * 上次景陌apk版本更新获取
	 */
	private void versionUpdate() {
		int versionCode = AppUtils.getAppVersionCode(WorkService.this,
				AppUtils.getAppPkg(WorkService.this));
		// Skips the check when no version code could be read for the app's own package, or when
		// there is no network.
		if (versionCode == 0)
			return;
		if (!NetUtil.isConnect(this)) {
			return;
		}
		// workHandler handles replies with what == 100 by casting them to VersionCheckResp.
		engine.versionCheck(this, workHandler, versionCode, true);

	}

	/**
	 * 景陌版本更新定时器
	 */
	TimerTask jingmo = new TimerTask() {

		@Override
		public void run() {
			versionUpdate();
		}
	};

	Handler workHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				final VersionCheckResp response = (VersionCheckResp) msg.obj;
				if (!response.isPass()) {
					return;
				}
				// getIsExist() == 1 means an update is offered; the file is named after the last
				// URL segment, e.g. a URL ending in /x/app.apk saves as pips/app.apk.
				if (response.getIsExist() == 1) {
					// 更新
					HttpUtils http = new HttpUtils();
					String PACKAGE_PATH = Environment
							.getExternalStorageDirectory() + "/pips/";
					new File(PACKAGE_PATH).mkdirs();
					final String target = PACKAGE_PATH
							+ response.getAppurl().substring(
									response.getAppurl().lastIndexOf("/") + 1);

					// Resume is enabled, so a file that is already complete makes the server
					// answer 416, which onFailure treats as a finished download.
					http.download(response.getAppurl(), target, true,
							new RequestCallBack<File>() {

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									final String apkPath = responseInfo.result
											.getAbsolutePath();
									// Installs only when the downloaded archive's package name
									// equals this app's own.
									if (isUpdateOfSelf(apkPath)) {
										// pm install 会阻塞，放到线程池里，不占主线程
										TaskExecutor.taskAsyn(new AbsEngine() {
											@Override
											public void runs() {
												installSlient(WorkService.this,
														apkPath);
											}
										});
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									if (error.getExceptionCode() == 416
											&& isUpdateOfSelf(target)) {
										TaskExecutor.taskAsyn(new AbsEngine() {
											@Override
											public void runs() {
												installSlient(WorkService.this, target);
											}
										});
									}
								}
							});
				}
			}
		}
	};

	/**
	 * 上传APK 定时器
	 */
	TimerTask upapkTask = new TimerTask() {

		@Override
		public void run() {
			try {
				List<UpApkBean> apkTaskList = dbUtil.findAll(UpApkBean.class);
				PipLog.printInfoLog("自动上传举报APK定时器启动");
				if (null != apkTaskList && apkTaskList.size() > 0) {
					PipLog.printInfoLog("有任务" + apkTaskList.size());
					// Uploads happen only on Wi-Fi, and at most the first queued bean is sent per
					// tick.
					if (NetUtil.isWiFiActive(getApplicationContext())) {
						// 获取第一个
						UpApkBean upApk = apkTaskList.get(0);
						if (upApk != null) {
							UpApkEngine.uploadFile(getApplicationContext(),
									upApk.getFilename(), upApk.getFilesize(),
									upApk.getFilepath(), upApk.getFinishnum(),
									upApk.getTotalnum());
						}
					}
				}
			} catch (DbException e) {
			}
		}
	};

	/**
	 * Uses the static context set by init, so a reply must not arrive before the service has been
	 * created.
	 */
	public static Handler logHandler = new Handler() {
		public void handleMessage(Message msg) {
			UplogResp upReslog = (UplogResp) msg.obj;
			// 上传日志成功后更新并清理数据库
			if (upReslog.isPass()) {
				PipLog.printInfoLog("保存为已上传数据,删除已打开且上传的数据");
				DBManage dbManage = new DBManage(context);
				// Marks the pending rows as uploaded first, then deletes rows that are both opened
				// and uploaded.
				dbManage.updateTempApp();
				dbManage.deleteTempApp();
				// 显示积分信息
				int iScore = upReslog.getiScore();
				if (iScore > 0) {
					final ScoreWindowManager manager = new ScoreWindowManager(
							context);
					manager.addScore(iScore + "");
					// The score window is removed again after 2000 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							manager.removeScore();
						}
					}, 2000);
				}
			}
		}
	};

	/**
	 * 上传APP日志定时器
	 */
	TimerTask applogsTask = new TimerTask() {

		@Override
		public void run() {
			List<TempApp> taskList;
			try {
				// Rows with isupload = 0 have not been sent yet; all of them go to getAppLogs in
				// one call.
				taskList = dbUtil
						.findAll(Selector.from(TempApp.class).where(
								WhereBuilder.b("isupload", "=", "0")));

				PipLog.printInfoLog("自动上传日志定时器启动");
				if (null != taskList && taskList.size() > 0) {
					PipLog.printInfoLog("有日志" + taskList.size());
					engine.getAppLogs(context, logHandler, taskList);
				}
				// 查询解析出来的数据，并做更新
				TempApp tempApp = dbUtil.findFirst(Selector
						.from(TempApp.class)
						.where(WhereBuilder.b("type", "=",
								4)));
				// 将同包名的记录类型一并更新
				if (null != tempApp
						&& StringUtil.isNotEmpty(tempApp.packege)) {
					List<TempApp> appList = dbUtil.findAll(Selector
							.from(TempApp.class)
							.where(WhereBuilder.b("packagename", "=",
									tempApp.packege)));
					for (int i = 0; i < appList.size(); i++) {
						TempApp app = appList.get(i);
						app.type = 4;
						dbUtil.saveOrUpdate(app);
					}
				}
			} catch (DbException e) {
			}
		}
	};

	private boolean isUpdateOfSelf(String apkPath) {
		PackageInfo info = getPackageManager().getPackageArchiveInfo(apkPath,
				0);
		// getPackageArchiveInfo returns null for a file it cannot parse, which counts as not an
		// update of this app.
		return info != null && getPackageName().equals(info.packageName);
	}

	/**
	 * Sends the file straight to UpApkEngine, appending .apk to the name and passing -1 for both
	 * counts.
	 */
	public static void uploadApk(Context mContext, String apkPath,
			String apkName, long apkSize) {
		UpApkEngine.uploadFile(mContext, apkName + ".apk", apkSize, apkPath,
				-1, -1);
	}

	/**
	 * Returns 1 for an empty path or a missing, empty or non-file target, 0 when pm's standard
	 * output contains Success or success, and 2 otherwise; an existing file is deleted after the
	 * attempt whatever the outcome.
	 */
	public int installSlient(Context context, String filePath) {
		File file = new File(filePath);
		if (filePath == null || filePath.length() == 0) {
			return 1;
		}
		file = new File(filePath);
		if (file == null || file.length() <= 0 || !file.exists()
				|| !file.isFile()) {
			return 1;
		}
		// pm install -r replaces an installed package of the same name while keeping its data.
		ProcessBuilder pb = new ProcessBuilder("pm", "install", "-r", filePath);
		BufferedReader in = null;
		BufferedReader error = null;
		StringBuilder content = new StringBuilder();
		StringBuilder errormsg = new StringBuilder();
		int result = 2;
		Process p = null;
		try {
			p = pb.start();
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			error = new BufferedReader(
					new InputStreamReader(p.getErrorStream()));
			String error_line = "";
			// Reading standard output until it ends waits for pm to close it, so the install has
			// completed before the result is judged.
			while ((line = in.readLine()) != null) {
				content.append(line);
			}
			while ((error_line = error.readLine()) != null) {
				errormsg.append(error_line);
			}
		} catch (IOException e) {
			result = 2;
			e.printStackTrace();
		} catch (Exception e) {
			result = 2;
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (error != null) {
					error.close();
				}
			} catch (IOException e) {
				result = 2;
				e.printStackTrace();
			}
			if (p != null) {
				p.destroy();
			}
			// The result is decided in finally, so 0 is still returned if Success was read before
			// an exception.
			if (content.toString().contains("Success")
					|| content.toString().contains("success")) {
				result = 0;
			}
		}
		File f = new File(filePath);
		if (f.exists() && f.isFile()) {
			f.delete();
		}
		return result;
	}

	TimerTask downNum = new TimerTask() {

		@Override
		public void run() {
			// Counts downloads in DOWNLOADING or PAUSE state; a positive count is stored and
			// broadcast on every tick, and 0 is broadcast once when mapNum was non-zero, e.g.
			// counts 3, 3, 0, 0 broadcast on the first three ticks only.
			int count = dbManage.countState(new int[] { DownState.DOWNLOADING, DownState.PAUSE });
			boolean send = false;
			if (count > 0) {
				DownloadUtil.mapNum = count;
				send = true;
			}
			if (count == 0 && DownloadUtil.mapNum != 0) {
				DownloadUtil.mapNum = 0;
				send = true;
			}
			if (send)
				sendBroadcast(new Intent(
						"com.zc.jxcrtech.android.appmarket.downnum.change"));
		}
	};

}
