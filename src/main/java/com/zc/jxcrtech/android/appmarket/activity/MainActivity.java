/*
 * Runs the main screen as four tabs (home, application, game, focus list) behind a custom title
 * bar, plus a left sliding menu when the app runs as a market. onCreate works in a fixed order: it
 * sets ISAPPMARKET from the package name, then builds the title, the tabs and the menu (each reads
 * that flag), and then calls initdata, which must come before initleft because initleft reads the
 * cache initdata creates. initdata starts background work whose results return on handlers: login
 * results update global settings and cache the welcome and exit-ad images, hot searches rotate the
 * search hint on a timer, and a scan of installed apps leads to an update count shown in the menu.
 * A broadcast receiver keeps the download badge and the title colour in step with other screens.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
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
import com.zc.jxcrtech.android.appmarket.beans.ADBean;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.DeteBean;
import com.zc.jxcrtech.android.appmarket.beans.SearchHintBean;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppsDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.LoginResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.SearchHotResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.VersionCheckResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.service.WorkService;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.ShareUtil;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;
import com.zc.jxcrtech.android.appmarket.view.ScoreWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zc.android.utils.AppUtils;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.storage.ACache;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;
import zc.android.utils.ui.PipLog;
import zc.android.utils.ui.ToastUtil;

/**
 * TabActivity hosts each tab's content as its own activity, launched from the Intents registered
 * in init.
 */
public class MainActivity extends TabActivity {
	public static final String TAG = "MainActivity";
	private Context context;

	// 广告
	private ImageLoader imageLoader;
	private ACache cache;
	private AppEngine engine;
	private DisplayImageOptions options;
	private DBManage dbManage;
	private DbUtils dbUtils;
	/**
	 * Registered once per action in inittitle and unregistered in onDestroy; one unregister call
	 * removes every action registered on it.
	 */
	private ReceiverHandler re;
	/**
	 * Package, version name and version code of each saved non-system app; filled on a worker
	 * thread and read by handler when message 2 arrives; stays null if the database read fails.
	 */
	private ArrayList<DeteBean> deteBeans;

	// 滑动导航
	private SystemBarTintManager mTintManager;
	private SlidingMenu menu;
	private RelativeLayout title_rel, user_layout, search_layout, down_layout;
	private ImageView user_pic, user_picbg, user_point, user_back;
	private TextView down_num_text;
	private EditText search_edit;

	// 侧滑内容
	private ImageView headpic;
	private TextView nameTv, numTv, lvTv;
	private LinearLayout dengji_layout;
	/**
	 * Apps returned by the update check, after their local download state is merged in handler.
	 */
	private ArrayList<AppInfoVO> list;
	// 是否作为应用市场运行
	public static boolean ISAPPMARKET = true;
	/**
	 * Number of apps with updates as counted by dbManage; recomputed whenever the left menu is
	 * refreshed or update results arrive.
	 */
	private int upNum;

	private String apppkg;
	private UserBean bean;

