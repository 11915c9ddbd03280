/*
 * Covers the screens that need no gateway: the splash, Index, the settings page of Main and the
 * pairing library's own activity. The class does not extend GatewayTest, so no pairing or Tmp_Data
 * reset runs around these tests. Each test builds one activity with Robolectric, taps a view and
 * checks the intent it started, a toast, an overlay's visibility or files under Root_Url.
 */
package com.callavik.ymt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 1, 2, 4 and 5: start, Index, the settings page and the pairing library's own screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void splashPreparesLogFolderAndOpensIndex() throws Exception {
		File dir = new File(MainActivity.Root_Url);
		// DataLog.txt is removed and Log.txt is filled with 40961 zero bytes; the splash must
		// recreate the first and empty the second.
		new File(dir, "DataLog.txt").delete();
		dir.mkdir();
		File log = new File(dir, "Log.txt");
		try (FileOutputStream out = new FileOutputStream(log)) {
			out.write(new byte[40961]);
		}
		// Leaving the splash and coming back before it ends starts it again.
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().restart().get();
		// The splash starts Index after a delay, so the test waits up to 10 s for the started
		// intent.
		Wait.until("Index", 10000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(Index.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(0, log.length());
		assertTrue(new File(dir, "DataLog.txt").exists());
	}

	@Test
	public void indexNeedsWifiForPowerAndOpensSettings() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		WifiManager wifi = (WifiManager) index.getSystemService(Context.WIFI_SERVICE);
		// Without Wi-Fi, index_m1 only shows a toast and starts nothing.
		wifi.setWifiEnabled(false);
		index.findViewById(R.id.index_m1).performClick();
		assertEquals("您没有连上wifi，无法使用该功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(index).getNextStartedActivity());

		// index_m6 opens Main with act "5", the settings page.
		index.findViewById(R.id.index_m6).performClick();
		Intent main = shadowOf(index).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("5", main.getStringExtra("act"));
	}

	@Test
	public void settingsButtonConfirmsThenOpensRepairing() {
		Intent intent = new Intent().putExtra("act", "5");
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		// The first tap only shows the confirmation overlay; nothing is started until it is
		// confirmed.
		main.findViewById(R.id.sys_btn1).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.sys_config_ts_gc).getVisibility());
		assertEquals("提示", ((TextView) main.findViewById(R.id.sys_config_ts_title)).getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Confirming starts Pt_wg and hides the overlay again.
		main.findViewById(R.id.sys_config_ts_r_z).performClick();
		assertEquals(Pt_wg.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, main.findViewById(R.id.sys_config_ts_gc).getVisibility());
	}

	@Test
	public void pairingLibraryScreenShowsItsMenu() {
		com.example.smartlinklib.MainActivity screen =
				Robolectric.buildActivity(com.example.smartlinklib.MainActivity.class).setup().get();
		// The menu is built by hand with RoboMenu because the test calls onCreateOptionsMenu
		// directly.
		Menu menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertTrue(screen.findViewById(android.R.id.content).isShown());
		assertEquals("设置", menu.findItem(com.example.smartlinklib.R.id.action_settings).getTitle().toString());
	}
}
