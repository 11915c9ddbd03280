/*
 * Checks each stored gateway over TCP port 8899. It sends a "1B" command built from the second mac
 * field, reads a fixed-length reply and compares bytes 4 to 9 of the reply with the stored mac. A
 * match sends the gateway a "02" command. A mismatch or failure starts five find_ip threads that
 * scan the local subnet in parallel, and run waits on their shared thread group before moving on.
 * Progress text goes out as message 2, and message 1 follows when every gateway is done.
 */
package com.callavik.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.callavik.data.Tmp_Data;
import com.callavik.db.Imo_DB;
import com.callavik.order.Hex;
import com.callavik.order.Order;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 探测网关是否可用
 */
public class WG_chs extends Thread {
	private Context context;
	private Handler handler;
	private Imo_DB db;
	public boolean r = true;
	private ThreadGroup startWGSer;
	/**
	 * volatile because the scanner threads loop on it and the one that finds the gateway clears
	 * it, which stops the others and ends run's wait.
	 */
	private volatile boolean iffind = false;//是否需要遍历查找网关
	
	public WG_chs(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		db = new Imo_DB(context);
	}

	@Override
	public void run() {
		// Fills Tmp_Data.WGmacList, which the loop below reads.
		db.getWGlist();//查询mac地址和ip地址
		Socket socket = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		// Clearing r stops the checks after the current gateway.
		for (int i = 0; i < Tmp_Data.WGmacList.size() && r; i++) {
			iffind = false;
			String[] tmpstring = Tmp_Data.WGmacList.get(i).split(",");
			String mac = tmpstring[0]; //mac地址
			String mac2 = tmpstring[1];//mac地址
			String ip = tmpstring[2];//ip地址
			String obj = Order.getObject("1B", mac2, mac2, null, null, false);
			handler.sendMessage(handler.obtainMessage(2, "开始探测" + ip));
			try {
				byte[] cmd = Order.getObject(obj);
				socket = new Socket();
				SocketAddress remoteAddr = new InetSocketAddress(ip, 8899);
				socket.setSoTimeout(Tmp_Data.Max_W);
				socket.connect(remoteAddr, Tmp_Data.Max_W);
				dos = new DataOutputStream(socket.getOutputStream());
				dis = new DataInputStream(socket.getInputStream());
				dos.write(cmd);
				dos.flush();

				// readFully blocks until the whole reply length has arrived, or throws on a
				// timeout or closed stream; that lands in the catch and triggers a scan.
				byte[] b = new byte[Order.getreturnlenght("1B")];
				dis.readFully(b);
				String ss = Hex.bytesToHexString(b);
				String[] tmparr = ss.split(" ");
				// Hex tokens 4 to 9 joined by spaces form a mac in the stored layout, and the
				// comparison ignores case.
				String zmac = tmparr[4] + " " + tmparr[5] + " " + tmparr[6]
						+ " " + tmparr[7] + " " + tmparr[8] + " " + tmparr[9];
				if (zmac.equalsIgnoreCase(mac)) {
					// 正确
					Log.e(ip, "正确");
					Order.Object_fs(tmpstring[2], "02", tmpstring[0],
							tmpstring[1], null, null);
					// continue skips the scan and the wait below, but the finally block still
					// closes the streams first.
					continue;
				} else {
					// The mac that answered is stored with this ip; the scan that follows still
					// searches for the expected mac.
					db.Edit_WG_IP(zmac, ip);
					iffind = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("初始化网关错误...", e.toString());
				iffind = true;
			} finally {
				// The streams and socket can still be null when the connect failed; the empty
				// catches absorb that.
				try {
					dis.close();
				} catch (Exception e) {
				}
				try {
					dos.close();
				} catch (Exception e) {
				}
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
			if (iffind && r) {
				handler.sendMessage(handler.obtainMessage(2, "探测" + ip
						+ "失败，开始遍历"));
				// A fresh group per gateway makes activeCount count only this gateway's scanners.
				// The ranges 1-50 through 201-255 cover host numbers 1 to 255.
				startWGSer = new ThreadGroup("My Group");
				new find_ip(mac, mac2, 1, 50, handler, startWGSer).start();
				new find_ip(mac, mac2, 51, 100, handler, startWGSer).start();
				new find_ip(mac, mac2, 101, 150, handler, startWGSer).start();
				new find_ip(mac, mac2, 151, 200, handler, startWGSer).start();
				new find_ip(mac, mac2, 201, 255, handler, startWGSer).start();
			}
			// Polls every half second until a scanner clears iffind or every scanner thread has
			// ended.
			while (iffind && r) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (startWGSer.activeCount() == 0)
					iffind = false;
			}
			if (!r && startWGSer != null && startWGSer.activeCount() > 0)
				iffind = false;
		}
		handler.sendMessage(handler.obtainMessage(1));
	}

	/**
	 * Scans host numbers 0 to 255 on the calling thread with the same probe as find_ip, stopping
	 * early once iffind is false. On a match it stores the ip, sends "02" and returns true.
	 */
	private boolean find(String mac, String mac2) {
		Socket socket = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		String ip;
		for (int i = 0; i <= 255 && iffind; i++) {
			ip = Order.getLocalIpAdd() + i;
			handler.sendMessage(handler.obtainMessage(2, "遍历" + ip));
			try {
				String obj = Order.getObject("1B", mac2, mac2, null, null, false);
				byte[] cmd = Order.getObject(obj);
				socket = new Socket();
				SocketAddress remoteAddr = new InetSocketAddress(ip, 8899);
				socket.setSoTimeout(Tmp_Data.Max_W);
				socket.connect(remoteAddr, Tmp_Data.Max_W);
				dos = new DataOutputStream(socket.getOutputStream());
				dis = new DataInputStream(socket.getInputStream());
				dos.write(cmd);
				dos.flush();

				// 返回数据区
				byte[] b = new byte[Order.getreturnlenght("1B")];
				dis.readFully(b);
				String ss = Hex.bytesToHexString(b);
				String[] tmparr = ss.split(" ");
				String zmac = tmparr[4] + " " + tmparr[5] + " " + tmparr[6]
						+ " " + tmparr[7] + " " + tmparr[8] + " " + tmparr[9];
				if (zmac.equalsIgnoreCase(mac)) {
					db.Edit_WG_IP(mac, ip);
					Order.Object_fs(ip, "02", mac, mac2, null, null);
					return true;
				}
			} catch (Exception e) {
			} finally {
				try {
					dis.close();
				} catch (Exception e) {
				}
				try {
					dos.close();
				} catch (Exception e) {
				}
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}

		return false;
	}

	/**
	 * Probes one range of host numbers; the group passed in lets run count the scanners still
	 * alive.
	 */
	class find_ip extends Thread {
		private String mac;
		private String mac2;
		private Handler handler;
		private String localIp;
		private int minip;
		private int maxip;

		public find_ip(String mac, String mac2, int minip, int maxip,
				Handler handler, ThreadGroup g) {
			super(g, "");//将子线程放到主线程的线程组中，用于主线程判断子线程是否结束
			this.mac = mac;
			this.mac2 = mac2;
			// The host number is appended directly to this prefix to form each address.
			this.localIp = Order.getLocalIpAdd();
			this.minip = minip;
			this.maxip = maxip;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			Socket socket = null;
			DataOutputStream dos = null;
			DataInputStream dis = null;
			String ip;
			// Each probe may wait up to Tmp_Data.Max_W to connect and again to read, so a silent
			// range of 50 hosts can take about 50 timeouts.
			for (int i = minip; i <= maxip && iffind; i++) {
				ip = localIp + i;
				handler.sendMessage(handler.obtainMessage(2, "遍历" + ip));
				try {
					String obj = Order.getObject("1B", mac2, mac2, null, null, false);
					byte[] cmd = Order.getObject(obj);
					socket = new Socket();
					SocketAddress remoteAddr = new InetSocketAddress(ip, 8899);
					socket.setSoTimeout(Tmp_Data.Max_W);
					socket.connect(remoteAddr, Tmp_Data.Max_W);
					dos = new DataOutputStream(socket.getOutputStream());
					dis = new DataInputStream(socket.getInputStream());
					dos.write(cmd);
					dos.flush();

					// 返回数据区
					byte[] b = new byte[Order.getreturnlenght("1B")];
					dis.readFully(b);
					String ss = Hex.bytesToHexString(b);
					String[] tmparr = ss.split(" ");
					String zmac = tmparr[4] + " " + tmparr[5] + " " + tmparr[6]
							+ " " + tmparr[7] + " " + tmparr[8] + " "
							+ tmparr[9];
					if (zmac.equalsIgnoreCase(mac)) {
						db.Edit_WG_IP(mac, ip);
						Order.Object_fs(ip, "02", mac, mac2, null, null);
						// Clearing the shared flag ends this loop, makes the other scanners stop
						// after their current host, and releases run's wait.
						iffind = false;
					}

				} catch (Exception e) {
				} finally {
					try {
						dis.close();
					} catch (Exception e) {
					}
					try {
						dos.close();
					} catch (Exception e) {
					}
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
