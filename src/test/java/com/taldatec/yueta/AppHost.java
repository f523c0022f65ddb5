package com.taldatec.yueta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.yueta.service.MessageQueueService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServerStandIn;

/**
 * The host's part under Robolectric: the server stand-in on loopback (pointed at by yueta.host, yueta.port and
 * yueta.files), the services the app starts and stops, and the activities it starts.
 */
public class AppHost extends ExternalResource {
	private static ServerStandIn server;

	private ServiceController<MessageQueueService> service;
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	public static synchronized ServerStandIn server() {
		if (server == null) {
			try {
				server = ServerStandIn.start(0, 0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("yueta.host", "127.0.0.1");
			System.setProperty("yueta.port", String.valueOf(server.tcpPort()));
			System.setProperty("yueta.files", server.filesUrl());
		}
		return server;
	}

	/** Stops the server stand-in and starts an empty one (for a test that must not see earlier tests' accounts). */
	public static synchronized ServerStandIn freshServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
		return server();
	}

	@Override
	protected void before() {
		server();
	}

	@Override
	protected void after() {
		for (ActivityController<? extends Activity> controller : activities) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished or destroyed by the app itself
			}
		}
		if (service != null) {
			service.destroy();
			service = null;
		}
		// the app's singletons outlive a test's application: the next test starts as a fresh process would
		resetStatic("com.taldatec.yueta.contact2.YuetaDatabaseHelper", "instance");
		resetStatic("com.taldatec.yueta.util.PlayerController", "instance");
		resetStatic("com.taldatec.yueta.util.CallModeManager", "instance");
		resetStatic("com.taldatec.yueta.wishnearby.WishNearbyActivity", "instance");
		resetStatic("com.taldatec.yueta.wishnearby.PeopleNearbyActivity", "instance");
		resetStatic("com.taldatec.yueta.YueTaTabHome", "currentActivity");
		resetStatic("com.taldatec.yueta.YueTaTabHome", "appContext");
		resetStatic("com.taldatec.yueta.dialog.DialogHelper", "confirmDialog");
		resetStatic("com.taldatec.yueta.dialog.DialogHelper", "filterDialog");
		resetStatic("com.taldatec.yueta.dialog.DialogHelper", "pendingDialog");
		try {
			java.lang.reflect.Field pending = MessageQueueService.class.getDeclaredField("pendingIntents");
			pending.setAccessible(true);
			((List<?>) pending.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void resetStatic(String className, String field) {
		try {
			java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper once and does what the app asked of the system: start and stop its service. */
	public void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadow = shadowOf(app());
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MessageQueueService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		while ((intent = shadow.getNextStoppedService()) != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		// as the system does, a finished activity is destroyed (its receivers go with it)
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i).get().isFinishing() && !activities.get(i).get().isDestroyed()) {
				try {
					activities.get(i).pause().stop().destroy();
				} catch (RuntimeException alreadyPaused) {
					activities.get(i).destroy();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public boolean serviceRunning() {
		return service != null;
	}

	public MessageQueueService service() {
		return service.get();
	}

	/** What the system reports while this screen of the app is in front. */
	public void foreground(Class<? extends Activity> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app(), YueTaTabHome.class);
		task.topActivity = new ComponentName(app(), top);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Pumps until the condition holds; false after the timeout. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	public void waitFor(String what, BooleanSupplier condition) {
		if (!waitFor(condition, 15000)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** Starts an activity as the system would for this intent. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		try {
			ComponentName component = intent.getComponent();
			Class<T> type = (Class<T>) Class.forName(component.getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			activities.add(controller);
			pump();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown view under root with this text, a clickable one first (a button before a title), or null. */
	public static View findByText(View root, String text) {
		View found = findByText(root, text, true);
		return found != null ? found : findByText(root, text, false);
	}

	private static View findByText(View root, String text, boolean clickable) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (!clickable || root.isClickable())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view of this activity that shows the text. */
	public void click(Activity activity, String text) {
		View view = findByText(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
		}
		view.performClick();
		pump();
	}

	public void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		pump();
	}

	public void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** From the launcher: "登录", the account and password typed in, "登录" again; returns the screen that opens. */
	public Activity loginFromLauncher(String email, String password) {
		Activity launcher = launch();
		click(launcher, "登录");
		Activity login = next();
		type(login, R.id.username, email);
		type(login, R.id.password, password);
		click(login, "登录");
		return next();
	}

	/** Opens the launcher activity that the manifest names. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		android.content.pm.ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main);
	}

	/** The next activity the app asked to start (from any context), started; waits for it. */
	public <T extends Activity> T next() {
		final Intent[] found = new Intent[1];
		waitFor("an activity to start", () -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return start(found[0]);
	}
}
