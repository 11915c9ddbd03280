/*
 * Runs the gateway setup screen: the user enters the current Wi-Fi password, a SmartLink session
 * pushes it to the module, and the module's LAN address is then found and saved. When SmartLink
 * reports an address, smartLinkHandler probes it with one findwg thread. Otherwise a UDP broadcast
 * on port 48899 is tried, and if that fails udpTimeoutHandler starts five findwg threads over host
 * numbers 1 to 255. Worker threads report through savewg and handler, which update the tip overlay
 * on the UI thread. The volatile flags ifover and iffind are shared between the UI thread and
 * these workers.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.example.smartlinklib.SmartLinkManipulator.ConnectedEventListener;
import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Hex;
import com.callavik.order.Order;
import com.callavik.thread.Kz;
import com.callavik.thread.Udp_js_TH;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 配置网关
 */
public class Pt_wg extends Activity {
	private SmartLinkManipulator smartLink;
	/**
	 * One listener instance is reused for every SmartLinkManipulator created by the add button.
	 */
	private WifiConnectListener connectListener;
	/**
	 * Shared UDP socket bound to port 48899: the receiver thread reads from it, the broadcast
	 * sender sends on it, and udpTimeoutHandler closes it.
	 */
	private DatagramSocket socket;
	private String ssid;
	private EditText pwdEt;
	private Button pt_wg_addbtn;
	private Imo_DB database;
	private CheckBox showPwd;
	/** 动画界面 */
	private LinearLayout pt_wg_gc;
	/** 结果提示层 */
	private LinearLayout pt_wg_ts_gc;
	/** 提示层图标区域 */
	private LinearLayout pt_wg_ts_ico_l;
	/** 提示标题 */
	private TextView pt_wg_ts_title;
	/** 提示内容 */
	private TextView pt_wg_ts_nr;
	/** 层1 */
	private LinearLayout pt_wg_ts_c;
	/** 层2 */
	private LinearLayout pt_wg_ts_lr;
	/** 层1，的按钮1 */
	private TextView pt_wg_ts_c_z;
	/** 层2中，按钮1 */
	private TextView pt_wg_ts_l_z;
	/** 层2中，按钮2 */
	private TextView pt_wg_ts_r_z;
	/** 提示图标 */
	private ImageView pt_wg_ts_ico;
	private ImageView pt_wg_black;
	/** 动画 */
	private AnimationDrawable draw = null;
	private TextView ssidEt;
	/**
	 * Counts findwg threads that reported message 3; the timeout tip appears only once all five
	 * range threads have reported.
	 */
	private int finders_done = 0;
	/**
	 * ifover lets only the first SmartLink callback through; iffind stays true while no gateway
	 * has answered, and clearing it stops the other findwg loops; ifadd records a saved gateway so
	 * result 1 is set on exit.
	 */
	private volatile boolean ifover = false,iffind = false,ifadd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pt_wg);
		database = new Imo_DB(this);
		// kjcsh runs before initTipViews, but the add button only uses the tip views on a later
		// click, so this order is harmless.
		kjcsh();
		initTipViews();
	}

	protected void kjcsh() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		connectListener = new WifiConnectListener();
		pt_wg_addbtn = (Button) findViewById(R.id.pt_wg_addbtn);
		ssidEt = (TextView) findViewById(R.id.pt_wg_ssid);
		ssidEt.setText(ssid);
		pwdEt = (EditText) findViewById(R.id.pt_wg_pass);
		showPwd = (CheckBox) findViewById(R.id.pt_wg_ch);
		pt_wg_black = (ImageView) findViewById(R.id.pt_wg_black);
		// Toggles the password field between visible and masked text to match the check box.
		showPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (showPwd.isChecked()) {
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

			}
		});
		// 关闭
		pt_wg_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitIfDone();
			}
		});
		pt_wg_addbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = pwdEt.getText().toString();
				if (pass == null || "".equals(pass)) {
					Toast.makeText(Pt_wg.this, "请输入网关密码", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Reset ifover so the callbacks of this new session are handled; a fresh
					// manipulator is built for each attempt, using the SSID read once in kjcsh.
					ifover = false;
					Tmp_Data.Zj_Load_Canaction = false;
					smartLink = null;
					smartLink = new SmartLinkManipulator();
					smartLink.setConnection(Pt_wg.this, ssid, pass);
					smartLink.setOnConnectedListener(connectListener);
					Tc_One_dd("配置中...");
					smartLink.Startconnection();
				}
			}
		});
	}
	/** 找到模块后，处理此结果*/
	private void savewg(String zmac,String mac,String ip){
		// Called from findwg or the UDP receiver thread, so it only reports through handler: 1 if
		// Up_WG stores the ip for zmac, 2 if not. Both flags are reset for the next attempt.
		ifover = false;
		iffind = false;
		Tmp_Data.IfCan_Order_Fs=true;	
		if(database.Up_WG(zmac , "ip", ip)){
			handler.sendMessage(handler.obtainMessage(1));
		}else{
			handler.sendMessage(handler.obtainMessage(2));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tool = false;
		// Back is always consumed; the screen closes only when no overlay is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitIfDone();
			tool = true;
		} else {
			tool = super.onKeyDown(keyCode, event);
		}
		return tool;
	}

	/** 提示层初始功能 */
	private void initTipViews() {
		pt_wg_gc = (LinearLayout) findViewById(R.id.pt_wg_gc);
		// 防止点击底层
		pt_wg_gc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("gc","g");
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
		// 两个按钮关闭提示窗
		pt_wg_ts_l_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pt_wg_gc.setVisibility(View.GONE);
				pt_wg_ts_gc.setVisibility(View.GONE);
			}
		});
		pt_wg_ts_c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pt_wg_gc.setVisibility(View.GONE);
				pt_wg_ts_gc.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the one-button result tip, stopping any waiting animation first; the icon row is shown
	 * with resource did only when ico is true.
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
	 * Shows the waiting tip with the animated waiting drawable and hides the close button.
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
	 * Shows the two-button success tip. The right button closes the screen and sets result 1 when
	 * ifadd is set; the left button's listener is bound once in initTipViews.
	 */
	private void Ts_true() {
		if (draw != null) {
			draw.stop();
		}
		pt_wg_ts_lr.setVisibility(View.VISIBLE);
		pt_wg_ts_c.setVisibility(View.GONE);
		pt_wg_ts_l_z.setVisibility(View.VISIBLE);
		pt_wg_ts_r_z.setVisibility(View.VISIBLE);
		pt_wg_ts_l_z.setText("继续添加设备");
		pt_wg_ts_r_z.setText("关闭");
		pt_wg_ts_title.setText("配置成功!");
		pt_wg_ts_nr.setText(null);
		pt_wg_ts_ico_l.setVisibility(View.VISIBLE);
		pt_wg_ts_ico.setImageResource(R.drawable.ts_ok);
		pt_wg_gc.setVisibility(View.VISIBLE);
		pt_wg_ts_gc.setVisibility(View.VISIBLE);
		pt_wg_ts_r_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(ifadd){
					Intent intent = new Intent();
					setResult(1, intent);
				}
				finish();
			}
		});
	}

	class WifiConnectListener implements ConnectedEventListener {
		@Override
		public void onConnect(ModuleInfo moduleInfo) {
			// SmartLink may call back more than once; only the first connect or timeout is passed
			// on.
			if (!ifover) {
				ifover = true;
				StringBuffer ipString = new StringBuffer(moduleInfo
						.getModuleIP().getHostAddress());
				StringBuffer macBuffer = new StringBuffer(moduleInfo.getMac());
				// Inserting from the highest index down keeps the lower positions valid, so 12 hex
				// characters become six space-separated pairs, e.g. AABBCCDDEEFF becomes AA BB CC
				// DD EE FF.
				macBuffer.insert(10, " ").insert(8, " ").insert(6, " ")
						.insert(4, " ").insert(2, " ");
				String mac = macBuffer.toString();
				// The payload is "ip,mac"; smartLinkHandler splits it on the comma.
				smartLinkHandler
						.sendMessage(smartLinkHandler.obtainMessage(1, ipString
								+ "," + mac));
			}
		}

		@Override
		public void onConnectTimeOut() {
			if (!ifover) {
				ifover = true;
				smartLinkHandler.sendMessage(smartLinkHandler.obtainMessage(2));
			}
		}
	}

	/**
	 * Runs on the UI thread. what 1 carries "ip,mac" from onConnect, and what 2 comes from
	 * onConnectTimeOut.
	 */
	private Handler smartLinkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Tc_One_dd("探测中...");
			smartLink.StopConnection();
			// Stays false until savewg or handler sets it true again.
			Tmp_Data.IfCan_Order_Fs = false;
			int tag = msg.what;
			String txt = (String) msg.obj;
			if (tag == 1) {
				String ip = txt.split(",")[0];
				final String mac = txt.split(",")[1];
				finders_done = 0;
				if (ip.indexOf("192.168") >= 0) {
					int tmpip = Integer
							.valueOf(ip.split("\\.")[ip.split("\\.").length - 1]);
					iffind = true;
					findwg th = new findwg(mac, tmpip, tmpip);
					th.start();
				} else {
					// udp 广播
					try {
						// Both the receiver and the sender use this socket, so it must be bound
						// before either thread starts.
						socket = new DatagramSocket(48899);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Order.Write_Log(Order.getdate2()	+ "未获得内网地址，开始尝试udp广播", "Log.txt");
					UdpReceiverThread th2 = new UdpReceiverThread();
					th2.start();
					UdpBroadcastSender th = new UdpBroadcastSender();
					th.start();
					// Kz is given the receiver thread, 15000 and udpTimeoutHandler.
					new Kz(th2, 15000,udpTimeoutHandler);
				}
			} else if (tag == 2) {
				// udp 广播
				try {
					socket = new DatagramSocket(48899);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Order.Write_Log(Order.getdate2() + "配置超时，开始尝试udp广播","Log.txt");
				UdpReceiverThread th2 = new UdpReceiverThread();
				th2.start();
				UdpBroadcastSender th = new UdpBroadcastSender();
				th.start();
				new Kz(th2, 15000,udpTimeoutHandler);
			}
		}
	};
	/** 5台线程查找 */
	class findwg extends Thread {
		private String mac;
		private String localIpPrefix;
		private int minip, maxip;

		public findwg(String m, int min, int max) {
			this.mac = m;
			localIpPrefix = Order.getLocalIpAdd();
			minip = min;
			maxip = max;
		}

		public void run() {
			super.run();
			try {
				// Waits 10 seconds before the first probe.
				Thread.sleep(10000);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			Socket socket = null;
			String ip;
			int i;
			for (i = minip; i <= maxip; i++) {
				if (!iffind)
					break;
				ip = localIpPrefix + i;
				DataOutputStream ostream = null;
				DataInputStream istream = null;
				try {
					Log.e("开始找", "开始探测" + ip);
					String status = "1B";
					// The 1B request is built with mac in both address fields and then turned into
					// bytes.
					String retu = Order.getObject(status, mac, mac, null, null, true);
					byte[] b = Order.getObject(retu);
					socket = new Socket();
					SocketAddress remoteAddr = new InetSocketAddress(ip, 8899);
					socket.setSoTimeout(Tmp_Data.Max_W);
					socket.connect(remoteAddr, Tmp_Data.Max_W);
					ostream = new DataOutputStream(socket.getOutputStream());
					istream = new DataInputStream(socket.getInputStream());
					ostream.write(b);
					ostream.flush();
					// The reply length is fixed by Order.getreturnlenght for the status code.
					byte[] result = new byte[Order.getreturnlenght(status)];
					Order.Write_Log(
							Order.getdate2() + "往" + ip + "发送命令：" + status
									+ "发送的数据为:" + retu, "Log.txt");
					// Reads until result is full; a reply cut short throws and counts as a failed
					// probe.
					istream.readFully(result);
					String ss = Hex.bytesToHexString(result);
					Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令"
							+ status + "后返回的是：" + ss, "Log.txt");
					// The hex reply is space-separated bytes; tokens 4 to 9 form the six-byte zmac
					// used as the database key in savewg.
					String[] tmparr = ss.split(" ");
					String zmac = tmparr[4] + " " + tmparr[5] + " " + tmparr[6]
							+ " " + tmparr[7] + " " + tmparr[8] + " "
							+ tmparr[9];

					// Clearing iffind before savewg makes the other range threads stop at their
					// next check.
					iffind = false;
					savewg(zmac,mac,ip);
				} catch (Exception ee) {
					ee.printStackTrace();
					Log.e("查找网关线程错误", ee.toString());
					Order.Write_Log(Order.getdate2() + ":" + ip + "处理命令"
							+ "1B失败，原因是：" + ee.toString(), "Log.txt");
					// A single-address probe has no other host to try, so any failure reports
					// message 2 at once.
					if(minip==maxip){
						handler.sendMessage(handler.obtainMessage(2));
					}
				}finally{
					// Any of the three may still be null if the probe failed early; the per-close
					// catch blocks absorb that.
					try {
						istream.close();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					try {
						ostream.close();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					try {
						socket.close();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}
			// i ends above maxip after the last probe or on a success there; a loop that broke
			// early below maxip sends nothing.
			if(iffind && minip==maxip){
				handler.sendMessage(handler.obtainMessage(2));
			}else if(i>=maxip){
				handler.sendMessage(handler.obtainMessage(3));
			}
		}
	}

	// 接收udp广播的消息
	class UdpReceiverThread extends Udp_js_TH {
		@Override
		public void run() {
			try {
				Log.e("ee", "开始接收udp广播");
				Order.Write_Log(Order.getdate2() + "开始接收udp广播", "Log.txt");
				Socket socket_tcp = null;
				DataOutputStream ostream = null;
				DataInputStream istream = null;
				byte buf[] = new byte[2048];
				while (r) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					String str = new String(buf, 0, packet.getLength());
					Log.e("收到", str);
					// The broadcast sender's own payload is skipped.
					if (!str.equals("HF-A11ASSISTHREAD")) {
						String ip = str.split(",")[0];
						StringBuffer mac = new StringBuffer(str.split(",")[1]);
						mac.insert(10, " ").insert(8, " ").insert(6, " ")
								.insert(4, " ").insert(2, " ");

						// A probe is made only when database.Wg_Ifre returns false for the spaced
						// mac.
						if (!database.Wg_Ifre(mac.toString())) {
							try {
								String status = "1B";
								String retu = Order.getObject(status, mac.toString(),
										mac.toString(), null, null, true);
								byte[] b = Order.getObject(retu);
								socket_tcp = new Socket();
								SocketAddress remoteAddr = new InetSocketAddress(ip,
										8899);
								socket_tcp.setSoTimeout(Tmp_Data.Max_W);
								socket_tcp.connect(remoteAddr, Tmp_Data.Max_W);
								ostream = new DataOutputStream(socket_tcp
										.getOutputStream());
								istream = new DataInputStream(socket_tcp.getInputStream());
								ostream.write(b);
								ostream.flush();
								byte[] result = new byte[Order.getreturnlenght(status)];
								Order.Write_Log(Order.getdate2() + "往" + ip
										+ "发送命令：" + status + "发送的数据为:" + retu,
										"Log.txt");
								istream.readFully(result);
								String ss = Hex.bytesToHexString(result);
								Order.Write_Log(Order.getdate2() + ":" + ip
										+ "处理命令" + status + "后返回的是：" + ss,
										"Log.txt");
								String[] tmparr = ss.split(" ");
								String zmac = tmparr[4] + " " + tmparr[5] + " "
										+ tmparr[6] + " " + tmparr[7] + " "
										+ tmparr[8] + " " + tmparr[9];

								iffind = false;
								savewg(zmac,mac.toString(),ip);
								// Clearing r ends the loop after a saved gateway, so no message
								// goes to udpTimeoutHandler.
								r = false;
							} catch (Exception ee) {
								Order.Write_Log(Order.getdate2()
										+ "upd广播接收后处理信息时出错："+ee.toString(), "Log.txt");
							} finally {
								try {
									istream.close();
								} catch (Exception eee) {
									eee.printStackTrace();
								}
								try {
									ostream.close();
								} catch (Exception eee) {
									eee.printStackTrace();
								}
								try {
									socket_tcp.close();
								} catch (Exception eee) {
									eee.printStackTrace();
								}
								// The UDP socket is closed after every probe attempt. If r is
								// still true, the next receive throws, and the outer catch hands
								// over to the range scan.
								try {
									socket.close();
								} catch (Exception eee) {
									eee.printStackTrace();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Order.Write_Log(
						Order.getdate2() + "upd广播接收错误：" + e.toString(),
						"Log.txt");
				e.printStackTrace();
				// 跳转到第五部分
				udpTimeoutHandler
						.sendMessage(udpTimeoutHandler.obtainMessage(1));
			}
		}
	}

	// udp发送广播
	class UdpBroadcastSender extends Udp_js_TH {
		@Override
		public void run() {
			byte[] b = "HF-A11ASSISTHREAD".getBytes();
			try {
				Thread.sleep(10000);
				Order.Write_Log(Order.getdate2() + "开始发送udp广播", "Log.txt");
				InetAddress destAddress = InetAddress
						.getByName("255.255.255.255");
				DatagramPacket packet = new DatagramPacket(b, b.length,
						destAddress, 48899);
				socket.send(packet);
				Order.Write_Log(Order.getdate2() + "发送udp广播成功", "Log.txt");
				Log.e("ee", "以发送udp广播");
			} catch (Exception e) {
				e.printStackTrace();
				Order.Write_Log(Order.getdate2() + "upd广播错误：" + e.toString(),
						"Log.txt");
			}
		}
	}

	/** udp广播超时 */
	private Handler udpTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			if (tag == 1) {
				try {
					socket.close();
				} catch (Exception eeee) {
				}
				String mac = Tmp_Data.GetXnMac();

				Log.e("e", "udp超时，转到5线程探测");
				Order.Write_Log(Order.getdate2() + "upd广播接收失败，转为5线程探测，获得的虚拟mac码是"
						+ mac, "Log.txt");
				// iffind and finders_done are set before the threads start so they cannot miss
				// each other's stop signal or be counted twice.
				iffind = true;
				finders_done = 0;
				findwg th11 = new findwg(mac, 1, 50);
				th11.start();
				findwg th12 = new findwg(mac, 51, 100);
				th12.start();
				findwg th13 = new findwg(mac, 101, 150);
				th13.start();
				findwg th14 = new findwg(mac, 151, 200);
				th14.start();
				findwg th15 = new findwg(mac, 201, 255);
				th15.start();
			}
		}
	};
	/** 5台线程结果 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			// Every result re-enables the flags cleared while configuring.
			Tmp_Data.IfCan_Order_Fs=true;
			Tmp_Data.Zj_Load_Canaction = true;
			if (tag == 1) {
				/** 添加成功，结果提示，可以选择继续添加设备或者返回 */
				ifadd = true;
				ifover = false;
				Ts_true();
			} else if (tag == 2) {
				ifover = false;
				Tc_One(true, "配置失败", null, R.drawable.ts_err);
			} else if (tag == 3) {
				finders_done++;
				// Times out only after all five range threads report and none cleared iffind. A
				// single-address probe also sends 3, but it never reaches five.
				if(finders_done==5 && iffind){
					Tc_One(true, "配置超时", null, R.drawable.ts_err);
				}
			}
		}
	};
	/**退出窗口，如果窗口没覆盖，看是否要设置返回值*/
	private void exitIfDone(){
		if (pt_wg_gc.getVisibility() == View.GONE) {
			if(ifadd){
				Intent intent = new Intent();
				setResult(1, intent);
			}
			this.finish();
		}
	}
}
