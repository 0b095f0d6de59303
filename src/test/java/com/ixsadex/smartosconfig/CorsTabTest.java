/*
 * Exercises the CORS tab, index 4, in two ways. With a connected receiver, the Set and Get buttons
 * send CORURL, CORSTR and CORUSR and read the replies back into the form. Without a connection,
 * stream loading talks NTRIP to a caster on loopback. Each real str2str caster is closed inside
 * try-with-resources before the next one starts on the same port. The stream popup is reached
 * through the fragment's private lpw field by reflection.
 */
package com.ixsadex.smartosconfig;

import static com.ixsadex.smartosconfig.Conexion.conectada;
import static com.ixsadex.smartosconfig.Conexion.elegido;
import static com.ixsadex.smartosconfig.Conexion.elegir;
import static com.ixsadex.smartosconfig.Conexion.escribir;
import static com.ixsadex.smartosconfig.Conexion.pulsar;
import static com.ixsadex.smartosconfig.Conexion.tab;
import static com.ixsadex.smartosconfig.Conexion.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;

import com.example.bluetooth.BToothConnect;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class CorsTabTest {
	/**
	 * JUnit builds a new instance per test method, so each test gets its own receiver, version
	 * 1.2.0 with a V serial.
	 */
	private final ReceiverStandIn receptor = new ReceiverStandIn("SMARTOS 1.2.0", "SKR0V00001");

	/**
	 * Opens the app with the connection flag cleared; stream loading from a caster needs no
	 * receiver.
	 */
	private PrincipalActivity sinConexion() {
		BToothConnect.setConnected(false);
		return Robolectric.buildActivity(PrincipalActivity.class).setup().get();
	}

	@Test
	public void setThenGetCorsAndLastError() {
		View v = tab(conectada(receptor), 4);
		escribir(v, R.id.editText_BroadcasterIP, "caster.example.net");
		escribir(v, R.id.editText_Broadcaster_Port, "2102");
		escribir(v, R.id.editText_Broadcaster_User, "usr");
		escribir(v, R.id.editText_Broadcaster_Password, "pwd");
		escribir(v, R.id.editTextStream, "MNT9");
		((CheckBox) v.findViewById(R.id.checkBox_useLocation)).setChecked(true);
		elegir(v, R.id.spinner_GGA_Freq, 1);
		pulsar(v, R.id.button_CORS_SetCORS);
		// Three commands in this order: host and port, then the mount point followed by the values
		// that Get later maps back to the checked location box and GGA position 1, then user and
		// password.
		assertEquals("CORURL,1,caster.example.net,2102 CORSTR,1,MNT9,1,1 CORUSR,1,usr,pwd", Conexion.recibidos(receptor, 3));
		// Every field is cleared first, so the assertions below only pass if Get refilled them
		// from the receiver's replies.
		for (int id : new int[]{R.id.editText_BroadcasterIP, R.id.editText_Broadcaster_Port, R.id.editText_Broadcaster_User,
				R.id.editText_Broadcaster_Password, R.id.editTextStream})
			escribir(v, id, "");
		((CheckBox) v.findViewById(R.id.checkBox_useLocation)).setChecked(false);
		pulsar(v, R.id.button_CORS_GetCORS);
		assertEquals("caster.example.net", texto(v, R.id.editText_BroadcasterIP));
		assertEquals("2102", texto(v, R.id.editText_Broadcaster_Port));
		assertEquals("usr", texto(v, R.id.editText_Broadcaster_User));
		assertEquals("pwd", texto(v, R.id.editText_Broadcaster_Password));
		assertEquals("MNT9", texto(v, R.id.editTextStream));
		assertTrue(((CheckBox) v.findViewById(R.id.checkBox_useLocation)).isChecked());
		assertEquals(1, elegido(v, R.id.spinner_GGA_Freq));
		assertEquals("User: usr\nPassword: pwd\nURL: caster.example.net\nPort: 2102\nStream: MNT9\nRequire Location: YES",
				ShadowToast.getTextOfLatestToast());
		pulsar(v, R.id.button_CORS_GetLastError);
		// The last-error reply is reported in the toast with the error text and the GSM value.
		assertEquals("Error: NO ERROR\nGSM: 20", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamsLoadFromTheCasterThenFromTheStoreAndArePickedFromThePopup() throws Exception {
		PrincipalActivity activity = sinConexion();
		View v = tab(activity, 4);
		// One free port serves both casters, so a second fetch would show the second caster's
		// network name.
		int puerto = Caster.puertoLibre();
		escribir(v, R.id.editText_BroadcasterIP, "127.0.0.1");
		escribir(v, R.id.editText_Broadcaster_Port, String.valueOf(puerto));
		try (Caster caster = new Caster(puerto, "MNTA", "NETA")) {
			pulsar(v, R.id.button_CORS_LoadStreams);
		}
		assertEquals("NETA", texto(v, R.id.networkCorsTextView));
		try (Caster caster = new Caster(puerto, "MNTB", "NETB")) {
			pulsar(v, R.id.button_CORS_LoadStreamsFromFile);
		}
		// Loading from file does not contact the caster again: the text stays NETA although the
		// running caster now announces NETB, so it comes from the copy kept by the first load.
		assertEquals("NETA", texto(v, R.id.networkCorsTextView));

		View campo = v.findViewById(R.id.editTextStream);
		long t = SystemClock.uptimeMillis();
		// A touch release near the field's right edge, 2 pixels in and 5 down, is what opens the
		// stream popup.
		campo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, campo.getWidth() - 2, 5, 0));
		Field lista = frag_equip_receiver_configuration_cors.class.getDeclaredField("lpw");
		lista.setAccessible(true);
		// The fragment is found by the tag "tab 5", one more than the tab index.
		ListPopupWindow popup = (ListPopupWindow) lista.get(activity.getFragmentManager().findFragmentByTag("tab 5"));
		assertTrue(popup.isShowing());
		// Row 0 is the single stream the first caster announced, MNTA.
		popup.performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MNTA", texto(v, R.id.editTextStream));
	}

	@Test
	public void aSourceTableWithoutStreamsLoadsNone() throws Exception {
		View v = tab(sinConexion(), 4);
		// A bare socket server answers one request with a source table that has its header and end
		// line but no entries.
		try (ServerSocket caster = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = caster.accept()) {
					// Reads up to 1024 bytes of the request, unparsed, before replying.
					s.getInputStream().read(new byte[1024]);
					s.getOutputStream().write("SOURCETABLE 200 OK\r\n\r\nENDSOURCETABLE\r\n".getBytes());
				} catch (IOException e) {
					// the test fails on what the tab shows
				}
			}).start();
			escribir(v, R.id.editText_BroadcasterIP, "127.0.0.1");
			escribir(v, R.id.editText_Broadcaster_Port, String.valueOf(caster.getLocalPort()));
			pulsar(v, R.id.button_CORS_LoadStreams);
		}
		// The network text stays empty when the table lists no stream.
		assertEquals("", texto(v, R.id.networkCorsTextView));
	}

	@Test
	public void atShortcutLoadsFromTheConfiguredAddress() throws Exception {
		// With "@" typed as the address, the test expects the tab to load from the cors.address
		// property on port 2101 and to write both back into the form. That is why this caster
		// binds the fixed port 2101.
		System.setProperty("cors.address", "127.0.0.1");
		View v = tab(sinConexion(), 4);
		escribir(v, R.id.editText_BroadcasterIP, "@");
		try (Caster caster = new Caster(2101, "MNTC", "NETC")) {
			pulsar(v, R.id.button_CORS_LoadStreams);
		}
		assertEquals("127.0.0.1", texto(v, R.id.editText_BroadcasterIP));
		assertEquals("2101", texto(v, R.id.editText_Broadcaster_Port));
		assertEquals("NETC", texto(v, R.id.networkCorsTextView));
	}

	@Test
	public void missingAddressOrStreamIsRefused() {
		View v = tab(conectada(receptor), 4);
		escribir(v, R.id.editText_Broadcaster_Port, "2101");
		pulsar(v, R.id.button_CORS_LoadStreams);
		// Loading with no address is refused with a toast.
		assertEquals("Fill IP/URL and PORT of CORS provider", ShadowToast.getTextOfLatestToast());
		escribir(v, R.id.editText_BroadcasterIP, "caster.example.net");
		pulsar(v, R.id.button_CORS_SetCORS);
		// Set with no stream sends nothing: the receiver's last body is still the SOSVER query
		// from connecting.
		assertEquals("SOSVER,0", Conexion.recibidos(receptor, 1));
	}
}
