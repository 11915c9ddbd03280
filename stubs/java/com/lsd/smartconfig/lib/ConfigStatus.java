package com.lsd.smartconfig.lib;

/**
 * Stand-in for the SmartConfig library's result: the configured device's address and 12-digit MAC.
 */
public class ConfigStatus {
	public String ip;
	public String mac;

	public ConfigStatus(String ip, String mac) {
		this.ip = ip;
		this.mac = mac;
	}
}
