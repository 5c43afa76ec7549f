/*
 * Exercises the plug list over a database that Host.main empties. Plugs added through the Add tab
 * come back from the database newest first, and an empty nickname is refused. A row is deleted
 * either through a long press and its dialog, or by swiping the row open and tapping its delete
 * area. Each check re-reads the list through Host.list, which reloads it from the database.
 */
package com.syritor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitor.helloandroid.List.ListSPM;
import com.evvitor.helloandroid.detail.Detail;
import com.evvitor.helloandroid.main.HelloActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlugListTest {

	@After
	public void close() throws Exception {
		Host.closeAll();
	}

	private static String nick(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.subdevname)).getText().toString();
	}

	/**
	 * Kitchen is added before Desk, which is why Desk is row 0 in the tests below; the first add
	 * must also toast and hand back to the List tab (index 1).
	 */
	private static HelloActivity mainWithTwoPlugs() {
		HelloActivity main = Host.main();
		Host.addPlug(main, "UID-KITCHEN", "Kitchen");
		assertEquals("Device Added", ShadowToast.getTextOfLatestToast());
		assertEquals(1, HelloActivity.actionBar.getSelectedNavigationIndex());
		Host.addPlug(main, "UID-DESK", "Desk");
		return main;
	}

	@Test
	public void addedPlugsAreListedNewestFirstFromTheDatabaseAndARowOpensItsDetail() {
		HelloActivity main = mainWithTwoPlugs();
		ListView list = Host.list(main);
		assertEquals(2, list.getCount());
		assertEquals("Desk", nick(list, 0));
		assertEquals("Kitchen", nick(list, 1));
		// A plug that was just added, with no readings, shows zero voltage and power in this
		// format.
		assertEquals("0.000 V 0.00 W", ((TextView) list.getChildAt(1).findViewById(R.id.subtitle)).getText().toString());
		assertEquals("Smart Plug List",
				((TextView) Host.fragmentView(main, "List").findViewById(R.id.listSPMcnt)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Detail.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("UID-KITCHEN", ListSPM.SMPtemp.toUUIDStr());
	}

	@Test
	public void anEmptyNicknameIsRefused() {
		HelloActivity main = Host.main();
		Host.addPlug(main, "UID-KITCHEN", "");
		assertEquals("Nickname should not empty", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.list(main).getCount());
	}

	@Test
	public void aLongPressDeletesThatPlugAfterSureAndKeepsItOnCancel() {
		HelloActivity main = mainWithTwoPlugs();
		ListView list = Host.list(main);
		// The long-press listener is called directly, not through touch events, with position and
		// id both 1, which is Kitchen's row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The Kitchen will be deleted !", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, Host.list(main).getCount());

		// The list is fetched again after each reload instead of reusing the old child views.
		list = Host.list(main);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list = Host.list(main);
		assertEquals(1, list.getCount());
		assertEquals("Desk", nick(list, 0));
	}

	@Test
	public void aSwipeOpensTheDeleteAreaOfThatRowAndItsTapDeletesThePlug() {
		HelloActivity main = mainWithTwoPlugs();
		ListView list = Host.list(main);
		View row = list.getChildAt(1);
		View holder = row.findViewById(R.id.holder);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		// The drag starts at x 300 and moves left in ten steps of 20 to x 100, a 200-pixel swipe.
		// Every event is at the row's vertical middle and carries one timestamp.
		for (int x = 280; x >= 100; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		// The row must end scrolled by exactly the delete area's width, fully revealing it rather
		// than stopping part way.
		assertEquals(holder.getWidth(), row.getScrollX());

		holder.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The Kitchen will be deleted !", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list = Host.list(main);
		assertEquals(1, list.getCount());
		assertEquals("Desk", nick(list, 0));
	}
}
