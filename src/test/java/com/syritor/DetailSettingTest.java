/*
 * Checks the Setting tab of Detail: the router form filled from the plug, the networks the plug
 * sees, the security and encryption checks, and saving. openSetting gives the plug its router
 * before the app connects, so the form's first values come from the plug.
 */
package com.syritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvitor.helloandroid.detail.Detail;
import com.evvitor.helloandroid.main.HelloActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import plug.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class DetailSettingTest {
	private PlugStandIn plugs;
	private PlugStandIn.Plug plug;
	private View view;

	@After
	public void close() throws Exception {
		Host.closeAll();
		plugs.close();
	}

	/**
	 * Opens the Setting tab of a plug that uses HomeNet with the given security and encryption (null:
	 * the plug leaves it out) and sees five networks, two of them without a security or an encryption part.
	 */
	private void openSetting(String security, String encryption) throws Exception {
		// Each --sees value is an SSID, a comma, then security/encryption as the plug reports it.
		plugs = PlugStandIn.start("--uid", "PLUG-S", "--sees", "Office,WPA2PSK/AES", "--sees", "Cafe,NONE",
				"--sees", "Lab,SHARED/WEP", "--sees", "Guest,", "--sees", "Hall,OPEN");
		plug = plugs.plugs.get(0);
		plug.routerSsid = "HomeNet";
		plug.routerPassword = "homepass1";
		plug.routerSecurity = security;
		plug.routerEncryption = encryption;
		HelloActivity main = Host.main();
		Host.addPlug(main, "PLUG-S", "Fan");
		Detail detail = Host.connected(main);
		Detail.actionBar.setSelectedNavigationItem(2);
		Host.idle(0);
		view = Host.fragmentView(detail, "DetailSetting");
		Host.waitFor(10000, new Callable<Boolean>() {
			public Boolean call() {
				// The router name arriving marks the plug's settings as read.
				return text(R.id.detailsetRouterName).equals("HomeNet");
			}
		});
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int selected(int spinner) {
		return ((Spinner) view.findViewById(spinner)).getSelectedItemPosition();
	}

	private void tap(int row) {
		ListView list = (ListView) view.findViewById(R.id.detailSetListview);
		// A fresh row view is built for the click, and Host.idle(100) runs before the form is
		// read.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Host.idle(100);
	}

	@Test
	public void theFormShowsThePlugsRouterAndATappedNetworkFillsIt() throws Exception {
		openSetting("WPA2PSK", "AES");
		assertEquals("homepass1", text(R.id.detailsetRouterPW));
		// WPA2PSK/AES selects security position 3 and encryption position 2.
		assertEquals(3, selected(R.id.detailsetSelSecure));
		assertEquals(2, selected(R.id.detailsetSelEncry));
		assertEquals("Routers the plug sees (5)", text(R.id.detailSetSSIDListTitleTxt));
		ListView list = (ListView) view.findViewById(R.id.detailSetListview);
		assertEquals("Office\nWPA2PSK/AES", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("Cafe\nNONE", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		assertEquals("Guest\n", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());
		// Rows show the SSID, a newline and the reported security text. Hall gets a trailing slash
		// where Cafe and Guest do not.
		assertEquals("Hall\nOPEN/", ((TextView) list.getAdapter().getView(4, null, list)).getText().toString());

		tap(2);
		assertEquals("Lab", text(R.id.detailsetRouterName));
		// Tapping a network fills its name and security into the form and empties the password.
		assertEquals("", text(R.id.detailsetRouterPW));
		assertEquals(1, selected(R.id.detailsetSelSecure));
		assertEquals(3, selected(R.id.detailsetSelEncry));
		tap(1);
		assertEquals("Cafe", text(R.id.detailsetRouterName));
		assertEquals(0, selected(R.id.detailsetSelSecure));
		assertEquals(0, selected(R.id.detailsetSelEncry));
	}

	@Test
	public void aRouterWhoseSecurityAndEncryptionThePlugLeavesOutIsShownAsOpen() throws Exception {
		openSetting(null, null);
		// With neither value reported, both spinners fall back to position 0.
		assertEquals(0, selected(R.id.detailsetSelSecure));
		assertEquals(0, selected(R.id.detailsetSelEncry));
	}

	@Test
	public void securityAndEncryptionThatDoNotGoTogetherAreToldOf() throws Exception {
		openSetting("WPA2PSK", "AES");
		((Spinner) view.findViewById(R.id.detailsetSelSecure)).setSelection(0);
		Host.idle(100);
		((Spinner) view.findViewById(R.id.detailsetSelEncry)).setSelection(1);
		Host.idle(100);
		assertEquals("Encryption should be None or WEP", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view.findViewById(R.id.detailsetRouterPW).getVisibility());
		((Spinner) view.findViewById(R.id.detailsetSelSecure)).setSelection(1);
		Host.idle(100);
		((Spinner) view.findViewById(R.id.detailsetSelEncry)).setSelection(0);
		Host.idle(100);
		assertEquals("Encryption should be WEP", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view.findViewById(R.id.detailsetRouterPW).getVisibility());
		((Spinner) view.findViewById(R.id.detailsetSelSecure)).setSelection(2);
		Host.idle(100);
		((Spinner) view.findViewById(R.id.detailsetSelEncry)).setSelection(3);
		Host.idle(100);
		assertEquals("Encryption should be TKIP or AES", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveSendsTheRouterToThePlugAndShowsItsAnswerButNotWithoutAPassword() throws Exception {
		openSetting("WPA2PSK", "AES");
		tap(0);
		view.findViewById(R.id.detailsetSavebtn).performClick();
		// Tapping Office emptied the password, so the first save is refused before anything is
		// sent.
		assertEquals("Password should not empty", ShadowToast.getTextOfLatestToast());

		((EditText) view.findViewById(R.id.detailsetRouterPW)).setText("officepass");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured during the save to check that the password is never printed; the
		// finally restores it even if the click throws.
		System.setOut(new PrintStream(printed, true));
		try {
			view.findViewById(R.id.detailsetSavebtn).performClick();
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("officepass"));
		((EditText) view.findViewById(R.id.detailsetRouterName)).setText("typed meanwhile");
		Host.waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.detailsetRouterName).equals("Office");
			}
		});
		// The plug now holds the whole router setting, and the form shows the password it reported
		// back.
		assertEquals("officepass", plug.routerPassword);
		assertEquals("WPA2PSK", plug.routerSecurity);
		assertEquals("AES", plug.routerEncryption);
		assertEquals("officepass", text(R.id.detailsetRouterPW));
	}
}
