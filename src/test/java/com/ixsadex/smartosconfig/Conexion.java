package com.ixsadex.smartosconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.example.bluetooth.BToothConnect;
import com.example.bluetooth.ListaDispActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: drives the app as a user does, from the launcher to a connected receiver.
 */
class Conexion {
	static final String DIRECCION = "00:11:22:33:44:55";

	/**
	 * Opens the app with the stand-in paired and connects to it from the Comm tab's switch.
	 */
	static PrincipalActivity conectada(ReceiverStandIn receptor) {
		BToothConnect.setConnected(false);
		receptor.emparejar("Receiver " + receptor.campos.get("SOSVER").get(1), DIRECCION);
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		elegirEnLista(activity, 0);
		return activity;
	}

	/**
	 * Turns the switch on and picks row fila of the device list, or backs out of it when fila is -1.
	 */
	static void elegirEnLista(PrincipalActivity activity, int fila) {
		((Switch) activity.findViewById(R.id.switch_ConnectReceiver)).setChecked(true);
		ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
		ListaDispActivity lista = Robolectric.buildActivity(ListaDispActivity.class, new Intent(pedido.intent)).setup().get();
		if (fila >= 0)
			shadowOf(lista.getListView()).performItemClick(fila);
		else
			lista.onBackPressed();
		shadowOf(activity).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Selects tab i and returns the view of its fragment.
	 */
	static View tab(Activity activity, int i) {
		activity.getActionBar().setSelectedNavigationItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentByTag("tab " + (i + 1)).getView();
	}

	static void escribir(View pantalla, int id, String texto) {
		((EditText) pantalla.findViewById(id)).setText(texto);
	}

	static String texto(View pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	static void elegir(View pantalla, int id, int posicion) {
		((Spinner) pantalla.findViewById(id)).setSelection(posicion);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int elegido(View pantalla, int id) {
		return ((Spinner) pantalla.findViewById(id)).getSelectedItemPosition();
	}

	/**
	 * The last n bodies the receiver got, once it has read what was sent.
	 */
	static String recibidos(ReceiverStandIn receptor, int n) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		List<String> lista = receptor.recibidos;
		return String.join(" ", lista.subList(lista.size() - n, lista.size()));
	}

	static void pulsar(View pantalla, int id) {
		pantalla.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
