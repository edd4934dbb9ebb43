/*
 * Builds and sends the personal-centre requests to the server: account, complaint, image upload
 * and message calls. Each method fills a new Params with the caller's Context and Handler, an
 * AppMarketUriEnum endpoint, a request bean and the response class to parse into, then passes it
 * to RequestUtil.getPostResult. Nothing is returned, so any outcome comes back only through what
 * RequestUtil does with those Params and the Handler. Most requests carry the static
 * BaseConstans.accountId, which is read at call time, so its current value is what gets sent. The
 * class holds no fields, so one instance can serve any number of calls.
 */
package com.zc.jxcrtech.android.appmarket.engine;

import android.content.Context;
import android.os.Handler;

import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.beans.req.AccountReq;
import com.zc.jxcrtech.android.appmarket.beans.req.MessageAddReq;
import com.zc.jxcrtech.android.appmarket.beans.req.ReportReq;
import com.zc.jxcrtech.android.appmarket.beans.req.SourceReq;
import com.zc.jxcrtech.android.appmarket.beans.req.UploadImgReq;
import com.zc.jxcrtech.android.appmarket.beans.resp.AccountResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.MessageResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.ReportListResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.ReportResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.ShopNameResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.UploadImgResp;

import java.io.File;

import zc.android.utils.AppUtils;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseReq;
import zc.android.utils.enums.AppMarketUriEnum;
import zc.android.utils.http.Params;
import zc.android.utils.http.RequestUtil;

/**
 * 个人中心请求处理
 * */
public class AcEngine {

