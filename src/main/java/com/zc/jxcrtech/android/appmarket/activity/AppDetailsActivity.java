/*
 * Shows the detail screen for one store app and drives its download, install and open button.
 * onCreate reads the app keys from the launching Intent, sets up the views, seeds a local table of
 * installed non-system packages on first run, and asks AppEngine for the details; the result comes
 * back to the main-thread Handler, which fills the header, builds the three tab pages and wires
 * the action button. The button's label doubles as its state and is kept in step with the download
 * record in DBManage and the shared handler map in DownloadUtil. onRestart rebuilds the button
 * from the saved record, and onDestroy swaps in another callback for any download this screen was
 * following.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;
import com.zc.jxcrtech.android.appmarket.fragment.AppCommentFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AppIntroduceFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AppRecommendFrament;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyHttpUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.utils.ShareUtil;
import com.zc.jxcrtech.android.appmarket.utils.UStats;
import com.zc.jxcrtech.android.appmarket.utils.UnitUtil;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog.OnDialogButtonClickListener;
import com.zc.jxcrtech.android.appmarket.view.ScoreWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zc.android.utils.AppUtils;
import zc.android.utils.DensityUtil;
import zc.android.utils.FileUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

/**
 * Activity for one app's details; its two radio-group and pager listeners keep the tab strip and
 * the ViewPager in step, and it handles the title-bar and retry clicks itself.
 */
public class AppDetailsActivity extends BaseFragentActivity implements OnCheckedChangeListener,OnClickListener{
	private static final String TAG = "AppDetailsActivity";
	private RelativeLayout title_rel;
	private RelativeLayout detail_layout;
	private RelativeLayout share_l;
	private RelativeLayout down_l;
	private TextView downNum;
	private RelativeLayout back_layout;
	private RelativeLayout load_layout;
	private ImageView load_pic;
	private TextView load_text;
	private TextView titleTv;
	/**
	 * 推荐应用
	 */
	private ArrayList<AppInfoVO> list;
	private SystemBarTintManager mTintManager;
	private LinearLayout app_details_imgs;
	private RelativeLayout app_details_qw;
	private RelativeLayout click;
	private ImageView app_details_img1;
	private ImageView app_details_img2;
	private ImageView app_details_img3;
	private ImageView app_details_img4;
	private TextView appName;
	private TextView appNum;
	private TextView clicktext;
	private ImageView appIcon;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton rB_introduce;
	private RadioButton rB_recommend;
	private RadioButton rB_comment;
	/**
	 * 应用stid
	 */
	private int sid;
	/**
	 * 应用包名
	 */
	private String packege;
	/**
	 * Passed unchanged from the Intent extras to AppEngine.getAppDetail, together with local.
	 */
	private String sign;
	private String local;
	/**
	 * 应用评论总数
	 */
	public static int commentNum;
	/**
	 * 广播
	 */
	private ReceiverHandler re;
	/**
	 * appdetail数据
	 */
	private AppInfoVO infoVO;
	/**
	 * 接收应用数据
	 */
	private AppEngine engine;
	/**
	 * Image options for the icon: default drawable while loading or for an empty URI, corners
	 * rounded by 12dp, RGB_565 bitmaps, cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Animation load_animation;
	/**
	 * Linear so the loading spinner turns at a constant speed through each one-second turn.
	 */
	private final Interpolator ANIMATION_INTERPOLATOR= new LinearInterpolator();
	/**
	 * 数据库
	 */
	private DBManage dbManage;
	
