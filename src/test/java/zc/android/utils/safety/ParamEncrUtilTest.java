/*
 * Encrypts a JSON body with ParamEncrUtil.Encrypt and BaseConstans.enkey and checks that standard
 * AES/ECB/PKCS5Padding with the same key decrypts the Base64 result back to the exact text,
 * including non-ASCII characters, & and =.
 */
package zc.android.utils.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import zc.android.utils.base.BaseConstans;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamEncrUtilTest {

	@Test
	public void serverDecryptsWhatTheClientEncrypts() throws Exception {
		String json = "{\"imei\":\"\",\"curr_time\":1,\"key\":\"中文 & =\"}";
		String data = ParamEncrUtil.Encrypt(BaseConstans.enkey, json);
		// The java.util basic decoder used below rejects line breaks, so the output must be a
		// single line.
		assertFalse(data.contains("\n"));
		// 服务端：Base64 解码后 AES/ECB/PKCS5Padding 解密
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are the AES key, so enkey must be 16, 24 or 32 bytes long.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BaseConstans.enkey.getBytes(StandardCharsets.UTF_8), "AES"));
		assertEquals(json, new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
	}
}
