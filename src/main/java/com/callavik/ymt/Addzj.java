/*
 * Screen that adds a sub-device on a port of the gateway whose mac arrives as an intent extra.
 * Tapping the button finds that gateway in Tmp_Data.WGmacList, reads its port from Imo_DB and on a
 * worker thread sends command "09" and then "0A"; addzj_h gets the outcome on the main thread. On
 * success it opens Edit_zj for the gateway and closes, on failure it shows a toast with the reply.
 * While the waiting overlay is visible the back key and back arrow do nothing.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Order;
import com.umeng.analytics.MobclickAgent;

public class Addzj extends Activity {

	private String mac;
	private ImageView add_zj_black, add_zj_wait_ico;
	private TextView add_zj_btn;
	private AnimationDrawable draw = null;
	private LinearLayout addzj_gc,addzj_dm_gc;
	private Imo_DB db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_zj);
		MobclickAgent.onError(this);
		db = new Imo_DB(this);
		mac = (String) getIntent().getSerializableExtra("mac");
		add_zj_btn = (TextView) findViewById(R.id.add_zj_btn);
		add_zj_black = (ImageView) findViewById(R.id.add_zj_black);
		add_zj_wait_ico = (ImageView) findViewById(R.id.add_zj_wait_ico);
		// The layout's waiting icon must be an AnimationDrawable; it is started when sending
		// begins and stopped in addzj_h.
		draw = (AnimationDrawable) add_zj_wait_ico.getDrawable();
		
		addzj_gc = (LinearLayout) findViewById(R.id.addzj_gc);
		// The overlay takes taps while shown; the listener only logs.
		addzj_gc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("gc","g");
			}
		});
		addzj_dm_gc= (LinearLayout) findViewById(R.id.addzj_dm_gc);
		
		add_zj_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(addzj_gc.getVisibility() == View.GONE){
					finish();
				}
			}
		});
		
		add_zj_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first entry containing mac as a substring is used; if none matches,
				// nothing is sent and no overlay appears. Its comma fields go where Add_zj_xh
				// passes ip (arr[2]), mac (arr[0]) and mac2 (arr[1]); arr[3] becomes wgname.
				for (int i = 0; i < Tmp_Data.WGmacList.size(); i++) {
					final String macinf = Tmp_Data.WGmacList.get(i);
					if (macinf.indexOf(mac) < 0) {
						continue;
					}
					final String[] arr = macinf.split(",");
					// The port number comes from the local database for this mac, and dk2 is built
					// from it by Order.getzjtag with "1".
					final String dk = db.re_wg_dk(mac);
					final String dk2 = Order.getzjtag(dk,"1");
					addzj_gc.setVisibility(View.VISIBLE);
					addzj_dm_gc.setVisibility(View.VISIBLE);
					draw.start();
					Thread th = new Thread() {
						@Override
						public void run() {
							// Step one sends "09" with dk2; only on reply "00" does step two send
							// "0A" with the port in hex, for example dk "12" from "c".
							String re=Order.Object_fs(arr[2], "09", arr[0],arr[1],arr[4], dk2);
							if (re!=null&&re.equals("00")) {
								int n_dk16 = Integer.valueOf(dk);
								String s_dk16 = Order.addZeroForNum(Integer.toHexString(n_dk16), 2);
								re=Order.Object_fs(arr[2], "0A", arr[0],arr[1],arr[4], s_dk16);
								if("00".equals(re)){
									// mac, dk and wgname travel as one comma-joined string and are
									// split again in addzj_h.
									addzj_h.sendMessage(addzj_h.obtainMessage(1,mac+","+dk+","+arr[3]));
								}else{
									addzj_h.sendMessage(addzj_h.obtainMessage(2,"添加子机错误，返回字是" + re));
								}
							} else {
								addzj_h.sendMessage(addzj_h.obtainMessage(2,"设定端口错误，返回字是" + re));
							}
						}
					};
					th.start();
					break;
				}
			}
		});
	}
	
	/**
	 * Overlay and animation are cleared first, whatever the outcome.
	 */
	private Handler addzj_h = new Handler() {
		public void handleMessage(Message msg) {// 定义一个Handler，用于处理后台线程与UI间通讯
			super.handleMessage(msg);
			addzj_dm_gc.setVisibility(View.GONE);
			addzj_gc.setVisibility(View.GONE);
			draw.stop();
			int tag = msg.what;
			String txt= (String) msg.obj;
			if (tag == 1) {
				Intent intent = new Intent();
				intent.setClass(Addzj.this, Edit_zj.class);
				intent.putExtra("mac", txt.split(",")[0]);
				intent.putExtra("dk", txt.split(",")[1]);
				intent.putExtra("wgname", txt.split(",")[2]);
				intent.putExtra("ifadd", false);
				startActivityForResult(intent, 2);
				// Finishing right after starting Edit_zj means back from Edit_zj skips this
				// screen.
				finish();
			} else if (tag == 2) {
				Toast.makeText(Addzj.this, "配置失败，失败内容："+txt, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Back is consumed; it only closes when the overlay is hidden, other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isget = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isget = true;
			if (addzj_gc.getVisibility() == View.GONE) {
				finish();
			}
		} else {
			isget = super.onKeyDown(keyCode, event);
		}
		return isget;
	}
}
