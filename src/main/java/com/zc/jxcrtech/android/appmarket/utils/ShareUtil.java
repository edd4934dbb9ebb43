/*
 * Copies a bundled image from the app's assets to external storage, then builds and shows a
 * ShareSDK one-key share panel with that image attached if the copy left a file there. A content
 * callback rewrites text, title and link for whichever platform the user picks, and a result
 * listener reports success, failure or cancellation with a toast. stopShare releases the SDK that
 * showShareLA initialises.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.content.Context;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import zc.android.utils.FileUtil;
import zc.android.utils.ui.ToastUtil;

/**
 * 分享的工具类
 */
public class ShareUtil {
    private static final String TITLE = "【绿安市场】权威 绿色 安全-安卓应用下载服务平台";
    private static final String URL = "http://market.example/share";
    private static final String TEXT_WB = "【绿安市场】权威 绿色 安全-安卓应用下载服务平台。所有上线应用均由个人信息安全防护联合实验室权威检测，权威、安全，可放心下载。";
    private static final String TEXT_WXPYQ = "所有上线应用均由个人信息安全防护联合实验室权威检测，权威、安全，可放心下载。";
    private static final String TEXT_QQ = "安卓应用下载服务平台";
    private static final String TEXT_QZONE = "所有上线应用均由个人信息安全防护联合实验室权威检测，权威、安全，可放心下载。";
    private static final String TEXT_WX = "所有上线应用均由个人信息安全防护联合实验室权威检测，权威、安全，可放心下载。";
    private static final String TITLE_QZONE = "【绿安市场】权威 绿色 安全-安卓应用平台";
    private static final String TITLE_QQ="【绿安市场】权威 绿色 安全";
    public static void showShareLA(final Context context) {
        // The copy below writes this path and the existence check further down reads it.
        // FileOutputStream does not create the "pips" folder, so if it is missing the copy throws
        // and no image is attached.
        String path = Environment.getExternalStorageDirectory() + "/pips/" + "ff512.png";
        try {
            // A failed copy is swallowed, so sharing still goes ahead. An image left there by an
            // earlier successful call is still used.
            assetsDataToSD(context, path);
        } catch (IOException e) {
        }
        // The SDK is initialised before the share panel is built and shown.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        // The image path is set only when a file is present, so a failed copy with no older file
        // yields a share without an image.
        if (FileUtil.IsExists(path)) {
            oks.setImagePath(path);
        }
        oks.setSiteUrl("http://appstore.example");
        oks.setSite("绿安应用市场");
        // Runs once the user has picked a platform and overwrites the parameters for it. Weibo
        // gets the link inside its text because it has no separate link field here. Both WeChat
        // targets are sent as a web page with URL, title and text. QQ and QZone use a title link
        // with their own shorter titles. Any other platform gets the title link plus the Weibo
        // text.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams params) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    params.setText(TEXT_WB + URL);
                } else if (WechatMoments.NAME.equals(platform.getName())) {
                    params.setShareType(Platform.SHARE_WEBPAGE);
                    params.setUrl(URL);
                    params.setTitle(TITLE);
                    params.setText(TEXT_WXPYQ);
                } else if (Wechat.NAME.equals(platform.getName())) {
                    params.setShareType(Platform.SHARE_WEBPAGE);
                    params.setUrl(URL);
                    params.setTitle(TITLE);
                    params.setText(TEXT_WX);
                } else if (QQ.NAME.equals(platform.getName())) {
                    params.setTitleUrl(URL);
                    params.setTitle(TITLE_QQ);
                    params.setText(TEXT_QQ);
                } else if (QZone.NAME.equals(platform.getName())) {
                    params.setTitleUrl(URL);
                    params.setTitle(TITLE_QZONE);
                    params.setText(TEXT_QZONE);
                } else {
                    params.setTitleUrl(URL);
                    params.setText(TEXT_WB + URL);
                }

            }
        });
        // Each of the three outcomes only shows a toast; the returned data map and action code are
        // ignored.
        oks.setCallback(new PlatformActionListener() {
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showMsg(context, "分享成功");
            }

            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.showMsg(context, "分享失败");
            }

            public void onCancel(Platform platform, int i) {
                ToastUtil.showMsg(context, "取消分享");
            }
        });
        oks.show(context);
    }

    /**
     * Counterpart to the initSDK call in showShareLA, for the caller to use when sharing is no
     * longer needed.
     */
    public static void stopShare(Context context) {
        ShareSDK.stopSDK(context);
    }

    /**
     * Overwrites the file at path on each call. Copies in 1024-byte chunks until read returns -1
     * at end of stream; a read of 0 would also end the loop.
     */
    private static void assetsDataToSD(Context context, String path) throws IOException {
        OutputStream myOutput = new FileOutputStream(path);
        InputStream myInput = context.getAssets().open("ff512.png");
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myInput.close();
        myOutput.close();
    }
}
