/*
 * getUri puts the account and message paths on the user host and the app path on the store host,
 * compared as full URLs.
 */
package zc.android.utils.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppMarketUriEnumTest {

	@Test
	public void accountPathsGoToTheUserDomainAndTheRestToTheStore() {
		assertEquals("http://user.appmarket.example/account/login.do", AppMarketUriEnum.AC_ACCOUNT_LOGIN.getUri());
		assertEquals("http://user.appmarket.example/message/add.do", AppMarketUriEnum.ZC_MESSAGE_ADD.getUri());
		assertEquals("http://appstore.appmarket.example/app/initio", AppMarketUriEnum.ZC_APP_LOGIN.getUri());
	}
}
