/*
 * Robolectric tests that drive the app market through AppHost: a test launches the main screen,
 * dismisses the update prompt, optionally logs in from the side menu, then works points task pages
 * through their JavaScript bridges, report, feedback, share and settings screens, usage counters
 * and WorkService timer tasks. launch() builds the service MainActivity asked to start, so fire()
 * can run its TimerTasks directly, and stop() cancels its timer and the host after each test.
 * Assertions read the front screen, toasts, URLs loaded into the WebView and the calls the host's
 * server recorded by path with their query or data.
 */
package com.zc.jxcrtech.android.appmarket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.AppHost;
import com.zc.jxcrtech.android.appmarket.activity.CreditActivity;
import com.zc.jxcrtech.android.appmarket.activity.ImpmActivity;
import com.zc.jxcrtech.android.appmarket.activity.LoginActivity;
import com.zc.jxcrtech.android.appmarket.activity.ReportAppActivity;
import com.zc.jxcrtech.android.appmarket.activity.ReportListActivity;
import com.zc.jxcrtech.android.appmarket.activity.ScoreActivity;
import com.zc.jxcrtech.android.appmarket.activity.ScratchActivity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import com.lidroid.xutils.DbUtils;
import com.zc.jxcrtech.android.appmarket.activity.AboutActivity;
import com.zc.jxcrtech.android.appmarket.activity.AcManageActivity;
import com.zc.jxcrtech.android.appmarket.activity.AppManageActivity;
import com.zc.jxcrtech.android.appmarket.activity.FeedBackActivity;
import com.zc.jxcrtech.android.appmarket.activity.MainActivity;
import com.zc.jxcrtech.android.appmarket.activity.SettingActivity;
import com.zc.jxcrtech.android.appmarket.activity.TestActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.UpApkBean;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.MokuaiDb;
import com.zc.jxcrtech.android.appmarket.service.WorkService;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import zc.android.utils.AppUtils;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;

@RunWith(RobolectricTestRunner.class)
public class PointsReportMiscJobsTest {

	/**
	 * JUnit builds a new instance for every test method, so each test gets its own host, and
	 * stop() tears it down afterwards.
	 */
	private final AppHost host;

	/**
	 * Static fields outlive the instance, so they are reset before use: the MokuaiDb handle is
	 * nulled so no earlier test's database handle is reused, and DownloadUtil's handler map is
	 * emptied so no earlier download's handlers remain.
	 */
	public PointsReportMiscJobsTest() throws Exception {
		host = new AppHost();
		BaseConstans.accountId = 0; // 同一个类的用例共用静态量：每个用例从未登录开始
		ReflectionHelpers.setStaticField(MokuaiDb.class, "dbUtils", null);
		DownloadUtil.mapHandler.clear();
	}

	/**
	 * Set only by launch(); tests that never launch leave it null, and stop() then skips the
	 * timer.
	 */
	private WorkService service;

	@After
	public void stop() throws Exception {
		// The service's Timer is read by reflection and cancelled so its scheduled tasks stop
		// running once the test ends.
		if (service != null) {
			((Timer) ReflectionHelpers.getField(service, "timer")).cancel();
		}
		host.stop();
	}

	/** 启动市场并关掉升级提示；MainActivity 启动的 WorkService 在主线程建好（宿主只跟 Activity） */
	private void launch() {
		host.launcher();
		host.tap("dialog_cancel");
		// The intent MainActivity passed when starting the service; Robolectric records it on the
		// shadow application but does not run the service itself.
		Intent in = shadowOf(host.app).getNextStartedService();
		// Building the service by hand runs onCreate and then onStartCommand with flags 0 and
		// start id 1 on the test thread, and keeps the instance so fire() and stop() can reach its
		// fields.
		service = Robolectric.buildService(WorkService.class, in).create().startCommand(0, 1).get();
	}

	/** WorkService 的定时任务到点 */
	private void fire(String task) {
		((TimerTask) ReflectionHelpers.getField(service, task)).run();
		// Running the task directly skips waiting for the timer; the idle lets follow-up work
		// settle before assertions.
		host.idle(300);
	}

