/*
 * Builds the list rows of an app market screen from AppInfoVO records and ties each row's download
 * button to a download pipeline shared through DownloadUtil. viewItem chooses a layout from the
 * record's type field: image grids, ad tiles, app cards or a default app row. It fills images
 * through the shared ImageLoader using one of five option presets. Each download row gets its own
 * RequestCallBack and Handler, which keep three things in step: the button label, the local
 * database record and the static DownloadUtil.mapHandler registry. bangdanItem does the same for a
 * three-app leaderboard card. Button clicks can pass through up to two prompt dialogs and then
 * reach downClick or bangdanDownClick, which read the saved download state and pause, resume,
 * install, open, fetch a URL through AppEngine, or start a download. The button's label text
 * doubles as state: click handling compares it with the literal strings it was set to.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.ADWebviewActivity;
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.activity.LoginActivity;
import com.zc.jxcrtech.android.appmarket.activity.MainActivity;
import com.zc.jxcrtech.android.appmarket.activity.SpecialActivity;
import com.zc.jxcrtech.android.appmarket.beans.ADBean;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyHttpUtil;
import com.zc.jxcrtech.android.appmarket.utils.UStats;
import com.zc.jxcrtech.android.appmarket.utils.UnitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zc.android.utils.AppUtils;
import zc.android.utils.DensityUtil;
import zc.android.utils.FileUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

/**
 * Holds one Activity and helpers built from it. Every listener, callback and Handler that viewItem
 * and bangdanItem create captures this instance. A callback handed to DownloadUtil, or reattached
 * to an entry in the static mapHandler, therefore keeps this object and its Activity reachable for
 * as long as that entry holds it.
 */
public class AddViewItem {

	private Activity activity;
	/**
	 * Display width in pixels, read once at construction and reused for every row this instance
	 * builds. The type 4 banner spans exactly this width, and the half-width tile size below is
	 * derived from it.
	 */
	private int screenWidth;
	private ImageLoader imageLoader;

	/**
	 * Five image presets. All use memory and disk caching, RGB_565 decoding (two bytes per pixel,
	 * no alpha channel) and EXACTLY scaling. They differ only in their placeholder drawable and
	 * their corner rounding, which are set where each preset is built in the constructor.
	 */
	private DisplayImageOptions options, optionsNcAndZtb, optionsZtcontent,
			optionsZtmin, optionsNew;

	/**
	 * Used only by downClick and bangdanDownClick, to request a download URL when the saved record
	 * has none. The reply comes back as a Message to the row's Handler, not as a return value.
	 */
	private AppEngine engine;
	/**
	 * Local store of download records. Callbacks find a record by package name and Handlers find
	 * it by id; changes are written back with saveOrUpdate. As a result the database, rather than
	 * the AppInfoVO handed to viewItem, carries the live progress and state of a download.
	 */
	private DBManage dbManage;
	/**
	 * Holds the two "don't ask again" flags for the download prompts, under the keys
	 * down_dialog_jf and down_dialog_qx. A prompt is shown only while StringUtil.isEmpty reports
	 * its key's value as empty.
	 */
	private ACache aCache;

	/**
	 * Size in pixels of one half-width image tile, shared by the type 2 grid and the type 3 ad
	 * tiles. The values are computed once in the constructor.
	 */
	private int width, heigth;

