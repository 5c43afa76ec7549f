/*
 * Checks the main screen's tabs: the splash hands over to HelloActivity with three tabs and List
 * selected, and the options menu items move the selection, with About showing the app's name and
 * version.
 */
package com.syritor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.evvitor.helloandroid.main.HelloActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void close() throws Exception {
		Host.closeAll();
	}

	@Test
	public void splashHandsOverToTheTabsWithListSelected() throws Exception {
		Host.launch();
		ActionBar bar = HelloActivity.actionBar;
		assertEquals(3, bar.getTabCount());
		assertEquals("Add", bar.getTabAt(0).getText());
		assertEquals("List", bar.getTabAt(1).getText());
		assertEquals("About", bar.getTabAt(2).getText());
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	@Test
	public void menuItemsSelectTheirTabsAndAboutShowsNameAndVersion() {
		HelloActivity main = Host.main();
		shadowOf(main).clickMenuItem(R.id.adddev);
		assertEquals(0, HelloActivity.actionBar.getSelectedNavigationIndex());
		shadowOf(main).clickMenuItem(R.id.aboutit);
		// The looper runs before the About fragment is looked up by tag; without this, the
		// fragment may not have been added yet.
		Host.idle(0);
		assertEquals(2, HelloActivity.actionBar.getSelectedNavigationIndex());
		assertEquals("Smart Plug 1.0", ((TextView) Host.fragmentView(main, "about")).getText().toString());
		shadowOf(main).clickMenuItem(R.id.listdev);
		assertEquals(1, HelloActivity.actionBar.getSelectedNavigationIndex());
	}
}
