/*
 * Reports download events for an app to a scoring server by sending a POST whose parameters are
 * all in the query string. The three methods differ only in the status value: 0 for sendDowning, 1
 * for sendDownfinsh and 2 for sendDowninstall. Each builds a new HttpUtils with 10-second timeouts
 * and sends with no callback, so the response and any failure are ignored.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyHttpUtil {
	
	public static void sendDowning(int accountId,int appId,String appPackageName){
		/* 上报下载信息 */
		HttpUtils httpUtils_score;
		// 10*1000 ms gives 10 seconds for the connection, the socket read and the overall timeout.
		httpUtils_score = new HttpUtils(10*1000);
		httpUtils_score.configSoTimeout(10*1000);
		httpUtils_score.configResponseTextCharset("UTF-8");
		httpUtils_score.configTimeout(10*1000);
		// Account id, app id and package name are joined straight into the URL; soure=2 is fixed
		// in all three methods.
		String url_score = "http://score.example/safe/happy/status?soure=2&accountId="+accountId+"&status=0&id="+appId+"&p="+appPackageName;
		httpUtils_score.send(HttpRequest.HttpMethod.POST, url_score, null);
	}

	public static void sendDownfinsh(int accountId,int appId,String appPackageName){
		/* 上报下载信息 */
		HttpUtils httpUtils_score;
		httpUtils_score = new HttpUtils(10*1000);
		httpUtils_score.configSoTimeout(10*1000);
		httpUtils_score.configResponseTextCharset("UTF-8");
		httpUtils_score.configTimeout(10*1000);
		// status=1 is sent by MyRequestCallBack when a download finishes and the app's downwhile
		// is 1.
		String url_score = "http://score.example/safe/happy/status?soure=2&accountId="+accountId+"&status=1&id="+appId+"&p="+appPackageName;
		httpUtils_score.send(HttpRequest.HttpMethod.POST, url_score, null);
	}
	
	public static void sendDowninstall(int accountId,int appId,String appPackageName){
		/* 上报下载信息 */
		HttpUtils httpUtils_score;
		httpUtils_score = new HttpUtils(10*1000);
		httpUtils_score.configSoTimeout(10*1000);
		httpUtils_score.configResponseTextCharset("UTF-8");
		httpUtils_score.configTimeout(10*1000);
		// status=2 is the only change from the two methods above.
		String url_score = "http://score.example/safe/happy/status?soure=2&accountId="+accountId+"&status=2&id="+appId+"&p="+appPackageName;
		httpUtils_score.send(HttpRequest.HttpMethod.POST, url_score, null);
	}
	
	
}
