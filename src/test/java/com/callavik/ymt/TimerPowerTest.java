/*
 * Drives the timer list, the timer form and the power screen of one socket against a live gateway.
 * It checks what the screens show and, through Order.Object_fs, what the gateway then holds. Child
 * screens are driven by hand: after the click that opens one, its intent is peeked and kept, and
 * back later delivers the child's result under that intent.
 */
package com.callavik.ymt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.callavik.order.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 and 17: a socket's timers and its power use. */
@RunWith(RobolectricTestRunner.class)
public class TimerPowerTest extends GatewayTest {

	/** Hands a screen's result back to the screen that started it for a result. */
	private static void back(Activity from, Intent open, Activity screen) {
		assertTrue(screen.isFinishing());
		// receiveResult matches open against the parent's earlier start requests, so open must be
		// the intent peeked when this child was opened.
		shadowOf(from).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Sets a time through Edit_time, opened by tapping the given row of Add_zj_xh. */
	private static void time(Add_zj_xh add, int row, int hour, int minute) {
		add.findViewById(row).performClick();
		Intent open = shadowOf(add).peekNextStartedActivity();
		Edit_time pick = Gw.next(add, Edit_time.class);
		TimePicker picker = (TimePicker) pick.findViewById(R.id.edit_time);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		// This tap is what closes the picker with its time, which back then requires.
		pick.findViewById(R.id.edit_time_name_black).performClick();
		back(add, open, pick);
	}

	private static void loaded(Zj_Xh_List list, int timers) {
		// The list counts as loaded once edit_zj_xh_gc is gone and it has exactly the expected
		// number of rows. The 15 s allow for the gateway's round trip.
		Wait.until(timers + " timers", 15000, () -> list.findViewById(R.id.edit_zj_xh_gc).getVisibility() == View.GONE
				&& ((ViewGroup) list.findViewById(R.id.edit_zj_xh_list_l)).getChildCount() == timers);
		// The texts assume a limit of 20. With one timer they read 现在1个 and 还可以添加19个.
		assertEquals("可以管理20个开关任务，现在" + timers + "个，", Gw.text(list, R.id.edit_zj_xh_txt1));
		assertEquals("还可以添加" + (20 - timers) + "个", Gw.text(list, R.id.edit_zj_xh_txt2));
	}

	/** Saves the form and hands the result to the list, which reloads. */
	private static void save(Zj_Xh_List list, Intent open, Add_zj_xh add) {
		add.findViewById(R.id.add_zj_xh_add).performClick();
		// The form finishes only after the gateway has answered, so this wait covers the whole
		// request.
		Wait.until("the gateway's answer", 15000, add::isFinishing);
		back(list, open, add);
	}

	@Test
	public void addingEditingAndDeletingATimer() {
		Gw.port(Gw.A, Gw.IP_A, "09", false);
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "09:鱼缸灯");
		Main main = Gw.openPage(1);
		Gw.row(main, "客厅网关", "09").findViewById(R.id.zj_list_b_btn1).performClick();
		Zj_Xh_List list = Gw.next(main, Zj_Xh_List.class);
		loaded(list, 0);

		list.findViewById(R.id.edit_zj_xh_add).performClick();
		Intent open = shadowOf(list).peekNextStartedActivity();
		Add_zj_xh add = Gw.next(list, Add_zj_xh.class);
		// Start and end still share their default value, so the save is refused.
		add.findViewById(R.id.add_zj_xh_add).performClick();
		assertEquals("开始时间与结束时间不能相同", ShadowToast.getTextOfLatestToast());
		time(add, R.id.add_zj_xh_st_l, 8, 30);
		time(add, R.id.add_zj_xh_et_l, 18, 0);
		add.findViewById(R.id.add_zj_xh_dc2).performClick();
		add.findViewById(R.id.add_zj_xh_add).performClick();
		assertEquals("您还未选择需要重复星期数", ShadowToast.getTextOfLatestToast());
		ViewGroup days = (ViewGroup) add.findViewById(R.id.add_zj_xh_btn_l);
		// Child 0 is Monday and child 6 is Sunday, as the label 星期一 星期日 below shows.
		days.getChildAt(0).performClick();
		days.getChildAt(6).performClick();
		save(list, open, add);
		loaded(list, 1);
		View timer = ((ViewGroup) list.findViewById(R.id.edit_zj_xh_list_l)).getChildAt(0);
		assertEquals("08:30-18:00", Gw.text(list, R.id.xh_list_time));
		assertEquals("多次任务:星期一 星期日", Gw.text(list, R.id.xh_list_xq));

		timer.findViewById(R.id.xh_list_edit_l).performClick();
		open = shadowOf(list).peekNextStartedActivity();
		add = Gw.next(list, Add_zj_xh.class);
		View repeat = ((ViewGroup) add.findViewById(R.id.add_zj_xh_dc2)).getChildAt(1);
		// The edit form reopens with the repeat choice marked: the second child of dc2 shows
		// add_wg_g.
		assertEquals(R.drawable.add_wg_g, shadowOf(((ImageView) repeat).getDrawable()).getCreatedFromResId());
		time(add, R.id.add_zj_xh_et_l, 19, 15);
		save(list, open, add);
		loaded(list, 1);
		assertEquals("08:30-19:15", Gw.text(list, R.id.xh_list_time));
		// The days survive an edit that changes only the end time.
		assertEquals("多次任务:星期一 星期日", Gw.text(list, R.id.xh_list_xq));

		// The row is looked up again, since the reload after saving may have replaced it.
		timer = ((ViewGroup) list.findViewById(R.id.edit_zj_xh_list_l)).getChildAt(0);
		timer.findViewById(R.id.xh_list_ch_l).performClick();
		timer.findViewById(R.id.xh_list_del).performClick();
		assertEquals("确定要删除该任务吗？", Gw.text(list, R.id.edit_zj_xh_ts_nr));
		list.findViewById(R.id.edit_zj_xh_ts_r_z).performClick();
		loaded(list, 0);
		// Reads port 09's timer table straight from gateway A. All zeros show that the delete
		// reached the device as well as the list.
		String reply = Order.Object_fs(Gw.IP_A, "0F", Gw.A, Gw.A, null, "09");
		assertTrue(reply.matches("00( 00){139}"));
	}

