/*
 * Static helpers built on PackageManager that read installed packages (names, versions, labels,
 * icons, sizes, system flag) and start Intents that open an app's details settings, launch it,
 * install an APK or uninstall a package, plus one helper that deletes a package's row from a local
 * database table. The methods share no state: each one gets the PackageManager from the Context it
 * is given. Most lookup failures are caught and replaced by a fallback such as null, 0, "未知", an
 * empty string or a default drawable.
 */
package zc.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zc.android.utils.base.BaseConstans;

public class AppUtils {
	/**
	 * 获取应用程序包名
	 * @param context 上下文
	 * @return 包名
	 */
	public static String getAppPkg(Context context) {
		String pkName = null;
		try {
			// Looks up this app's own PackageInfo by its own package name; if that throws
			// NameNotFoundException, null is returned.
			pkName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return pkName;
	}
	
	/**
	 * 启动设置页面
	 * @param context
	 * @param pkgName
	 */
	public static void startSetting(Context context,String pkgName){
		// The "package:" URI tells the details screen which app to show. Unlike unInstallApk, no
		// FLAG_ACTIVITY_NEW_TASK is added, so the context must be able to start an activity
		// without that flag, such as an Activity.
		final Uri uri = Uri.parse("package:"+pkgName);
		context.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
	}
	
	public static boolean checkApkExist(Context context, String packageName) {  
		// A null or empty name returns false without querying PackageManager.
		if(StringUtil.isEmpty(packageName)){
			return false;
		}

		try {  
		// Only whether the lookup throws matters; GET_UNINSTALLED_PACKAGES also counts packages
		// that were uninstalled but kept their data.
		context.getPackageManager().getApplicationInfo(packageName,  
		PackageManager.GET_UNINSTALLED_PACKAGES);  
		return true;  
		} catch (NameNotFoundException e) {
		
		return false;  
		} 
		} 
	
	
	
	/**
	 * 通过包名获取应用图标
	 * @param pkgName 包名
	 * @param context 上下文
	 * @return 图标
	 */
	public static Drawable getAppIcon(String pkgName, Context context){
		try {
			// An empty name and a name that is not found both end on the same fallback drawable.
			if(StringUtil.isNotEmpty(pkgName)){
				PackageManager pm = context.getPackageManager();
				return pm.getApplicationInfo(pkgName, 0).loadIcon(pm);
			}
		} catch (NameNotFoundException e) {
			return context.getResources().getDrawable(R.drawable.icon_fain);
		}
		return context.getResources().getDrawable(R.drawable.icon_fain);
	}
	
	/**
	 * 根据文件类型获取图标
	 * @param pkgName 包名
	 * @param context 上下文
	 * @param type 文件类型，5为APK
	 * @return
	 */
	public static Drawable getAppIconForWenjian(String pkgName, Context context,int type){
		try {
			if(StringUtil.isNotEmpty(pkgName)){
				PackageManager pm = context.getPackageManager();
				return pm.getApplicationInfo(pkgName, 0).loadIcon(pm);
			}
		} catch (NameNotFoundException e) {}
		// Type 5 (APK) gets the APK placeholder and every other type gets the generic file icon;
		// both apply only when the package lookup failed or the name was empty.
		if(type==5){
			return context.getResources().getDrawable(R.drawable.apknull);
		}else{
			return context.getResources().getDrawable(R.drawable.wenjianicon);
		}
		
	}
	
	/**
	 * 通过包名获取应用名称
	 * @param context 上下文
	 * @param packageName 包名
	 * @return 名称
	 */
	public static String getLabel(Context context, String packageName) {
		// Returned unchanged when getApplicationInfo or loadLabel throws any Exception.
		String name="未知";
		try {
			PackageManager pm = context.getPackageManager();
			name=pm.getApplicationInfo(packageName,
					0).loadLabel(pm).toString();
		        } catch (Exception e) {
		        	;
		        }
		return name;
	       }
	
	
	/**
	 * 根据apk路径获取包名
	 * @param context
	 * @param apkPath
	 * @return
	 */
	public static String getnameFrompath(Context context,String apkPath){
		String packgename="";
		PackageManager pm = context.getPackageManager();
		// Parses an APK file that is not installed; if it cannot be parsed, info is null and the
		// empty string is returned.
		PackageInfo info =pm.getPackageArchiveInfo(
		apkPath,PackageManager.GET_ACTIVITIES);
		if(info!=null){
		ApplicationInfo appInfo = info.applicationInfo;
		String appName=pm.getApplicationLabel(appInfo).toString();
		packgename=appInfo.packageName;  //得到安装包名称
		}
		return packgename;
		}
	
	/**
	 * 卸载应用
	 * @param context 上下文
	 * @param packageName 包名
	 */
	public static void unInstallApk(Context context,String packageName){
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a Service.
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}
	
	/**
	 * 获取所有应用
	 * @param context 上下文
	 * @return 所有应用包名
	 */
	public static String[] getAllApp(Context context){   		
		   
		List<String> pName = new ArrayList<String>();   
		List<PackageInfo> packages = new ArrayList<PackageInfo>();    
               
		PackageManager packageManager = context.getPackageManager();   
		// Uninstalled packages that kept their data are included before filtering.
		packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);   
		for(PackageInfo pi : packages){   
		            
		ApplicationInfo ai = pi.applicationInfo;   
		        
		Map<String,String> application = new HashMap<String,String>();   
		        
		// FLAG_SYSTEM is a single bit, so the masked value is 0 for non-system apps and positive
		// for system apps.
		if((pi.applicationInfo.flags&(ApplicationInfo.FLAG_SYSTEM))<=0){//如果不是系统应用   
		   
		pName.add(pi.packageName);
		        } 	   
		    }
		return pName.toArray(new String[pName.size()]);
		} 
	
