package com.gartevo.dj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, which records startActivity/startService but runs neither:
 * this starts the activities and services the app asks for (with results for
 * startActivityForResult), idles the paused main looper while the app's threads work, and starts
 * the stand-in server (stubs/server) when it is not already listening.
 */
public final class Host {

	public static final String SERVER = "127.0.0.1";
	/** The stand-in's ports: -Dstub.https, -Dstub.mqtt (another pair lets two test runs go side by side). */
	public static final String PORT = System.getProperty("stub.https", "8443");
	private static final int MQTT = Integer.parseInt(System.getProperty("stub.mqtt", "8883"));

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final Map<Activity, Activity> resultTo = new HashMap<>();
	private static final Map<Activity, Integer> requestCodes = new HashMap<>();
	private static final Map<Class<?>, Service> services = new HashMap<>();
	/** Intents that name no class of the app (dialler, browser, picker ...). */
	public static final List<Intent> external = new ArrayList<>();
	private static int startId;
	private static long lastPump;

	private Host() {
	}

	public static synchronized void startServer() {
		// The host's provider for the BKS trust store res/raw/ca (Android has one built in).
		if (java.security.Security.getProvider("BC") == null)
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		if (listening(Integer.parseInt(PORT)) && listening(MQTT))
			return;
		try {
			ProcessBuilder pb = new ProcessBuilder("mvn", "-q", "-f", "stubs/server/pom.xml", "compile", "exec:java",
					"-Dexec.args=host=" + SERVER + " https=" + PORT + " http=" + System.getProperty("stub.http", "80")
							+ " git=8011 mqtt=" + MQTT);
			File log = new File(System.getProperty("java.io.tmpdir"), "stub-server-" + PORT + ".log");
			pb.redirectErrorStream(true).redirectOutput(log);
			final Process p = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			long end = System.currentTimeMillis() + 300_000;
			while (!(listening(Integer.parseInt(PORT)) && listening(MQTT))) {
				if (!p.isAlive() || System.currentTimeMillis() > end)
					throw new IllegalStateException("stand-in server did not start: see " + log);
				Thread.sleep(300);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(SERVER, port), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A device has storage (free space on the external storage the app checks) and an ANDROID_ID. */
	public static void storage() {
		android.provider.Settings.Secure.putString(app().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		org.robolectric.shadows.ShadowStatFs.registerStats(
				android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	/**
	 * The user's way in: the launcher starts ScreenSplash; on ScreenLogin the server address is
	 * set on ScreenSettings, then name and password are entered. Returns the screen reached.
	 * When an earlier test left the app running, this user signed in over MQTT, the app comes back
	 * to its main screen instead: one process does not sign in twice.
	 */
	public static Activity startAndLogin(String user, String password) {
		startServer();
		storage();
		if (com.gartevo.dj.login.LoginControler.checkIsMqttLogin() && user.equals(com.gartevo.dj.core.MyApp.userInfo.getName()))
			return launch(com.gartevo.dj.app.ScreenMain.class);
		launch(com.gartevo.dj.app.ScreenSplash.class);
		waitFor(() -> top() instanceof com.gartevo.dj.app.ScreenLogin
				|| top() instanceof com.gartevo.dj.app.ScreenMain, 30000);
		if (top() instanceof com.gartevo.dj.app.ScreenLogin) {
			click(R.id.settings);
			waitForScreen(com.gartevo.dj.app.ScreenSettings.class, 5000);
			type(R.id.ip, SERVER);
			type(R.id.port, PORT);
			click(R.id.finish);
			waitForScreen(com.gartevo.dj.app.ScreenLogin.class, 5000);
			type(R.id.login_username, user);
			type(R.id.login_password, password);
			click(R.id.login_button);
			waitFor(() -> top() instanceof com.gartevo.dj.app.ScreenMain && com.gartevo.dj.core.MyApp.userInfo != null
					&& com.gartevo.dj.core.MyApp.userInfo.getSipInfo() != null, 60000);
		}
		return top();
	}

	/** Starts an activity as the launcher would, and runs what it asks for. */
	public static <T extends Activity> T launch(Class<T> c) {
		return launch(c, new Intent(app(), c));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Class<T> c, Intent intent) {
		ActivityController<T> ac = Robolectric.buildActivity(c, intent);
		if (!stack.isEmpty())
			top().onWindowFocusChanged(false);
		stack.add(ac);
		setup(ac);
		pump();
		return ac.get();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** One turn of the host: start what was asked for, finish what finished, run the main looper. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pump() {
		ShadowApplication sa = shadowOf(app());
		// The paused main looper runs on a clock of its own: move it on as much as real time did,
		// so that the app's delayed messages come when they would on a device.
		long now = System.currentTimeMillis();
		long elapsed = lastPump == 0 ? 0 : now - lastPump;
		lastPump = now;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(elapsed));
		Intent i;
		while ((i = sa.getNextStartedService()) != null) {
			try {
				Class<?> c = Class.forName(i.getComponent().getClassName());
				Service s = services.get(c);
				if (s == null) {
					s = (Service) Robolectric.buildService((Class) c, i).create().get();
					services.put(c, s);
				}
				s.onStartCommand(i, 0, ++startId);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Robolectric records each start twice, in one list shared by all activities (most recent
		// last) and again with its request code (-1 for none): each is started once, in order, a
		// result going to the screen on top, which asked for it.
		List<Intent> started = new ArrayList<>();
		while ((i = sa.getNextStartedActivity()) != null)
			started.add(0, i);
		if (top() != null) {
			Activity from = top();
			List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
			ShadowActivity.IntentForResult fr;
			while ((fr = shadowOf(from).getNextStartedActivityForResult()) != null)
				forResult.add(0, fr);
			for (ShadowActivity.IntentForResult r : forResult)
				if (r.requestCode >= 0 && started.remove(r.intent))
					start(r.intent, from, r.requestCode);
		}
		for (Intent s : started)
			start(s, null, -1);
		for (ActivityController<? extends Activity> ac : new ArrayList<>(stack)) {
			Activity a = ac.get();
			if (a.isFinishing() || a.isDestroyed()) {
				boolean wasTop = a == top();
				stack.remove(ac);
				if (!a.isDestroyed())
					ac.pause().stop().destroy();
				Activity to = resultTo.remove(a);
				Integer code = requestCodes.remove(a);
				if (to != null && !to.isDestroyed())
					shadowOf(to).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> t = stack.get(stack.size() - 1);
					t.restart().resume();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void start(Intent i, Activity from, int requestCode) {
		Class<?> c = null;
		try {
			if (i.getComponent() != null)
				c = Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			c = null;
		}
		if (c == null || !Activity.class.isAssignableFrom(c)) {
			external.add(i);
			return;
		}
		// FLAG_ACTIVITY_SINGLE_TOP: the screen on top of its class gets the intent in onNewIntent.
		if ((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && c.isInstance(top()) && !top().isFinishing()) {
			stack.get(stack.size() - 1).newIntent(i);
			return;
		}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause();
		ActivityController ac = Robolectric.buildActivity((Class) c, i);
		stack.add(ac);
		setup(ac);
		if (from != null) {
			resultTo.put((Activity) ac.get(), from);
			requestCodes.put((Activity) ac.get(), requestCode);
		}
	}

	/** As Android does: an activity that finishes in onCreate is not started or resumed. */
	private static void setup(ActivityController<? extends Activity> ac) {
		ac.create();
		if (!ac.get().isFinishing())
			ac.start().postCreate(null).resume().visible().windowFocusChanged(true);
	}

	/** Runs the host until the condition holds; false after the time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * The user leaves the app's screens once its background work has ended and its results have
	 * reached the main thread: the end of a test clears the main looper, and a result lost there
	 * would leave a static "still loading" flag set for the next test in the same process. The
	 * screens close together, so that none comes back to the front and starts new work on the way.
	 */
	public static void leave() {
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) com.gartevo.dj.core.MyApp.GLOABLE_ASYNC_TASK_EXECUTOR;
		BooleanSupplier idle = () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
		waitFor(idle, 5000);
		for (ActivityController<? extends Activity> ac : stack)
			ac.get().finish();
		pump();
		waitFor(idle, 5000);
		pump();
	}

	public static boolean waitForScreen(Class<? extends Activity> c, long millis) {
		return waitFor(() -> c.isInstance(top()), millis);
	}

	public static void click(View v) {
		v.performClick();
		pump();
	}

	public static void click(int id) {
		click(top().findViewById(id));
	}

	public static void type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the top screen shows: its class and its visible texts. */
	public static String screen() {
		Activity a = top();
		if (a == null)
			return "(no screen)";
		StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "]");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				sb.append(" | ").append(t);
		}
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				texts(((ViewGroup) v).getChildAt(k), sb);
	}
}
