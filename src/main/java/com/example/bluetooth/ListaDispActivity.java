/*
 * Builds one row per bonded device of the default Bluetooth adapter, name above address, and keeps
 * the addresses in a parallel list. A tapped row index therefore maps straight to its address,
 * which goes back to the caller with RESULT_OK before the screen closes.
 */
package com.example.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded devices; a tap returns that device's address in the extra "device_address".
 * Back returns RESULT_CANCELED.
 */
public class ListaDispActivity extends ListActivity {
	/**
	 * Filled in the same loop and order as the adapter rows, because onListItemClick indexes it by
	 * the tapped row position.
	 */
	private final List<String> direcciones = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> filas = new ArrayList<String>();
		for (BluetoothDevice dispositivo : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			filas.add(dispositivo.getName() + "\n" + dispositivo.getAddress());
			direcciones.add(dispositivo.getAddress());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filas));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("device_address", direcciones.get(position)));
		finish();
	}
}
