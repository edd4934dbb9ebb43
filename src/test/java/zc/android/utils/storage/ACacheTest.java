/*
 * A value put with a time of 1 is gone after 1500 ms of real time, while a value put without a
 * time is still read back.
 */
package zc.android.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

	@Test
	public void aValueIsGoneAfterItsTimeRunsOut() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// A URL with slashes and a colon works as a key.
		String key = "http://appstore.appmarket.example/best/index";
		cache.put(key, "{\"code\":0}", 1);
		cache.put("kept", "v");
		assertEquals("{\"code\":0}", cache.getAsString(key));
		Thread.sleep(1500);
		assertNull(cache.getAsString(key));
		// Expiry removes only the timed entry.
		assertEquals("v", cache.getAsString("kept"));
	}
}
