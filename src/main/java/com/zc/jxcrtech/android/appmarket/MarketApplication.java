/*
 * Process-wide startup that sets up the shared ImageLoader with its default configuration and
 * copies the two saved settings into BaseConstans flags for the rest of the app to read.
 */
package com.zc.jxcrtech.android.appmarket;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;

import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;

public class MarketApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 读回设置页保存的选项；两项默认都开，只有存过false才关
		ACache cache = ACache.get(this);
		// Any stored value other than Boolean.FALSE gives true, and so does nothing stored.
		BaseConstans.isWifiDown = !Boolean.FALSE.equals(cache.getAsObject(MarketConstans.SETTING_WIFI_DOWN));
		BaseConstans.isAlertUpdate = !Boolean.FALSE.equals(cache.getAsObject(MarketConstans.SETTING_UPAPP_REM));
	}
}
