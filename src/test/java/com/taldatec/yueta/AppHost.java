package com.taldatec.yueta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.taldatec.yueta.service.MessageQueueService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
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
		while ((intent = shadow.getNextStoppedService()) != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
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
