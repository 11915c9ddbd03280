/*
 * Walks the user through putting a gateway on Wi-Fi with the inherited smart-config flow, then
 * finds the gateway on the local network and stores its address. The add button starts the config.
 * Either the success callback or the single-config timeout then starts findwg threads, which probe
 * hosts on port 8899 with command 1B. A reply's MAC and IP are written through Imo_DB. Worker
 * threads report only through handler messages 1 (saved), 2 (failed) and 3 (a scanner finished),
 * so every prompt change runs on the main thread, and the shared iffind flag lets the first thread
 * with a reply stop the others.
 */
package com.callavik.ymt;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Hex;
import com.callavik.order.Order;
import com.lsd.smartconfig.lib.ConfigStatus;
import com.lsd.smartconfig.lib.LoadingTipDialog;
import com.lsd.smartconfig.lib.SmartConfigActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Pt_wg2 extends SmartConfigActivity {
	private Imo_DB db;
	/**
	 * Counts message-3 reports; reaching five while iffind is still set means every range was
	 * scanned with no reply. Apart from the resets before a scan, only the handler changes it.
	 */
	private int finders_done = 0;
	/**
	 * Set when a scan starts so a second callback cannot start another one; cleared by the add
	 * button, by handler messages 1 and 2, and by savewg.
	 */
	private boolean ifover = false;
	/**
	 * Read and written by every scanner thread, hence volatile; true while a scan runs, false once
	 * any thread has a reply.
	 */
	private volatile boolean iffind = false;
	/**
	 * Set once a gateway is saved; ret then returns result code 1 to the caller.
	 */
	private boolean ifadd = false;

	private Button pt_wg_addbtn;
	private ImageView pt_wg_black;

	private LinearLayout pt_wg_gc;
	private LinearLayout pt_wg_ts_gc;
	private LinearLayout pt_wg_ts_ico_l;
	private TextView pt_wg_ts_title;
	private TextView pt_wg_ts_nr;
	private LinearLayout pt_wg_ts_c;
	private LinearLayout pt_wg_ts_lr;
	private TextView pt_wg_ts_c_z;
	private TextView pt_wg_ts_l_z;
	private TextView pt_wg_ts_r_z;
	private ImageView pt_wg_ts_ico;

	/**
	 * The running waiting animation, stopped before any other prompt replaces it.
	 */
	private AnimationDrawable draw = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		// Values the smart-config base class reads: a 30-second timeout and its tip texts.
		super.SMART_CONFIG_TIMEOUT = 30000;
		super.TIP_CONFIGURING_DEVICE = "配置设备";
		super.TIP_DEVICE_CONFIG_SUCCESS = "配置成功";
		super.TIP_WIFI_NOT_CONNECTED = "无网络";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pt_wg);
		pt_wg_addbtn = (Button) findViewById(R.id.pt_wg_addbtn);
		connectBtn = (Button) findViewById(R.id.wgbbb);
		ssidEt = (TextView) findViewById(R.id.pt_wg_ssid);
		pwdEt = (EditText) findViewById(R.id.pt_wg_pass);
		showPwd = (CheckBox) findViewById(R.id.pt_wg_ch);
		
		//设置单多设备
		deviceCountGroup = (RadioGroup) findViewById(R.id.wg_deviceCountGroup);
		// deviceCountMode is 1 for the single-device option and -1 for any other; it is set to 1
		// below without touching the radio state.
		deviceCountGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.wg_deviceCountSingle) {
							deviceCountMode = 1;
						} else {
							deviceCountMode = -1;
						}
					}
				});
		deviceCountMode = 1;
		pt_wg_black = (ImageView) findViewById(R.id.pt_wg_black);
		Ts_csh();
		db = new Imo_DB(this);
		pt_wg_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ret();
			}
		});

		pt_wg_addbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the guard so this run's success or timeout callback can start a scan.
				ifover = false;
				Tmp_Data.Zj_Load_Canaction = false;
				doConnect();
				// Replaces the library's loading dialog with this screen's own waiting prompt.
				LoadingTipDialog.getInstance(Pt_wg2.this).dismiss();
				Tc_One_dd("配置中...");
			}
		});
	}

	private void Ts_csh() {
		pt_wg_gc = (LinearLayout) findViewById(R.id.pt_wg_gc);
		// Setting a listener makes the overlay clickable, so taps on it are consumed instead of
		// reaching the form beneath.
		pt_wg_gc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("gc", "g");
			}
		});
		pt_wg_ts_gc = (LinearLayout) findViewById(R.id.pt_wg_ts_gc);
		pt_wg_ts_ico_l = (LinearLayout) findViewById(R.id.pt_wg_ts_ico_l);
		pt_wg_ts_title = (TextView) findViewById(R.id.pt_wg_ts_title);
		pt_wg_ts_nr = (TextView) findViewById(R.id.pt_wg_ts_nr);
		pt_wg_ts_c = (LinearLayout) findViewById(R.id.pt_wg_ts_c);
		pt_wg_ts_lr = (LinearLayout) findViewById(R.id.pt_wg_ts_lr);
		pt_wg_ts_c_z = (TextView) findViewById(R.id.pt_wg_ts_c_z);
		pt_wg_ts_l_z = (TextView) findViewById(R.id.pt_wg_ts_l_z);
		pt_wg_ts_r_z = (TextView) findViewById(R.id.pt_wg_ts_r_z);
		pt_wg_ts_ico = (ImageView) findViewById(R.id.pt_wg_ts_ico);
		// The left link and the centre area both just hide the prompt; after a success the left
		// link reads 继续配置网关, so the form is shown again for another gateway.
		pt_wg_ts_l_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pt_wg_gc.setVisibility(View.GONE);
				pt_wg_ts_gc.setVisibility(View.GONE);
			}
		});
		pt_wg_ts_c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pt_wg_gc.setVisibility(View.GONE);
				pt_wg_ts_gc.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Built on the main thread with the activity, so scanner threads post results here instead of
	 * touching views. Every message re-enables the two Tmp_Data flags that were cleared during the
	 * scan.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			Tmp_Data.IfCan_Order_Fs = true;
			Tmp_Data.Zj_Load_Canaction = true;
			if (tag == 1) {
				ifadd = true;
				ifover = false;
				Ts_true();
			} else if (tag == 2) {
				ifover = false;
				Tc_One(true, "配置失败", null, R.drawable.ts_err);
			} else if (tag == 3) {
				// Example: five range scanners all exhaust their hosts with iffind still true,
				// each sends 3, and the fifth makes the count 5 and shows the timeout prompt. If a
				// gateway was found, iffind is false and the count has no effect.
				finders_done = finders_done + 1;
				if (finders_done == 5 && iffind) {
					Tc_One(true, "配置超时", null, R.drawable.ts_err);
				}
			}
		}
	};

	/**
	 * On the library's timeout a scan still runs, using the MAC from Tmp_Data.GetXnMac instead of
	 * one reported by the device, across five ranges that together cover hosts 1 to 255.
	 */
	@Override
	protected void onSingleConfigTimeout() {
		if (ifover == false) {
			ifover = true;
			Tc_One_dd("探测中...");
			// IfCan_Order_Fs stays false until the handler receives a result.
			Tmp_Data.IfCan_Order_Fs = false;
			String mac = Tmp_Data.GetXnMac();
			Order.Write_Log(
					Order.getdate2() + "配置超时，开始5线程探测，获得的虚拟mac码是"
							+ mac, "Log.txt");
			iffind = true;
			finders_done = 0;
			new findwg(mac, 1, 50).start();
			new findwg(mac, 51, 100).start();
			new findwg(mac, 101, 150).start();
			new findwg(mac, 151, 200).start();
			new findwg(mac, 201, 255).start();
		}
	}

	@Override
	protected void onDismissConfigDialog() {
	}

	@Override
	protected void onShowConfigDialog() {
	}

	@Override
	protected void onShowDeviceConfigSuccessMsg(String arg0) {
	}

	@Override
	protected void onShowWifiNotConnectedMsg() {
	}

	@Override
	protected void onSuccess(ConfigStatus status) {
		if (ifover == false) {
			ifover = true;
			Tc_One_dd("探测中...");
			Tmp_Data.IfCan_Order_Fs = false;
			String ip = new StringBuffer(configStatus.ip).toString();
			StringBuffer str = new StringBuffer(configStatus.mac);
			// Inserting from the highest index down keeps the earlier offsets valid: a
			// 12-character MAC such as AABBCCDDEEFF becomes AA BB CC DD EE FF.
			str.insert(10, " ").insert(8, " ").insert(6, " ").insert(4, " ")
					.insert(2, " ");
			String mac = str.toString();
			finders_done = 0;
			if (ip.indexOf(Order.getLocalIpAdd()) >= 0) {
				int tmpip = Integer.valueOf(ip.split("\\.")[ip.split("\\.").length - 1]);
				iffind = true;
				new findwg(mac, tmpip, tmpip).start();
			} else {
				Log.e("xxx", "配置成功，开始5线程探测");
				Order.Write_Log(
						Order.getdate2() + "配置成功，5线程探测，获得的虚拟mac码是"
								+ mac, "Log.txt");
				iffind = true;
				new findwg(mac, 1, 50).start();
				new findwg(mac, 51, 100).start();
				new findwg(mac, 101, 150).start();
				new findwg(mac, 151, 200).start();
				new findwg(mac, 201, 255).start();
			}
		}
	}

	/**
	 * Scans hosts minip to maxip, each formed by appending the host number to the local address
	 * string. It sends command 1B to port 8899 and stops at the first reply or when another
	 * scanner clears iffind.
	 */
	class findwg extends Thread {
		private String mac;
		private String ipd;
		private int minip;
		private int maxip;

		public findwg(String mac, int min, int max) {
			this.mac = mac;
			this.ipd = Order.getLocalIpAdd();
			this.minip = min;
			this.maxip = max;
		}

		public void run() {
			super.run();
			try {
				// Each scanner waits 10 seconds before its first probe.
				Thread.sleep(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Socket socket = null;
			DataOutputStream ostream = null;
			DataInputStream istream = null;
			int i = 0;
			// The loop also ends once iffind turns false, whether this thread or another got the
			// reply.
			for (i = minip; i <= maxip && iffind; i++) {
				String ip = ipd + i;
				try {
					Log.e("开始找", "开始探测" + ip);
					String order_object = Order.getObject("1B", mac, mac, null, null, true);
					byte[] cmd = Order.getObject(order_object);
					socket = new Socket();
					SocketAddress socketAddress = new InetSocketAddress(ip, 8899);
					// Max_W bounds both the connect and each read, so a silent host is given up on
					// after that time.
					socket.setSoTimeout(Tmp_Data.Max_W);
					socket.connect(socketAddress, Tmp_Data.Max_W);
					ostream = new DataOutputStream(socket.getOutputStream());
					istream = new DataInputStream(socket.getInputStream());
					ostream.write(cmd);
					ostream.flush();
					byte[] result = new byte[Order.getreturnlenght("1B")];
					Order.Write_Log(Order.getdate2() + "往" + ip + "发送命令："
							+ "1B" + "发送的数据为:" + order_object, "Log.txt");
					// Reads until the buffer is full; a reply cut short throws and is handled like a
					// failed connection.
					istream.readFully(result);
					String ss = Hex.bytesToHexString(result);
					Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令1B后返回的是：" + ss,
							"Log.txt");
					String[] tmparr = ss.split(" ");
					// Bytes 4 to 9 of the 1B reply are taken as the gateway MAC.
					String zmac = tmparr[4] + " " + tmparr[5] + " " + tmparr[6]+ " " + tmparr[7] + " " + tmparr[8] + " "+ tmparr[9];
					// Clearing iffind here stops the other scanners at their next loop check,
					// before the save is reported.
					iffind = false;
					savewg(zmac, ip);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("查找网关线程错误", e.toString());
					Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令1B失败，原因是："
							+ e.toString(), "Log.txt");
					// A single-address probe reports its failure at once, since there is no range
					// left to try.
					if (minip == maxip) {
						handler.sendMessage(handler.obtainMessage(2));
					}
				} finally {
					// On a failed connect the streams are still null; the separate try blocks let
					// each close fail without skipping the next.
					try {
						istream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						ostream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// After a full run i is maxip+1. With range 1 to 50, no reply leaves i at 51, so
			// message 3 is sent. A reply at host 30 stops with i at 31 and sends nothing. A reply
			// at host 50 gives 51 and still sends 3, which the handler ignores because iffind is
			// then false.
			if (iffind == true && minip == maxip) {
				handler.sendMessage(handler.obtainMessage(2));
			} else if (i >= maxip) {
				handler.sendMessage(handler.obtainMessage(3));
			}
		}
	}

	/**
	 * Runs on a scanner thread, so its outcome goes to the handler: message 1 if Up_WG stores the
	 * IP for this MAC, otherwise message 2.
	 */
	private void savewg(String mac, String ip) {
		ifover = false;
		iffind = false;
		Tmp_Data.IfCan_Order_Fs = true;
		if (db.Up_WG(mac, "ip", ip)) {
			handler.sendMessage(handler.obtainMessage(1));
		} else {
			handler.sendMessage(handler.obtainMessage(2));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifsy = true;
		// Back is always consumed here; ret decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret();
		} else {
			ifsy = super.onKeyDown(keyCode, event);
		}
		return ifsy;
	}

	/**
	 * Shows a static prompt with the centre button area, optionally with icon did; a null txt
	 * clears the body.
	 */
	private void Tc_One(boolean ico, String title, String txt, int did) {
		if (draw != null) {
			draw.stop();
		}
		pt_wg_ts_lr.setVisibility(View.GONE);
		pt_wg_ts_c.setVisibility(View.VISIBLE);
		pt_wg_ts_c_z.setVisibility(View.VISIBLE);
		if (ico) {
			pt_wg_ts_ico_l.setVisibility(View.VISIBLE);
			pt_wg_ts_ico.setImageResource(did);
		} else {
			pt_wg_ts_ico_l.setVisibility(View.GONE);
		}
		pt_wg_ts_title.setText(title);
		pt_wg_ts_nr.setText(txt);
		pt_wg_gc.setVisibility(View.VISIBLE);
		pt_wg_ts_gc.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the waiting prompt. The cast requires R.drawable.waiting to be an animation drawable,
	 * and the animation runs until another prompt stops it.
	 */
	private void Tc_One_dd(String title) {
		if (draw != null) {
			draw.stop();
		}
		pt_wg_ts_ico_l.setVisibility(View.VISIBLE);
		pt_wg_ts_lr.setVisibility(View.GONE);
		pt_wg_ts_c.setVisibility(View.VISIBLE);
		pt_wg_ts_c_z.setVisibility(View.GONE);
		pt_wg_ts_ico.setImageResource(R.drawable.waiting);
		draw = (AnimationDrawable) pt_wg_ts_ico.getDrawable();
		draw.start();
		pt_wg_ts_title.setText(title);
		pt_wg_ts_nr.setText(null);
		pt_wg_gc.setVisibility(View.VISIBLE);
		pt_wg_ts_gc.setVisibility(View.VISIBLE);
	}

	/**
	 * The right link closes the screen; the left link keeps its listener from Ts_csh and just
	 * hides the prompt.
	 */
	private void Ts_true() {
		if (draw != null) {
			draw.stop();
		}
		pt_wg_ts_lr.setVisibility(View.VISIBLE);
		pt_wg_ts_c.setVisibility(View.GONE);
		pt_wg_ts_l_z.setVisibility(View.VISIBLE);
		pt_wg_ts_r_z.setVisibility(View.VISIBLE);

		pt_wg_ts_l_z.setText("继续配置网关");
		pt_wg_ts_r_z.setText("关闭");

		pt_wg_ts_title.setText("配置成功!");
		pt_wg_ts_nr.setText(null);
		pt_wg_ts_ico_l.setVisibility(View.VISIBLE);
		pt_wg_ts_ico.setImageResource(R.drawable.ts_ok);
		pt_wg_gc.setVisibility(View.VISIBLE);
		pt_wg_ts_gc.setVisibility(View.VISIBLE);
		pt_wg_ts_r_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Leaves only when no prompt is showing, so back is ignored during a scan or while a result is
	 * on screen. Result code 1 tells the caller a gateway was saved.
	 */
	private void ret() {
		if (pt_wg_gc.getVisibility() == View.GONE) {
			if (ifadd) {
				Intent intent = new Intent();
				setResult(1, intent);
			}
			finish();
		}
	}
}
