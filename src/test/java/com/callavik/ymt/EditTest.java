/*
 * Each test stores a gateway with Gw.store, opens Main with Gw.openPage and taps buttons on a list
 * row. Gw.next then builds the screen that was started, and the test checks the outcome in three
 * places: the row views, Tmp_Data, and the imo_zj or imo_wg rows read through row(). The helpers
 * rename, photo and picture run a sub-screen or an image intent and hand its result back with
 * receiveResult, because Robolectric does not deliver activity results by itself. GatewayTest's
 * setup has already reset static state and paired gateway A.
 */
package com.callavik.ymt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callavik.bean.Zj_bean;
import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** Jobs 13 to 15: adding a socket, editing a socket, editing a gateway. */
@RunWith(RobolectricTestRunner.class)
public class EditTest extends GatewayTest {

	/**
	 * Asserts that the query found a row, so a missing row fails as an assertion instead of
	 * surfacing later as a null; only the first row's columns come back, as strings.
	 */
	private String[] row(String sql, String... args) {
		Cursor c = new Imo_DB(app).getReadableDatabase().rawQuery(sql, args);
		assertTrue(c.moveToFirst());
		String[] r = new String[c.getColumnCount()];
		for (int i = 0; i < r.length; i++) {
			r[i] = c.getString(i);
		}
		return r;
	}

