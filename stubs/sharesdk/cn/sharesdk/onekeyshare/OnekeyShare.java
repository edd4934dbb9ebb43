// Stand-in for ShareSDK's OnekeyShare: a list of the five platforms; there is no share service, so a chosen platform completes
// (WeChat ones fail when the WeChat client is not installed).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
	private static final int ACTION_SHARE = 0; // 应用不读这个值
	private static final String[] LABELS = { "新浪微博", "微信朋友圈", "微信好友", "QQ", "QQ空间" };
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** Choosing a platform: customize, then onComplete with the share parameters (onError for WeChat without its client); closing the list: onCancel. */
	public void show(final Context context) {
		final Platform[] platforms = { new SinaWeibo(), new WechatMoments(), new Wechat(), new QQ(), new QZone() };
		new AlertDialog.Builder(context).setItems(LABELS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Platform.ShareParams sp = new Platform.ShareParams(params);
				if (which == 1 || which == 2) {
					// 微信分享要靠手机上的微信客户端
					try {
						context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					} catch (PackageManager.NameNotFoundException e) {
						callback.onError(platforms[which], ACTION_SHARE, new Throwable("WechatClientNotExistException"));
						return;
					}
				}
				customizeCallback.onShare(platforms[which], sp);
				callback.onComplete(platforms[which], ACTION_SHARE, sp.toMap());
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callback.onCancel(null, ACTION_SHARE);
			}
		}).show();
	}
}
