package com.ixsadex.smartosconfig;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the GNSS receiver, a device: it sits on the far side of Robolectric's Bluetooth
 * socket (see ShadowRfcommDevice) and, on a thread of its own, reads the app's "$BODY*HH"
 * sentences. A sentence with a wrong checksum is ignored. A query "X,0" is answered with
 * "$X,0,fields*HH", no line ending; a set "X,1,..." stores its values, in the order the query's
 * reply carries them. Every accepted body is kept in recibidos.
 */
public class ReceiverStandIn {
	/** The firmware mode number of each receiver-mode position, as the RTKITE tab reads it back. */
	private static final int[] MODOS = {11, 13, 15, 0, 1, 2, 5, 3, 4};
	private static final Pattern SENTENCIA = Pattern.compile("\\$([^$*]*)\\*([0-9A-F]{2})");

	final Map<String, List<String>> campos = new HashMap<String, List<String>>();
	final List<String> recibidos = Collections.synchronizedList(new ArrayList<String>());

	public ReceiverStandIn(String version, String serial) {
		guardar("SOSVER", version, serial);
		guardar("GPURL", "autocaster.local", "2101", "2102");
		guardar("GPIMEI", "356938035643809");
		guardar("GPAPN", "internet", "", "", "");
		guardar("CORURL", "caster.local", "2101");
		guardar("CORUSR", "user", "password");
		guardar("CORSTR", "MOUNT", "0", "3");
		guardar("CORERR", "NO ERROR", "20");
		guardar("PPSFLN", "RAW", "0", "0", "0", "0");
		// mode,output,imu,bt,dynamics,extralog,basetype,autoarm,1ppsPol,1ppsPeriod,1ppsWidth,menu,event
		guardar("SRTKMOD", "0", "0", "0", "0", "0", "0", "0", "0", "0", "5", "1", "0", "0");
		// type,band,channel,protocol,airbaud; then the custom frequency, sent only with band 255
		guardar("GPUHF", "2", "0", "0", "0", "2", "433.0000");
	}

	/**
	 * Turns Bluetooth on and pairs this receiver as a bonded device of that name and address.
	 */
	public ReceiverStandIn emparejar(String nombre, String direccion) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(direccion);
		shadowOf(device).setName(nombre);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(device)));
		ShadowRfcommDevice.receptores.put(direccion, this);
		return this;
	}

	public void guardar(String comando, String... valores) {
		campos.put(comando, new ArrayList<String>(Arrays.asList(valores)));
	}

	static String checkSum(String cuerpo) {
		int chk = 0;
		for (int i = 0; i < cuerpo.length(); i++)
			chk ^= cuerpo.charAt(i);
		return String.format("%02X", chk);
	}

	/**
	 * Serves one socket on a daemon thread.
	 */
	void atender(BluetoothSocket socket) {
		final InputStream desdeApp = shadowOf(socket).getOutputStreamSink();
		final OutputStream haciaApp = shadowOf(socket).getInputStreamFeeder();
		Thread hilo = new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder pendiente = new StringBuilder();
				byte[] buffer = new byte[1024];
				try {
					// A blocking read of a pipe only wakes once a second: poll instead, and keep this
					// thread alive, since the pipe dies with it.
					while (true) {
						int n = Math.min(desdeApp.available(), buffer.length);
						if (n == 0) {
							Thread.sleep(10);
							continue;
						}
						n = desdeApp.read(buffer, 0, n);
						pendiente.append(new String(buffer, 0, n, "UTF-8"));
						Matcher m = SENTENCIA.matcher(pendiente);
						int fin = 0;
						while (m.find()) {
							fin = m.end();
							if (checkSum(m.group(1)).equals(m.group(2))) {
								String respuesta = procesar(m.group(1));
								if (respuesta != null) {
									haciaApp.write(respuesta.getBytes("UTF-8"));
									haciaApp.flush();
								}
							}
						}
						pendiente.delete(0, fin);
					}
				} catch (IOException | InterruptedException e) {
					// the socket is gone
				}
			}
		}, "receiver-stand-in");
		hilo.setDaemon(true);
		hilo.start();
	}

	synchronized String procesar(String cuerpo) {
		recibidos.add(cuerpo);
		List<String> partes = new ArrayList<String>(Arrays.asList(cuerpo.split(",", -1)));
		String comando = partes.get(0);
		String flag = partes.size() > 1 ? partes.get(1) : "";
		if (flag.equals("0") && partes.size() == 2 && campos.containsKey(comando)) {
			List<String> valores = new ArrayList<String>(campos.get(comando));
			if (comando.equals("GPUHF") && valores.size() > 5 && !valores.get(1).equals("255"))
				valores.remove(5);
			String respuesta = comando + ",0";
			for (String valor : valores)
				respuesta += "," + valor;
			return "$" + respuesta + "*" + checkSum(respuesta);
		}
		if (flag.equals("1")) {
			List<String> nuevos = partes.subList(2, partes.size());
			if (comando.equals("SRTKMOD") && nuevos.size() == 14) {
				// the set carries the mode as the app's list position, bt before imu, and the RTCM
				// input baud, which the query leaves out; the query answers the firmware's mode number
				nuevos.set(0, String.valueOf(MODOS[Integer.parseInt(nuevos.get(0))]));
				Collections.swap(nuevos, 2, 3);
				nuevos.remove(8);
			} else if (comando.equals("SRTKUHF")) {
				campos.get("GPUHF").set(5, nuevos.get(0));
			}
			List<String> guardados = campos.get(comando);
			if (guardados != null)
				for (int i = 0; i < nuevos.size() && i < guardados.size(); i++)
					guardados.set(i, nuevos.get(i));
		}
		return null;
	}
}
