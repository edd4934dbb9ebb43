/*
 * Holds settings shared by the app and its HTTP layer: service domains, response codes,
 * request-encryption switches, user ids and timings for scheduled tasks. Several fields are
 * non-final statics, so RequestUtil and HttpHandlerUtil read whatever values were last assigned at
 * runtime.
 */
package zc.android.utils.base;

import android.os.Build;

public class BaseConstans {

	/**
	 * 与具体ACTIVITY 相关的CONSTANS写在具体的ACTIVITY中
	 */

	private BaseConstans() {
		// 常量类不允许实例化
	}

	public static final String LEVEL_INDEX = "http://score.appmarket.example/grade/rule";
	public static final String SCORE_INDEX = "http://score.appmarket.example/market/score";

	public static final int RESP_SUCCESS = 0;
	public static final int RESP_FAILED = -1;

	public static final String ZC_DOMAIN = "http://appstore.appmarket.example";// 外网地址

	public static final String ZC_USER_DOMAIN = "http://user.appmarket.example";// 外网地址

	public static String enkey = "ENCRYPT_KEY_HERE"; // 参数加密密钥

	/**
	 * HttpHandlerUtil compares this with 1. At 1 the data body is encrypted with enkey and
	 * secure=1 is added, except for ZC_APP_DUIBA_FIRST. Any other value sends plain JSON.
	 */
	public static int isLock = 1; // 为1时加密请求参数

	public static final Integer APP_CHANNEL_ID = 8000;
	/**
	 * RequestUtil copies uid, personId and accountId into every request body, so they must be set
	 * before the requests that need them.
	 */
	public static Integer uid = 0;
	public static Integer personId = 0;

	public static String ANDROID_MODEL = Build.BRAND + ":" + Build.MODEL;
	public static Integer accountId = 0;

	public static int NUMBER_SERVICE=0;
	public static int NUMBER_MOBILE=1;
	public static int NUMBER_PHONE=2;

	public static boolean isAlertUpdate = true;// 是否提示更新
	public static boolean isJingmo = false;// 是否静默安装
	public static boolean isWifiDown = true;// 是否wifi下载
	/**
	 * HttpHandlerUtil passes this as the cache save time whenever Params.cacheTime is left at 0.
	 */
	public static int CACHE_TIME = 43200;// 结果缓存时间

	/**
	 * 程序DATA目录 数据库名称
	 */
	public static String DB_NAME = "appmarket.db";

	/**
	 * 定时任务延迟与周期
	 */
	public static final long TASK_DOWNLOADNUM_DELAY = 5 * 1000;
	public static final long TASK_DOWNLOADNUM_PERIOD = 2 * 1000;

	public static final long TASK_JINGMO_DELAY = 600000;
	/**
	 * 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours, after a delay of 600,000 ms (10
	 * minutes).
	 */
	public static final long TASK_JINGMO_PERIOD = 12 * 60 * 60 * 1000;

	public static final long TASK_UPLOGS_DELAY = 5 * 60 * 1000;
	public static final long TASK_UPLOGS_PERIOD = 4 * 60 * 60 * 1000;

	public static final long TASK_UPAPK_DELAY = 15 * 60 * 1000;
	public static final long TASK_UPAPK_PERIOD = 8 * 60 * 60 * 1000;

	public static final long LUNXUN_START = 0;
	public static final long LUNXUN_JIANGE = 1 * 60 * 1000;

}
