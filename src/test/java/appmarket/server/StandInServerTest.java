/*
 * Robolectric test that runs an app search through AppEngine with encryption on, while
 * StandInServer serves as the HTTP proxy. It checks that the server received the search key only
 * in encrypted form, and that the parsed reply reaching the main-thread handler passes and lists
 * only apps whose names match.
 */
package appmarket.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppsDataResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zc.android.utils.base.BaseConstans;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

	@Test
	public void encryptedRequestFromTheEngineIsAnsweredAndTheReplyReachesTheHandler() throws Exception {
		StandInServer server = StandInServer.start(0).useAsProxy();
		try {
			// Set before the request so AppEngine encrypts with the key the server can decrypt;
			// the assertions below check that the form's data is not plaintext.
			BaseConstans.isLock = 1;
			BaseConstans.enkey = StandInServer.KEY;
			final List<Object> got = new ArrayList<Object>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					got.add(msg.obj);
				}
			};
			new AppEngine().getAppSearch(RuntimeEnvironment.getApplication(), handler, "浏览器", 0);
			// Polls up to 400 times at 25 ms, about 10 s, running the main looper each time so the
			// handler receives the reply posted from the background request.
			for (int n = 0; n < 400 && got.isEmpty(); n++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}

			StandInServer.Call call = server.calls("/app/search").get(0);
			assertTrue(call.secure);
			assertFalse(call.form.get("data").contains("浏览器"));
			assertEquals("浏览器", call.data.get("key").getAsString());
			AppsDataResp resp = (AppsDataResp) got.get(0);
			assertTrue(resp.isPass());
			// 目录里名字带“浏览器”的有两个
			assertEquals(2, resp.getTotal());
			assertEquals(2, resp.getData().size());
			for (AppInfoVO app : resp.getData()) {
				assertTrue(app.getAppname().contains("浏览器"));
			}
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			server.stop();
		}
	}
}
