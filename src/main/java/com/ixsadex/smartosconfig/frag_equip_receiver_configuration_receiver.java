/*
 * Edits and sends base-station settings to a Bluetooth-connected receiver: a base position in
 * degrees, minutes and seconds with hemisphere spinners, plus the height type, the base format and
 * a fixed auto-base sentence. onCreateView binds the fields and wires one listener per button.
 * Each send path builds a "$payload*XX" sentence with an XOR checksum and hands it to
 * BToothConnect. The grid button opens another activity with request code 1, and onActivityResult
 * splits the latitude and longitude it returns back into the same fields, so that position can
 * then be sent with the receiver button.
 */
package com.ixsadex.smartosconfig;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.example.CustomUI.EditTextColored;
import com.example.CustomUI.SpinnerColored;
import com.example.bluetooth.BToothConnect;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class frag_equip_receiver_configuration_receiver extends Fragment
{
	View v;
	
	Context context;
	
	EditTextColored latitudeGET;
	EditTextColored latitudeMET;
	EditTextColored latitudeSET;
	EditTextColored longitudeGET;
	EditTextColored longitudeMET;
	EditTextColored longitudeSET;
	
	SpinnerColored latitudeNSS;
	SpinnerColored longitudeNSS;
	EditTextColored altitudeET;
	SpinnerColored typeAltitud;
	SpinnerColored typeBaseFormat;
	SpinnerColored receiverModel;
	
	Button receptorButton;
	Button autoBaseButton;
	Button baseFormatButton;
	Button setGridButton;
	Button antennaHeightButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set from the hosting activity before onCreateView runs; used for the keyboard service
		// and for toasts.
		context = getActivity();
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
	
		v = inflater.inflate(R.layout.frag_equip_receiver_configuration_receiver, null);
		
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		// Each coordinate field gets its range as maxValue: 90 or 180 for degrees, 59 for minutes,
		// 59.9999 for seconds and 10000 for height.
		latitudeGET = (EditTextColored)v.findViewById(R.id.editText_Lat_Degree);
		latitudeGET.maxValue = 90;
		latitudeMET = (EditTextColored)v.findViewById(R.id.editText_Lat_Min);
		latitudeMET.maxValue = 59;
		latitudeSET = (EditTextColored)v.findViewById(R.id.editText_Lat_Sec);
		latitudeSET.maxValue = 59.9999f;
		longitudeGET = (EditTextColored)v.findViewById(R.id.editText_Long_Degree);
		longitudeGET.maxValue = 180;
		longitudeMET = (EditTextColored)v.findViewById(R.id.editText_Long_Min);
		longitudeMET.maxValue = 59;
		longitudeSET = (EditTextColored)v.findViewById(R.id.editText_Long_Sec);
		longitudeSET.maxValue = 59.9999f;
		altitudeET = (EditTextColored)v.findViewById(R.id.editText_Height);
		altitudeET.maxValue = 10000;
		
		latitudeNSS = (SpinnerColored)v.findViewById(R.id.spinner_Lat_NorthSouth);
		longitudeNSS = (SpinnerColored)v.findViewById(R.id.spinner_Long_NorthSouth);
		typeAltitud = (SpinnerColored)v.findViewById(R.id.spinner_HeightType);
		typeBaseFormat = (SpinnerColored)v.findViewById(R.id.spinner_BaseFormat);
		receiverModel = (SpinnerColored)v.findViewById(R.id.spinner_ReceiverModel);
		
		autoBaseButton = (Button)v.findViewById(R.id.button_SetAutoBase);
		autoBaseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Fixed sentence with all three position fields left empty and a precomputed
				// checksum, so nothing on the form is read.
				BToothConnect.enviar("$GPWKP,,,*77");
			}
		});
		
		receptorButton = (Button)v.findViewById(R.id.button_SetReceiverParam);
		receptorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				enviarComando();
			}
		});
		
		setGridButton = (Button)v.findViewById(R.id.button_SetGrid);
		setGridButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Request code 1 must match the case in onActivityResult, or the returned
				// coordinates are dropped.
				Intent lanzaractividad = new Intent("com.example.proj4.gridActivity");
    			startActivityForResult(lanzaractividad,1);
			}
		});
		
		baseFormatButton = (Button)v.findViewById(R.id.button_SetBaseFormat);
		baseFormatButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				enviarComandoGPDDF();
			}
		});
		
		antennaHeightButton = (Button)v.findViewById(R.id.button_Set_Antenna_Height);
		antennaHeightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				enviarComandoAntennaHeight();
			}
		});
		
		estadoBoton();
		return v;
	}
	
	/**
	 * Connection state is read once, at view creation. While connected, the model spinner is made
	 * unclickable and set to row 1 for an RTKITE receiver or row 0 otherwise. The grid button is
	 * not touched here, so it stays enabled without a connection.
	 */
	private void estadoBoton()
	{
		if(BToothConnect.isConnected())
		{
			receptorButton.setEnabled(true);
			autoBaseButton.setEnabled(true);
			baseFormatButton.setEnabled(true);
			antennaHeightButton.setEnabled(true);
			receiverModel.setClickable(false);
			
			if (BToothConnect.IsRTKITE())
			{
				receiverModel.setSelection(1);
			}
			else
			{
				receiverModel.setSelection(0);
			}
		}
		else
		{
			receptorButton.setEnabled(false);
			autoBaseButton.setEnabled(false);
			baseFormatButton.setEnabled(false);
			antennaHeightButton.setEnabled(false);
		}
	}
	
	private void enviarComandoGPDDF()
	{
		String cadena = "GPDDF,";
		
		// Appends the adapter's id for the selected row, giving for example "GPDDF,1" when that id
		// is 1.
		cadena += typeBaseFormat.getSelectedItemId();
		String checksum = checkSum(cadena);
		
		BToothConnect.enviar("$" + cadena + "*" + checksum);
	}
	
	private void enviarComandoAntennaHeight()
	{
		String cadena = "GPZOF,";
		
		// The height type's row position is the only field, for example "GPZOF,0" for the first
		// row.
		cadena += typeAltitud.getSelectedItemPosition();
		String checksum = checkSum(cadena);
		
		BToothConnect.enviar("$" + cadena + "*" + checksum);
	}
	
	private void enviarComando()
    {
		String comando = obtenerComando();
		
		// obtenerComando returns an empty string when parsing failed, so bad input sends nothing
		// beyond the toast it already showed.
		if (!comando.equals(""))
			BToothConnect.enviar(comando);
    }
    
    public String obtenerComando()
    {
    	String comando = "";
    	
    	// A '.' decimal separator is forced so that locales using ',' cannot add extra fields to
    	// the comma-separated sentence; twelve fixed decimals are kept.
    	DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat decimal = new DecimalFormat("#0.000000000000",otherSymbols); 
    	
    	try
    	{
    		String norte = latitudeNSS.getSelectedItem().toString();
    		// Empty fields count as 0; any other text that is not a number throws and ends in the
    		// catch below.
    		double gradosLa = (latitudeGET.getText().toString().equals("")?0:Double.parseDouble(latitudeGET.getText().toString()));
    		double minutosLa = (latitudeMET.getText().toString().equals("")?0:Double.parseDouble(latitudeMET.getText().toString()));
    		double segundosLa = (latitudeSET.getText().toString().equals("")?0:Double.parseDouble(latitudeSET.getText().toString()));
    		// Minutes and seconds are turned into seconds and then into a fraction of a degree.
    		// Example: 40° 30' 36" gives 40 + (1800 + 36)/3600 = 40.51.
    		double latitud = gradosLa + (minutosLa*60 + segundosLa)/3600;
    	
    		// Any hemisphere label other than exactly "North" makes the value negative; longitude
    		// works the same way with "East".
    		if (!norte.equals("North"))
    			latitud *= -1;
    		
    		String este = longitudeNSS.getSelectedItem().toString();
    		double gradosLo = (longitudeGET.getText().toString().equals("")?0:Double.parseDouble(longitudeGET.getText().toString()));
    		double minutosLo = (longitudeMET.getText().toString().equals("")?0:Double.parseDouble(longitudeMET.getText().toString()));
    		double segundosLo = (longitudeSET.getText().toString().equals("")?0:Double.parseDouble(longitudeSET.getText().toString()));
    		double longitud = gradosLo + (minutosLo*60 + segundosLo)/3600;
    		
    		
    		if (!este.equals("East"))
    			longitud *= -1;
    		
    		double altura = (altitudeET.getText().toString().equals("")?0:Double.parseDouble(altitudeET.getText().toString()));
    		
    		
    		// Example: 40.51 North, 3.5 West and a height of 650 give
    		// "GPWKP,40.510000000000,-3.500000000000,650.000000000000".
    		String cadena = "GPWKP," + decimal.format(latitud) + "," + decimal.format(longitud) + "," + decimal.format(altura);
    	
    		String checksum = checkSum(cadena);
    		
    		comando += "$" + cadena + "*" + checksum;
    		
    	}
    	catch(Exception e)
    	{
    		// Reached on any parse error or on a null spinner selection; comando is still empty,
    		// so the caller sends nothing.
    		Toast.makeText(context, "Review data ",Toast.LENGTH_LONG).show();
    	}
    	return comando; 
    }
    
    /**
     * Same checksum as the PPS screen: the XOR of every payload character as two upper-case hex
     * digits, zero-padded.
     */
    private String checkSum(String comando)
    {
    	String chk_s = "";
    	int chk = 0;
    	
    	
    	for (int i=0; i<comando.length();i++)
    	{
    		chk ^= comando.charAt(i);
    	}
    	
    	chk_s = Integer.toHexString(chk).toUpperCase();
    	
    	while (chk_s.length() < 2)
    		chk_s = "0" + chk_s;
    	
    	return chk_s;
    }
    
    @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data ) 
	{
		 // Only request code 1, from the grid button, is handled; other codes and non-OK results
		 // leave the form unchanged.
		 switch (requestCode) {
			case 1:
				if(resultCode==android.app.Activity.RESULT_OK)
				{
					String latitud =  data.getExtras().getString("latitud");
					String longitud = data.getExtras().getString("longitud");
					
					Log.e("jmarsh", latitud + " " + longitud);
					
					// Each extra is expected as "degrees,minutes,seconds,hemisphereIndex", where
					// the fourth part is a spinner row, not text. Example: "40,30,36,0" fills 40,
					// 30 and 36 and selects row 0.
					String latitudPartes[]=latitud.split(",");
					String longitudPartes[] =longitud.split(",");
					
					latitudeGET.setText(latitudPartes[0]);
					latitudeMET.setText(latitudPartes[1]);
					latitudeSET.setText(latitudPartes[2]);
					int latitudNS = Integer.parseInt(latitudPartes[3]);
					latitudeNSS.setSelection(latitudNS);
					
					longitudeGET.setText(longitudPartes[0]);
					longitudeMET.setText(longitudPartes[1]);
					longitudeSET.setText(longitudPartes[2]);
					int longitudNS = Integer.parseInt(longitudPartes[3]);
					longitudeNSS.setSelection(longitudNS);
				}
				break;
		

			default:
				break;
			}
	}
}
