/*
 * Checks that PackageReceiver, given a package-added intent, sends RECEIVER_WEB_INSTALL_FINISH
 * carrying the installed package name in the "packageName" extra.
 */
package com.zc.jxcrtech.android.appmarket.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

	@Test
	public void packageAddedTellsTheWebPages() {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous receiver store its result, since captured locals
		// must be effectively final.
		final String[] installed = { null };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				installed[0] = intent.getStringExtra("packageName");
			}
		}, new IntentFilter(MarketConstans.RECEIVER_WEB_INSTALL_FINISH));
		// onReceive is called directly; the package name can only come from the data URI
		// "package:com.example.game".
		new PackageReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		// Robolectric delivers registered broadcasts through the main looper, so it is idled
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.game", installed[0]);
	}
}
