package com.zc.jxcrtech.android.appmarket;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, under Robolectric, against the stand-in server, and runs the user's steps
 * (one a line, from the file -Dsteps names, else standard input):
 *   mvn -q test -Dtest=AppStart -Dsteps=FILE
 * Steps: tap ID | tapText TEXT | type ID TEXT | back | wait MS | show | toast | shot FILE.png |
 *   start CLASS [extra=value ...] | install | uninstall | pick FILE | settings | js NAME METHOD [ARG ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost();
		host.launcher();
		host.startServices();
		String steps = System.getProperty("steps");
		BufferedReader in = new BufferedReader(steps == null ? new InputStreamReader(System.in) : new FileReader(steps));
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
		if (verb.equals("tap")) {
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
		} else if (verb.equals("settings")) {
			host.settings();
		} else if (verb.equals("js")) {
			System.out.println("js: " + host.js(args[0], args[1], Arrays.copyOfRange(args, 2, args.length)));
		} else if (!verb.isEmpty() && !verb.startsWith("#")) {
			System.out.println("? " + verb);
		}
		System.out.println("> " + verb + " " + arg + "  [" + host.current().getClass().getSimpleName() + "]");
	}
}
