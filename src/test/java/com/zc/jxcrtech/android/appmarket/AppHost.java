package com.zc.jxcrtech.android.appmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appmarket.server.StandInServer;

import com.zc.jxcrtech.android.appmarket.activity.WelcomeActivity;

/**
 * Robolectric as the app's Android host: the stand-in server as the app's proxy, the activities the app starts
 * followed as Android would, and what the system and its user do for the screens that are not the app's.
 * Shared by the start (AppStart) and the tests; nothing here answers for the app or the server.
 */
public class AppHost {

	/** TabActivity's real tab host, as on Android (Robolectric's own shadow hands back a detached one). */
	@Implements(TabActivity.class)
	public static class RealTabs extends org.robolectric.shadows.ShadowActivityGroup {
		@RealObject TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			ReflectionHelpers.callInstanceMethod(TabActivity.class, real, "ensureTabHost");
			return ReflectionHelpers.getField(real, "mTabHost");
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The tabs' embedded activities, built by Robolectric and kept per tab, paused, stopped, resumed and destroyed as LocalActivityManager does in single mode. */
	@Implements(LocalActivityManager.class)
	public static class Embedded {
		@RealObject LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		/** Each tab's state: 1 stopped, 2 paused, 3 resumed. */
		private final Map<Activity, Integer> state = new HashMap<Activity, Integer>();
		private ActivityController<? extends Activity> current;
		private boolean resumed = true;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> a = started.get(id);
			if (a == null) {
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				a = Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume();
				shadowOf(a.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent")); // the TabActivity, as on Android
				started.put(id, a);
				state.put(a.get(), 3);
			}
			if (current != null && current != a && resumed) {
				move(current, 2);
			}
			current = a;
			if (resumed) {
				move(a, 3);
			}
			return a.get().getWindow();
		}

		private void move(ActivityController<? extends Activity> a, int to) {
			int from = state.put(a.get(), to);
			if (from == 1 && to > 1) {
				a.restart();
			}
			if (from < 3 && to == 3) {
				a.resume();
			}
			if (from == 3 && to < 3) {
				a.pause();
			}
			if (from > 1 && to == 1) {
				a.stop();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				move(current, 2);
			}
		}

		@Implementation
		protected void dispatchStop() {
			for (ActivityController<? extends Activity> a : started.values()) {
				move(a, 1);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> a : started.values()) {
				move(a, 1);
				a.destroy();
			}
			started.clear();
			current = null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				move(current, 3);
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}
	}

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	public final StandInServer server;
	public final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	/** Intents the app handed to screens that are not its own (installer, uninstaller, camera, settings, ...). */
	public final List<ShadowActivity.IntentForResult> outside = new ArrayList<ShadowActivity.IntentForResult>();
	/** One of those screens is in front of the app's, which is paused and stopped under it. */
	private boolean away;

	public AppHost() throws Exception {
		server = StandInServer.start(0);
		server.useAsProxy();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Starts an activity as Android would on an intent (the launcher, or `am start`). */
	public Activity start(Intent intent) {
		launch(intent, -1);
		follow();
		return current();
	}

	public Activity start(Class<? extends Activity> c) {
		return start(new Intent(app, c));
	}

	/** The user taps the app's icon: the splash asks for its permissions after 1.5 s, the user allows, MainActivity opens. */
	public Activity launcher() {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger, not keys
		start(WelcomeActivity.class);
		idle(2000);
		return current();
	}

	private void launch(Intent intent, int requestCode) {
		Activity top = current();
		Class<? extends Activity> c = own(intent);
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			allow(top);
			return;
		}
		if (c == null) {
			outside.add(new ShadowActivity.IntentForResult(intent, requestCode, null));
			System.out.println("[host] handed to the system: " + intent);
			if (top != null && !away) {
				away = true;
				stack.get(stack.size() - 1).controller.pause().stop();
			}
			return;
		}
		if (top != null) {
			stack.get(stack.size() - 1).controller.pause();
		}
		stack.add(new Screen(Robolectric.buildActivity(c, intent).setup(), requestCode));
		if (top != null) {
			stack.get(stack.size() - 2).controller.stop();
		}
	}

