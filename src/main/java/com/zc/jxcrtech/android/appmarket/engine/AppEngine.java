/*
 * Builds and sends every request the market client makes to its server, one method per endpoint.
 * Each method fills a fresh Params with the caller's context and handler, an AppMarketUriEnum
 * endpoint, a request bean and the response class, then passes it to RequestUtil.getPostResult.
 * Paged lists send a start offset and a page size of MarketConstans.DEFAULT_MUCH. Some methods
 * also set a fixed what code (10, 100, 102, 3 or 1000) or the app id as what or arg1. The methods
 * keep no state between calls, so one AppEngine can be shared or created per use, as UpLogEngine
 * does.
 */
package com.zc.jxcrtech.android.appmarket.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zc.jxcrtech.android.appmarket.beans.DeteBean;
import com.zc.jxcrtech.android.appmarket.beans.req.AppDeteReq;
import com.zc.jxcrtech.android.appmarket.beans.req.AppLogsReq;
import com.zc.jxcrtech.android.appmarket.beans.req.AppUrlReq;
import com.zc.jxcrtech.android.appmarket.beans.req.CommentReq;
import com.zc.jxcrtech.android.appmarket.beans.req.ExtsReq;
import com.zc.jxcrtech.android.appmarket.beans.req.FeedBackReq;
import com.zc.jxcrtech.android.appmarket.beans.req.KeyReq;
import com.zc.jxcrtech.android.appmarket.beans.req.LoginReq;
import com.zc.jxcrtech.android.appmarket.beans.req.MasterIdReq;
import com.zc.jxcrtech.android.appmarket.beans.req.PackegeReq;
import com.zc.jxcrtech.android.appmarket.beans.req.PageReq;
import com.zc.jxcrtech.android.appmarket.beans.req.RedirectReq;
import com.zc.jxcrtech.android.appmarket.beans.req.SidReq;
import com.zc.jxcrtech.android.appmarket.beans.req.VersionCheckReq;
import com.zc.jxcrtech.android.appmarket.beans.resp.AboutResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppsDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.DuibaBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.JustIndexResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.LoginResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.MoldDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.MustIndexResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.ReadCommentsResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.SearchHotResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.SubjectDetailResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.SubjectIndexResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.UplogResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.VersionCheckResp;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.db.bean.TempApp;

import java.util.ArrayList;
import java.util.List;

import zc.android.utils.AndroidUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseReq;
import zc.android.utils.base.BaseResp;
import zc.android.utils.enums.AppMarketUriEnum;
import zc.android.utils.http.Params;
import zc.android.utils.http.RequestUtil;

public class AppEngine {
	/**
	 * Sends the login request with client id, app versionCode, OS release, model, phone number and
	 * screen size. The context must be an Activity because the screen size is read through its
	 * WindowManager and it is passed with setActivity, not setContext as in the other methods.
	 */
	public void loginData(Activity context, Handler handler,String clientId) {
		Params p=new Params();
		p.setActivity(context);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_LOGIN);
		// Login results carry what code 10; no other method here uses 10.
		p.setWhat(10);
		p.setHandler(handler);
		LoginReq req=new LoginReq();
		req.setClientId(clientId);
		// getLine1Number can return null or an empty string, and on the platform it needs
		// phone-state permission, so the mobile field may be empty.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = telephonyManager.getLine1Number();		//mobile
		// Metrics are in physical pixels of the default display; e.g. a 1080x1920 portrait screen
		// gives height "1920" and width "1080".
		DisplayMetrics dm = new android.util.DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String heightPixelsStr = dm.heightPixels+"";
		String widthPixelsStr = dm.widthPixels+"";
		String android_sdk = Build.VERSION.RELEASE;
		int versionCode = 0;
		// Looking up this app's own package is expected to succeed; if it throws, versionCode
		// stays 0 and "0" is sent.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		req.setVersionCode(""+versionCode);
		req.setSystemVersion(android_sdk);
		req.setModel(AndroidUtil.getMODEL(context));
		req.setMobile(phoneNum);
		req.setHeight(heightPixelsStr);
		// The width string goes into the setWeight field; the server side reads it from there.
		req.setWeight(widthPixelsStr);
		p.setReq(req);
		p.setClassz(LoginResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * Returns 0 when the active network is Wi-Fi and 1 otherwise, including when there is no
	 * active network (networkInfo is null). Callers must test for 0, not treat the result as a
	 * boolean.
	 */
	public static int isWifi(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if ((networkInfo != null)
				&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI))
			return 0;
		return 1;
	}

