/*
 * Drives the account screens through AppHost, which launches the app, taps and types into views,
 * reads toasts and records the requests its server receives. Each test gets a fresh host and a
 * reset static account id, and stop() closes the host afterwards. The helpers chain: openHeader()
 * reaches the login screen from the launcher, login() fills in and submits it, and
 * openAccountPage() builds on both. Results are checked through toasts, the current activity, the
 * "userBean" object the app caches in ACache and the server's per-path call log.
 */
package com.zc.jxcrtech.android.appmarket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.AppHost;
import com.zc.jxcrtech.android.appmarket.activity.AcManageActivity;
import com.zc.jxcrtech.android.appmarket.activity.FastRegActivity;
import com.zc.jxcrtech.android.appmarket.activity.ForgetPwdActivity;
import com.zc.jxcrtech.android.appmarket.activity.LevelActivity;
import com.zc.jxcrtech.android.appmarket.activity.LoginActivity;
import com.zc.jxcrtech.android.appmarket.activity.MainActivity;
import com.zc.jxcrtech.android.appmarket.activity.ReInfoActivity;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;

import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;

/** The account screens against the stand-in server's account store (demo01 / demo123456). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

	/**
	 * JUnit builds a new instance for every test method, so each test owns its own host, app and
	 * server.
	 */
	private final AppHost host;

	public AccountJobsTest() throws Exception {
		// accountId is static and outlives a test, so it is cleared before the host starts; the
		// tests read 0 as logged out.
		BaseConstans.accountId = 0;
		host = new AppHost();
	}

	@After
	public void stop() {
		// Runs after every test, passed or failed, so the next one starts without this host still
		// running.
		host.stop();
	}

	/** The app from its icon, the update dialog closed, the menu header tapped. */
	private void openHeader() {
		host.launcher();
		// Assumes the update dialog opens on launch; its cancel button must be tapped before the
		// menu can be reached.
		host.tap("dialog_cancel");
		host.tap("left_user_click");
	}

	private void login(String account, String password) {
		host.type("login_user", account);
		host.type("login_pwd", password);
		host.tap("login_login");
		// Lets the server's reply reach the main thread, so the toast and activity read next come
		// from the answer.
		host.idle(1000);
	}

	private String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	private UserBean cached() {
		// The app caches the logged-in user under "userBean"; this reads it back as the app sees
		// it.
		return (UserBean) ACache.get(host.app).getAsObject("userBean");
	}

	@Test
	public void loginFromMenuHeaderStoresUserAndShowsNameAndLevel() {
		openHeader();
		assertTrue(host.current() instanceof LoginActivity);
		// With both fields empty the account check fails first, before any request is sent.
		host.tap("login_login");
		assertEquals("请输入账号", host.toast());
		login("demo01", "demo123456");
		assertEquals("登录成功", host.toast());
		assertTrue(host.current() instanceof MainActivity);
		// 10001 is the id the server gives demo01; it shows up again in the avatar path and the
		// level-page URL.
		assertEquals(10001, (int) BaseConstans.accountId);
		assertEquals("demo01", cached().getAccountNum());
		assertEquals("小演示", text("left_user_name"));
		assertEquals("V2", text("left_user_lv"));
	}

	@Test
	public void loginMessages() {
		host.start(LoginActivity.class);
		host.type("login_user", "demo01");
		host.tap("login_login");
		assertEquals("请输入密码", host.toast());
		login("demo01", "wrong-pass");
		// A wrong password and an unknown account give different messages, and neither changes the
		// account id checked below.
		assertEquals("账号或密码错误，请重新输入", host.toast());
		login("nobody99", "demo123456");
		assertEquals("账号不存在", host.toast());
		assertTrue(host.current() instanceof LoginActivity);
		assertEquals(0, (int) BaseConstans.accountId);
	}

	@Test
	public void registerThenLogIn() {
		host.start(LoginActivity.class);
		host.tap("login_fastReg");
		assertTrue(host.current() instanceof FastRegActivity);
		register("demo01", "secret88", "secret88", "x@mail.example");
		assertEquals("账号已存在", host.toast());
		register("newuser7", "secret88", "secret88", "new7@mail.example");
		assertEquals("注册成功", host.toast());
		assertTrue(host.current() instanceof LoginActivity);
		login("newuser7", "secret88");
		assertEquals("登录成功", host.toast());
		assertEquals("newuser7", cached().getAccountNum());
	}

	private void register(String user, String pwd1, String pwd2, String email) {
		host.type("fast_reg_user", user);
		host.type("fast_reg_pwd_1", pwd1);
		host.type("fast_reg_pwd_2", pwd2);
		host.type("fast_reg_email", email);
		host.tap("fast_reg_btn");
		host.idle(1000);
	}

	@Test
	public void registerChecksInOrder() {
		host.start(FastRegActivity.class);
		// Columns are account, password, confirmation, email and expected toast. Each row fixes
		// the field the previous row failed on, so the checks must run in this order; "abcde" has
		// 5 characters, one short of the minimum 6.
		String[][] cases = {
				{"", "", "", "", "请输入账号"},
				{"abcde", "", "", "", "账号长度应为6-18个字符"},
				{"abcdef", "", "", "", "请输入密码"},
				{"abcdef", "12345", "", "", "密码长度应为6-18个字符"},
				{"abcdef", "123456", "", "", "请输入确认密码"},
				{"abcdef", "123456", "123457", "", "两次输入的密码不一致"},
				{"abcdef", "123456", "123456", "", "请输入邮箱"},
				{"abcdef", "123456", "123456", "abc@", "邮箱格式错误"}};
		for (String[] c : cases) {
			// All four fields are retyped every round, replacing the previous row's values.
			register(c[0], c[1], c[2], c[3]);
			assertEquals(c[4], host.toast());
		}
		// Every case is refused on the device, so no registration request reaches the server.
		assertTrue(host.server.calls("/account/reg.do").isEmpty());
	}

	@Test
	public void resetPasswordByEmail() {
		host.start(LoginActivity.class);
		host.tap("login_forget");
		assertTrue(host.current() instanceof ForgetPwdActivity);
		host.type("forget_user", "nobody99");
		host.tap("forget_sub");
		host.idle(1000);
		assertEquals("账号不存在", host.toast());
		host.type("forget_user", "demo01");
		host.tap("forget_sub");
		host.idle(1000);
		assertEquals("您的密保邮箱是: demo01@mail.example ,请点击发送验证码", text("forget_email"));
		host.tap("forget_getcode");
		host.idle(1000);
		assertEquals("验证码已发送", host.toast());
		// While the resend countdown runs, the button shows a count ending in "s".
		assertTrue(text("forget_getcode").endsWith("s"));
		// Moves the main looper's clock 60 seconds ahead so the countdown finishes without a real
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重发验证码", text("forget_getcode"));
		// Reads the code the server generated for demo01 when the send button was tapped.
		String code = host.server.mailCode("demo01");
		// A one-digit code can never match a six-digit one, so the server must answer with the
		// wrong-code message.
		host.type("forget_code", "1"); // the server's codes have six digits
		host.tap("forget_sub");
		host.idle(1000);
		assertEquals("验证码错误", host.toast());
		host.type("forget_code", code);
		host.tap("forget_sub");
		host.idle(1000);
		host.type("forget_pwd_1", "newpass66");
		host.type("forget_pwd_2", "newpass67");
		host.tap("forget_sub");
		// The mismatch is caught before any request is made, so the toast can be read without
		// idling.
		assertEquals("两次输入的密码不一致", host.toast());
		host.type("forget_pwd_2", "newpass66");
		host.tap("forget_sub");
		host.idle(1000);
		assertEquals("修改成功", host.toast());
		assertTrue(host.current() instanceof LoginActivity);
		// Once reset, the old password has to fail and the new one succeed.
		login("demo01", "demo123456");
		assertEquals("账号或密码错误，请重新输入", host.toast());
		login("demo01", "newpass66");
		assertEquals("登录成功", host.toast());
	}

	@Test
	public void newPasswordChecks() {
		// the password step's own checks, reached with a real code
		host.start(ForgetPwdActivity.class);
		host.tap("forget_sub");
		assertEquals("请输入账号", host.toast());
		host.type("forget_user", "demo01");
		host.tap("forget_sub");
		host.idle(1000);
		// Tapped again after the account lookup, the button now checks the empty code field.
		host.tap("forget_sub");
		assertEquals("请输入验证码", host.toast());
		host.tap("forget_getcode");
		host.idle(1000);
		host.type("forget_code", host.server.mailCode("demo01"));
		host.tap("forget_sub");
		host.idle(1000);
		// Columns are new password, confirmation and expected toast, each row passing the check
		// the one before failed.
		String[][] cases = {{"", "", "请输入新密码"}, {"12345", "", "密码长度应为6-18个字符"}, {"123456", "", "请输入确认密码"}};
		for (String[] c : cases) {
			host.type("forget_pwd_1", c[0]);
			host.type("forget_pwd_2", c[1]);
			host.tap("forget_sub");
			assertEquals(c[2], host.toast());
		}
	}

	/** Logged in through the login screen, then the account page from the menu header. */
	private void openAccountPage() {
		openHeader();
		login("demo01", "demo123456");
		host.tap("left_user_click");
		assertTrue(host.current() instanceof AcManageActivity);
	}

	@Test
	public void accountPageAndLogOut() {
		openAccountPage();
		assertEquals("小演示", text("ac_nick"));
		assertEquals("V2", text("ac_level"));
		host.tap("ac_user_info");
		assertEquals("姓名: 张演示", text("ac_info_name"));
		assertEquals("电话: 13800000000", text("ac_info_phone"));
		assertEquals("详细地址: 演示路1号", text("ac_info_add"));
		host.tap("ac_back");
		host.idle(500);
		assertTrue(host.current() instanceof MainActivity);
		assertEquals(0, (int) BaseConstans.accountId);
		assertEquals(0, (int) cached().getAccountId());
		// Leaving the account page logs out through exactly one quit request.
		assertEquals(1, host.server.calls("/account/quit.do").size());
		assertEquals("未登录", text("left_user_name"));
		host.tap("left_user_click");
		assertTrue(host.current() instanceof LoginActivity);
		// The login screen keeps the last account name filled in.
		assertEquals("demo01", text("login_user"));
		host.start(AcManageActivity.class);
		// The account page opened while logged out shows its error text in place of the account
		// data.
		assertEquals("应用异常", text("loading_text"));
	}

	/** The system's media store: the camera's file:// output is scanned on the way out (targetSdk < 30); it keeps the file's own Uri. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void changeAvatarFromGalleryAndCamera() throws Exception {
		openAccountPage();
		File png = new File(host.app.getCacheDir(), "face.png");
		Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		host.tap("ac_head");
		host.tap("dialog_xiangce");
		// Request code 5002 is the gallery request, answered here as cancelled.
		shadowOf(host.current()).callOnActivityResult(5002, Activity.RESULT_CANCELED, null); // backed out of the gallery
		// Only the gallery request was sent out; a cancelled pick starts no crop.
		assertEquals(1, host.outside.size()); // the gallery's request only: no crop follows
		// Cleared so the recorded outside requests start empty for the next pick.
		host.outside.clear();
		host.tap("ac_head");
		host.tap("dialog_xiangce");
		host.pick(png.getPath()); // the gallery
		// The first pick answers the gallery request and the second answers the crop request it
		// starts.
		host.pick(png.getPath()); // the crop
		host.idle(3000);
		assertEquals("上传成功", host.toast());
		// The upload carries the whole cropped file, so its byte count equals the PNG's length.
		assertEquals(png.length(), host.server.calls("/account/upload/image.do").get(0).file.length);
		String url = cached().getHeadLarge();
		assertTrue(url, url.contains("/files/up/head-10001-"));
		// The new avatar is shown through the rounded-corner displayer.
		assertTrue(((ImageView) host.find("ac_head_pic")).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// Registered under "media" before the camera path, because that path scans its file output
		// on the way back.
		Robolectric.setupContentProvider(MediaScan.class, "media");
		host.tap("ac_head");
		host.tap("dialog_paizhao");
		host.pick(png.getPath()); // the camera
		host.pick(png.getPath()); // the crop
		host.idle(3000);
		assertEquals(2, host.server.calls("/account/upload/image.do").size());
		// A second upload must replace the cached avatar URL with a different one.
		assertNotEquals(url, cached().getHeadLarge());
	}

	@Test
	public void editNicknameAndInfo() {
		openAccountPage();
		host.tap("ac_nicheng");
		assertTrue(host.current() instanceof ReInfoActivity);
		host.type("reinfo_nick", "");
		host.tap("reinfo_sub");
		assertEquals("请输入昵称", host.toast());
		host.type("reinfo_nick", "新昵称");
		host.tap("reinfo_sub");
		host.idle(1000);
		assertEquals("保存成功", host.toast());
		assertEquals("新昵称", text("ac_nick"));
		host.tap("ac_user_info");
		host.tap("ac_info");
		// With nothing changed, saving shows success without a second update request, as the count
		// of 1 below confirms.
		host.tap("reinfo_sub"); // nothing changed: no request
		assertEquals("保存成功", host.toast());
		assertEquals(1, host.server.calls("/account/update/info.do").size());
		host.tap("ac_info");
		host.type("reinfo_phone", "13900000001");
		host.type("reinfo_address", "新路2号");
		host.tap("reinfo_sub");
		host.idle(1000);
		assertEquals("电话: 13900000001", text("ac_info_phone"));
		assertEquals("详细地址: 新路2号", text("ac_info_add"));
		// The second update request's body must carry the new address.
		assertTrue(host.server.calls("/account/update/info.do").get(1).data.toString().contains("新路2号"));
		// Saving the info must not overwrite the nickname changed earlier.
		assertEquals("新昵称", cached().getNickName());
		host.tap("ac_info");
		assertEquals("13900000001", text("reinfo_phone"));
	}

	@Test
	public void levelRules() throws Exception {
		openAccountPage();
		host.tap("ac_dengji");
		assertTrue(host.current() instanceof LevelActivity);
		// The view id is spelled "levlel_webview" in the app.
		WebView web = (WebView) host.find("levlel_webview");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/grade/rule?accountId=10001"));
		// Fetches the same URL as a plain stream to read the page the server returns.
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8"); // what the web view gets from the server
		// "\\A" matches only at the start of input, so the first token is the whole stream.
		String page = in.useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("当前等级 V2"));
		// Calls goLevel on the JavaScript object named "level", which must lead back to the
		// account page.
		host.js("level", "goLevel");
		assertTrue(host.current() instanceof AcManageActivity);
	}
}
