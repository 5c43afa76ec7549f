package com.syritor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evvitor.helloandroid.Welcome;
import com.evvitor.helloandroid.main.HelloActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * The host's part that Robolectric does not do by itself: it calls the surface callbacks that a
 * device calls, starts the activities that the app asks for, and runs the main looper while the
 * app's threads work.
 */
public class Host {

	/** Launches Welcome, lets its splash run and returns the HelloActivity that gotomain starts. */
	public static HelloActivity launch() throws Exception {
		final Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		SurfaceView splash = (SurfaceView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(splash).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(splash.getHolder());
		}
		waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		return start(welcome, HelloActivity.class);
	}

	/** Starts, as Android would, the activity that from asked for last. */
	public static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, or fails after timeoutMs. */
	public static void waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}
}