	/**
	 * 获取已安装应用信息，flag为true时只含包名与版本，否则只含非系统应用的详细信息
	 * @param context
	 * @param flag
	 * @return
	 */
	@SuppressLint("NewApi")
	public static List<Map<String, Object>> getInstalledApps(Context context,
			boolean flag) {
		PackageManager packageManager = context.getPackageManager();
		// flag true: every package, including system ones, is added with three keys. flag false:
		// only non-system packages whose publicSourceDir is a regular file are added, with the
		// full set of keys.
		List<PackageInfo> list = packageManager.getInstalledPackages(0);
		List<Map<String, Object>> applist = new ArrayList<Map<String, Object>>(
				list.size());
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			PackageInfo info = list.get(i);
			if (flag) {
				map.put("apppackage", info.packageName);
				map.put("appversion", info.versionName);
				map.put("appversionCode", info.versionCode);
				applist.add(map);
			} else {
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					map.put("appicon",
							info.applicationInfo.loadIcon(packageManager)
									.getCurrent());
					map.put("appname", info.applicationInfo.loadLabel(
							packageManager).toString());
					map.put("sourceDir", info.applicationInfo.sourceDir);
					String apkfiles = info.applicationInfo.publicSourceDir;
					File f = new File(apkfiles);
					// A non-system app whose APK path is not a regular file is left out of the
					// list entirely.
					if (f.isFile()) {
						// APK file length in bytes; the install and update times are epoch
						// milliseconds.
						map.put("appsize", f.length());
						map.put("appdate", info.firstInstallTime);
						map.put("applastdate", info.lastUpdateTime);
						map.put("apppackage", info.packageName);
						map.put("appversion", info.versionName);
						map.put("appversionCode", info.versionCode);
						applist.add(map);
					}
				}
			}

		}
		return applist;
	}

	@SuppressLint("NewApi")
	public static Map<String, Object> getAppInfo(Context context,
			String packageName) {
		Map<String, Object> map = new HashMap<String, Object>();
		PackageManager packageManager = context.getPackageManager();
		// Any exception, for example an unknown package, makes the method return null rather than
		// a partly filled map.
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(
					packageName, 0);
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			map.put("appicon", info.loadIcon(packageManager).getCurrent());
			map.put("appname", info.loadLabel(packageManager).toString());
			map.put("sourceDir", info.sourceDir);
			String apkfiles = info.publicSourceDir;
			File f = new File(apkfiles);
			// There is no isFile check here, unlike getInstalledApps; File.length gives 0 for a
			// missing file.
			map.put("appsize", f.length());
			map.put("appdate", packageInfo.firstInstallTime);
			map.put("applastdate", packageInfo.lastUpdateTime);
			map.put("apppackage", packageInfo.packageName);
			map.put("appversion", packageInfo.versionName);
			map.put("appversionCode", packageInfo.versionCode);
			return map;
		} catch (Exception e) {
		}
		return null;
	}
	
	
	
	/**
	 * 获取手机已安装应用列表
	 * 
	 * @param context 上下文
	 * @return 应用信息列表
	 */
	public static List<PackageInfo> InstalledApps(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Returned as PackageManager gives it, with system packages included.
		return packageManager.getInstalledPackages(0);
	}
	
	/**
	 * 获取手机已安装应用列表
	 * @param context 上下文
	 * @return 应用信息列表
	 */
	public static List<PackageInfo> InstalledAppsFeiSys(Context context) {
		
		List<PackageInfo> pName = new ArrayList<PackageInfo>();   
		List<PackageInfo> packages = new ArrayList<PackageInfo>();    
               
		PackageManager packageManager = context.getPackageManager();   
		packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);   
		for(PackageInfo pi : packages){   
		// A package that throws, for example because applicationInfo is null, is skipped and the
		// loop goes on.
		try {
			try {
				String pkName=pi.applicationInfo.packageName;
		          // Filters by substring, not by FLAG_SYSTEM: any name containing "com.google",
		          // "system" or "com.android" is dropped. For example, "com.android.chrome" is
		          // dropped and "org.example.app" is kept.
		          if(!pkName.contains("com.google")){
		        	  if(!pkName.contains("system")){
		        		  if(!pkName.contains("com.android")){
		        			  pName.add(pi); 
		        		  }
		        	  }
		          }
		} catch (Exception e) {
			;
		}
		        
		        }
		catch (Exception e) {
		}		  
		    }
		return pName;
		} 

	/**
	 * 验证是否是系统应用
	 * 
	 * @param context 上下文
	 * @param packageName 包名
	 * @return boolean
	 */
	public static boolean isSystemApplication(Context context,String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo app = packageManager.getPackageInfo(packageName,
					PackageManager.GET_CONFIGURATIONS);
			// Any nonzero masked value means the system bit is set; an unknown package logs the
			// exception and gives false.
			int flag = app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
			/* 系统应用 */
			if (flag != 0) {
				return true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取应用程序版本名称
	 * @param context 上下文
	 * @return 版本名称
	 */
	public static String getAppVersion(Context context) {
		String version = null;
		try {
			// versionName may itself be null, so null can mean either "not set" or "not found".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 获取应用程序版本名称
	 * @param context 上下文
	 * @param packageName 包名
	 * @return 版本名称
	 */
	public static String getAppVersion(Context context,String packageName) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(packageName,0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 获取应用程序版本号
	 * @param context 上下文
	 * @param packageName 包名
	 * @return 版本号
	 */
	public static int getAppVersionCode(Context context, String packageName) {
		// Stays 0 when the package is not found.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}
	
	/**
	 * 判断安装应用版本 1相同 2更新版本 0其他
	 * @param context 上下文
	 * @param packageName 包名
	 * @param versionCode 版本号
	 * @return 0 1 2
	 */
	public static int doType(Context context, String packageName,int versionCode) {
		PackageManager pm=context.getPackageManager();
		List<PackageInfo> list = pm
		.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		// Linear scan over every installed package; packageName must be non-null because equals is
		// called on it.
		for(int i=0;i<list.size();i++){
			PackageInfo pInfo = list.get(i);
			String installedName = pInfo.packageName;
			int installedCode = pInfo.versionCode;
			// A package matches when the given name equals an installed name. It returns 1 if the
			// codes are equal and 2 if the given code is higher; an older given code gives 0.
			if(packageName.equals(installedName)){
				if(versionCode==installedCode){
					return 1;
				}
				if(versionCode>installedCode){
					return 2;
				}
			}
		}
		// Also reached when no installed package has the given name.
		return 0;
		
	}
	/**
	 * 打开应用
	 * @param context 上下文
	 * @param packageName 包名
	 */
	public static void openApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		// getLaunchIntentForPackage returns null for an unknown package or one without a launcher
		// activity; nothing is started in that case.
		Intent resolveIntent = pm.getLaunchIntentForPackage(packageName);
		if (resolveIntent != null) {
			context.startActivity(resolveIntent);
		}
	}
	
	public synchronized static void installApk(Context context, String filePath) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
		}

	}
	
	public static void installtoDB(Context context, String packageName) {
		// A null or empty name does nothing.
		if ((packageName == null)||("".equals(packageName))) {
			
		}else{
			// Version 2 as everywhere else: on a version change DbUtils drops every table.
			DbUtils dbUtils = DbUtils.create(context, context.getCacheDir()
					.getAbsolutePath(), BaseConstans.DB_NAME, 2, null);
			try {
				// Removes every allapp row for this package; database errors are ignored.
				dbUtils.execNonQuery("delete  from allapp where packagename='" + packageName + "'");
			} catch (Exception e) {
			}	
		}
	}
	
	/**
	 * 安装应用
	 * @param context 上下文
	 * @param file 路径
	 */
	public static void installApk(Context context , File file) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// Differs from the String overload by also adding FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setDataAndType(
					Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	
//----------------保存到指定目录--------------------------------	
	public static String getLocalApkUrl(String path) {
		String dir = Environment.getExternalStorageDirectory() + "/pips/";
		// Keeps only the text after the last "/": "a/b/c.apk" becomes "<external
		// storage>/pips/c.apk". A path with no "/" gives index -1 + 1 = 0, so the whole string is
		// kept.
		path = dir + path.substring(path.lastIndexOf("/") + 1);
		return path;
	}
	
	
	}
