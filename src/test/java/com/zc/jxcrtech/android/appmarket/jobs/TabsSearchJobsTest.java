/*
 * Drives the app through AppHost and checks the application, game and chart tabs, their category
 * screens and the search screen against the fake server's catalogue and recorded calls. AppHost
 * launches the app, taps views by id name or text, types, goes back, idles the main thread and
 * serves the data. The helpers find the tab's embedded activity, then the ViewPager page fragment
 * of a given class, and read its rows or loading message. Tests that change server data do so
 * before open(), so the first loads already use it. pullUp() requests the next page by calling the
 * pull-to-refresh listener directly.
 */
package com.zc.jxcrtech.android.appmarket.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zc.jxcrtech.android.appmarket.AppHost;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.activity.MoldListActivity;
import com.zc.jxcrtech.android.appmarket.activity.MustListActivity;
import com.zc.jxcrtech.android.appmarket.activity.SearchActivity;
import com.zc.jxcrtech.android.appmarket.fragment.AL_HotFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AL_MoldFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AL_NewestFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AL_RankingFrament;
import com.zc.jxcrtech.android.appmarket.fragment.FL_DownloadFrament;
import com.zc.jxcrtech.android.appmarket.fragment.FL_NewestFrament;
import com.zc.jxcrtech.android.appmarket.fragment.FL_SoarFrament;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_HotFrament;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_MoldFrament;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_NetFrament;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_SingleFrament;
import com.zc.jxcrtech.android.appmarket.fragment.MoldFrament;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import zc.android.utils.storage.ACache;

/** 应用、游戏、榜单三个标签页，分类与搜索的用户任务 */
@RunWith(RobolectricTestRunner.class)
public class TabsSearchJobsTest {
	/**
	 * One host per test: JUnit builds a new instance of this class for each test method, so each
	 * test starts with its own app and server.
	 */
	private final AppHost host;

	public TabsSearchJobsTest() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** 启动、关掉更新提示，切到这个标签 */
	private void open(String radio) {
		host.launcher();
		// The 1500 ms idles let startup and the tab's first page finish loading before anything is
		// read; the update prompt is closed before the tab button is tapped.
		host.idle(1500);
		host.tap("dialog_cancel");
		host.tap(radio);
		host.idle(1500);
	}

	/** 当前屏：标签页里的嵌入 activity，或分类页 */
	private Activity screen() {
		Activity a = host.current();
		// Tab screens are a TabActivity whose visible page is a child activity run by its
		// LocalActivityManager, and ids such as R.id.pager live in that child, so lookups go
		// there; an ordinary activity such as MoldListActivity is returned unchanged.
		return a instanceof TabActivity ? ((TabActivity) a).getLocalActivityManager().getCurrentActivity() : a;
	}

	private View view(int id) {
		return screen().findViewById(id);
	}

