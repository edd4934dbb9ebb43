/*
 * Runs the launch, shell and home-page journeys under Robolectric through an AppHost, checking
 * screens, toasts, cache entries, database records and the calls the fake server records. Startup
 * covers device login, permission refusals on the splash, the update prompt, the menu badge and
 * the exit dialog; the home page covers the featured, topic, must-have and new-app pages, their
 * paging, refresh and error messages, and the ads. Helpers reach into the shell: tab() gives the
 * activity of the current tab, in() finds a view inside one of the home page's four fragments, and
 * pull() fires a refresh listener as a drag would. Failures come from host.serverDown, a proxy
 * port set on http.proxyPort, or a null active network.
 */
package com.zc.jxcrtech.android.appmarket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zc.jxcrtech.android.appmarket.AppHost;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.ADWebviewActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.activity.DownloadActivity;
import com.zc.jxcrtech.android.appmarket.activity.FocuslistActivity;
import com.zc.jxcrtech.android.appmarket.activity.GameActivity;
import com.zc.jxcrtech.android.appmarket.activity.HomePageActivity;
import com.zc.jxcrtech.android.appmarket.activity.MainActivity;
import com.zc.jxcrtech.android.appmarket.activity.MustListActivity;
import com.zc.jxcrtech.android.appmarket.activity.SearchActivity;
import com.zc.jxcrtech.android.appmarket.activity.SpecialActivity;
import com.zc.jxcrtech.android.appmarket.activity.WelcomeActivity;
import com.zc.jxcrtech.android.appmarket.fragment.HP_BestFrament;
import com.zc.jxcrtech.android.appmarket.fragment.HP_CXFrament;
import com.zc.jxcrtech.android.appmarket.fragment.HP_MustFrament;
import com.zc.jxcrtech.android.appmarket.fragment.HP_SubjectFrament;
import com.zc.jxcrtech.android.appmarket.service.WorkService;
import com.zc.jxcrtech.android.appmarket.view.MyPagerGalleryView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import zc.android.utils.storage.ACache;

import zc.android.utils.base.BaseConstans;

