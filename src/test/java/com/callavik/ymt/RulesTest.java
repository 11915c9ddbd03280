/*
 * Checks, without a running gateway, the helpers that build and cut gateway packets, decode state,
 * port, week and timer bytes, and hand out free ports from Imo_DB. The packet cases follow the
 * framing Gateway.handle reads: serial(2), length, command, MAC(6), payload and CRC(2).
 */
package com.callavik.ymt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.CrcJY;
import com.callavik.order.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The protocol and data rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void packetsCarryTheirLengthAndACrcKeyedWithTheSecondMac() {
		// 10 21 is what Gateway.crc gives for the single byte 0x01: 0x0100 shifts left seven times
		// to 0x8000, and the eighth shift drops bit 16 and XORs in 0x1021.
		assertEquals("10 21", CrcJY.getCRC("01"));
		// The test needs get_Index_now to return the serial that the next getObject call puts
		// first; the 13-token total shows it is two tokens long.
		String serial = Order.get_Index_now();
		String packet = Order.getObject("0B", "AC CF 23 00 00 0A", "11 22 33 44 55 66", null, "81", false);
		// The length byte 0c is 12, one less than the 13 tokens in all, because Gateway reads
		// length + 1 bytes per request.
		String body = serial + " 0c 0B AC CF 23 00 00 0A 81";
		// The CRC covers the second MAC followed by the body, but only the body goes out.
		assertEquals(body + " " + CrcJY.getCRC("11 22 33 44 55 66 " + body), packet);
		assertEquals(13, Order.getObject(packet).length);
	}

	@Test
	public void repliesAreCutToWhatEachCommandReads() {
		StringBuilder reply = new StringBuilder("00 01 2b 03 ac cf 23 00 00 0a 00 01");
		for (int port = 1; port <= 30; port++) {
			reply.append(port == 3 ? " 00" : " 01");
		}
		String states = Order.getreturnobj("03", reply + " 12 34");
		// 31 tokens remain, 01 and then one byte per port, so index 3 is port 3. The header, the
		// result byte and the CRC 12 34 are cut off.
		assertEquals(31, states.split(" ").length);
		assertEquals("00", states.split(" ")[3]);
		// For 0B and 1B only the result byte is kept, although the 1B reply carries six more
		// bytes.
		assertEquals("00", Order.getreturnobj("0B", "00 01 0c 0b ac cf 23 00 00 0a 00 56 78"));
		assertEquals("00", Order.getreturnobj("1B", "00 01 11 1b ac cf 23 00 00 0a 00 00 00 00 00 00 56 78"));
	}

	@Test
	public void stateCodesDecodeToOnOffAndFaults() {
		// When bit 0 is clear the code reads 1, and when it is set it reads 0. Bit 0x40 is
		// ignored. 0x10 gives 2. 0x20 gives 3 and outranks 0x10, so 0x71 also gives 3. ff and null
		// give 4.
		String[][] cases = {{"00", "1"}, {"40", "1"}, {"01", "0"}, {"41", "0"}, {"10", "2"}, {"51", "2"},
				{"20", "3"}, {"31", "3"}, {"60", "3"}, {"71", "3"}, {"ff", "4"}, {null, "4"}};
		for (String[] c : cases) {
			assertEquals(c[0], c[1], Tmp_Data.Get_ZJ_Type(c[0]));
		}
	}

	@Test
	public void portByteHoldsTheTagInBitSeven() {
		// The decimal port becomes a lower-case hex byte with bit 7 set for tag 1. For example, 30
		// is 0x1e and becomes 9e.
		assertEquals("85", Order.getzjtag("5", "1"));
		assertEquals("05", Order.getzjtag("05", "0"));
		assertEquals("9e", Order.getzjtag("30", "1"));
	}

	@Test
	public void weekCodesRoundTripWithTheirTag() {
		for (int day = 0; day < 7; day++) {
			String[] days = {"0", "0", "0", "0", "0", "0", "0"};
			days[day] = "1";
			for (String tag : new String[] {"0", "1"}) {
				String code = Order.getqxml(days, tag);
				assertArrayEquals(code, days, Order.getxq(code));
				assertEquals(code, tag, Order.get_xh_type(code));
			}
		}
		// No days with tag 1 gives 80, so the tag sits alone in bit 7.
		assertEquals("80", Order.getqxml(new String[] {"0", "0", "0", "0", "0", "0", "0"}, "1"));
	}

	@Test
	public void timerRecordsEndAtTheFirstEmptyRecord() {
		// Each record has seven tokens: a week code, then start and end as three tokens each. Here
		// 83 runs 08:30:01 to 18:00:01 and 7f (tag 0) runs 00:00:01 to 23:59:01, followed by 18
		// zero records, 20 in all.
		StringBuilder tokens = new StringBuilder("83 08 30 01 18 00 01 7f 00 00 01 23 59 01");
		for (int i = 0; i < 18 * 7; i++) {
			tokens.append(" 00");
		}
		ArrayList<HashMap<String, Object>> timers = Order.get_xh_list(tokens.toString());
		assertEquals(2, timers.size());
		assertEquals("08:30:01", timers.get(0).get("st"));
		assertEquals("23:59:01", timers.get(1).get("et"));
		assertEquals("0", timers.get(1).get("xhtype"));
	}

	@Test
	public void aNewSocketTakesTheLowestFreePort() {
		Imo_DB db = new Imo_DB(RuntimeEnvironment.getApplication());
		assertEquals("01", db.re_wg_dk(Gw.A));
		for (String dk : new String[] {"01", "02", "04"}) {
			db.Add_ZJ(Gw.A, dk, "子机" + dk, "1", "0");
		}
		// The gap at 03 is filled before 05 is used.
		assertEquals("03", db.re_wg_dk(Gw.A));
		db.Add_ZJ(Gw.A, "03", "子机03", "1", "0");
		assertEquals("05", db.re_wg_dk(Gw.A));
	}

	@Test
	public void gatewaysSharingANameKeepTheirOwnSocketsAndFreePorts() {
		Gw.store(RuntimeEnvironment.getApplication(), Gw.A, Gw.IP_A, "客厅网关", "02:台灯", "04:风扇");
		Gw.store(RuntimeEnvironment.getApplication(), Gw.B, Gw.IP_B, "客厅网关", "03:电视");
		new Imo_DB(RuntimeEnvironment.getApplication()).getZJlist();
		assertEquals(2, Tmp_Data.AllData.get(Gw.A).size());
		// Each gateway's free port is 01, since neither holds it, whatever the other gateway has.
		assertEquals("01", Tmp_Data.Get_WGdk(Gw.A));
		assertEquals("01", Tmp_Data.Get_WGdk(Gw.B));
	}
}
