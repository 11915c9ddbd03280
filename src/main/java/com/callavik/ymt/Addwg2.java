/*
 * Adds a gateway to the app: it runs the inherited smart-config Wi-Fi setup, finds the device's
 * LAN address, registers the device and stores it. Smart-config success with an in-subnet IP
 * probes that one address over TCP. Timeout, or an IP outside the local prefix, starts UDP
 * discovery on the shared port-48899 socket; if that fails, udpTimeoutHandler starts five threads
 * that scan .1–.255. Background threads report only through `handler` messages (1 saved, 2 failed,
 * 3 scan range exhausted), so UI changes stay on the main thread. The flags ifover and iffind tie
 * these phases together.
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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Hex;
import com.callavik.order.Order;
import com.callavik.thread.Kz;
import com.callavik.thread.Udp_js_TH;
import com.lsd.smartconfig.lib.ConfigStatus;
import com.lsd.smartconfig.lib.LoadingTipDialog;
import com.lsd.smartconfig.lib.SmartConfigActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Addwg2 extends SmartConfigActivity {

	private ImageView add_wg_black;
	private Button addwg_addbtn;
	private LinearLayout addwg_gc;
	private LinearLayout addwg_ts_gc;
	private LinearLayout addwg_ts_c;
	private LinearLayout addwg_ts_lr;
	private LinearLayout addwg_ts_ico_l;
	private TextView addwg_ts_title;
	private TextView addwg_ts_nr;
	private TextView addwg_ts_c_z;
	private TextView addwg_ts_l_z;
	private TextView addwg_ts_r_z;
	private ImageView addwg_ts_ico;
	/**
	 * The waiting animation currently running in the tip icon; every tip method stops it before
	 * changing the icon.
	 */
	private AnimationDrawable draw = null;
	private String wg_tmp_name;
	private EditText addwg_wgname;
	/**
	 * Counts findwg threads that exhausted their range (message 3). It is changed only on the main
	 * thread, so it needs no locking; it is reset before each scan starts.
	 */
	private int finders_done = 0;

	/**
	 * Set when detection starts, so a later onSuccess/onSingleConfigTimeout callback cannot start
	 * a second detection. Cleared when a result is handled or the Add button is pressed again.
	 */
	private boolean ifover = false;
	/**
	 * Shared by the receiver and every findwg thread; the first one that gets a device reply
	 * clears it, and every finder loop checks it before each address, so the other scans stop.
	 * Volatile so that clear is seen across threads.
	 */
	private volatile boolean iffind = false;
	/**
	 * Becomes true after a successful save; closing the screen then returns result code 1 to the
	 * caller.
	 */
	private boolean ifadd = false;

	private Imo_DB db;
	/**
	 * One UDP socket bound to 48899, used by both the sender and the receiver so replies to the
	 * broadcast arrive where the receiver listens. Closed by the receiver's finally block or by
	 * udpTimeoutHandler.
	 */
	private DatagramSocket socket;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		// These inherited settings are assigned before the views are built, so the base class has
		// them before doConnect can run.
		SMART_CONFIG_TIMEOUT = 30000;
		TIP_CONFIGURING_DEVICE = "配置设备";
		TIP_DEVICE_CONFIG_SUCCESS = "配置成功";
		TIP_WIFI_NOT_CONNECTED = "无网络";

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_wg);
		addwg_addbtn = (Button) findViewById(R.id.addwg_addbtn);
		connectBtn = (Button) findViewById(R.id.bbb);
		ssidEt = (TextView) findViewById(R.id.add_wg_ssid);
		pwdEt = (EditText) findViewById(R.id.addwg_pass);
		showPwd = (CheckBox) findViewById(R.id.addwg_ch);

		deviceCountGroup = (RadioGroup) findViewById(R.id.deviceCountGroup);
		deviceCountGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The single-device radio maps to mode 1; any other choice maps to -1.
				if (checkedId == R.id.deviceCountSingle) {
					deviceCountMode = 1;
				} else {
					deviceCountMode = -1;
				}

			}
		});
		// Set explicitly so the mode is 1 even if the radio group never fires a change.
		deviceCountMode = 1;

		add_wg_black = (ImageView) findViewById(R.id.add_wg_black);
		initTipViews();

		addwg_wgname = (EditText) findViewById(R.id.addwg_wgname);
		// The default name numbers the next gateway: with Tmp_Data.WGnum = 2 the field shows
		// "网关3". wg_tmp_name keeps it as the fallback for savewg.
		addwg_wgname.setText("网关" + (Tmp_Data.WGnum + 1));
		wg_tmp_name = "网关" + (Tmp_Data.WGnum + 1);
		db = new Imo_DB(this);

		add_wg_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();

			}
		});

		// 给按钮添加点击事件
		addwg_addbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 一定要做输入框效验
				String name = addwg_wgname.getText().toString();
				// An empty name is rejected here, but a name of only spaces passes; savewg then
				// replaces a blank name with wg_tmp_name.
				if (name == null || "".equals(name)) {
					Toast.makeText(Addwg2.this, "请输入网关名称", Toast.LENGTH_SHORT).show();
				} else {
					// Clears the guard so this run's success or timeout callback can start
					// detection.
					ifover = false;
					Tmp_Data.Zj_Load_Canaction = false;
					doConnect();
					// The library's own loading dialog is dismissed so that only this screen's
					// waiting overlay shows.
					LoadingTipDialog.getInstance(Addwg2.this).dismiss();
					Tc_One_dd("配置中...");
				}

			}
		});

	}

	private void initTipViews() {
		addwg_gc = (LinearLayout) findViewById(R.id.addwg_gc);
		// Giving the overlay a click listener makes it clickable, so taps on it are consumed
		// instead of reaching the form beneath.
		addwg_gc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.e("gc", "g");
			}
		});
		addwg_ts_gc = (LinearLayout) findViewById(R.id.addwg_ts_gc);
		addwg_ts_ico_l = (LinearLayout) findViewById(R.id.addwg_ts_ico_l);
		addwg_ts_title = (TextView) findViewById(R.id.addwg_ts_title);
		addwg_ts_nr = (TextView) findViewById(R.id.addwg_ts_nr);
		addwg_ts_c = (LinearLayout) findViewById(R.id.addwg_ts_c);
		addwg_ts_lr = (LinearLayout) findViewById(R.id.addwg_ts_lr);
		addwg_ts_c_z = (TextView) findViewById(R.id.addwg_ts_c_z);
		addwg_ts_l_z = (TextView) findViewById(R.id.addwg_ts_l_z);
		addwg_ts_r_z = (TextView) findViewById(R.id.addwg_ts_r_z);
		addwg_ts_ico = (ImageView) findViewById(R.id.addwg_ts_ico);
		addwg_ts_l_z.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Continue adding" resets the default name from the current gateway count and
				// hides the overlay so the form can be used again.
				addwg_wgname.setText("网关" + (Tmp_Data.WGnum + 1));
				wg_tmp_name = "网关" + (Tmp_Data.WGnum + 1);
				addwg_gc.setVisibility(View.GONE);
				addwg_ts_gc.setVisibility(View.GONE);
			}
		});
		addwg_ts_c.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addwg_gc.setVisibility(View.GONE);
				addwg_ts_gc.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onSingleConfigTimeout() {
		// Runs only if onSuccess has not already started detection.
		if (!ifover) {
			ifover = true;
			Tc_One_dd("探测中...");
			Tmp_Data.IfCan_Order_Fs = false;

			// 链接超时
			try {
				// If binding fails the socket stays unset; the receiver's receive then throws and
				// its catch falls back to the address scan.
				socket = new DatagramSocket(48899);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Order.Write_Log(Order.getdate2() + "配置超时，开始尝试udp广播",
					"Log.txt");
			UdpReplyReceiver th2 = new UdpReplyReceiver();
			th2.start();
			new UdpBroadcastSender().start();
			// The receiver starts first so it is listening before the sender broadcasts. Kz gets
			// the receiver thread, 15000 and udpTimeoutHandler, the handler whose message 1 starts
			// the TCP scan.
			new Kz(th2, 15000, udpTimeoutHandler);
		}

	}

	@Override
	protected void onSuccess(ConfigStatus arg0) {
		if (!ifover) {
			ifover = true;
			Tc_One_dd("探测中...");
			Tmp_Data.IfCan_Order_Fs = false;
			String ip = new StringBuffer(configStatus.ip).toString();
			// Split the MAC into space-separated byte pairs
			StringBuffer str = new StringBuffer(configStatus.mac);
			// Inserts run from the highest offset down, so earlier offsets stay valid:
			// "AABBCCDDEEFF" becomes "AA BB CC DD EE FF". The MAC must have at least 10
			// characters.
			str.insert(10, " ").insert(8, " ").insert(6, " ").insert(4, " ")
					.insert(2, " ");
			String mac = str.toString();
			finders_done = 0;
			// getLocalIpAdd is used as an address prefix (findwg appends the last octet). A
			// reported IP that does not contain it is treated as unreachable, so UDP discovery is
			// used instead.
			if (ip.indexOf(Order.getLocalIpAdd()) < 0) {
				try {
					socket = new DatagramSocket(48899);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Order.Write_Log(Order.getdate2() + "未获得内网地址，开始尝试udp广播",
						"Log.txt");
				UdpReplyReceiver th2 = new UdpReplyReceiver();
				th2.start();
				new UdpBroadcastSender().start();
				new Kz(th2, 15000, udpTimeoutHandler);
			} else {
				int tmpip = Integer.valueOf(ip.split("\\.")[ip.split("\\.").length - 1]);
				iffind = true;
				findwg fw = new findwg(mac, tmpip, tmpip);
				fw.start();

			}

		}
	}

	/**
	 * Registers a found device: mac is the MAC read from its 1B reply, mac2 the MAC used to find
	 * it, both upper-cased. Called on background threads; it reports only through handler (1
	 * saved, 2 failed).
	 */
	private void savewg(String mac, String mac2, String ip) {
		String upmac = mac.toUpperCase();
		String upmac2 = mac2.toUpperCase();
		ifover = false;
		iffind = false;
		Tmp_Data.IfCan_Order_Fs = true;
		String pass = Tmp_Data.GetWgPass();

		String wgname = addwg_wgname.getText().toString();
		if (null == wgname || "".equals(wgname.trim())) {
			wgname = wg_tmp_name;
		}
		// Only reply "00" to command "11" counts as acceptance. The device is then saved to the
		// database and to Tmp_Data, and command "02" is sent with its reply ignored. A rejected
		// command or a failed insert both give message 2.
		String flag = Order.Object_fs(ip, "11", upmac, upmac2, pass, null);
		if ("00".equals(flag)) {
			if (db.Add_WG(upmac, upmac2, wgname, ip, pass, "1",
					String.valueOf(R.drawable.wico1))) {
				Tmp_Data.AddWG(upmac, upmac2, ip, pass, wgname, "1",
						String.valueOf(R.drawable.wico1));
				Order.Object_fs(ip, "02", upmac, upmac2, pass, null);
				handler.sendMessage(handler.obtainMessage(1));
			} else {
				handler.sendMessage(handler.obtainMessage(2));
			}
		}
		else
		{
			handler.sendMessage(handler.obtainMessage(2));
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed; goBack finishes only when no tip overlay is showing.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a static tip with a single button, with the icon did shown only when ico is true. Used
	 * for the failure and timeout results.
	 */
	private void Tc_One(boolean ico, String title, String txt, int did) {
		if (draw != null) {
			draw.stop();
		}
		addwg_ts_lr.setVisibility(View.GONE);
		addwg_ts_c.setVisibility(View.VISIBLE);
		addwg_ts_c_z.setVisibility(View.VISIBLE);
		if (ico) {
			addwg_ts_ico_l.setVisibility(View.VISIBLE);
			addwg_ts_ico.setImageResource(did);
		} else {
			addwg_ts_ico_l.setVisibility(View.GONE);
		}
		addwg_ts_title.setText(title);
		addwg_ts_nr.setText(txt);
		addwg_gc.setVisibility(View.VISIBLE);
		addwg_ts_gc.setVisibility(View.VISIBLE);
	}

	private void Tc_One_dd(String title) {
		if (draw != null) {
			draw.stop();
		}

		addwg_ts_ico_l.setVisibility(View.VISIBLE);
		addwg_ts_lr.setVisibility(View.GONE);
		addwg_ts_c.setVisibility(View.VISIBLE);
		addwg_ts_c_z.setVisibility(View.GONE);
		addwg_ts_ico.setImageResource(R.drawable.waiting);
		// The cast requires R.drawable.waiting to be an animation drawable; anything else throws
		// ClassCastException here.
		draw = (AnimationDrawable) addwg_ts_ico.getDrawable();
		draw.start();
		addwg_ts_title.setText(title);
		addwg_ts_nr.setText(null);
		addwg_gc.setVisibility(View.VISIBLE);
		addwg_ts_gc.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the success tip with two buttons; the left "继续添加设备" keeps its listener from
	 * initTipViews, and the right one is wired here to close.
	 */
	private void Ts_true()
	{
		if(draw != null)
		{
			draw.stop();
		}
		addwg_ts_lr.setVisibility(View.VISIBLE);
		addwg_ts_c.setVisibility(View.GONE);
		addwg_ts_l_z.setVisibility(View.VISIBLE);
		addwg_ts_r_z.setVisibility(View.VISIBLE);
		addwg_ts_l_z.setText("继续添加设备");
		addwg_ts_r_z.setText("关闭");
		addwg_ts_title.setText("配置成功!");
		addwg_ts_nr.setText(null);
		addwg_ts_ico_l.setVisibility(View.VISIBLE);
		addwg_ts_ico.setImageResource(R.drawable.ts_ok);
		addwg_gc.setVisibility(View.VISIBLE);
		addwg_ts_gc.setVisibility(View.VISIBLE);
		addwg_ts_r_z.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				if(ifadd)
				{
					Intent intent = new Intent();
		            setResult(1,intent);
				}
				finish();
			}});
	}

	/**
	 * Closing is refused while the overlay is visible, so a running configuration cannot be left
	 * through Back or the back icon.
	 */
	private void goBack() {
		if (addwg_gc.getVisibility() == View.GONE) {
			if(ifadd){
				Intent intent = new Intent();
	            setResult(1,intent);
			}
			finish();
		}
	}

	/**
	 * Runs on the main thread when UDP discovery fails. Closing the socket stops any pending
	 * receive; then five threads split the last octet into 1–50, 51–100, 101–150, 151–200 and
	 * 201–255, all probing with the MAC from Tmp_Data.GetXnMac.
	 */
	private Handler udpTimeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			if (tag == 1) {
				try {
					socket.close();
				} catch (Exception e) {
				}
				String mac = Tmp_Data.GetXnMac();
				Log.e("e", "udp超时，转到5线程探测");
				Order.Write_Log(Order.getdate2() + "upd广播接收失败，转为5线程探测，获得的虚拟mac码是"
						+ mac, "Log.txt");
				iffind = true;
				// Reset so message 3 from exactly these five threads decides the timeout.
				finders_done = 0;
				findwg finder1 = new findwg(mac, 1, 50);
				finder1.start();
				findwg finder2 = new findwg(mac, 51, 100);
				finder2.start();
				findwg finder3 = new findwg(mac, 101, 150);
				finder3.start();
				findwg finder4 = new findwg(mac, 151, 200);
				finder4.start();
				findwg finder5 = new findwg(mac, 201, 255);
				finder5.start();
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			// Every outcome, including a single finder's message 3, restores the Tmp_Data flags
			// that were cleared when configuration began.
			Tmp_Data.IfCan_Order_Fs = true;
			Tmp_Data.Zj_Load_Canaction = true;
			if (tag == 1) {
				ifadd = true;
				ifover = false;
				Ts_true();
			} else if (tag == 2) {
				ifover = false;
				Tc_One(true, "配置失败", null, R.drawable.ts_err);
			}
			else if(tag == 3)
			{
				finders_done++;
				// Timeout is shown only when all five ranges finished and no thread found a
				// device; a successful find clears iffind, so later 3s are just counted.
				if(finders_done == 5 && iffind)
				{
					Tc_One(true, "配置超时", null, R.drawable.ts_err);
				}
			}
		}
	};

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

	/**
	 * Listens on the shared socket for device replies and registers the first device that answers.
	 * The loop runs while the inherited flag r is set; any exception outside the per-reply try
	 * ends the thread and sends message 1 to udpTimeoutHandler.
	 */
	class UdpReplyReceiver extends Udp_js_TH

	{
		public void run() {
			byte[] b = new byte[2048];
			String data = "";
			try {
				Log.e("ee", "开始接收udp广播");
				Order.Write_Log(Order.getdate2() + "开始接收udp广播", "Log.txt");
				Socket socket_tcp = null;
				DataOutputStream out = null;
				DataInputStream in = null;
				while (r) {
					DatagramPacket p = new DatagramPacket(b, b.length);
					socket.receive(p);
					data = new String(b, 0, p.getLength());
					Log.e("收到", data);
					// Ignores datagrams that are just the probe text the sender broadcasts.
					if(data.equals("HF-A11ASSISTHREAD"))
					{
						continue;
					}
					// A reply is expected as "ip,mac,…". A payload without a comma throws here,
					// outside the inner try, so it ends reception and triggers the scan fallback.
					String ip = data.split(",")[0];
					StringBuffer mac = new StringBuffer(data.split(",")[1]);
					mac.insert(10, " ").insert(8, " ").insert(6, " ").insert(4,
							" ").insert(2, " ");
					// Devices for which db.Wg_Ifre returns true are skipped and listening
					// continues.
					if(db.Wg_Ifre(mac.toString()))
					{
						continue;
					}
					try {
						String order_object = Order
								.getObject("1B", mac.toString(), mac.toString(), null, null,true);
						byte[] cmd = Order.getObject(order_object);
						socket_tcp = new Socket();
						SocketAddress remoteAddr = new InetSocketAddress(ip,
								8899);
						socket_tcp.setSoTimeout(Tmp_Data.Max_W);
						socket_tcp.connect(remoteAddr, Tmp_Data.Max_W);
						out = new DataOutputStream(socket_tcp.getOutputStream());
						in = new DataInputStream(socket_tcp.getInputStream());
						out.write(cmd);
						out.flush();
						byte[] result = new byte[Order
								.getreturnlenght("1B")];
						Order.Write_Log(Order.getdate2() + "往" + ip + "发送命令："
								+ "1B" + "发送的数据为:" + order_object, "Log.txt");
						in.readFully(result);
						String ss = Hex.bytesToHexString(result);
						Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令"
								+ "1B" + "后返回的是：" + ss, "Log.txt");
						// The 1B reply is hex with one byte per token; tokens 4–9 are joined as
						// the device MAC, so a reply of fewer than 10 bytes throws and is logged.
						String[] tmparr = ss.split(" ");
						String zmac = tmparr[4] + " " + tmparr[5] + " "
								+ tmparr[6] + " " + tmparr[7] + " " + tmparr[8]
								+ " " + tmparr[9];
						iffind = false;
						savewg(zmac, mac.toString(), ip);
						// Stops the loop after one registration; iffind was cleared first so
						// running finders stop too.
						r = false;
					} catch (Exception e) {
						Order.Write_Log(Order.getdate2() + "upd广播接收后处理信息时出错："
								+ e.toString(), "Log.txt");
					}
					finally
					{
						// Each close has its own try, so a null stream after a failed connect
						// cannot stop the others from closing.
						try
						{
							in.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						try
						{
							out.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						try
						{
							socket_tcp.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						try
						{
							// The shared UDP socket is also closed after every processed reply.
							// After a failed attempt the next receive throws, which lands in the
							// outer catch and starts the scan.
							socket.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

				}
			} catch (Exception e) {
				Order.Write_Log(Order.getdate2() + "upd广播接收错误："
						+ e.toString(), "Log.txt");
				e.printStackTrace();
				udpTimeoutHandler.sendMessage(udpTimeoutHandler
						.obtainMessage(1));
			}
		}
	}

	class UdpBroadcastSender extends Udp_js_TH {
		public void run() {
			byte[] b = "HF-A11ASSISTHREAD".getBytes();
			try {
				// Waits 10 s, then sends one probe to the limited broadcast address on port 48899
				// through the shared socket, so replies come back to the receiver.
				Thread.sleep(10000);
				Order.Write_Log(Order.getdate2() + "开始发送udp广播", "Log.txt");
				InetAddress addr = InetAddress.getByName("255.255.255.255");
				DatagramPacket p = new DatagramPacket(b, b.length, addr, 48899);
				socket.send(p);
				Order.Write_Log(Order.getdate2() + "发送udp广播成功", "Log.txt");
				Log.e("ee", "以发送udp广播");
			} catch (Exception e) {
				e.printStackTrace();
				Order.Write_Log(Order.getdate2() + "upd广播错误："
						+ e.toString(), "Log.txt");
			}
		}
	}

	/**
	 * Probes addresses localIpPrefix+minip through localIpPrefix+maxip over TCP 8899 with command
	 * 1B; the first device that answers is registered through savewg. When minip equals maxip it
	 * probes one known address, and failure then sends message 2.
	 */
	class findwg extends Thread {
		private String localIpPrefix;
		private String mac;
		private int minip;
		private int maxip;

		public findwg(String m, int min, int max) {
			mac = m;
			localIpPrefix = Order.getLocalIpAdd();
			minip = min;
			maxip = max;
		}

		@Override
		public void run() {
			super.run();
			try {
				// Every finder waits 10 s before its first connection.
				Thread.sleep(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Socket socket_tcp = null;
			DataOutputStream out = null;
			DataInputStream in = null;
			int i = minip;
			// iffind is checked before each address, so when any thread finds the device the other
			// threads stop after their current attempt.
			for (i = minip; i <= maxip && iffind; i++) {
				String ip = localIpPrefix + i;

				try {
					Log.e("开始找", "开始探测" + ip);
					String order_object = Order.getObject("1B", mac, mac, null,
							null,true);
					byte[] cmd = Order.getObject(order_object);
					socket_tcp = new Socket();
					SocketAddress remoteAddr = new InetSocketAddress(ip, 8899);
					socket_tcp.setSoTimeout(Tmp_Data.Max_W);
					socket_tcp.connect(remoteAddr, Tmp_Data.Max_W);
					out = new DataOutputStream(socket_tcp.getOutputStream());
					in = new DataInputStream(socket_tcp.getInputStream());
					out.write(cmd);
					out.flush();
					byte[] result = new byte[Order.getreturnlenght("1B")];
					Order.Write_Log(Order.getdate2() + "往" + ip + "发送命令："
							+ "1B" + "发送的数据为:" + order_object, "Log.txt");
					in.readFully(result);
					String ss = Hex.bytesToHexString(result);
					Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令"
							+ "1B" + "后返回的是：" + ss, "Log.txt");
					String[] tmparr = ss.split(" ");
					String zmac = tmparr[4] + " " + tmparr[5] + " " + tmparr[6]
							+ " " + tmparr[7] + " " + tmparr[8] + " "
							+ tmparr[9];
					// Cleared before savewg so no other thread registers a second device during
					// the save.
					iffind = false;
					savewg(zmac, mac, ip);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("查找网关线程错误", e.toString());
					Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令"
							+ "1B" + "失败，原因是：" + e.toString(),
							"Log.txt");

					if(minip == maxip)
					{
						handler.sendMessage(handler.obtainMessage(2));
					}
					

				}

				finally {

					try {
						in.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						socket_tcp.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// After a full pass i is maxip+1, so the range reports 3. A thread stopped early by
			// another's find usually has i below maxip and reports nothing; a failed
			// single-address probe reports 2 instead.
			if (iffind && minip == maxip)
			{
				handler.sendMessage(handler.obtainMessage(2));
			}
			else if (i >= maxip)
			{
				handler.sendMessage(handler.obtainMessage(3));
			}
		}

	}
}
