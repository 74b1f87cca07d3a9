/*
 * Base for the Robolectric tests. Before each test it starts the Backend and points BaseApi at it;
 * after each test it stops it; and it wipes the database singletons both before and after. The
 * helpers let a test drive the app as a user would: waitFor pumps the main looper while background
 * work finishes, follow turns the last started intent into a set-up activity, and startApp chains
 * them from SplashActivity to MainActivity.
 */
package com.alsavo.airpaz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alsavo.airpaz.api.BaseApi;
import com.alsavo.airpaz.database.AirpazDatabase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Starts the backend stand-in on 127.0.0.1 and the app from its launcher, as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		// BaseApi.baseUrl is static, so it is set again for every test, to that test's own
		// Backend.
		BaseApi.baseUrl = backend.baseUrl();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** The database helper is a static singleton: each test gets its own database, as on a fresh install. */
	@Before
	@After
	public void freshDatabase() throws Exception {
		// Each static field is closed if it is set and then nulled, so the next access builds a
		// new database instead of reusing the previous test's.
		for (String name : new String[] { "instance", "database" }) {
			Field f = AirpazDatabase.class.getDeclaredField(name);
			f.setAccessible(true);
			if (f.get(null) != null)
				((AutoCloseable) f.get(null)).close();
			f.set(null, null);
		}
	}

	/** Runs the main looper until cond holds (loaders and tasks work on background threads). */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Results posted from background threads only reach the UI when the main looper runs,
			// so it is idled before each check. The loop polls every 20 ms and returns false after
			// 20 s rather than failing.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Starts the activity that from has started last, as the platform would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher, run until InitLoader is done and MainActivity was started. */
	public static MainActivity startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		return follow(splash);
	}
}
