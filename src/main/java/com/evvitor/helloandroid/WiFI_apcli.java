/*
 * Plain holder of one Wi-Fi network's settings, all as public strings.
 */
package com.evvitor.helloandroid;

public class WiFI_apcli {
	public String ssid;
	public String channel;
	public String signal;
	public String security;
	public String encry;
	public String password;
}
