/*
 * Screen for creating or editing one timed switch task on a device port: the user picks a start
 * time, an end time, a repeat mode and weekdays, and the task is sent to the device over the
 * network. onCreate binds the views, loads the intent extras, wires the click handlers and binds
 * the prompt overlay, in that order, because setcs writes into views found by setkj and the
 * weekday loop in setonc reads the xqarr that setcs loads. Time picking is handed to Edit_time and
 * comes back through onActivityResult. Saving runs the network exchange on a worker thread that
 * reports through add_xh_h, which closes the screen with RESULT_OK or shows an error prompt.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavik.order.Order;
import com.umeng.analytics.MobclickAgent;

public class Add_zj_xh extends Activity {

	/**
	 * Seven weekday flags, "0" off and "1" on, indexed like the children of add_zj_xh_btn_l;
	 * replaced by the "arr" extra when editing.
	 */
	private String[] xqarr = { "0", "0", "0", "0", "0", "0", "0" };

	/**
	 * Repeat mode, "0" or "1", set by the two option rows and passed with xqarr to Order.getqxml.
	 */
	private String xh = "0";
	/**
	 * Copy of the weekday flags as received when editing, filled in setcs.
	 */
	private String[] oxqarr = new String[7];

	/**
	 * st and et hold the times being edited as colon-separated strings such as "00:00"; ost, oet
	 * and old_obj keep the task's previous values for the "0E" command; dk is the port as a
	 * decimal string.
	 */
	private String st, et, mac,mac2, ip, ost, oet, old_obj, dk;
	/**
	 * False means an existing task is edited, so the old_obj, arr, st and et extras must be
	 * present.
	 */
	private boolean ifnew;
	private int pz;
	private ImageView add_zj_xh_black, add_zj_xh_ts_ico;
	private TextView add_zj_xh_st, add_zj_xh_et, add_zj_xh_name,
			add_zj_xh_ts_title, add_zj_xh_ts_nr, add_zj_xh_ts_c_z,
			add_zj_xh_ts_l_z, add_zj_xh_ts_r_z;

	private LinearLayout add_zj_xh_st_l, add_zj_xh_et_l, add_zj_xh_btn_l,
			add_zj_xh_gc, add_zj_xh_dc1, add_zj_xh_dc2, add_zj_xh_add,
			add_zj_xh_ts_gc, add_zj_xh_ts_ico_l, add_zj_xh_ts_c,
			add_zj_xh_ts_lr;

	private AnimationDrawable draw = null;
	/**
	 * Set once a save succeeded; the back arrow then reports RESULT_OK to the caller.
	 */
	private boolean ifch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_zj_xh);
		MobclickAgent.onError(this);
		setkj();
		setcs();
		setonc();
		Ts_csh();
	}

	private void setkj() {
		add_zj_xh_add = (LinearLayout) findViewById(R.id.add_zj_xh_add);
		add_zj_xh_st_l = (LinearLayout) findViewById(R.id.add_zj_xh_st_l);
		add_zj_xh_et_l = (LinearLayout) findViewById(R.id.add_zj_xh_et_l);
		add_zj_xh_btn_l = (LinearLayout) findViewById(R.id.add_zj_xh_btn_l);
		add_zj_xh_name = (TextView) findViewById(R.id.add_zj_xh_name);
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/al.ttf");
		add_zj_xh_st = (TextView) findViewById(R.id.add_zj_xh_st);
		add_zj_xh_et = (TextView) findViewById(R.id.add_zj_xh_et);
		add_zj_xh_st.setTypeface(type);
		add_zj_xh_et.setTypeface(type);
		add_zj_xh_black = (ImageView) findViewById(R.id.add_zj_xh_black);
		add_zj_xh_dc1 = (LinearLayout) findViewById(R.id.add_zj_xh_dc1);
		add_zj_xh_dc2 = (LinearLayout) findViewById(R.id.add_zj_xh_dc2);
	}

	/**
	 * Created with the activity, so it runs on the main thread and the worker thread posts results
	 * here instead of touching views. what 1 means the device accepted the task and the screen
	 * closes with RESULT_OK; what 2 shows the error prompt, whose confirm button hides the overlay
	 * so the user can retry.
	 */
	private Handler add_xh_h = new Handler() {
		public void handleMessage(Message msg) {// 定义一个Handler，用于处理后台线程与UI间通讯
			super.handleMessage(msg);
			int tag = msg.what;
			if (draw != null) {
				draw.stop();
			}
			if (tag == 1) {
				ifch = true;
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else if (tag == 2) {
				Ts_one("错误", "添加预约开关信息失败",R.drawable.ts_err);
			}
		}
	};

	private void setonc() {
		// The two repeat rows swap the highlight image on their second child, keeping xh and the
		// images in step.
		add_zj_xh_dc1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				xh = "0";
				((ImageView) add_zj_xh_dc2.getChildAt(1))
						.setImageResource(R.drawable.add_wg_g2);
				((ImageView) add_zj_xh_dc1.getChildAt(1))
						.setImageResource(R.drawable.add_wg_g);
			}
		});
		add_zj_xh_dc2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				xh = "1";
				((ImageView) add_zj_xh_dc1.getChildAt(1))
						.setImageResource(R.drawable.add_wg_g2);
				((ImageView) add_zj_xh_dc2.getChildAt(1))
						.setImageResource(R.drawable.add_wg_g);
			}
		});
		// Both time rows open Edit_time with the current value; request codes 1 and 2 tell
		// onActivityResult which time to replace.
		add_zj_xh_st_l.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Add_zj_xh.this, Edit_time.class);
				intent.putExtra("time", st);
				startActivityForResult(intent, 1);
			}
		});
		add_zj_xh_et_l.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Add_zj_xh.this, Edit_time.class);
				intent.putExtra("time", et);
				startActivityForResult(intent, 2);
			}
		});
		add_zj_xh_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing is ignored while the loading or error overlay is shown.
				if (add_zj_xh_gc.getVisibility() == View.GONE) {
					if (ifch) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		});
		// Each child is a FrameLayout whose first child is the on/off image; the view tag mirrors
		// xqarr[i] so a click can read the current state from the view, and xx fixes the index for
		// the listener.
		for (int i = 0; i < add_zj_xh_btn_l.getChildCount(); i++) {
			final int xx = i;
			final String tag = xqarr[i];
			final FrameLayout v = (FrameLayout) add_zj_xh_btn_l.getChildAt(i);
			final ImageView img = (ImageView) v.getChildAt(0);
			v.setTag(tag);
			if ("1".equals(xqarr[i])) {
				img.setImageResource(R.drawable.xh_ch_on);
			}
			if ("0".equals(tag)) {
				img.setImageResource(R.drawable.xh_ch_off);
			} else {
				img.setImageResource(R.drawable.xh_ch_on);
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView img = (ImageView) ((FrameLayout) v).getChildAt(0);
					String tag_o = (String) v.getTag();
					if ("0".equals(tag_o)) {
						xqarr[xx] = "1";
						img.setImageResource(R.drawable.xh_ch_on);
						v.setTag("1");
					} else {
						xqarr[xx] = "0";
						img.setImageResource(R.drawable.xh_ch_off);
						v.setTag("0");
					}
				}
			});
		}
		add_zj_xh_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Equal times are rejected before anything is sent, for example both left at the
				// default "00:00".
				if(st.equals(et)){
					Toast.makeText(v.getContext(), "开始时间与结束时间不能相同", Toast.LENGTH_SHORT).show();
				}else {
					final String ttt = Order.getqxml(xqarr, xh);
					// A result of "80" is treated as no weekday selected, and the user is told to
					// pick one.
					if ("80".equals(ttt)) {
						Toast.makeText(v.getContext(), "您还未选择需要重复星期数",
								Toast.LENGTH_SHORT).show();
					} else {
						// The overlay is shown before the thread starts, so back and close stay
						// blocked until add_xh_h hides or replaces it.
						Ts_loading();
						new Thread() {
							public void run() {
								// The port goes to the device in hex: dk "12" gives "c", which is
								// then passed with width 2 to Order.addZeroForNum.
								int n_dk16 = Integer.valueOf(dk);
								String s_dk16 = Order.addZeroForNum(
										Integer.toHexString(n_dk16), 2);
								// When editing, the old task is first sent with command "0E",
								// built from old_obj and the original times; unless the reply is
								// "00" the new task is not sent and failure is reported.
								if (!ifnew) {
									String oobj = old_obj;
									// Payload layout: port, weekday data, start hour and minute,
									// "01", end hour and minute, "01"; times "08:30" and "17:00"
									// become "08 30 01 17 00 01" after the first two fields.
									oobj = s_dk16 + " " + oobj + " "
											+ ost.replaceAll(":", " ") + " 01 "
											+ oet.replaceAll(":", " ") + " 01";
									String ore = Order.Object_fs(ip, "0E", mac,mac2,
											null, oobj);
									if (!"00".equals(ore)) {
										add_xh_h.sendMessage(add_xh_h
												.obtainMessage(2));
										return;
									}
								}
								// The new task uses the same layout with the current values and
								// command "0D"; only the reply "00" counts as success.
								String obj = Order.getqxml(xqarr, xh);
								obj = s_dk16 + " " + obj + " "
										+ st.replaceAll(":", " ") + " 01 "
										+ et.replaceAll(":", " ") + " 01";
								String re = Order.Object_fs(ip, "0D", mac,mac2, null,
										obj);
								if ("00".equals(re)) {
									add_xh_h.sendMessage(add_xh_h
											.obtainMessage(1));
								} else {
									add_xh_h.sendMessage(add_xh_h
											.obtainMessage(2));
								}
							};
						}.start();
					}
				}
			}
		});
	}

	/**
	 * Binds the prompt overlay; add_zj_xh_gc gets a click listener so it takes taps while shown,
	 * though the listener only logs.
	 */
	private void Ts_csh() {
		add_zj_xh_gc = (LinearLayout) findViewById(R.id.add_zj_xh_gc);
		add_zj_xh_gc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("gc", "g");
			}
		});
		add_zj_xh_ts_gc = (LinearLayout) findViewById(R.id.add_zj_xh_ts_gc);
		add_zj_xh_ts_ico_l = (LinearLayout) findViewById(R.id.add_zj_xh_ts_ico_l);
		add_zj_xh_ts_title = (TextView) findViewById(R.id.add_zj_xh_ts_title);
		add_zj_xh_ts_nr = (TextView) findViewById(R.id.add_zj_xh_ts_nr);
		add_zj_xh_ts_c = (LinearLayout) findViewById(R.id.add_zj_xh_ts_c);
		add_zj_xh_ts_lr = (LinearLayout) findViewById(R.id.add_zj_xh_ts_lr);
		add_zj_xh_ts_c_z = (TextView) findViewById(R.id.add_zj_xh_ts_c_z);
		add_zj_xh_ts_l_z = (TextView) findViewById(R.id.add_zj_xh_ts_l_z);
		add_zj_xh_ts_r_z = (TextView) findViewById(R.id.add_zj_xh_ts_r_z);
		add_zj_xh_ts_ico = (ImageView) findViewById(R.id.add_zj_xh_ts_ico);
	}

	/**
	 * Shows a waiting prompt with no buttons; the cast needs R.drawable.waiting to be an
	 * AnimationDrawable, kept in draw so add_xh_h can stop it.
	 */
	private void Ts_loading() {
		add_zj_xh_ts_title.setText("请稍等");
		add_zj_xh_ts_nr.setText(null);
		add_zj_xh_ts_lr.setVisibility(View.GONE);
		add_zj_xh_ts_c_z.setVisibility(View.GONE);
		add_zj_xh_ts_ico_l.setVisibility(View.VISIBLE);
		add_zj_xh_ts_ico.setImageResource(R.drawable.waiting);
		draw = (AnimationDrawable) add_zj_xh_ts_ico.getDrawable();
		draw.start();
		add_zj_xh_gc.setVisibility(View.VISIBLE);
		add_zj_xh_ts_gc.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the intent extras; ifnew and pz are unboxed, so both extras must always be supplied.
	 */
	private void setcs() {
		ifnew = (Boolean) getIntent().getSerializableExtra("ifnew");
		mac = (String) getIntent().getSerializableExtra("mac");
		mac2 = (String) getIntent().getSerializableExtra("mac2");
		ip = (String) getIntent().getSerializableExtra("ip");
		dk = (String) getIntent().getSerializableExtra("dk");
		pz = (Integer) getIntent().getSerializableExtra("pz");
		if (!ifnew) {
			old_obj = (String) getIntent().getSerializableExtra("old_obj");
			// In edit mode the repeat mode comes from old_obj, and mode "1" moves the highlight to
			// the second row as its click would.
			xh = Order.get_xh_type(old_obj);
			if (xh.equals("1")) {
				((ImageView) add_zj_xh_dc1.getChildAt(1))
						.setImageResource(R.drawable.add_wg_g2);
				((ImageView) add_zj_xh_dc2.getChildAt(1))
						.setImageResource(R.drawable.add_wg_g);
			}
			xqarr = (String[]) getIntent().getSerializableExtra("arr");
			st = (String) getIntent().getSerializableExtra("st");
			et = (String) getIntent().getSerializableExtra("et");
			
			// Copies taken before any change, so ost and oet still hold the original times when
			// "0E" is sent after the user edits st or et.
			for (int i = 0; i < oxqarr.length; i++) {
				oxqarr[i] = new String(xqarr[i]);
			}
			ost = new String(st);
			oet = new String(et);
		} else {
			st = "00:00";
			et = "00:00";
		}
		add_zj_xh_st.setText(st);
		add_zj_xh_et.setText(et);
		// The label counts down from 21: pz 3 shows "任务18".
		add_zj_xh_name.setText("任务" + (21 - pz));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 1 sets the start time; any other code sets the end time.
		if (resultCode == RESULT_OK) {
			// Edit_time returns the chosen time under "time"; any result other than RESULT_OK
			// leaves both times unchanged.
			String time = (String) data.getSerializableExtra("time");
			if (requestCode == 1) {
				st = time;
				add_zj_xh_st.setText(st);
			} else {
				et = time;
				add_zj_xh_et.setText(et);
			}
		}
	}
	/**
	 * Shows a prompt with the given title, text and icon and one confirm button, hiding the
	 * two-button row; confirm hides the overlay again.
	 */
	public void Ts_one(String title, String txt,int did) {
		add_zj_xh_ts_title.setText(title);
		add_zj_xh_ts_nr.setText(txt);
		add_zj_xh_ts_lr.setVisibility(View.GONE);
		add_zj_xh_ts_c.setVisibility(View.VISIBLE);
		add_zj_xh_ts_c_z.setVisibility(View.VISIBLE);
		add_zj_xh_ts_c_z.setText("确定");
		add_zj_xh_ts_ico_l.setVisibility(View.VISIBLE);
		add_zj_xh_ts_ico.setImageResource(did);
		add_zj_xh_ts_c_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_zj_xh_gc.setVisibility(View.GONE);
				add_zj_xh_ts_gc.setVisibility(View.GONE);
			}
		});
		add_zj_xh_gc.setVisibility(View.VISIBLE);
		add_zj_xh_ts_gc.setVisibility(View.VISIBLE);
	}

	/**
	 * Back is always consumed but only closes the screen when no overlay is shown; unlike the back
	 * arrow it sets no result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isget = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isget = true;
			if (add_zj_xh_gc.getVisibility() == View.GONE) {
				finish();
			}
		} else {
			isget = super.onKeyDown(keyCode, event);
		}
		return isget;
	}

}