	@Test
	public void powerUseAndItsPrice() throws Exception {
		Gw.port(Gw.A, Gw.IP_A, "10", true);
		long on = System.currentTimeMillis();
		Gw.store(app, Gw.A, Gw.IP_A, "客厅网关", "10:电水壶");
		Main main = Gw.openPage(1);
		// 70 s of the stand-in's 1000 W load: 0.02 kWh over 1 minute, then off.
		Thread.sleep(Math.max(0, on + 70000 - System.currentTimeMillis()));
		// getzjtag("10", "0") gives 0a with bit 7 clear, so this switches port 10 off and freezes
		// its meter.
		assertEquals("00", Order.Object_fs(Gw.IP_A, "0B", Gw.A, Gw.A, null, Order.getzjtag("10", "0")));
		// In Gateway, 1000 W for about 70000 ms gives 1000 × 70000 / 3.6e9 ≈ 0.0194 kWh. Times 100
		// that rounds to 2, sent as BCD 00 00 02. Power follows as 00 00 00 and the minutes as 00
		// 00 00 01.
		assertEquals("00 00 00 02 00 00 00 00 00 00 01", Order.Object_fs(Gw.IP_A, "1C", Gw.A, Gw.A, null, "0a"));

		Gw.row(main, "客厅网关", "10").findViewById(R.id.zj_list_b_btn3).performClick();
		Look_zj_dl look = Gw.next(main, Look_zj_dl.class);
		Wait.until("the reading", 15000, () -> look.findViewById(R.id.look_dl_xh_gc).getVisibility() == View.GONE);
		assertEquals("电水壶", Gw.text(look, R.id.look_dl_zjname));
		String since = Gw.text(look, R.id.look_dl_st);
		assertTrue(since, since.equals(Order.return_js_time(-1)) || since.equals(Order.return_js_time(-2)));
		assertEquals("0.0瓦", Gw.text(look, R.id.look_dl_gl));
		assertEquals("0.4元", Gw.text(look, R.id.look_dl_dj));
		// At the default 0.4 per kWh, 0.02 × 0.4 = 0.008, which shows as 0.01.
		assertEquals("0.01元", Gw.text(look, R.id.look_dl_zdf));
		// These match 0.02 kWh a minute taken over a day: 28.8 cut to 28, then 28 × 30 = 840 and
		// 28 × 365 = 10220.
		assertEquals("28/840/10220千瓦时", Gw.text(look, R.id.look_dl_yjdl));
		// These match 0.785 kg per kWh applied to those figures and cut down: 21.98, 659.4 and
		// 8022.7.
		assertEquals("21/659/8022kgCo2", Gw.text(look, R.id.look_dl_yjtpf));

		look.findViewById(R.id.look_dl_dj_l).performClick();
		Intent open = shadowOf(look).peekNextStartedActivity();
		Edit_dj price = Gw.next(look, Edit_dj.class);
		((EditText) price.findViewById(R.id.edit_dj_txt)).setText("abc");
		price.findViewById(R.id.edit_dj_black).performClick();
		assertEquals("请输入正确的电价", ShadowToast.getTextOfLatestToast());
		// Text that is not a number leaves the price screen open.
		assertFalse(price.isFinishing());
		((EditText) price.findViewById(R.id.edit_dj_txt)).setText("1.5");
		price.findViewById(R.id.edit_dj_black).performClick();
		back(look, open, price);
		assertEquals("1.5元", Gw.text(look, R.id.look_dl_dj));
		// 0.02 kWh × 1.5 = 0.03.
		assertEquals("0.03元", Gw.text(look, R.id.look_dl_zdf));
	}
}
