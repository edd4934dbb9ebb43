/*
 * isPass is true only for a parsed code of 0; a default-built BaseResp fails, and a reply with
 * code -1 fails but keeps its message.
 */
package zc.android.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class BaseRespTest {

	@Test
	public void onlyAReplyWithCodeZeroPasses() {
		// 网络错误时交给调用方的空实例
		assertFalse(new BaseResp().isPass());
		Gson gson = new Gson();
		assertTrue(gson.fromJson("{\"code\":0}", BaseResp.class).isPass());
		BaseResp failed = gson.fromJson("{\"code\":-1,\"message\":\"x\"}", BaseResp.class);
		assertFalse(failed.isPass());
		assertEquals("x", failed.getMessage());
	}
}
