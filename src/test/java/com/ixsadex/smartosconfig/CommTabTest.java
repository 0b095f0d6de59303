/*
 * Drives the Comm tab's connect switch through Conexion and checks what a connection leaves
 * behind: the device field, the toast, the commands the receiver got and the static BToothConnect
 * state. The model comes from the serial, with V giving RTKITE and D giving SMARTK. The version
 * string becomes an integer, 120 for 1.2.0 and 113 for 1.1.3h.
 */
package com.ixsadex.smartosconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;

import com.example.bluetooth.BToothConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class CommTabTest {
	@Test
	public void connectsToThePickedRtkiteAndSwitchOffDisconnects() {
		ReceiverStandIn receptor = new ReceiverStandIn("SMARTOS 1.2.0", "SKR0V00001");
		PrincipalActivity activity = Conexion.conectada(receptor);
		EditText dispositivo = activity.findViewById(R.id.editText_device);
		assertEquals("Receiver SKR0V00001", dispositivo.getText().toString());
		assertEquals("Connected to: RTKITE\nVersion: SMARTOS 1.2.0\nSerial: SKR0V00001", ShadowToast.getTextOfLatestToast());
		// Connecting sends just the SOSVER query, so the receiver's log holds a single entry.
		assertEquals("[SOSVER,0]", receptor.recibidos.toString());
		assertTrue(BToothConnect.isConnected());
		assertTrue(BToothConnect.IsRTKITE());
		assertEquals(120, BToothConnect.getIntegerVersion());

		((Switch) activity.findViewById(R.id.switch_ConnectReceiver)).setChecked(false);
		// Turning the switch off clears the device field as well as the connection flag.
		assertEquals("", dispositivo.getText().toString());
		assertFalse(BToothConnect.isConnected());
	}

	@Test
	public void aSmartkSerialRecordsSmartk() {
		Conexion.conectada(new ReceiverStandIn("SMARTOS 1.1.3h", "SKR0D00001"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connected to: SMARTK"));
		assertTrue(BToothConnect.IsSMARTK());
		assertEquals(113, BToothConnect.getIntegerVersion());
	}

	@Test
	public void aShortVersionReplyStillConnects() {
		ReceiverStandIn receptor = new ReceiverStandIn("SMARTOS 1.2.0", "SKR0V00001");
		// Replaces the SOSVER reply with one that has no fields after the name. The test expects
		// the connection to succeed anyway and the device field to show just the bonded name.
		receptor.guardar("SOSVER");
		BToothConnect.setConnected(false);
		receptor.emparejar("Receiver", Conexion.DIRECCION);
		PrincipalActivity activity = org.robolectric.Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		Conexion.elegirEnLista(activity, 0);
		assertEquals("Receiver", ((EditText) activity.findViewById(R.id.editText_device)).getText().toString());
		assertTrue(BToothConnect.isConnected());
	}

	@Test
	public void aCancelledListTurnsTheSwitchOff() {
		BToothConnect.setConnected(false);
		PrincipalActivity activity = org.robolectric.Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		// -1 backs out of the device list, so the activity receives RESULT_CANCELED and must turn
		// the switch back off.
		Conexion.elegirEnLista(activity, -1);
		assertFalse(((Switch) activity.findViewById(R.id.switch_ConnectReceiver)).isChecked());
		assertFalse(BToothConnect.isConnected());
	}
}
