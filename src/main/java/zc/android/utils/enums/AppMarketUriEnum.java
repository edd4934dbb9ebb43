/*
 * Lists the server endpoints. Each constant holds a path, a network value from ZCNetEnum, a cache
 * flag and a flag that picks the user domain. getUri() joins the chosen BaseConstans domain to the
 * path. HttpHandlerUtil posts to that URL, and it and RequestUtil both use the same string as the
 * ACache key. The cache flag decides, in RequestUtil.getPostResult(Params, boolean), whether an
 * offline call may be answered from cache. Every field has a setter, so changing one alters that
 * constant for every caller in the process.
 */
package zc.android.utils.enums;

import zc.android.utils.base.BaseConstans;

public enum AppMarketUriEnum {

	// app
	ZC_BEST_INDEX("/best/index", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 首页接口
	ZC_APP_HOT("/app/hot", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 热门APP
	ZC_APP_NEWEST("/app/newest", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 最新应用接口
	ZC_APP_RANKING("/app/ranking", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 应用排行
	ZC_APP_SEARCH_HOT("/app/search/hot", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),
	ZC_GAME_HOT("/game/hot", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 热门游戏接口
	ZC_GAME_NET("/game/net", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 网络游戏
	ZC_GAME_SINGLE("/game/single", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 单机游戏
	ZC_SUBJECT_INDEX("/subject/index", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 首页专题接口
	ZC_SUBJECT_LIST("/subject/list", ZCNetEnum.ZC_NET_ALL.getNet(), true, false), // 全部专题接口
	/**
	 * Detail and list endpoints pass false for caching, so when they are called offline through
	 * the overload that reads this flag, the request is built and sent instead of being read from
	 * cache.
	 */
	ZC_SUBJECT_DETAIL("/subject/detail", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 专题详情接口
	ZC_APP_MOLD("/app/mold", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),// 应用分类
	ZC_GAME_MOLD("/game/mold", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),// 游戏分类接口
	ZC_APP_MOLD_LIST("/app/mold/list", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), // 应用分类列表
	ZC_GAME_MOLD_LIST("/game/mold/list", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 游戏分类列表
	ZC_APP_MUST("/app/must", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),// 非它不可接口
	ZC_APP_MUST_LIST("/app/must/list", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 非它不可列表接口
	ZC_RANK_SOAR("/rank/soar", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),// 飙升排行接口
	ZC_RANK_NEWEST("/rank/newest", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),// 新品排行接口
	ZC_RANK_DOWNLOAD("/rank/download", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),// 下载排行接口
	ZC_APP_DETAIL("/app/detail", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 应用详情
	ZC_APP_VERSION_UPDATE("/version/check", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 检查客户端是否需要更新
	ZC_APP_SEARCH("/app/search", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 搜索接口添加关键字
	ZC_APP_HANDLER("/app/handler", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 应用操作统计
	ZC_JUST_INDEX("/just/index", ZCNetEnum.ZC_NET_ALL.getNet(), true, false),// 先锋接口
	ZC_JUST_LIST("/just/list", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),// 先锋列表接口
	ZC_APP_UPGRADE("/app/upgrade", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), // app 升级
	ZC_FEEDBACK("/feedback/add", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), // 添加反馈
	// login
	AC_INDEX("/index", ZCNetEnum.ZC_NET_ALL.getNet(),false,true), // 首页接口
	AC_GRADE_RULE("/grade/rule", ZCNetEnum.ZC_NET_ALL.getNet(), false,true), // 积分等级规则
	AC_GET_BYID("/account/get/byid.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 获取用户详细信息
	AC_ACCOUNT_QUIT("/account/quit.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
			AC_ACCOUNT_LOGIN("/account/login.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
	AC_UPDATE_PASSWORD("/account/update/password.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 修改用户密码
	AC_UPDATE_INFO("/account/update/info.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 修改用户信息
	AC_REG("/account/reg.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 用户注册
	AC_CHECK_CODE("/account/check/code.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 检查验证码是否正确
	AC_SEND_EMAIL("/account/send/email.do",  ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
	AC_CHECK_EMAIL("/account/check/email.do",  ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
	AC_CHECK_NUM("/account/check/num.do",  ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
	AC_ACCOUNT_UPLOAD_IMAGE("/account/upload/image.do",  ZCNetEnum.ZC_NET_ALL.getNet(),false,true),

	// message
	ZC_UPLOAD_IMAGE("/message/upload/image.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
	ZC_MESSAGE_LIST("/message/list.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
	ZC_MESSAGE_ADD("/message/add.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),
	// shop
	AC_GET_SHOPNAME("/getShopName.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true), // 获取商铺名称
	AC_COMPLAINT("/complaint.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 添加投诉并检测用户
	AC_GETUSERCOMPLAINT("/getUserComplaint.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 获取投诉记录
	AC_UPLOAD_APK("/upload/apk.do", ZCNetEnum.ZC_NET_ALL.getNet(),false,true),// 上传举报应用安装包
	/**
	 * From here on the last argument is false again, so these paths resolve against ZC_DOMAIN.
	 */
	ZC_APP_LOGIN("/app/initio", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), // 初始化
	ZC_APP_LOGS("/app/logs", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), // 独立用户数据上传接口
	ZC_APP_ABOUT("/app/about", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), // 关于我们
	ZC_APP_COMMENTS_ADD("/app/comments/add", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), //添加评论信息
	ZC_APP_COMMENTS_LAUD("/app/comments/laud", ZCNetEnum.ZC_NET_ALL.getNet(), false, false), //评论点赞
	ZC_APP_LOGS_EXTS("/app/logs/exts", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),
	/**
	 * HttpHandlerUtil compares each request URL with this constant's URL. On a match it sends the
	 * JSON body unencrypted and without the secure field.
	 */
	ZC_APP_DUIBA_FIRST("/join/duiba/uri", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),
	ZC_APP_TEST("/join/duiba/operate", ZCNetEnum.ZC_NET_ALL.getNet(), false, false),
	ZC_APP_COMMENTS_LIST("/app/comments/list", ZCNetEnum.ZC_NET_ALL.getNet(), false, false); //应用评论信息列表

	private String uri;
	private int net;
	private boolean isCache;
	private boolean userUri;

	/**
	 * Leaves userUri at its default of false, so such a constant resolves against ZC_DOMAIN.
	 */
	private AppMarketUriEnum(String uri, int net, boolean isCache) {
		this.uri = uri;
		this.net = net;
		this.isCache = isCache;
	}

	private AppMarketUriEnum(String uri, int net, boolean isCache,boolean userUri) {
		this.uri = uri;
		this.net = net;
		this.isCache = isCache;
		this.userUri = userUri;
	}

	public boolean isCache() {
		return isCache;
	}

	/**
	 * The flag belongs to the enum constant itself, so a change here is seen by every caller for
	 * the rest of the process.
	 */
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	public boolean isUserUri() {
		return userUri;
	}

	public void setUserUri(boolean userUri) {
		this.userUri = userUri;
	}

	/**
	 * Treats the stored path as a format pattern and fills it with args, adding no domain. The
	 * paths listed above contain no format specifiers, so they come back unchanged.
	 */
	public  String getUri(Object... args) {
		return String.format(uri, args);
	}

	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	/**
	 * Builds the full request URL. The same string is the ACache key, so each endpoint has one
	 * cache entry no matter what the request body holds.
	 */
	public String getUri() {
		if(this.userUri == true){
			return BaseConstans.ZC_USER_DOMAIN + uri;
		}else{
			return BaseConstans.ZC_DOMAIN + uri;
		}
	}

	/**
	 * Changing the path also changes the URL used as this endpoint's cache key.
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

}
