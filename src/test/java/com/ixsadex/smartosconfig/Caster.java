/*
 * Runs str2str with a TCP server input on a spare port and an NTRIP caster output on the given
 * port, advertising one stream with the given mount point and network name. The constructor then
 * waits until the caster port accepts connections.
 */
package com.ixsadex.smartosconfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: a real NTRIP caster on loopback, RTKLIB's str2str, serving one stream.
 */
class Caster implements AutoCloseable {
	final int port;
	private final Process proceso;

	static int puertoLibre() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	Caster(int port, String mount, String red) throws Exception {
		this.port = port;
		proceso = new ProcessBuilder("str2str", "-in", "tcpsvr://:" + puertoLibre(), "-out", "ntripc://:" + port + "/" + mount
				+ ":" + mount + ";RTCM 3.2;1004(1);2;GPS;" + red + ";ESP;40.4;-3.7;0;0;str2str;none;B;N;2400;")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls every 100 ms; after 51 failed attempts, about five seconds, the last connection
		// error is rethrown.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Override
	public void close() throws InterruptedException {
		// Waits for the process to end after killing it, so the port is free before another Caster
		// binds the same one.
		proceso.destroyForcibly();
		proceso.waitFor();
	}
}
