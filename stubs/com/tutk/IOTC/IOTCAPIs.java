/*
 * Stand-in for the IOTC P2P library, whose native code no registry serves. It has the members that
 * CommApis and Add call and does their work over this machine's network, contacting no P2P
 * platform host:
 * - a LAN search sends the datagram "SEARCH" to the address and UDP port that the settings
 *   iotc.lan.host (default 127.0.0.1) and iotc.lan.port (default 38600) give, and each plug
 *   there (stubs/plug/PlugStandIn) answers "<UID> <session port>";
 * - a session is a TCP connection to the plug that answered for the UID. It carries frames
 *   [kind][length high byte][length low byte][bytes]; kind 0 is the IOTC session channel and
 *   kind 1 the RDT channel (RDTAPIs).
 */
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class IOTCAPIs {
	public static final int NO_PLUG = -1;
	public static final int NETWORK_UNAVAILABLE = -2;
	public static final int TIMED_OUT = -3;
	public static final int INVALID_SESSION = -4;
	static final int CONNECT_TIMEOUT_MS = 2000;
	static final int SESSION = 0, RDT = 1;

	private static final List<Session> sessions = new ArrayList<Session>();

	/**
	 * All five arguments are ignored and 0 is always returned here, whereas the IOTC library uses
	 * the given UDP port and the named P2P servers.
	 */
	public static int IOTC_Initialize(int udpPort, String master1, String master2,
			String master3, String master4) {
		return 0;
	}

	public static int IOTC_DeInitialize() {
		synchronized (sessions) {
			for (int sid = 0; sid < sessions.size(); sid++) {
				IOTC_Session_Close(sid);
			}
		}
		return 0;
	}

	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] count, int timeoutMs) {
		Map<String, st_LanSearchInfo> found = new LinkedHashMap<String, st_LanSearchInfo>();
		try {
			search(null, timeoutMs, found);
		} catch (IOException e) {
			// a LAN that can't be reached answers nothing
		}
		count[0] = found.size();
		return found.values().toArray(new st_LanSearchInfo[0]);
	}

	/**
	 * Reaches only plugs that answer the LAN search within CONNECT_TIMEOUT_MS, whereas the IOTC
	 * library can also connect to a UID through its P2P servers.
	 */
	public static int IOTC_Connect_ByUID(String uid) {
		Map<String, st_LanSearchInfo> found = new LinkedHashMap<String, st_LanSearchInfo>();
		try {
			search(uid, CONNECT_TIMEOUT_MS, found);
			st_LanSearchInfo plug = found.get(uid);
			if (plug == null) {
				return NO_PLUG;
			}
			Session session = new Session(new Socket(text(plug.IP), plug.port));
			synchronized (sessions) {
				sessions.add(session);
				return sessions.size() - 1;
			}
		} catch (IOException e) {
			return NETWORK_UNAVAILABLE;
		}
	}

	/**
	 * channel is ignored: every IOTC channel of the session shares the one kind-0 queue, whereas
	 * the IOTC library keeps each channel's data apart.
	 */
	public static int IOTC_Session_Read(int sid, byte[] buf, int len, int timeoutMs, int channel) {
		return read(sid, SESSION, buf, len, timeoutMs);
	}

	public static int IOTC_Session_Write(int sid, byte[] buf, int len, int channel) {
		return write(sid, SESSION, buf, len);
	}

	public static void IOTC_Session_Close(int sid) {
		Session session = session(sid);
		if (session != null) {
			session.close();
		}
	}

	/** Sends a search and collects the answers until the time-out, or until wantedUid answers. */
	private static void search(String wantedUid, int timeoutMs,
			Map<String, st_LanSearchInfo> found) throws IOException {
		InetAddress lan = InetAddress.getByName(System.getProperty("iotc.lan.host", "127.0.0.1"));
		int port = Integer.getInteger("iotc.lan.port", 38600);
		DatagramSocket socket = new DatagramSocket();
		try {
			byte[] request = "SEARCH".getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(request, request.length, lan, port));
			long deadline = System.currentTimeMillis() + timeoutMs;
			byte[] answer = new byte[256];
			while (!found.containsKey(wantedUid)) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(answer, answer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				String[] words = new String(answer, 0, packet.getLength(), StandardCharsets.US_ASCII).split(" ");
				st_LanSearchInfo info = new st_LanSearchInfo();
				pad(words[0], info.UID);
				pad(packet.getAddress().getHostAddress(), info.IP);
				info.port = Integer.parseInt(words[1].trim());
				found.put(words[0], info);
			}
		} finally {
			socket.close();
		}
	}

	private static void pad(String value, byte[] field) {
		byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
	}

	private static String text(byte[] padded) {
		return new String(padded, StandardCharsets.US_ASCII).trim();
	}

	static Session session(int sid) {
		synchronized (sessions) {
			return sid >= 0 && sid < sessions.size() ? sessions.get(sid) : null;
		}
	}

	static int read(int sid, int kind, byte[] buf, int len, int timeoutMs) {
		Session session = session(sid);
		if (session == null || (kind == RDT && !session.rdtOpen)) {
			return INVALID_SESSION;
		}
		LinkedBlockingDeque<byte[]> queue = session.received[kind];
		byte[] data;
		try {
			data = queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return TIMED_OUT;
		}
		if (data == null) {
			return session.closed ? INVALID_SESSION : TIMED_OUT;
		}
		int n = Math.min(len, data.length);
		System.arraycopy(data, 0, buf, 0, n);
		if (n < data.length) {
			byte[] rest = new byte[data.length - n];
			System.arraycopy(data, n, rest, 0, rest.length);
			queue.offerFirst(rest);
		}
		return n;
	}

	static int write(int sid, int kind, byte[] buf, int len) {
		Session session = session(sid);
		if (session == null || session.closed || (kind == RDT && !session.rdtOpen)) {
			return INVALID_SESSION;
		}
		try {
			synchronized (session.out) {
				session.out.writeByte(kind);
				session.out.writeShort(len);
				session.out.write(buf, 0, len);
				session.out.flush();
			}
			return len;
		} catch (IOException e) {
			session.close();
			return INVALID_SESSION;
		}
	}

	static class Session extends Thread {
		final Socket socket;
		final DataOutputStream out;
		@SuppressWarnings("unchecked")
		final LinkedBlockingDeque<byte[]>[] received = new LinkedBlockingDeque[] {
				new LinkedBlockingDeque<byte[]>(), new LinkedBlockingDeque<byte[]>() };
		volatile boolean closed, rdtOpen;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(socket.getOutputStream());
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int kind = in.readUnsignedByte();
					byte[] data = new byte[in.readUnsignedShort()];
					in.readFully(data);
					received[kind == RDT ? RDT : SESSION].add(data);
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			closed = true;
			rdtOpen = false;
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