	/**
	 * 首页推荐
	 */
	public void getBestIndex(Context context, Handler handler, int start) {
		// Each paged method below follows this pattern: start is the offset of the first item and
		// much is the page size, so with a page size of 20 the second page is start=20.
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_BEST_INDEX);
		PageReq req = new PageReq();
		req.setStart(start);
		// Every paged request in this class uses the same DEFAULT_MUCH page size, so changing it
		// changes all lists at once.
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		// Only this request sets a cache time.
		p.setCacheTime(BaseConstans.CACHE_TIME);
		// All list screens share AppsDataResp, so one parser serves hot, newest, ranking, game and
		// search results.
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 最热应用
	 */
	public void getAppHot(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_HOT);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 最新应用
	 */
	public void getAppNewest(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_NEWEST);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 应用排行
	 */
	public void getAppRanking(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_RANKING);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 最热游戏
	 */
	public void getGameHot(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_GAME_HOT);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 网络游戏
	 */
	public void getGameNet(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_GAME_NET);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 单机游戏
	 */
	public void getGameSingle(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_GAME_SINGLE);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 应用分类
	 */
	public void getAppMold(Context context, Handler handler) {
		// The request carries only the base fields because the category list takes no parameters.
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_MOLD);
		p.setReq(new BaseReq());
		p.setClassz(MoldDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 游戏分类
	 */
	public void getGameMold(Context context, Handler handler) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_GAME_MOLD);
		p.setReq(new BaseReq());
		p.setClassz(MoldDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 查询应用分类
	 */
	public void getAppMoldList(Context context, Handler handler, int masterId,
			int sid, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_MOLD_LIST);
		// MasterIdReq adds masterId to the paging fields and sid; both ids are sent as given, with
		// no check.
		MasterIdReq req = new MasterIdReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		req.setSid(sid);
		req.setMasterId(masterId);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 查询游戏分类
	 */
	public void getGameMoldList(Context context, Handler handler, int masterId,
			int sid, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_GAME_MOLD_LIST);
		MasterIdReq req = new MasterIdReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		req.setSid(sid);
		req.setMasterId(masterId);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 必备大全
	 */
	public void getAppMust(Context context, Handler handler) {
		// Returns the must-have index as MustIndexResp; the per-section list is fetched with
		// getAppMustList using that section's sid.
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_MUST);
		p.setReq(new BaseReq());
		p.setClassz(MustIndexResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 查询必备
	 */
	public void getAppMustList(Context context, Handler handler, int sid,
			int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_MUST_LIST);
		// Same endpoint shape as the other lists, plus sid to pick which must-have section to page
		// through.
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		req.setSid(sid);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 飙升榜
	 */
	public void getRankSoar(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_RANK_SOAR);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 新品榜
	 */
	public void getRankNewest(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_RANK_NEWEST);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 下载榜
	 */
	public void getRankDownload(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_RANK_DOWNLOAD);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 专题
	 */
	public void getSpecialIndex(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_SUBJECT_LIST);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		// Unlike the other paged lists, the topic list is parsed as SubjectIndexResp.
		p.setClassz(SubjectIndexResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 专题详情
	 */
	public void getSpecialDetail(Context context, Handler handler, int sid,
			String sign, String local) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_SUBJECT_DETAIL);
		// PackegeReq carries the topic's sid with sign and local; no package name is set here,
		// unlike getAppDetail.
		PackegeReq req = new PackegeReq();
		req.setSid(sid);
		req.setSign(sign);
		req.setLocal(local);
		p.setReq(req);
		p.setClassz(SubjectDetailResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 获取应用详情
	 */
	public void getAppDetail(Context context, Handler handler, int sid,
			String packege, String sign, String local) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		// The app's sid is used as the message what code, so the handler can match the reply to
		// the app it asked for. Two detail requests for the same sid carry the same code.
		p.setWhat(sid);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_DETAIL);
		PackegeReq req = new PackegeReq();
		req.setSid(sid);
		req.setSign(sign);
		req.setLocal(local);
		req.setPackege(packege);
		p.setReq(req);
		p.setClassz(AppDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 版本更新
	 */
	public void versionCheck(Context context, Handler handler,
			int versionCode, boolean isUpgrade) {
		Params p = new Params();
		p.setContext(context);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_VERSION_UPDATE);
		p.setHandler(handler);
		VersionCheckReq req = new VersionCheckReq();
		req.setVersionCode(""+versionCode);
		// type is only set to "1" for an upgrade check; otherwise it keeps whatever default
		// VersionCheckReq has.
		if (isUpgrade) {
			req.setType("1");
		}
		p.setReq(req);
		// What code 100 is also used by getAppUrl, so a handler that receives both cannot tell
		// them apart by what alone.
		p.setWhat(100);
		p.setClassz(VersionCheckResp.class);
		// This is the only call here that uses the one-argument getPostResult overload.
		RequestUtil.getPostResult(p);
	}

	/**
	 * 搜索热词
	 */
	public void getAppSearchHot(Context context, Handler handler) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_SEARCH_HOT);
		p.setReq(new BaseReq());
		p.setClassz(SearchHotResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 搜索
	 */
	public void getAppSearch(Context context, Handler handler, String key,
			int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_SEARCH);
		// The search term goes in key with the usual paging fields; an empty or null key is passed
		// through unchanged.
		KeyReq req = new KeyReq();
		req.setKey(key);
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 获取应用下载路径
	 */
	public void getAppUrl(Context context, Handler handler, String version,
			String packege, int status, int source, int versionCode, int sid) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		// The reply carries what 100 and the app sid in arg1, so the handler can tie a download
		// URL to the app that asked for it.
		p.setWhat(100);
		p.setArg1(sid);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_HANDLER);
		// status, source and versionCode are sent as raw ints from the caller; this method does
		// not check or map them.
		AppUrlReq req = new AppUrlReq();
		req.setVersion(version);
		req.setPackege(packege);
		req.setStatus(status);
		req.setSource(source);
		req.setVersionCode(versionCode);
		req.setSid(sid);
		p.setReq(req);
		p.setClassz(AppUrlResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 限时首页
	 */
	public void getJustIndex(Context context, Handler handler) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_JUST_INDEX);
		p.setReq(new BaseReq());
		p.setClassz(JustIndexResp.class);
		RequestUtil.getPostResult(p,false);
	}

