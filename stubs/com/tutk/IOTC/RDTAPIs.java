/*
 * Stand-in for the RDT (reliable data transfer) part of the P2P library: the RDT channel of a
 * session that IOTCAPIs opened, carried as its kind-1 frames. The RDT id is the session id.
 */
package com.tutk.IOTC;

public class RDTAPIs {

	public static int RDT_Initialize() {
		return 0;
	}

	public static int RDT_DeInitialize() {
		return 0;
	}

	/**
	 * Ignores timeoutMs and channel and returns sid itself, whereas the RDT library assigns its
	 * own RDT id.
	 */
	public static int RDT_Create(int sid, int timeoutMs, int channel) {
		IOTCAPIs.Session session = IOTCAPIs.session(sid);
		if (session == null || session.closed) {
			return IOTCAPIs.INVALID_SESSION;
		}
		session.rdtOpen = true;
		return sid;
	}

	/** Returns the bytes read, or a negative value once timeoutMs passes with nothing sent. */
	public static int RDT_Read(int rdt, byte[] buf, int len, int timeoutMs) {
		return IOTCAPIs.read(rdt, IOTCAPIs.RDT, buf, len, timeoutMs);
	}

	public static int RDT_Write(int rdt, byte[] buf, int len) {
		return IOTCAPIs.write(rdt, IOTCAPIs.RDT, buf, len);
	}

	public static void RDT_Destroy(int rdt) {
		IOTCAPIs.Session session = IOTCAPIs.session(rdt);
		if (session != null) {
			session.rdtOpen = false;
		}
	}
}