	/**
	 * 根据id获取用户信息
	 * 
	 * */
	public void getById(Context context, Handler handler) {
		// Uses a SourceReq rather than an AccountReq, because only the account id and source 2 are
		// sent; the reply is parsed as AccountResp.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_GET_BYID);
		SourceReq req = new SourceReq();
		req.setAccountId(BaseConstans.accountId);
		req.setSource(2);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		// Every request in this class passes the same trailing false to getPostResult.
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 退出登录
	 * */
	public void accountQuit(Context context, Handler handler, String accountNum) {
		// Unlike login, no source value is set here; only the account number and the shared
		// account id go out.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_ACCOUNT_QUIT);
		AccountReq req = new AccountReq();
		req.setAccountNum(accountNum);
		req.setAccountId(BaseConstans.accountId);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 修改密码
	 * 
	 * @param accountNum
	 * @param password
	 * @param identifyCode
	 */
	public void updatePassword(Context context, Handler handler,
			String accountNum, String password, Integer identifyCode) {
		// The new password and the verification code travel together in one AccountReq, with the
		// account number and source 2.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_UPDATE_PASSWORD);
		AccountReq req = new AccountReq();
		req.setAccountNum(accountNum);
		req.setAccountId(BaseConstans.accountId);
		req.setSource(2);
		req.setPassword(password);
		req.setIdentifyCode(identifyCode);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param context
	 * @param handler
	 * @param bean
	 */
	public void updateInfo(Context context, Handler handler, UserBean bean) {
		// The whole UserBean is attached as the request data, and no account number is set, so the
		// account is named only by BaseConstans.accountId.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_UPDATE_INFO);
		AccountReq req = new AccountReq();
		req.setData(bean);
		req.setSource(2);
		req.setAccountId(BaseConstans.accountId);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 注册
	 * 
	 * @param context
	 * @param handler
	 * @param accountNum
	 * @param password
	 * @param email
	 * @param invitaCode
	 */
	public void reg(Context context, Handler handler, String accountNum,
			String password, String email, Integer invitaCode) {
		// Registration is the only call here that reads the installed app version itself, through
		// AppUtils.getAppVersion on the given context. It also sends email, password and the
		// inviter code.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_REG);
		AccountReq req = new AccountReq();
		req.setAccountNum(accountNum);
		req.setPassword(password);
		req.setVersion(AppUtils.getAppVersion(context));
		req.setAccountId(BaseConstans.accountId);
		req.setEmail(email);
		req.setSource(2);
		req.setfInvitaCode(invitaCode);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 校验验证码
	 * 
	 * @param context
	 * @param handler
	 * @param accountNum
	 * @param identifyCode
	 */
	public void checkCode(Context context, Handler handler, String accountNum,
			Integer identifyCode) {
		// Sends the account number and the Integer code without a source value; the reply is
		// parsed as AccountResp like the other account calls.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_CHECK_CODE);
		AccountReq req = new AccountReq();
		req.setAccountNum(accountNum);
		req.setAccountId(BaseConstans.accountId);
		req.setIdentifyCode(identifyCode);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 发送邮件
	 * 
	 * @param context
	 * @param handler
	 * @param accountNum
	 * @param email
	 */
	public void sendEmail(Context context, Handler handler, String accountNum,
			String email) {
		// Sends the account number with the email, but no source and no password.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_SEND_EMAIL);
		AccountReq req = new AccountReq();
		req.setAccountNum(accountNum);
		req.setEmail(email);
		req.setAccountId(BaseConstans.accountId);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 验证email是否存在
	 * 
	 * @param context
	 * @param handler
	 * @param email
	 */
	public void checkEmail(Context context, Handler handler, String email) {
		// Only the email and the shared account id are sent, so the address is checked without any
		// account number.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_CHECK_EMAIL);
		AccountReq req = new AccountReq();
		req.setEmail(email);
		req.setAccountId(BaseConstans.accountId);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 验证用户名
	 * 
	 * @param context
	 * @param handler
	 * @param accountNum
	 */
	public void checkNum(Context context, Handler handler, String accountNum) {
		// Checks the account number on its own, with only the shared account id beside it.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_CHECK_NUM);
		AccountReq req = new AccountReq();
		req.setAccountNum(accountNum);
		req.setAccountId(BaseConstans.accountId);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 上传头像
	 * 
	 * @param context
	 * @param handler
	 * @param imgExt
	 * @param file
	 */
	public void accountUploadImg(Context context, Handler handler,
			String imgExt, File file) {
		// Unlike the other account calls, this uses the getPostResult overload that also takes the
		// File, and it expects an UploadImgResp.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.AC_ACCOUNT_UPLOAD_IMAGE);
		UploadImgReq req = new UploadImgReq();
		req.setImgExt(imgExt);
		req.setAccountId(BaseConstans.accountId);
		req.setSource(2);
		params.setReq(req);
		params.setClassz(UploadImgResp.class);
		RequestUtil.getPostResult(params, file, false);
	}

	/**
	 * 登录
	 */
	public void login(Context context, Handler hadler, String accountNum,
			String password) {
		// Sends the account number and password with source 2; no email, version or code is added.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(hadler);
		params.setUriEnum(AppMarketUriEnum.AC_ACCOUNT_LOGIN);
		AccountReq req = new AccountReq();
		req.setAccountNum(accountNum);
		req.setAccountId(BaseConstans.accountId);
		req.setPassword(password);
		req.setSource(2);
		params.setReq(req);
		params.setClassz(AccountResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 获取shopName
	 * 
	 * @param context
	 * @param handler
	 * @param what
	 */
	public void getShopName(Context context, Handler handler, int what) {
		// Sets the caller's what code on Params and sends a bare BaseReq, so neither account id
		// nor source is added here.
		Params params = new Params();
		params.setContext(context);
		params.setUriEnum(AppMarketUriEnum.AC_GET_SHOPNAME);
		params.setHandler(handler);
		params.setWhat(what);
		params.setReq(new BaseReq());
		params.setClassz(ShopNameResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 投诉
	 * */
	public void comolaint(Context context, Handler handler, int what,
			String appName, String version, String packege, String source,
			String content, String complainantName, String fileEncrypt) {
		// Copies the caller's complaint fields onto a ReportReq and expects a ReportResp.
		Params params = new Params();
		params.setContext(context);
		params.setUriEnum(AppMarketUriEnum.AC_COMPLAINT);
		params.setHandler(handler);
		params.setWhat(what);
		ReportReq req = new ReportReq();
		req.setAppname(appName);
		req.setVersion(version);
		req.setPackege(packege);
		req.setSource(source);
		// The source field already holds the caller's string here, so the constant 2 that other
		// calls put in source goes into dataSource instead.
		req.setDataSource(2);
		req.setContent(content);
		req.setComplainantname(complainantName);
		req.setFile_encrypt(fileEncrypt);
		params.setReq(req);
		params.setClassz(ReportResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 获取用户投诉信息
	 * */
	public void getUserComplaint(Context context, Handler handler) {
		// Sends a bare BaseReq with no account id and no what code, and parses the list reply as
		// ReportListResp.
		Params params = new Params();
		params.setContext(context);
		params.setUriEnum(AppMarketUriEnum.AC_GETUSERCOMPLAINT);
		params.setHandler(handler);
		params.setReq(new BaseReq());
		params.setClassz(ReportListResp.class);
		RequestUtil.getPostResult(params, false);
	}

	/**
	 * 上传图片
	 * */
	public void UploadImg(Context context, Handler handler, String imgExt,
			String msgType, File file) {
		// Same file-upload overload as accountUploadImg, but against ZC_UPLOAD_IMAGE and with an
		// added msgType on the request.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.ZC_UPLOAD_IMAGE);
		UploadImgReq req = new UploadImgReq();
		req.setImgExt(imgExt);
		req.setSource(2);
		req.setAccountId(BaseConstans.accountId);
		req.setMsgType(msgType);
		params.setReq(req);
		params.setClassz(UploadImgResp.class);
		RequestUtil.getPostResult(params, file, false);
	}
	/**
	 * 消息列表
	 * */
	public void MessageList(Context context, Handler handler){
		// Same request shape as getById: a SourceReq with the account id and source 2. The reply
		// is parsed as MessageResp.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.ZC_MESSAGE_LIST);
		SourceReq req = new SourceReq();
		req.setAccountId(BaseConstans.accountId);
		req.setSource(2);
		params.setReq(req);
		params.setClassz(MessageResp.class);
		RequestUtil.getPostResult(params, false);
		
	}
	/**
	 * 添加消息
	 * */
	
	public void MessageAdd(Context context, Handler handler, String msgType,
			String content, String version,String imageUrl) {
		// Uses the plain getPostResult without a file; any image is referenced only by the
		// imageUrl string. The reply is parsed as MessageResp, the same type MessageList uses.
		Params params = new Params();
		params.setContext(context);
		params.setHandler(handler);
		params.setUriEnum(AppMarketUriEnum.ZC_MESSAGE_ADD);
		MessageAddReq req = new MessageAddReq();
		req.setMsgType(msgType);
		req.setContent(content);
		req.setSource(2);
		req.setAccountId(BaseConstans.accountId);
		req.setVersion(version);
		req.setImageUrl(imageUrl);
		params.setReq(req);
		params.setClassz(MessageResp.class);
		RequestUtil.getPostResult(params, false);
	}


	
}
