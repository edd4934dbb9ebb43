package com.zc.jxcrtech.android.appmarket;

import android.content.Intent;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, under Robolectric, against the stand-in server, and runs the user's steps
 * (one a line, from the file -Dsteps names; a named pipe takes steps while the app runs), with the packages
 * -Dinstalled names on the device before the launcher runs:
 *   mvn -q test -Dtest=AppStart -Dsteps=FILE [-Dinstalled=PACKAGE:VERSIONNAME:VERSIONCODE[,...]]
 * Steps: tap ID [N] | tapText TEXT | type ID TEXT | back | wait MS | show | toast | shot FILE.png |
 *   start CLASS [extra=value ...] | install | uninstall | pick FILE | photo FILE | settings | js NAME METHOD [ARG ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost();
		for (String p : System.getProperty("installed", "").split(",")) {
			if (!p.isEmpty()) {
				String[] f = p.split(":"); // PACKAGE:VERSIONNAME:VERSIONCODE
				File apk = File.createTempFile(f[0] + "-", ".apk");
				apk.deleteOnExit();
				Files.write(apk.toPath(), f[0].getBytes());
				host.installPackage(f[0], f[1], Integer.parseInt(f[2]), apk);
			}
		}
		host.launcher();
		host.startServices();
		BufferedReader in = new BufferedReader(new FileReader(Objects.requireNonNull(System.getProperty("steps"), "-Dsteps=FILE names the steps")));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split(" ", 2);
			String arg = w.length > 1 ? w[1] : "";
			try {
				step(host, w[0], arg);
				host.startServices();
			} catch (Throwable e) {
				System.out.println("! " + line + ": " + e);
			}
		}
		host.stop();
	}

	private void step(AppHost host, String verb, String arg) throws Exception {
		String[] args = arg.isEmpty() ? new String[0] : arg.split(" ");
		if (verb.equals("tap") && args.length == 2) {
			host.tap(((ViewGroup) host.find(args[0])).getChildAt(Integer.parseInt(args[1]) - 1)); // the Nth child, from 1
		} else if (verb.equals("tap")) {
			host.tap(arg);
		} else if (verb.equals("tapText")) {
			host.tapText(arg);
		} else if (verb.equals("type")) {
			host.type(args[0], arg.substring(args[0].length()).trim());
		} else if (verb.equals("back")) {
			host.back();
		} else if (verb.equals("wait")) {
			host.idle(Long.parseLong(arg));
		} else if (verb.equals("show")) {
			System.out.print(host.show());
		} else if (verb.equals("toast")) {
			System.out.println("toast: " + host.toast());
		} else if (verb.equals("shot")) {
			host.shot(arg);
		} else if (verb.equals("start")) {
			Intent intent = new Intent(host.app, Class.forName(args[0].contains(".") ? args[0]
					: "com.zc.jxcrtech.android.appmarket.activity." + args[0]));
			for (String kv : Arrays.copyOfRange(args, 1, args.length)) {
				intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
			host.start(intent);
		} else if (verb.equals("install")) {
			System.out.println("installed " + host.install());
		} else if (verb.equals("uninstall")) {
			host.uninstall();
		} else if (verb.equals("pick")) {
			host.pick(arg);
		} else if (verb.equals("photo")) {
			host.photo(arg);
		} else if (verb.equals("settings")) {
			host.settings();
		} else if (verb.equals("js")) {
			System.out.println("js: " + host.js(args[0], args[1], Arrays.copyOfRange(args, 2, args.length)));
		} else if (!verb.isEmpty() && !verb.startsWith("#")) {
			System.out.println("? " + verb);
		}
		System.out.println("> " + verb + " " + arg + "  [" + (host.current() == null ? "closed" : host.current().getClass().getSimpleName()) + "]");
	}
}
