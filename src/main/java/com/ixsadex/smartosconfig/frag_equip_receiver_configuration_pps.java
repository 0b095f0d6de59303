/*
 * Reads and writes the receiver's PPS raw-file settings over Bluetooth: a name plus three spinner
 * choices for raw interval, file interval and elevation mask. onCreateView binds the widgets,
 * greys out the spinners for SMARTK receivers and sets the button states from the connection. The
 * Set button builds a PPSFLN sentence from the name and the spinner positions. The Get button
 * sends a query, reads the reply at once and loads its fields back into the spinners and the name
 * box. Both paths go through crearComando, which frames the payload as "$payload*XX" with an XOR
 * checksum.
 */
package com.ixsadex.smartosconfig;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.CustomUI.EditTextColored;
import com.example.CustomUI.SpinnerColored;
import com.example.bluetooth.BToothConnect;

public class frag_equip_receiver_configuration_pps extends Fragment{
	private View v;
	/**
	 * Taken from the hosting activity in onCreate, which runs before onCreateView, so the keyboard
	 * service lookup and every toast can use it.
	 */
	private Context context;
	
	TextView textView_RAW_Interval;
	private Spinner spinner_RAW_Interval;
	TextView  textView_RAW_File_Interval;
	private Spinner spinner_RAW_File_Interval;
	TextView  textView_RAW_Elev_Mask;
	private Spinner spinner_RAW_Elev_Mask;
	
	
	private EditTextColored nombrePPS;
	private Button setPPSname;
	private Button getPPSname;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
    }
	
	/**
	 * Dims the view to half opacity and turns off both clicks and the enabled state; EnableField
	 * undoes all three.
	 */
	public void DisableField(View v)
	{
		v.setAlpha(0.5f);
		v.setClickable(false);
		v.setEnabled(false);
	}
	
	public void EnableField(View v)
	{
		v.setAlpha(1.0f);
		v.setClickable(true);
		v.setEnabled(true);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		//Para que el soft keyboard no se abra automaticamente
		v = inflater.inflate(R.layout.frag_equip_receiver_configuration_pps, null);
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		 //PPS Configuration
		textView_RAW_Interval = (TextView) v.findViewById(R.id.textViewRAW_Interval);
        spinner_RAW_Interval = (SpinnerColored)v.findViewById(R.id.spinner_RAW_Interval);
		textView_RAW_File_Interval = (TextView) v.findViewById(R.id.textViewRAW_File_Interval);
        spinner_RAW_File_Interval = (SpinnerColored)v.findViewById(R.id.spinner_RAW_File_Interval);
        textView_RAW_Elev_Mask = (TextView) v.findViewById(R.id.textViewRAW_Elev_Mask);
		spinner_RAW_Elev_Mask = (SpinnerColored)v.findViewById(R.id.spinner_RAW_Elev_Mask);
		
		
        nombrePPS = (EditTextColored)v.findViewById(R.id.editText_PPSname);
        nombrePPS.bNumeric = false;
        // Done once at inflate time; while a SMARTK is connected, estadoBoton below also sets the
        // raw interval pair to zero alpha, so that pair is hidden rather than just dimmed.
        if (BToothConnect.IsSMARTK() == true) 
		{
			//SMARTK do not need this parameter
			DisableField(textView_RAW_Interval);
			DisableField(spinner_RAW_Interval);
        	
			DisableField(textView_RAW_File_Interval);
			DisableField(spinner_RAW_File_Interval);
			
			DisableField(textView_RAW_Elev_Mask);
			DisableField(spinner_RAW_Elev_Mask);
		}
        
        setPPSname = (Button)v.findViewById(R.id.button_SetPPSname);
        setPPSname.setOnClickListener(new SetPPSnameOnClickListener());
        
        getPPSname = (Button)v.findViewById(R.id.button_GetPPSname);
        getPPSname.setOnClickListener(new GetPPSnameOnClickListener());
        
        // Buttons are enabled only while a Bluetooth link exists; the state is read once here, so
        // it does not follow later connects or drops.
        estadoBoton();
        
		return v;
	}
	
	private void estadoBoton()
	{
		if(BToothConnect.isConnected())
		{
			setPPSname.setEnabled(true);
			getPPSname.setEnabled(true);
			
			if (BToothConnect.IsSMARTK() == true) 
			{
				textView_RAW_Interval.setAlpha(0.0f);
				spinner_RAW_Interval.setAlpha(0.0f);
			}
			else
			{
				textView_RAW_Interval.setAlpha(1.0f);
				spinner_RAW_Interval.setAlpha(1.0f);
			}

		}
		else
		{
        		setPPSname.setEnabled(false);
        		getPPSname.setEnabled(false);
		}
	}
	
	
	class SetPPSnameOnClickListener implements  Button.OnClickListener
	{
		public void onClick(View v)
		{
			enviarComandoSet();
		}
	}
    
	class GetPPSnameOnClickListener implements  Button.OnClickListener
	{
		public void onClick(View v){
			enviarComandoGet();
		}
	}
    
    /**
     * Field order is PPSFLN,1,name,interval,fileInterval,0,elevMask. The spinner values are
     * positions, not item text, so the spinner arrays must stay in the receiver's order. An empty
     * name, or one of spaces only, sends nothing and shows a toast.
     */
    private void enviarComandoSet()
    {
String cadena = "";
    	
    	String ppsName = nombrePPS.getText().toString();
    	
    	if (ppsName.trim().equals("") == false)
    	{
    	
    		// Only the trimmed name is sent. Example: name " BASE " with positions 2, 1 and 3
    		// gives "PPSFLN,1,BASE,2,1,0,3".
    		cadena += "PPSFLN" + "," + "1" + "," + ppsName.trim();
    		cadena += "," + spinner_RAW_Interval.getSelectedItemPosition();
    		cadena += "," + spinner_RAW_File_Interval.getSelectedItemPosition();
    		cadena += "," + "0" + "," + spinner_RAW_Elev_Mask.getSelectedItemPosition();
    		
    		
    		String comando = crearComando(cadena);
    		BToothConnect.enviar(comando);
    	}

    	else
    	{
   	 		Toast.makeText(context, "Review data",Toast.LENGTH_LONG).show();
    	}
    }
    
    private void enviarComandoGet()
    {
		// Same sentence as Set, but with 0 where Set puts 1 and no further fields.
		String cadena = "PPSFLN" + "," + "0";

		String comando = crearComando(cadena);
    	BToothConnect.enviar(comando);
    	
		
		
		// The reply is read straight after sending, on this same thread; a null read leaves every
		// widget unchanged.
		String datos_recibidos = BToothConnect.leer();
		if (datos_recibidos != null)
		{
			// Splitting on commas and '*' puts the checksum in the last slot. Example:
			// "$PPSFLN,1,BASE,2,1,0,3*XX" gives 8 parts, so the name is "BASE", the interval is 2,
			// the file interval is 1 and the elevation mask is 3.
			String [] parametros = datos_recibidos.split(",|\\*");
			// A reply without the name is ignored.
			if (parametros.length < 4)
				return;
			
			String msg = "RAW File: " + parametros[2];
			
			int nInterval = -1;
			if (parametros.length > 4)
        	 	nInterval = Integer.parseInt(parametros[3]);
        	 	
			
			// Each parsed value is a spinner position: it picks the label from the matching string
			// array for the toast and selects the same row, so the arrays and the replies must
			// share one order.
			if (nInterval >= 0)
			{
				String intervalos[] =  getResources().getStringArray(R.array.arr_RAW_Interval); 
				 msg += "\n" + "RAW Interval: " + intervalos[nInterval];
				 spinner_RAW_Interval.setSelection(nInterval);
			}
			
			int nFileInterval = -1;
			if (parametros.length > 5)
				nFileInterval = Integer.parseInt(parametros[4]);
	
			if (nFileInterval >= 0)
			{
				String intervalosfile[] =  getResources().getStringArray(R.array.arr_RAW_File_Interval); 
				msg += "\n" + "RAW File Frequency: " + intervalosfile[nFileInterval];
				spinner_RAW_File_Interval.setSelection(nFileInterval);
			}
			
			int nElevMask = -1;
			if (parametros.length > 7)
				nElevMask = Integer.parseInt(parametros[6]);
	
			if (nElevMask >= 0)
			{
				String elevmask[] =  getResources().getStringArray(R.array.arr_RAW_Elev_Mask); 
				msg += "\n" + "Elevation Mask: " +  elevmask[nElevMask]; 
				spinner_RAW_Elev_Mask.setSelection(nElevMask);
			}

			Toast.makeText(context, msg,Toast.LENGTH_LONG).show();
			
      	 	String ppsName = parametros[2];

         	nombrePPS.setText(ppsName);

		}
    }

    /**
     * Frames a payload as "$payload*XX"; the checksum covers only the payload, not the '$' or the
     * '*'. The finished sentence is logged before it is returned.
     */
    private String crearComando(String cadena)
    {
    	String comando = "";
    	
    	String checksum = checkSum(cadena);
    	
    	comando += "$" + cadena + "*" + checksum;
    	
    	Log.e("jmarsh", "comando que ser\u00e1 enviado : " + comando);
    	return comando;
    }
    
    /**
     * XORs the code of every payload character and returns the result in upper-case hex,
     * left-padded to two digits. Example: "AB" gives 0x41 ^ 0x42 = 3, so "3" becomes "03"; an
     * empty payload gives "00".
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
}
