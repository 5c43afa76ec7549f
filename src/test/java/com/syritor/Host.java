/*
 * Drives the app's activities under Robolectric the way a device and a user would. Every activity
 * is built through track, which runs it up to resumed and records its controller in the static
 * started list, so recreate can find it and closeAll can end it. Activities that the app asks for
 * are started from the intent Robolectric recorded. Time moves only when idle or waitFor runs the
 * paused main looper, while the app's own threads run in real time. closeAll must run after each
 * test, or started keeps the previous test's controllers.
 */
package com.syritor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evvitor.helloandroid.Welcome;
import com.evvitor.helloandroid.detail.Detail;
import com.evvitor.helloandroid.main.HelloActivity;
import com.tutk.api.CommApis;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part that Robolectric does not do by itself: it calls the surface callbacks that a
 * device calls, starts the activities that the app asks for, runs the main looper while the app's
 * threads work, and ends the activities that it started.
 */
public class Host {
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Launches Welcome, lets its splash run and returns the HelloActivity that gotomain starts. */
	public static HelloActivity launch() throws Exception {
		final Welcome welcome = track(Robolectric.buildActivity(Welcome.class)).get();
		SurfaceView splash = (SurfaceView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		// Robolectric's fake surface holder only records callbacks and never creates a surface, so
		// each registered callback is told of one here, as a device would tell it, and that is
		// what lets the splash run.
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

	/** The main screen as HelloActivity opens it, over an empty plug database. */
	public static HelloActivity main() {
		new File("/data/data/com.syritor/myDb").delete();
		return track(Robolectric.buildActivity(HelloActivity.class)).get();
	}

	/** Starts, as Android would, the activity that from asked for last. */
	public static <T extends Activity> T start(Activity from, Class<T> type) {
		// The recorded intent is consumed, so each request can be started once; a second start for
		// the same request fails the assertion below.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return track(Robolectric.buildActivity(type, intent)).get();
	}

	/** Recreates an activity that the host started, as Android does after a restart, from its saved state. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> controller : started) {
			// Matched by identity. After recreate the controller holds the new instance, so
			// closeAll ends that one and a later recreate finds it.
			if (controller.get() == activity) {
				return (T) controller.recreate().get();
			}
		}
		throw new AssertionError("not started by the host");
	}

	private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
		started.add(controller.setup());
		return controller;
	}

	/**
	 * Lets the app's threads that await a plug's reply end and their messages run, then ends every
	 * activity that the host started, last first.
	 */
	public static void closeAll() throws Exception {
		waitFor(30000, new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						// A thread counts as still waiting while any frame belongs to a CommApis
						// nested class whose name starts with After, DetailAft or TUTKConn.
						if (frame.getClassName().matches("com\\.tutk\\.api\\.CommApis\\$(After|DetailAft|TUTKConn).*")) {
							return false;
						}
					}
				}
				return true;
			}
		});
		idle(3000);
		// Last first, so an activity started over another, such as Detail over HelloActivity, ends
		// before the one beneath it.
		Collections.reverse(started);
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
		idle(0);
	}

	/** Types a UID and nickname into the Add tab and saves them. */
	public static void addPlug(HelloActivity main, String uid, String nick) {
		// The tab is chosen through the static HelloActivity.actionBar, not through main; idle(0)
		// lets the tab change settle before the add fragment is looked up by tag.
		HelloActivity.actionBar.setSelectedNavigationItem(0);
		idle(0);
		View add = fragmentView(main, "add");
		((EditText) add.findViewById(R.id.addMainUUID)).setText(uid);
		((EditText) add.findViewById(R.id.devnick)).setText(nick);
		add.findViewById(R.id.addMainbtnSave).performClick();
		idle(0);
	}

	/** The List tab's list, after the tab reloads it from the database. */
	public static ListView list(HelloActivity main) {
		// Going to About and back makes List a fresh selection even when it is already the current
		// tab, because selecting the current tab again is only a reselect; the fresh selection is
		// what reloads the list.
		HelloActivity.actionBar.setSelectedNavigationItem(2);
		HelloActivity.actionBar.setSelectedNavigationItem(1);
		idle(0);
		return (ListView) fragmentView(main, "List").findViewById(R.id.list);
	}

	/** Taps the row of the list and opens the Detail that it starts. */
	public static Detail openDetail(HelloActivity main, int row) {
		ListView list = list(main);
		list.performItemClick(list.getChildAt(row), row, row);
		return start(main, Detail.class);
	}

	/** Opens the Detail of the list's first plug and waits until DetailMain has connected to it. */
	public static Detail connected(HelloActivity main) throws Exception {
		Detail detail = openDetail(main, 0);
		waitFor(8000, new Callable<Boolean>() {
			public Boolean call() {
				return CommApis.ConnectStatus == 3 && Detail.actionBar.isShowing();
			}
		});
		return detail;
	}

	public static View fragmentView(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Runs the main looper's work that is due within ms of its clock. */
	public static void idle(long ms) {
		// The main looper is paused under Robolectric: idleFor moves its clock ms forward and runs
		// every task due by then, so idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds or timeoutMs passes. */
	public static void waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
		// The deadline is in wall-clock time. Each round moves the looper clock 50 ms and sleeps
		// 50 ms, so posted delays and real threads both advance; 10000 ms is about 100 rounds. The
		// condition is checked before the deadline, so it can still pass on the last round.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle(50);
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
