/*
 * Receives UDP replies on the caller's socket. Each reply other than the fixed probe text is read
 * as "ip,mac"; the mac is split into spaced byte pairs and stored with the ip. Distinct macs that
 * pass Wg_Ifre are counted, and once the count equals Tmp_Data.WGnum it sends message 2, closes
 * the socket and stops.
 */
package com.callavik.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Order;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 接收udp广播
 * 
 */
public class WG_chs_udp_js extends Udp_js_TH {
	private DatagramSocket socket;
	private Handler handler;
	private int clin = 0;//已收到的新网关数量，达到Tmp_Data.WGnum时结束接收
	private String tmp = "";//用来保存收到的mac地址
	private Context context;
	private Imo_DB db;

	public WG_chs_udp_js(Context context, Handler handler, DatagramSocket socket) {
		this.context = context;
		this.handler = handler;
		this.socket = socket;
		db = new Imo_DB(context);
	}

	@Override
	public void run() {
		db.getWGlist();
		// One buffer is reused for every packet; only packet.getLength bytes of it are decoded
		// each time.
		byte[] ss = new byte[2048];
		Log.e("开始接收udp广播", "开始接收udp广播");
		while (r) {
			try {
				DatagramPacket packet = new DatagramPacket(ss, ss.length);
				socket.receive(packet);
				String result = new String(ss, 0, packet.getLength());
				if (!result.equals("HF-A11ASSISTHREAD")) {
					String ip = result.split(",")[0];
					StringBuffer mac = new StringBuffer(result.split(",")[1]);
					// Inserting from the highest offset down keeps the lower offsets valid, so
					// "AABBCCDDEEFF" becomes "AA BB CC DD EE FF".
					mac.insert(10, " ").insert(8, " ").insert(6, " ")
							.insert(4, " ").insert(2, " ");
					Log.e("udp得到的ip", ip);
					Log.e("udp得到的mac", mac.toString());
					db.Edit_WG_IP(mac.toString(), ip);
					Order.Write_Log(Order.getdate2() + "upd接收到ip=" + ip + "，mac="
							+ mac, "Log.txt");
					// tmp holds the macs already seen, joined by commas, so a repeated reply from
					// one gateway is counted once.
					if (tmp.indexOf(mac.toString()) < 0
							&& db.Wg_Ifre(mac.toString())) {//未记录过且Wg_Ifre通过的mac才计数
						tmp = tmp + "," + mac.toString();
						clin++;
					}
				}
				// Checked after every packet, ignored ones included; with WGnum at zero the first
				// packet never matches, since clin starts at zero.
				if (clin == Tmp_Data.WGnum) {
					handler.sendMessage(handler.obtainMessage(2));
					socket.close();
					r = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Order.Write_Log(Order.getdate2() + "upd广播接收错误："
						+ e.toString(), "Log.txt");
			}
		}
	}
}