	public AddViewItem(Activity activity) {
		this.activity = activity;
		this.screenWidth = DensityUtil.getDisplayWidth(activity);
		// Sizes two tiles side by side with 24dp of horizontal spacing in total. On a
		// 1080-pixel-wide screen where 24dp converts to 72 pixels, width = (1080 - 72) / 2 = 504.
		this.width = (screenWidth - DensityUtil.dip2px(activity, 24)) / 2;
		// Fixed aspect ratio for the tiles. Continuing the example, 504 * 0.595 = 299.88, which
		// the int cast truncates to 299 pixels.
		this.heigth = (int) (width * 0.595);
		// Returns Universal Image Loader's process-wide singleton. That library requires the
		// singleton to be configured with init before displayImage is called, and this class does
		// not do that itself.
		imageLoader = ImageLoader.getInstance();
		// Preset for app icons. It shows the default app icon while loading and when the URI is
		// null or empty, and rounds the corners by 12dp through RoundedBitmapDisplayer.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_app_default)
				.showImageForEmptyUri(R.drawable.ic_app_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(activity, 12)))
				.build();
		// Square-cornered preset, used for the type 4 banner and the type 8 picture.
		this.optionsNcAndZtb = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_null_cx_nc_zt_big)
				.showImageForEmptyUri(R.drawable.ic_null_cx_nc_zt_big).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Preset used for the large pictures of the type 5 and type 6 cards.
		this.optionsZtcontent = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_null_ztcontent)
				.showImageForEmptyUri(R.drawable.ic_null_ztcontent)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Preset with corners rounded by 6dp, used only for the two type 3 ad tiles.
		this.optionsZtmin = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_null_zt_min)
				.showImageForEmptyUri(R.drawable.ic_null_zt_min)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(activity, 6)))
				.build();
		// Preset used only for the type 9 picture.
		this.optionsNew = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_null_cx_newst)
				.showImageForEmptyUri(R.drawable.ic_null_cx_newst)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// One engine, one database helper and one cache per instance, shared by all rows built
		// from it. ACache.get receives the Activity as its context.
		this.engine = new AppEngine();
		this.dbManage = new DBManage(activity);
		this.aCache = ACache.get(activity);
	}

	/**
	 * Returns a newly inflated row for one record, chosen by getType(). Type 2 is a four-image
	 * grid, 3 two ad tiles, 4 one full-width ad banner, 5 to 9 app cards with a download button,
	 * and any other value the default app row. Inflating with a null parent means the root's XML
	 * layout_* attributes are not applied; the caller attaches the row. At the end, every branch
	 * shares one whole-row listener that opens the details screen.
	 */
	@SuppressWarnings("deprecation")
	public LinearLayout viewItem(final AppInfoVO infoVO) {

		LinearLayout layout = null;
		int type = infoVO.getType();
		// Type 2 only resizes its four tiles to width by heigth. It binds no images and no tile
		// listeners, so what the tiles show comes from the item_app2 layout itself.
		if (type == 2) {
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app2, null);

			ImageView pic1 = (ImageView) layout.findViewById(R.id.item_app_pic1);
			ImageView pic2 = (ImageView) layout.findViewById(R.id.item_app_pic2);

			ImageView pic3 = (ImageView) layout.findViewById(R.id.item_app_pic3);

			ImageView pic4 = (ImageView) layout.findViewById(R.id.item_app_pic4);

			// The child's params parsed from XML are edited in place and then set back, so the
			// view lays out again at the computed size, for example 504 by 299 pixels in the
			// example above. The same step repeats for each tile.
			ViewGroup.LayoutParams params = pic1.getLayoutParams();
			params.height = heigth;
			params.width = width;
			pic1.setLayoutParams(params);

			ViewGroup.LayoutParams params2 = pic2.getLayoutParams();
			params2.height = heigth;
			params2.width = width;
			pic2.setLayoutParams(params2);

			ViewGroup.LayoutParams params3 = pic3.getLayoutParams();
			params3.height = heigth;
			params3.width = width;
			pic3.setLayoutParams(params3);

			ViewGroup.LayoutParams params4 = pic4.getLayoutParams();
			params4.height = heigth;
			params4.width = width;
			pic4.setLayoutParams(params4);

		} else if (type == 3) {
			// Type 3 shows two half-width ad tiles, sized like the type 2 grid. Each tile opens
			// its own ad when clicked.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app3, null);

			ImageView pic1 = (ImageView) layout.findViewById(R.id.item_app_pic1);

			ImageView pic2 = (ImageView) layout.findViewById(R.id.item_app_pic2);

			ViewGroup.LayoutParams params = pic1.getLayoutParams();
			params.height = heigth;
			params.width = width;
			pic1.setLayoutParams(params);

			ViewGroup.LayoutParams params2 = pic2.getLayoutParams();
			params2.height = heigth;
			params2.width = width;
			pic2.setLayoutParams(params2);

			// The ad list must not be null, because size() is called on it unconditionally. size
			// is captured as a final value for the click listeners below.
			final ArrayList<ADBean> adBeans = infoVO.getAds();
			ADBean adBean = null;
			ADBean adBean2 = null;
			final int size = adBeans.size();
			// The two checks overlap. With two or more ads, the tiles get ads 0 and 1, and the
			// size > 0 check then assigns ad 0 again. With exactly one ad, only the left tile gets
			// a real ad.
			if (size > 1) {
				adBean = adBeans.get(0);
				adBean2 = adBeans.get(1);
			}
			if (size > 0) {
				adBean = adBeans.get(0);
			}
			// A missing ad is replaced by an empty ADBean, so the picture lookups and click
			// routing below never receive null.
			if (adBean == null) {
				adBean = new ADBean();
			}
			if (adBean2 == null) {
				adBean2 = new ADBean();
			}
			// When the picture URI is null or empty, optionsZtmin shows its placeholder instead of
			// loading anything.
			imageLoader.displayImage(adBean.getPicture(), pic1, optionsZtmin);
			imageLoader.displayImage(adBean2.getPicture(), pic2, optionsZtmin);

			pic1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Reads index 0 from the captured list at click time instead of reusing the
					// ADBean chosen above. It falls back to a new ADBean, so a tile without an ad
					// still reaches the showWay check without a null.
					ADBean adBean = null;
					if (size > 0) {
						adBean = adBeans.get(0);
					}
					if (adBean == null) {
						adBean = new ADBean();
					}
					// Nothing opens unless showWay is non-empty. showType then picks the target.
					// With 1, showWay goes to ADWebviewActivity under the key showWay. With 3, it
					// goes to SpecialActivity as sid. With 2, it goes to AppDetailsActivity as
					// sid, together with the package. sign and local are forwarded in all three
					// cases, and any other showType opens nothing.
					if (StringUtil.isNotEmpty(adBean.getShowWay())) {
						if (adBean.getShowType() == 1) {
							Intent intent = new Intent();
							intent.setClass(activity, ADWebviewActivity.class);
							intent.putExtra("showWay", adBean.getShowWay());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						} else if (adBean.getShowType() == 3) {
							Intent intent = new Intent();
							intent.setClass(activity, SpecialActivity.class);
							intent.putExtra("sid", adBean.getShowWay());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						} else if (adBean.getShowType() == 2) {
							Intent intent = new Intent();
							intent.setClass(activity, AppDetailsActivity.class);
							intent.putExtra("sid", adBean.getShowWay());
							intent.putExtra("packege", adBean.getPackege());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						}
					}

				}
			});

			pic2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The right tile uses index 1, and only when the size captured at build time
					// was at least 2. Otherwise it routes an empty ADBean.
					ADBean adBean = null;
					if (size > 1) {
						adBean = adBeans.get(1);
					}

					if (adBean == null) {
						adBean = new ADBean();
					}
					if (StringUtil.isNotEmpty(adBean.getShowWay())) {
						if (adBean.getShowType() == 1) {
							Intent intent = new Intent();
							intent.setClass(activity, ADWebviewActivity.class);
							intent.putExtra("showWay", adBean.getShowWay());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						} else if (adBean.getShowType() == 3) {
							Intent intent = new Intent();
							intent.setClass(activity, SpecialActivity.class);
							intent.putExtra("sid", adBean.getShowWay());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						} else if (adBean.getShowType() == 2) {
							Intent intent = new Intent();
							intent.setClass(activity, AppDetailsActivity.class);
							intent.putExtra("sid", adBean.getShowWay());
							intent.putExtra("packege", adBean.getPackege());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						}
					}

				}
			});

		} else if (type == 4) {
			// Type 4 is one banner across the full screen width. It shows and opens only the first
			// ad; any further entries are ignored.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app4, null);

			ImageView pic1 = (ImageView) layout.findViewById(R.id.item_app_pic1);
			ViewGroup.LayoutParams params = pic1.getLayoutParams();
			// The height is 41.7% of the screen width: on a 1080-pixel screen, 1080 * 0.417 =
			// 450.36, cast to 450 pixels.
			params.height = (int) (screenWidth * 0.417);
			params.width = screenWidth;
			pic1.setLayoutParams(params);
			// Unlike type 3, this branch reads the list size live, both here and in the click
			// listener. An empty list still renders the optionsNcAndZtb placeholder.
			final ArrayList<ADBean> adBeans = infoVO.getAds();
			ADBean adBean = null;
			if (adBeans.size() > 0) {
				adBean = adBeans.get(0);
			}
			if (adBean == null) {
				adBean = new ADBean();
			}
			imageLoader
					.displayImage(adBean.getPicture(), pic1, optionsNcAndZtb);

			pic1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ADBean adBean = null;
					if (adBeans.size() > 0) {
						adBean = adBeans.get(0);
					}
					if (adBean == null) {
						adBean = new ADBean();
					}
					// Uses the same showType routing as the type 3 tiles: 1 opens the web view, 3
					// SpecialActivity, 2 AppDetailsActivity, and any other value nothing.
					if (StringUtil.isNotEmpty(adBean.getShowWay())) {
						if (adBean.getShowType() == 1) {
							Intent intent = new Intent();
							intent.setClass(activity, ADWebviewActivity.class);
							intent.putExtra("showWay", adBean.getShowWay());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						} else if (adBean.getShowType() == 3) {
							Intent intent = new Intent();
							intent.setClass(activity, SpecialActivity.class);
							intent.putExtra("sid", adBean.getShowWay());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						} else if (adBean.getShowType() == 2) {
							Intent intent = new Intent();
							intent.setClass(activity, AppDetailsActivity.class);
							intent.putExtra("sid", adBean.getShowWay());
							intent.putExtra("packege", adBean.getPackege());
							intent.putExtra("sign", adBean.getSign());
							intent.putExtra("local", adBean.getLocal());
							activity.startActivity(intent);
						}
					}

				}
			});

		} else if (type == 5) {
			// Type 5 is an app card with a large picture, an icon and a download button. It finds
			// its views by the shared item_app_* ids, so the item_app5 layout must contain each id
			// looked up here, or the casts and calls below fail on null.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app5, null);

			final ImageView pic = (ImageView) layout.findViewById(R.id.item_app_pic1);
			ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);
			final RelativeLayout click = (RelativeLayout) layout
					.findViewById(R.id.item_app_click);
			final TextView clicktext = (TextView) layout
					.findViewById(R.id.item_app_click_text);

			imageLoader.displayImage(infoVO.getIco(), icon, options);
			imageLoader.displayImage(infoVO.getPicture(), pic,
					optionsZtcontent);

			// Receives progress and completion for this card's download. Each method looks the
			// record up again by package name instead of trusting infoVO, so it sees state written
			// by the Handler or by another row. The same object is handed to download() and can be
			// reattached to a running task when the row is rebuilt.
			final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					// The order matters here. The record is saved as DONE with the downloaded
					// file's absolute path before the installer is launched. A later click then
					// finds DONE and can install again from localapkurl.
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setDownload_state(DownState.DONE);
					localVo.setLocalapkurl(arg0.result.getAbsolutePath());
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
					// Passes the id, the package and the flag 1 to saveTempApp and calls
					// UpLogEngine.upLog, then starts installation. The finish report goes through
					// MyHttpUtil only when the record's downwhile field equals 1, and it carries
					// the current BaseConstans.accountId.
					dbManage.saveTempApp(localVo.getId(),
							localVo.getPackege(), 1);
					UpLogEngine.upLog(activity);
					AppUtils.installApk(activity, arg0.result.getAbsolutePath());
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					// HTTP status 416 (Range Not Satisfiable) is treated as the file being
					// complete already. The record becomes DONE and is installed from a path
					// rebuilt from the app URL, instead of being marked as failed.
					if (arg0.getExceptionCode() == 416) {
						localVo.setDownload_state(DownState.DONE);
						clicktext.setText("安装");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
						// Starting at lastIndexOf("/") + 1 keeps only the text after the last
						// slash. For an appurl ending in /files/demo.apk, the path becomes
						// <external storage>/pips/demo.apk. A URL with no slash gives index 0, so
						// the whole URL is used. Installation only finds the file if this path
						// matches where the downloaded file was written.
						localVo.setLocalapkurl(Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						AppUtils.installApk(activity, Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						if (localVo.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
									localVo.getId(), localVo.getPackege());
						}
					} else {
						// Any other failure marks the record FAIL and shows 下载失败 (download
						// failed). A later click on that label goes through downClick's default
						// branches and starts the download again.
						localVo.setDownload_state(DownState.FAIL);
						clicktext.setText("下载失败");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					// One saveOrUpdate after either branch stores the new state, together with the
					// path set in the 416 case.
					dbManage.saveOrUpdate(localVo);

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					// The base class's onLoading runs first. The speed stored is the number of
					// bytes received since the previous callback: a previous 200000 and a current
					// 350000 give 150000. current is then saved as the baseline for the next tick.
					super.onLoading(total, current, isUploading);
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setLocalFileSize(current);
					localVo.setRemoteFileSize(total);
					localVo.setDownloadSpeed(current
							- localVo.getLastLocalFileSize());
					localVo.setLastLocalFileSize(current);
					// Each progress tick rewrites the state to DOWNLOADING. A record left at WAIT
					// therefore switches once bytes arrive, and the button shows 暂停 (pause), which
					// downClick uses as its pause action.
					localVo.setDownload_state(DownState.DOWNLOADING);
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("暂停");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
					click.setBackgroundResource(R.drawable.click_down_ing);
				}

				@Override
				public void onStart() {
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (localVo.getLastLocalFileSize() == 0) {
						localVo.setLastLocalFileSize(0);
						dbManage.saveOrUpdate(localVo);
					}
				}

			};

			// Receives the reply to engine.getAppUrl from downClick: msg.obj must be an
			// AppUrlResp, and msg.arg1 the app id used to find the record. It is created with the
			// no-argument Handler constructor, which binds it to the Looper of the thread running
			// viewItem. That thread must have a Looper, and this Handler may update views only if
			// it is the UI thread.
			final Handler handlerDown = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
					AppInfoVO localVo = dbManage.findById(msg.arg1);
					// No usable URL: shows a toast (下载地址获取失败, failed to get the download address),
					// returns the record to NOT and restores the 下载 (download) label. A later
					// click then asks for the URL again.
					if (!appUrlResp.isPass()) {
						ToastUtil.showMsg(activity, "下载地址获取失败");
						localVo.setDownload_state(DownState.NOT);
						clicktext.setText("下载");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
						click.setBackgroundResource(R.drawable.click_down_not);
						dbManage.saveOrUpdate(localVo);
						return;
					}
					// Stores the URL first, so later clicks take downClick's direct-download
					// branch. Any registry entry for the package is removed before download(),
					// which stops a stale or cancelled task from shadowing the new one.
					localVo.setAppurl(appUrlResp.getData());
					dbManage.saveOrUpdate(localVo);
					if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
						DownloadUtil.mapHandler.remove(localVo.getPackege());
					}
					DownloadUtil.download(localVo, activity, requestCallBack);

				}

			};
			// Both values come from the record passed to viewItem, not from the database. The
			// initial label reflects that snapshot; later changes arrive only through this row's
			// callback and Handler.
			final int download_state = infoVO.getDownload_state();
			final int download_install = infoVO.getDownload_install();

			// A record stored as DOWNLOADING may belong to a task started by an earlier row for
			// the same package. If mapHandler holds that task, this row's callback replaces the
			// old one, so progress reaches the views just built. If not, the download is started
			// again from this record.
			if (download_state == DownState.DOWNLOADING) {
				if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
					DownloadUtil.mapHandler.get(infoVO.getPackege())
							.setRequestCallBack(requestCallBack);
				} else {
					DownloadUtil.download(infoVO, activity, requestCallBack);
					// The code treats a missing mapHandler entry right after download() as the
					// task not having started yet. The row then shows 等待 (wait), and infoVO
					// itself, not a database copy, is saved as WAIT.
					if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
						clicktext.setText("等待");
						infoVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(infoVO);
					}
				}
			} else if (download_state == DownState.PAUSE) {
				// Labels for the stored states: PAUSE shows 继续 (continue), WAIT 等待 (wait), DONE 安装
				// (install), FAIL 下载失败 (download failed), INSTALLED 打开 (open), and any other state
				// 下载 (download). WAIT keeps the layout's default colors.
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.WAIT) {
				clicktext.setText("等待");
			} else if (download_state == DownState.DONE) {
				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.FAIL) {
				clicktext.setText("下载失败");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.INSTALLED) {
				clicktext.setText("打开");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
				click.setBackgroundResource(R.drawable.click_down_installed);
			} else {
				clicktext.setText("下载");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
				click.setBackgroundResource(R.drawable.click_down_not);
			}
			// A download_install value of 2 replaces whichever label the state chose with 更新
			// (update). Because this runs last, it wins over every state. The label then no longer
			// equals 下载, so neither prompt below is shown for it.
			if (download_install == 2) {
				clicktext.setText("更新");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			}

			// Up to two one-time prompts can stand in front of the click, and both apply only
			// while the label reads exactly 下载. Each click builds a new PromptDialog, which its
			// own button listener captures in order to dismiss it.
			click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The first prompt needs three things: the label reads 下载,
					// BaseConstans.accountId is 0, and no down_dialog_jf flag is cached. Its
					// confirm button leads to a login screen.
					if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								// When the dialog's tips box is checked, either button stores the
								// flag, with a time argument of 604800 passed to ACache.put. The
								// prompt is skipped while that entry is present.
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_jf", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									// Outside the app-market build, the login screen is addressed
									// by class name: the package is that of the running Activity,
									// and the class is
									// com.zc.jxcrtech.android.activity.LoginActivity.
									if (MainActivity.ISAPPMARKET) {//应用市场
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
										activity.startActivity(intent);
									}
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					// The second prompt needs four things: the label reads 下载, SDK_INT is at least
					// KITKAT_WATCH (API 20), no down_dialog_qx flag is cached, and UStats returns
					// an empty usage-stats list. Its confirm button opens the system usage access
					// settings screen instead of downloading.
					if (clicktext.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
							&& UStats.getUsageStatsList(activity).isEmpty()) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_qx", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
									activity.startActivity(intent);
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					// Reached when neither prompt applies, for instance because the label is 继续 or
					// 更新, or because both flags are set.
					downClick(infoVO, clicktext, click, handlerDown, requestCallBack);

				}
			});

		} else if (type == 6) {
			// Type 6 is built the same way as type 5, down to identical callbacks, Handler and
			// click rules, but from the item_app6 layout. The two branches are separate copies, so
			// a change to one has to be made in the other by hand.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app6, null);

			final ImageView pic = (ImageView) layout.findViewById(R.id.item_app_pic1);
			ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);
			final RelativeLayout click = (RelativeLayout) layout
					.findViewById(R.id.item_app_click);
			final TextView clicktext = (TextView) layout
					.findViewById(R.id.item_app_click_text);

			imageLoader.displayImage(infoVO.getIco(), icon, options);
			imageLoader.displayImage(infoVO.getPicture(), pic,
					optionsZtcontent);

			// Each row gets its own callback object, capturing this row's clicktext and click
			// views. That is what lets a rebuilt row take over progress display through
			// setRequestCallBack.
			final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setDownload_state(DownState.DONE);
					localVo.setLocalapkurl(arg0.result.getAbsolutePath());
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
					dbManage.saveTempApp(localVo.getId(),
							localVo.getPackege(), 1);
					UpLogEngine.upLog(activity);
					AppUtils.installApk(activity, arg0.result.getAbsolutePath());
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					// Same 416 handling as type 5: the download counts as complete and is
					// installed from the rebuilt /pips/ path.
					if (arg0.getExceptionCode() == 416) {
						localVo.setDownload_state(DownState.DONE);
						clicktext.setText("安装");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
						localVo.setLocalapkurl(Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						AppUtils.installApk(activity, Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						if (localVo.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
									localVo.getId(), localVo.getPackege());
						}
					} else {
						localVo.setDownload_state(DownState.FAIL);
						clicktext.setText("下载失败");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					dbManage.saveOrUpdate(localVo);

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					super.onLoading(total, current, isUploading);
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setLocalFileSize(current);
					localVo.setRemoteFileSize(total);
					localVo.setDownloadSpeed(current
							- localVo.getLastLocalFileSize());
					localVo.setLastLocalFileSize(current);
					localVo.setDownload_state(DownState.DOWNLOADING);
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("暂停");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
					click.setBackgroundResource(R.drawable.click_down_ing);
				}

				@Override
				public void onStart() {
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (localVo.getLastLocalFileSize() == 0) {
						localVo.setLastLocalFileSize(0);
						dbManage.saveOrUpdate(localVo);
					}
				}

			};

			// Bound to this row's views. downClick passes it to engine.getAppUrl, and once a URL
			// arrives it starts DownloadUtil.download with this row's callback.
			final Handler handlerDown = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
					AppInfoVO localVo = dbManage.findById(msg.arg1);
					if (!appUrlResp.isPass()) {
						ToastUtil.showMsg(activity, "下载地址获取失败");
						localVo.setDownload_state(DownState.NOT);
						clicktext.setText("下载");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
						click.setBackgroundResource(R.drawable.click_down_not);
						dbManage.saveOrUpdate(localVo);
						return;
					}
					localVo.setAppurl(appUrlResp.getData());
					dbManage.saveOrUpdate(localVo);
					if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
						DownloadUtil.mapHandler.remove(localVo.getPackege());
					}
					DownloadUtil.download(localVo, activity, requestCallBack);

				}

			};
			final int download_state = infoVO.getDownload_state();
			final int download_install = infoVO.getDownload_install();

			if (download_state == DownState.DOWNLOADING) {
				if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
					DownloadUtil.mapHandler.get(infoVO.getPackege())
							.setRequestCallBack(requestCallBack);
				} else {
					DownloadUtil.download(infoVO, activity, requestCallBack);
					// download() receives infoVO itself. On the waiting path, infoVO is marked
					// WAIT and saved, which overwrites the stored record with the fields this
					// snapshot carries.
					if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
						clicktext.setText("等待");
						infoVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(infoVO);
					}
				}
			} else if (download_state == DownState.PAUSE) {
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.WAIT) {
				clicktext.setText("等待");
			} else if (download_state == DownState.DONE) {
				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.FAIL) {
				clicktext.setText("下载失败");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.INSTALLED) {
				clicktext.setText("打开");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
				click.setBackgroundResource(R.drawable.click_down_installed);
			} else {
				clicktext.setText("下载");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
				click.setBackgroundResource(R.drawable.click_down_not);
			}
			if (download_install == 2) {
				clicktext.setText("更新");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			}

			click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The prompt checks the label text rather than the stored state. A row whose
					// label was replaced by 更新, or changed by a callback, is judged by what it
					// currently shows.
					if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_jf", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									if (MainActivity.ISAPPMARKET) {//应用市场
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
										activity.startActivity(intent);
									}
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					if (clicktext.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
							&& UStats.getUsageStatsList(activity).isEmpty()) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_qx", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
									activity.startActivity(intent);
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					downClick(infoVO, clicktext, click, handlerDown, requestCallBack);

				}
			});

		} else if (type == 7) {
			// Type 7 is a text app card with a name, a description, an icon and a download button,
			// without a large picture.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app7, null);

			final TextView name = (TextView) layout.findViewById(R.id.item_app_name);

			final TextView content = (TextView) layout.findViewById(R.id.item_app_content);
			ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);
			final RelativeLayout click = (RelativeLayout) layout
					.findViewById(R.id.item_app_click);
			final TextView clicktext = (TextView) layout
					.findViewById(R.id.item_app_click_text);
			name.setText(infoVO.getAppname() + "");
			// The description prefers resume and falls back to intro when StringUtil.isEmpty
			// reports resume as empty. Appending an empty string turns a null value into the text
			// null.
			String resume = infoVO.getResume();
			if (StringUtil.isEmpty(resume)) {
				content.setText(infoVO.getIntro() + "");
			} else {
				content.setText(resume + "");
			}

			// Per-record colors are optional. Color.parseColor accepts #RRGGBB and #AARRGGBB forms
			// as well as a set of color names; for anything else it throws
			// IllegalArgumentException, which aborts building the row.
			if (StringUtil.isNotEmpty(infoVO.getOneColor())) {
				name.setTextColor(Color.parseColor(infoVO.getOneColor()));
			}

			if (StringUtil.isNotEmpty(infoVO.getThreeColor())) {
				content.setTextColor(Color.parseColor(infoVO.getThreeColor()));
			}

			imageLoader.displayImage(infoVO.getIco(), icon, options);

			// Progress is written to the record found by package name. If two rows show the same
			// package, only the row whose callback is attached to the running task updates its
			// button.
			final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setDownload_state(DownState.DONE);
					localVo.setLocalapkurl(arg0.result.getAbsolutePath());
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
					dbManage.saveTempApp(localVo.getId(),
							localVo.getPackege(), 1);
					UpLogEngine.upLog(activity);
					AppUtils.installApk(activity, arg0.result.getAbsolutePath());
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (arg0.getExceptionCode() == 416) {
						localVo.setDownload_state(DownState.DONE);
						clicktext.setText("安装");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
						localVo.setLocalapkurl(Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						AppUtils.installApk(activity, Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						if (localVo.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
									localVo.getId(), localVo.getPackege());
						}
					} else {
						localVo.setDownload_state(DownState.FAIL);
						clicktext.setText("下载失败");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					dbManage.saveOrUpdate(localVo);

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					super.onLoading(total, current, isUploading);
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setLocalFileSize(current);
					localVo.setRemoteFileSize(total);
					localVo.setDownloadSpeed(current
							- localVo.getLastLocalFileSize());
					localVo.setLastLocalFileSize(current);
					localVo.setDownload_state(DownState.DOWNLOADING);
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("暂停");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
					click.setBackgroundResource(R.drawable.click_down_ing);
				}

				@Override
				public void onStart() {
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (localVo.getLastLocalFileSize() == 0) {
						localVo.setLastLocalFileSize(0);
						dbManage.saveOrUpdate(localVo);
					}
				}

			};

			// msg.arg1 carries the id that downClick last passed to engine.getAppUrl, and findById
			// looks the record up by it. The id in the request and the id in the local record must
			// therefore agree.
			final Handler handlerDown = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
					AppInfoVO localVo = dbManage.findById(msg.arg1);
					if (!appUrlResp.isPass()) {
						ToastUtil.showMsg(activity, "下载地址获取失败");
						localVo.setDownload_state(DownState.NOT);
						clicktext.setText("下载");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
						click.setBackgroundResource(R.drawable.click_down_not);
						dbManage.saveOrUpdate(localVo);
						return;
					}
					localVo.setAppurl(appUrlResp.getData());
					dbManage.saveOrUpdate(localVo);
					if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
						DownloadUtil.mapHandler.remove(localVo.getPackege());
					}
					DownloadUtil.download(localVo, activity, requestCallBack);

				}

			};
			final int download_state = infoVO.getDownload_state();
			final int download_install = infoVO.getDownload_install();

			// Rebuilding this row while its download runs does not start a second task when
			// mapHandler already holds one for the package; it only rebinds the callback.
			if (download_state == DownState.DOWNLOADING) {
				if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
					DownloadUtil.mapHandler.get(infoVO.getPackege())
							.setRequestCallBack(requestCallBack);
				} else {
					DownloadUtil.download(infoVO, activity, requestCallBack);
					if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
						clicktext.setText("等待");
						infoVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(infoVO);
					}
				}
			} else if (download_state == DownState.PAUSE) {
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.WAIT) {
				clicktext.setText("等待");
			} else if (download_state == DownState.DONE) {
				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.FAIL) {
				clicktext.setText("下载失败");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.INSTALLED) {
				clicktext.setText("打开");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
				click.setBackgroundResource(R.drawable.click_down_installed);
			} else {
				clicktext.setText("下载");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
				click.setBackgroundResource(R.drawable.click_down_not);
			}
			if (download_install == 2) {
				clicktext.setText("更新");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			}

			click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Same two prompts as type 5. Declining either of them still reaches downClick
					// with this row's Handler and callback.
					if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_jf", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									if (MainActivity.ISAPPMARKET) {//应用市场
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
										activity.startActivity(intent);
									}
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					if (clicktext.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
							&& UStats.getUsageStatsList(activity).isEmpty()) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_qx", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
									activity.startActivity(intent);
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					downClick(infoVO, clicktext, click, handlerDown, requestCallBack);

				}
			});

		} else if (type == 8) {
			// Type 8 is an app card with a square-cornered picture (optionsNcAndZtb), an icon, a
			// name and a download button.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app8, null);

			final ImageView pic = (ImageView) layout.findViewById(R.id.item_app_pic1);

			ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);

			TextView name = (TextView) layout.findViewById(R.id.item_app_name);
			final RelativeLayout click = (RelativeLayout) layout
					.findViewById(R.id.item_app_click);
			final TextView clicktext = (TextView) layout
					.findViewById(R.id.item_app_click_text);
			// Appending an empty string turns a null app name into the text null instead of
			// throwing.
			name.setText(infoVO.getAppname() + "");
			imageLoader.displayImage(infoVO.getPicture(), pic, optionsNcAndZtb);
			imageLoader.displayImage(infoVO.getIco(), icon, options);

			final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setDownload_state(DownState.DONE);
					localVo.setLocalapkurl(arg0.result.getAbsolutePath());
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
					dbManage.saveTempApp(localVo.getId(),
							localVo.getPackege(), 1);
					UpLogEngine.upLog(activity);
					AppUtils.installApk(activity, arg0.result.getAbsolutePath());
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					// A 416 status is again read as a complete file. The install path depends on
					// the record's appurl, which the Handler stored before the download started.
					if (arg0.getExceptionCode() == 416) {
						localVo.setDownload_state(DownState.DONE);
						clicktext.setText("安装");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
						localVo.setLocalapkurl(Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						AppUtils.installApk(activity, Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						if (localVo.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
									localVo.getId(), localVo.getPackege());
						}
					} else {
						localVo.setDownload_state(DownState.FAIL);
						clicktext.setText("下载失败");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					dbManage.saveOrUpdate(localVo);

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					super.onLoading(total, current, isUploading);
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setLocalFileSize(current);
					localVo.setRemoteFileSize(total);
					localVo.setDownloadSpeed(current
							- localVo.getLastLocalFileSize());
					localVo.setLastLocalFileSize(current);
					localVo.setDownload_state(DownState.DOWNLOADING);
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("暂停");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
					click.setBackgroundResource(R.drawable.click_down_ing);
				}

				@Override
				public void onStart() {
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (localVo.getLastLocalFileSize() == 0) {
						localVo.setLastLocalFileSize(0);
						dbManage.saveOrUpdate(localVo);
					}
				}

			};

			// Because this Handler is created without a Looper argument, viewItem must run on a
			// thread that has a Looper. Otherwise the constructor throws before the row is
			// returned.
			final Handler handlerDown = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
					AppInfoVO localVo = dbManage.findById(msg.arg1);
					if (!appUrlResp.isPass()) {
						ToastUtil.showMsg(activity, "下载地址获取失败");
						localVo.setDownload_state(DownState.NOT);
						clicktext.setText("下载");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
						click.setBackgroundResource(R.drawable.click_down_not);
						dbManage.saveOrUpdate(localVo);
						return;
					}
					localVo.setAppurl(appUrlResp.getData());
					dbManage.saveOrUpdate(localVo);
					if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
						DownloadUtil.mapHandler.remove(localVo.getPackege());
					}
					DownloadUtil.download(localVo, activity, requestCallBack);

				}

			};
			final int download_state = infoVO.getDownload_state();
			final int download_install = infoVO.getDownload_install();

			if (download_state == DownState.DOWNLOADING) {
				if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
					DownloadUtil.mapHandler.get(infoVO.getPackege())
							.setRequestCallBack(requestCallBack);
				} else {
					// Restarts a download that was saved as DOWNLOADING but has no registered
					// task, for example one left over from an earlier run. This happens as a side
					// effect of building the row.
					DownloadUtil.download(infoVO, activity, requestCallBack);
					if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
						clicktext.setText("等待");
						infoVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(infoVO);
					}
				}
			} else if (download_state == DownState.PAUSE) {
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.WAIT) {
				clicktext.setText("等待");
			} else if (download_state == DownState.DONE) {
				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.FAIL) {
				clicktext.setText("下载失败");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.INSTALLED) {
				clicktext.setText("打开");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
				click.setBackgroundResource(R.drawable.click_down_installed);
			} else {
				clicktext.setText("下载");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
				click.setBackgroundResource(R.drawable.click_down_not);
			}
			if (download_install == 2) {
				clicktext.setText("更新");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			}

			click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The prompts read the label only at click time. A label that a callback
					// changed since the row was built, such as 暂停, skips them.
					if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_jf", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									if (MainActivity.ISAPPMARKET) {//应用市场
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
										activity.startActivity(intent);
									}
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					if (clicktext.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
							&& UStats.getUsageStatsList(activity).isEmpty()) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_qx", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
									activity.startActivity(intent);
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					downClick(infoVO, clicktext, click, handlerDown, requestCallBack);

				}
			});

		} else if (type == 9) {
			// Type 9 is an app card with a picture shown through optionsNew, an icon, a name, a
			// top image and a download button.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app9, null);

			final ImageView pic = (ImageView) layout.findViewById(R.id.item_app_pic1);

			ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);
			ImageView top = (ImageView) layout.findViewById(R.id.item_app_top);
			TextView name = (TextView) layout.findViewById(R.id.item_app_name);
			final RelativeLayout click = (RelativeLayout) layout
					.findViewById(R.id.item_app_click);
			final TextView clicktext = (TextView) layout
					.findViewById(R.id.item_app_click_text);
			name.setText(infoVO.getAppname() + "");
			imageLoader.displayImage(infoVO.getPicture(), pic, optionsNew);
			imageLoader.displayImage(infoVO.getIco(), icon, options);
			// A topview value of 1 hides the item_app_top image. Any other value leaves it as the
			// layout defines it.
			if (infoVO.getTopview() == 1) {
				top.setVisibility(View.GONE);
			}

			final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setDownload_state(DownState.DONE);
					localVo.setLocalapkurl(arg0.result.getAbsolutePath());
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					click.setBackgroundResource(R.drawable.click_down_pause);
					dbManage.saveTempApp(localVo.getId(),
							localVo.getPackege(), 1);
					UpLogEngine.upLog(activity);
					AppUtils.installApk(activity, arg0.result.getAbsolutePath());
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					// Same 416 rule as the other cards: the file is considered complete, installed
					// from <external storage>/pips/ plus the URL's last path segment, and reported
					// when downwhile is 1.
					if (arg0.getExceptionCode() == 416) {
						localVo.setDownload_state(DownState.DONE);
						clicktext.setText("安装");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
						localVo.setLocalapkurl(Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						AppUtils.installApk(activity, Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						if (localVo.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
									localVo.getId(), localVo.getPackege());
						}
					} else {
						localVo.setDownload_state(DownState.FAIL);
						clicktext.setText("下载失败");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					dbManage.saveOrUpdate(localVo);

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					super.onLoading(total, current, isUploading);
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setLocalFileSize(current);
					localVo.setRemoteFileSize(total);
					localVo.setDownloadSpeed(current
							- localVo.getLastLocalFileSize());
					localVo.setLastLocalFileSize(current);
					localVo.setDownload_state(DownState.DOWNLOADING);
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("暂停");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
					click.setBackgroundResource(R.drawable.click_down_ing);
				}

				@Override
				public void onStart() {
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (localVo.getLastLocalFileSize() == 0) {
						localVo.setLastLocalFileSize(0);
						dbManage.saveOrUpdate(localVo);
					}
				}

			};

			// Like the other card Handlers, it reuses the callback declared above, so a download
			// started after the URL lookup reports to this row's button.
			final Handler handlerDown = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
					AppInfoVO localVo = dbManage.findById(msg.arg1);
					if (!appUrlResp.isPass()) {
						ToastUtil.showMsg(activity, "下载地址获取失败");
						localVo.setDownload_state(DownState.NOT);
						clicktext.setText("下载");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
						click.setBackgroundResource(R.drawable.click_down_not);
						dbManage.saveOrUpdate(localVo);
						return;
					}
					localVo.setAppurl(appUrlResp.getData());
					dbManage.saveOrUpdate(localVo);
					if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
						DownloadUtil.mapHandler.remove(localVo.getPackege());
					}
					DownloadUtil.download(localVo, activity, requestCallBack);

				}

			};
			final int download_state = infoVO.getDownload_state();
			final int download_install = infoVO.getDownload_install();

			// On a rebuilt row, an existing task only gets this row's callback. A missing task is
			// started afresh, and the label turns to 等待 if it stays unregistered.
			if (download_state == DownState.DOWNLOADING) {
				if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
					DownloadUtil.mapHandler.get(infoVO.getPackege())
							.setRequestCallBack(requestCallBack);
				} else {
					DownloadUtil.download(infoVO, activity, requestCallBack);
					if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
						clicktext.setText("等待");
						infoVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(infoVO);
					}
				}
			} else if (download_state == DownState.PAUSE) {
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.WAIT) {
				clicktext.setText("等待");
			} else if (download_state == DownState.DONE) {
				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.FAIL) {
				clicktext.setText("下载失败");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.INSTALLED) {
				clicktext.setText("打开");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
				click.setBackgroundResource(R.drawable.click_down_installed);
			} else {
				clicktext.setText("下载");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
				click.setBackgroundResource(R.drawable.click_down_not);
			}
			if (download_install == 2) {
				clicktext.setText("更新");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			}

			click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Same prompt gating as the other card types. Each dialog's flag is cached
					// only when its tips box is checked.
					if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_jf", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									if (MainActivity.ISAPPMARKET) {//应用市场
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
										activity.startActivity(intent);
									}
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					if (clicktext.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
							&& UStats.getUsageStatsList(activity).isEmpty()) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_qx", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
									activity.startActivity(intent);
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					downClick(infoVO, clicktext, click, handlerDown, requestCallBack);

				}
			});

		} else {
			// Default row, used for every type outside 2 to 9. It shows icon, name, download
			// count, size, description, certification icons and rank, plus a download button.
			layout = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.item_app1, null);

			// Background set in code on the root view, because a root inflated with a null parent
			// keeps no parent-dependent attributes. A name color set below replaces it.
			layout.setBackgroundResource(R.drawable.setting_click_bg);
			final TextView name = (TextView) layout.findViewById(R.id.item_app_name);

			final TextView num = (TextView) layout.findViewById(R.id.item_app_num);

			final TextView size = (TextView) layout.findViewById(R.id.item_app_size);

			final TextView content = (TextView) layout
					.findViewById(R.id.item_app_content);
			ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);
			final ImageView numLine = (ImageView) layout
					.findViewById(R.id.item_app_num_line);
			final RelativeLayout click = (RelativeLayout) layout
					.findViewById(R.id.item_app_click);
			final TextView clicktext = (TextView) layout
					.findViewById(R.id.item_app_click_text);

			final TextView rankView = (TextView) layout
					.findViewById(R.id.item_app_pm);
			final LinearLayout checkLayout = (LinearLayout) layout
					.findViewById(R.id.item_app_rz);
			final ImageView checkIcon1 = (ImageView) layout
					.findViewById(R.id.item_app_rz_icon1);
			final ImageView checkIcon2 = (ImageView) layout
					.findViewById(R.id.item_app_rz_icon2);
			imageLoader.displayImage(infoVO.getIco(), icon, options);
			name.setText(infoVO.getAppname() + "");
			// The download count is formatted by UnitUtil.convertNum, and 次下载 ("downloads") is
			// appended.
			num.setText(UnitUtil.convertNum(infoVO.getDownload()) + "次下载");
			size.setText(infoVO.getSize() + "");
			String resume = infoVO.getResume();
			if (StringUtil.isEmpty(resume)) {
				content.setText(infoVO.getIntro() + "");
			} else {
				content.setText(resume + "");
			}

			// Providing a name color also replaces the setting_click_bg background set above with
			// transparent, so a colored row does not show that drawable.
			if (StringUtil.isNotEmpty(infoVO.getOneColor())) {
				layout.setBackgroundColor(Color.TRANSPARENT);
				name.setTextColor(Color.parseColor(infoVO.getOneColor()));
			}

			// The second color applies to both the download count and the size text.
			if (StringUtil.isNotEmpty(infoVO.getTwoColor())) {
				num.setTextColor(Color.parseColor(infoVO.getTwoColor()));
				size.setTextColor(Color.parseColor(infoVO.getTwoColor()));
			}

			if (StringUtil.isNotEmpty(infoVO.getThreeColor())) {
				content.setTextColor(Color.parseColor(infoVO.getThreeColor()));
			}

			// checks is matched by substring. "12" shows both certification icons, "2" only the
			// second, and "3" makes the container visible with both icons hidden. An empty value
			// hides the whole container.
			String checks = infoVO.getChecks();
			if (StringUtil.isNotEmpty(checks)) {
				checkLayout.setVisibility(View.VISIBLE);
				if (checks.contains("1")) {
					checkIcon1.setVisibility(View.VISIBLE);
				} else {
					checkIcon1.setVisibility(View.GONE);
				}
				if (checks.contains("2")) {
					checkIcon2.setVisibility(View.VISIBLE);
				} else {
					checkIcon2.setVisibility(View.GONE);
				}
			} else {
				checkLayout.setVisibility(View.GONE);
			}

			// Ranks above 0 replace the download count and its divider with a badge. 1, 2 and 3
			// get their own medals, 4 to 9 the single-digit badge, 10 to 99 the two-digit badge,
			// and 100 or more the three-digit badge: 7, 42 and 150 land in those last three. A
			// rank of 0 or less shows the count instead.
			if (infoVO.getRank() > 0) {
				rankView.setVisibility(View.VISIBLE);
				rankView.setText(infoVO.getRank() + "");
				if (infoVO.getRank() == 1) {
					rankView.setBackgroundResource(R.drawable.ic_ranking_champion);
				} else if (infoVO.getRank() == 2) {
					rankView.setBackgroundResource(R.drawable.ic_ranking_second);
				} else if (infoVO.getRank() == 3) {
					rankView.setBackgroundResource(R.drawable.ic_ranking_third);
				} else if (infoVO.getRank() > 3 && infoVO.getRank() < 10) {
					rankView.setBackgroundResource(R.drawable.ic_ranking_unidigit);
				} else if (infoVO.getRank() > 9 && infoVO.getRank() < 100) {
					rankView.setBackgroundResource(R.drawable.ic_ranking_two_digit);
				} else {
					rankView.setBackgroundResource(R.drawable.ic_ranking_three_digit);
				}
				num.setVisibility(View.GONE);
				numLine.setVisibility(View.GONE);
			} else {
				rankView.setVisibility(View.GONE);
				num.setVisibility(View.VISIBLE);
				numLine.setVisibility(View.VISIBLE);
			}

			// The callback for the default row's button. Its success and 416 paths style the 安装
			// (install) label with CLICK_DOWN_INSTALLED and click_down_installed.
			final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setDownload_state(DownState.DONE);
					localVo.setLocalapkurl(arg0.result.getAbsolutePath());
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("安装");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
					click.setBackgroundResource(R.drawable.click_down_installed);
					dbManage.saveTempApp(localVo.getId(),
							localVo.getPackege(), 1);
					UpLogEngine.upLog(activity);
					AppUtils.installApk(activity, arg0.result.getAbsolutePath());
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (arg0.getExceptionCode() == 416) {
						localVo.setDownload_state(DownState.DONE);
						clicktext.setText("安装");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
						click.setBackgroundResource(R.drawable.click_down_installed);
						localVo.setLocalapkurl(Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						AppUtils.installApk(activity, Environment
								.getExternalStorageDirectory()
								+ "/pips/"
								+ localVo.getAppurl().substring(
										localVo.getAppurl().lastIndexOf("/") + 1));
						if (localVo.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
									localVo.getId(), localVo.getPackege());
						}
					} else {
						localVo.setDownload_state(DownState.FAIL);
						clicktext.setText("下载失败");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					dbManage.saveOrUpdate(localVo);

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					super.onLoading(total, current, isUploading);
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					localVo.setLocalFileSize(current);
					localVo.setRemoteFileSize(total);
					localVo.setDownloadSpeed(current
							- localVo.getLastLocalFileSize());
					localVo.setLastLocalFileSize(current);
					localVo.setDownload_state(DownState.DOWNLOADING);
					dbManage.saveOrUpdate(localVo);
					clicktext.setText("暂停");
					clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
					click.setBackgroundResource(R.drawable.click_down_ing);
				}

				@Override
				public void onStart() {
					AppInfoVO localVo = dbManage.findByPackageName(infoVO
							.getPackege());
					if (localVo.getLastLocalFileSize() == 0) {
						localVo.setLastLocalFileSize(0);
						dbManage.saveOrUpdate(localVo);
					}
				}

			};

			// Same URL handling as the card Handlers. A failed lookup puts the button back to 下载
			// with the CLICK_DOWN_NOT style.
			final Handler handlerDown = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
					AppInfoVO localVo = dbManage.findById(msg.arg1);
					if (!appUrlResp.isPass()) {
						ToastUtil.showMsg(activity, "下载地址获取失败");
						localVo.setDownload_state(DownState.NOT);
						clicktext.setText("下载");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
						click.setBackgroundResource(R.drawable.click_down_not);
						dbManage.saveOrUpdate(localVo);
						return;
					}
					localVo.setAppurl(appUrlResp.getData());
					dbManage.saveOrUpdate(localVo);

					if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
						DownloadUtil.mapHandler.remove(localVo.getPackege());
					}
					DownloadUtil.download(localVo, activity, requestCallBack);

				}

			};
			final int download_state = infoVO.getDownload_state();
			final int download_install = infoVO.getDownload_install();

			// The initial state is applied as in the cards. 等待 keeps the colors the layout
			// defines, because only the text is set.
			if (download_state == DownState.DOWNLOADING) {
				if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
					DownloadUtil.mapHandler.get(infoVO.getPackege())
							.setRequestCallBack(requestCallBack);
				} else {
					DownloadUtil.download(infoVO, activity, requestCallBack);
					if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
						clicktext.setText("等待");
						infoVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(infoVO);
					}
				}
			} else if (download_state == DownState.PAUSE) {
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.WAIT) {
				clicktext.setText("等待");
			} else if (download_state == DownState.DONE) {
				clicktext.setText("安装");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.FAIL) {
				clicktext.setText("下载失败");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			} else if (download_state == DownState.INSTALLED) {
				clicktext.setText("打开");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
				click.setBackgroundResource(R.drawable.click_down_installed);
			} else {
				clicktext.setText("下载");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
				click.setBackgroundResource(R.drawable.click_down_not);
			}
			if (download_install == 2) {
				clicktext.setText("更新");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
			}

			// The default row's button runs the same two optional prompts before downClick. Taps
			// elsewhere on the row reach the row listener attached after this branch.
			click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clicktext.getText().equals("下载") && BaseConstans.accountId == 0
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_jf", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									if (MainActivity.ISAPPMARKET) {//应用市场
										Intent intent = new Intent(activity, LoginActivity.class);
										activity.startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
										activity.startActivity(intent);
									}
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					if (clicktext.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
							&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
							&& UStats.getUsageStatsList(activity).isEmpty()) {
						final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
						dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(View v) {
								if (dialog.isTipsChecked()) {
									aCache.put("down_dialog_qx", "no", 604800);
								}
								if (v.getId() == R.id.dialog_confirm) {
									Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
									activity.startActivity(intent);
									dialog.dismissDialog();
								} else {
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									dialog.dismissDialog();
								}
							}
						});
						dialog.showDialog();
						return;
					}
					downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
				}
			});

		}
		// Attached after the type-specific branch, so every row type gets it. Taps that land on a
		// tile or button with its own listener do not reach it.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A record with id 0 opens nothing. Only records carrying an app id navigate to
				// the details screen; ad rows act through their own tile listeners.
				if (infoVO.getId() != 0) {
					startAty(infoVO);
				}
			}
		});

		return layout;
	}

	/**
	 * Carries out one tap on a card's download button. The action depends on the label and on the
	 * state stored in the database, not on the AppInfoVO snapshot. handlerDown receives the URL
	 * reply, and callBack is what any download started here reports to.
	 */
	void downClick(AppInfoVO recommendBean, final TextView clicktext,
			final RelativeLayout click, Handler handlerDown,
			RequestCallBack<File> callBack) {

		// The stored record is used without a null check, so one must exist for the package before
		// the tap. Its identity fields are then overwritten from the clicked record, while its
		// download state, local path and URL are kept.
		AppInfoVO localVo = dbManage.findByPackageName(recommendBean
				.getPackege());
		localVo.setId(recommendBean.getId());
		localVo.setAppname(recommendBean.getAppname());
		localVo.setIco(recommendBean.getIco());
		localVo.setPackege(recommendBean.getPackege());
		localVo.setSource(recommendBean.getSource());
		localVo.setStatus(recommendBean.getStatus());
		localVo.setSize(recommendBean.getSize());
		localVo.setVersion(recommendBean.getVersion());
		localVo.setVersionCode(recommendBean.getVersionCode());

		// The 打开 (open) label is checked before the stored state. A row showing open launches the
		// app even if the record says otherwise.
		if (clicktext.getText().equals("打开")) {
			AppinfoUtil.openApp(activity, localVo.getPackege());
			return;
		}

		final int download_state = localVo.getDownload_state();
		// Pausing: the label becomes 继续 and the record PAUSE. The task is cancelled but stays in
		// mapHandler, which is why the resume paths remove it before downloading again.
		if (download_state == DownState.DOWNLOADING) {
			clicktext.setText("继续");
			clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			click.setBackgroundResource(R.drawable.click_down_pause);
			localVo.setDownload_state(DownState.PAUSE);
			dbManage.saveOrUpdate(localVo);
			if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				DownloadUtil.mapHandler.get(localVo.getPackege()).cancel();
			}
		} else if (download_state == DownState.PAUSE) {
			// Resuming drops the cancelled task's registry entry first, so download() registers a
			// new one instead of finding the old one.
			if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				DownloadUtil.mapHandler.remove(localVo.getPackege());
			}
			DownloadUtil.download(localVo, activity, callBack);
			if (!DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				clicktext.setText("等待");
				localVo.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(localVo);
			}
		} else if (download_state == DownState.DONE) {
			// DONE installs from the saved path if the file still exists. If it is gone, the
			// record is deleted and the label is left unchanged, so the next tap reads whatever
			// the database returns for the package.
			if (FileUtil.IsExists(localVo.getLocalapkurl())) {
				AppUtils.installApk(activity, localVo.getLocalapkurl());
			} else {
				dbManage.delByPackageName(localVo.getPackege());
			}
		} else if (download_state == DownState.INSTALLED) {
			AppinfoUtil.openApp(activity, localVo.getPackege());
		} else if (StringUtil.isEmpty(localVo.getAppurl())) {
			clicktext.setText("等待");
			localVo.setDownload_state(DownState.WAIT);
			dbManage.saveOrUpdate(localVo);
			// Sends version, package, status, source, version code and id. The id comes back to
			// the Handler in msg.arg1.
			engine.getAppUrl(activity, handlerDown, localVo.getVersion(),
					localVo.getPackege(), localVo.getStatus(),
					localVo.getSource(), localVo.getVersionCode(),
					localVo.getId());
		} else {
			// All remaining states with a known URL (NOT, WAIT, FAIL, or any other value) start a
			// fresh download, after clearing any registry entry for the package.
			if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				DownloadUtil.mapHandler.remove(localVo.getPackege());
			}
			DownloadUtil.download(localVo, activity, callBack);
			if (!DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				clicktext.setText("等待");
				localVo.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(localVo);
			}
		}
	}

	/**
	 * Builds a leaderboard card for the first three apps in list. Any list shorter than three
	 * throws IndexOutOfBoundsException at list.get, and entries after the third are ignored. Each
	 * slot has its own callback, Handler and button listener. Unlike the viewItem rows, these
	 * update only the button text, never its colors.
	 */
	public LinearLayout bangdanItem(final List<AppInfoVO> list, int position) {
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.item_bangdan, null);

		final TextView name1 = (TextView) layout.findViewById(R.id.item_app_name_1);

		final TextView num1 = (TextView) layout.findViewById(R.id.item_app_num_1);

		ImageView icon1 = (ImageView) layout.findViewById(R.id.item_app_icon_1);
		final RelativeLayout click1 = (RelativeLayout) layout
				.findViewById(R.id.item_app_click_1);
		final TextView clicktext1 = (TextView) layout
				.findViewById(R.id.item_app_click_text_1);

		final TextView name2 = (TextView) layout.findViewById(R.id.item_app_name_2);

		final TextView num2 = (TextView) layout.findViewById(R.id.item_app_num_2);

		ImageView icon2 = (ImageView) layout.findViewById(R.id.item_app_icon_2);
		final RelativeLayout click2 = (RelativeLayout) layout
				.findViewById(R.id.item_app_click_2);
		final TextView clicktext2 = (TextView) layout
				.findViewById(R.id.item_app_click_text_2);

		final TextView name3 = (TextView) layout.findViewById(R.id.item_app_name_3);
		final TextView num3 = (TextView) layout.findViewById(R.id.item_app_num_3);
		ImageView icon3 = (ImageView) layout.findViewById(R.id.item_app_icon_3);
		final RelativeLayout click3 = (RelativeLayout) layout
				.findViewById(R.id.item_app_click_3);
		final TextView clicktext3 = (TextView) layout
				.findViewById(R.id.item_app_click_text_3);

		// Positions 0 to 3 pick a colored background; any other position keeps the background from
		// the item_bangdan layout.
		if (position == 0) {
			layout.setBackgroundResource(R.drawable.leaderboard_bg_blue);
		} else if (position == 1) {
			layout.setBackgroundResource(R.drawable.leaderboard_bg_orange);
		} else if (position == 2) {
			layout.setBackgroundResource(R.drawable.leaderboard_bg_green);
		} else if (position == 3) {
			layout.setBackgroundResource(R.drawable.leaderboard_bg_purple);
		}

		// Slot 1 is captured as final so its listeners and callbacks can read it after this method
		// returns.
		final AppInfoVO infoVO1 = list.get(0);

		imageLoader.displayImage(infoVO1.getIco(), icon1, options);

		name1.setText(infoVO1.getAppname() + "");
		num1.setText(UnitUtil.convertNum(infoVO1.getDownload()) + "次下载");

		// Like the viewItem callbacks, but it sets only clicktext1's text. The colors stay as the
		// layout defines them.
		final RequestCallBack<File> requestCallBack1 = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {

				AppInfoVO localVo = dbManage.findByPackageName(infoVO1.getPackege());
				localVo.setDownload_state(DownState.DONE);
				localVo.setLocalapkurl(arg0.result.getAbsolutePath());
				dbManage.saveOrUpdate(localVo);
				clicktext1.setText("安装");
				dbManage.saveTempApp(localVo.getId(),
						localVo.getPackege(), 1);
				UpLogEngine.upLog(activity);
				AppUtils.installApk(activity, arg0.result.getAbsolutePath());
				if (localVo.getDownwhile() == 1) {
					MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
							localVo.getId(), localVo.getPackege());
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				AppInfoVO localVo = dbManage.findByPackageName(infoVO1
						.getPackege());
				if (arg0.getExceptionCode() == 416) {
					localVo.setDownload_state(DownState.DONE);
					clicktext1.setText("安装");
					localVo.setLocalapkurl(Environment
							.getExternalStorageDirectory()
							+ "/pips/"
							+ localVo.getAppurl().substring(
									localVo.getAppurl().lastIndexOf("/") + 1));
					AppUtils.installApk(activity, Environment
							.getExternalStorageDirectory()
							+ "/pips/"
							+ localVo.getAppurl().substring(
									localVo.getAppurl().lastIndexOf("/") + 1));
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}
				} else {
					localVo.setDownload_state(DownState.FAIL);
					clicktext1.setText("下载失败");
				}
				dbManage.saveOrUpdate(localVo);

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				super.onLoading(total, current, isUploading);
				AppInfoVO localVo = dbManage.findByPackageName(infoVO1.getPackege());
				localVo.setLocalFileSize(current);
				localVo.setRemoteFileSize(total);
				localVo.setDownloadSpeed(current - localVo.getLastLocalFileSize());
				localVo.setLastLocalFileSize(current);
				localVo.setDownload_state(DownState.DOWNLOADING);
				dbManage.saveOrUpdate(localVo);
				clicktext1.setText("暂停");
			}

			@Override
			public void onStart() {
				AppInfoVO localVo = dbManage.findByPackageName(infoVO1.getPackege());
				if (localVo.getLastLocalFileSize() == 0) {
					localVo.setLastLocalFileSize(0);
					dbManage.saveOrUpdate(localVo);
				}
			}

		};

		// Bound to slot 1: clicktext1 and requestCallBack1. bangdanDownClick passes it to
		// engine.getAppUrl.
		final Handler handlerDown1 = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
				AppInfoVO localVo = dbManage.findById(msg.arg1);
				if (!appUrlResp.isPass()) {
					ToastUtil.showMsg(activity, "下载地址获取失败");
					localVo.setDownload_state(DownState.NOT);
					clicktext1.setText("下载");
					dbManage.saveOrUpdate(localVo);
					return;
				}
				localVo.setAppurl(appUrlResp.getData());
				dbManage.saveOrUpdate(localVo);
				if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
					DownloadUtil.mapHandler.remove(localVo.getPackege());
				}
				DownloadUtil.download(localVo, activity, requestCallBack1);

			}

		};
		final int download_state1 = infoVO1.getDownload_state();
		final int download_install1 = infoVO1.getDownload_install();

		// The slot's initial label uses the same state mapping and the same rebind-or-restart rule
		// for running downloads as viewItem.
		if (download_state1 == DownState.DOWNLOADING) {
			if (DownloadUtil.mapHandler.containsKey(infoVO1.getPackege())) {
				DownloadUtil.mapHandler.get(infoVO1.getPackege()).setRequestCallBack(
						requestCallBack1);
			} else {
				DownloadUtil.download(infoVO1, activity, requestCallBack1);
				if (!DownloadUtil.mapHandler.containsKey(infoVO1.getPackege())) {
					clicktext1.setText("等待");
					infoVO1.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(infoVO1);
				}
			}
		} else if (download_state1 == DownState.PAUSE) {
			clicktext1.setText("继续");
		} else if (download_state1 == DownState.WAIT) {
			clicktext1.setText("等待");
		} else if (download_state1 == DownState.DONE) {
			clicktext1.setText("安装");
		} else if (download_state1 == DownState.FAIL) {
			clicktext1.setText("下载失败");
		} else if (download_state1 == DownState.INSTALLED) {
			clicktext1.setText("打开");
		} else {
			clicktext1.setText("下载");
		}
		if (download_install1 == 2) {
			clicktext1.setText("更新");
		}

		// Declining the login prompt goes through downClick, which also restyles click1 when
		// pausing or failing a URL lookup. Declining the usage prompt, or having no prompt, goes
		// through bangdanDownClick, which changes only the text.
		click1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clicktext1.getText().equals("下载") && BaseConstans.accountId == 0
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
					final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								aCache.put("down_dialog_jf", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								if (MainActivity.ISAPPMARKET) {//应用市场
									Intent intent = new Intent(activity, LoginActivity.class);
									activity.startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
									activity.startActivity(intent);
								}
								dialog.dismissDialog();
							} else {
								downClick(infoVO1, clicktext1, click1, handlerDown1, requestCallBack1);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				}
				if (clicktext1.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
						&& UStats.getUsageStatsList(activity).isEmpty()) {
					final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								aCache.put("down_dialog_qx", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
								activity.startActivity(intent);
								dialog.dismissDialog();
							} else {
								bangdanDownClick(infoVO1, clicktext1, click1, handlerDown1, requestCallBack1);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				}
				bangdanDownClick(infoVO1, clicktext1, click1, handlerDown1, requestCallBack1);
			}
		});

		// The icon, name and count each open the details screen without the id check that
		// viewItem's row listener applies.
		icon1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO1);
			}
		});

		name1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO1);
			}
		});

		num1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO1);
			}
		});

		// Slot 2, wired like slot 1 to its own views, callback and Handler.
		final AppInfoVO infoVO2 = list.get(1);

		imageLoader.displayImage(infoVO2.getIco(), icon2, options);

		name2.setText(infoVO2.getAppname() + "");
		num2.setText(UnitUtil.convertNum(infoVO2.getDownload()) + "次下载");

		// Writes progress for the second app's package; only clicktext2 changes on screen.
		final RequestCallBack<File> requestCallBack2 = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {

				AppInfoVO localVo = dbManage.findByPackageName(infoVO2.getPackege());
				localVo.setDownload_state(DownState.DONE);
				localVo.setLocalapkurl(arg0.result.getAbsolutePath());
				dbManage.saveOrUpdate(localVo);
				clicktext2.setText("安装");
				dbManage.saveTempApp(localVo.getId(),
						localVo.getPackege(), 1);
				UpLogEngine.upLog(activity);
				AppUtils.installApk(activity, arg0.result.getAbsolutePath());
				if (localVo.getDownwhile() == 1) {
					MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
							localVo.getId(), localVo.getPackege());
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				AppInfoVO localVo = dbManage.findByPackageName(infoVO2
						.getPackege());
				if (arg0.getExceptionCode() == 416) {
					localVo.setDownload_state(DownState.DONE);
					clicktext2.setText("安装");
					localVo.setLocalapkurl(Environment
							.getExternalStorageDirectory()
							+ "/pips/"
							+ localVo.getAppurl().substring(
									localVo.getAppurl().lastIndexOf("/") + 1));
					AppUtils.installApk(activity, Environment
							.getExternalStorageDirectory()
							+ "/pips/"
							+ localVo.getAppurl().substring(
									localVo.getAppurl().lastIndexOf("/") + 1));
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}
				} else {
					localVo.setDownload_state(DownState.FAIL);
					clicktext2.setText("下载失败");
				}
				dbManage.saveOrUpdate(localVo);

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				super.onLoading(total, current, isUploading);
				AppInfoVO localVo = dbManage.findByPackageName(infoVO2.getPackege());
				localVo.setLocalFileSize(current);
				localVo.setRemoteFileSize(total);
				localVo.setDownloadSpeed(current - localVo.getLastLocalFileSize());
				localVo.setLastLocalFileSize(current);
				localVo.setDownload_state(DownState.DOWNLOADING);
				dbManage.saveOrUpdate(localVo);
				clicktext2.setText("暂停");
			}

			@Override
			public void onStart() {
				AppInfoVO localVo = dbManage.findByPackageName(infoVO2.getPackege());
				if (localVo.getLastLocalFileSize() == 0) {
					localVo.setLastLocalFileSize(0);
					dbManage.saveOrUpdate(localVo);
				}
			}

		};

		// Slot 2's Handler; its failure path restores the 下载 label without any color change.
		final Handler handlerDown2 = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
				AppInfoVO localVo = dbManage.findById(msg.arg1);
				if (!appUrlResp.isPass()) {
					ToastUtil.showMsg(activity, "下载地址获取失败");
					localVo.setDownload_state(DownState.NOT);
					clicktext2.setText("下载");
					dbManage.saveOrUpdate(localVo);
					return;
				}
				localVo.setAppurl(appUrlResp.getData());
				dbManage.saveOrUpdate(localVo);
				if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
					DownloadUtil.mapHandler.remove(localVo.getPackege());
				}
				DownloadUtil.download(localVo, activity, requestCallBack2);

			}

		};
		final int download_state2 = infoVO2.getDownload_state();
		final int download_install2 = infoVO2.getDownload_install();

		if (download_state2 == DownState.DOWNLOADING) {
			if (DownloadUtil.mapHandler.containsKey(infoVO2.getPackege())) {
				DownloadUtil.mapHandler.get(infoVO2.getPackege()).setRequestCallBack(
						requestCallBack2);
			} else {
				DownloadUtil.download(infoVO2, activity, requestCallBack2);
				if (!DownloadUtil.mapHandler.containsKey(infoVO2.getPackege())) {
					clicktext2.setText("等待");
					infoVO2.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(infoVO2);
				}
			}
		} else if (download_state2 == DownState.PAUSE) {
			clicktext2.setText("继续");
		} else if (download_state2 == DownState.WAIT) {
			clicktext2.setText("等待");
		} else if (download_state2 == DownState.DONE) {
			clicktext2.setText("安装");
		} else if (download_state2 == DownState.FAIL) {
			clicktext2.setText("下载失败");
		} else if (download_state2 == DownState.INSTALLED) {
			clicktext2.setText("打开");
		} else {
			clicktext2.setText("下载");
		}
		if (download_install2 == 2) {
			clicktext2.setText("更新");
		}

		// Same prompt logic as slot 1, with the same split between downClick on the login prompt
		// and bangdanDownClick elsewhere.
		click2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clicktext2.getText().equals("下载") && BaseConstans.accountId == 0
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
					final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								aCache.put("down_dialog_jf", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								if (MainActivity.ISAPPMARKET) {//应用市场
									Intent intent = new Intent(activity, LoginActivity.class);
									activity.startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
									activity.startActivity(intent);
								}
								dialog.dismissDialog();
							} else {
								downClick(infoVO2, clicktext2, click2, handlerDown2, requestCallBack2);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				}
				if (clicktext2.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
						&& UStats.getUsageStatsList(activity).isEmpty()) {
					final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								aCache.put("down_dialog_qx", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
								activity.startActivity(intent);
								dialog.dismissDialog();
							} else {
								bangdanDownClick(infoVO2, clicktext2, click2, handlerDown2, requestCallBack2);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				}
				bangdanDownClick(infoVO2, clicktext2, click2, handlerDown2, requestCallBack2);
			}
		});

		// Navigation from the second slot's icon, name and count all goes through startAty with
		// infoVO2.
		icon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO2);
			}
		});

		name2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO2);
			}
		});

		num2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO2);
			}
		});

		// Slot 3, the last entry read from the list.
		final AppInfoVO infoVO3 = list.get(2);

		imageLoader.displayImage(infoVO3.getIco(), icon3, options);

		name3.setText(infoVO3.getAppname() + "");
		num3.setText(UnitUtil.convertNum(infoVO3.getDownload()) + "次下载");

		// Third slot's callback; a 416 reply marks DONE and installs from the /pips/ path like the
		// other slots.
		final RequestCallBack<File> requestCallBack3 = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {

				AppInfoVO localVo = dbManage.findByPackageName(infoVO3.getPackege());
				localVo.setDownload_state(DownState.DONE);
				localVo.setLocalapkurl(arg0.result.getAbsolutePath());
				dbManage.saveOrUpdate(localVo);
				clicktext3.setText("安装");
				dbManage.saveTempApp(localVo.getId(),
						localVo.getPackege(), 1);
				UpLogEngine.upLog(activity);
				AppUtils.installApk(activity, arg0.result.getAbsolutePath());
				if (localVo.getDownwhile() == 1) {
					MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
							localVo.getId(), localVo.getPackege());
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				AppInfoVO localVo = dbManage.findByPackageName(infoVO3
						.getPackege());
				if (arg0.getExceptionCode() == 416) {
					localVo.setDownload_state(DownState.DONE);
					clicktext3.setText("安装");
					localVo.setLocalapkurl(Environment
							.getExternalStorageDirectory()
							+ "/pips/"
							+ localVo.getAppurl().substring(
									localVo.getAppurl().lastIndexOf("/") + 1));
					AppUtils.installApk(activity, Environment
							.getExternalStorageDirectory()
							+ "/pips/"
							+ localVo.getAppurl().substring(
									localVo.getAppurl().lastIndexOf("/") + 1));
					if (localVo.getDownwhile() == 1) {
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId,
								localVo.getId(), localVo.getPackege());
					}
				} else {
					localVo.setDownload_state(DownState.FAIL);
					clicktext3.setText("下载失败");
				}
				dbManage.saveOrUpdate(localVo);

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				super.onLoading(total, current, isUploading);
				AppInfoVO localVo = dbManage.findByPackageName(infoVO3.getPackege());
				localVo.setLocalFileSize(current);
				localVo.setRemoteFileSize(total);
				localVo.setDownloadSpeed(current - localVo.getLastLocalFileSize());
				localVo.setLastLocalFileSize(current);
				localVo.setDownload_state(DownState.DOWNLOADING);
				dbManage.saveOrUpdate(localVo);
				clicktext3.setText("暂停");
			}

			@Override
			public void onStart() {
				AppInfoVO localVo = dbManage.findByPackageName(infoVO3.getPackege());
				if (localVo.getLastLocalFileSize() == 0) {
					localVo.setLastLocalFileSize(0);
					dbManage.saveOrUpdate(localVo);
				}
			}

		};

		// Slot 3's Handler; it starts DownloadUtil.download with requestCallBack3 once a URL
		// arrives.
		final Handler handlerDown3 = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
				AppInfoVO localVo = dbManage.findById(msg.arg1);
				if (!appUrlResp.isPass()) {
					ToastUtil.showMsg(activity, "下载地址获取失败");
					localVo.setDownload_state(DownState.NOT);
					clicktext3.setText("下载");
					dbManage.saveOrUpdate(localVo);
					return;
				}
				localVo.setAppurl(appUrlResp.getData());
				dbManage.saveOrUpdate(localVo);
				if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
					DownloadUtil.mapHandler.remove(localVo.getPackege());
				}
				DownloadUtil.download(localVo, activity, requestCallBack3);

			}

		};
		final int download_state3 = infoVO3.getDownload_state();
		final int download_install3 = infoVO3.getDownload_install();

		if (download_state3 == DownState.DOWNLOADING) {
			if (DownloadUtil.mapHandler.containsKey(infoVO3.getPackege())) {
				DownloadUtil.mapHandler.get(infoVO3.getPackege()).setRequestCallBack(
						requestCallBack3);
			} else {
				DownloadUtil.download(infoVO3, activity, requestCallBack3);
				if (!DownloadUtil.mapHandler.containsKey(infoVO3.getPackege())) {
					clicktext3.setText("等待");
					infoVO3.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(infoVO3);
				}
			}
		} else if (download_state3 == DownState.PAUSE) {
			clicktext3.setText("继续");
		} else if (download_state3 == DownState.WAIT) {
			clicktext3.setText("等待");
		} else if (download_state3 == DownState.DONE) {
			clicktext3.setText("安装");
		} else if (download_state3 == DownState.FAIL) {
			clicktext3.setText("下载失败");
		} else if (download_state3 == DownState.INSTALLED) {
			clicktext3.setText("打开");
		} else {
			clicktext3.setText("下载");
		}
		if (download_install3 == 2) {
			clicktext3.setText("更新");
		}

		// Same two prompts for the third slot's button, both checked against clicktext3's current
		// text.
		click3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clicktext3.getText().equals("下载") && BaseConstans.accountId == 0
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_jf"))) {
					final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_JF);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								aCache.put("down_dialog_jf", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								if (MainActivity.ISAPPMARKET) {//应用市场
									Intent intent = new Intent(activity, LoginActivity.class);
									activity.startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClassName(activity, "com.zc.jxcrtech.android.activity.LoginActivity");
									activity.startActivity(intent);
								}
								dialog.dismissDialog();
							} else {
								downClick(infoVO3, clicktext3, click3, handlerDown3, requestCallBack3);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				}
				if (clicktext3.getText().equals("下载") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
						&& StringUtil.isEmpty(aCache.getAsString("down_dialog_qx"))
						&& UStats.getUsageStatsList(activity).isEmpty()) {
					final PromptDialog dialog = new PromptDialog(activity, PromptDialog.TYPE_QUANXIAN);
					dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(View v) {
							if (dialog.isTipsChecked()) {
								aCache.put("down_dialog_qx", "no", 604800);
							}
							if (v.getId() == R.id.dialog_confirm) {
								Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
								activity.startActivity(intent);
								dialog.dismissDialog();
							} else {
								bangdanDownClick(infoVO3, clicktext3, click3, handlerDown3, requestCallBack3);
								dialog.dismissDialog();
							}
						}
					});
					dialog.showDialog();
					return;
				}
				bangdanDownClick(infoVO3, clicktext3, click3, handlerDown3, requestCallBack3);
			}
		});

		// Third slot's navigation listeners, all calling startAty(infoVO3).
		icon3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO3);
			}
		});

		name3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO3);
			}
		});

		num3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAty(infoVO3);
			}
		});

		// The returned card carries no row-level click listener; navigation happens only from the
		// icon, name and count views.
		return layout;
	}

	/**
	 * Opens the details screen for an app. The id is sent as a String under sid (id 125 becomes
	 * "125"), together with the package under packege; no sign or local extras are sent.
	 */
	protected void startAty(AppInfoVO localVo) {
		Intent intent = new Intent();
		intent.setClass(activity, AppDetailsActivity.class);
		intent.putExtra("sid", localVo.getId() + "");
		intent.putExtra("packege", localVo.getPackege());
		activity.startActivity(intent);
	}

	/**
	 * Same decision logic as downClick, but it changes only the label text and leaves the button's
	 * colors and background alone. Used by bangdanItem's button paths.
	 */
	void bangdanDownClick(AppInfoVO recommendBean, final TextView clicktext,
			final RelativeLayout click, Handler handler,
			RequestCallBack<File> callBack) {

		AppInfoVO localVo = dbManage.findByPackageName(recommendBean
				.getPackege());
		localVo.setId(recommendBean.getId());
		localVo.setAppname(recommendBean.getAppname());
		localVo.setIco(recommendBean.getIco());
		localVo.setPackege(recommendBean.getPackege());
		localVo.setSource(recommendBean.getSource());
		localVo.setStatus(recommendBean.getStatus());
		localVo.setSize(recommendBean.getSize());
		localVo.setVersion(recommendBean.getVersion());
		localVo.setVersionCode(recommendBean.getVersionCode());

		// Only the 打开 label short-circuits here. 更新 and the other labels fall through to the
		// stored-state checks below.
		if (clicktext.getText().equals("打开")) {
			AppinfoUtil.openApp(activity, localVo.getPackege());
			return;
		}

		final int download_state = localVo.getDownload_state();
		// Pauses by cancelling the registered task and saving PAUSE. The entry remains in
		// mapHandler until a resume removes it.
		if (download_state == DownState.DOWNLOADING) {
			clicktext.setText("继续");
			localVo.setDownload_state(DownState.PAUSE);
			dbManage.saveOrUpdate(localVo);
			if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				DownloadUtil.mapHandler.get(localVo.getPackege()).cancel();
			}
		} else if (download_state == DownState.PAUSE) {
			if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				DownloadUtil.mapHandler.remove(localVo.getPackege());
			}
			DownloadUtil.download(localVo, activity, callBack);
			if (!DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				clicktext.setText("等待");
				localVo.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(localVo);
			}
		} else if (download_state == DownState.DONE) {
			// Installs again from the saved path, or deletes the record when the file no longer
			// exists.
			if (FileUtil.IsExists(localVo.getLocalapkurl())) {
				AppUtils.installApk(activity, localVo.getLocalapkurl());
			} else {
				dbManage.delByPackageName(localVo.getPackege());
			}
		} else if (download_state == DownState.INSTALLED) {
			AppinfoUtil.openApp(activity, localVo.getPackege());
		} else if (StringUtil.isEmpty(localVo.getAppurl())) {
			clicktext.setText("等待");
			localVo.setDownload_state(DownState.WAIT);
			dbManage.saveOrUpdate(localVo);
			engine.getAppUrl(activity, handler, localVo.getVersion(),
					localVo.getPackege(), localVo.getStatus(),
					localVo.getSource(), localVo.getVersionCode(),
					localVo.getId());
		} else {
			// With a URL present, any other state restarts the download. The slot shows 等待 only
			// when no task was registered for the package afterwards.
			if (DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				DownloadUtil.mapHandler.remove(localVo.getPackege());
			}
			DownloadUtil.download(localVo, activity, callBack);
			if (!DownloadUtil.mapHandler.containsKey(localVo.getPackege())) {
				clicktext.setText("等待");
				localVo.setDownload_state(DownState.WAIT);
				dbManage.saveOrUpdate(localVo);
			}
		}
	}
}
