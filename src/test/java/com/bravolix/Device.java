package com.bravolix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.bravolix.data.UserData;
import com.velriro.bravolix.application.MyApplication;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The emulated phone around the app under Robolectric: the back end's stand-in, the GPS fix, the
 * system's part of starting activities, and the main looper.
 */
public class Device {

	/** Near the stand-in back end's parking lots. */
	public static final double LAT = 39.915, LNG = 116.404;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The back end's stand-in, reset to its data files. */
	public static Backend backend() {
		Backend backend = Backend.start();
		backend.reset();
		return backend;
	}

	/** Stores the back end's user as the app does after a login. */
	public static UserData login(String id) {
		Backend backend = Backend.start();
		Map<String, String> u = backend.user(id);
		UserData user = new UserData();
		user.id = id;
		user.mobile = u.get("mobile");
		user.discount = u.get("discount");
		user.rednum = "" + backend.coupons.stream().filter(c -> c.get("uid").equals(id) && c.get("used").equals("0")).count();
		user.price = u.get("price");
		user.ktcardno = u.get("ktcardno");
		user.cardno = u.get("cardno");
		return MyApplication.setUserData(user);
	}

	/** Reads a field that no view shows. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the device a GPS fix, as an emulator's geo fix does. */
	public static void geoFix(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(location);
	}

	public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> activity) {
		return launch(activity, new Intent(app(), activity));
	}

	/** Starts the activity that the app asked the system for last, or returns null. */
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	/**
	 * Starts the app's launcher entry of that class name as the phone's launcher does: the
	 * MAIN/LAUNCHER intent that the package manager resolves to it. A name that is no entry fails.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launcher(String name) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		for (ResolveInfo entry : app().getPackageManager().queryIntentActivities(main, 0)) {
			if (entry.activityInfo.name.endsWith("." + name)) {
				return (T) launch(main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name));
			}
		}
		throw new IllegalArgumentException(name + " is no launcher entry");
	}

	/** Starts the activity that the intent names. */
	private static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, letting background work (the network) go on, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper for the given time, as the clock goes on. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The texts that the visible views show, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