	RadioGroup rgroup_main_tab;
	private TabHost tabHost;
	private final String TAB_HOMEPAG = "homepag";
	private final String TAB_APPLICATION = "application";
	private final String TAB_GAME = "game";
	private final String TAB_FOCUSLIST = "focuslist";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_main_amt);
		mTintManager = new SystemBarTintManager(this);
		// enable status bar tint
		mTintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		mTintManager.setNavigationBarTintEnabled(false);
		// set a custom tint color for all system bars
		mTintManager.setTintColor(ColorConstans.ACTIONBAR);

		// When the package name matches this value the screen runs embedded rather than as the
		// market: no sliding menu, a back arrow instead of the avatar, no update check and no
		// update count.
		apppkg = AppUtils.getAppPkg(context);
		if (apppkg.equals("com.zc.jxcrtech.android")) {
			ISAPPMARKET = false;
		} else {
			ISAPPMARKET = true;
		}

		inittitle();
		init();
		// 设置侧滑
		initSlidingMenu();
		initdata();
		initleft();
	}

	private void initdata() {
		cache = ACache.get(context);
		engine = new AppEngine();
		dbManage = new DBManage(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_user3_default)
				.showImageForEmptyUri(R.drawable.ic_user3_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();
		// The download database is opened at version 2 in the cache directory; passing null as the
		// upgrade listener leaves upgrades to the library's default handling.
		startService(new Intent(context, WorkService.class));
		// 创建数据库
		dbUtils = DbUtils.create(context, // 上下文对象，可以从你的某个Activity里得到
				this.getCacheDir().getAbsolutePath(), // 数据库所在的目录
				BaseConstans.DB_NAME, // 数据库名
				2, // 数据库版本，升级时使用
				null); // 数据库版本升级监听器

		final String cid = PushManager.getInstance().getClientid(this);
		final int versionCode = AppUtils.getAppVersionCode(context,
				AppUtils.getAppPkg(context));
		PipLog.i(TAG, "个推id=" + cid);
		// Created before the async requests start because handlerSearch schedules the hint task on
		// it and onDestroy cancels it.
		timer = new Timer();
		// Each engine call receives a handler and reports its result there as a response object in
		// msg.obj; the responses arrive on loginhandler, handlerSearch and versionHandler.
		TaskExecutor.taskAsyn(new AbsEngine() {
			@Override
			public void runs() {
				// 预加载个推启动返回信息，启动页面
				engine.loginData(MainActivity.this, loginhandler, cid);
				engine.getAppSearchHot(context, handlerSearch);
				// The update check runs only in market mode and only when the global update-alert
				// switch is on; false as the last argument is passed through to the engine
				// unchanged.
				if (ISAPPMARKET) {
					// 版本更新检测
					if (BaseConstans.isAlertUpdate) {
						engine.versionCheck(context, versionHandler,
								versionCode, false);
					}
				}
			}
		});

		// No download can be in progress when the main screen starts, so any record left as
		// DOWNLOADING from an earlier run is rewritten as PAUSE and the download list shows it as
		// resumable.
		ArrayList<AppInfoVO> all_work = dbManage.findAllByState(new int[] { DownState.DOWNLOADING });
		if (all_work != null && all_work.size() > 0) {
			for (int i = 0; i < all_work.size(); i++) {
				all_work.get(i).setDownload_state(DownState.PAUSE);
			}
			dbManage.saveOrupdateAll(all_work);
		}
		TaskExecutor.taskAsyn(new AbsEngine() {
			@Override
			public void runs() {
				try {
					// The installed-app table is seeded only the first time it does not exist;
					// later launches reuse the saved package list as it stands.
					if (!dbUtils.tableIsExist(AllApp.class)) {
						List<PackageInfo> packageInfoList = AppUtils
								.InstalledAppsFeiSys(context);
						for (int i = 0; i < packageInfoList.size(); i++) {
							if (!AppUtils.isSystemApplication(context,
									packageInfoList.get(i).packageName)) {
								AllApp allApp = new AllApp();
								allApp.packageName = packageInfoList.get(i).packageName;
								dbUtils.save(allApp);
							}
						}
					}
					List<AllApp> list = dbUtils.findAll(AllApp.class);
					deteBeans = new ArrayList<DeteBean>();
					// A package whose info cannot be read, such as one removed since it was saved,
					// throws inside the inner try and is skipped, so deteBeans may hold fewer
					// entries than the table.
					for (int i = 0; i < list.size(); i++) {
						DeteBean deteBean = new DeteBean();
						try {
							Map<String, Object> map = AppUtils.getAppInfo(
									MainActivity.this, list.get(i).packageName);

							deteBean.setPackege(map.get("apppackage")
									.toString());
							deteBean.setVersion(map.get("appversion").toString());
							deteBean.setVersionCode(Integer.parseInt(map.get(
									"appversionCode").toString()));
						} catch (Exception e) {
							continue;
						}
						deteBeans.add(deteBean);
					}

				} catch (DbException e) {
				}
				// Sent even after a DbException, so handler always gets message 2; it checks
				// deteBeans for null or empty before asking for updates.
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Shows a new-version dialog when the check passes and the server reports a version (isExist
	 * == 1); otherwise nothing happens.
	 */
	BaseHandler versionHandler = new BaseHandler() {
		public void handleMessage(Message msg) {
			final VersionCheckResp resp = (VersionCheckResp) msg.obj;
			if (!resp.isPass()) {
				return;
			}
			if (resp.getIsExist() == 1) {
				final PromptDialog mDialog = new PromptDialog(context, PromptDialog.TYPE_NEW);
				mDialog.setSizeAndContent(
						"新版本号:" + resp.getVersion() + "\n新版本大小:"
								+ resp.getFilesize(), resp.getIntroduction());
				mDialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(View v) {
						ToastUtil.showMsg(context, "开始下载，下载完成将自动打开安装");
						HttpUtils httpUtils = new HttpUtils();
						String sdcardPath = Environment
								.getExternalStorageDirectory() + "/pips/";
						new File(sdcardPath).mkdirs();
						// The file name is the text after the last slash of the download URL; for
						// a URL ending in /market.apk the target becomes the external storage
						// directory plus /pips/market.apk.
						final String target = sdcardPath
								+ resp.getAppurl().substring(
										resp.getAppurl().lastIndexOf("/") + 1);
						// The true argument asks the library to resume into an existing target
						// file instead of starting over.
						httpUtils.download(resp.getAppurl(), target, true,
								new RequestCallBack<File>() {
									@Override
									public void onSuccess(
											ResponseInfo<File> info) {
										AppUtils.installApk(context, info.result.getAbsolutePath());
									}

									@Override
									public void onFailure(HttpException e,
											String errorMsg) {
										// 416: 文件已下载完成
										if(e.getExceptionCode() == 416){
											AppUtils.installApk(context, target);
										}
									}
								});

						// The dialog closes as soon as the download starts; progress is shown only
						// by the toast above.
						mDialog.dismissDialog();
					}
				});
				mDialog.showDialog();
			}
		};
	};

	/**
	 * Stores the login result in the global BaseConstans fields other screens read, shows any
	 * score earned, and refreshes the cached welcome picture and exit ad.
	 */
	BaseHandler loginhandler = new BaseHandler() {
		public void handleMessage(Message msg) {
			LoginResp resp = (LoginResp) msg.obj;
			if (!resp.isPass()) {
				return;
			}
			if (StringUtil.isNotEmpty(resp.getEnkey())) {
				BaseConstans.enkey = resp.getEnkey();
			}

			// A missing lock flag is treated as 0, so isLock always holds a number after a passing
			// login.
			if (resp.getIsLock() == null) {
				BaseConstans.isLock = 0;
			} else {
				BaseConstans.isLock = resp.getIsLock();
			}

			// Both uid and personId take the same person id from the response.
			BaseConstans.uid = resp.getPersonId();
			BaseConstans.personId = resp.getPersonId();
			int iScore = resp.getiScore();
			if (iScore > 0) {
				final ScoreWindowManager scoreWindowManager = new ScoreWindowManager(
						context);
				scoreWindowManager.addScore(iScore + "");
				// The Handler is bound to the main thread's looper here, so the score overlay is
				// removed on the UI thread 2000 ms after it is added.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						scoreWindowManager.removeScore();
					}
				}, 2000);
			}
			// 启动页面 广告页面下载
			final String picUrl = resp.getPicture();
			final ADBean adBean = resp.getExitAds();
			// Image loading uses loadImageSync, which blocks, so it runs on a worker thread
			// instead of in this handler.
			TaskExecutor.taskAsyn(new AbsEngine() {
				@Override
				public void runs() {
					// An empty picture URL clears the cached welcome image; otherwise the image is
					// fetched again only when no name is cached, the cached name differs from the
					// new URL, or the bitmap is missing.
					if (StringUtil.isEmpty(picUrl)) {
						cache.remove("welcome_pic");
						cache.remove("welcome_picname");
					} else {
						String picname = cache.getAsString("welcome_picname");
						Bitmap pic = cache.getAsBitmap("welcome_pic");
						if (StringUtil.isEmpty(picname)
								|| !picname.equals(picUrl) || pic == null) {
							pic = imageLoader.loadImageSync(picUrl);
							cache.put("welcome_pic", pic);
							cache.put("welcome_picname", picUrl);
						}
					}

					// A null exit ad removes any cached one; otherwise a new image is fetched only
					// when nothing is cached or the show way differs, so an ad whose show way is
					// unchanged keeps the cached image and bean.
					if (adBean == null) {
						cache.remove("app_exit_bean");
						cache.remove("app_exit_img");
					} else {
						ADBean adCache = (ADBean) cache
								.getAsObject("app_exit_bean");
						if (adCache == null
								|| !adCache.getShowWay().equals(
										adBean.getShowWay())) { // 缓存中没有 或者
																// 展示方式改变
							Bitmap bitmap = imageLoader.loadImageSync(adBean
									.getPicture());
							cache.put("app_exit_img", bitmap);
							cache.put("app_exit_bean", adBean);
						}
					}
				}
			});
		}
	};

	/**
	 * Serves two messages: what == 2 comes from initdata and starts the update query; any other
	 * what is treated as the AppsDataResp that getDeteApps sends back to this same handler.
	 */
	BaseHandler handler = new BaseHandler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (deteBeans != null && deteBeans.size() > 0) {
					TaskExecutor.taskAsyn(new AbsEngine() {
						@Override
						public void runs() {
							engine.getDeteApps(context, handler, deteBeans);
						}
					});
				}
			} else {
				AppsDataResp resp = (AppsDataResp) msg.obj;
				if (resp.isPass() && resp.getTotal() > 0) {
					list = resp.getData();
					for (int i = 0; i < list.size(); i++) {
						// Each returned app is looked up by package so a user's IGNORE choice
						// survives the overwrite by saveOrupdateAll below; every returned app is
						// marked with download_install 2.
						AppInfoVO db = dbManage.findByPackageName(list.get(i)
								.getPackege());
						if (db.getDownload_state() == DownState.IGNORE) {
							list.get(i).setDownload_state(DownState.IGNORE);
						}
						list.get(i).setDownload_install(2);
					}
					dbManage.saveOrupdateAll(list);
					// The count is read back from the database after saving, so it covers apps
					// already stored as well as those just returned.
					upNum = dbManage.countUpdate();
					// numTv exists only when the sliding menu was built, which happens only in
					// market mode.
					if (ISAPPMARKET) {
						if (upNum <= 0) {
							numTv.setVisibility(View.GONE);
						} else {
							numTv.setVisibility(View.VISIBLE);
							numTv.setText(upNum + "");
						}
					}
				}
			}
		};
	};

	/**
	 * Must run after ISAPPMARKET is set: market mode shows the avatar that opens the menu,
	 * embedded mode shows a back arrow that closes the screen.
	 */
	private void inittitle() {
		title_rel = (RelativeLayout) this.findViewById(R.id.title_rel);
		user_layout = (RelativeLayout) this.findViewById(R.id.title_rel_user);
		search_layout = (RelativeLayout) this
				.findViewById(R.id.title_rel_search);
		down_layout = (RelativeLayout) this.findViewById(R.id.title_rel_down);
		user_pic = (ImageView) this.findViewById(R.id.title_rel_user_pic);
		user_picbg = (ImageView) this.findViewById(R.id.title_rel_user_b);
		user_back = (ImageView) this.findViewById(R.id.title_rel_user_pic_back);
		user_point = (ImageView) this.findViewById(R.id.title_rel_user_d);
		down_num_text = (TextView) this.findViewById(R.id.title_rel_down_num);
		search_edit = (EditText) findViewById(R.id.title_rel_search_edit);
		if (ISAPPMARKET) {
			user_point.setVisibility(View.GONE);
			user_picbg.setVisibility(View.VISIBLE);
			user_pic.setVisibility(View.VISIBLE);
			user_back.setVisibility(View.GONE);
		} else {
			user_point.setVisibility(View.GONE);
			user_picbg.setVisibility(View.GONE);
			user_pic.setVisibility(View.GONE);
			user_back.setVisibility(View.VISIBLE);
		}

		user_layout.setVisibility(View.VISIBLE);
		search_layout.setVisibility(View.VISIBLE);
		down_layout.setVisibility(View.VISIBLE);
		// The download badge starts hidden and is shown only when a downnum.change broadcast
		// reports a non-zero count.
		down_num_text.setVisibility(View.GONE);
		// Not focusable, so a tap runs the click listener and opens SearchActivity instead of
		// bringing up the keyboard here.
		search_edit.setFocusable(false);

		re = new ReceiverHandler(MainActivity.this);
		re.registerAction("com.zc.jxcrtech.android.appmarket.downnum.change");
		re.registerAction("com.zc.jxcrtech.android.appmarket.focuslist_soar");
		re.registerAction("com.zc.jxcrtech.android.appmarket.focuslist_nest");
		re.registerAction("com.zc.jxcrtech.android.appmarket.focuslist_down");
		user_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// menu is created only in market mode, so the embedded branch closes the screen
				// instead of touching it.
				if (ISAPPMARKET) {
					menu.toggle();
				} else {
					finish();
				}
			}
		});
		down_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent(context, DownloadActivity.class);
				startActivity(intent2);
			}
		});

		search_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent(context, SearchActivity.class);
				startActivity(intent2);
			}
		});
		search_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent(context, SearchActivity.class);
				startActivity(intent2);
			}
		});
	}

	private void init() {
		// 主页面导航
		rgroup_main_tab = (RadioGroup) findViewById(R.id.rgroup_main_tab);
		// 声明TabHost
		tabHost = this.getTabHost();
		// 为TabHost添加标签
		tabHost.addTab(tabHost.newTabSpec(TAB_HOMEPAG)
				.setIndicator(TAB_HOMEPAG)
				.setContent(new Intent(this, HomePageActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_APPLICATION)
				.setIndicator(TAB_APPLICATION)
				.setContent(new Intent(this, ApplicationActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_GAME)
				.setIndicator(TAB_GAME)
				.setContent(new Intent(this, GameActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB_FOCUSLIST)
				.setIndicator(TAB_FOCUSLIST)
				.setContent(new Intent(this, FocuslistActivity.class)));

		// Each radio button selects its tab by tag, recolours the title bar and status bar, and
		// broadcasts an action named after the tab so that tab can react.
		rgroup_main_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbtn_homepage) {
					tabHost.setCurrentTabByTag(TAB_HOMEPAG);
					title_rel.setBackgroundResource(R.color.actionbar);
					mTintManager.setTintColor(ColorConstans.ACTIONBAR);
					sendBroadcast(new Intent(
							"com.zc.jxcrtech.android.appmarket.home"));
				} else if (checkedId == R.id.rbtn_application) {
					tabHost.setCurrentTabByTag(TAB_APPLICATION);
					title_rel.setBackgroundResource(R.color.actionbar);
					mTintManager.setTintColor(ColorConstans.ACTIONBAR);
					sendBroadcast(new Intent(
							"com.zc.jxcrtech.android.appmarket.application"));
				} else if (checkedId == R.id.rbtn_game) {
					tabHost.setCurrentTabByTag(TAB_GAME);
					title_rel.setBackgroundResource(R.color.actionbar);
					mTintManager.setTintColor(ColorConstans.ACTIONBAR);
					sendBroadcast(new Intent(
							"com.zc.jxcrtech.android.appmarket.game"));
				} else if (checkedId == R.id.rbtn_focuslist) {
					tabHost.setCurrentTabByTag(TAB_FOCUSLIST);
					// The focus list starts in its soar colour; the focuslist_nest and
					// focuslist_down broadcasts handled by ReceiverHandler change it later.
					title_rel.setBackgroundResource(R.color.focus_soar);
					mTintManager.setTintColor(ColorConstans.FOCUSLIST_SOAR);
					sendBroadcast(new Intent(
							"com.zc.jxcrtech.android.appmarket.focuslist"));
				}
			}
		});
	}

	/**
	 * 设置侧滑
	 */
	private void initSlidingMenu() {
		// Builds nothing in embedded mode, leaving menu, numTv, nameTv, lvTv, headpic and
		// dengji_layout null; every later use of them checks ISAPPMARKET first.
		if (ISAPPMARKET) {
			menu = new SlidingMenu(this);
			menu.setMode(SlidingMenu.LEFT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.shadow);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setFadeDegree(0.35f);
			// SLIDING_CONTENT attaches the menu to the content area, so the system bar tint set in
			// onCreate stays in place.
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			menu.setMenu(R.layout.leftmenu_appmarket);

			TextView test_text = (TextView) this
					.findViewById(R.id.left_user_test);
			test_text.setVisibility(View.GONE);

			RelativeLayout r_manage = (RelativeLayout) this
					.findViewById(R.id.left_user_click);
			RelativeLayout r_integral = (RelativeLayout) this
					.findViewById(R.id.left_integral_layout);
			RelativeLayout r_happy = (RelativeLayout) this
					.findViewById(R.id.left_happy_layout);
			RelativeLayout r_report = (RelativeLayout) this
					.findViewById(R.id.left_report_layout);
			RelativeLayout r_manage2 = (RelativeLayout) this
					.findViewById(R.id.left_manage_layout);
			RelativeLayout r_fabk = (RelativeLayout) this
					.findViewById(R.id.left_feedback_layout);
			RelativeLayout r_share = (RelativeLayout) this
					.findViewById(R.id.left_share_layout);
			RelativeLayout r_setting = (RelativeLayout) this
					.findViewById(R.id.left_setting_layout);

			RelativeLayout r_test = (RelativeLayout) this
					.findViewById(R.id.left_test_layout);
			r_test.setVisibility(View.GONE);
			r_test.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent2 = new Intent(MainActivity.this, Test.class);
					startActivity(intent2);
				}
			});
			dengji_layout = (LinearLayout) this
					.findViewById(R.id.left_user_dengji);
			headpic = (ImageView) this.findViewById(R.id.left_user_pic);
			nameTv = (TextView) this.findViewById(R.id.left_user_name);
			lvTv = (TextView) this.findViewById(R.id.left_user_lv);
			numTv = (TextView) this.findViewById(R.id.left_manage_num);

			test_text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			r_manage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// accountId is set by initleft from the cached user, so a logged-in user opens
					// account management and anyone else goes to login.
					if (BaseConstans.accountId > 0) {
						Intent intent2 = new Intent(context,
								AcManageActivity.class);
						startActivity(intent2);
					} else {
						Intent intent2 = new Intent(context,
								LoginActivity.class);
						startActivity(intent2);
					}
				}
			});
			r_integral.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent2 = new Intent(context, CreditActivity.class);
					startActivity(intent2);
				}
			});
			r_happy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent2 = new Intent(context, ScratchActivity.class);
					startActivity(intent2);
				}
			});
			r_report.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent2 = new Intent(context,
							ReportAppActivity.class);
					startActivity(intent2);
				}
			});
			r_manage2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent2 = new Intent(context,
							AppManageActivity.class);
					startActivity(intent2);
				}
			});
			r_fabk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent2 = new Intent(context, ImpmActivity.class);
					startActivity(intent2);
				}
			});
			r_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShareUtil.showShareLA(context);
				}
			});
			r_setting.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent2 = new Intent(context,
							SettingActivity.class);
					startActivity(intent2);
				}
			});
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the user info and update count on return from another screen, such as after
		// logging in, and closes the menu if it was left open.
		initleft();
		if (ISAPPMARKET) {
			if (menu.isMenuShowing()) {
				menu.toggle();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareUtil.stopShare(context);
		// Unregisters the receiver from all four actions; cancelling the timer stops the hint
		// rotation so no more messages reach hintHandler.
		unregisterReceiver(re);
		timer.cancel();
	}

	/**
	 * Reads the user saved in the cache under "userBean"; a user with an account id above 0 counts
	 * as logged in and also sets the global accountId used by the menu.
	 */
	private void initleft() {
		if (ISAPPMARKET) {
			bean = (UserBean) cache.getAsObject("userBean");
			if (bean != null && bean.getAccountId() > 0) {
				BaseConstans.accountId = bean.getAccountId();
				String name = bean.getNickName();
				if (StringUtil.isNotEmpty(name)) {
					nameTv.setText("" + name);
				} else {
					nameTv.setText("" + bean.getAccountNum());
				}
				dengji_layout.setVisibility(View.VISIBLE);
				lvTv.setText("V" + bean.getGrade());
				imageLoader.displayImage(bean.getHeadLarge(), headpic, options);
				imageLoader.displayImage(bean.getHeadSmall(), user_pic, options);
			} else {
				nameTv.setText("未登录");
				dengji_layout.setVisibility(View.GONE);
				// An empty URI makes the loader show the default avatar configured in options,
				// which resets both pictures after a logout.
				imageLoader.displayImage("", headpic, options);
				imageLoader.displayImage("", user_pic, options);
			}
			upNum = dbManage.countUpdate();
			if (upNum <= 0) {
				numTv.setVisibility(View.GONE);
			} else {
				numTv.setVisibility(View.VISIBLE);
				numTv.setText(upNum + "");
			}
		}
	}

	/**
	 * One instance listens for download-count changes and focus-list colour changes and updates
	 * the title bar that MainActivity owns.
	 */
	public class ReceiverHandler extends BroadcastReceiver {
		private Context context;

		public ReceiverHandler(Context context) {
			super();
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			// Registers this same receiver again with a filter for just this action, so each call
			// adds one action.
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.zc.jxcrtech.android.appmarket.downnum.change")) {
				// The count comes from the static mapNum in DownloadUtil rather than from the
				// intent; 0 hides the badge.
				if (DownloadUtil.mapNum == 0) {
					down_num_text.setVisibility(View.GONE);
				} else {
					down_num_text.setVisibility(View.VISIBLE);
					down_num_text.setText(DownloadUtil.mapNum + "");
				}
			} else if (intent.getAction().equals(
					"com.zc.jxcrtech.android.appmarket.focuslist_soar")) {
				title_rel.setBackgroundResource(R.color.focus_soar);
				mTintManager.setTintColor(ColorConstans.FOCUSLIST_SOAR);
			} else if (intent.getAction().equals(
					"com.zc.jxcrtech.android.appmarket.focuslist_nest")) {
				title_rel.setBackgroundResource(R.color.focus_nest);
				mTintManager.setTintColor(ColorConstans.FOCUSLIST_NEST);
			} else if (intent.getAction().equals(
					"com.zc.jxcrtech.android.appmarket.focuslist_down")) {
				title_rel.setBackgroundResource(R.color.focus_down);
				mTintManager.setTintColor(ColorConstans.FOCUSLIST_DOWN);
			}
		}
	}

	private Timer timer;
	/**
	 * Hot search entries set by handlerSearch before the timer is scheduled, so hintHandler never
	 * sees it null.
	 */
	private List<SearchHintBean> hints;
	/**
	 * Only ever increases; hintHandler wraps it with a modulo, so its growth just selects the next
	 * hint.
	 */
	private int timerindex = 0;
	TimerTask hintChange = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so the index is handed to hintHandler as msg.what
			// and the view is changed on the main thread.
			hintHandler.sendEmptyMessage(timerindex++);
		}
	};

	Handler hintHandler = new Handler() {
		public void handleMessage(Message msg) {
			int size = hints.size();
			// The index wraps around the list: with 3 hints, message 5 shows hint 5 % 3 = 2, and
			// message 6 returns to hint 0.
			String name = hints.get(msg.what % size).getAppname();
			search_edit.setHint(name);
		};
	};

	BaseHandler handlerSearch = new BaseHandler() {
		public void handleMessage(Message msg) {
			SearchHotResp resp = (SearchHotResp) msg.obj;
			if (resp.isPass()) {
				hints = resp.getSearchs();
				if (hints != null && hints.size() > 0) {
					// Starts the rotation at once and changes the hint every 2000 ms; an empty or
					// failed response leaves the default hint in place.
					timer.schedule(hintChange, 0, 2000);
				}
			}
		}
	};
}
