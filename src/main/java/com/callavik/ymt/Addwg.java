/*
 * Adds a gateway: the typed password is sent with the current Wi-Fi SSID through
 * SmartLinkManipulator, and the device's LAN address is then found and the device registered. A
 * SmartLink result with a 192.168 address probes that single host over TCP port 8899. Any other
 * address, or a timeout, falls back to a UDP broadcast on port 48899, and if that fails five
 * threads scan host numbers 1–255. Whichever path gets a reply to command 1B calls savewg, which
 * posts to handler so the UI thread shows the outcome. The flags ifover, iffind and finders_done
 * are shared between callbacks, threads and handlers, and are reset at the start of each step.
 */
package com.callavik.ymt;

import android.app.Activity;
import android.content.Context;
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

public class Addwg extends Activity {
	private LinearLayout addwg_gc;
	private LinearLayout addwg_ts_gc;
	private LinearLayout addwg_ts_ico_l;
	private TextView addwg_ts_title;
	private TextView addwg_ts_nr;
	private LinearLayout addwg_ts_c;
	private TextView addwg_ts_c_z;
	private LinearLayout addwg_ts_lr;
	private TextView addwg_ts_l_z;
	private TextView addwg_ts_r_z;
	private ImageView addwg_ts_ico;
	private EditText addwg_wgname;
	private TextView ssidEt;
	private EditText pwdEt;
	private CheckBox showPwd;
	private Button addwg_addbtn;

