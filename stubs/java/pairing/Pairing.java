package pairing;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Wi-Fi pairing exchange that both pairing libraries (SmartLink, SmartConfig)
 * perform with a gateway module: the router's name and password go out by UDP broadcast to the
 * pairing port, and a module that took them answers "ip,MAC" (MAC as 12 hex digits).
 */
public class Pairing {

	/** UDP port the gateway stand-in listens on for pairing. */
	public static final int PORT = 49000;

	/** Keeps broadcasting until a module answers; null when none does within timeoutMs. */
	public static String pair(String ssid, String password, int timeoutMs) {
		byte[] data = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
		long end = System.currentTimeMillis() + timeoutMs;
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(true);
			InetAddress all = InetAddress.getByName("255.255.255.255");
			byte[] buf = new byte[256];
			while (System.currentTimeMillis() < end) {
				try {
					socket.send(new DatagramPacket(data, data.length, all, PORT));
				} catch (Exception e) {
					// no route yet: try again until the time is up
				}
				socket.setSoTimeout(500);
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					String reply = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).trim();
					if (reply.matches("[0-9.]+,[0-9A-Fa-f]{12}")) {
						return reply;
					}
				} catch (SocketTimeoutException e) {
					// no answer yet
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