	/** 当前屏里这一类的分页，先看正显示的那页 */
	private Fragment frag(Class<? extends Fragment> c) {
		int current = ((ViewPager) view(R.id.pager)).getCurrentItem();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". i = -1
		// tries the shown position first, then positions 0 to 3, so a page that exists but isn't
		// shown is also found. A missing tag gives null, which isInstance rejects, and a fragment
		// without a view is skipped. Example: with page 0 shown and c = GAME_NetFrament at
		// position 1, the match comes at i = 1.
		for (int i = -1; i < 4; i++) {
			Fragment f = ((FragmentActivity) screen()).getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + (i < 0 ? current : i));
			if (c.isInstance(f) && f.getView() != null) {
				return f;
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	private ViewGroup rows(Class<? extends Fragment> c) {
		// Each child of fragemnt_layout is one list row; on ranking and chart pages child 0 is the
		// podium row.
		return (ViewGroup) frag(c).getView().findViewById(R.id.fragemnt_layout);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String first(Class<? extends Fragment> c) {
		return text(rows(c).getChildAt(0), R.id.item_app_name);
	}

	/** 分页里的加载/失败提示 */
	private String message(Class<? extends Fragment> c) {
		View v = frag(c).getView();
		// Visibility is checked first so the text of a hidden loading panel can't pass as the
		// message.
		assertEquals(View.VISIBLE, v.findViewById(R.id.load_rel).getVisibility());
		return text(v, R.id.loading_text);
	}

	/** 用户上拉这个分页 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void pullUp(Class<? extends Fragment> c) {
		// Reads PullToRefreshBase's private mOnRefreshListener2 and calls onPullUpToRefresh,
		// skipping the touch gesture; raw types are used because the listener's type parameter
		// isn't known here. The 800 ms idle lets the next page or its toast arrive.
		View ptr = frag(c).getView().findViewById(R.id.fragemnt_sv);
		((PullToRefreshBase.OnRefreshListener2) ReflectionHelpers.getField(ptr, "mOnRefreshListener2"))
				.onPullUpToRefresh((PullToRefreshBase) ptr);
		host.idle(800);
	}

	@Test
	public void hotAppsArePagedByTwenty() {
		open("rbtn_application");
		assertEquals(20, rows(AL_HotFrament.class).getChildCount());
		assertEquals("圈子社区", first(AL_HotFrament.class));
		pullUp(AL_HotFrament.class);
		// 20 + 6: the second page holds the remaining 6 hot apps.
		assertEquals(26, rows(AL_HotFrament.class).getChildCount());
		pullUp(AL_HotFrament.class);
		assertEquals("已全部加载完成", host.toast());
		// Only two requests reach the server, the first page and the first pull-up; the second
		// pull-up just toasts.
		assertEquals(2, host.server.calls("/app/hot").size());
	}

	@Test
	public void newestAppsShowNewestFirst() {
		open("rbtn_application");
		host.tapText("最新");
		assertEquals("萤火直播", first(AL_NewestFrament.class));
		assertEquals(20, rows(AL_NewestFrament.class).getChildCount());
	}

	@Test
	public void monthlyRankingPutsTheTopThreeOnThePodium() {
		open("rbtn_application");
		host.tapText("月排行");
		host.idle(1000);
		ViewGroup rows = rows(AL_RankingFrament.class);
		// Child 0 shows ranks 1 to 3 in slots _1, _2 and _3, and the 17 rows after it start at
		// rank 4, so the page holds 20 apps.
		assertEquals(1 + 17, rows.getChildCount());
		assertEquals("菜谱大全", text(rows.getChildAt(0), R.id.item_app_name_1));
		assertEquals("回声通讯", text(rows.getChildAt(0), R.id.item_app_name_2));
		assertEquals("拼字输入法", text(rows.getChildAt(0), R.id.item_app_name_3));
		assertEquals("圈子社区", text(rows.getChildAt(1), R.id.item_app_name));
		assertEquals("4", text(rows.getChildAt(1), R.id.item_app_pm));
		assertEquals(View.GONE, view(R.id.shadow_img_app).getVisibility());
		// A podium slot opens the details of its own app, passing its catalogue id as the string
		// extra "sid".
		host.tap(rows.getChildAt(0).findViewById(R.id.item_app_name_2));
		assertEquals("" + id("回声通讯"), host.current().getIntent().getStringExtra("sid"));
	}

	@Test
	public void anAppCategoryOpensItsSubCategoryTabs() {
		open("rbtn_application");
		host.tapText("分类");
		host.idle(500);
		host.tapText("浏览器");
		host.idle(1500);
		MoldListActivity mold = (MoldListActivity) host.current();
		// The title shows 实用工具 rather than the tapped 浏览器.
		assertEquals("实用工具", text(mold.getWindow().getDecorView(), R.id.title_rel_back_tv));
		ViewPager pager = (ViewPager) view(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Three sub-category pages, opened on page 1 rather than 0.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("输入法", pager.getAdapter().getPageTitle(2));
		assertEquals(2, rows(MoldFrament.class).getChildCount());
		pullUp(MoldFrament.class);
		assertEquals("已全部加载完成", host.toast());
		// contains() works on Gson's compact toString, which writes "masterId":2 with no spaces.
		assertTrue(host.server.calls("/app/mold/list").get(0).data.toString().contains("\"masterId\":2"));
		host.tap("title_rel_back");
		assertFalse(host.current() instanceof MoldListActivity);
	}

	@Test
	public void gameListsHotOnlineAndSinglePlayer() {
		open("rbtn_game");
		assertEquals(14, rows(GAME_HotFrament.class).getChildCount());
		assertEquals("卡牌对决", first(GAME_HotFrament.class));
		pullUp(GAME_HotFrament.class);
		assertEquals("已全部加载完成", host.toast());
		// GAME_NetFrament is read without tapping its tab: the pager keeps the neighbour of the
		// shown page alive (default offscreen limit 1), and frag() searches positions 0 to 3; the
		// single-player list is read only after its tab is tapped.
		assertEquals(7, rows(GAME_NetFrament.class).getChildCount());
		assertEquals("三国卡牌", first(GAME_NetFrament.class));
		host.tapText("单机");
		host.idle(1000);
		assertEquals(7, rows(GAME_SingleFrament.class).getChildCount());
		assertEquals("太空防线", first(GAME_SingleFrament.class));
	}

	@Test
	public void aGameCategoryListsItsGames() {
		open("rbtn_game");
		host.tapText("分类");
		host.idle(1000);
		host.tapText("棋牌益智");
		host.idle(1500);
		assertEquals("休闲益智", text(host.current().getWindow().getDecorView(), R.id.title_rel_back_tv));
		assertEquals(3, rows(MoldFrament.class).getChildCount());
		assertTrue(host.server.calls("/game/mold/list").get(0).data.toString().contains("\"masterId\":6"));
	}

	private int colour(int id) {
		return host.app.getResources().getColor(id);
	}

	@Test
	public void chartsShowThePodiumAndRecolourTheTitleBar() {
		open("rbtn_focuslist");
		ViewGroup rows = rows(FL_SoarFrament.class);
		assertEquals(1 + 17, rows.getChildCount());
		assertEquals("集市购物", text(rows.getChildAt(0), R.id.item_app_name_1));
		assertEquals("4", text(rows.getChildAt(1), R.id.item_app_pm));
		pullUp(FL_SoarFrament.class);
		// 1 + 37: the podium row plus 37 rows, that is 40 apps after two pages of 20.
		assertEquals(1 + 37, rows(FL_SoarFrament.class).getChildCount());
		// Looked up once; the same view is recoloured for each chart, so its background is read
		// again after each tap.
		View title = host.find("title_rel");
		assertEquals(colour(R.color.focus_soar), ((ColorDrawable) title.getBackground()).getColor());
		host.tapText("新品榜");
		assertEquals("萤火直播", text(rows(FL_NewestFrament.class).getChildAt(0), R.id.item_app_name_1));
		assertEquals(colour(R.color.focus_nest), ((ColorDrawable) title.getBackground()).getColor());
		host.tapText("下载榜");
		host.idle(1000);
		assertEquals("菜谱大全", text(rows(FL_DownloadFrament.class).getChildAt(0), R.id.item_app_name_1));
		assertEquals(colour(R.color.focus_down), ((ColorDrawable) title.getBackground()).getColor());
		// 回到别的标签再回来：回到飙升榜和它的颜色
		host.tap("rbtn_game");
		host.tap("rbtn_focuslist");
		// Coming back resets the pager to page 0 and the title bar to the soaring-chart colour.
		assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());
		assertEquals(colour(R.color.focus_soar), ((ColorDrawable) title.getBackground()).getColor());
	}

	/** 目录里这个应用的 id */
	private int id(String appname) {
		// Scans the server catalogue's "apps" array; the first matching appname wins, and an
		// unknown name fails the test with that name.
		for (com.google.gson.JsonElement a : host.server.catalogue().getAsJsonArray("apps")) {
			if (appname.equals(a.getAsJsonObject().get("appname").getAsString())) {
				return a.getAsJsonObject().get("id").getAsInt();
			}
		}
		throw new AssertionError(appname);
	}

	/** 搜索页上显示的历史，从左到右 */
	private String history() {
		StringBuilder b = new StringBuilder();
		// Child 0 of search_layout2 holds one TextView per history word; the texts are joined by
		// single spaces and the trailing one trimmed, so two words give "浏览 <hot word>".
		ViewGroup words = (ViewGroup) ((ViewGroup) host.find("search_layout2")).getChildAt(0);
		for (int i = 0; i < words.getChildCount(); i++) {
			b.append(((TextView) words.getChildAt(i)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	private List<String> keywords() {
		// Same layout as history(), for the hot keywords in search_layout1, kept as a list so two
		// batches can be compared.
		ViewGroup words = (ViewGroup) ((ViewGroup) host.find("search_layout1")).getChildAt(0);
		List<String> l = new java.util.ArrayList<String>();
		for (int i = 0; i < words.getChildCount(); i++) {
			l.add(((TextView) words.getChildAt(i)).getText().toString());
		}
		return l;
	}

	/**
	 * The qualifiers fix the density at xhdpi, 2 px per dp, so the gap checked below has a known
	 * pixel size.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void searchByKeywordTypedTextAndHistory() {
		open("rbtn_homepage");
		host.tap("title_rel_search");
		host.idle(1000);
		assertTrue(host.current() instanceof SearchActivity);
		assertEquals(4, ((ViewGroup) host.find("search_gridView")).getChildCount());
		List<String> hot = keywords();
		assertEquals(10, hot.size());
		// 热词之间隔 8dp（xhdpi 上 16px）
		ViewGroup words = (ViewGroup) ((ViewGroup) host.find("search_layout1")).getChildAt(0);
		assertEquals(16, words.getChildAt(1).getLeft() - words.getChildAt(0).getRight());
		// 热门应用 → 详情
		View app = ((ViewGroup) host.find("search_gridView")).getChildAt(0);
		host.tap(app);
		assertTrue(host.current() instanceof AppDetailsActivity);
		// sid is the catalogue id of the tapped grid app, found from the name shown under it.
		assertEquals("" + id(text(app, R.id.gridview_item_text)), host.current().getIntent().getStringExtra("sid"));
		host.back();
		// 热词
		host.tapText(hot.get(0));
		host.idle(1000);
		assertTrue(host.current() instanceof MustListActivity);
		assertEquals("搜索", text(host.root(), R.id.title_rel_back_tv));
		// The tapped hot word is sent as "key" in the first /app/search request.
		assertEquals(hot.get(0), host.server.calls("/app/search").get(0).data.get("key").getAsString());
		host.back();
		// 输入的词：结果分页
		host.type("title_search_edit", "浏览");
		host.tap("title_search_icon");
		host.idle(1000);
		ViewGroup rows = (ViewGroup) host.find("fragemnt_layout");
		// The typed 浏览 gives two result rows, 小径浏览器 first.
		assertEquals(2, rows.getChildCount());
		assertEquals("小径浏览器", text(rows.getChildAt(0), R.id.item_app_name));
		host.back();
		// 历史：新的在前，不重复
		host.tap("title_search_icon");
		host.back();
		assertEquals("浏览 " + hot.get(0), history());
		// Tapping the first history word searches it again, with "key" carried in the intent.
		host.tap(((ViewGroup) ((ViewGroup) host.find("search_layout2")).getChildAt(0)).getChildAt(0));
		assertEquals("浏览", host.current().getIntent().getStringExtra("key"));
		host.back();
		// 换一批
		host.tap("search_layout_change");
		// A new batch replaces the keywords while the hot-app grid keeps 4 entries.
		assertNotEquals(hot, keywords());
		assertEquals(4, ((ViewGroup) host.find("search_gridView")).getChildCount());
		// 清空历史
		host.tap("search_layout_clear");
		assertEquals(View.GONE, host.find("search_his").getVisibility());
		// Clearing removes the "search_his" entry from ACache as well as hiding the panel.
		assertEquals(null, ACache.get(host.app).getAsJSONArray("search_his"));
	}

	@Test
	public void emptySearchBoxOpensTheHintedAppAndAnUnknownWordFindsNothing() throws Exception {
		open("rbtn_homepage");
		host.tap("title_rel_search");
		host.idle(1000);
		CharSequence first = ((TextView) host.find("title_search_edit")).getHint();
		// Sleeps real time past 2 s, then idles briefly to run what was posted, so the hint has
		// changed before it is read again.
		Thread.sleep(2100);
		host.idle(100);
		String hint = ((TextView) host.find("title_search_edit")).getHint().toString();
		assertNotEquals(first, hint);
		// With an empty box the search opens the hinted app's details and stores the hint as the
		// newest history entry.
		host.tap("title_search_icon");
		host.idle(500);
		assertTrue(host.current() instanceof AppDetailsActivity);
		assertEquals(hint, ACache.get(host.app).getAsJSONArray("search_his").optString(0));
		host.back();
		assertTrue(host.current() instanceof SearchActivity);
		host.type("title_search_edit", "不存在的词");
		host.tap("title_search_icon");
		host.idle(1000);
		assertEquals("没有相关应用", text(host.root(), R.id.loading_text));
	}

	@Test
	public void emptyListsShowTheirOwnMessages() {
		// 服务器上没有应用和分类
		((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(host.server, "market"), "apps")).clear();
		host.server.catalogue().add("molds", new JsonArray());
		open("rbtn_application");
		assertEquals("没有热门应用", message(AL_HotFrament.class));
		assertEquals("没有最新应用", message(AL_NewestFrament.class));
		host.tapText("分类");
		host.idle(500);
		assertEquals("没有应用分类", message(AL_MoldFrament.class));
		host.tapText("月排行");
		host.idle(500);
		assertEquals("没有周排行应用", message(AL_RankingFrament.class));
		host.tap("rbtn_game");
		host.idle(1000);
		assertEquals("没有热门游戏应用", message(GAME_HotFrament.class));
		assertEquals("没有网络游戏应用", message(GAME_NetFrament.class));
		host.tapText("分类");
		host.idle(500);
		// Read after tapping 分类 without tapping 单机; frag() finds it because the pager has already
		// created that page.
		assertEquals("没有单机游戏应用", message(GAME_SingleFrament.class));
		assertEquals("没有游戏分类", message(GAME_MoldFrament.class));
		host.tap("rbtn_focuslist");
		host.idle(1000);
		assertEquals("没有飙升榜应用", message(FL_SoarFrament.class));
		assertEquals("没有新品榜应用", message(FL_NewestFrament.class));
		host.tapText("下载榜");
		host.idle(500);
		assertEquals("没有下载榜应用", message(FL_DownloadFrament.class));
	}

	@Test
	public void fewHotAppsAndKeywordsAreShownAndChanged() {
		// 服务器上只有4个应用、5个热词
		List<?> apps = ReflectionHelpers.getField(ReflectionHelpers.getField(host.server, "market"), "apps");
		// Keeps only the first 4 apps; with them and 5 hot keys the screen shows 3 grid apps and 4
		// keywords, both before and after changing the batch.
		apps.subList(4, apps.size()).clear();
		JsonArray keys = new JsonArray();
		for (String k : new String[] { "视频", "音乐", "聊天", "购物", "笔记" }) {
			keys.add(k);
		}
		host.server.catalogue().add("hotKeys", keys);
		open("rbtn_homepage");
		host.tap("title_rel_search");
		host.idle(1000);
		assertEquals(3, ((ViewGroup) host.find("search_gridView")).getChildCount());
		assertEquals(4, keywords().size());
		host.tap("search_layout_change");
		assertEquals(3, ((ViewGroup) host.find("search_gridView")).getChildCount());
		assertEquals(4, keywords().size());
	}

	@Test
	public void emptyHotSearchAndAnEmptySubCategory() {
		host.server.catalogue().add("hotKeys", new JsonArray());
		// 影音娱乐下多一个还没有应用的子分类
		JsonArray sub = new JsonArray();
		sub.add(14);
		sub.add("短片");
		// Adds an id-then-name array, [14, "短片"], to the subs of the first category.
		host.server.catalogue().getAsJsonArray("molds").get(0).getAsJsonObject().getAsJsonArray("subs").add(sub);
		open("rbtn_application");
		host.tapText("分类");
		host.idle(500);
		host.tapText("短片");
		host.idle(1500);
		assertEquals("没有此类应用", message(MoldFrament.class));
		host.back();
		host.tap("title_rel_search");
		host.idle(1000);
		assertEquals("热门搜索为空", text(host.root(), R.id.loading_text));
		// Tapping load_rel retries, and the same message comes back because the server still has
		// no hot keys.
		host.tap("load_rel");
		host.idle(1000);
		assertEquals("热门搜索为空", text(host.root(), R.id.loading_text));
	}

	@Test
	public void aFailedLaterPageKeepsItsRowsAndAFailedFirstLoadCanBeRetried() throws Exception {
		open("rbtn_application");
		// With the server down, a failed later page toasts and keeps the 20 rows already shown,
		// while a failed first load on 分类 shows a retry message; tapping it once the server is
		// back hides the panel and shows the categories.
		host.serverDown(true);
		pullUp(AL_HotFrament.class);
		assertEquals("网络异常，请稍后重试", host.toast());
		assertEquals(20, rows(AL_HotFrament.class).getChildCount());
		host.tapText("分类");
		host.idle(500);
		assertEquals("加载失败,点击屏幕重试", message(AL_MoldFrament.class));
		host.serverDown(false);
		host.tap(frag(AL_MoldFrament.class).getView().findViewById(R.id.load_rel));
		host.idle(1000);
		assertEquals(View.GONE, frag(AL_MoldFrament.class).getView().findViewById(R.id.load_rel).getVisibility());
		host.findText("浏览器");
	}

	/** 上拉失败，再上拉：失败的那一页接着显示 */
	private void retried(Class<? extends Fragment> c) throws Exception {
		int shown = rows(c).getChildCount();
		host.serverDown(true);
		// One failed pull-up, then one with the server back; having more rows than before means
		// the second pull loaded the page that failed, and the class name labels the failing tab.
		pullUp(c);
		host.serverDown(false);
		pullUp(c);
		assertTrue(c.getSimpleName(), rows(c).getChildCount() > shown);
	}

	@Test
	public void aFailedLaterPageComesWithTheNextPullUp() throws Exception {
		open("rbtn_application");
		retried(AL_HotFrament.class);
		host.tapText("最新");
		retried(AL_NewestFrament.class);
		host.tapText("月排行");
		host.idle(1000);
		retried(AL_RankingFrament.class);
		host.tap("rbtn_focuslist");
		host.idle(1000);
		retried(FL_SoarFrament.class);
		host.tapText("新品榜");
		retried(FL_NewestFrament.class);
		host.tapText("下载榜");
		host.idle(1000);
		retried(FL_DownloadFrament.class);
	}
}
