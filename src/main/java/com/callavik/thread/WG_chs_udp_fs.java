package com.callavik.thread;

import android.util.Log;

import com.callavik.order.Order;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 发送udp广播
 * 
 */
public class WG_chs_udp_fs extends Thread {
	private DatagramSocket socket;

	public WG_chs_udp_fs(DatagramSocket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		super.run();
		Log.e("开始发送udp广播", "开始发送udp广播");
		// The payload matches the text that WG_chs_udp_js ignores, so this broadcast's own echo is
		// never treated as a gateway reply.
		byte[] send = new String("HF-A11ASSISTHREAD").getBytes();
		try {
			sleep(200);
			InetAddress ipAddress = InetAddress.getByName("255.255.255.255");
			DatagramPacket sendPacket = new DatagramPacket(send, send.length,
					ipAddress, 48899);
			socket.send(sendPacket);
			Log.e("发送广播结束", "发送广播结束");
			Order.Write_Log(Order.getdate2() + "upd广播发送成功", "Log.txt");
		} catch (Exception e) {
			e.printStackTrace();
			Order.Write_Log(Order.getdate2() + "upd广播错误：" + e.toString(), "Log.txt");
		}
	}
}
