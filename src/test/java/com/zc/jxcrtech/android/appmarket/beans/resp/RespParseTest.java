/*
 * Parses JSON written in the shape of server replies with a default Gson and checks the values the
 * response beans hand back. Because Gson fills fields by name, the JSON keys keep the beans' own
 * spellings, such as "packege", "iScore" and "rGood"; a renamed field would silently stay at its
 * default.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class RespParseTest {

	private final Gson gson = new Gson();

	@Test
	public void serverRepliesParseIntoTheResponsesTheScreensRead() {
		// A "code" of 0 is what makes isPass() true here and in each later reply.
		LoginResp login = gson.fromJson("{\"code\":0,\"enkey\":\"\",\"isLock\":0,\"personId\":7,\"iScore\":5,"
				+ "\"picture\":\"http://h/w.png\",\"exitAds\":{\"showType\":2,\"showWay\":\"101\",\"picture\":\"http://h/a.png\"}}",
				LoginResp.class);
		assertTrue(login.isPass());
		assertEquals(0, login.getIsLock().intValue());
		assertEquals(7, login.getPersonId().intValue());
		// getiScore() returns a primitive int, so it is compared directly, without intValue().
		assertEquals(5, login.getiScore());
		assertEquals("101", login.getExitAds().getShowWay());

		// The second item carries only id and appname; the list must still hold two entries, with
		// the missing fields left at their defaults.
		AppsDataResp apps = gson.fromJson("{\"code\":0,\"total\":57,\"data\":[{\"id\":101,\"appname\":\"Foo\","
				+ "\"packege\":\"com.foo\",\"versionCode\":12,\"type\":3,\"ads\":[{\"showType\":1,\"showWay\":\"http://h/\"}]},"
				+ "{\"id\":102,\"appname\":\"Bar\"}]}", AppsDataResp.class);
		assertTrue(apps.isPass());
		assertEquals(57, apps.getTotal());
		assertEquals(2, apps.getData().size());
		assertEquals("Foo", apps.getData().get(0).getAppname());
		assertEquals("com.foo", apps.getData().get(0).getPackege());
		assertEquals(1, apps.getData().get(0).getAds().get(0).getShowType());

		// Nested lists: each top-level group holds its own "molds" list, and the second entry is
		// read to check that order is kept.
		MoldDataResp molds = gson.fromJson("{\"code\":0,\"data\":[{\"title\":\"游戏\",\"ico\":\"http://h/m.png\","
				+ "\"molds\":[{\"id\":11,\"parentId\":1,\"title\":\"休闲\"},{\"id\":12,\"parentId\":1,\"title\":\"棋牌\"}]}]}",
				MoldDataResp.class);
		assertTrue(molds.isPass());
		assertEquals(1, molds.getData().size());
		assertEquals(2, molds.getData().get(0).getMolds().size());
		assertEquals("棋牌", molds.getData().get(0).getMolds().get(1).getTitle());
		assertEquals(1, molds.getData().get(0).getMolds().get(1).getParentId());

		ReadCommentsResp comments = gson.fromJson("{\"code\":0,\"total\":1,\"score\":\"4.5\",\"rGood\":80,"
				+ "\"rUsual\":15,\"rBad\":5,\"comments\":1,\"data\":[{\"id\":3,\"accountId\":0,\"nickName\":\"n\","
				+ "\"commContext\":\"好\",\"commPraise\":2,\"commQuality\":5,\"commTime\":1700000000000}]}",
				ReadCommentsResp.class);
		assertTrue(comments.isPass());
		assertEquals("4.5", comments.getScore());
		assertEquals(80, comments.getrGood());
		assertEquals(1, comments.getData().size());
		assertEquals("好", comments.getData().get(0).getCommContext());
		// 1700000000000 is beyond int range, so commTime has to be a long for this to parse.
		assertEquals(1700000000000L, comments.getData().get(0).getCommTime());
	}
}
