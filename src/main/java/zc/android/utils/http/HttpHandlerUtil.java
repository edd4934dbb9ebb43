/*
 * Sends the app's POST requests and turns their responses into Handler messages. sendPost signs
 * the request with an md5 over device fields and time, serializes it with Gson, encrypts it when
 * BaseConstans.isLock is 1 and posts it through one shared xUtils HttpUtils. The callback parses
 * the body into the Params response class, may cache the raw text in ACache under the endpoint
 * URL, and sends one Message carrying what, arg1 and the result. A busy dialog kept in Params is
 * shown before sending and closed after success or failure.
 */
package zc.android.utils.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseDialog;
import zc.android.utils.base.BaseReq;
import zc.android.utils.base.BaseResp;
import zc.android.utils.enums.AppMarketUriEnum;
import zc.android.utils.safety.MD5Util;
import zc.android.utils.safety.ParamEncrUtil;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;
import zc.android.utils.ui.UIDialog;

/**
 * 请求发送工具类
 */
public class HttpHandlerUtil {

    /** 异常TAG. */
    private static final String TAG = "HttpHandlerUtil";

    /** HttpUtils 网络访问. */
    private HttpUtils httpUtils;

    /** 请求参数. */
    private RequestParams parameter;

    /** 接口调用工具类单例类. */
    private static HttpHandlerUtil handlerUtil;

    /**
     * 私有构造方法
     */
    private HttpHandlerUtil() {
	// The constructor value and both configured timeouts are 10,000 ms each.
	httpUtils = new HttpUtils(10000);
	httpUtils.configSoTimeout(1000 * 10);
	httpUtils.configResponseTextCharset("UTF-8");
	httpUtils.configTimeout(1000 * 10);
    }

    /**
     * 获得实例.
     * @return HttpHandlerUtil 返回
     */
    public static synchronized HttpHandlerUtil getInstence() {
	// Created lazily under the class lock, so all callers share one HttpUtils and one parameter
	// field.
	if (handlerUtil == null) {
	    handlerUtil = new HttpHandlerUtil();
	}
	return handlerUtil;
    }

    /**
     * 参数构造MD5 和转换成JSON传输.
     * @param baseReq 基类实体
     * @return String json字符串
     */
    private String reqToJson(BaseReq baseReq) {
	// The hash covers imei, imsi, a fixed literal and curr_time, so RequestUtil sets these first.
	// setMd5 writes the hash into the request, which puts it in the serialized JSON.
	String parms = baseReq.getImei() + baseReq.getImsi() + "appKey" + baseReq.getCurr_time();
	baseReq.setMd5(MD5Util.getMD5ofStr(parms).toLowerCase());
	Gson gson;
	// Only the request class named here is serialized with HTML escaping off, so characters such
	// as < > & = stay literal instead of becoming Unicode escapes.
	if (baseReq.getClass().getName().equals("com.zc.jxcrtech.android.appmarket.beans.req.RedirectReq")) {
	    GsonBuilder builder = new GsonBuilder();
	    gson = builder.disableHtmlEscaping().create();
	} else {
	    gson = new Gson();
	}

	return gson.toJson(baseReq);
    }

    /**
     * 参数加密.
     * @param value 加密原参数
     * @return String 加密后参数
     */
    private String paramEncr(String value) {
	// At isLock 1 the JSON is encrypted with BaseConstans.enkey. Any other value returns it
	// unchanged.
	if (BaseConstans.isLock == 1) {
	    return ParamEncrUtil.Encrypt(BaseConstans.enkey, value);
	} else {
	    return value;
	}
    }

    /**
     * 显示DIALOG.
     * @param activity 相关ACTIVITY
     * @param text 显示文字
     * @param baseDialog 显示DIALOG类
     */
    private void showDialog(Activity activity, String text, BaseDialog baseDialog) {
	if (baseDialog == null) {
	    baseDialog = new UIDialog();
	}
	baseDialog.setTetx(text);
	baseDialog.showDialog(activity);
    }

    /**
     * 关闭DIALOG.
     * @param baseDialog 显示DIALOG类
     */
    private void closeDialog(BaseDialog baseDialog) {
	// A null dialog gets a fresh UIDialog here, which is not the instance shown earlier. sendPost
	// avoids this by storing the dialog in Params before showing it.
	if (baseDialog == null) {
	    baseDialog = new UIDialog();
	}
	baseDialog.closeDialog();
    }

    /**
     * 发送POST请求.
     * @param params 各种参数
     * @param cache 缓存类
     * @param isCache 是否缓存返回结果
     */
    protected void sendPost(final Params params, final ACache cache, final boolean isCache) {
	sendPost(params, null, cache, isCache);
    }