	private String ssid;
	private ImageView add_wg_black;
	private Imo_DB db;
	private DatagramSocket socket;
	private SmartLinkListener smartLinkListener;
	private SmartLinkManipulator smartLink;
	private AnimationDrawable draw = null;
	private String wg_tmp_name;
	/**
	 * Counts finder threads that scanned their whole range without a hit; handler reports a
	 * timeout when it reaches 5.
	 */
	private int finders_done = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_wg);
		// The database is created before the views because savewg and the UDP receiver use it from
		// listeners set up below.
		db = new Imo_DB(this);
		initWifiViews();
		initTipViews();
	}

	protected void initWifiViews() {
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		smartLinkListener = new SmartLinkListener();
		addwg_wgname = (EditText) findViewById(R.id.addwg_wgname);
		// Suggested name is the gateway count plus one, e.g. WGnum 2 gives "网关3"; wg_tmp_name
		// keeps it as the fallback savewg uses when the field is blank.
		addwg_wgname.setText("网关" + (Tmp_Data.WGnum + 1));
		wg_tmp_name = "网关" + (Tmp_Data.WGnum + 1);
		addwg_addbtn = (Button) findViewById(R.id.addwg_addbtn);
		ssidEt = (TextView) findViewById(R.id.add_wg_ssid);
		ssidEt.setText(ssid);
		pwdEt = (EditText) findViewById(R.id.addwg_pass);
		showPwd = (CheckBox) findViewById(R.id.addwg_ch);
		add_wg_black = (ImageView) findViewById(R.id.add_wg_black);

		// Switching the input type between visible and hidden password variants toggles masking
		// without clearing the text.
		showPwd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (showPwd.isChecked()) {
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// 返回箭头点击
		add_wg_black.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ret();
			}

		});
		
		addwg_addbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String wgname = addwg_wgname.getText().toString();
				String wgpass = pwdEt.getText().toString();
				if (wgname == null || "".equals(wgname)) {
					Toast.makeText(Addwg.this, "请输入网关名称", Toast.LENGTH_SHORT).show();
				} else if (wgpass == null || "".equals(wgpass)) {
					Toast.makeText(Addwg.this, "请输入网关密码", Toast.LENGTH_SHORT).show();
				} else {
					// ifover is cleared so the callbacks of this new run are accepted, and a fresh
					// manipulator is built for every attempt with the current SSID and password.
					ifover = false;
					Tmp_Data.Zj_Load_Canaction = false;
					smartLink = null;
					smartLink = new SmartLinkManipulator();
					smartLink.setConnection(Addwg.this, ssid, wgpass);
					smartLink.setOnConnectedListener(smartLinkListener);
					Tc_One_dd("配置中...");
					smartLink.Startconnection();
				}
			}
		});

	}

	// 连接倒计时监听
	class SmartLinkListener implements
			com.example.smartlinklib.SmartLinkManipulator.ConnectedEventListener {

		@Override
		public void onConnect(ModuleInfo module) {
			// ifover lets only the first SmartLink callback through, so a late timeout after a
			// connect, or a second connect, is ignored.
			if (!ifover) {
				ifover = true;
				StringBuffer moduleIP = new StringBuffer(module.getModuleIP()
						.getHostAddress());
				StringBuffer mac = new StringBuffer(module.getMac());
				// Inserting from the highest index down keeps the lower positions valid, so
				// "AABBCCDDEEFF" becomes "AA BB CC DD EE FF", the spaced form used by the database
				// and commands.
				mac.insert(10, " ").insert(8, " ").insert(6, " ")
						.insert(4, " ").insert(2, " ");

				smartLinkHandler.sendMessage(smartLinkHandler.obtainMessage(1,
						moduleIP + "," + mac));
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
	 * ifover guards SmartLink callbacks, iffind is volatile because finder threads poll it to stop
	 * once any of them succeeds, and ifadd records that a gateway was stored so the activity
	 * returns result code 1.
	 */
	private boolean ifover = false;
	private volatile boolean iffind = false;
	private boolean ifadd = false;
	private Handler smartLinkHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Tc_One_dd("探测中...");
			// Runs on the UI thread for both outcomes: the waiting text changes, SmartLink is
			// stopped and Tmp_Data.IfCan_Order_Fs stays false until handler restores it.
			smartLink.StopConnection();
			Tmp_Data.IfCan_Order_Fs = false;
			int inttmp = msg.what;
			String objtmp = (String) msg.obj;
			if (inttmp == 1) {// 连接成功
				String ip = objtmp.split(",")[0];
				String mac = objtmp.split(",")[1];
				finders_done = 0;
				if (ip.indexOf("192.168") >= 0) {
					Order.Write_Log(Order.getdate2() + "获得内网地址：" + ip, "Log.txt");
					int num = Integer.valueOf(ip.split("\\.")[ip.split("\\.").length - 1]);
					iffind = true;
					new findwg(mac, num, num).start();
				} else {
					try {
						// One UDP socket bound to local port 48899 is shared by sender and
						// receiver; a bind failure is only printed.
						socket = new DatagramSocket(48899);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Order.Write_Log(Order.getdate2() + "未获得内网地址，开始尝试udp广播",
							"Log.txt");
					UdpBroadcastReceiver r = new UdpBroadcastReceiver();
					r.start();
					new UdpBroadcastSender().start();
					// Kz is handed the receiver, 15000 and udpTimeoutHandler, the same handler the
					// receiver notifies when it fails.
					new Kz(r, 15000, udpTimeoutHandler);
				}
			} else if (inttmp == 2) {// 连接超时
				try {
					socket = new DatagramSocket(48899);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Order.Write_Log(Order.getdate2() + "配置超时，开始尝试udp广播",
						"Log.txt");
				UdpBroadcastReceiver r = new UdpBroadcastReceiver();
				r.start();
				new UdpBroadcastSender().start();
				new Kz(r, 15000, udpTimeoutHandler);
			}
		}
	};

	class UdpBroadcastSender extends Udp_js_TH {
		public void run() {
			byte[] data = "HF-A11ASSISTHREAD".getBytes();
			try {
				// The single probe goes out 10 s after the thread starts, while the receiver
				// started just before it is already waiting on the shared socket.
				Thread.sleep(10000);
				Order.Write_Log(Order.getdate2() + "开始发送udp广播", "Log.txt");
				InetAddress ip = InetAddress.getByName("255.255.255.255");
				DatagramPacket packet = new DatagramPacket(data, data.length,
						ip, 48899);
				socket.send(packet);
				Order.Write_Log(Order.getdate2() + "发送udp广播成功", "Log.txt");
				Log.e("ee", "以发送udp广播");
			} catch (Exception e) {
				e.printStackTrace();
				Order.Write_Log(
						Order.getdate2() + "upd广播错误：" + e.toString(), "Log.txt");
			}
		}
	}

	class UdpBroadcastReceiver extends Udp_js_TH {
		public void run() {
			try {
				DatagramPacket p;
				String str;
				Log.e("ee", "开始接收udp广播");
				Order.Write_Log(Order.getdate2() + "开始接收udp广播", "Log.txt");
				Socket socket_tcp = null;
				DataOutputStream ostream = null;
				DataInputStream istream = null;
				byte[] b = new byte[2048];
				// r is inherited from Udp_js_TH; this thread sets it false after a gateway is
				// saved.
				while (r) {
					p = new DatagramPacket(b, b.length);
					socket.receive(p);
					str = new String(b, 0, p.getLength());
					Log.e("收到", str);
					// Packets whose text equals the probe are skipped, so only device replies are
					// parsed.
					if (!str.equals("HF-A11ASSISTHREAD")) {
						// A reply is expected as "ip,mac,..." with a 12-character MAC; a reply
						// without a comma or with a shorter MAC throws outside the inner try,
						// reaching the outer catch and the subnet scan.
						String ip = str.split(",")[0];
						StringBuffer mac = new StringBuffer(str.split(",")[1]);
						mac.insert(10, " ").insert(8, " ").insert(6, " ")
								.insert(4, " ").insert(2, " ");
						// The 1B exchange runs only when db.Wg_Ifre returns false for the spaced
						// MAC.
						if (!db.Wg_Ifre(mac.toString())) {
							try {
								String status = "1B";
								String order_object = Order.getObject(status,
										mac.toString(), mac.toString(), null,
										null, true);
								byte[] data = Order.getObject(order_object);
								socket_tcp = new Socket();
								SocketAddress remoteAddr = new InetSocketAddress(
										ip, 8899);
								socket_tcp.setSoTimeout(Tmp_Data.Max_W);
								// Max_W bounds both the connect and each read, so a silent device
								// ends in the catch rather than blocking.
								socket_tcp.connect(remoteAddr, Tmp_Data.Max_W);

								ostream = new DataOutputStream(socket_tcp
										.getOutputStream());
								istream = new DataInputStream(socket_tcp
										.getInputStream());
								ostream.write(data);
								ostream.flush();
								Log.e("往" + ip + "发送命令" + status, order_object);
								// The reply length for 1B is fixed by Order.getreturnlenght, and
								// readFully blocks until exactly that many bytes arrive or the
								// read fails.
								byte[] result = new byte[Order.getreturnlenght(status)];
								Order.Write_Log(
										Order.getdate2() + "往" + ip
												+ "发送命令：" + status + "发送的数据为:"
												+ order_object, "Log.txt");
								istream.readFully(result);
								String returnorder = Hex.bytesToHexString(result);
								Order.Write_Log(
										Order.getdate2() + ":" + ip + "处理命令"
												+ status + "后返回的是："
												+ returnorder, "Log.txt");
								Log.e("找到了", ip + ":" + returnorder);
								String[] tmparr = returnorder.split(" ");
								Log.e("虚拟mac是", mac.toString());
								// The hex string is space-separated, one token per byte; tokens 4
								// to 9 are the six bytes of the real MAC, sent to savewg with the
								// spaced MAC from the broadcast.
								String zmac = tmparr[4] + " " + tmparr[5]
										+ " " + tmparr[6] + " " + tmparr[7]
										+ " " + tmparr[8] + " " + tmparr[9];
								Log.e("真实的mac是", zmac);
								iffind = false;
								savewg(zmac, mac.toString(), ip);
								// 停止接收
								r = false;
							} catch (Exception e) {
								Order.Write_Log(
										Order.getdate2() + "upd广播接收后处理信息时出错："
												+ e.toString(), "Log.txt");
							} finally {
								try {
									istream.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								try {
									ostream.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								try {
									socket_tcp.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								try {
									// The UDP socket is closed after every reply handled, whether
									// or not it succeeded; if r is still true, the next receive
									// throws into the outer catch, which starts the subnet scan.
									socket.close();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

						}
					}
				}

			} catch (Exception e) {
				Order.Write_Log(Order.getdate2() + "upd广播接收错误："
						+ e.toString(), "Log.txt");
				e.printStackTrace();
				// Any failure of the receive loop is reported as message 1, which starts the
				// five-thread scan.
				udpTimeoutHandler
						.sendMessage(udpTimeoutHandler.obtainMessage(1));
			}
		}
	}

	private Handler udpTimeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int inttmp = msg.what;
			if (inttmp == 1) {
				try {
					socket.close();
				} catch (Exception e) {

				}
				// The MAC from Tmp_Data.GetXnMac is used in the 1B command, because no reply
				// supplied one.
				String xnmac = Tmp_Data.GetXnMac();
				Log.e("e", "udp超时，转到5线程探测");
				Order.Write_Log(
						Order.getdate2() + "upd广播接收失败，转为5线程探测，获得的虚拟mac码是" + xnmac, "Log.txt");
				iffind = true;
				finders_done = 0;
				// Five ranges together cover host numbers 1 to 255; finders_done is reset first so
				// the five end-of-range reports can be counted.
				new findwg(xnmac, 1, 50).start();
				new findwg(xnmac, 51, 100).start();
				new findwg(xnmac, 101, 150).start();
				new findwg(xnmac, 151, 200).start();
				new findwg(xnmac, 201, 255).start();
			}
		}
	};

	class findwg extends Thread {
		private String mac = "";
		private String iphead = "";
		private int minip;
		private int maxip;

		public findwg(String mac, int min, int max) {
			this.mac = mac;
			// The local address prefix is read once per thread, and each host number is appended
			// to it as text.
			iphead = Order.getLocalIpAdd();
			this.minip = min;
			this.maxip = max;
		}

		public void run() {
			super.run();
			try {
				// Every finder waits 10 s before its first probe.
				Thread.sleep(10000);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			Socket socket = null;
			DataInputStream istream = null;
			DataOutputStream ostream = null;
			int i = minip;
			for (; i <= maxip; i++) {
				// Checked before each address so that, once any thread saves a gateway, the others
				// stop at their next step.
				if (!iffind)
					break;
				String zip = iphead + i;
				try {
					Log.e("开始找", "开始探测" + zip);
					String status = "1B";
					String order_object = Order.getObject(status, mac, mac,
							null, null, true);
					byte[] b = Order.getObject(order_object);
					socket = new Socket();
					SocketAddress remoteAddr = new InetSocketAddress(zip, 8899);
					socket.setSoTimeout(Tmp_Data.Max_W);
					socket.connect(remoteAddr, Tmp_Data.Max_W);
					ostream = new DataOutputStream(socket.getOutputStream());
					istream = new DataInputStream(socket.getInputStream());
					ostream.write(b);
					ostream.flush();
					// The same buffer variable is reused for the fixed-length reply, and bytes 4
					// to 9 of it form the real MAC.
					b = new byte[Order.getreturnlenght(status)];
					Order.Write_Log(Order.getdate2() + "往" + zip + "发送命令："
							+ status + "发送的数据为:" + order_object, "Log.txt");
					istream.readFully(b);
					String returnorder = Hex.bytesToHexString(b);
					Order.Write_Log(Order.getdate2() + ":" + zip + "处理命令"
							+ status + "后返回的是：" + returnorder, "Log.txt");
					String[] tmparr = returnorder.split(" ");
					String zmac = tmparr[4] + " " + tmparr[5] + " " + tmparr[6]
							+ " " + tmparr[7] + " " + tmparr[8] + " "
							+ tmparr[9];
					iffind = false;
					savewg(zmac, mac, zip);
				} catch (Exception e) {
					Order.Write_Log(
							Order.getdate2() + ":" + zip + "处理命令" + "1B" + "失败，原因是："
									+ e.toString() + ",开始二次发送", "Log.txt");
					String status = "1B";
					String order_object = Order.getObject(status, mac, mac,
							null, null, true);
					byte[] b = Order.getObject(order_object);
					// The retry reuses this iteration's streams; when the connection itself
					// failed, ostream is null or one closed in an earlier iteration, so the write
					// throws into the inner catch.
					try {
						ostream.write(b);
						ostream.flush();
						b = new byte[Order.getreturnlenght(status)];
						istream.readFully(b);
						String returnorder = Hex.bytesToHexString(b);
						Order.Write_Log(Order.getdate2() + ":" + zip + "处理命令"
								+ status + "后返回的是：" + returnorder, "Log.txt");
						String[] tmparr = returnorder.split(" ");
						String zmac = tmparr[4] + " " + tmparr[5] + " "
								+ tmparr[6] + " " + tmparr[7] + " " + tmparr[8]
								+ " " + tmparr[9];
						iffind = false;
						savewg(zmac, mac, zip);
					} catch (Exception ee) {
						Order.Write_Log(
								Order.getdate2() + ":" + zip + "处理命令" + "1B"
										+ "失败，原因是：" + ee.toString(), "Log.txt");
						Log.e("查找网关线程错误", ee.toString());
						// In single-address mode the first failed host is the only candidate, so
						// failure is reported at once.
						if (minip == maxip) {
							handler.sendMessage(handler.obtainMessage(2));
						}
					}

				} finally {
					try {
						istream.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						ostream.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						socket.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			// After a full range, i is maxip + 1, e.g. 101 for 51–100, so message 3 is sent; a
			// thread that broke early because another succeeded sends nothing.
			if (iffind && minip == maxip) {
				handler.sendMessage(handler.obtainMessage(2));
			} else if (i >= maxip) {
				handler.sendMessage(handler.obtainMessage(3));
			}
		}

	}

	/**
	 * Runs on a receiver or finder thread and reports only through handler, so all dialog changes
	 * happen on the UI thread.
	 */
	private void savewg(String thezmac, String themac, String ip) {
		String zmac = thezmac.toUpperCase();
		String mac = themac.toUpperCase();
		this.ifover = false;
		this.iffind = false;
		Tmp_Data.IfCan_Order_Fs = true;
		String defaultpass = Tmp_Data.GetWgPass();
		String zb = addwg_wgname.getText().toString();
		// A blank or space-only name falls back to the suggested name.
		if (zb == null || "".equals(zb.trim())) {
			zb = wg_tmp_name;
		}
		// Command 11 is sent with the default password, and only a reply of "00" lets the gateway
		// be stored.
		String endpass = Order.Object_fs(ip, "11", zmac, mac, defaultpass, null);
		if ("00".equals(endpass)) {
			if (db.Add_WG(zmac, mac, zb, ip, defaultpass, "1",
					String.valueOf(R.drawable.wico1))) {
				// 往temp中添加
				Tmp_Data.AddWG(zmac, mac, ip, defaultpass, zb, "1",
						String.valueOf(R.drawable.wico1));
				// Command 02 is sent after the gateway is stored in the database and Tmp_Data; its
				// result is not checked before success is reported.
				Order.Object_fs(ip, "02", zmac, mac, defaultpass, null);
				handler.sendMessage(handler.obtainMessage(1));
			} else {
				handler.sendMessage(handler.obtainMessage(2));
			}
		} else {
			handler.sendMessage(handler.obtainMessage(2));
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int inttmp = msg.what;
			// Every result restores the two Tmp_Data flags cleared when configuration started.
			Tmp_Data.IfCan_Order_Fs = true;
			Tmp_Data.Zj_Load_Canaction = true;
			if (inttmp == 1) {
				ifadd = true;
				ifover = false;
				Ts_true();
			} else if (inttmp == 2) {
				ifover = false;
				Tc_One(true, "配置失败", null, R.drawable.ts_err);
			} else if (inttmp == 3) {
				finders_done++;
				// All five range threads must finish before a timeout is shown, and only if no
				// thread found the gateway meanwhile.
				if (finders_done == 5) {
					if (iffind) {
						Tc_One(true, "配置超时", null, R.drawable.ts_err);
					}
				}
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is always consumed; ret decides whether the activity actually closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void initTipViews() {

		addwg_gc = (LinearLayout) findViewById(R.id.addwg_gc);
		// Giving the overlay a click listener makes it clickable, so taps on it are consumed
		// instead of reaching the form underneath.
		addwg_gc.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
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
			public void onClick(View arg0) {
				// The left button restarts with a fresh suggested name, since a successful save
				// has raised the gateway count.
				addwg_wgname.setText("网关" + (Tmp_Data.WGnum + 1));
				wg_tmp_name = "网关" + (Tmp_Data.WGnum + 1);
				addwg_gc.setVisibility(View.GONE);
				addwg_ts_gc.setVisibility(View.GONE);
			}
		});

		addwg_ts_c.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				addwg_gc.setVisibility(View.GONE);
				addwg_ts_gc.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the one-button result dialog, stopping any running wait animation first; the icon row
	 * appears only when isico is true.
	 */
	private void Tc_One(boolean isico, String zt, String nr, int icoid) {
		if (draw != null) {
			draw.stop();
		}
		addwg_ts_lr.setVisibility(View.GONE);
		addwg_ts_c.setVisibility(View.VISIBLE);
		addwg_ts_c_z.setVisibility(View.VISIBLE);
		if (isico) {
			addwg_ts_ico_l.setVisibility(View.VISIBLE);
			addwg_ts_ico.setImageResource(icoid);
		} else {
			addwg_ts_ico_l.setVisibility(View.GONE);
		}
		addwg_ts_title.setText(zt);
		addwg_ts_nr.setText(nr);
		addwg_gc.setVisibility(View.VISIBLE);
		addwg_ts_gc.setVisibility(View.VISIBLE);
	}

	private void Tc_One_dd(String zt) {
		if (draw != null) {
			draw.stop();
		}
		addwg_ts_ico_l.setVisibility(View.VISIBLE);
		addwg_ts_lr.setVisibility(View.GONE);
		addwg_ts_c.setVisibility(View.VISIBLE);
		// The wait dialog hides the centre text, so it cannot be dismissed while a step is
		// running.
		addwg_ts_c_z.setVisibility(View.GONE);
		addwg_ts_ico.setImageResource(R.drawable.waiting);
		// The cast needs R.drawable.waiting to be an animation drawable; keeping it in draw lets
		// the other dialog methods stop it.
		draw = (AnimationDrawable) addwg_ts_ico.getDrawable();
		draw.start();
		addwg_ts_title.setText(zt);
		addwg_ts_nr.setText(null);
		addwg_gc.setVisibility(View.VISIBLE);
		addwg_ts_gc.setVisibility(View.VISIBLE);
	}

	private void Ts_true() {
		if (draw != null) {
			draw.stop();
		}
		addwg_ts_lr.setVisibility(View.VISIBLE);
		addwg_ts_c.setVisibility(View.GONE);
		addwg_ts_l_z.setVisibility(View.VISIBLE);
		addwg_ts_r_z.setVisibility(View.VISIBLE);
		addwg_ts_l_z.setText("继续配置网关");
		addwg_ts_r_z.setText("关闭");
		addwg_ts_title.setText("配置成功!");
		addwg_ts_nr.setText(null);
		addwg_ts_ico_l.setVisibility(View.VISIBLE);
		addwg_ts_ico.setImageResource(R.drawable.ts_ok);
		addwg_gc.setVisibility(View.VISIBLE);
		addwg_ts_gc.setVisibility(View.VISIBLE);
		// The close button sets result 1 when a gateway was stored, so the caller can refresh its
		// list.
		addwg_ts_r_z.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (ifadd) {
					Intent intent = new Intent();
					Addwg.this.setResult(1, intent);
				}
				finish();
			}
		});
	}

	private void ret() {
		// While any dialog overlay is visible, back does nothing; the activity closes only from
		// the form.
		if (addwg_gc.getVisibility() == View.GONE) {
			if (ifadd) {
				Intent intent = new Intent();
				Addwg.this.setResult(1, intent);
			}
			finish();
		}

	}
}
