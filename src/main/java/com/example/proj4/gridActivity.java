/*
 * Screen that converts an easting and northing in a projection picked from a list screen into
 * WGS84 latitude and longitude with proj4j, and returns both to the caller as degree-minute-second
 * strings. The entered values and the chosen projection name live in static fields, so a later
 * instance shows them again: persevera(2) saves them on cancel and back, and persevera(1) restores
 * them in onCreate. validar parses the fields into those statics before convertir transforms them.
 */
package com.example.proj4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsadex.smartosconfig.R;

import java.math.BigDecimal;

import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.CoordinateTransform;
import org.osgeo.proj4j.CoordinateTransformFactory;
import org.osgeo.proj4j.ProjCoordinate;

public class gridActivity extends Activity
{
	private EditText eastingET, northingET, selecProjET;
	private Button cancelButton, setButton;
	private static Double eastingD, northingD;

	/**
	 * The placeholder text also serves as the no-projection-chosen marker that validar checks.
	 */
	private static String nombreProj = "Select Projection";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transformacion_coordenadas);
		
		setButton = (Button) findViewById(R.id.button_setProj);
		cancelButton = (Button) findViewById(R.id.button_cancelProj);
		eastingET = (EditText) findViewById(R.id.editText_eastingProj);
		northingET = (EditText) findViewById(R.id.editText_northingProj);
		selecProjET  = (EditText) findViewById(R.id.editText_Proj);
		
		// cargarCodigos does not set the flag read here, so the arrays are loaded on every
		// onCreate.
		if(codigoProyeccion.getCargado() == false)
			codigoProyeccion.cargarCodigos(getApplicationContext());
		
		//abre listaProyeccion para elegir una proyeccion
		selecProjET.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        // Request code 1 is the one onActivityResult handles; the list screen is started
		        // through an implicit Intent with that action name.
		        startActivityForResult(new Intent("com.example.proj4.listaProyeccionesActivity"), 1);
			}
			
		});
		
		setButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				convertir();
			}
			
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				persevera(2);
				finish();
			}
			
		});
		
		//persevera para mostrar los ultimos datos utilizados, en caso de regresar atras
		persevera(1);
	}
	
	//persevera arriba mencionada
	//1 = lectura
	//2 = escritura
	private void persevera(int mode) {
		switch(mode)
		{
			case 1:
				if(eastingD != null)
					eastingET.setText(String.valueOf(eastingD));
				if(northingD != null)
					northingET.setText(String.valueOf(northingD));
				selecProjET.setText(nombreProj);
				break;
			// Empty text saves 0.0; unparsable text leaves the earlier static value unchanged.
			case 2:
				try{
					eastingD = eastingET.getText().toString().equals("") ? 0.0 : Double.parseDouble(eastingET.getText().toString());
				}catch(Exception e){}
				try{
					northingD = northingET.getText().toString().equals("") ? 0.0 : Double.parseDouble(northingET.getText().toString());
				}catch(Exception e){}
				break;
			default:
				break;
		}
		
		
	}

	//funcion principal
	//obtiene el codigo por medio del nombre de la proyección
	//se obtiene la proyeccion seleccionada y WGS84
	//se crea el objeto transformador
	//se transforma a latitud longitud
	//se envian latitud y longitud en grados, minutos, segundos y signo
	//se cierra actividad
	private void convertir()
	{
		if(validar())
		{
			String codigo = codigoProyeccion.obtenerCodigo(nombreProj);
			Log.e("devlog", "el codigo es " + codigo);
			CRSFactory crsFactory = new CRSFactory();
			CoordinateReferenceSystem WGS84 = crsFactory.createFromName("EPSG:" + "4326");
			CoordinateReferenceSystem CRSSeleccionada = crsFactory.createFromName("EPSG:" + codigo);
			CoordinateTransformFactory ctf = new CoordinateTransformFactory();
			CoordinateTransform transform = ctf.createTransform(CRSSeleccionada, WGS84);
			// ProjCoordinate takes x then y, so easting is x and northing is y; after the
			// transform, y is latitude and x is longitude.
			ProjCoordinate srcPt = new ProjCoordinate(eastingD, northingD);
			ProjCoordinate destPt = new ProjCoordinate();	
			try
			{
				transform.transform(srcPt, destPt);
				Intent intent = new Intent();
				intent.putExtra("latitud", convertirGrados(destPt.y));
				intent.putExtra("longitud", convertirGrados(destPt.x));
				setResult(RESULT_OK, intent);
				finish();
			}
			catch(Exception e)
			{
				Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
			}
				
		}else
			Toast.makeText(this, "Review Data", Toast.LENGTH_SHORT).show();
	}
	
	//redondear a los decimales indicados
	public static double round(double value, int places) {
	    return round(value, places, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * Goes through Double.toString so that the decimal form is rounded; for example, round(0.125,
	 * 2) gives 0.13 with HALF_UP. NaN and infinities make BigDecimal throw NumberFormatException;
	 * infinities come back unchanged and NaN comes back as NaN.
	 */
	public static double round(double value, int places, int roundingMethod) {
		BigDecimal bd;
	    try
		{
		bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(places, roundingMethod);
	    	return bd.doubleValue();
	    } catch (NumberFormatException e){
			if(Double.isInfinite(value))
			    	return value;
			else
			    	return Double.NaN;
	    }
	}
	
	//convierte a Grados, minutos , segundos signo, los primeros 3 datos son sin signo, el cuarto campo es el signo
	private String convertirGrados(double angulo)
	{
		// After rounding to 7 places, -12.5 gives grados -12, previominutos -30, minutos -30 and
		// segundos -0.0, so the text is 12,30,0.0,1. The first three fields are made positive, and
		// the fourth holds the sign: 1 for negative, 0 for zero or positive.
		angulo = round(angulo, 7);
		int grados = (int)angulo;
		double previominutos = (angulo - grados) * 60;
		int minutos = (int)previominutos;
		double segundos = (previominutos - minutos) * 60;
		String first = Integer.toString(Math.abs(grados));	
		first += "," + Integer.toString(Math.abs(minutos)) + "," + Math.abs(segundos) + ",";
		if(Math.signum(angulo) > -1)
			first += "0";
		else
			first += "1";
		return first;
	}
	
	private boolean validar() {
		String easting, northing;
		easting = eastingET.getText().toString();
		northing = northingET.getText().toString();
		// Fails without touching the statics when a field is empty or no projection is chosen;
		// otherwise it parses both into eastingD and northingD.
		if(easting.equals("") || northing.equals("") || nombreProj.equals("Select Projection"))
			return false;
		try{
			eastingD = Double.parseDouble(easting);
			northingD = Double.parseDouble(northing);
			return true;
		}catch(Exception e)
		{
			return false;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
			case 1:
				if(resultCode == RESULT_OK)
				{
					Bundle extra = data.getExtras();
					// The name is kept in the static field, so it survives into later instances
					// and is what convertir looks up.
					nombreProj = extra.getString("nombre");
					Log.e("devlog", nombreProj);
					selecProjET.setText(nombreProj);
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Saves the typed values before the activity closes so the next instance can show them.
		persevera(2);
		super.onBackPressed();
	}
}
