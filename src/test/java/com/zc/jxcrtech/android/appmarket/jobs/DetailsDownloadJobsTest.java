/*
 * Drives the store app end to end under Robolectric through an AppHost, which starts activities,
 * taps views by id or text, runs the main looper, serves the catalogue and records intents handed
 * to other apps in host.outside. The tests cover the details page and its comments, downloading
 * with its prompts, pause, resume and cancel, the download and app-management screens, and two
 * lower layers, DBManage and DownloadUtil. Traffic is steered through the http.proxyPort system
 * property: slowLink points it at a throttling relay, "1" cuts the network, and
 * host.server.useAsProxy() goes back to the direct route. quiet() must run before any download
 * that should skip the WiFi and points prompts.
 */
package com.zc.jxcrtech.android.appmarket.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.AppHost;
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.activity.AppManageActivity;
import com.zc.jxcrtech.android.appmarket.activity.DownloadActivity;
import com.zc.jxcrtech.android.appmarket.activity.IgnoreListActivity;
import com.zc.jxcrtech.android.appmarket.activity.LoginActivity;
import com.zc.jxcrtech.android.appmarket.activity.PhotoVPActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.db.bean.TempApp;
import com.zc.jxcrtech.android.appmarket.service.WorkService;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;

/** 应用详情、评论、下载、下载管理与应用管理 */
@RunWith(RobolectricTestRunner.class)
public class DetailsDownloadJobsTest {
	/**
	 * Built afresh in setUp and stopped in tearDown, so no screen or server state carries from one
	 * test to the next.
	 */
	private AppHost host;
	/**
	 * Listening socket of the throttling relay; it stays null until a test calls slowLink, and
	 * tearDown closes it.
	 */
	private ServerSocket slow;
	private WorkService service;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// MainActivity 启动的 WorkService（上传日志的回调用它）在主线程建好；宿主只跟 Activity
		service = Robolectric.buildService(WorkService.class).create().get();
	}

	/**
	 * Closing the relay socket makes its accept loop throw and end; the service's java.util.Timer,
	 * reached by reflection through its "timer" field, is cancelled so its tasks do not outlive
	 * the test; only then does the host stop.
	 */
	@After
	public void tearDown() throws Exception {
		if (slow != null) {
			slow.close();
		}
		((java.util.Timer) ReflectionHelpers.getField(service, "timer")).cancel();
		host.stop();
	}

	// ---------------------------------------------------------------- 应用详情

	@Test
	public void viewAnAppWithIntroductionScreenshotsAndRecommended() {
		// The first dialog on launch is dismissed with dialog_cancel, then the home list gets 1.5
		// s to load before the app is picked by its title.
		host.launcher();
		host.tap("dialog_cancel");
		host.idle(1500);
		host.tapText("片刻影院");
		host.idle(1500);
		assertTrue(host.current() instanceof AppDetailsActivity);
		assertEquals("片刻影院", text("app_details_name"));
		// The counter line joins the download count and the package size with " | ".
		assertEquals("71万次下载 | 0.9M", text("app_details_num"));
		assertEquals(View.VISIBLE, host.find("app_details_img2").getVisibility()); // checks "12"
		assertEquals(View.GONE, host.find("app_details_img3").getVisibility());
		assertEquals("下载", text("app_details_click_text"));
		assertEquals("评论(0)", text("app_details_rb3"));
		// 介绍：版本、开发者；第二张截图打开看图页
		assertEquals("3.1.4", text("app_intorduce_version"));
		assertEquals("片刻科技", text("app_intorduce_developer"));
		// There are three screenshot views; tapping the one at index 1 must open the viewer on
		// page 1, so the pager index follows the child index.
		ViewGroup shots = (ViewGroup) host.find("app_intorduce_imglayout");
		assertEquals(3, shots.getChildCount());
		host.tap(shots.getChildAt(1));
		assertTrue(host.current() instanceof PhotoVPActivity);
		assertEquals(1, pager().getCurrentItem());
		host.back();
		// 推荐：同类应用，点开是它的详情
		host.tap("app_details_rb2");
		host.tapText("星河视频");
		host.idle(1000);
		assertEquals("星河视频", text("app_details_name"));
	}

	@Test
	public void commentsReadLikeAndPost() throws Exception {
		installed("com.example.xinghe.video", "5.2.0", 520);
		for (int i = 0; i < 18; i++) { // 别的游客又评了 18 条，共 21 条：两页
			// Each post goes straight to the fake server as a form body whose data field is
			// URL-encoded JSON, without the UI; sid 1001 is the app opened below.
			HttpURLConnection c = (HttpURLConnection) new URL("http://appstore.appmarket.example/app/comments/add").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("data=" + URLEncoder.encode("{\"sid\":1001,\"commContext\":\"好用" + i + "\",\"commQuality\":5}", "UTF-8")).getBytes());
			assertEquals(200, c.getResponseCode());
		}
		details("1001");
		assertEquals("评论(21)", text("app_details_rb3"));
		host.tap("app_details_rb3");
		host.idle(1000);
		assertEquals("21人评论过", text("app_comment_num_pople"));
		assertTrue(((ProgressBar) host.find("app_comment_progressbar_good")).getProgress() > 80);
		host.findText("游客");
		ViewGroup rows = (ViewGroup) host.find("fragemnt_layout");
		// A comment page holds 20 rows, so the 21st only appears after one pull-up.
		assertEquals(20, rows.getChildCount());
		pullUp();
		assertEquals(21, rows.getChildCount());
		pullUp(); // 没有下一页
		assertEquals(21, rows.getChildCount());
		TextView likes = (TextView) host.find("item_comment_zannum");
		String before = likes.getText().toString();
		host.tap("item_comment_zanpic_click");
		host.idle(500);
		assertEquals("点赞成功", host.toast());
		// An empty like count reads as 0, so the count must rise by exactly one.
		assertEquals((before.isEmpty() ? 0 : Integer.parseInt(before)) + 1, Integer.parseInt(likes.getText().toString()));
		host.tap("item_comment_zanpic_click");
		assertEquals("已经点过赞了", host.toast());
		// 空白内容；然后差评一条
		host.type("write_et", "  ");
		host.tap("write_btn_click");
		assertEquals("请输入评论内容", host.toast());
		((CheckBox) host.find("write_cb")).setChecked(true);
		host.tap("write_text_cp");
		host.type("write_et", "闪退两次");
		host.tap("write_btn_click");
		host.idle(1000);
		assertEquals("评论成功", host.toast());
		assertEquals("评论(22)", text("app_details_rb3"));
		assertEquals("22人评论过", text("app_comment_num_pople"));
		host.findText("闪退两次");
		// Calls 0 to 17 are the loop's posts, so index 18 is the app's own post, which must carry
		// quality 2.
		assertEquals("2", host.server.calls("/app/comments/add").get(18).data.get("commQuality").getAsString());
	}

	// ---------------------------------------------------------------- 下载

	@Test
	public void downloadAnAppThenOpenIt() throws Exception {
		// Without quiet() the device is not on WiFi and no choice is cached, so both the points
		// prompt and the traffic prompt appear.
		details("1006");
		host.tap("app_details_click");
		host.findText("积分提示");
		host.tap("dialog_tips_cb");
		host.tap("dialog_down"); // 直接下载
		host.idle(500);
		host.findText("流量提醒"); // 不在 WiFi 下
		host.tap("dialog_confirm");
		until("app_details_click_text", "安装");
		// The package is saved under pips as package name, dash and version code with an .apk
		// suffix, here com.example.qingfeng.clean and 220.
		File apk = new File(Environment.getExternalStorageDirectory(), "pips/com.example.qingfeng.clean-220.apk");
		assertEquals(863232, apk.length());
		// The last intent handed out is the installer, whose data path is the saved file.
		assertEquals(apk.getAbsolutePath(), host.outside.get(host.outside.size() - 1).intent.getData().getPath());
		AppInfoVO vo = new DBManage(host.app).findByPackageName("com.example.qingfeng.clean");
		assertEquals(DownState.DONE, vo.getDownload_state());
		assertEquals(apk.getAbsolutePath(), vo.getLocalapkurl());
		host.idle(500);
		// After a further 0.5 s the first log upload names the downloaded package.
		assertTrue(host.server.calls("/app/logs").get(0).data.toString().contains("com.example.qingfeng.clean"));
		// 装好后再看：打开
		String pkg = host.install();
		assertEquals("打开", text("app_details_click_text")); // 从安装程序回来即是
		host.back();
		details("1006");
		assertEquals("打开", text("app_details_click_text"));
		host.tap("app_details_click");
		// Opening an installed app hands out an intent for the package's MainActivity.
		assertEquals(pkg + ".MainActivity", host.outside.get(host.outside.size() - 1).intent.getComponent().getClassName());
	}

	@Test
	public void aListRowReadsOpenOnceItsAppIsInstalled() {
		// WiFi plus the cached answers make the first tap on a row start downloading at once.
		quiet();
		host.launcher();
		host.tap("dialog_cancel");
		host.tapText("尝鲜");
		host.idle(1000);
		host.tap("item_app_click"); // 首行：树洞
		until("item_app_click_text", "安装");
		host.install();
		assertEquals("打开", text("item_app_click_text")); // 从安装程序回来，列表重建
	}

	@Test
	public void downloadsFromTheHomePagesStillInstallAfterTheAppIsLeft() throws Exception {
		// Two downloads start: one from a grid item on the must-have page while the relay slows
		// it, and one from the rewarded section of the new-apps page.
		quiet();
		host.launcher();
		host.tap("dialog_cancel");
		host.tapText("必备");
		host.idle(1000);
		slowLink();
		host.tap("gridview_item_click");
		host.tapText("尝鲜");
		host.idle(1000);
		// The countdown view sits only on rewarded rows; the loop climbs from it to the first
		// ancestor holding a click button, so the tap hits that row's button.
		View reward = host.find("item_app_endtime");
		while (reward.findViewById(id("item_app_click")) == null) {
			reward = (View) reward.getParent();
		}
		host.tap(reward.findViewById(id("item_app_click")));
		host.idle(1000); // 两个都在下
		// Intents handed out so far; each finished download adds one installer intent.
		int handed = host.outside.size();
		host.current().finish(); // 退出
		// Polls for up to 200 rounds of a 40 ms sleep plus 50 ms of looper time, stopping as soon
		// as both installer intents have arrived.
		for (int i = 0; i < 200 && host.outside.size() < handed + 2; i++) {
			Thread.sleep(40);
			host.idle(50);
		}
		assertEquals(handed + 2, host.outside.size());
	}

	@Test
	public void promptsBeforeAFirstDownload() {
		// A first download with no cached choices asks about points; dialog_confirm there leads to
		// login.
		details("1001");
		host.tap("app_details_click");
		host.tap("dialog_confirm"); // 去登录
		assertTrue(host.current() instanceof LoginActivity);
		host.back();
		host.tap("app_details_click");
		host.tap("dialog_tips_cb");
		host.tap("dialog_down");
		host.idle(500);
		host.findText("流量提醒");
		host.tap("dialog_cancel"); // 不在 WiFi 下不下
		host.idle(500);
		// Cancelling the traffic prompt leaves no file for version code 520.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "pips/com.example.xinghe.video-520.apk").exists());
		host.back();
		details("1002"); // 积分提示不再出现，改问使用情况权限
		host.tap("app_details_click");
		host.findText("权限提示");
		host.tap("dialog_confirm");
		// Confirming the usage-access prompt hands out the system settings action for usage
		// access.
		assertEquals("android.settings.USAGE_ACCESS_SETTINGS", host.outside.get(host.outside.size() - 1).intent.getAction());
	}

	@Test
	public void pauseAndResumeContinueTheSameFile() throws Exception {
		// The relay keeps the transfer slow enough that it is still running when paused.
		quiet();
		details("1002");
		slowLink();
		host.tap("app_details_click");
		until("app_details_click_text", "暂停");
		host.idle(300);
		host.tap("app_details_click");
		assertEquals("继续", text("app_details_click_text"));
		assertEquals(DownState.PAUSE, new DBManage(host.app).findByPackageName("com.example.pianke.cinema").getDownload_state());
		File apk = new File(Environment.getExternalStorageDirectory(), "pips/com.example.pianke.cinema-314.apk");
		host.idle(500);
		long part = apk.length();
		// The partial file must be non-empty and shorter than the full 985088 bytes.
		assertTrue(part > 0 && part < 985088);
		// Flipping the first byte marks the partial file: a resumed download appends after it and
		// leaves it flipped, while a restart from zero would overwrite it.
		mark(apk);
		host.tap("app_details_click");
		until("app_details_click_text", "暂停");
		host.idle(300);
		host.tap("app_details_click"); // 再停一次：续上的部分接在标记之后
		host.idle(500);
		byte[] full = fetch("http://appstore.appmarket.example/apk/com.example.pianke.cinema-314.apk");
		byte[] got = Files.readAllBytes(apk.toPath());
		assertTrue(got.length > part);
		// The first byte must still be the flipped original and every later byte must match the
		// server's file, so the second run continued rather than restarted.
		assertEquals((byte) ~full[0], got[0]);
		assertArrayEquals(Arrays.copyOfRange(full, 1, got.length), Arrays.copyOfRange(got, 1, got.length));
		// 文件已完整（416）也算下完
		Files.write(apk.toPath(), full);
		// Tapping continue on a file that is already whole must still end in the install state and
		// hand the same path to the installer.
		host.tap("app_details_click");
		until("app_details_click_text", "安装");
		assertEquals(apk.getAbsolutePath(), host.outside.get(host.outside.size() - 1).intent.getData().getPath());
	}

	@Test
	public void downloadManager() throws Exception {
		quiet();
		// App 1005 finishes at full speed before the relay is switched on for 1003.
		details("1005");
		host.tap("app_details_click");
		until("app_details_click_text", "安装");
		host.back();
		details("1003");
		slowLink();
		host.tap("app_details_click");
		until("app_details_click_text", "暂停");
		host.tap("title_rel_detail_2");
		assertTrue(host.current() instanceof DownloadActivity);
		assertEquals("轻音乐盒", text("item_app_name"));
		// The state line shows a speed ending in "/s" once bytes flow.
		until("item_app_down_state", ".*/s");
		assertTrue(((ProgressBar) host.find("item_app_progressBar")).getProgress() > 0);
		host.tap(host.find("item_app_click")); // 暂停
		assertEquals("暂停中", text("item_app_down_state"));
		host.tap(host.find("item_app_click")); // 继续
		// Resuming lets the slow download finish, after which the active list is empty.
		until("loading_text", "没有下载任务");
		// The second tab lists finished downloads, here both apps.
		host.tap("download_rb2");
		host.idle(300);
		host.findText("萤火直播");
		host.findText("轻音乐盒");
		int handed = host.outside.size();
		// tapText picks the first install button found; exactly one installer intent must follow.
		host.tapText("安装");
		assertEquals(handed + 1, host.outside.size());
		// 删除萤火直播的记录和安装包
		File apk = new File(new DBManage(host.app).findByPackageName("com.example.yinghuo.live").getLocalapkurl());
		assertTrue(apk.exists());
		// Delete acts on the checked row; ticking dialog_del_cb also removes the package file, and
		// the record is set to CANCEL rather than removed.
		host.tap(row("萤火直播").findViewById(id("item_app_check")));
		host.tap(row("萤火直播").findViewById(id("item_app_down_clear")));
		host.tap("dialog_del_cb");
		host.tap("dialog_confirm");
		assertFalse(apk.exists());
		assertEquals(DownState.CANCEL, new DBManage(host.app).findByPackageName("com.example.yinghuo.live").getDownload_state());
		// 轻音乐盒的安装包没了：重新下载
		host.server.useAsProxy();
		assertTrue(new File(new DBManage(host.app).findByPackageName("com.example.qing.music").getLocalapkurl()).delete());
		host.tapText("安装");
		// With the file gone, install falls back to downloading it again, here to 2149376 bytes.
		assertEquals("安装包不存在，将重新下载", host.toast());
		host.idle(1000);
		assertEquals("没有下载应用", text("loading_text"));
		assertEquals(2149376, new File(Environment.getExternalStorageDirectory(), "pips/com.example.qing.music-280.apk").length());
		// 下载历史：删掉的萤火直播重新下载，轻音乐盒的记录删除
		host.tap("title_rel_app_manage");
		host.tap("app_manage_rb3");
		host.idle(300);
		host.tap(row("萤火直播").findViewById(id("item_app_click")));
		host.idle(1000);
		assertEquals("安装", ((TextView) row("萤火直播").findViewById(id("item_app_click_text"))).getText().toString());
		assertTrue(apk.exists());
		host.tap(row("轻音乐盒").findViewById(id("item_app_check")));
		host.tap(row("轻音乐盒").findViewById(id("item_app_down_clear")));
		host.tap("dialog_confirm");
		assertFalse(host.show().contains("轻音乐盒"));
		// After clearing, lookup still returns an object, but with no package name.
		assertNull(new DBManage(host.app).findByPackageName("com.example.qing.music").getPackege());
	}

	@Test
	public void clearingARunningDownloadFromTheHistoryStopsIt() throws Exception {
		quiet();
		details("1003");
		slowLink();
		host.tap("app_details_click");
		until("app_details_click_text", "暂停");
		host.tap("title_rel_detail_2");
		host.tap("title_rel_app_manage");
		host.tap("app_manage_rb3");
		host.idle(300);
		// Installer intents so far; none may be added after the clear.
		int handed = host.outside.size();
		host.tap(row("轻音乐盒").findViewById(id("item_app_check")));
		host.tap(row("轻音乐盒").findViewById(id("item_app_down_clear")));
		host.tap("dialog_confirm");
		File apk = new File(Environment.getExternalStorageDirectory(), "pips/com.example.qing.music-280.apk");
		long part = apk.length();
		// Three seconds of real time would let the slow transfer finish if it were still running,
		// so an unchanged length shows it stopped.
		Thread.sleep(3000); // 不停的话早已下完
		host.idle(200);
		assertEquals(part, apk.length());
		assertEquals(handed, host.outside.size());
	}

	@Test
	public void downloadingCancelAndRetry() throws Exception {
		quiet();
		details("1004");
		// No server listens on port 1, so every request fails.
		System.setProperty("http.proxyPort", "1"); // 断网
		host.tap("app_details_click");
		host.idle(1000);
		// The toast says the download address could not be fetched, and the button stays on
		// download.
		assertEquals("下载地址获取失败", host.toast());
		assertEquals("下载", text("app_details_click_text"));
		slowLink();
		host.tap("app_details_click");
		until("app_details_click_text", "暂停");
		host.tap("app_details_click");
		host.tap("title_rel_detail_2");
		// Cut again after pausing so the resume from the download manager fails.
		System.setProperty("http.proxyPort", "1");
		host.tap(host.find("item_app_click")); // 继续，但连不上
		until("item_app_down_state", "下载失败");
		assertEquals("重新下载", text("item_app_click_text"));
		host.server.useAsProxy();
		// Checking the row and then the repeat button restarts the failed task over the direct
		// route.
		host.tap(host.find("item_app_check"));
		host.tap(host.find("item_app_down_repeat"));
		until("loading_text", "没有下载任务");
		assertEquals(DownState.DONE, new DBManage(host.app).findByPackageName("com.example.shenglang.radio").getDownload_state());
		// 取消一个暂停的任务
		host.back();
		host.back();
		details("1001");
		slowLink();
		host.tap("app_details_click");
		until("app_details_click_text", "暂停");
		host.tap("app_details_click");
		host.tap("title_rel_detail_2");
		host.tap(host.find("item_app_check"));
		// Cancelling a paused task empties the list and sets its record to CANCEL.
		host.tap(host.find("item_app_down_cancel"));
		assertEquals("没有下载任务", text("loading_text"));
		assertEquals(DownState.CANCEL, new DBManage(host.app).findByPackageName("com.example.xinghe.video").getDownload_state());
	}

	// ---------------------------------------------------------------- 应用管理

	@Test
	public void appManagementUpgradeIgnoreUninstallAndIgnoreList() {
		quiet();
		// Both apps are installed at versions older than the catalogue's, so two upgrades are
		// counted.
		installed("com.example.xinghe.video", "5.0.0", 500);
		installed("com.example.qing.music", "2.7.0", 270);
		host.launcher();
		host.tap("dialog_cancel");
		host.idle(1000);
		host.tap("left_manage_layout");
		assertTrue(host.current() instanceof AppManageActivity);
		assertEquals("2", text("app_manage_num"));
		host.findText("星河视频");
		host.findText("V5.0.0");
		host.findText(" -> 5.2.0");
		// 忽略轻音乐盒
		host.tap(row("轻音乐盒").findViewById(id("item_app_check")));
		// Ignoring takes the row off the upgrade count and marks its record IGNORE.
		host.tap(row("轻音乐盒").findViewById(id("item_app_down_ignore")));
		assertEquals("1", text("app_manage_num"));
		assertEquals(DownState.IGNORE, new DBManage(host.app).findByPackageName("com.example.qing.music").getDownload_state());
		// 更新星河视频
		host.tap(row("星河视频").findViewById(id("item_app_click")));
		until("item_app_click_text", "安装");
		// Upgrading downloads the catalogue's version code 520 and hands that file to the
		// installer.
		assertTrue(host.outside.get(host.outside.size() - 1).intent.getData().getPath().endsWith("com.example.xinghe.video-520.apk"));
		host.back(); // 不装，从安装程序回来
		// 忽略列表：取消忽略后回到升级列表
		host.tap("title_rel_report_1");
		assertTrue(host.current() instanceof IgnoreListActivity);
		// Removing the ignore empties the ignore list and, back on the manager, puts the count
		// back to 2.
		host.tapText("取消忽略");
		assertEquals("没有忽略应用", text("loading_text"));
		host.back();
		assertEquals("2", text("app_manage_num"));
		host.tap("app_manage_rb1");
		host.idle(300);
		row("轻音乐盒");
		// 卸载页：卸载后回来，列表重建
		host.tap("app_manage_rb2");
		host.idle(500);
		host.tap(row("轻音乐盒").findViewById(id("item_app_click")));
		// The uninstall button hands out an intent whose data is a package: URI for the app.
		assertEquals("package:com.example.qing.music", host.outside.get(host.outside.size() - 1).intent.getDataString());
		// host.uninstall() removes the app; back on the page the rebuilt list drops it.
		host.uninstall();
		assertFalse(host.show().contains("轻音乐盒"));
		host.findText("星河视频");
	}

	// ---------------------------------------------------------------- 库

	@Test
	public void dbManageAndTheOtherDatabaseUsersMeet() throws Exception {
		AppInfoVO vo = new AppInfoVO();
		vo.setId(1001);
		vo.setPackege("com.example.xinghe.video");
		vo.setDownload_state(DownState.PAUSE);
		new DBManage(host.app).saveOrUpdate(vo);
		// A record saved through DBManage must be found both by package name and by id.
		assertEquals(DownState.PAUSE, new DBManage(host.app).findByPackageName("com.example.xinghe.video").getDownload_state());
		assertEquals("com.example.xinghe.video", new DBManage(host.app).findById(1001).getPackege());
		// MainActivity 等用 cacheDir，DBManage 用 cacheDir+"_sql"：同一个库
		DbUtils db = DbUtils.create(host.app, host.app.getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME, 2, null);
		AllApp all = new AllApp();
		all.packageName = "com.example.xinghe.video";
		db.save(all);
		// DBManage must see a row saved through DbUtils, and DbUtils a row saved through DBManage.
		assertEquals(1, new DBManage(host.app).findAllApp().size());
		new DBManage(host.app).saveTempApp(1001, "com.example.xinghe.video", 1);
		assertEquals(1, db.findAll(TempApp.class).size());
	}

	@Test
	public void downloadUtilResumesAnInterruptedDownload() throws Exception {
		String url = "http://appstore.appmarket.example/apk/com.example.qingfeng.clean-220.apk";
		byte[] full = fetch(url);
		File apk = new File(Environment.getExternalStorageDirectory(), "pips/com.example.qingfeng.clean-220.apk");
		apk.getParentFile().mkdirs();
		// The partial file is the first 1000 bytes with byte 0 flipped, so a resume keeps the
		// flipped byte and a restart would not.
		byte[] head = Arrays.copyOf(full, 1000);
		head[0] = (byte) ~head[0];
		Files.write(apk.toPath(), head);
		AppInfoVO vo = new AppInfoVO();
		vo.setPackege("com.example.qingfeng.clean");
		vo.setAppurl(url);
		quiet();
		// A one-element array lets the anonymous callback hand its result back to the test.
		final File[] done = new File[1];
		DownloadUtil.download(vo, host.app, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> info) {
				done[0] = info.result;
			}

			@Override
			public void onFailure(HttpException e, String msg) {
			}
		});
		// Waits up to 40 rounds of 50 ms of looper time for onSuccess.
		for (int i = 0; i < 40 && done[0] == null; i++) {
			host.idle(50);
		}
		// DownloadUtil keeps the running handler in mapHandler under the package name.
		assertNotNull(DownloadUtil.mapHandler.get("com.example.qingfeng.clean"));
		byte[] got = Files.readAllBytes(done[0].toPath());
		assertEquals(full.length, got.length);
		assertEquals(head[0], got[0]); // 只取了后面的部分
		assertArrayEquals(Arrays.copyOfRange(full, 1, full.length), Arrays.copyOfRange(got, 1, got.length));
	}

	// ---------------------------------------------------------------- 小工具

	private void details(String sid) {
		// Starts the details page with the app id as a String extra and gives it 1 s to load.
		host.start(new Intent(host.app, AppDetailsActivity.class).putExtra("sid", sid));
		host.idle(1000);
	}

	private String text(String id) {
		// Throws ClassCastException when the id names a view that is not a TextView.
		return ((TextView) host.find(id)).getText().toString();
	}

	/** 用户上拉评论列表 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void pullUp() {
		// The listener stored in mOnRefreshListener is called directly in place of a drag gesture,
		// then 0.8 s lets the next page load.
		View ptr = host.find("fragemnt_sv");
		((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(ptr, "mOnRefreshListener")).onRefresh((PullToRefreshBase) ptr);
		host.idle(800);
	}

	private int id(String name) {
		// getIdentifier returns 0 for a name the resources lack.
		return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
	}

	private ViewPager pager() {
		// Relies on the pager being the first child of the content view.
		return (ViewPager) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 当前页上名字为 name 的那一行 */
	private View row(String name) {
		// Climbs from the text view through its parents until one contains the row's operation
		// area; assumes such an ancestor exists.
		View v = host.findText(name);
		while (v.findViewById(id("item_app_down_operation")) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** 等到 id 的文字合乎 regex */
	private void until(String id, String regex) {
		// Checks up to 200 times with 50 ms of looper time between, about 10 s; on timeout the
		// final assertEquals fails showing the pattern and the actual text.
		for (int i = 0; i < 200; i++) {
			if (text(id).matches(regex)) {
				return;
			}
			host.idle(50);
		}
		assertEquals(regex, text(id));
	}

	/** 在 WiFi 下，已选过不再提示积分与权限 */
	private void quiet() {
		// A connected WiFi network avoids the traffic prompt, and "no" under both cache keys, kept
		// for 604800 s (7 days), stops the points and permission prompts.
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ACache.get(host.app).put("down_dialog_jf", "no", 604800);
		ACache.get(host.app).put("down_dialog_qx", "no", 604800);
	}

	private void installed(String pkg, String version, int code) {
		// Registers the package under /data/app with the given version name and code, then sets
		// its label: qing.music gets 轻音乐盒 and every other package 星河视频.
		host.installPackage(pkg, version, code, new File("/data/app/" + pkg + ".apk"));
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel =
				pkg.equals("com.example.qing.music") ? "轻音乐盒" : "星河视频";
	}

	private static void mark(File f) throws Exception {
		// Reads byte 0, seeks back and writes its complement; write(int) keeps only the low 8
		// bits.
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			int b = r.read();
			r.seek(0);
			r.write(~b);
		}
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response into memory in 64 KB chunks; read returns -1 at the end of the
		// stream, which ends the loop.
		try (InputStream in = new URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[65536];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** 慢速线路：服务器的回答每 20 ms 只过 16 KB，下载中途来得及暂停 */
	private void slowLink() throws Exception {
		// One relay serves the whole test; each later call only repoints the proxy port, which
		// also restores it after a test cut it with "1".
		if (slow == null) {
			// Port 0 picks a free port, 50 is the backlog, and binding to loopback keeps the relay
			// local.
			slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			final int to = host.server.port();
			Thread t = new Thread(() -> {
				try {
					while (true) {
						// Each accepted client gets its own connection to the fake server;
						// requests pass unthrottled, and answers wait 20 ms after each chunk of at
						// most 16384 bytes.
						Socket in = slow.accept(), out = new Socket(InetAddress.getLoopbackAddress(), to);
						pipe(in, out, 0);
						pipe(out, in, 20);
					}
				} catch (Exception e) {
					// 关了
				}
			});
			// A daemon thread cannot keep the JVM alive after the tests.
			t.setDaemon(true);
			t.start();
		}
		System.setProperty("http.proxyPort", "" + slow.getLocalPort());
	}

	private static void pipe(Socket from, Socket to, int pause) {
		// Copies in 16 KB chunks until end of stream or an error, then closes both sockets, which
		// also ends the pipe running the other way.
		Thread t = new Thread(() -> {
			byte[] b = new byte[16384];
			try {
				InputStream in = from.getInputStream();
				OutputStream out = to.getOutputStream();
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
					out.flush();
					// Thread.sleep(0) returns at once, so a pause of 0 means no throttling.
					Thread.sleep(pause);
				}
			} catch (Exception e) {
				// 断了
			}
			try {
				from.close();
				to.close();
			} catch (Exception e) {
				// 已关
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