	/**
	 * Searches within the given row view, not the whole activity, because every row reuses the
	 * same ids.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the name screen that `from` opened with its request code NAME and hands back its result. */
	private static void rename(Activity from, Class<? extends Activity> type, int field, int back, String name) {
		// The intent is peeked before Gw.next consumes it, because receiveResult needs that same
		// intent to match the opener's pending request.
		Intent open = shadowOf(from).peekNextStartedActivity();
		Activity screen = Gw.next(from, type);
		((EditText) screen.findViewById(field)).setText("  ");
		// A blank name of two spaces must be refused: the back button leaves the screen open, and
		// the caller then checks the toast this raises.
		screen.findViewById(back).performClick();
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(field)).setText(name);
		// The hardware back key with a real name finishes the screen, and its result code and
		// intent are then passed to the opener by hand.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The device's media provider, which Android asks to turn the camera's file:// output into a content URI. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every method name gets the same fixed content URI under EXTRA_STREAM; the other
			// operations answer with null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static void photo(Activity screen, int open, int camera) throws Exception {
		// Registering under MediaStore.AUTHORITY routes the resolver's media calls to
		// MediaProvider above.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The result Intent sent below carries no data, so the photo has to be on disk first: a
		// 400 by 200 JPEG at Root_Url + tmp.jpg.
		Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(MainActivity.Root_Url + "tmp.jpg")) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		screen.findViewById(open).performClick();
		screen.findViewById(camera).performClick();
		// Taking the started request consumes it, so the same intent can be matched by
		// receiveResult.
		Intent take = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		shadowOf(screen).receiveResult(take, Activity.RESULT_OK, new Intent());
	}

	private static void picture(Activity screen, int open, int picker) {
		// A 300 by 300 PNG is registered as the content of a fixed media URI, so opening that URI
		// through the screen's resolver reads these bytes.
		Bitmap pic = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		pic.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		screen.findViewById(open).performClick();
		screen.findViewById(picker).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked image is returned the way a picker returns it, as the result Intent's data
		// URI.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Both sources, 400 by 200 and 300 by 300, must come out as 100 by 100. decodeFile returns
	 * null for a missing file, so an icon that was never written fails on getWidth.
	 */
	private static void assertIcon(String path) {
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(100, saved.getWidth());
		assertEquals(100, saved.getHeight());
	}

	@Test
	public void addingASocketFromAGatewayRow() {
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关");
		// The gateway has no sockets yet, so the page shows exactly one row, the gateway's own.
		Main main = Gw.openPage(1);
		Gw.row(main, "客厅网关", null).findViewById(R.id.zj_list_tit_btn2).performClick();
		// Kept so that Addzj's request can be closed at the end with receiveResult.
		Intent open = shadowOf(main).peekNextStartedActivity();
		Addzj add = Gw.next(main, Addzj.class);
		add.findViewById(R.id.add_zj_btn).performClick();
		// Adding talks to the gateway, so the test waits up to 15 s for the next screen to start.
		Wait.until("the new socket's screen", 15000, () -> shadowOf(add).peekNextStartedActivity() != null);
		assertTrue(add.isFinishing());
		// The new socket takes port 01, and its state byte on the gateway must be 00 or 01; which
		// of the two is not checked.
		assertTrue(Gw.state(Gw.A, Gw.IP_A, "01").matches("0[01]"));

		Edit_zj edit = Gw.next(add, Edit_zj.class);
		// The default name ends with the new port number, 01.
		assertEquals("子机01", Gw.text(edit, R.id.edit_zj_zjname));
		edit.findViewById(R.id.edit_zj_zjname_l).performClick();
		rename(edit, Edit_zj_name.class, R.id.edit_zj_name, R.id.edit_zj_name_black, "加湿器");
		// This toast comes from the blank-name attempt inside rename.
		assertEquals("请输入子机名称", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.edit_zj_black).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("加湿器", row("select zname from imo_zj where mac=? and dk='01'", Gw.A)[0]);

		// Even a cancelled result for Addzj leaves Main showing the renamed socket on port 01.
		shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals("加湿器", text(Gw.row(main, "客厅网关", "01"), R.id.zj_list_name));

		// With Max_ZJ at 1, the one socket this gateway already has blocks another, and the
		// refusal is a toast; Gw.reset restores 30 afterwards.
		Tmp_Data.Max_ZJ = 1;
		Gw.row(main, "客厅网关", null).findViewById(R.id.zj_list_tit_btn2).performClick();
		assertEquals("该网关已无法继续添加新的子机", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingASocketsNameAndIcon() {
		Gw.port(Gw.A, Gw.IP_A, "02", true);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "02:台灯");
		Main main = Gw.openPage(1);
		View lamp = Gw.row(main, "客厅网关", "02");
		// b_btn2 on a socket row opens Edit_zj for that socket.
		lamp.findViewById(R.id.zj_list_b_btn2).performClick();
		Edit_zj edit = Gw.next(main, Edit_zj.class);
		assertEquals("台灯", Gw.text(edit, R.id.edit_zj_zjname));

		edit.findViewById(R.id.edit_zj_zjname_l).performClick();
		rename(edit, Edit_zj_name.class, R.id.edit_zj_name, R.id.edit_zj_name_black, "书桌灯");
		((ViewGroup) edit.findViewById(R.id.edit_zj_ico_l)).getChildAt(2).performClick();

		// lamp is the row view captured before editing, and Edit_zj is still open with no result
		// delivered, so Main updates that same view in place.
		assertEquals("书桌灯", text(lamp, R.id.zj_list_name));
		assertEquals(R.drawable.icon3, Gw.image(lamp, R.id.zj_list_ico));
		// Choosing the third built-in icon stores ico_type "1" and the resource id as text, the
		// same form Gw.store uses for icon1.
		String[] stored = row("select zname, ico_type, ico from imo_zj where mac=? and dk='02'", Gw.A);
		assertEquals("书桌灯", stored[0]);
		assertEquals("1", stored[1]);
		assertEquals(String.valueOf(R.drawable.icon3), stored[2]);
	}

	@Test
	public void aSocketsIconFromAPhotoOrAPicture() throws Exception {
		Gw.port(Gw.A, Gw.IP_A, "03", true);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "03:风扇");
		Main main = Gw.openPage(1);
		Gw.row(main, "客厅网关", "03").findViewById(R.id.zj_list_b_btn2).performClick();
		Edit_zj edit = Gw.next(main, Edit_zj.class);
		// The file name is the MAC with its spaces removed followed by the port, here
		// ACCF2300000A03.jpg. The file is deleted first so that assertIcon sees a fresh write.
		String path = MainActivity.Root_Url + "ico/ACCF2300000A03.jpg";
		new File(path).delete();

		photo(edit, R.id.edit_zj_ico_ch_l, R.id.editzj_bnt1);
		assertIcon(path);
		// A file icon switches ico_type to "2", and ico then holds the file's full path.
		assertEquals("2", row("select ico_type, ico from imo_zj where mac=? and dk='03'", Gw.A)[0]);
		assertEquals(path, row("select ico from imo_zj where mac=? and dk='03'", Gw.A)[0]);

		new File(path).delete();
		picture(edit, R.id.edit_zj_ico_ch_l, R.id.editzj_bnt2);
		assertIcon(path);
		// After the picker, the bean behind the rebuilt-looking row points at the same path, not
		// at a resource id.
		assertEquals(path, ((Zj_bean) Gw.row(main, "客厅网关", "03").getTag()).getIco_str());
	}

	@Test
	public void editingAGateway() throws Exception {
		Gw.port(Gw.A, Gw.IP_A, "04", true);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "04:台灯");
		Main main = Gw.openPage(1);
		View first = Gw.row(main, "客厅网关", null);
		// The bean is captured before editing; the checks below show that this same object gets
		// updated.
		Zj_bean bean = (Zj_bean) first.getTag();
		first.findViewById(R.id.zj_list_tit_btn3).performClick();
		Edit_wg edit = Gw.next(main, Edit_wg.class);
		assertEquals("客厅网关", Gw.text(edit, R.id.edit_wg_name));

		edit.findViewById(R.id.edit_wg_zjname_l).performClick();
		rename(edit, Edit_wg_name.class, R.id.edit_wg_name, R.id.edit_wg_name_black, "书房网关");
		// The toast is from rename's blank-name attempt. The new name must reach both the header
		// row and the wgname of every socket map under A in AllData.
		assertEquals("请输入网关名称", ShadowToast.getTextOfLatestToast());
		assertEquals("书房网关", text(first, R.id.zj_list_tit_z));
		for (HashMap<String, Object> m : Tmp_Data.AllData.get(Gw.A)) {
			assertEquals("书房网关", m.get("wgname"));
		}

		((ViewGroup) edit.findViewById(R.id.edit_wg_ico_l)).getChildAt(1).performClick();
		// Changing the gateway icon updates wico only; the socket's icon stays icon1.
		assertEquals(R.drawable.wico2, Gw.image(first, R.id.zj_list_wico));
		assertEquals(String.valueOf(R.drawable.wico2), bean.getWico_str());
		assertEquals(String.valueOf(R.drawable.icon1), bean.getIco_str());
		String[] stored = row("select wname, wico_type, wico from imo_wg where mac=?", Gw.A);
		assertEquals("书房网关", stored[0]);
		assertEquals("1", stored[1]);
		assertEquals(String.valueOf(R.drawable.wico2), stored[2]);
		// Tapping the filter entry twice hides the gateway's rows and then shows them again, so
		// the row checked next is rebuilt and proves the new icon was kept in the list's data, not
		// only on the old view.
		View entry = main.findViewById(R.id.meun_k_top_l);
		entry.performClick();
		entry.performClick();
		assertEquals(R.drawable.wico2, Gw.image(Gw.row(main, "书房网关", null), R.id.zj_list_wico));

		// The gateway's own icon file is the MAC without spaces plus _ico.jpg.
		String path = MainActivity.Root_Url + "ico/ACCF2300000A_ico.jpg";
		new File(path).delete();
		photo(edit, R.id.edit_wg_ico_ch_l, R.id.editwg_bnt1);
		assertIcon(path);
		assertEquals(path, row("select wico from imo_wg where mac=?", Gw.A)[0]);
		// The bean captured before editing now reports wico_type "2", meaning a file icon.
		assertEquals("2", bean.getWico_type());
	}
}