	private Class<? extends Activity> own(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			name = ri == null || ri.activityInfo == null ? null : ri.activityInfo.name;
		}
		try {
			return name == null ? null : Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Follows the activities the app started or finished since the last call. */
	public void follow() {
		for (int guard = 0; guard < 50; guard++) {
			Activity top = current();
			Activity tab = top instanceof ActivityGroup ? ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity() : null;
			if (tab != null && tab.isFinishing() && !top.isFinishing()) {
				tab.getParent().finishFromChild(tab); // Activity.finish in a tab does this; ShadowActivity's finish stops at the tab
			}
			if (top != null && top.isFinishing()) {
				Screen done = stack.remove(stack.size() - 1);
				done.controller.pause();
				Activity below = current();
				if (below != null) {
					if (done.requestCode >= 0) {
						ShadowActivity s = shadowOf(done.controller.get());
						shadowOf(below).callOnActivityResult(done.requestCode, s.getResultCode(), s.getResultIntent());
					}
					stack.get(stack.size() - 1).controller.restart().resume();
				}
				done.controller.stop().destroy();
				continue;
			}
			List<Intent> started = new ArrayList<Intent>();
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				started.add(0, i);
			}
			Map<Intent, Integer> codes = new HashMap<Intent, Integer>();
			ShadowActivity.IntentForResult r;
			while (top != null && (r = shadowOf(top).getNextStartedActivityForResult()) != null) {
				codes.put(r.intent, r.requestCode);
			}
			if (started.isEmpty()) {
				return;
			}
			for (Intent in : started) {
				launch(in, codes.containsKey(in) ? codes.get(in) : -1);
			}
		}
	}

	/** Creates the services the app started, as Android would (the tests build the ones they drive themselves). */
	public void startServices() throws Exception {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			if (!services.containsKey(c)) {
				services.put(c, Robolectric.buildService(c, i).create());
			}
			services.get(c).startCommand(0, services.size());
		}
	}

	/** The user taps "allow" on the system's permission request. */
	private void allow(Activity a) {
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		shadowOf(app).grantPermissions(req.requestedPermissions);
		int[] granted = new int[req.requestedPermissions.length];
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
	}

