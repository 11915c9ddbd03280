package com.example.smartlinklib;

import android.content.Context;

import java.net.InetAddress;

import pairing.Pairing;

/**
 * Stand-in for the SmartLink pairing library: hands the router's name and password to a gateway
 * module (pairing.Pairing) and reports the module that answers, or a timeout. The listener is
 * called on the library's own thread.
 */
public class SmartLinkManipulator {

	/** How long a module is waited for. */
	public static final int TIMEOUT = 10000;

	public interface ConnectedEventListener {
		void onConnect(ModuleInfo module);

		void onConnectTimeOut();
	}

	private String ssid;
	private String password;
	private ConnectedEventListener listener;
	private volatile boolean running;

	public void setConnection(Context context, String ssid, String password) {
		this.ssid = ssid;
		this.password = password;
	}

	public void setOnConnectedListener(ConnectedEventListener listener) {
		this.listener = listener;
	}

	public void Startconnection() {
		running = true;
		new Thread() {
			public void run() {
				String found = Pairing.pair(ssid, password, TIMEOUT);
				if (!running) {
					return;
				}
				try {
					if (found == null) {
						listener.onConnectTimeOut();
					} else {
						String[] ipMac = found.split(",");
						listener.onConnect(new ModuleInfo(InetAddress.getByName(ipMac[0]), ipMac[1]));
					}
				} catch (Exception e) {
					listener.onConnectTimeOut();
				}
			}
		}.start();
	}

	public void StopConnection() {
		running = false;
	}
}
