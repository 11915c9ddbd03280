package com.example.smartlinklib;

import java.net.InetAddress;

/**
 * Stand-in for the SmartLink library's found module: its address and its 12-digit MAC.
 */
public class ModuleInfo {
	private final InetAddress moduleIP;
	private final String mac;

	public ModuleInfo(InetAddress moduleIP, String mac) {
		this.moduleIP = moduleIP;
		this.mac = mac;
	}

	public InetAddress getModuleIP() {
		return moduleIP;
	}

	public String getMac() {
		return mac;
	}
}
