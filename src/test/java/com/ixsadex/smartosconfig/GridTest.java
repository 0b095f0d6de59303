/*
 * Checks the Base tab's grid conversion. Set Grid opens gridActivity for a result, a projection is
 * picked from listaProyeccionesActivity, and the entered easting and northing come back as
 * latitude and longitude. They are read from the Base tab's degree, minute and second fields and
 * hemisphere spinners. Each hop is wired by hand: the test takes the started intent, builds the
 * target activity from it, then hands that activity's result code and intent back with
 * receiveResult.
 */
package com.ixsadex.smartosconfig;

import static com.ixsadex.smartosconfig.Conexion.elegido;
import static com.ixsadex.smartosconfig.Conexion.escribir;
import static com.ixsadex.smartosconfig.Conexion.pulsar;
import static com.ixsadex.smartosconfig.Conexion.tab;
import static com.ixsadex.smartosconfig.Conexion.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.bluetooth.BToothConnect;
import com.example.proj4.gridActivity;
import com.example.proj4.listaProyeccionesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
	private PrincipalActivity activity;
	private View base;
	private ShadowActivity.IntentForResult pedido;

	/**
	 * Starts without a receiver, so the Base tab's Set button must be disabled, while Set Grid
	 * still opens the grid screen by its action.
	 */
	private gridActivity abrirGrid() {
		BToothConnect.setConnected(false);
		activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		base = tab(activity, 1);
		assertFalse(base.findViewById(R.id.button_SetReceiverParam).isEnabled());
		pulsar(base, R.id.button_SetGrid);
		pedido = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.example.proj4.gridActivity", pedido.intent.getAction());
		return Robolectric.buildActivity(gridActivity.class, new Intent(pedido.intent)).setup().get();
	}

	/** The Base tab's latitude or longitude, as signed decimal degrees. */
	private double leido(int grados, int minutos, int segundos, int hemisferio) {
		// Degrees plus minutes over 60 plus seconds over 3600, negated when the spinner is not at
		// position 0. For example, 41, 23 and 15.54 at position 0 give 41 + 0.383333 + 0.004317 =
		// 41.38765.
		double valor = Double.parseDouble(texto(base, grados)) + Double.parseDouble(texto(base, minutos)) / 60
				+ Double.parseDouble(texto(base, segundos)) / 3600;
		return elegido(base, hemisferio) == 0 ? valor : -valor;
	}

	/**
	 * One full round trip for row proyeccion of the projection list, with the Base tab's result
	 * compared to the expected degrees within 1e-6.
	 */
	private void convertir(int proyeccion, String nombre, String este, String norte, double latitud, double longitud) {
		gridActivity grid = abrirGrid();
		grid.findViewById(R.id.editText_Proj).performClick();
		ShadowActivity.IntentForResult lista = shadowOf(grid).getNextStartedActivityForResult();
		Activity proyecciones = Robolectric.buildActivity(listaProyeccionesActivity.class, new Intent(lista.intent)).setup().get();
		shadowOf(((listaProyeccionesActivity) proyecciones).getListView()).performItemClick(proyeccion);
		shadowOf(grid).receiveResult(lista.intent, shadowOf(proyecciones).getResultCode(), shadowOf(proyecciones).getResultIntent());
		assertEquals(nombre, texto(grid.getWindow().getDecorView(), R.id.editText_Proj));
		escribir(grid.getWindow().getDecorView(), R.id.editText_eastingProj, este);
		escribir(grid.getWindow().getDecorView(), R.id.editText_northingProj, norte);
		pulsar(grid.getWindow().getDecorView(), R.id.button_setProj);
		// The grid screen must end with RESULT_OK after Set. Its result intent is then delivered
		// to the main activity under the original request.
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		// Runs any work queued on the main thread by the result before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(latitud, leido(R.id.editText_Lat_Degree, R.id.editText_Lat_Min, R.id.editText_Lat_Sec, R.id.spinner_Lat_NorthSouth), 1e-6);
		assertEquals(longitud, leido(R.id.editText_Long_Degree, R.id.editText_Long_Min, R.id.editText_Long_Sec, R.id.spinner_Long_NorthSouth), 1e-6);
	}

	@Test
	public void gridPointsNorthEastAndSouthWestFillTheBaseTab() {
		// A zone in the north-east and one in the south-west, so both hemisphere spinners are
		// checked with both signs; zone 19S gives a negative latitude and longitude.
		convertir(1, "WGS 84 / UTM zone 31N", "430223.909", "4582127.337", 41.38765, 2.16543);
		convertir(3, "WGS 84 / UTM zone 19S", "344844.612", "6297715.650", -33.44876, -70.66932);
	}

	@Test
	public void emptyFieldsAskToReviewDataAndCancelKeepsTheValues() {
		View grid = abrirGrid().getWindow().getDecorView();
		escribir(grid, R.id.editText_eastingProj, "");
		pulsar(grid, R.id.button_setProj);
		// An empty easting is refused with a toast and the grid screen stays open.
		assertEquals("Review Data", ShadowToast.getTextOfLatestToast());
		escribir(grid, R.id.editText_eastingProj, "123");
		escribir(grid, R.id.editText_northingProj, "456");
		pulsar(grid, R.id.button_cancelProj);
		grid = abrirGrid().getWindow().getDecorView();
		// After Cancel, reopening the grid screen shows the values again formatted as doubles: 123
		// comes back as "123.0".
		assertEquals("123.0", texto(grid, R.id.editText_eastingProj));
		assertEquals("456.0", texto(grid, R.id.editText_northingProj));
	}
}
