package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's agent (not rebuilt here): the app registers for error
 * reports, and nothing is sent anywhere.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}
}
