/*
 * Stand-in for the smart plugs themselves (a device, not to be had here). It runs one or more
 * plugs on this machine, each answering the LAN search of the IOTC library stand-in
 * (stubs/com/tutk/IOTC) on UDP port iotc.lan.port (default 38600), and each taking sessions on a
 * TCP port of its own, where it reads the commands that CommApis sends over RDT and answers them
 * from its own state in the byte layout that CommApis's readers parse.
 *
 *   java -cp target/classes plug.PlugStandIn --uid UID [--name N] [--type SPM|SPO] [--volts V]
 *        [--watts LOAD] [--ssid OWN_SSID] [--sees "ssid,SEC/ENC" | --sees "ssid,NONE"]... [--uid ...]
 *
 * Each --uid starts another plug; --watts is the load drawn while the plug is on.
 */
package plug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlugStandIn {
	static final String LEAD = "STTP";

	public final List<Plug> plugs = new ArrayList<Plug>();
	private final DatagramSocket lan;

	public static void main(String[] args) throws IOException, InterruptedException {
		PlugStandIn standIn = start(args);
		for (Plug plug : standIn.plugs) {
			System.out.println("plug " + plug.uid + " (" + plug.name + ") answers on session port "
					+ plug.server.getLocalPort());
		}
		Thread.currentThread().join(); // the plugs' threads are daemons: answer until stopped (Ctrl-C)
	}

	public static PlugStandIn start(String... args) throws IOException {
		return new PlugStandIn(args);
	}

	private PlugStandIn(String[] args) throws IOException {
		Plug plug = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			if (args[i].equals("--uid")) {
				plug = new Plug(value);
				plugs.add(plug);
			} else if (plug == null) {
				throw new IllegalArgumentException("--uid must come first");
			} else if (args[i].equals("--name")) {
				plug.name = value;
			} else if (args[i].equals("--type")) {
				plug.type = value.equals("SPO") ? '\1' : '\2';
			} else if (args[i].equals("--volts")) {
				plug.volts = Double.parseDouble(value);
			} else if (args[i].equals("--watts")) {
				plug.watts = Double.parseDouble(value);
			} else if (args[i].equals("--ssid")) {
				plug.ownSsid = value;
			} else if (args[i].equals("--sees")) {
				plug.sees.add(value);
			} else {
				throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		lan = new DatagramSocket(Integer.getInteger("iotc.lan.port", 38600));
		for (Plug each : plugs) {
			each.listen();
		}
		thread(new Runnable() {
			public void run() {
				answerSearches();
			}
		});
	}

	public void close() {
		lan.close();
		for (Plug plug : plugs) {
			plug.close();
		}
	}

	private void answerSearches() {
		byte[] buf = new byte[64];
		try {
			while (true) {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				lan.receive(request);
				if (!new String(buf, 0, request.getLength(), StandardCharsets.US_ASCII).equals("SEARCH")) {
					continue;
				}
				for (Plug plug : plugs) {
					byte[] answer = (plug.uid + " " + plug.server.getLocalPort()).getBytes(StandardCharsets.US_ASCII);
					lan.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	static void thread(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	public static class Plug {
		public String uid, name = "Smart Plug", ownSsid = "SmartPlug", password = "";
		public char type = '\2';
		public double volts = 110, watts = 60;
		public final List<String> sees = new ArrayList<String>();
		public boolean on;
		public String zone = "000";
		public String routerSsid = "", routerPassword = "", routerSecurity = "", routerEncryption = "";
		/** Four rule slots, by rule id: enable, start hour, start minute, end hour, end minute. */
		public final int[][] rules = new int[4][5];
		public long clockOffsetMs;
		long onSinceMs, runMs;
		double energyWh;
		ServerSocket server;
		private final List<Socket> sessions = new ArrayList<Socket>();

		Plug(String uid) {
			this.uid = uid;
		}

		public synchronized Date clock() {
			return new Date(System.currentTimeMillis() + clockOffsetMs);
		}

		void listen() throws IOException {
			server = new ServerSocket(0);
			thread(new Runnable() {
				public void run() {
					try {
						while (true) {
							final Socket socket = server.accept();
							synchronized (sessions) {
								sessions.add(socket);
							}
							thread(new Runnable() {
								public void run() {
									serve(socket);
								}
							});
						}
					} catch (IOException e) {
						// closed
					}
				}
			});
		}

		void close() {
			try {
				server.close();
				synchronized (sessions) {
					for (Socket socket : sessions) {
						socket.close();
					}
				}
			} catch (IOException e) {
				// closing anyway
			}
		}

		/** Reads the session's frames ([kind][length: 2 bytes][bytes]) and answers the RDT ones. */
		void serve(Socket socket) {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				while (true) {
					int kind = in.readUnsignedByte();
					byte[] data = new byte[in.readUnsignedShort()];
					in.readFully(data);
					byte[] reply = kind == 1 ? answer(data) : null;
					if (reply != null) {
						out.writeByte(1);
						out.writeShort(reply.length);
						out.write(reply);
						out.flush();
					}
				}
			} catch (IOException e) {
				// session ended
			}
		}

		/**
		 * A command is [lead: 4][length][stage][2][3][body length: 2][PacketID: 7][Func][SubFun]
		 * then its content: "1" for a get, else [type][count] and TLVs [name][length][value]; the reply is [lead: 4][body length: 2]
		 * [PacketID][Func][SubFun][content].
		 */
		synchronized byte[] answer(byte[] command) {
			String cmd = new String(command, StandardCharsets.UTF_8);
			if (!cmd.startsWith(LEAD) || cmd.length() < 22) {
				return null;
			}
			String packetId = cmd.substring(13, 20);
			int func = cmd.charAt(20), subFun = cmd.charAt(21);
			Map<Integer, String> tlvs = new LinkedHashMap<Integer, String>();
			String content = cmd.substring(22);
			for (int i = 2, n = content.length() > 1 ? content.charAt(1) : 0; n > 0 && i + 1 < content.length(); n--) {
				int len = content.charAt(i + 1);
				tlvs.put((int) content.charAt(i), content.substring(i + 2, Math.min(i + 2 + len, content.length())));
				i += 2 + len;
			}
			String reply;
			switch (func << 8 | subFun) {
			case 0x0302:
				reply = status();
				break;
			case 0x0402:
				meter();
				on = "1".equals(tlvs.get(1));
				reply = status();
				break;
			case 0x0418:
				password = tlvs.get(0x1b);
				reply = status();
				break;
			case 0x0610:
				name = tlvs.get(2);
				uid = tlvs.get(3);
				reply = status();
				break;
			case 0x0303:
				reply = ssids();
				break;
			case 0x0612:
				routerSsid = tlvs.get(5);
				routerPassword = tlvs.get(6);
				routerSecurity = tlvs.get(23);
				routerEncryption = tlvs.get(24);
				reply = ssids();
				break;
			case 0x0307:
				reply = data(1, tlv(0x0b, zone));
				break;
			case 0x0408:
				zone = tlvs.get(0x0b);
				reply = data(1, tlv(0x0b, zone));
				break;
			case 0x0309:
				reply = rules();
				break;
			case 0x040c:
				String rule = tlvs.get(17);
				int id = rule.charAt(5);
				if (id < 0 || id >= rules.length) {
					return null;
				}
				for (int field = 0; field < 5; field++) {
					rules[id][field] = rule.charAt(field);
				}
				reply = rules();
				break;
			case 0x040e:
				try {
					clockOffsetMs = new SimpleDateFormat("MMddHHmmyyyy").parse(tlvs.get(0x10)).getTime()
							- System.currentTimeMillis();
				} catch (ParseException e) {
					return null;
				}
				reply = rules();
				break;
			default:
				return null;
			}
			String body = packetId + (char) func + (char) subFun + reply;
			return (LEAD + (char) (body.length() & 0xff) + (char) (body.length() >> 8) + body)
					.getBytes(StandardCharsets.ISO_8859_1);
		}

		/** Counts run time and energy up to now while the plug is on. */
		private void meter() {
			long now = System.currentTimeMillis();
			if (on) {
				runMs += now - onSinceMs;
				energyWh += watts * (now - onSinceMs) / 3600000.0;
			}
			onSinceMs = now;
		}

		private String status() {
			meter();
			double load = on ? watts : 0;
			return data(10, tlv(1, on ? "1" : "0") + tlv(2, name) + tlv(4, String.valueOf(type))
					+ tlv(12, String.valueOf(Math.round(volts * 1000)))
					+ tlv(13, String.valueOf(Math.round(load / volts * 10000)))
					+ tlv(14, String.valueOf(Math.round(load * 100))) + tlv(15, String.valueOf(runMs))
					+ tlv(26, ownSsid) + tlv(27, password)
					+ tlv(30, String.format(Locale.US, "%.3f", energyWh)));
		}

		private String ssids() {
			StringBuilder seen = new StringBuilder();
			for (String network : sees) {
				seen.append(tlv(7, network));
			}
			return data(4 + sees.size(), tlv(5, routerSsid) + tlv(6, routerPassword)
					+ tlv(23, routerSecurity) + tlv(24, routerEncryption) + seen);
		}

		/** The clock and zone, then each rule as 6 bytes: enable, start h, m, end h, m, id. */
		private String rules() {
			StringBuilder all = new StringBuilder(tlv(0x10, zone
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(clock())));
			for (int id = 0; id < rules.length; id++) {
				StringBuilder rule = new StringBuilder();
				for (int field : rules[id]) {
					rule.append((char) field);
				}
				all.append(tlv(17, rule.append((char) id).toString()));
			}
			return data(1 + rules.length, all.toString());
		}

		private static String data(int count, String tlvs) {
			return "" + (char) count + (char) count + tlvs;
		}

		/** A value that the plug does not have (null) is left out. */
		private static String tlv(int name, String value) {
			return value == null ? "" : "" + (char) name + (char) value.length() + value;
		}
	}
}
