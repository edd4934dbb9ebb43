/*
 * checkEmail accepts dotted, underscored and hyphenated names with multi-part domains, and rejects
 * a missing @, a domain without a dot, a doubled @ and a space.
 */
package zc.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void checkEmailAcceptsAddressesAndRejectsMalformedOnes() {
		assertTrue(StringUtil.checkEmail("user.name@example.com"));
		assertTrue(StringUtil.checkEmail("a_b-1@mail.example.com.cn"));
		assertFalse(StringUtil.checkEmail("user.example.com"));
		assertFalse(StringUtil.checkEmail("user@example"));
		assertFalse(StringUtil.checkEmail("user@@example.com"));
		assertFalse(StringUtil.checkEmail("user name@example.com"));
	}
}
