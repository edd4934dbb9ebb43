/*
 * Entry point for posting a Params request. When caching is allowed and the device is offline, it
 * answers the Handler from ACache. Otherwise it stamps the request with time, channel, ids and
 * device identifiers, then hands it to the HttpHandlerUtil singleton. Each context lookup prefers
 * the Activity over the Context.
 */
package zc.android.utils.http;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;

import java.io.File;

import zc.android.utils.AndroidUtil;
import zc.android.utils.NetUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseResp;
import zc.android.utils.storage.ACache;

/**
 * 请求操作类
 * 
 */
public class RequestUtil {
	/** 获取当前上下文 */
	private static final Context getContext(Params params) {
		return params.getActivity() == null ? params.getContext() : params.getActivity();
	}

	/**
	 * 无网络时读取缓存结果直接返回
	 */
	public static final void getPostResult(Params params) {
		// Always allows the offline cache path, whatever the endpoint's own flag says.
		getPostResult(params, null, true);
	}

	/**
	 * 按接口配置决定无网络时是否读取缓存结果
	 */
	public static final void getPostResult(Params params, boolean isCache) {
		getPostResult(params, null, params.getUriEnum().isCache());
	}

	/**
	 * 发送POST请求，无网络且允许缓存时直接返回缓存结果
	 */
	public static final void getPostResult(final Params params, final File file, final boolean isCache) {
		final ACache cache = ACache.get(params.getActivity() == null ? params.getContext() : params.getActivity());
		// The cache is read only when isCache is true. Otherwise the request is built and sent
		// even with no network.
		if (isCache && !NetUtil.isConnect(params.getActivity() == null ? params.getContext() : params.getActivity())) {
			Message message = Message.obtain();
			try {
				// A non-empty cached body is parsed into classz. A miss, or any request with a
				// file, yields an empty classz instance, with what and arg1 left at 0.
				if (file == null &&  cache.getAsString(params.getUriEnum().getUri()) != null&& !"".equals(cache.getAsString(params.getUriEnum().getUri()))) {
					String str = cache.getAsString(params.getUriEnum().getUri());
					Gson gson = new Gson();
					message.what = params.getWhat();
					message.arg1 = params.getArg1();
					BaseResp resp = gson.fromJson(str, params.getClassz());
					resp.setResult(str);
					message.obj = resp;
				} else {
					message.obj = params.getClassz().newInstance();
				}
				params.getHandler().sendMessage(message);
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
			return;
		}
		// These fields are stamped before sendPost because reqToJson hashes curr_time, imei and
		// imsi. IMEI and IMSI are looked up only when the caller left them empty.
		params.getReq().setCurr_time(System.currentTimeMillis());
		params.getReq().setChannel_id(BaseConstans.APP_CHANNEL_ID);
		params.getReq().setId(BaseConstans.uid);
		params.getReq().setPersonalId(BaseConstans.personId);
		params.getReq().setAccountId(BaseConstans.accountId);
		if (StringUtil.isEmpty(params.getReq().getImei())) {
			params.getReq().setImei(AndroidUtil.getIMEI(getContext(params)));
		}
		if (StringUtil.isEmpty(params.getReq().getImsi())) {
			params.getReq().setImsi(AndroidUtil.getIMSI(getContext(params)));
		}
		// Uploads pass a null cache, so their responses are never stored.
		if (file != null && file.isFile()) {
			HttpHandlerUtil.getInstence().sendPost(params, file, null, isCache);
		} else {
			HttpHandlerUtil.getInstence().sendPost(params, null, cache, isCache);
		}
	}
}
