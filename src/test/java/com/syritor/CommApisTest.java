/*
 * Calls CommApis directly against one plug from PlugStandIn. Setup initialises P2P, finds the plug
 * by LAN search and opens a session, which stopSess ends after each test.
 */
package com.syritor;

import static org.junit.Assert.assertEquals;

import com.evvitor.helloandroid.SMPInfo;
import com.evvitor.helloandroid.detail.DetailMain;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.api.CommApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plug.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class CommApisTest {
	private PlugStandIn plugs;
	private final CommApis apis = new CommApis();

	@Before
	public void connect() throws Exception {
		plugs = PlugStandIn.start("--uid", "PLUG-0001", "--name", "Kitchen", "--type", "SPM",
				"--volts", "230", "--watts", "100");
		apis.p2pInit();
		st_LanSearchInfo[] found = CommApis.SearchLAN();
		assertEquals(1, found.length);
		// UID and IP come back as fixed-size byte arrays. trim drops the padding, since it removes
		// every char up to U+0020, NUL included.
		assertEquals("PLUG-0001", new String(found[0].UID).trim());
		assertEquals("127.0.0.1", new String(found[0].IP).trim());
		assertEquals(1, apis.startSess("PLUG-0001"));
	}

	@After
	public void close() throws Exception {
		apis.stopSess();
		plugs.close();
	}

	@Test
	public void statusIsReadIntoTheSMPInfo() throws Exception {
		plugs.plugs.get(0).on = true;
		SMPInfo smp = new SMPInfo("PLUG-0001", SMPInfo.SMPSTATUS.UNKNOWN.toString(), "k");
		// The status is filled in asynchronously, so the SMPInfo is polled for up to 5 s until its
		// title appears.
		apis.DetailAfterCheckCMDIN(new DetailMain().new DetailHandler(), apis.GetSMPStatus(smp), smp, 1);
		long deadline = System.currentTimeMillis() + 5000;
		while (smp.toTitleStr() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals("Kitchen", smp.toTitleStr());
		assertEquals("ON", smp.toStatusStr());
		assertEquals("Power Metering", smp.toSMPtype());
		assertEquals("Voltage=230.000 V", smp.toCurrVStr());
		// Current follows from power and voltage: 100 W / 230 V = 0.43478 A, shown to four places.
		assertEquals("Current=0.4348 A", smp.toCurrIStr());
		assertEquals("Watt     =100.00 W", smp.toCurrWStr());
	}
}