	/**
	 * 限时专区List
	 */
	public void getJustList(Context context, Handler handler, int start) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		// Both the what code and the request sid are fixed at 102 here rather than taken from the
		// caller.
		p.setWhat(102);
		p.setUriEnum(AppMarketUriEnum.ZC_JUST_LIST);
		KeyReq req = new KeyReq();
		req.setStart(start);
		req.setSid(102);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * 升级数据对比
	 */
	public void getDeteApps(Context context, 
			Handler handler,ArrayList<DeteBean> deteBeans) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		// Upgrade comparison results carry what code 3. The request holds the whole list of
		// DeteBean entries the caller built, in one POST.
		p.setWhat(3);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_UPGRADE);
		AppDeteReq req = new AppDeteReq();
		req.setArrays(deteBeans);
		p.setReq(req);
		p.setClassz(AppsDataResp.class);
		RequestUtil.getPostResult(p,false);
	}
	/**
	 * 上传日志
	 */
	public void getAppLogs(Context context, Handler handler,
			List<TempApp> apps) {
		// UpLogEngine calls this with WorkService.logHandler and the not-yet-uploaded TempApp
		// rows; this method only sends them and does not touch the database.
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_LOGS);
		AppLogsReq req = new AppLogsReq();
		req.setArrays(apps);
		p.setReq(req);
		p.setClassz(UplogResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * 反馈
	 */
	public void getFeedBack(Context context, Handler handler,String content,String liaison) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_FEEDBACK);
		// Content and contact text are sent as given; empty strings are not rejected here.
		FeedBackReq req = new FeedBackReq();
		req.setContent(content);
		req.setLiaison(liaison);
		p.setReq(req);
		p.setClassz(BaseResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * 关于
	 */
	public void getAbout(Context context, Handler handler) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_ABOUT);
		p.setReq(new BaseReq());
		p.setClassz(AboutResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * 评论
	 */
	public void getReadComments(Context context, Handler handler,int sid,int start) {
		// Pages through the comments of the app given by sid, using the shared page size.
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_COMMENTS_LIST);
		PageReq req = new PageReq();
		req.setStart(start);
		req.setMuch(MarketConstans.DEFAULT_MUCH);
		req.setSid(sid);
		p.setReq(req);
		p.setClassz(ReadCommentsResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * 添加评论
	 */
	public void getAppCommentsAdd(Context context, Handler handler,int sid,String commContext,int commQuality) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_COMMENTS_ADD);
		// commQuality is passed through as an int with no range check, and the reply is parsed as
		// AppDataResp like the other comment calls.
		CommentReq req = new CommentReq();
		req.setSid(sid);
		req.setCommContext(commContext);
		req.setCommQuality(commQuality);
		p.setReq(req);
		p.setClassz(AppDataResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * 点赞
	 */
	public void getAppCommentsLaud(Context context, Handler handler,int sid) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_COMMENTS_LAUD);
		// Only the comment's sid is sent; the reply is parsed as AppDataResp.
		SidReq req = new SidReq();
		req.setSid(sid);
		p.setReq(req);
		p.setClassz(AppDataResp.class);
		RequestUtil.getPostResult(p,false);
	}
	
	/**
	 * 上传日志
	 */
	public void getAppLogsExts(Context context, String explains,String exts) {
		// Fire-and-forget: no handler is set, so nothing is posted back to a caller.
		Params p = new Params();
		p.setContext(context);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_LOGS_EXTS);
		ExtsReq req = new ExtsReq();
		req.setExplains(explains);
		req.setExts(exts);
		// explains must not be null, since indexOf on null throws. If it has a "$", only the text
		// after the first one is kept: "abc$def" becomes "def", "a$b$c" becomes "b$c", and "abc$"
		// becomes an empty string.
		if(explains.indexOf("$")!=-1){
			String newExplains = explains.substring(explains.indexOf("$")+1, explains.length());
			req.setExplains(newExplains);
		}
		p.setReq(req);
		p.setClassz(BaseResp.class);
		RequestUtil.getPostResult(p,false);
	}
	/**
	 * 任务墙首页
	 */
	public void duiBaFist(Context context, Handler handler) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		// What code 1000 is shared by duiBaFist, duiBaRedirect and test.
		p.setWhat(1000);
		p.setUriEnum(AppMarketUriEnum.ZC_APP_DUIBA_FIRST);
		p.setReq(new BaseReq());
		p.setClassz(DuibaBean.class);
		RequestUtil.getPostResult(p,false);
	}
	/**
	 * 任务墙跳转
	 */
	public void duiBaRedirect(Context context, Handler handler,String redirect) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setWhat(1000);
		// Posts to the same ZC_APP_DUIBA_FIRST endpoint as duiBaFist, adding the redirect value in
		// a RedirectReq.
		p.setUriEnum(AppMarketUriEnum.ZC_APP_DUIBA_FIRST);
		RedirectReq req = new RedirectReq();
		req.setRedirect(redirect);
		p.setReq(req);
		p.setClassz(DuibaBean.class);
		RequestUtil.getPostResult(p,false);
	}
	/**
	 * 测试
	 */
	public void test(Context context, Handler handler,String redirect) {
		Params p = new Params();
		p.setContext(context);
		p.setHandler(handler);
		p.setWhat(1000);
		// Uses the ZC_APP_TEST endpoint with an empty base request and parses the reply as
		// DuibaBean. It takes a redirect argument but does not send it.
		p.setUriEnum(AppMarketUriEnum.ZC_APP_TEST);
		p.setReq(new BaseReq());
		p.setClassz(DuibaBean.class);
		RequestUtil.getPostResult(p,false);
	}

}
