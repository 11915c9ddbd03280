/*
 * Base class that gives each gateway test the application context, calls Gw.reset before and after
 * the test, and pairs gateway A before the test body runs.
 */
package com.callavik.ymt;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Clears the app's static state around each test and pairs gateway A with its own MAC. */
public abstract class GatewayTest {
	protected final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void pairGatewayA() {
		Gw.reset();
		Gw.pair(Gw.A, Gw.IP_A);
	}

	@After
	public void clearAppState() {
		Gw.reset();
	}
}
