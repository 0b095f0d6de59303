package com.ixsadex.smartosconfig;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in plumbing, not app code: Robolectric shadow of BluetoothDevice that hands every RFCOMM
 * socket the app opens to the receiver stand-in registered under the device's address.
 */
@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {
	static final Map<String, ReceiverStandIn> receptores = new HashMap<String, ReceiverStandIn>();

	@RealObject
	BluetoothDevice real;

	@Implementation
	protected BluetoothSocket createRfcommSocket(int channel) {
		BluetoothSocket socket = reflector(DeviceReflector.class, real).createRfcommSocket(channel);
		ReceiverStandIn receptor = receptores.get(real.getAddress());
		if (receptor != null)
			receptor.atender(socket);
		return socket;
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createRfcommSocket(int channel);
	}
}
