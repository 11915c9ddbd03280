/*
 * Drives Main's gateway page against gateways A and B. The tests cover discovery of moved
 * addresses, socket state icons, the filter menu, the periodic refresh, switching, deletion, and
 * switching tabs, and one test runs the WG_chs probe thread directly. Each test writes gateways
 * into the database with Gw.store, sets port states on the real gateways with Gw.port, opens the
 * page with the expected row count, and then compares the row views with Gw.state replies and
 * database rows.
 */
package com.callavik.ymt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.callavik.bean.Zj_bean;
import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.thread.WG_chs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 6 to 10: the gateway page against the gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GatewayPageTest extends GatewayTest {
	@Before
	public void pairGatewayB() {
		Gw.pair(Gw.B, Gw.IP_B);
	}

	private int rows(String sql, String... args) {
		return new Imo_DB(app).getReadableDatabase().rawQuery(sql, args).getCount();
	}

	/**
	 * Does not check moveToFirst, so a missing gateway fails inside getString.
	 */
	private String storedIp(String mac) {
		Cursor c = new Imo_DB(app).getReadableDatabase().rawQuery("select ip from imo_wg where mac=?", new String[] {mac});
		c.moveToFirst();
		return c.getString(0);
	}

	@Test
	public void openingFindsMovedGatewaysAndShowsSocketStates() throws Exception {
		// Max_W is lowered from Gw.reset's 2000 for this test only.
		Tmp_Data.Max_W = 500;
		Gw.port(Gw.A, Gw.IP_A, "01", true);
		Gw.port(Gw.A, Gw.IP_A, "02", false);
		Gw.port(Gw.B, Gw.IP_B, "01", true);
		// Both stored addresses differ from IP_A and IP_B, so the page must find where each
		// gateway answers now.
		Gw.store(app, Gw.A, "192.168.77.201", "客厅网关", "01:台灯", "02:风扇");
		Gw.store(app, Gw.B, "192.168.77.202", "卧室网关", "01:电视");

		// Three rows: A's two sockets plus B's one, with one row per socket.
		Main main = Gw.openPage(3);
		// A answered the discovery broadcast; B, which does not, was found by the /24 scan.
		assertEquals(Gw.IP_A, storedIp(Gw.A));
		assertEquals(Gw.IP_B, storedIp(Gw.B));
		// The page's log must record the discovery reply from IP_A.
		String log = new String(Files.readAllBytes(new File(MainActivity.Root_Url + "Log.txt").toPath()), "UTF-8");
		assertTrue(log.contains("upd接收到ip=" + Gw.IP_A));
		assertEquals(R.drawable.power_on, Gw.image(Gw.row(main, "客厅网关", "01"), R.id.zj_list_powerico));
		assertEquals(R.drawable.power_off, Gw.image(Gw.row(main, "客厅网关", "02"), R.id.zj_list_powerico));
		assertEquals(R.drawable.power_on, Gw.image(Gw.row(main, "卧室网关", "01"), R.id.zj_list_powerico));
		// The second row of the same gateway carries its own socket name, not the first socket's.
		assertEquals("风扇", ((TextView) Gw.row(main, "客厅网关", "02").findViewById(R.id.zj_list_name)).getText().toString());
	}

	@Test
	public void probeStoppedWhileAGatewayFailsStillEnds() throws Exception {
		Gw.store(app, Gw.A, "192.168.77.205", "客厅网关");
		List<Integer> got = new ArrayList<>();
		// The handler records every message's what on the main looper. 2 marks the first probe and
		// 1 the end.
		WG_chs probe = new WG_chs(app, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		});
		probe.start();
		Wait.until("the first probe", 5000, () -> got.contains(2));
		// Clearing r while the probe to .205, where A does not answer, is still in progress must
		// still let the thread end and post 1.
		probe.r = false;
		probe.join(20000);
		Wait.until("the end message", 1000, () -> got.contains(1));
	}

	@Test
	public void filterHidesAndShowsAGatewaysRows() {
		Gw.port(Gw.A, Gw.IP_A, "01", true);
		Gw.port(Gw.B, Gw.IP_B, "01", true);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "01:台灯");
		Gw.store(app, Gw.B, Gw.IP_B, "卧室网关", "01:电视");
		// A gateway stored with no icon type shows its icon as a resource.
		new Imo_DB(app).getWritableDatabase().execSQL("update imo_wg set wico_type=null where mac=?", new Object[] {Gw.B});
		// One socket per gateway gives two rows.
		Main main = Gw.openPage(2);
		// A null wico_type still shows the stored resource icon, wico1.
		assertEquals(R.drawable.wico1, Gw.image(Gw.row(main, "卧室网关", null), R.id.zj_list_wico));

		// The drop-down lists one entry per gateway; the first entry's name identifies the gateway
		// it toggles.
		main.findViewById(R.id.menu1_wg_xl_l).performClick();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu_k_l);
		assertEquals(View.VISIBLE, menu.getVisibility());
		View first = menu.getChildAt(0);
		String name = ((TextView) first.findViewById(R.id.meun_k_top_z)).getText().toString();
		// The first tap hides that gateway's row (2 rows become 1), and the second tap brings it
		// back.
		first.performClick();
		assertEquals(1, Gw.list(main).getChildCount());
		assertNull(Gw.row(main, name, null));
		first.performClick();
		assertEquals(2, Gw.list(main).getChildCount());
		assertTrue(Gw.row(main, name, null) != null);
	}

	@Test
	public void periodicRefreshShowsAStateChangedOnTheGateway() {
		Gw.port(Gw.A, Gw.IP_A, "03", false);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "03:电暖器");
		Main main = Gw.openPage(1);
		assertEquals(R.drawable.power_off, Gw.image(Gw.row(main, "客厅网关", "03"), R.id.zj_list_powerico));

		// The state changes on the gateway only, with no tap, so only the page's own periodic
		// refresh can update the icon; the wait allows up to 90 s.
		Gw.port(Gw.A, Gw.IP_A, "03", true);
		Wait.until("the 60 s refresh", 90000,
				() -> Gw.image(Gw.row(main, "客厅网关", "03"), R.id.zj_list_powerico) == R.drawable.power_on);
	}

	@Test
	public void switchingASocketAndItsRefusals() {
		Gw.port(Gw.A, Gw.IP_A, "04", false);
		Gw.port(Gw.A, Gw.IP_A, "05", false);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "04:台灯", "05:风扇");
		Main main = Gw.openPage(2);

		View lamp = Gw.row(main, "客厅网关", "04");
		// Tapping the power icon sends the switch; afterwards the progress overlay must be gone
		// and the gateway must report 00 for port 04.
		lamp.findViewById(R.id.zj_list_powerico).performClick();
		Wait.until("the switch", 10000, () -> Gw.image(lamp, R.id.zj_list_powerico) == R.drawable.power_on);
		assertEquals(View.GONE, main.findViewById(R.id.menu_1_ts_gc).getVisibility());
		assertEquals("00", Gw.state(Gw.A, Gw.IP_A, "04"));

		View fan = Gw.row(main, "客厅网关", "05");
		((Zj_bean) fan.getTag()).getMap().put("type", "2");
		fan.findViewById(R.id.zj_list_powerico).performClick();
		assertEquals("继电器失效！", Gw.text(main, R.id.menu_ts_title));
		assertEquals("01", Gw.state(Gw.A, Gw.IP_A, "05"));

		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The dialog is closed before the next tap so the next title check reads a fresh dialog.
		main.findViewById(R.id.menu_ts_c).performClick();
		// With Wi-Fi off, the tap shows the no-Wi-Fi dialog and port 04 keeps the 00 set earlier.
		lamp.findViewById(R.id.zj_list_powerico).performClick();
		assertEquals("未链接wifi", Gw.text(main, R.id.menu_ts_title));
		assertEquals("00", Gw.state(Gw.A, Gw.IP_A, "04"));
	}

	@Test
	public void deletingASocketThenItsGateway() {
		Gw.port(Gw.A, Gw.IP_A, "06", true);
		Gw.port(Gw.A, Gw.IP_A, "07", true);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "06:台灯", "07:风扇");
		Main main = Gw.openPage(2);

		Gw.row(main, "客厅网关", "06").findViewById(R.id.zj_list_b_btn4).performClick();
		assertEquals("删除子机!", Gw.text(main, R.id.menu_ts_title));
		// menu_ts_r_z confirms the dialog; the deletion involves the gateway, so the test waits
		// for the row count to drop from 2 to 1.
		main.findViewById(R.id.menu_ts_r_z).performClick();
		Wait.until("the socket's deletion", 10000, () -> Gw.list(main).getChildCount() == 1);
		assertNull(Gw.row(main, "客厅网关", "06"));
		// The deleted port answers ff on the gateway, its imo_zj row is gone, and port 07 is
		// untouched.
		assertEquals("ff", Gw.state(Gw.A, Gw.IP_A, "06"));
		assertEquals(0, rows("select * from imo_zj where mac=? and dk='06'", Gw.A));
		assertEquals(1, rows("select * from imo_zj where mac=? and dk='07'", Gw.A));

		// tit_btn1 on the gateway's header row deletes the whole gateway, removing its imo_wg row
		// and every imo_zj row under its MAC.
		Gw.row(main, "客厅网关", null).findViewById(R.id.zj_list_tit_btn1).performClick();
		assertEquals("删除网关!", Gw.text(main, R.id.menu_ts_title));
		main.findViewById(R.id.menu_ts_r_z).performClick();
		Wait.until("the gateway's deletion", 10000, () -> Gw.list(main).getChildCount() == 0);
		assertEquals(0, rows("select * from imo_wg where mac=?", Gw.A));
		assertEquals(0, rows("select * from imo_zj where mac=?", Gw.A));
	}

	@Test
	public void tabsRebuildThePageAndBackClearsEverything() {
		Gw.port(Gw.A, Gw.IP_A, "08", true);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "08:台灯");
		Main main = Gw.openPage(1);
		// Kept because switching tabs replaces Tmp_Data.ThreadGroup_menu1.
		ThreadGroup oldThreads = Tmp_Data.ThreadGroup_menu1;

		// The settings tab replaces the page content, so the list view disappears and the old
		// page's threads must all stop.
		main.findViewById(R.id.main_m5).performClick();
		assertTrue(main.findViewById(R.id.sys_btn1) != null);
		assertNull(main.findViewById(R.id.menu_1_scro_l));
		Wait.until("the old page's threads to stop", 10000, () -> oldThreads.activeCount() == 0);

		// Going back to the gateway tab rebuilds the list from scratch, which can take up to 30 s.
		main.findViewById(R.id.main_m1).performClick();
		Wait.until("the rebuilt list", 30000, () -> main.findViewById(R.id.menu_1_scro_l) != null
				&& Gw.list(main).getChildCount() == 1 && main.findViewById(R.id.menu_1_ts_gc).getVisibility() == View.GONE);

		// Back on Main finishes it and empties both WGmacList and Listdata.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(Tmp_Data.WGmacList.isEmpty());
		assertTrue(Tmp_Data.Listdata.isEmpty());
	}
}
