package com.lsd.smartconfig.lib;

import android.content.Context;

/**
 * Stand-in for the SmartConfig library's own loading tip. This replacement shows none (the app
 * draws its own waiting overlay), so dismissing it leaves nothing to hide.
 */
public class LoadingTipDialog {
	private static LoadingTipDialog instance;

	public static synchronized LoadingTipDialog getInstance(Context context) {
		if (instance == null) {
			instance = new LoadingTipDialog();
		}
		return instance;
	}

	public void dismiss() {
	}
}