/** 启动、主框架与首页（精品/专题/必备/尝鲜）的用户任务 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHomeJobsTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host from the
	 * constructor.
	 */
	private final AppHost host;

	public LaunchHomeJobsTest() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// Stops the host after every test, whether it passed or failed.
		host.stop();
	}

	/** 启动后关掉更新提示，停在首页 */
	private void launch() {
		// Waits 1.5 s for the shell and its first dialog, dismisses that dialog, then gives the
		// home page 0.5 s.
		host.launcher();
		host.idle(1500);
		host.tap("dialog_cancel");
		host.idle(500);
	}

	/** 当前标签页里的嵌入 activity */
	private Activity tab() {
		// The shell is a TabActivity; its LocalActivityManager holds the embedded activity of the
		// selected tab.
		return ((TabActivity) host.current()).getLocalActivityManager().getCurrentActivity();
	}

	/** 首页某个分页里的视图 */
	private View in(Class<? extends Fragment> c, int id) {
		// FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager id and page
		// index, so pages 0 to 3 are searched by that tag; an AssertionError follows when none is
		// of the wanted class.
		for (int page = 0; page < 4; page++) {
			Fragment f = ((FragmentActivity) tab()).getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
			if (c.isInstance(f)) {
				return f.getView().findViewById(id);
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	private int rows(Class<? extends Fragment> c) {
		// Counts direct children of the fragment's list layout, so section titles count as rows
		// too.
		return ((ViewGroup) in(c, R.id.fragemnt_layout)).getChildCount();
	}

	private static String text(View v) {
		// Collects the text of every TextView beneath v, depth first, one line each; other leaf
		// views add nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** 用户上拉（或下拉）这个刷新视图 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void pull(View ptr, boolean up) {
		// Lists with separate up and down handlers use OnRefreshListener2; the rest have a single
		// listener that ignores the direction. Either way 0.8 s follows for the load.
		PullToRefreshBase.OnRefreshListener2 two = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
		if (two == null) {
			((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(ptr, "mOnRefreshListener"))
					.onRefresh((PullToRefreshBase) ptr);
		} else if (up) {
			two.onPullUpToRefresh((PullToRefreshBase) ptr);
		} else {
			two.onPullDownToRefresh((PullToRefreshBase) ptr);
		}
		host.idle(800);
	}

	private Intent started(Class<?> c) {
		// Fails with the actual class name when another screen is on top; otherwise returns the
		// intent that started it.
		Activity a = host.current();
		assertTrue(a.getClass().getSimpleName(), c.isInstance(a));
		return a.getIntent();
	}

	// ---------------------------------------------------------------- 启动与主框架

	@Test
	public void launchGrantedOpensTheShellAfterTheDeviceLogin() {
		// A record left in DOWNLOADING stands for a download cut off by the last exit; launch must
		// turn it into PAUSE.
		AppInfoVO cut = new AppInfoVO();
		cut.setId(1001);
		cut.setPackege("com.example.xinghe.video");
		cut.setDownload_state(DownState.DOWNLOADING);
		new DBManage(host.app).saveOrUpdate(cut);
		host.launcher();
		host.idle(1500);
		assertTrue(host.current() instanceof MainActivity);
		// MainActivity starts WorkService on launch.
		assertEquals(WorkService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		// 设备登录：密钥、personId、启动图与退出广告
		assertEquals(1, host.server.calls("/app/initio").size());
		assertTrue(BaseConstans.personId > 0);
		assertEquals(0, BaseConstans.isLock);
		ACache cache = ACache.get(host.app);
		assertNotNull(cache.getAsBitmap("welcome_pic"));
		assertNotNull(cache.getAsObject("app_exit_bean"));
		// 上次中断的下载改为暂停
		assertEquals(DownState.PAUSE, new DBManage(host.app).findByPackageName("com.example.xinghe.video").getDownload_state());
		host.tap("dialog_cancel");

		// 四个标签
		assertTrue(tab() instanceof HomePageActivity);
		host.tap("rbtn_game");
		assertTrue(tab() instanceof GameActivity);
		host.tap("rbtn_focuslist");
		assertTrue(tab() instanceof FocuslistActivity);
		host.tap("rbtn_homepage");
		assertTrue(tab() instanceof HomePageActivity);

		// 标题栏：头像开合侧滑菜单，搜索，下载管理
		Object menu = ReflectionHelpers.getField(host.current(), "menu");
		host.tap("title_rel_user");
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(menu, "isMenuShowing"));
		assertEquals("未登录", ((TextView) host.find("left_user_name")).getText().toString());
		host.tap("title_rel_user");
		assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(menu, "isMenuShowing"));
		host.tap("title_rel_search");
		started(SearchActivity.class);
		// Closing search and idling 0.1 s brings the shell back before the download button is
		// tapped.
		host.current().finish();
		host.idle(100);
		host.tap("title_rel_down");
		started(DownloadActivity.class);
	}

	@Test
	public void refusedPermissionsAreExplainedAndTheSplashFinishes() {
		// 以前拒绝过：先说明理由，用户再拒绝
		shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true);
		// With the rationale on, the splash first shows an explanation dialog; refusing there ends
		// the splash.
		Activity splash = host.start(WelcomeActivity.class);
		host.idle(1600);
		assertEquals("友好提醒", ((TextView) host.find("title")).getText().toString());
		host.tapText("拒绝");
		assertTrue(splash.isFinishing());

		// 系统里拒绝：说明去设置，用户取消
		shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, false);
		// A second splash is built directly, and 1.6 s of main-looper time lets it start the
		// permission request activity.
		splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		Intent ask = shadowOf(host.app).getNextStartedActivity();
		Activity asking = Robolectric.buildActivity(com.yanzhenjie.permission.PermissionActivity.class, ask).setup().get();
		String[] perms = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
		// -1 is PackageManager.PERMISSION_DENIED, given for every result, which leads to the
		// failure dialog whose cancel ends the splash.
		asking.onRequestPermissionsResult(1, perms, new int[] { -1, -1, -1, -1, -1, -1 });
		assertEquals("权限申请失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void confirmingTheUpdateDownloadsItToPipsAndOpensTheInstaller() {
		host.launcher();
		host.idle(1500);
		// Confirming the update shows the toast and, 1.5 s later, hands the installer a VIEW
		// intent for a non-empty file in a pips directory.
		assertTrue(host.show().contains("新版本号:1.1"));
		host.tap("dialog_confirm");
		assertEquals("开始下载，下载完成将自动打开安装", host.toast());
		host.idle(1500);
		Intent install = host.outside.get(host.outside.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath(), apk.getParent().endsWith("/pips") && apk.length() > 0);
	}

	@Test
	public void olderInstalledAppsCountOnTheMenuBadge() {
		// All three packages are installed at version code 100; one upgrade request yields a badge
		// of 2, so com.example.none adds nothing to it.
		for (String p : new String[] { "com.example.xinghe.video", "com.example.qing.music", "com.example.none" }) {
			host.installPackage(p, "1.0", 100, new File("/data/app/" + p + ".apk"));
		}
		launch();
		assertEquals(1, host.server.calls("/app/upgrade").size());
		TextView badge = (TextView) host.find("left_manage_num");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void backAsksToLeaveWithTheExitAdThatOpensItsApp() throws Exception {
		launch();
		Activity home = tab();
		host.back();
		// The exit dialog shows the cached ad, and tapping it opens the details of app 1017.
		host.tap("dialog_ad");
		assertEquals("1017", started(AppDetailsActivity.class).getStringExtra("sid"));
		host.current().finish();
		host.idle(100);
		// 没有缓存的广告：普通对话框，取消留下，确定退出
		ACache.get(host.app).remove("app_exit_bean");
		host.back();
		String shown = host.show();
		// With the ad gone from the cache the plain dialog appears, without the dialog_ad view.
		assertTrue(shown, shown.contains("确定要退出绿安市场吗？") && !shown.contains("[dialog_ad]"));
		host.tap("dialog_cancel");
		assertFalse(home.isFinishing());
		Activity main = host.current();
		host.back();
		host.tap("dialog_confirm");
		// After confirming, host.show() reports the app as closed.
		assertEquals("the app is closed\n", host.show());
		// 搜索提示的轮换随 MainActivity 停下
		int ticks = ReflectionHelpers.getField(main, "timerindex");
		Thread.sleep(2100);
		assertEquals(ticks, (int) ReflectionHelpers.getField(main, "timerindex"));
	}

	@Test
	public void belowAndroid6TheSplashOpensTheShellWithoutAsking() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is set to 22 by reflection and restored in finally so later tests see the real
		// level; below Android 6 the splash goes straight to the shell.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			host.start(WelcomeActivity.class);
			host.idle(1600);
			assertTrue(host.current() instanceof MainActivity);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	// ---------------------------------------------------------------- 首页

	@Test
	public void featuredListPagesRefreshesAndOpensAnApp() {
		launch();
		assertEquals(20, rows(HP_BestFrament.class));
		View ptr = in(HP_BestFrament.class, R.id.fragemnt_sv);
		// The first pull-up adds 4 rows to the 20, the next only toasts that all is loaded, and
		// the pull-down reloads page one alone.
		pull(ptr, true);
		assertEquals(24, rows(HP_BestFrament.class));
		pull(ptr, true);
		assertEquals("已全部加载完成", host.toast());
		pull(ptr, false);
		assertEquals(20, rows(HP_BestFrament.class));
		assertEquals(3, host.server.calls("/best/index").size());
		host.tapText("集市购物");
		assertEquals("1017", started(AppDetailsActivity.class).getStringExtra("sid"));
	}

	@Test
	public void featuredListMessagesForEmptyFailedAndOffline() throws Exception {
		// With the server down at launch the featured page shows the tap-to-retry message; tapping
		// load_rel once it is back loads page one.
		host.serverDown(true);
		host.launcher();
		host.idle(1500);
		TextView msg = (TextView) in(HP_BestFrament.class, R.id.loading_text);
		assertEquals("加载失败,点击屏幕重试", msg.getText().toString());
		// 服务器回来，点屏幕重试
		host.serverDown(false);
		host.tap(in(HP_BestFrament.class, R.id.load_rel));
		host.idle(800);
		assertEquals(20, rows(HP_BestFrament.class));
		// 后面的页失败只提示
		host.serverDown(true);
		// A failed later page only toasts and keeps the rows; the next pull-up asks for that same
		// page again and reaches 24.
		pull(in(HP_BestFrament.class, R.id.fragemnt_sv), true);
		assertEquals("网络异常，请稍后重试", host.toast());
		assertEquals(20, rows(HP_BestFrament.class));
		host.serverDown(false);
		pull(in(HP_BestFrament.class, R.id.fragemnt_sv), true); // 再上拉：失败的那页
		assertEquals(24, rows(HP_BestFrament.class));
		// 网关（如要先登录的 WiFi）代替服务器回 200 和一张网页：同失败，网页不进缓存
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", x -> {
			byte[] page = "<html>请先登录</html>".getBytes("UTF-8");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		portal.start();
		System.setProperty("http.proxyPort", "" + portal.getAddress().getPort());
		pull(in(HP_BestFrament.class, R.id.fragemnt_sv), false);
		portal.stop(0);
		assertEquals(View.VISIBLE, in(HP_BestFrament.class, R.id.load_rel).getVisibility());
		assertEquals("加载失败,点击屏幕重试", msg.getText().toString());
		assertTrue(ACache.get(host.app).getAsString(BaseConstans.ZC_DOMAIN + "/best/index").startsWith("{"));
		host.serverDown(false);
		// 没有网络
		shadowOf(host.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		pull(in(HP_BestFrament.class, R.id.fragemnt_sv), false);
		assertEquals("无法连接到服务器或网络", host.toast());
	}

	@Test
	public void emptyCatalogueShowsEachPagesMessage() {
		// Empty arrays for the best, banner, subjects and must lists make each page show its own
		// empty message.
		host.server.catalogue().add("best", new JsonArray());
		host.server.catalogue().add("banner", new JsonArray());
		host.server.catalogue().add("subjects", new JsonArray());
		host.server.catalogue().add("must", new JsonArray());
		launch();
		assertEquals("没有精品应用", ((TextView) in(HP_BestFrament.class, R.id.loading_text)).getText().toString());
		assertEquals("没有专题", ((TextView) in(HP_SubjectFrament.class, R.id.loading_text)).getText().toString());
		host.tapText("必备");
		host.idle(800);
		assertEquals("没有必备应用", ((TextView) in(HP_MustFrament.class, R.id.loading_text)).getText().toString());
	}

	@Test
	public void topicsTurnTheBannerAndOpenATopicInTwoColumns() {
		launch();
		host.tapText("专题");
		host.idle(500);
		MyPagerGalleryView banner = (MyPagerGalleryView) in(HP_SubjectFrament.class, R.id.adgallery);
		assertEquals(3, banner.getAdapter().getCount());
		int first = banner.getCurrentItem();
		host.idle(2500);
		// The banner holds three pages and moves on by one within 2.5 s, wrapping from the last to
		// the first through the modulo.
		assertEquals((first + 1) % 3, banner.getCurrentItem());
		// The topic grid is the last child of the page's list and holds four topics; its first
		// picture opens topic 1.
		ViewGroup grid = (ViewGroup) ((ViewGroup) in(HP_SubjectFrament.class, R.id.fragemnt_layout))
				.getChildAt(((ViewGroup) in(HP_SubjectFrament.class, R.id.fragemnt_layout)).getChildCount() - 1);
		assertEquals(4, ((android.widget.GridView) grid).getAdapter().getCount());
		host.tap(grid.getChildAt(0).findViewById(R.id.item_app_pic1));
		host.idle(800);
		assertEquals("1", started(SpecialActivity.class).getStringExtra("sid"));
		// 影音周末：两列，五个应用 3 + 2
		assertEquals("影音周末", ((TextView) host.find("special_tv1")).getText().toString());
		assertEquals(3, ((ViewGroup) host.find("special_list20_layout")).getChildCount());
		assertEquals(2, ((ViewGroup) host.find("special_list21_layout")).getChildCount());
	}

	@Test
	public void topicDetailLayoutModelsAndEmptyList() {
		// The topic at index 3 gets an empty app list; sid 4 opens it below to show the empty
		// message.
		host.server.catalogue().getAsJsonArray("subjects").get(3).getAsJsonObject().add("apps", new JsonArray());
		host.start(new Intent(host.app, SpecialActivity.class).putExtra("sid", "2"));
		host.idle(800);
		// 横版：卡片 5/6 交替
		assertEquals(6, ((ViewGroup) host.find("special_list_layout")).getChildCount());
		assertEquals(View.GONE, host.find("special_list2_layout").getVisibility());
		host.start(new Intent(host.app, SpecialActivity.class).putExtra("sid", "3"));
		host.idle(800);
		assertEquals(5, ((ViewGroup) host.find("special_list_layout")).getChildCount());
		host.start(new Intent(host.app, SpecialActivity.class).putExtra("sid", "4"));
		host.idle(800);
		assertEquals("专题应用列表为空", ((TextView) host.find("loading_text")).getText().toString());
	}

	@Test
	public void mustHaveGroupsOpenTheirPagedList() throws Exception {
		// Ids 1001 to 1025 give the first group 25 apps, so its list fills one page of 20 and a
		// second of 5.
		JsonArray many = new JsonArray();
		for (int id = 1001; id <= 1025; id++) {
			many.add(id);
		}
		host.server.catalogue().getAsJsonArray("must").get(0).getAsJsonObject().add("apps", many);
		launch();
		host.tapText("必备");
		host.idle(800);
		String shown = text(in(HP_MustFrament.class, R.id.fragemnt_layout));
		assertTrue(shown, shown.contains("装机必备") && shown.contains("影音娱乐") && shown.contains("出行生活"));
		// Tapping the group title opens its list with the group id as an int extra and the group
		// name as the title.
		host.tap(in(HP_MustFrament.class, R.id.item_necessary_title_lly));
		host.idle(800);
		Intent in = started(MustListActivity.class);
		assertEquals(1, in.getIntExtra("sid", 0));
		assertEquals("装机必备", ((TextView) host.find("title_rel_back_tv")).getText().toString());
		assertEquals(20, ((ViewGroup) host.find("fragemnt_layout")).getChildCount());
		// 第二页没取到，再上拉还是取它
		host.serverDown(true);
		pull(host.find("fragemnt_sv"), true);
		assertEquals("网络异常，请稍后重试", host.toast());
		host.serverDown(false);
		pull(host.find("fragemnt_sv"), true);
		assertEquals(25, ((ViewGroup) host.find("fragemnt_layout")).getChildCount());
		pull(host.find("fragemnt_sv"), true);
		assertEquals("已全部加载完成", host.toast());
		// 没有这个分组
		host.start(new Intent(host.app, MustListActivity.class).putExtra("sid", 99).putExtra("title", "无"));
		host.idle(800);
		assertEquals("没有相关应用", ((TextView) host.find("loading_text")).getText().toString());
	}

	@Test
	public void newAndRewardedShowsThreeSectionsCountdownAndPagedNewList() throws Exception {
		launch();
		host.tapText("尝鲜");
		host.idle(800);
		String shown = text(in(HP_CXFrament.class, R.id.fragemnt_layout));
		assertTrue(shown, shown.contains("劲爆内测") && shown.contains("有奖下载") && shown.contains("全新上线"));
		// 5 内测 + 3 未截止的有奖下载 + 20 全新上线，各带标题
		assertEquals(31, rows(HP_CXFrament.class));
		// After 1.1 s the countdown shows days, hours, minutes and seconds.
		host.idle(1100);
		TextView left = (TextView) in(HP_CXFrament.class, R.id.item_app_endtime);
		assertTrue(left.getText().toString(), left.getText().toString().matches("\\d+天\\d+小时\\d+分\\d+秒"));
		View ptr = in(HP_CXFrament.class, R.id.fragemnt_sv);
		// The failed pull-up is repeated once the server is back, adding 20 rows to make 51.
		host.serverDown(true); // 上拉失败，再上拉
		pull(ptr, true);
		host.serverDown(false);
		pull(ptr, true);
		assertEquals(51, rows(HP_CXFrament.class));
		// The first recorded /just/list call carried sid 102.
		assertEquals(102, host.server.calls("/just/list").get(0).data.get("sid").getAsInt());
		pull(ptr, true);
		assertEquals("已全部加载完成", host.toast());
		// 看过详情回来：行重建，旧行的倒计时停下
		host.tap(left);
		host.back();
		left.setText("");
		host.idle(1100);
		assertEquals("", left.getText().toString());
	}

	@Test
	public void leavingBeforeTheNewListArrives() throws Exception {
		launch();
		// The socket accepts the connection but never answers, so the new-apps request is still
		// pending when the shell finishes; after the socket closes and 1 s passes, the host must
		// still report the app closed.
		try (ServerSocket held = new ServerSocket(0)) { // 请求连上了，回答还没来
			System.setProperty("http.proxyPort", "" + held.getLocalPort());
			host.tapText("尝鲜");
			host.current().finish();
			host.idle(100);
		}
		host.idle(1000);
		assertEquals("the app is closed\n", host.show());
	}

	@Test
	public void adsOpenByShowType() {
		launch();
		// 精品第一项：专题广告（showType 3）
		host.tap(in(HP_BestFrament.class, R.id.item_app_pic1));
		// The topic id of the ad arrives as the String extra sid.
		assertEquals("1", started(SpecialActivity.class).getStringExtra("sid"));
		host.current().finish();
		host.idle(100);
		// 专题横幅第三张：网页广告（showType 1）
		host.tapText("专题");
		host.idle(500);
		MyPagerGalleryView banner = (MyPagerGalleryView) in(HP_SubjectFrament.class, R.id.adgallery);
		((MyPagerGalleryView.MyOnItemClickListener) ReflectionHelpers.getField(banner, "listener")).onItemClick(2);
		host.idle(500);
		assertEquals("http://market.example/share", started(ADWebviewActivity.class).getStringExtra("showWay"));
		WebView web = (WebView) host.find("levlel_webview");
		assertEquals("http://market.example/share", shadowOf(web).getLastLoadedUrl());
	}
}