	/*
	 * 判断是否提示过积分
	 */
	private ACache aCache;
	/**
	 * Used only in onCreate to find out whether the AllApp table exists and to seed it.
	 */
	private DbUtils dbUtils;
	/**
	 * Builds the screen and starts the detail request. The sid extra must be a decimal integer
	 * string, since Integer.parseInt throws on null or non-numeric input. The receiver is
	 * registered here and unregistered in onDestroy, so the two calls must stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_details_amt);
		mTintManager = new SystemBarTintManager(this);
		// enable status bar tint
		mTintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		mTintManager.setNavigationBarTintEnabled(false);
		mTintManager.setTintColor(ColorConstans.ACTIONBAR_BLACK);
		title_rel = (RelativeLayout) findViewById(R.id.title_rel);
		back_layout = (RelativeLayout) findViewById(R.id.title_rel_back);
		load_layout = (RelativeLayout) findViewById(R.id.load_rel);
		detail_layout = (RelativeLayout) findViewById(R.id.title_rel_detail);
		share_l = (RelativeLayout) findViewById(R.id.title_rel_detail_1);
		down_l = (RelativeLayout) findViewById(R.id.title_rel_detail_2);
		load_pic = (ImageView) findViewById(R.id.loading_pic);
		load_text = (TextView) findViewById(R.id.loading_text);
		titleTv = (TextView) findViewById(R.id.title_rel_back_tv);
		downNum = (TextView) findViewById(R.id.title_rel_detail_down_num);
		title_rel.setBackgroundColor(ColorConstans.ACTIONBAR_BLACK);
		title_rel.setVisibility(View.VISIBLE);
		back_layout.setVisibility(View.VISIBLE);
		detail_layout.setVisibility(View.VISIBLE);
		titleTv.setText("应用详情");
		share_l.setOnClickListener(this);
		down_l.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		load_layout.setOnClickListener(this);
		app_details_imgs = (LinearLayout) findViewById(R.id.app_details_imgs);
		app_details_qw = (RelativeLayout) findViewById(R.id.app_details_qw);
		click = (RelativeLayout) findViewById(R.id.app_details_click);
		app_details_img1 = (ImageView) findViewById(R.id.app_details_img1);
		app_details_img2 = (ImageView) findViewById(R.id.app_details_img2);
		app_details_img3 = (ImageView) findViewById(R.id.app_details_img3);
		app_details_img4 = (ImageView) findViewById(R.id.app_details_img4);
		appName = (TextView) findViewById(R.id.app_details_name);
		appNum = (TextView) findViewById(R.id.app_details_num);
		clicktext = (TextView) findViewById(R.id.app_details_click_text);
		appIcon = (ImageView) findViewById(R.id.app_details_icon);
		viewPager = (ViewPager) findViewById(R.id.app_details_pager);
		radioGroup = (RadioGroup) findViewById(R.id.app_details_rg);
		rB_introduce = (RadioButton) findViewById(R.id.app_details_rb1);
		rB_recommend = (RadioButton) findViewById(R.id.app_details_rb2);
		rB_comment = (RadioButton) findViewById(R.id.app_details_rb3);
		radioGroup.setOnCheckedChangeListener(this);
		rB_introduce.setChecked(true);
		sid = Integer.parseInt(getIntent().getStringExtra("sid"));
		packege = getIntent().getStringExtra("packege");
		sign = getIntent().getStringExtra("sign");
		local = getIntent().getStringExtra("local");
		engine = new AppEngine();
		dbManage = new DBManage(this);
		re = new ReceiverHandler(this);
		re.registerAction("com.zc.jxcrtech.android.appmarket.comment_add");
		re.registerAction("com.zc.jxcrtech.android.appmarket.downnum.change");
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_app_default)
				.showImageForEmptyUri(R.drawable.ic_app_default)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(this, 12)))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		imageLoader.displayImage("",appIcon,options);
		// The spinner is shown before the request goes out; the Handler hides it on success, and
		// failedLoad swaps it for the retry image.
		loadingAnim();
		dbUtils = DbUtils.create(this, getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME, 2, null);
		aCache = ACache.get(this);
		// Runs only when the AllApp table is missing: each installed package that AppUtils does
		// not report as a system app is saved as a row holding just its package name. A
		// DbException stops the seeding partway and is ignored, and init still runs.
		try {
			if (!dbUtils.tableIsExist(AllApp.class)) {
				List<PackageInfo> infos = AppUtils.InstalledAppsFeiSys(this);
				for (int i = 0; i < infos.size(); i++) {
					if (!AppUtils.isSystemApplication(this, infos.get(i).packageName)) {
						AllApp all = new AllApp();
						all.packageName = infos.get(i).packageName;
						dbUtils.save(all);
					}
				}
			}
		} catch (DbException e) {
		}
		init();
	}
	/**
	 * Created on the main thread when the activity is built, so handleMessage can touch views
	 * directly. It expects msg.obj to be an AppDataResp from AppEngine.getAppDetail.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A failed response (isPass false) skips all the setup below and shows the retry
			// screen, which leaves infoVO, list and the pager adapter unset.
			final AppDataResp resp = (AppDataResp)msg.obj;
			if (resp.isPass()) {
				loadingFinish();
				// AppinfoUtil.inspect merges the server data with local state; its download_state
				// and download_install then drive the button label chosen further down.
				infoVO = AppinfoUtil.inspect(resp.getData(),AppDetailsActivity.this);
				list = resp.getApps();
				// packege is replaced with the server's value here, so onRestart and onDestroy use
				// the resolved package even when the Intent sent a different one.
				packege = infoVO.getPackege();
				appName.setText(infoVO.getAppname()+"");
				appNum.setText(UnitUtil.convertNum(infoVO.getDownload())+"次下载 | "+infoVO.getSize());
				commentNum = infoVO.getCommentTotal();
				rB_comment.setText("评论("+commentNum+")");
				imageLoader.displayImage(infoVO.getIco(),appIcon,options);
				// checks is searched for the digits 1 to 4 as substrings, each showing or hiding
				// its own badge. For "1,3" badges 1 and 3 are shown and 2 and 4 hidden; "12" would
				// match both 1 and 2.
				if (StringUtil.isNotEmpty(infoVO.getChecks())) {
					app_details_imgs.setVisibility(View.VISIBLE);
					app_details_qw.setVisibility(View.VISIBLE);
					if (infoVO.getChecks().contains("1")) {
						app_details_img1.setVisibility(View.VISIBLE);
					}else{
						app_details_img1.setVisibility(View.GONE);
					}
					if (infoVO.getChecks().contains("2")) {
						app_details_img2.setVisibility(View.VISIBLE);
					}else{
						app_details_img2.setVisibility(View.GONE);
					}
					if (infoVO.getChecks().contains("3")) {
						app_details_img3.setVisibility(View.VISIBLE);
					}else{
						app_details_img3.setVisibility(View.GONE);
					}
					if (infoVO.getChecks().contains("4")) {
						app_details_img4.setVisibility(View.VISIBLE);
					}else{
						app_details_img4.setVisibility(View.GONE);
					}
				}else{
					app_details_imgs.setVisibility(View.INVISIBLE);
					app_details_qw.setVisibility(View.VISIBLE);
				}
				// A positive score is shown in a ScoreWindowManager overlay, which a fresh Handler
				// removes 2000 ms later.
				int iScore = resp.getiScore();
				if (iScore > 0) {
					final ScoreWindowManager scoreManager = new ScoreWindowManager(AppDetailsActivity.this);
					scoreManager.addScore(iScore+"");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scoreManager.removeScore();
						}
					}, 2000);
				}
				// Download callback bound to this screen. Each event reloads the record by package
				// name, updates it and saves it back, then sets the button label to match, so the
				// stored state and the label change together.
				final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						AppInfoVO  temp = dbManage.findByPackageName(infoVO.getPackege());
						temp.setDownload_state(DownState.DONE);
						temp.setLocalapkurl(arg0.result.getAbsolutePath());
						dbManage.saveOrUpdate(temp);
						clicktext.setText("安装");
						click.setBackgroundResource(R.drawable.click_down_pause2);
						dbManage.saveTempApp(temp.getId(), temp.getPackege(), 1);
						UpLogEngine.upLog(AppDetailsActivity.this);
						// The APK path comes from the finished file itself; a download flag of 1
						// also reports the completed download for the current account.
						AppUtils.installApk(AppDetailsActivity.this,arg0.result.getAbsolutePath());
						if (temp.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId, temp.getId(), temp.getPackege());
						}
					}

					// The code treats HTTP status 416 as a file already complete on disk. It
					// rebuilds the local path from external storage, "/pips/" and the last URL
					// segment (for a URL ending in a/b/c.apk the file is .../pips/c.apk) and
					// installs it. Any other failure marks the record FAIL. Both branches save the
					// record afterwards.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppInfoVO  temp = dbManage.findByPackageName(infoVO.getPackege());
						if (arg0.getExceptionCode() == 416) {
							temp.setDownload_state(DownState.DONE);
							clicktext.setText("安装");
							click.setBackgroundResource(R.drawable.click_down_pause2);
							temp.setLocalapkurl(Environment.getExternalStorageDirectory()+"/pips/"+temp.getAppurl().substring(temp.getAppurl().lastIndexOf("/")+1));
							AppUtils.installApk(AppDetailsActivity.this,Environment.getExternalStorageDirectory()+"/pips/"+temp.getAppurl().substring(temp.getAppurl().lastIndexOf("/")+ 1));
							if (temp.getDownwhile() == 1) {
								MyHttpUtil.sendDownfinsh(BaseConstans.accountId, temp.getId(), temp.getPackege());
							}
						}else{
							temp.setDownload_state(DownState.FAIL);
							clicktext.setText("下载失败");
							click.setBackgroundResource(R.drawable.click_down_pause2);
						}
						dbManage.saveOrUpdate(temp);
					}
					// Speed is the byte gain since the last progress call. If the last stored size
					// was 1000 and current is 1500, the speed saved is 500 and the last size
					// becomes 1500 for the next call.
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						super.onLoading(total, current, isUploading);
						AppInfoVO  temp = dbManage.findByPackageName(infoVO.getPackege());
						temp.setLocalFileSize(current);
						temp.setRemoteFileSize(total);
						temp.setDownloadSpeed(current-temp.getLastLocalFileSize());
						temp.setLastLocalFileSize(current);
						temp.setDownload_state(DownState.DOWNLOADING);
						dbManage.saveOrUpdate(temp);
						clicktext.setText("暂停");
						click.setBackgroundResource(R.drawable.click_down_ing2);
					}
					@Override
					public void onStart() {
						AppInfoVO  temp = dbManage.findByPackageName(infoVO.getPackege());
						if (temp.getLastLocalFileSize() == 0L) {
							temp.setLastLocalFileSize(0L);
							dbManage.saveOrUpdate(temp);
						}
					}
				};
				// Receives the reply to engine.getAppUrl, made only from downClick when the record
				// has no URL. msg.obj is an AppUrlResp, and arg1 holds the id used to reload the
				// record.
				final Handler handlerDown = new Handler(){
					@Override
					public void handleMessage(Message msg) { 
						AppUrlResp respUrl = (AppUrlResp)msg.obj;
						AppInfoVO  temp = dbManage.findById(msg.arg1);
						if (respUrl.isPass()) {
							temp.setAppurl(respUrl.getData());
							dbManage.saveOrUpdate(temp);
							// Any old handler for this package is dropped before starting again,
							// so DownloadUtil.download registers a fresh one that reports to
							// requestCallBack.
							if (DownloadUtil.mapHandler.containsKey(temp.getPackege())) {
								DownloadUtil.mapHandler.remove(temp.getPackege());
							}
							DownloadUtil.download(temp,AppDetailsActivity.this,requestCallBack);
						} else {
							// If no URL comes back, the record goes back to NOT and the button to
							// "下载" (download), so a later tap tries again.
							ToastUtil.showMsg(AppDetailsActivity.this, "下载地址获取失败");
							temp.setDownload_state(DownState.NOT);
							clicktext.setText("下载");
							click.setBackgroundResource(R.drawable.click_down_not2);
							dbManage.saveOrUpdate(temp);
						} 
					};
				};
				// Sets the button from the stored state: downloading shows progress, pause shows
				// "继续" (continue), wait shows "等待", done shows "安装" (install), fail shows "下载失败",
				// installed shows "打开" (open), and anything else shows "下载".
				int state_dh = infoVO.getDownload_state();
				int install = infoVO.getDownload_install();
				if (state_dh == DownState.DOWNLOADING) {
					// A download already running in DownloadUtil gets this screen's callback
					// attached, so its progress updates these views. Otherwise the download is
					// started again.
					if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
						DownloadUtil.mapHandler.get(infoVO.getPackege())
								.setRequestCallBack(requestCallBack);
					} else {
						DownloadUtil.download(infoVO,AppDetailsActivity.this,requestCallBack);
						// If DownloadUtil.download added no handler for this package, the code
						// treats the download as queued and records WAIT.
						if (!DownloadUtil.mapHandler.containsKey(infoVO.getPackege())) {
							clicktext.setText("等待");
							infoVO.setDownload_state(DownState.WAIT);
							dbManage.saveOrUpdate(infoVO);
						}
					}
				} else if (state_dh == DownState.PAUSE) {
					clicktext.setText("继续");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				} else if (state_dh == DownState.WAIT) {
					clicktext.setText("等待");
				} else if (state_dh == DownState.DONE) {
					clicktext.setText("安装");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				} else if (state_dh == DownState.FAIL) {
					clicktext.setText("下载失败");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				} else if (state_dh == DownState.INSTALLED) {
					clicktext.setText("打开");
					click.setBackgroundResource(R.drawable.click_down_installed2);
				} else {
					clicktext.setText("下载");
					click.setBackgroundResource(R.drawable.click_down_not2);
				}
				// A download_install value of 2 overrides whatever label the state gave, showing
				// "更新" (update).
				if (install == 2) {
					clicktext.setText("更新");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				}
				// The label text is the only state the tap reads. Only a "下载" label can raise one
				// of the two prompts first; every other tap goes straight to downClick.
				click.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// First prompt: shown when the button reads "下载", accountId is 0 and the
						// seven-day suppression flag is absent. Confirm opens a login screen and
						// any other button carries on with the download.
						if (clicktext.getText().equals("下载")
								&& BaseConstans.accountId == 0
								&& StringUtil.isEmpty(aCache
										.getAsString("down_dialog_jf"))) {
							final PromptDialog dialog = new PromptDialog(
									AppDetailsActivity.this,
									PromptDialog.TYPE_JF);
							dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(View v) {
									if (dialog.isTipsChecked()) {
										// Ticking the dialog's box stores the flag, so this prompt
										// stays hidden for 604800 seconds whichever button is
										// pressed.
										aCache.put("down_dialog_jf", "no", 604800);
									}
									if (v.getId() == R.id.dialog_confirm) {
										// The login screen is chosen by MainActivity.ISAPPMARKET:
										// this package's LoginActivity, or another activity named
										// by a full class name.
										if (MainActivity.ISAPPMARKET) {
											Intent intent = new Intent(AppDetailsActivity.this,LoginActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent();
											intent.setClassName(AppDetailsActivity.this, "com.zc.jxcrtech.android.activity.LoginActivity");
											startActivity(intent);
										}
										dialog.dismissDialog();
									} else {
										downClick(infoVO, clicktext,click,handlerDown,requestCallBack);
										dialog.dismissDialog();
									} 
								}
							});
							dialog.showDialog();
						} else if (clicktext.getText().equals("下载")
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
								&& StringUtil.isEmpty(aCache
										.getAsString("down_dialog_qx"))
								&& UStats.getUsageStatsList(AppDetailsActivity.this).isEmpty()) {
							// Second prompt: reached only when the first did not apply, on API
							// level KITKAT_WATCH or later, with its flag absent and UStats
							// returning an empty usage list. Confirm opens the system usage-access
							// settings.
							final PromptDialog dialog = new PromptDialog(
									AppDetailsActivity.this,
									PromptDialog.TYPE_QUANXIAN);
							dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(View v) {
									if (dialog.isTipsChecked()) {
										aCache.put("down_dialog_qx", "no", 604800);
									}
									if (v.getId() == R.id.dialog_confirm) {
										Intent intent = new Intent(
												Settings.ACTION_USAGE_ACCESS_SETTINGS);
										startActivity(intent);
										dialog.dismissDialog();
									} else {
										downClick(infoVO, clicktext,click,handlerDown,requestCallBack);
										dialog.dismissDialog();
									}
								}
							});
							dialog.showDialog();
						} else {
							downClick(infoVO, clicktext,click,handlerDown,requestCallBack);
						}
					}
				});
				// The pager is only wired after data arrives, because PageAdapter hands infoVO and
				// list to the fragments it creates.
				viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
				viewPager.setCurrentItem(0);
				viewPager.setOnPageChangeListener(new PageListener());
			} else {
				failedLoad();
			}
		};
	};
	/**
	 * Sends the detail request; the reply arrives through handler. It is also called again by the
	 * retry tap.
	 */
	private void init() {
		engine.getAppDetail(getApplicationContext(), handler, sid,packege,sign,local);
	}
	/**
	 * Shows the loading overlay with the spinner turning 360 degrees about its centre every 1000
	 * ms, repeating forever. Tag 0 marks the overlay as loading so taps on it are ignored.
	 */
	public void loadingAnim(){
		load_layout.setVisibility(View.VISIBLE);
		load_animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		load_animation.setInterpolator(ANIMATION_INTERPOLATOR);
		load_animation.setDuration(1000);
		load_animation.setRepeatCount(Animation.INFINITE);
		load_animation.setRepeatMode(Animation.RESTART);
		load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_animation_refresh_02));
		load_text.setText("正在努力加载…");
		load_text.setTag(0);
		load_pic.startAnimation(load_animation);
	}
	public void loadingFinish(){
		load_layout.setVisibility(View.GONE);
	}
	/**
	 * Stops the spinner and shows the failure text. Tag 1 is what onClick checks before it
	 * retries.
	 */
	public void failedLoad(){
		load_layout.setVisibility(View.VISIBLE);
		load_pic.clearAnimation();
		load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_failed_load));
		load_text.setText("加载失败,点击屏幕重试");
		load_text.setTag(1);
	}
	/**
	 * Maps the checked radio id to a page index; an unknown id falls back to page 0. The page is
	 * set without animation, and only when it differs, so the call does not feed back through
	 * PageListener.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		int index = 0;
		if (arg1 == R.id.app_details_rb1) {
			index = 0;
		} else if (arg1 == R.id.app_details_rb2) {
			index = 1;
		} else if (arg1 == R.id.app_details_rb3) {
			index = 2;
		}
		if (viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index, false);
		}
	}
	/**
	 * Moves the radio check to follow a swipe. With onCheckedChanged, the two sync each other in
	 * both directions, and the current-item check stops the loop.
	 */
	class PageListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Reads the pager's current item rather than the argument; with setCurrentItem already
			// applied the two are equal.
			int pageIndex = viewPager.getCurrentItem();
			switch (pageIndex) {
			case 0:
				rB_introduce.setChecked(true);
				break;
			case 1:
				rB_recommend.setChecked(true);
				break;
			case 2:
				rB_comment.setChecked(true);
				break;
			}
		}
	}
	/**
	 * Holds exactly three pages. Position 0 gets introduce, 1 gets recommend and any other
	 * position gets comments.
	 */
	class PageAdapter extends FragmentPagerAdapter{
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			if (arg0 == 0) {
				AppIntroduceFrament appFrament = new AppIntroduceFrament();
				Bundle bundle = new Bundle();
				bundle.putSerializable("infoVO", infoVO);
				appFrament.setArguments(bundle);
				return appFrament;
			}else if(arg0 == 1){
				AppRecommendFrament recommendFrament = new AppRecommendFrament();
				Bundle bundle = new Bundle();
				// The recommend page gets the recommended list under the same "infoVO" key the
				// other pages use for the single app record.
				bundle.putParcelableArrayList("infoVO", list);
				recommendFrament.setArguments(bundle);
				return recommendFrament;
			}
			AppCommentFrament commentFrament = new AppCommentFrament();
			Bundle bundle = new Bundle();
			bundle.putSerializable("infoVO", infoVO);
			commentFrament.setArguments(bundle);
			return commentFrament;
		}
		@Override
		public int getCount() {
			return 3;
		}
	}
	/**
	 * One receiver for both actions. registerAction calls registerReceiver once per action with
	 * this same instance, and onDestroy unregisters it once.
	 */
	public class ReceiverHandler extends BroadcastReceiver {
		private Context context;
		public ReceiverHandler(Context context) {
			this.context = context;
		}
		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(this, filter);
		}		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the static commentNum is re-read here, so the count has to be updated before
			// this action is broadcast.
			if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.comment_add")) {
				rB_comment.setText("评论("+commentNum+")");
			} else if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.downnum.change")) {
				// DownloadUtil.mapNum drives the title-bar badge: 0 hides it, and any other value
				// is shown as text.
				if (DownloadUtil.mapNum == 0) {
					downNum.setVisibility(View.GONE);
				}else{
					downNum.setVisibility(View.VISIBLE);
					downNum.setText(DownloadUtil.mapNum+"");
				}
			}
		}
	}
	/**
	 * Reloads the record by package name when the screen returns to the front, so the button
	 * reflects downloads changed elsewhere. It does nothing if packege is empty.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (StringUtil.isNotEmpty(packege)) {
			final AppInfoVO savedVO = dbManage.findByPackageName(packege);
			// The lookup's result is used without a null check; it counts as present only if its
			// package name is non-empty.
			if (StringUtil.isNotEmpty(savedVO.getPackege())) {
				// Same behaviour as the callback built in the detail Handler, but each event
				// reloads the record by savedVO's package.
				final RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						AppInfoVO  temp = dbManage.findByPackageName(savedVO.getPackege());
						temp.setDownload_state(DownState.DONE);
						temp.setLocalapkurl(arg0.result.getAbsolutePath());
						dbManage.saveOrUpdate(temp);
						clicktext.setText("安装");
						click.setBackgroundResource(R.drawable.click_down_pause2);
						dbManage.saveTempApp(temp.getId(), temp.getPackege(), 1);
						UpLogEngine.upLog(AppDetailsActivity.this);
						AppUtils.installApk(AppDetailsActivity.this,arg0.result.getAbsolutePath());
						if (temp.getDownwhile() == 1) {
							MyHttpUtil.sendDownfinsh(BaseConstans.accountId, temp.getId(), temp.getPackege());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						AppInfoVO  temp = dbManage.findByPackageName(savedVO.getPackege());
						if (arg0.getExceptionCode() == 416) {
							temp.setDownload_state(DownState.DONE);
							clicktext.setText("安装");
							click.setBackgroundResource(R.drawable.click_down_pause2);
							temp.setLocalapkurl(Environment.getExternalStorageDirectory()+"/pips/"+temp.getAppurl().substring(temp.getAppurl().lastIndexOf("/")+1));
							AppUtils.installApk(AppDetailsActivity.this,Environment.getExternalStorageDirectory()+"/pips/"+temp.getAppurl().substring(temp.getAppurl().lastIndexOf("/")+ 1));
							if (temp.getDownwhile() == 1) {
								MyHttpUtil.sendDownfinsh(BaseConstans.accountId, temp.getId(), temp.getPackege());
							}
						}else{
							temp.setDownload_state(DownState.FAIL);
							clicktext.setText("下载失败");
							click.setBackgroundResource(R.drawable.click_down_pause2);
						}
						dbManage.saveOrUpdate(temp);
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						AppInfoVO  temp = dbManage.findByPackageName(savedVO.getPackege());
						temp.setLocalFileSize(current);
						temp.setRemoteFileSize(total);
						temp.setDownloadSpeed(current-temp.getLastLocalFileSize());
						temp.setLastLocalFileSize(current);
						temp.setDownload_state(DownState.DOWNLOADING);
						dbManage.saveOrUpdate(temp);
						clicktext.setText("暂停");
						click.setBackgroundResource(R.drawable.click_down_ing2);
					}
					@Override
					public void onStart() {
						AppInfoVO  temp = dbManage.findByPackageName(savedVO.getPackege());
						if (temp.getLastLocalFileSize() == 0L) {
							temp.setLastLocalFileSize(0L);
							dbManage.saveOrUpdate(temp);
						}
					}
				};
				// Same state-to-label table as the detail Handler, including reattaching a running
				// download and falling back to WAIT when none is registered.
				int state_dh = savedVO.getDownload_state();
				int install = savedVO.getDownload_install();
				if (state_dh == DownState.DOWNLOADING) {
					if (DownloadUtil.mapHandler.containsKey(savedVO.getPackege())) {
						DownloadUtil.mapHandler.get(savedVO.getPackege())
								.setRequestCallBack(requestCallBack);
					} else {
						DownloadUtil.download(savedVO,AppDetailsActivity.this,requestCallBack);
						if (!DownloadUtil.mapHandler.containsKey(savedVO.getPackege())) {
							clicktext.setText("等待");
							savedVO.setDownload_state(DownState.WAIT);
							dbManage.saveOrUpdate(savedVO);
						}
					}
				} else if (state_dh == DownState.PAUSE) {
					clicktext.setText("继续");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				} else if (state_dh == DownState.WAIT) {
					clicktext.setText("等待");
				} else if (state_dh == DownState.DONE) {
					clicktext.setText("安装");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				} else if (state_dh == DownState.FAIL) {
					clicktext.setText("下载失败");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				} else if (state_dh == DownState.INSTALLED) {
					clicktext.setText("打开");
					click.setBackgroundResource(R.drawable.click_down_installed2);
				} else {
					clicktext.setText("下载");
					click.setBackgroundResource(R.drawable.click_down_not2);
				}
				if (install == 2) {
					clicktext.setText("更新");
					click.setBackgroundResource(R.drawable.click_down_pause2);
				}					
			}
			// If the package is now installed, the button becomes "打开" (open), overriding whatever
			// the stored state gave.
			if (AppUtils.checkApkExist(this, packege)) {
				clicktext.setText("打开");
				click.setBackgroundResource(R.drawable.click_down_installed2);
			}			
		}
	}
	/**
	 * Tears down in a set order: the static comment count is cleared, the receiver is
	 * unregistered, and sharing is stopped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		commentNum = 0;	
		unregisterReceiver(re);
		ShareUtil.stopShare(this);
		// Any running download for this app gets a MyRequestCallBack built from infoVO in place of
		// this screen's callback. It is skipped when the details never loaded.
		if (infoVO != null) {
			Iterator<String> iterator = DownloadUtil.mapHandler.keySet().iterator();
			while (iterator.hasNext()) {
				String temp = iterator.next();
				if (temp.equals(infoVO.getPackege())) {
					DownloadUtil.mapHandler.get(temp).setRequestCallBack(new MyRequestCallBack(AppDetailsActivity.this,infoVO));
				}
			}
		}
	}
	/**
	 * Handles the title-bar buttons and the loading overlay: open the download list, share, or
	 * close.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_rel_detail_2:
			startActivity(new Intent(AppDetailsActivity.this, DownloadActivity.class));
			break;
		case R.id.title_rel_detail_1:
			ShareUtil.showShareLA(this);
			break;
		case R.id.title_rel_back:
			finish();
			break;
		case R.id.load_rel:
			// Retries only when the overlay shows the failure state (tag 1); taps during loading
			// (tag 0) are ignored.
			if (load_text.getTag().equals(1)) {
				loadingAnim();
				init();
			}
			break;
		}
	}
	/**
	 * Acts on a button tap. The handler parameter is the URL-reply handler, not the activity's
	 * detail handler. The stored record is loaded by package and overlaid with the current detail
	 * fields, so it carries the latest id, version and source.
	 */
	void downClick(AppInfoVO detailVO,TextView clickTv,RelativeLayout click_l,Handler handler,RequestCallBack<File> requestCallBack){
		final AppInfoVO  savedVO = dbManage.findByPackageName(detailVO.getPackege());
		savedVO.setId(detailVO.getId());
		savedVO.setAppname(detailVO.getAppname());
		savedVO.setIco(detailVO.getIco());
		savedVO.setPackege(detailVO.getPackege());
		savedVO.setSource(detailVO.getSource());
		savedVO.setStatus(detailVO.getStatus());
		savedVO.setSize(detailVO.getSize());
		savedVO.setVersion(detailVO.getVersion());
		savedVO.setVersionCode(detailVO.getVersionCode());
		// An "打开" label wins over the stored state; this covers the case where onRestart found the
		// package installed.
		if (clickTv.getText().equals("打开")) {
			AppinfoUtil.openApp(AppDetailsActivity.this, savedVO.getPackege());
		} else {
			int state = savedVO.getDownload_state();
			// Pausing saves PAUSE first, then cancels the live handler if DownloadUtil has one.
			if (state == DownState.DOWNLOADING) {
				clickTv.setText("继续");
				click_l.setBackgroundResource(R.drawable.click_down_pause2);
				savedVO.setDownload_state(DownState.PAUSE);
				dbManage.saveOrUpdate(savedVO);
				if (DownloadUtil.mapHandler.containsKey(savedVO.getPackege())) {
					DownloadUtil.mapHandler.get(savedVO.getPackege()).cancel();
				}
			} else if (state == DownState.PAUSE) {//继续下载
				// Resuming drops the old handler so download() registers a new one; if none is
				// registered afterwards, the download counts as queued and goes to WAIT.
				if (DownloadUtil.mapHandler.containsKey(savedVO.getPackege())) {
					DownloadUtil.mapHandler.remove(savedVO.getPackege());
				}
				DownloadUtil.download(savedVO,AppDetailsActivity.this,requestCallBack);
				if (!DownloadUtil.mapHandler.containsKey(savedVO.getPackege())) {
					clickTv.setText("等待");
					savedVO.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(savedVO);
				}
			} else if (state == DownState.DONE) {//安装
				// If the stored APK file is gone, the record is deleted by package instead of
				// being installed, and the label is left unchanged.
				if (FileUtil.IsExists(savedVO.getLocalapkurl())) {
					AppUtils.installApk(AppDetailsActivity.this, savedVO.getLocalapkurl());
				} else{
					dbManage.delByPackageName(savedVO.getPackege());
				}
			} else if (state == DownState.INSTALLED) {//已经安装过，打开
				AppinfoUtil.openApp(AppDetailsActivity.this,savedVO.getPackege());
			} else {
				// With no stored URL, the record goes to WAIT and a URL request is made. Its reply
				// reaches handlerDown, which saves the URL and starts the download.
				if (StringUtil.isEmpty(savedVO.getAppurl())) {//没有链接，重新获取
					clickTv.setText("等待");
					savedVO.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(savedVO);
					engine.getAppUrl(AppDetailsActivity.this,handler,savedVO.getVersion(),
							savedVO.getPackege(),savedVO.getStatus(),savedVO.getSource(),
							savedVO.getVersionCode(),savedVO.getId());
				} else {//有链接
					// With a URL present this is the same restart as resuming: drop the old
					// handler, start again, and go to WAIT if nothing was registered.
					if (DownloadUtil.mapHandler.containsKey(savedVO.getPackege())) {
						DownloadUtil.mapHandler.remove(savedVO.getPackege());
					}
					DownloadUtil.download(savedVO,AppDetailsActivity.this,requestCallBack);
					if (!DownloadUtil.mapHandler.containsKey(savedVO.getPackege())) {
						clickTv.setText("等待");
						savedVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(savedVO);
					}
				}
			}
		}
	}
}
