/*
 * Stand-in for the P2P library's LAN search result (see IOTCAPIs): one plug that answered a
 * search. UID and IP are NUL-padded byte strings; port is the plug's session port.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;
}
