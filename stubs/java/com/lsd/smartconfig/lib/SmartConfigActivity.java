package com.lsd.smartconfig.lib;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import pairing.Pairing;

/**
 * Stand-in for the SmartConfig library's screen base: the subclass builds its views in
 * renderView and fills the fields below; doConnect hands the router's name and the typed password
 * to a gateway module (pairing.Pairing) and reports, on the main thread, onSuccess with the
 * module found or onSingleConfigTimeout after SMART_CONFIG_TIMEOUT ms. The first module found is
 * reported, whatever deviceCountMode says.
 */
public abstract class SmartConfigActivity extends Activity {

	protected int SMART_CONFIG_TIMEOUT = 60000;
	protected String TIP_CONFIGURING_DEVICE;
	protected String TIP_DEVICE_CONFIG_SUCCESS;
	protected String TIP_WIFI_NOT_CONNECTED;
	protected Button connectBtn;
	protected TextView ssidEt;
	protected EditText pwdEt;
	protected CheckBox showPwd;
	protected RadioGroup deviceCountGroup;
	protected int deviceCountMode;
	protected ConfigStatus configStatus;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WifiManager wifi;
	private String ssid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderView(savedInstanceState);
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		ssid = wifi.getConnectionInfo().getSSID();
		if (ssidEt != null) {
			ssidEt.setText(ssid);
		}
		if (showPwd != null) {
			showPwd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | (showPwd.isChecked()
							? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				}
			});
		}
		if (connectBtn != null) {
			connectBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doConnect();
				}
			});
		}
	}

	protected void doConnect() {
		if (!wifi.isWifiEnabled()) {
			onShowWifiNotConnectedMsg();
			return;
		}
		onShowConfigDialog();
		final String password = pwdEt.getText().toString();
		final int timeout = SMART_CONFIG_TIMEOUT;
		new Thread() {
			public void run() {
				final String found = Pairing.pair(ssid, password, timeout);
				mainHandler.post(new Runnable() {
					public void run() {
						onDismissConfigDialog();
						if (found == null) {
							onSingleConfigTimeout();
						} else {
							configStatus = new ConfigStatus(found.split(",")[0], found.split(",")[1]);
							onShowDeviceConfigSuccessMsg(TIP_DEVICE_CONFIG_SUCCESS);
							onSuccess(configStatus);
						}
					}
				});
			}
		}.start();
	}

	protected abstract void renderView(Bundle savedInstanceState);

	protected abstract void onSuccess(ConfigStatus status);

	protected abstract void onSingleConfigTimeout();

	protected abstract void onShowConfigDialog();

	protected abstract void onDismissConfigDialog();

	protected abstract void onShowDeviceConfigSuccessMsg(String msg);

	protected abstract void onShowWifiNotConnectedMsg();
}
