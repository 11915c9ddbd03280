import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for a Wi-Fi smart-socket gateway (a device, not rebuilt): run with
 * {@code java stubs/gateway/Gateway.java <MAC as 12 hex digits> <its IP>}.
 * TCP 8899 on its IP answers the app's commands; UDP 48899 answers the discovery text with
 * "ip,MAC"; UDP 49000 takes a pairing's router name and password and answers "ip,MAC". Only the
 * first gateway on a host gets the two UDP ports. All state is in memory.
 */
public class Gateway {
	static int[] mac = new int[6];
	static int[] mac2;
	static int[] pass = new int[3];
	static String ip;
	static String clock = "";
	static String ssid = "", routerPass = "";
	static final Port[] ports = new Port[31];

	static class Port {
		boolean prepared, paired, on;
		long onSince;
		double kwh;
		long minutes, minuteStart;
		final List<int[]> timers = new ArrayList<>();

		double watts() {
			return on ? 1000.0 : 0.0;
		}

		/** Adds the energy used since the last reading (a 1000 W load while on). */
		void meter() {
			long now = System.currentTimeMillis();
			if (on) {
				kwh += watts() * (now - onSince) / 3_600_000_000.0;
				onSince = now;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		for (int i = 0; i < 6; i++) {
			mac[i] = Integer.parseInt(args[0].substring(2 * i, 2 * i + 2), 16);
		}
		mac2 = mac.clone();
		ip = args[1];
		for (int i = 1; i <= 30; i++) {
			ports[i] = new Port();
		}
		udp(48899);
		udp(49000);
		ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName(ip), 8899));
		System.out.println("ready " + ip);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static String macText() {
		StringBuilder sb = new StringBuilder();
		for (int b : mac) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	static void udp(int port) {
		DatagramSocket socket;
		try {
			socket = new DatagramSocket(port);
		} catch (Exception e) {
			System.out.println("UDP " + port + " is taken; this gateway answers TCP only");
			return;
		}
		new Thread(() -> {
			byte[] buf = new byte[512];
			while (true) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					String text = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
					if (port == 49000) {
						String[] sp = text.split("\n", 2);
						synchronized (Gateway.class) {
							ssid = sp[0];
							routerPass = sp.length > 1 ? sp[1] : "";
						}
						System.out.println("joined router " + ssid);
					} else if (!"HF-A11ASSISTHREAD".equals(text)) {
						continue;
					}
					byte[] answer = (ip + "," + macText()).getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	static void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(10000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true) {
				int[] head = new int[3];
				for (int i = 0; i < 3; i++) {
					head[i] = in.read();
					if (head[i] < 0) {
						return;
					}
				}
				int[] req = new int[head[2] + 1];
				System.arraycopy(head, 0, req, 0, 3);
				for (int i = 3; i < req.length; i++) {
					req[i] = in.read();
					if (req[i] < 0) {
						return;
					}
				}
				byte[] reply;
				synchronized (Gateway.class) {
					reply = handle(req);
				}
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
			// the app closes each connection after its reply
		}
	}

	static int crc(int[] key, int[] data, int n) {
		int crc = 0;
		int[] all = new int[key.length + n];
		System.arraycopy(key, 0, all, 0, key.length);
		System.arraycopy(data, 0, all, key.length, n);
		for (int b : all) {
			crc ^= b << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xffff;
		}
		return crc;
	}

	/** Two decimal digits in one byte: 45 becomes 0x45. */
	static int bcd(long v) {
		return (int) ((v / 10 % 10) << 4 | (v % 10));
	}

	/** Request: serial(2) length(1) command(1) mac(6) payload crc(2). */
	static byte[] handle(int[] req) {
		int cmd = req[3];
		int[] payload = Arrays.copyOfRange(req, 10, req.length - 2);
		boolean carriesKey = cmd == 0x1B || cmd == 0x11;
		int[] key = carriesKey && payload.length >= 6 ? Arrays.copyOf(payload, 6) : mac2;
		int sent = req[req.length - 2] << 8 | req[req.length - 1];
		int[] body;
		switch (cmd) {
			case 0x1B: body = new int[6]; break;
			case 0x03: body = new int[32]; break;
			case 0x0A: body = new int[8]; break;
			case 0x0F: body = new int[141]; break;
			case 0x1C: body = new int[11]; break;
			default: body = new int[1];
		}
		body[0] = 0x01;
		if (crc(key, req, req.length - 2) == sent) {
			body[0] = command(cmd, payload, body);
		} else {
			System.out.println("bad CRC for command " + Integer.toHexString(cmd));
		}
		int[] rep = new int[12 + body.length];
		rep[0] = req[0];
		rep[1] = req[1];
		rep[2] = rep.length - 1;
		rep[3] = cmd;
		System.arraycopy(mac, 0, rep, 4, 6);
		System.arraycopy(body, 0, rep, 10, body.length);
		int c = crc(mac2, rep, rep.length - 2);
		rep[rep.length - 2] = c >> 8;
		rep[rep.length - 1] = c & 0xff;
		byte[] out = new byte[rep.length];
		for (int i = 0; i < rep.length; i++) {
			out[i] = (byte) rep[i];
		}
		return out;
	}

	static Port port(int n) {
		return n >= 1 && n <= 30 ? ports[n] : null;
	}

	/** Fills the reply body after the result byte and gives the result: 0 done, else refused. */
	static int command(int cmd, int[] p, int[] body) {
		switch (cmd) {
			case 0x1B:
				return 0;
			case 0x11:
				mac2 = Arrays.copyOf(p, 6);
				pass = Arrays.copyOfRange(p, 6, 9);
				return 0;
			case 0x02:
				clock = String.format("%02x%02x-%02x-%02x %02x:%02x:%02x day %02x", p[0], p[1], p[2], p[3],
						p[5], p[6], p[7], p[4]);
				return 0;
			case 0x03:
				body[1] = 0x01;
				for (int i = 1; i <= 30; i++) {
					Port port = ports[i];
					body[1 + i] = port.prepared && port.paired ? (port.on ? 0x00 : 0x01) : 0xff;
				}
				return 0;
			case 0x09: {
				Port port = port(p[0] & 0x3f);
				if (port == null) {
					return 2;
				}
				if ((p[0] & 0x80) != 0) {
					port.prepared = true;
				} else {
					ports[p[0] & 0x3f] = new Port();
				}
				return 0;
			}
			case 0x0A: {
				Port port = port(p[0]);
				if (port == null || !port.prepared) {
					return 2;
				}
				port.paired = true;
				return 0;
			}
			case 0x0B: {
				Port port = port(p[0] & 0x3f);
				if (port == null || !port.paired) {
					return 2;
				}
				port.meter();
				boolean on = (p[0] & 0x80) != 0;
				if (on && !port.on) {
					port.onSince = System.currentTimeMillis();
					if (port.minuteStart == 0) {
						port.minuteStart = port.onSince;
					}
				}
				port.on = on;
				return 0;
			}
			case 0x0D: {
				Port port = port(p[0]);
				if (port == null || !port.paired) {
					return 2;
				}
				if (port.timers.size() >= 20) {
					return 3;
				}
				port.timers.add(Arrays.copyOfRange(p, 1, 8));
				return 0;
			}
			case 0x0E: {
				Port port = port(p[0]);
				if (port == null) {
					return 2;
				}
				int[] gone = Arrays.copyOfRange(p, 1, 8);
				for (int i = 0; i < port.timers.size(); i++) {
					if (Arrays.equals(port.timers.get(i), gone)) {
						port.timers.remove(i);
						return 0;
					}
				}
				return 4;
			}
			case 0x0F: {
				Port port = port(p[0]);
				if (port == null) {
					return 2;
				}
				for (int i = 0; i < port.timers.size(); i++) {
					System.arraycopy(port.timers.get(i), 0, body, 1 + 7 * i, 7);
				}
				return 0;
			}
			case 0x1C: {
				Port port = port(p[0]);
				if (port == null || !port.paired) {
					return 2;
				}
				port.meter();
				long e = Math.round(port.kwh * 100);
				long w = Math.round(port.watts() * 100);
				long m = port.minuteStart == 0 ? 0 : (System.currentTimeMillis() - port.minuteStart) / 60000;
				int[] digits = {bcd(e / 10000), bcd(e / 100), bcd(e), bcd(w / 10000), bcd(w / 100), bcd(w),
						bcd(m / 1000000), bcd(m / 10000), bcd(m / 100), bcd(m)};
				System.arraycopy(digits, 0, body, 1, 10);
				return 0;
			}
			default:
				return 1;
		}
	}
}