    /**
     * 发送POST请求.
     * @param params 各种参数
     * @param file 文件
     * @param cache 缓存类
     * @param isCache 是否缓存返回结果
     */
    protected void sendPost(final Params params,
	    final File file,
	    final ACache cache,
	    final boolean isCache) {
	final BaseResp defaltResp = new BaseResp();
	final String uri = params.getUriEnum().getUri();
	// Serializing here computes the md5 from the request exactly as RequestUtil prepared it,
	// before any dialog or network work starts.
	String json = reqToJson(params.getReq());
	final Handler handler = params.getHandler();
	Activity activity = params.getActivity();
	final String remark = params.getRemark();
	if (params.isShowBusy()) {
	    if (params.getDialog() == null) {
		params.setDialog(new UIDialog()); // 关闭时用同一个
	    }
	    showDialog(activity, "加载中.. ", params.getDialog());
	}
	// One Message is obtained per request, and at most one callback path sends it. The
	// unparsable-body path hands off to onFailure and returns.
	final Message msg = Message.obtain();
	msg.what = params.getWhat();
	msg.arg1 = params.getArg1();
	// parameter is a field on the shared instance and is rebuilt on every call. postNoHandler
	// posts whatever sendPost last stored here.
	parameter = new RequestParams();
	// Only an existing regular file is attached, as a multipart part named file. Otherwise the
	// request goes without it.
	if (file != null && file.isFile()) {
	    try {
		FileInputStream inputStream = new FileInputStream(file);
		parameter.addBodyParameter("file",
			inputStream,
			file.length(),
			file.getName(),
			"application/octet-stream");
	    } catch (FileNotFoundException e) {
	    }
	}
	// Only the ZC_APP_DUIBA_FIRST URL gets its JSON in plain text. Every other endpoint goes
	// through paramEncr.
	if (uri.equals(AppMarketUriEnum.ZC_APP_DUIBA_FIRST.getUri())) {
	    parameter.addBodyParameter("data", json);
	} else {
	    parameter.addBodyParameter("data", paramEncr(json));
	}
	// 请求参数可能含有密码等敏感信息，只记录请求地址
	PipLog.i(TAG, uri);
	// secure=1 is added under the same conditions in which paramEncr encrypted the body.
	if (BaseConstans.isLock == 1) {
	    if (!uri.equals(AppMarketUriEnum.ZC_APP_DUIBA_FIRST.getUri())) {
		parameter.addBodyParameter("secure", "1");
	    }
	}
	httpUtils.send(HttpRequest.HttpMethod.POST, uri, parameter, new RequestCallBack<String>() {

	    @Override
            public void onStart() {
	    }

	    @Override
            public void onLoading(long total, long current, boolean isUploading) {
	    }

	    @Override
            public void onSuccess(ResponseInfo<String> info) {
		// With no Handler the response is dropped, but the busy dialog is still closed below.
		if (null != handler) {
		    if (info.statusCode == 200) {
			// With a response class the body is parsed. Without one, the raw string is delivered
			// as msg.obj.
			if (params.getClassz() != null) {
			    PipLog.i(TAG, info.result);
			    Gson gson = new Gson();
			    BaseResp resp;
			    try {
				resp = gson.fromJson(info.result, params.getClassz());
			    } catch (JsonSyntaxException e) {
				resp = null;
			    }
			    if (resp == null) {
				// 空的或不是 JSON 的回复体（如网关的网页）：按请求失败处理，也不缓存
				onFailure(new HttpException(info.statusCode, "无法解析的回复"), info.result);
				return;
			    }
			    // Uploads are never cached. The entry is keyed by the endpoint URL, and a
			    // cacheTime of 0 falls back to BaseConstans.CACHE_TIME, which is 43200.
			    if (file == null && cache != null && isCache) {
				cache.put(params.getUriEnum().getUri(), info.result, params.getCacheTime() == 0 ? BaseConstans.CACHE_TIME : params.getCacheTime());
			    }

			    // The raw text is kept beside the parsed object so handlers can read either one.
			    resp.setRemark(remark);
			    resp.setResult(info.result);
			    msg.obj = resp;
			} else {
			    msg.obj = info.result;
			}
		    } else {
			// A non-200 status with a response class delivers an empty instance. Without a class,
			// msg.obj stays null, but the message is still sent.
			if (params.getClassz() != null) {
			    try {
				msg.obj = params.getClassz().newInstance();
			    } catch (InstantiationException e) {
			    } catch (IllegalAccessException e) {
			    }
			}
		    }
		    handler.sendMessage(msg);
		}
		if (params.isShowBusy()) {
		    closeDialog(params.getDialog());
		}
	    }

	    @Override
            public void onFailure(HttpException e, String err) {
		PipLog.i(TAG, "onFailure---" + e.getExceptionCode() + "---" + err);
		defaltResp.setResult(err);

		defaltResp.setMessage(e.getMessage());
		// The Handler is notified only when both a response class and a Handler exist. The new
		// instance carries the error text as its result and the exception message as its message.
		if (params.getClassz() != null) {
		    if (handler != null) {
			try {
			    BaseResp resp = params.getClassz().newInstance();
			    resp.setResult(err);
			    resp.setMessage(e.getMessage());
			    msg.obj = resp;
			} catch (InstantiationException e1) {
			} catch (IllegalAccessException e1) {
			}
			handler.sendMessage(msg);
		    }
		}

		if (params.isShowBusy()) {

		    closeDialog(params.getDialog());
		}
	    }
	});
    }

    /**
     * 发送POST请求不处理结果.
     * @param uri 请求路径
     */
    private void postNoHandler(String uri) {
	// Both callbacks ignore the outcome, and no dialog or Handler is involved.
	httpUtils.send(HttpRequest.HttpMethod.POST, uri, parameter, new RequestCallBack<String>() {

	    @Override
            public void onSuccess(ResponseInfo<String> info) {

	    }

	    @Override
            public void onFailure(HttpException e, String err) {
	    }
	});
    }
}