	/**
	 * Expects the login screen in front; the idle gives the login request and the screen change
	 * time before the next step.
	 */
	private void login() {
		host.type("login_user", "demo01");
		host.type("login_pwd", "demo123456");
		host.tap("login_login");
		host.idle(1000);
	}

	/**
	 * Setting the state directly, rather than tapping, leaves the box at the wanted value whatever
	 * it was before.
	 */
	private void check(String id, boolean on) {
		((CompoundButton) host.find(id)).setChecked(on);
	}

	private File file(File dir, String name, int size) throws Exception {
		byte[] b = new byte[size];
		// Seeding Random with size makes content repeatable: two calls with size 1000 write
		// identical bytes.
		new Random(size).nextBytes(b);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), b);
		return f;
	}

	/** 装在手机上的一个第三方应用（安装包在 sourceDir） */
	private File installed(String pkg, String label, int size) throws Exception {
		// The package file goes under filesDir/apps as pkg + ".apk" and is returned so a test can
		// compare uploaded bytes with it.
		File apk = file(new File(host.app.getFilesDir(), "apps"), pkg + ".apk", size);
		host.installPackage(pkg, "2.3", 0, apk);
		// The label is set on the package's own ApplicationInfo so screens listing installed apps
		// can be tapped by that text.
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
		return apk;
	}

	/** 启动市场，关掉升级提示，从侧滑菜单头部登录演示账号 */
	private void loggedIn() {
		launch();
		host.tap("left_user_click");
		login();
	}

	private void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected active network whose type is Wi-Fi when on is true and mobile
		// otherwise, so code checking the connection type sees this network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private WebView web() {
		// Looks inside the current activity's window, so it follows whichever screen is in front.
		return host.webView(host.current().getWindow().getDecorView());
	}

	private String url() {
		// Includes javascript: URLs, which is how the app's calls back into the page show up in
		// assertions.
		return shadowOf(web()).getLastLoadedUrl();
	}

	private String status(int n) {
		// n indexes all calls to the status path in recorded order, so status(0) is the first
		// report from any task.
		return host.server.calls("/safe/happy/status").get(n).query.get("status");
	}

	/**
	 * Logged in, the task page URL carries the account and a signature; downApp reports status 0
	 * then 1, and the app tells the page each state through getAndroidValue with task id, state
	 * and package; installing reports state 2, and the page's open and account actions switch
	 * screens.
	 */
	@Test
	public void scratchTaskDownloadsReportsAndTellsThePageOfTheInstall() throws Exception {
		loggedIn();
		wifi(true);
		host.tap("left_happy_layout");
		assertTrue(host.current() instanceof ScratchActivity);
		assertTrue(url(), url().startsWith("http://points.example/safe/happy?soure=2&accountId=10001&sign="));
		host.js("download", "downApp", "1022");
		host.tap("dialog_down"); // 不开使用情况访问权限，直接下载
		host.idle(3000);
		assertEquals("0", status(0));
		assertEquals("1", status(1));
		String pkg = "com.example.caipu.recipes";
		assertEquals("javascript:getAndroidValue('1022','1','" + pkg + "')", url());
		// Counting outside intents before the page's install call shows that exactly one intent
		// leaves the app for it.
		int handed = host.outside.size();
		host.js("download", "install", pkg); // 页面上的“安装”
		assertEquals(handed + 1, host.outside.size());
		assertEquals(pkg, host.install());
		host.idle(1000);
		assertEquals("javascript:getAndroidValue('1022','2','" + pkg + "')", url());
		// The last recorded status call must carry state 2 once the install has gone through.
		assertEquals("2", status(host.server.calls("/safe/happy/status").size() - 1));
		host.js("download", "open", pkg);
		// Opening the app starts the package's MainActivity outside the market.
		assertEquals(pkg + ".MainActivity", host.outside.get(host.outside.size() - 1).intent.getComponent().getClassName());
		host.back(); // 从打开的应用回来
		host.js("account", "login");
		assertTrue(host.current() instanceof LoginActivity);
		host.back();
		// goBlack must close the task page.
		host.js("account", "goBlack");
		assertFalse(host.current() instanceof ScratchActivity);
	}

	/**
	 * Without login the page URL carries p= instead of accountId and status reports send accountId
	 * 0, yet download, install and page callbacks still reach states 1 and 2.
	 */
	@Test
	public void loggedOutTaskPageStillDownloads() throws Exception {
		launch();
		wifi(true);
		host.tap("left_happy_layout");
		assertTrue(url(), url().startsWith("http://points.example/safe/happy?soure=2&p="));
		host.js("download", "downApp", "1025");
		host.tap("dialog_down");
		host.idle(3000);
		assertEquals("0", host.server.calls("/safe/happy/status").get(0).query.get("accountId"));
		assertEquals("javascript:getAndroidValue('1025','1','com.example.danci.words')", url());
		assertEquals("com.example.danci.words", host.install());
		host.idle(1000);
		assertEquals("javascript:getAndroidValue('1025','2','com.example.danci.words')", url());
		// 积分页里的链接在页内打开，别处的交给浏览器
		WebViewClient client = shadowOf(web()).getWebViewClient();
		// Calling the client directly stands for the page following a link: a link on the points
		// host loads in place.
		client.shouldOverrideUrlLoading(web(), "http://points.example/safe/happy/rule");
		assertEquals("http://points.example/safe/happy/rule", url());
		client.shouldOverrideUrlLoading(web(), "http://other.example/");
		// After host.follow(), the last outside intent carries the foreign link while the WebView
		// still shows the rule page.
		host.follow();
		assertEquals("http://other.example/", host.outside.get(host.outside.size() - 1).intent.getDataString());
		assertEquals("http://points.example/safe/happy/rule", url());
	}

	/**
	 * Two downApp calls back to back, with no dialog between them because of the cached flag, must
	 * each finish and report under their own id.
	 */
	@Test
	public void twoTasksDownloadAtOnceEachAsItself() throws Exception {
		launch();
		wifi(true);
		ACache.get(host.app).put("down_dialog_qx", "no"); // 不再提示使用情况访问权限
		host.tap("left_happy_layout");
		// The bridge method is invoked reflectively so the second download starts before the first
		// has had time to run.
		Object bridge = shadowOf(web()).getJavascriptInterface("download");
		java.lang.reflect.Method downApp = bridge.getClass().getMethod("downApp", String.class);
		downApp.setAccessible(true);
		downApp.invoke(bridge, "1022"); // 第一个还没下完，点下一个
		downApp.invoke(bridge, "1025");
		host.idle(3000);
		// Both rows in the download table must end in DONE.
		DBManage db = new DBManage(host.app);
		assertEquals(DownState.DONE, db.findByPackageName("com.example.caipu.recipes").getDownload_state());
		assertEquals(DownState.DONE, db.findByPackageName("com.example.danci.words").getDownload_state());
		StringBuilder done = new StringBuilder();
		for (appmarket.server.StandInServer.Call c : host.server.calls("/safe/happy/status")) {
			if ("1".equals(c.query.get("status"))) {
				done.append(c.query.get("id")).append(' ');
			}
		}
		// Each id is followed by a space, so "1022 " cannot match a longer id that begins with
		// 1022.
		assertTrue(done.toString(), done.toString().contains("1022 ") && done.toString().contains("1025 "));
	}

	/**
	 * ScoreActivity opened logged out has no accountId, CreditActivity from the menu passes
	 * accountId=0, and after login from inside the mall the page reloads with the user's id and a
	 * URL-encoded redirect to the last finished page.
	 */
	@Test
	public void scorePageAndCreditMallLoginRoundTrip() throws Exception {
		launch();
		host.start(ScoreActivity.class);
		assertEquals("http://points.example/market/score?soure=2", url());
		host.js("account", "login");
		assertTrue(host.current() instanceof LoginActivity);
		host.back();
		host.js("account", "goBlack");
		assertFalse(host.current() instanceof ScoreActivity);

		host.tap("left_integral_layout");
		host.idle(1000);
		assertTrue(host.current() instanceof CreditActivity);
		String first = url();
		assertEquals("http://points.example/market/score?soure=2&accountId=0", first);
		String page = first + "&page=goods";
		// onPageFinished is how the activity learns the current page; the later redirect must name
		// this page, not the first URL.
		shadowOf(web()).getWebViewClient().onPageFinished(web(), page); // 用户在商城里翻到一页
		host.js("account", "login");
		login();
		assertTrue(host.current() instanceof CreditActivity);
		assertEquals("http://points.example/market/score?soure=2&accountId=10001&redirect=" + java.net.URLEncoder.encode(page, "UTF-8"), url());

		// Once logged in, ScoreActivity adds the account id as well.
		host.start(ScoreActivity.class);
		assertTrue(url(), url().startsWith("http://points.example/market/score?soure=2&accountId=10001&"));
	}

	/**
	 * Each submit with a gap shows the message for the first missing field, in the order of
	 * missing; a full report posts ticked reasons and extra text joined by ";", uploads the
	 * installed apk when upload is ticked, and a second report of the same app is refused and
	 * listed as awaiting review.
	 */
	@Test
	public void reportAnAppThenRepeatRefusedAndApkUploaded() throws Exception {
		// 700 KiB is 716800 bytes of seeded random content, later compared byte for byte with the
		// upload.
		File apk = installed("com.example.report.me", "举报样本", 700 * 1024);
		launch();
		host.tap("left_report_layout");
		assertTrue(host.current() instanceof ReportAppActivity);
		String[] missing = { "请添加举报应用", "请选择应用来源", "请选择或填写举报行为", "请填写您的联系方式" };
		host.tap("report_app_sub");
		assertEquals(missing[0], host.toast());
		host.tap("report_app_add");
		host.idle(500);
		host.tapText("举报样本");
		assertEquals("举报样本", ((TextView) host.find("report_app_name")).getText().toString());
		host.tap("report_app_sub");
		assertEquals(missing[1], host.toast());
		host.tap("report_app_from_et");
		host.idle(1000);
		host.tapText("第三方下载站");
		host.tap("report_app_sub");
		assertEquals(missing[2], host.toast());
		host.tap("report_app_ad_cb");
		host.tap("report_app_more_et");
		host.type("report_app_more_et", "后台偷跑流量");
		host.tap("report_app_sub");
		assertEquals(missing[3], host.toast());
		host.type("report_app_phone_et", "13900000000");
		check("report_app_up", true);
		host.tap("report_app_sub");
		host.idle(1500);
		assertEquals("举报成功", host.toast());
		assertFalse(host.current() instanceof ReportAppActivity);
		assertEquals("内置广告插件;后台偷跑流量", host.server.calls("/complaint.do").get(0).data.get("content").getAsString());
		// The extra idle gives the apk upload time to finish before the bytes are compared.
		host.idle(2000);
		assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), host.server.uploadedApk("com.example.report.me.apk")));

		host.tap("left_report_layout");
		host.tap("report_app_add");
		host.idle(500);
		host.tapText("举报样本");
		host.tap("report_app_from_et");
		host.idle(1000);
		host.tapText("论坛分享");
		host.tap("report_app_kf_cb");
		host.type("report_app_phone_et", "13900000000");
		host.tap("report_app_sub");
		host.idle(1500);
		// A different source and reason do not matter: the same app cannot be reported twice.
		assertEquals("已举报过", host.toast());
		host.tap("title_rel_report");
		host.idle(1500);
		assertTrue(host.current() instanceof ReportListActivity);
		String list = host.show();
		assertTrue(list, list.contains("举报样本") && list.contains("待审核"));
	}

	/**
	 * Logged out, the list shows its empty message; after login the demo account's reports show
	 * each review state and the reply text.
	 */
	@Test
	public void myReportsShowTheirReviewStatesOrTheEmptyMessage() throws Exception {
		launch();
		host.start(ReportListActivity.class);
		host.idle(1500);
		assertTrue(host.show().contains("举报恶意应用 防护个人安全"));
		host.back();
		host.tap("left_user_click");
		login();
		host.tap("left_report_layout");
		host.tap("title_rel_report");
		host.idle(1500);
		String list = host.show();
		for (String t : new String[] { "手电筒", "审核中", "树洞", "审核完成", "经核实，已通知开发者整改", "推箱子", "审核未通过" }) {
			assertTrue(t + " in " + list, list.contains(t));
		}
	}

	/**
	 * Six PNGs are made in the public pictures folder; the screen shows earlier messages, submit
	 * checks type before description, and pictures picked in two batches of three stop at five.
	 */
	@Test
	public void feedbackChatWithTextAndFivePictures() throws Exception {
		File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (int n = 1; n <= 6; n++) {
			pics.mkdirs();
			Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			// Each picture is 40x30 with a fill derived from n, so the six files differ.
			bm.eraseColor(0xff102030 * n);
			FileOutputStream out = new FileOutputStream(new File(pics, "shot" + n + ".png"));
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		loggedIn();
		host.tap("left_feedback_layout");
		host.idle(1500);
		assertTrue(host.current() instanceof ImpmActivity);
		String thread = host.show();
		assertTrue(thread, thread.contains("下载到一半断了怎么办？") && thread.contains("再次点击下载即可从断点继续，无需重新下载。"));
		host.tap("impmsubmit_btn");
		assertEquals("请选择问题类型", host.toast());
		host.tap("impmql_rb");
		host.tap("impmsubmit_btn");
		assertEquals("请输入问题描述", host.toast());
		host.type("impmcontent_et", "积分没有到账");
		host.tap("impmsubmit_btn");
		host.idle(1000);
		assertTrue(host.show().contains("积分没有到账"));
		// The points radio button sends the points-question type as msgType.
		assertEquals("积分问题", host.server.calls("/message/add.do").get(0).data.get("msgType").getAsString());

		// 分两次选：第二次接着第一次的往后加，多出的一张不要
		for (int n = 1; n <= 6; n++) {
			// For n from 1 to 6 the picker opens at n = 1 and 4 and is confirmed at n = 3 and 6,
			// two batches of three; the second is appended to the first and the sixth picture is
			// dropped at the cap of five.
			if (n % 3 == 1) {
				host.tap("impmaddimg_btn");
			}
			host.tapText("shot" + n + ".png");
			if (n % 3 == 0) {
				host.tapText("确定");
			}
		}
		assertTrue(host.current() instanceof ImpmActivity);
		host.tap("impmaddimg_btn");
		assertEquals("最多添加5张图片", host.toast());
		host.tap("impmsubmit_btn");
		host.idle(3000);
		// Each kept picture is uploaded once, and the second message post lists all five URLs
		// separated by commas.
		assertEquals(5, host.server.calls("/message/upload/image.do").size());
		assertEquals(5, host.server.calls("/message/add.do").get(1).data.get("imageUrl").getAsString().split(",").length);
	}

	/**
	 * Feedback rejects empty content, posts content plus contact and closes; About shows the app
	 * name ending in the running version and the catalogue's about text after two tabs.
	 */
	@Test
	public void simpleFeedbackAndAbout() throws Exception {
		launch();
		host.start(FeedBackActivity.class);
		host.tap("feed_back_sub");
		assertEquals("您还没有填写反馈问题或建议", host.toast());
		host.type("feed_back_content", "希望增加夜间模式");
		host.type("feed_back_liaison", "qq 12345");
		host.tap("feed_back_sub");
		host.idle(1000);
		assertEquals("提交成功", host.toast());
		assertFalse(host.current() instanceof FeedBackActivity);
		assertEquals("希望增加夜间模式", host.server.calls("/feedback/add").get(0).data.get("content").getAsString());

		host.tap("left_setting_layout");
		host.tap("setting_click_2");
		host.idle(1000);
		assertTrue(host.current() instanceof AboutActivity);
		assertTrue(((TextView) host.find("about_appname")).getText().toString().endsWith(AppUtils.getAppVersion(host.app)));
		assertEquals("\t\t" + host.server.catalogue().get("about").getAsString(), ((TextView) host.find("about_content")).getText().toString());
	}

	/**
	 * Each side-menu entry opens its screen and back returns to MainActivity; after login the
	 * header shows the account's name and leads to account management instead of login.
	 */
	@Test
	public void menuEntriesOpenTheirScreensAndTheHeaderShowsTheUser() throws Exception {
		launch();
		assertEquals("未登录", ((TextView) host.find("left_user_name")).getText().toString());
		Object[][] entries = { { "left_user_click", LoginActivity.class }, { "left_integral_layout", CreditActivity.class },
				{ "left_happy_layout", ScratchActivity.class }, { "left_report_layout", ReportAppActivity.class },
				{ "left_manage_layout", AppManageActivity.class }, { "left_feedback_layout", ImpmActivity.class },
				{ "left_setting_layout", SettingActivity.class } };
		for (Object[] e : entries) {
			host.tap((String) e[0]);
			assertEquals(e[1], host.current().getClass());
			host.back();
			// The idle lets the main screen come to the front before its class is checked.
			host.idle(300);
			assertEquals(MainActivity.class, host.current().getClass());
		}
		host.tap("left_user_click");
		login();
		assertEquals("小演示", ((TextView) host.find("left_user_name")).getText().toString());
		host.tap("left_user_click");
		assertEquals(AcManageActivity.class, host.current().getClass());
	}

	/**
	 * Each outcome is read from the toast: QQ succeeds, WeChat friend fails, and cancelling the
	 * share dialog reports cancellation.
	 */
	@Test
	public void shareSucceedsFailsWithoutWechatOrIsCancelled() throws Exception {
		launch();
		host.tap("left_share_layout");
		host.tapText("QQ");
		assertEquals("分享成功", host.toast());
		host.tap("left_share_layout");
		host.tapText("微信好友");
		assertEquals("分享失败", host.toast());
		host.tap("left_share_layout");
		ShadowDialog.getLatestDialog().cancel();
		host.idle(100);
		assertEquals("取消分享", host.toast());
	}

	/**
	 * Turning off update alerts and Wi-Fi-only downloads sets the static flags and cached value; a
	 * manual update check downloads with progress text and hands the apk to an intent;
	 * MainActivity then neither checks versions nor prompts, and a task download on mobile data
	 * goes ahead.
	 */
	@Test
	public void settingsUpdateCheckDownloadsAndSwitchesTakeEffect() throws Exception {
		launch();
		host.tap("left_setting_layout");
		host.tap("setting_cb3");
		host.tap("setting_cb1");
		assertFalse(BaseConstans.isAlertUpdate);
		assertFalse(BaseConstans.isWifiDown);
		assertEquals(Boolean.FALSE, ACache.get(host.app).getAsObject(MarketConstans.SETTING_WIFI_DOWN));
		host.tap("setting_click_1");
		host.idle(1000);
		TextView state = (TextView) host.current().findViewById(com.zc.jxcrtech.android.appmarket.R.id.setting_click_text1);
		final StringBuilder seen = new StringBuilder();
		// The watcher is added before confirming so every text the label shows during the download
		// is recorded, each followed by ";".
		state.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence t, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence t, int a, int b, int c) {
				seen.append(t).append(';');
			}

			public void afterTextChanged(Editable e) {
			}
		});
		host.tap("dialog_confirm");
		host.idle(2000);
		// One or more progress texts must come before exactly one final done text, e.g.
		// "正在下载(40%);正在下载(100%);已下载完成(点击安装);".
		assertTrue(seen.toString(), seen.toString().matches("(正在下载\\(\\d+%\\);)+已下载完成\\(点击安装\\);"));
		assertEquals("已下载完成(点击安装)", state.getText().toString());
		assertTrue(host.outside.get(host.outside.size() - 1).intent.getData().getPath().endsWith(".apk"));
		host.back();
		// The count is taken before MainActivity restarts, so an unchanged total shows no new
		// version check.
		int checks = host.server.calls("/version/check").size();
		host.start(MainActivity.class); // 不再查、不再提示升级
		host.idle(2000);
		assertEquals(checks, host.server.calls("/version/check").size());
		wifi(false); // 关了仅WiFi下载：移动网络下直接下载，不再提示
		host.tap("left_happy_layout");
		host.js("download", "downApp", "1022");
		host.tap("dialog_down");
		host.idle(2000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Two status calls, start and done, show the mobile download ran without a prompt.
		assertEquals(2, host.server.calls("/safe/happy/status").size());
	}

	/**
	 * Module clicks are counted in the mokuai table, and TestActivity switches its loading text to
	 * the failure text after a wait.
	 */
	@Test
	public void usageCountersAndTestScreen() throws Exception {
		launch();
		host.tap("rbtn_game");
		host.tap("left_feedback_layout");
		host.back();
		host.tap("left_feedback_layout");
		// A separate DbUtils handle opens the same database file in the cache dir to read the
		// counts.
		Cursor c = DbUtils.create(host.app, host.app.getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME, 2, null)
				.execQuery("select mokuaiid, clicknum from mokuai order by mokuaiid");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ');
		}
		// Rows come sorted by mokuaiid, so the string is stable; each entry is id:clicks.
		assertEquals("1:1 2:1 3:2 ", b.toString());

		host.start(TestActivity.class);
		assertEquals("正在努力加载…", ((TextView) host.find("loading_text")).getText().toString());
		// The test sleeps 5.2 seconds of real time, then idles so the screen's pending update runs
		// before the text is read.
		Thread.sleep(5200);
		host.idle(100);
		assertEquals("加载失败,点击屏幕重试", ((TextView) host.find("loading_text")).getText().toString());
	}

	/**
	 * Log upload grants points shown in a message that later goes away and marks temp apps
	 * uploaded; queued apk upload waits for Wi-Fi; the badge counts downloading rows; the jingmo
	 * task is never scheduled; destroy cancels the timer.
	 */
	@Test
	public void logUploadShowsPointsApkUploadWaitsForWifiBadgeCountsAndNoSilentUpdate() throws Exception {
		loggedIn();
		wifi(false);
		// One temp app row gives applogsTask something to send.
		new DBManage(host.app).saveTempApp(1033, "com.example.other", 1);
		fire("applogsTask");
		assertTrue(host.show(), host.show().contains("您获得了30积分"));
		assertEquals(1, host.server.calls("/app/logs").size());
		Cursor c = DbUtils.create(host.app, host.app.getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME, 2, null).execQuery("select isupload from tempapp");
		assertTrue(c.moveToNext());
		// The row's isupload flag reads 1 after the log upload.
		assertEquals(1, c.getInt(0));
		host.idle(2000);
		// Two more seconds on, the points message must be gone.
		assertFalse(host.show(), host.show().contains("您获得了"));

		File apk = file(host.app.getFilesDir(), "queued.apk", 1000);
		UpApkBean bean = new UpApkBean();
		bean.setFilename("com.example.queued.apk");
		bean.setFilesize(1000);
		bean.setFilepath(apk.getPath());
		bean.setTotalnum(1);
		// A queued upload row points at the 1000-byte file and is saved straight into the app's
		// database.
		DbUtils.create(host.app, host.app.getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME, 2, null).save(bean);
		fire("upapkTask");
		// On mobile data the task leaves the row queued, so nothing is uploaded.
		assertNull(host.server.uploadedApk("com.example.queued.apk"));
		wifi(true);
		fire("upapkTask");
		host.idle(1000);
		assertEquals(1000, host.server.uploadedApk("com.example.queued.apk").length);

		AppInfoVO vo = new AppInfoVO();
		vo.setId(1022);
		vo.setPackege("com.example.running");
		vo.setDownload_state(DownState.DOWNLOADING);
		new DBManage(host.app).saveOrUpdate(vo);
		fire("downNum");
		host.idle(300);
		// One row in DOWNLOADING state gives the badge "1".
		assertEquals("1", ((TextView) host.find("title_rel_down_num")).getText().toString());

		assertFalse(((TimerTask) ReflectionHelpers.getField(service, "jingmo")).cancel()); // 从未排进定时器
		// TimerTask.cancel() returns true here because downNum was scheduled with further runs
		// still pending.
		assertTrue(((TimerTask) ReflectionHelpers.getField(service, "downNum")).cancel());
		// 服务销毁时定时器一并取消
		service.onDestroy();
		Timer timer = ReflectionHelpers.getField(service, "timer");
		// Timer.schedule throws IllegalStateException once its timer is cancelled, so this shows
		// onDestroy cancelled it.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}
}
