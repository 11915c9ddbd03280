/*
 * Runs the pairing screens against gateway A. Addwg and Pt_wg use one pairing library and Addwg2
 * and Pt_wg2 the other. The success tests type a password, wait for the result title and then read
 * back the imo_wg row, which must hold A's current address. The timeout tests pause both gateway
 * processes with a STOP signal and always resume them in a finally block, so the later tests still
 * find the gateways running.
 */
package com.callavik.ymt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: adding and re-pairing a gateway through both pairing libraries. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest extends GatewayTest {

	/** Types the router password, taps the screen's button and waits for its outcome. */
	private static void pair(Activity screen, int pass, int button, int title, String outcome, long ms) {
		((EditText) screen.findViewById(pass)).setText("router-pw");
		// The title changes only when the attempt ends, so polling it for the expected text waits
		// for the outcome.
		screen.findViewById(button).performClick();
		Wait.until(outcome, ms, () -> outcome.equals(Gw.text(screen, title)));
	}

	/**
	 * Returns mac2, wname, ip and pass, in that order.
	 */
	private String[] stored(String mac) {
		Cursor c = new Imo_DB(app).getReadableDatabase()
				.rawQuery("select mac2, wname, ip, pass from imo_wg where mac=?", new String[] {mac});
		assertTrue(c.moveToFirst());
		return new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
	}

	@Test
	public void addingAGatewayFromTheGatewayPage() {
		// Nothing is stored yet, so the page opens with no rows.
		Main main = Gw.openPage(0);
		main.findViewById(R.id.menu1_addbtn).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		Addwg add = Robolectric.buildActivity(Addwg.class, open).setup().get();

		// With an empty password, the tap only shows a toast and the progress overlay stays
		// hidden.
		add.findViewById(R.id.addwg_addbtn).performClick();
		assertEquals("请输入网关密码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, add.findViewById(R.id.addwg_gc).getVisibility());

		pair(add, R.id.addwg_pass, R.id.addwg_addbtn, R.id.addwg_ts_title, "配置成功!", 40000);
		String[] row = stored(Gw.A);
		// The second MAC equals A, the default name is 网关1, and the password is three two-digit
		// tokens.
		assertEquals(Gw.A, row[0]);
		assertEquals("网关1", row[1]);
		assertEquals(Gw.IP_A, row[2]);
		assertTrue(row[3].matches("\\d\\d \\d\\d \\d\\d"));
		// The cache entry begins with MAC, second MAC, IP and name joined by commas.
		assertTrue(Tmp_Data.WGmacList.get(0).startsWith(Gw.A + "," + Gw.A + "," + Gw.IP_A + ",网关1,"));

		// Confirming finishes Addwg with result code 1, and the list then shows the new gateway's
		// one row.
		add.findViewById(R.id.addwg_ts_r_z).performClick();
		assertTrue(add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		shadowOf(main).receiveResult(open, 1, shadowOf(add).getResultIntent());
		assertEquals(1, Gw.list(main).getChildCount());
		assertEquals("网关1", Gw.text(main, R.id.zj_list_tit_z));
	}

	@Test
	public void addingAGatewayThroughSmartConfig() {
		Addwg2 add = Robolectric.buildActivity(Addwg2.class).setup().get();
		// The smart-config path is given 60 s, not 40.
		pair(add, R.id.addwg_pass, R.id.addwg_addbtn, R.id.addwg_ts_title, "配置成功!", 60000);
		assertEquals(Gw.IP_A, stored(Gw.A)[2]);
		assertTrue(Tmp_Data.AllData.containsKey(Gw.A));
	}

	@Test
	public void repairingFindsTheGatewaysNewAddress() {
		// The gateway is stored at an address where it does not answer, so re-pairing must
		// overwrite the IP.
		Gw.store(app, Gw.A, "192.168.77.203", "客厅网关");
		Pt_wg pt = Robolectric.buildActivity(Pt_wg.class).setup().get();
		pair(pt, R.id.pt_wg_pass, R.id.pt_wg_addbtn, R.id.pt_wg_ts_title, "配置成功!", 40000);
		assertEquals(Gw.IP_A, stored(Gw.A)[2]);
	}

	@Test
	public void repairingThroughSmartConfig() {
		Gw.store(app, Gw.A, "192.168.77.204", "客厅网关");
		Pt_wg2 pt = Robolectric.buildActivity(Pt_wg2.class).setup().get();
		pair(pt, R.id.pt_wg_pass, R.id.pt_wg_addbtn, R.id.pt_wg_ts_title, "配置成功!", 60000);
		assertEquals(Gw.IP_A, stored(Gw.A)[2]);
	}

	/** Pauses (STOP) or resumes (CONT) both gateway stand-ins. */
	private static void gateways(String signal) throws Exception {
		// The PIDs come from YMT_GATEWAY_PIDS as one space-separated list; waitFor makes sure the
		// signal is sent before the test goes on.
		new ProcessBuilder(("kill -" + signal + " " + System.getenv("YMT_GATEWAY_PIDS")).split(" ")).start().waitFor();
	}

	@Test
	public void noModuleAnsweringEndsInATimeout() throws Exception {
		Tmp_Data.Max_W = 300;
		// From here both gateways are paused, so no module can answer the search.
		gateways("STOP");
		try {
			Addwg add = Robolectric.buildActivity(Addwg.class).setup().get();
			((EditText) add.findViewById(R.id.addwg_pass)).setText("router-pw");
			add.findViewById(R.id.addwg_addbtn).performClick();
			// The search ends only when the dialog's close button appears, which can take up to
			// 150 s.
			Wait.until("the end of the search", 150000,
					() -> add.findViewById(R.id.addwg_ts_c_z).getVisibility() == View.VISIBLE);
			assertEquals("配置超时", Gw.text(add, R.id.addwg_ts_title));
			// A search that timed out must not store any gateway.
			assertEquals(0, new Imo_DB(app).getReadableDatabase().rawQuery("select * from imo_wg", null).getCount());
		} finally {
			gateways("CONT");
		}
	}

	/** Starts an attempt, lets its pairing time out at once and waits for the scan to end. */
	private static void searchTimesOut(Activity screen, int pass, int button, int title, Runnable timeout) {
		((EditText) screen.findViewById(pass)).setText("router-pw");
		screen.findViewById(button).performClick();
		// The screen's own timeout callback is called right after the tap, instead of waiting for
		// the library to give up.
		timeout.run();
		Wait.until("配置超时", 60000, () -> "配置超时".equals(Gw.text(screen, title)));
	}

	@Test
	public void aSecondSearchThatFindsNothingEndsInATimeoutToo() throws Exception {
		Tmp_Data.Max_W = 100;
		gateways("STOP");
		try {
			Pt_wg2 pt2 = Robolectric.buildActivity(Pt_wg2.class).setup().get();
			Addwg2 add2 = Robolectric.buildActivity(Addwg2.class).setup().get();
			Pt_wg pt = Robolectric.buildActivity(Pt_wg.class).setup().get();
			// Every screen runs twice, so a second search on the same screen must also end in a
			// timeout.
			for (int attempt = 0; attempt < 2; attempt++) {
				searchTimesOut(pt2, R.id.pt_wg_pass, R.id.pt_wg_addbtn, R.id.pt_wg_ts_title, pt2::onSingleConfigTimeout);
				searchTimesOut(add2, R.id.addwg_pass, R.id.addwg_addbtn, R.id.addwg_ts_title, add2::onSingleConfigTimeout);
				searchTimesOut(pt, R.id.pt_wg_pass, R.id.pt_wg_addbtn, R.id.pt_wg_ts_title,
						() -> pt.new WifiConnectListener().onConnectTimeOut());
			}
		} finally {
			gateways("CONT");
		}
	}
}
