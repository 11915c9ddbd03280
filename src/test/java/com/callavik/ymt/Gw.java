/*
 * Shared helpers for the gateway tests. They send commands to gateways A and B with
 * Order.Object_fs, write gateways and sockets into Imo_DB, open Main, and find rows by the Zj_bean
 * tag each row carries. Tmp_Data is static and outlives each test, so reset must run around every
 * test.
 */
package com.callavik.ymt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavik.bean.Zj_bean;
import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Order;

import org.robolectric.Robolectric;

/** The two gateway stand-ins that stubs/netns.sh starts, and the app's data about them. */
final class Gw {
	/**
	 * MACs are space-separated two-digit hex tokens, the form Hex.bytesToHexString produces.
	 */
	static final String A = "AC CF 23 00 00 0A", IP_A = "192.168.77.10";
	static final String B = "AC CF 23 00 00 0B", IP_B = "192.168.77.11";
	static final String PASS = "12 34 56";

	/** Clears what earlier tests left in the app's static state. */
	static void reset() {
		// Skips the thread removal when no page has created the thread group yet.
		if (Tmp_Data.ThreadGroup_menu1 != null) {
			Tmp_Data.Remove_menu1_thread();
		}
		Tmp_Data.Cs_Re();
		// Restores the limits that some tests lower.
		Tmp_Data.Max_W = 2000;
		Tmp_Data.Max_ZJ = 30;
	}

	/** Pairs the gateway with its own MAC as second MAC, as a SmartLink pairing does. */
	static void pair(String mac, String ip) {
		// Every command must get the reply "00"; the same MAC goes in as both the gateway MAC and
		// the second MAC.
		assertEquals("00", Order.Object_fs(ip, "11", mac, mac, PASS, null));
	}

	/** Prepares and pairs a port on the gateway and switches it. */
	static void port(String mac, String ip, String dk, boolean on) {
		assertEquals("00", Order.Object_fs(ip, "09", mac, mac, PASS, Order.getzjtag(dk, "1")));
		// The port number is turned into hex text before padding, so port "10" becomes "a" and is
		// then given width 2.
		String hex = Order.addZeroForNum(Integer.toHexString(Integer.parseInt(dk)), 2);
		assertEquals("00", Order.Object_fs(ip, "0A", mac, mac, PASS, hex));
		assertEquals("00", Order.Object_fs(ip, "0B", mac, mac, PASS, Order.getzjtag(dk, on ? "1" : "0")));
	}

	/** The port's state byte in the gateway's 03 reply. */
	static String state(String mac, String ip, String dk) {
		// The reply is split on spaces and indexed by the port number, so port "03" reads token 3
		// and token 0 precedes all ports.
		return Order.Object_fs(ip, "03", mac, mac, null, null).split(" ")[Integer.parseInt(dk)];
	}

	/** Stores a gateway and its sockets ("dk:name") in the app's database. */
	static void store(Context c, String mac, String ip, String name, String... sockets) {
		Imo_DB db = new Imo_DB(c);
		// Each gateway is stored with its own MAC as second MAC, PASS, icon type "1" and wico1.
		db.Add_WG(mac, mac, name, ip, PASS, "1", String.valueOf(R.drawable.wico1));
		for (String s : sockets) {
			// Each entry is split at its colons: "02:台灯" gives port 02 and that name, and a name
			// containing a colon would be cut at it.
			db.Add_ZJ(mac, s.split(":")[0], s.split(":")[1], "1", String.valueOf(R.drawable.icon1));
		}
	}

	/** Opens the gateway page as Index does and waits until the list is drawn. */
	static Main openPage(int rows) {
		// The "act" extra "1" opens the gateway page. The wait ends only when the progress overlay
		// is gone and the list has the expected row count.
		Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra("act", "1")).setup().get();
		Wait.until("the gateway list", 90000, () -> main.findViewById(R.id.menu_1_ts_gc).getVisibility() == View.GONE
				&& list(main).getChildCount() == rows);
		return main;
	}

	static ViewGroup list(Main main) {
		return (ViewGroup) main.findViewById(R.id.menu_1_scro_l);
	}

	/** The list row of a gateway's socket (dk null: the gateway's first row). */
	static View row(Main main, String wgname, String dk) {
		ViewGroup list = list(main);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Returns the first row whose bean matches, or null when none does; with dk null the
			// gateway name alone decides.
			Zj_bean b = (Zj_bean) list.getChildAt(i).getTag();
			if (wgname.equals(b.getMap().get("wgname")) && (dk == null || dk.equals(b.getDk()))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the screen the caller just started, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Peeking lets the class be checked before getNextStartedActivity consumes the intent.
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int image(View row, int id) {
		// The icon is compared by the resource id its drawable was created from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
