/*
 * Fills in the download state of app list items from local records and launches installed apps.
 * Both inspect overloads read two lists through DBManage. Stored AppInfoVO records from findAll
 * give each item with the same package their download_state and download_install. AllApp records
 * from findAllApp with state 1 then set the item to INSTALLED. Because the installed pass runs
 * second it overrides a stored record, so an item with a DONE record whose package has an AllApp
 * entry with state 1 ends as INSTALLED. openApp may log the launch before starting the package's
 * launch intent.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;

import java.util.ArrayList;

import zc.android.utils.StringUtil;

public class AppinfoUtil {
	
	/**
	 * 检查APP状态  将APP的下载状态赋值
	 * @param apps
	 * @return
	 */
	public static ArrayList<AppInfoVO> inspect(ArrayList<AppInfoVO> apps,Context context) {
		// Items in apps are changed in place and the same list object is returned; no copy is
		// made.
		DBManage manage=null;
		ArrayList<AppInfoVO> findAll = null;
		ArrayList<AllApp> allApps = null;
		
		manage = new DBManage(context);
		findAll = manage.findAll();
		allApps = manage.findAllApp();
		
		/**
		 * 检查安装包已下载、安装包正在下载、正在安装app状态
		 */
		if (findAll!=null&&findAll.size()!=0) {
			// Every stored record is compared with every item, so cost is records times items. If
			// several records share a package, the last one in findAll wins.
			for (int i = 0; i < findAll.size(); i++) {
				AppInfoVO app = findAll.get(i);
				if (app!=null) {
					String packege = app.getPackege();
					for (int j = 0; j < apps.size(); j++) {
						AppInfoVO appInfo = apps.get(j);
						// A record with a null or empty package matches nothing, so items are
						// never changed by it.
						if (StringUtil.isNotEmpty(packege)) {
							if (packege.equals(appInfo.getPackege())) {
								apps.get(j).setDownload_state(app.getDownload_state());
								apps.get(j).setDownload_install(app.getDownload_install());
							}
						}
					}
				}
			}
			/**
			 * 检查已安装app状态
			 */
			if (allApps!=null&&allApps.size()>0) {
				// Runs after the record pass, so state 1 always wins. Any other state leaves
				// whatever the record pass wrote.
				for (int i = 0; i < allApps.size(); i++) {
					String packageName = allApps.get(i).packageName;
					for (int j = 0; j < apps.size(); j++) {
						if (packageName.equals(apps.get(j).getPackege())) {
							if (allApps.get(i).state==1) {
								apps.get(j).setDownload_state(DownState.INSTALLED);
							}
						}
					}
				}
				return apps;
			}else{
				return apps;
			}
		}else{
			/**
			 * 检查已安装app状态
			 */
			if (allApps!=null&&allApps.size()>0) {
				// Same installed-app pass as above, taken when there are no stored download
				// records.
				for (int i = 0; i < allApps.size(); i++) {
					String packageName = allApps.get(i).packageName;
					for (int j = 0; j < apps.size(); j++) {
						if (packageName.equals(apps.get(j).getPackege())) {
							if (allApps.get(i).state==1) {
								apps.get(j).setDownload_state(DownState.INSTALLED);
							}
						}
					}
				}
				return apps;
			}else{
				return apps;
			}
		}
	}

	/**
	 * 检查单个app状态
	 * @param app
	 * @param context
	 * @return
	 */
	public static AppInfoVO inspect(AppInfoVO app,Context context) {
		ArrayList<AppInfoVO> findAll;
		ArrayList<AllApp> allApps = null;
		DBManage manage = null;
		AppInfoVO info = app;
		// A null app returns null before any database access.
		if (info==null) {
			return info;
		}
		manage = new DBManage(context);
		findAll = manage.findAll();
		allApps = manage.findAllApp();
		
		/**
		 * 检查安装包已下载、安装包正在下载、正在安装app状态
		 */
		if (findAll!=null&&findAll.size()!=0) {
			// Each matching record overwrites the previous one, so the last match in findAll
			// decides the state.
			for (int j = 0; j < findAll.size(); j++) {
				String packege = findAll.get(j).getPackege();
				if (StringUtil.isNotEmpty(packege) && packege.equals(info.getPackege())) {
					info.setDownload_state(findAll.get(j).getDownload_state());
					info.setDownload_install(findAll.get(j).getDownload_install());
				}
			}
			/**
			 * 检查已安装app状态
			 */
			if (allApps!=null&&allApps.size()>0) {
				// Runs after the record pass, so state 1 here overrides any stored download state.
				for (int i = 0; i < allApps.size(); i++) {
					if (allApps.get(i).packageName.equals(info.getPackege())) {
						if (allApps.get(i).state==1) {
							info.setDownload_state(DownState.INSTALLED);
						}
					}
				};
				return info;
			}else{
				return info;
			}
		}else{
			/**
			 * 检查已安装app状态
			 */
			if (allApps!=null&&allApps.size()>0) {
				for (int i = 0; i < allApps.size(); i++) {
					if (allApps.get(i).packageName.equals(info.getPackege())) {
						if (allApps.get(i).state==1) {
							info.setDownload_state(DownState.INSTALLED);
						}
					}
				};
				return info;
			}else{
				return info;
			}
		}
	}
	
	/**
	 * 打开APP
	 * @param context
	 * @param packageName
	 */
	public static void openApp(Context context,String packageName){
		// Launch logging happens only on SDK levels below KITKAT_WATCH; on newer levels the app is
		// just started.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT_WATCH){
			DBManage manage = new DBManage(context);
			// For a package that isTemp reports, its stored id is saved with code 4 through
			// saveTempApp (download success uses code 1), then upLog sends the logs.
			if (manage.isTemp(packageName)) {
				AppInfoVO app = manage.findByPackageName(packageName);
				manage.saveTempApp(app.getId(), packageName, 4);
				UpLogEngine.upLog(context);
			}
		}
		PackageManager packageManager = context.getPackageManager();
		Intent openApp = packageManager.getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage gives null for a package with no launchable activity or not
		// installed, and then nothing is started.
		if (openApp!=null) {
			context.startActivity(openApp);
		}
	}

}