	/** Runs the main looper for ms of its clock while background work and the server answer in real time. */
	public void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (current() != null) {
				scroll(current().getWindow().getDecorView());
			}
			follow();
		}
	}

	/** Moves scrolling views (a ViewPager turning a page) on, as each frame's draw does on Android; Robolectric draws no frames. */
	private static void scroll(View v) {
		v.computeScroll();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			scroll(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The views of the current screen: its dialog, else the activity window (its left menu and current tab included). */
	public View root() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Activity owner = activity(d.getContext());
			if (d.isShowing() && (owner == null || owner == current() || owner.getParent() == current())) {
				return d.getWindow().getDecorView();
			}
		}
		return current().getWindow().getDecorView();
	}

	/** The activity a context stands for, else null (the application, a service: their dialogs show over any screen). */
	private static Activity activity(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The shown view with that id (the hidden tabs hold views with the same ids), else a hidden one. */
	public View find(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = find(root(), id, null);
		if (v == null && id != 0) {
			v = root().findViewById(id);
		}
		if (v == null) {
			throw new AssertionError("no view " + idName + " on " + current().getClass().getSimpleName());
		}
		return v;
	}

	public View findText(String text) {
		View v = find(root(), 0, text);
		if (v == null) {
			throw new AssertionError("no text " + text + " on " + current().getClass().getSimpleName());
		}
		return v;
	}

	private View find(View v, int id, String text) {
		if (!v.isShown() || aside(v)) {
			return null;
		}
		if (text == null ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The view lies wholly left or right of its window, as a ViewPager's other pages do (rows below the fold stay). */
	private static boolean aside(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return v.getWidth() > 0 && (at[0] >= v.getRootView().getWidth() || at[0] + v.getWidth() <= 0);
	}

	/** Clicks a view as a finger would: the view or the nearest clickable parent, or the list row it stands in. */
	public void tap(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				c.performClick();
				break;
			}
		}
		idle(100);
	}

	public void tap(String idName) {
		tap(find(idName));
	}

	public void tapText(String text) {
		tap(findText(text));
	}

	public void type(String idName, String text) {
		((TextView) find(idName)).setText(text);
		idle(50);
	}

	/** The back key, pressed in the window in front and released in the one in front then (a dialog it opened); in a screen that is not the app's, the user leaves it. */
	public void back() {
		if (away) {
			returned(outside.remove(outside.size() - 1), Activity.RESULT_CANCELED, null);
			return;
		}
		root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** Requests can't reach the server (true: the proxy port is closed), or reach it again. */
	public void serverDown(boolean down) throws Exception {
		int port = server.port();
		if (down) {
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
		}
		System.setProperty("http.proxyPort", "" + port);
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every shown text, one a line, with the ids of clickable views, the pages' addresses and the windows the app adds over all screens. */
	public String show() {
		if (current() == null) {
			return "the app is closed\n";
		}
		StringBuilder b = new StringBuilder(current().getClass().getSimpleName()).append('\n');
		show(root(), b);
		for (View w : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
			if (((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
				show(w, b);
			}
		}
		return b.toString();
	}

	private void show(View v, StringBuilder b) {
		if (!v.isShown() || aside(v)) {
			return;
		}
		String id = v.getId() >>> 24 == 0x7f && v.isClickable() ? "[" + app.getResources().getResourceEntryName(v.getId()) + "] " : "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(id).append(((TextView) v).getText()).append('\n');
		} else if (id.length() > 0) {
			b.append(id).append('\n');
		}
		if (v instanceof WebView) {
			b.append("web: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				show(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	public void shot(String file) throws Exception {
		View v = root();
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The user is back from a screen that is not the app's: as Android does, the app's screen restarts, takes the result it asked for, and resumes. */
	private void returned(ShadowActivity.IntentForResult r, int resultCode, Intent data) {
		ActivityController<? extends Activity> c = away ? stack.get(stack.size() - 1).controller.restart() : null;
		away = false;
		if (r.requestCode >= 0) {
			shadowOf(current()).callOnActivityResult(r.requestCode, resultCode, data);
		}
		if (c != null) {
			c.resume();
		}
		idle(100);
	}

	private ShadowActivity.IntentForResult pending(String what) {
		for (int i = outside.size() - 1; i >= 0; i--) {
			String action = String.valueOf(outside.get(i).intent.getAction());
			if (action.matches(what)) {
				return outside.remove(i);
			}
		}
		throw new AssertionError("nothing pending for " + what + " in " + outside);
	}

	/** The system installer completes the APK the app handed to it: the package joins and PACKAGE_ADDED is sent. */
	public String install() {
		ShadowActivity.IntentForResult r = pending(Intent.ACTION_VIEW);
		File apk = new File(r.intent.getData().getPath());
		String[] name = apk.getName().replaceAll("\\.apk$", "").split("-(?=\\d+$)"); // the server names its files <package>-<versionCode>.apk
		installPackage(name[0], "1.0", name.length > 1 ? Integer.parseInt(name[1]) : 0, apk);
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name[0])));
		returned(r, Activity.RESULT_OK, null);
		return name[0];
	}

	/** Puts a package on the device as an installed APK stands: its file, its version and a launcher activity. */
	public void installPackage(String pkg, String versionName, int versionCode, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = versionName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/** Sends a package broadcast to the registered receivers and to the manifest's (Robolectric files those without their data scheme, so they never match). */
	private void broadcast(Intent in) {
		app.sendBroadcast(in);
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(in, 0)) {
			try {
				((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, in);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The system uninstaller completes a pending ACTION_DELETE. */
	public void uninstall() {
		ShadowActivity.IntentForResult r = pending(Intent.ACTION_DELETE);
		String pkg = r.intent.getData().getSchemeSpecificPart();
		shadowOf(app.getPackageManager()).removePackage(pkg);
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		returned(r, Activity.RESULT_OK, null);
	}

	/** The camera, gallery or crop screen answers the app's pending request with this image. */
	public void pick(String file) throws Exception {
		ShadowActivity.IntentForResult r = pending(".*(IMAGE_CAPTURE|PICK|GET_CONTENT|CROP)");
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = new Intent();
		if (out != null) {
			Files.copy(new File(file).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			data.setData(out);
		} else {
			data.setData(Uri.fromFile(new File(file)));
		}
		returned(r, Activity.RESULT_OK, data);
	}

	/** A picture file lands in the device's Pictures folder, where the image picker looks. */
	public void photo(String file) throws Exception {
		File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pics.mkdirs();
		Files.copy(new File(file).toPath(), new File(pics, new File(file).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The user comes back from a settings page the app opened. */
	public void settings() {
		returned(pending("android.settings.*"), Activity.RESULT_CANCELED, null);
	}

	/** Calls a method of the JavaScript interface the app registered under name on the current WebView, as the page's script would. */
	public Object js(String name, String method, String... args) throws Exception {
		Object bridge = shadowOf(webView(root())).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Class<?> t = m.getParameterTypes()[i];
					values[i] = t == int.class || t == Integer.class ? (Object) Integer.valueOf(args[i]) : args[i];
				}
				m.setAccessible(true);
				Object result = m.invoke(bridge, values);
				idle(100);
				return result;
			}
		}
		throw new AssertionError("no " + name + "." + method);
	}

	/** The first WebView in v's tree, else null. */
	public WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	public void stop() {
		server.stop();
	}
}
