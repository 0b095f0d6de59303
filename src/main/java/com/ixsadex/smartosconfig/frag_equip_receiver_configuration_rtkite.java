/*
 * Provides a settings screen for a receiver reached over Bluetooth through BToothConnect. It reads
 * the receiver's mode and options, shows them in spinners, and writes them back as checksummed
 * text commands. onCreateView binds the widgets, sets default selections and attaches a
 * receiver-mode listener that enables or greys out option fields by the chosen mode and by whether
 * BToothConnect reports an RTKITE device. The get, set and factory-reset buttons all go through
 * enviarComando, which frames each command as $body*XX with checkSum and sends it. The get path
 * then reads one reply, parses its comma fields and pushes the values back into the same spinners,
 * while validar_1pps_output_width guards the set path.
 */
package com.ixsadex.smartosconfig;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.CustomUI.EditTextColored;
import com.example.CustomUI.SpinnerColored;
import com.example.bluetooth.BToothConnect;

/**
 * Widget fields are filled in onCreateView and stay null until then, so the listeners and
 * enviarComando depend on the view having been created first.
 */
public class frag_equip_receiver_configuration_rtkite extends Fragment {

	public  frag_equip_receiver_configuration_rtkite() {
	}
	

	/**
	 * Root view inflated in onCreateView and returned to the framework.
	 */
	View v;
 
	/**
	 * Activity captured in onCreate; onCreateView uses it to reach the input method service and
	 * every Toast in this class uses it.
	 */
	Context context;
	
	SpinnerColored spinner_OutputMode;
	SpinnerColored spinner_ReceiverMode;
	SpinnerColored spinner_Dynamics_Mode;
	/**
	 * Only this baud position is sent by enviarComando; the port spinner next to it is enabled and
	 * disabled with it but not read.
	 */
	SpinnerColored spinner_RTCM_External_Baud;
	SpinnerColored spinner_RTCM_External_Port;
	SpinnerColored spinner_BaseType;
	
	SpinnerColored spinner_IMU_Type;
	SpinnerColored spinner_BT_On_Session;
	SpinnerColored spinner_ExtraLog;
	
	/**
	 * Shown as "Start Log Auto" when parameters are read back; its position is the eighth value
	 * after "SRTKMOD,1,".
	 */
	SpinnerColored spinner_AutoArmado;
	
	SpinnerColored spinner_1PPS_Output_Polarity;
	SpinnerColored spinner_1PPS_Output_Period;
	EditTextColored edit_1PPS_Output_Width;
	
	/**
	 * Shown as "Config Mode" on read-back and sent as the thirteenth value of the set command.
	 */
	SpinnerColored spinner_config_mode;
	SpinnerColored spinner_event_polarity;

	TextView textView_OutputMode;
	TextView textView_Dynamics_Mode;
	TextView textView_IMU_Type;
	TextView textView_BT_On_Session;
	TextView textView_ExtraLog;
	TextView textView_RTCM_External;
	TextView textView_BaseType;
	TextView textView_AutoArmado;
	TextView textView_1PPS_Output;
	TextView textView_config_mode;
	TextView textView_event_polarity;

	/**
	 * Parent passed to onCreateView; estadoBoton disables it and everything under it when there is
	 * no connection.
	 */
	ViewGroup myContainer;
	
	Button getButton;
	Button setButton;
	Button fresetButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// onCreate runs before onCreateView in the fragment lifecycle, so context is set by the
		// time the views are built.
		context = getActivity(); 
	}
	
	/**
	 * Dims a view to half opacity and blocks clicks and input; labels and their inputs are passed
	 * as pairs so a whole row looks inactive.
	 */
	public void DisableField(View v)
	{
		v.setAlpha(0.5f);
		v.setClickable(false);
		v.setEnabled(false);
	}
	
	/**
	 * Exact inverse of DisableField, restoring full opacity and interaction.
	 */
	public void EnableField(View v)
	{
		v.setAlpha(1.0f);
		v.setClickable(true);
		v.setEnabled(true);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myContainer = container;
		// Inflated with a null root, so the fragment framework attaches the returned view itself.
		v = inflater.inflate(R.layout.frag_equip_receiver_configuration_rtkite, null);
		
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		textView_OutputMode = (TextView)v.findViewById(R.id.textView_OutputMode);
		spinner_OutputMode = (SpinnerColored)v.findViewById(R.id.spinner_OutputMode);
		
		textView_Dynamics_Mode = (TextView)v.findViewById(R.id.textView_DynamicsMode);
		spinner_Dynamics_Mode = (SpinnerColored)v.findViewById(R.id.spinner_Dynamics_Mode);
		
		textView_BT_On_Session = (TextView)v.findViewById(R.id.textView_BT_On_Session);
		spinner_BT_On_Session = (SpinnerColored)v.findViewById(R.id.spinner_BT_On_Session);
		
		textView_IMU_Type = (TextView)v.findViewById(R.id.textView_IMU_Type);
		spinner_IMU_Type = (SpinnerColored)v.findViewById(R.id.spinner_IMU_Type);

		textView_ExtraLog = (TextView)v.findViewById(R.id.textView_ExtraLog);
		spinner_ExtraLog= (SpinnerColored)v.findViewById(R.id.spinner_ExtraLog);
		
		textView_BaseType = (TextView)v.findViewById(R.id.textView_BaseType);
		spinner_BaseType = (SpinnerColored)v.findViewById(R.id.spinner_BaseType);

		textView_AutoArmado = (TextView)v.findViewById(R.id.textView_AutoArmado);
		spinner_AutoArmado = (SpinnerColored)v.findViewById(R.id.spinner_AutoArmado);
		
		
		textView_RTCM_External = (TextView)v.findViewById(R.id.textView_RTCM_Input);
		spinner_RTCM_External_Port = (SpinnerColored)v.findViewById(R.id.spinner_RTCM_Input_Port);
		spinner_RTCM_External_Baud = (SpinnerColored)v.findViewById(R.id.spinner_RTCM_Input_Baud);

		
		textView_1PPS_Output = (TextView)v.findViewById(R.id.textView_1PPS_Output);
		spinner_1PPS_Output_Polarity = (SpinnerColored)v.findViewById(R.id.spinner_1PPS_Output_Polarity);
		spinner_1PPS_Output_Period = (SpinnerColored)v.findViewById(R.id.spinner_1PPS_Output_Period);
		edit_1PPS_Output_Width = (EditTextColored)v.findViewById(R.id.editText_1PPS_Output_Width);
		edit_1PPS_Output_Width.maxValue=10000;//up to 10s in ms

		textView_config_mode = (TextView)v.findViewById(R.id.textView_Menu_Interface);
		spinner_config_mode = (SpinnerColored)v.findViewById(R.id.spinner_Menu_Interface);


		textView_event_polarity = (TextView)v.findViewById(R.id.textView_Event_Polarity);
		spinner_event_polarity = (SpinnerColored)v.findViewById(R.id.spinner_Event_Polarity);
		
		// Default positions; period index 5 is 1 s in validar_1pps_output_width, so with the width
		// of 1 ms below the untouched form passes the half-period check (1 <= 500).
		spinner_RTCM_External_Port.setSelection(1);
		spinner_RTCM_External_Baud.setSelection(2);
		spinner_1PPS_Output_Period.setSelection(5);
		edit_1PPS_Output_Width.setText("1");
		
		spinner_ReceiverMode = (SpinnerColored)v.findViewById(R.id.spinner_ReceiverMode);
		// Position 2 is chosen before the listener is attached; the listener applies field states
		// when the spinner reports a selection.
		spinner_ReceiverMode.setSelection(2);
		spinner_ReceiverMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				int mode = spinner_ReceiverMode.getSelectedItemPosition();
                
				{
					// Field states depend on two inputs: the device kind from
					// BToothConnect.IsRTKITE() and the mode position, grouped as 0-2, 3-5 and 6
					// and above.
					if(BToothConnect.IsRTKITE()) {
						

						// Positions 0, 1 and 2 enable every option pair, including config mode and
						// event polarity.
						if (mode < 3) { //no rovers
							EnableField(textView_OutputMode);
							EnableField(spinner_OutputMode);

							EnableField(textView_BaseType);
							EnableField(spinner_BaseType);

							EnableField(textView_Dynamics_Mode);
							EnableField(spinner_Dynamics_Mode);

							EnableField(textView_BT_On_Session);
							EnableField(spinner_BT_On_Session);

							EnableField(textView_ExtraLog);
							EnableField(spinner_ExtraLog);

							EnableField(textView_IMU_Type);
							EnableField(spinner_IMU_Type);

							EnableField(textView_AutoArmado);
							EnableField(spinner_AutoArmado);

							EnableField(textView_RTCM_External);
							EnableField(spinner_RTCM_External_Baud);
							EnableField(spinner_RTCM_External_Port);

							EnableField(textView_config_mode);
							EnableField(spinner_config_mode);

							EnableField(textView_event_polarity);
							EnableField(spinner_event_polarity);
						} else if (mode < 6) {//Rover mode
							EnableField(textView_OutputMode);
							EnableField(spinner_OutputMode);

							EnableField(textView_BaseType);
							EnableField(spinner_BaseType);

							EnableField(textView_Dynamics_Mode);
							EnableField(spinner_Dynamics_Mode);

							DisableField(textView_BT_On_Session);
							DisableField(spinner_BT_On_Session);

							DisableField(textView_ExtraLog);
							DisableField(spinner_ExtraLog);

							DisableField(textView_IMU_Type);
							DisableField(spinner_IMU_Type);

							DisableField(textView_AutoArmado);
							DisableField(spinner_AutoArmado);

							DisableField(textView_RTCM_External);
							DisableField(spinner_RTCM_External_Baud);
							DisableField(spinner_RTCM_External_Port);

							DisableField(textView_event_polarity);
							DisableField(spinner_event_polarity);
						} else {
							DisableField(textView_OutputMode);
							DisableField(spinner_OutputMode);

							DisableField(textView_BaseType);
							DisableField(spinner_BaseType);

							DisableField(textView_Dynamics_Mode);
							DisableField(spinner_Dynamics_Mode);

							DisableField(textView_BT_On_Session);
							DisableField(spinner_BT_On_Session);

							DisableField(textView_ExtraLog);
							DisableField(spinner_ExtraLog);

							DisableField(textView_IMU_Type);
							DisableField(spinner_IMU_Type);

							EnableField(textView_AutoArmado);
							EnableField(spinner_AutoArmado);

							DisableField(textView_RTCM_External);
							DisableField(spinner_RTCM_External_Baud);
							DisableField(spinner_RTCM_External_Port);

							DisableField(textView_event_polarity);
							DisableField(spinner_event_polarity);


						}



						// In the RTKITE branch get and set are only switched on when connected,
						// never switched off.
						if (BToothConnect.isConnected()) {
							getButton.setEnabled(true);
							setButton.setEnabled(true);

						}
					}else//if NOT rtkite, RESTORE TO DEFAULT
					{
						// Non-RTKITE rover positions 3-5 enable output and dynamics but, unlike
						// the RTKITE rover branch, dim base type; neither non-RTKITE branch
						// touches config mode or event polarity.
						if(mode>2 && mode < 6) {//only Rover modes
							EnableField(textView_OutputMode);
							EnableField(spinner_OutputMode);

							DisableField(textView_BaseType);
							DisableField(spinner_BaseType);

							EnableField(textView_Dynamics_Mode);
							EnableField(spinner_Dynamics_Mode);

							DisableField(textView_BT_On_Session);
							DisableField(spinner_BT_On_Session);

							DisableField(textView_ExtraLog);
							DisableField(spinner_ExtraLog);

							DisableField(textView_IMU_Type);
							DisableField(spinner_IMU_Type);

							DisableField(textView_AutoArmado);
							DisableField(spinner_AutoArmado);

							DisableField(textView_RTCM_External);
							DisableField(spinner_RTCM_External_Port);
							DisableField(spinner_RTCM_External_Baud);

							if (BToothConnect.isConnected()) {
								getButton.setEnabled(true);
								setButton.setEnabled(true);
							}
						}else {
							DisableField(textView_OutputMode);
							DisableField(spinner_OutputMode);

							DisableField(textView_BaseType);
							DisableField(spinner_BaseType);

							DisableField(textView_Dynamics_Mode);
							DisableField(spinner_Dynamics_Mode);

							DisableField(textView_BT_On_Session);
							DisableField(spinner_BT_On_Session);

							DisableField(textView_ExtraLog);
							DisableField(spinner_ExtraLog);

							DisableField(textView_IMU_Type);
							DisableField(spinner_IMU_Type);

							DisableField(textView_AutoArmado);
							DisableField(spinner_AutoArmado);

							DisableField(textView_RTCM_External);
							DisableField(spinner_RTCM_External_Port);
							DisableField(spinner_RTCM_External_Baud);

							// Other positions switch get and set off regardless of connection; the
							// factory reset button is left as it is.
							getButton.setEnabled(false);
							setButton.setEnabled(false);
						}
					}
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// The receiver-mode listener above uses getButton and setButton, so they must be assigned
		// before the spinner first reports a selection.
		getButton = (Button)v.findViewById(R.id.button_GetRTKiteParams);
		getButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 0 is the read path: it queries the receiver and fills the form from the
				// reply.
				enviarComando(0);
			}
		});

		
		setButton = (Button)v.findViewById(R.id.button_SetRTKiteParams);
		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1 validates the form and sends it as a set command.
				enviarComando(1);
			}
		});
		
		fresetButton = (Button)v.findViewById(R.id.button_RTKiteFReset);
		fresetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 2 sends the factory reset command with no confirmation step.
				enviarComando(2);
			}
		});
		
		// Runs last because it needs all three buttons assigned.
		estadoBoton();
		
		return v;
	}
	
	/**
	 * Reads the connection state once, when called; connection changes after this are not observed
	 * here.
	 */
	private void estadoBoton(){
		if(BToothConnect.isConnected()){
			getButton.setEnabled(true);
			setButton.setEnabled(true);
			fresetButton.setEnabled(true);
		}else {
			getButton.setEnabled(false);
			setButton.setEnabled(false);
			fresetButton.setEnabled(false);
			disable(myContainer);
		}
	}
	
	/**
	 * Walks the tree depth first: each ViewGroup is disabled and its children recursed into, each
	 * leaf disabled; unlike DisableField it changes no alpha or clickability.
	 */
	private void disable(ViewGroup layout){
		layout.setEnabled(false);
		for (int idx = 0; idx < layout.getChildCount(); idx++) {
	        View child = layout.getChildAt(idx);
	        if (child instanceof ViewGroup) {
	        	disable((ViewGroup) child);
	        } else {
	        	child.setEnabled(false);
	        }
	    }
	}

	/**
	 * Maps the period spinner index to seconds (0-4 are 0.05, 0.1, 0.2, 0.25 and 0.5 s, 5 is 1 s,
	 * 6-24 are 2 to 20 s) and rejects a width in ms larger than half that period.
	 */
	boolean validar_1pps_output_width(int n1pps_output_width, int n1pps_output_period){
		double period = 0;

		switch(n1pps_output_period) {
			case 0:
				period = 0.05;
				break;
			case 1:
				period = 0.10;
				break;
			case 2:
				period = 0.2;
				break;
			case 3:
				period = 0.25;
				break;
			case 4:
				period = 0.5;
				break;
			case 5:
				period = 1;
				break;
			case 6:
				period = 2;
				break;
			case 7:
				period = 3;
				break;
			case 8:
				period = 4;
				break;
			case 9:
				period = 5;
				break;
			case 10:
				period = 6;
				break;
			case 11:
				period = 7;
				break;
			case 12:
				period = 8;
				break;
			case 13:
				period = 9;
				break;
			case 14:
				period = 10;
				break;
			case 15:
				period = 11;
				break;
			case 16:
				period = 12;
				break;
			case 17:
				period = 13;
				break;
			case 18:
				period = 14;
				break;
			case 19:
				period = 15;
				break;
			case 20:
				period = 16;
				break;
			case 21:
				period = 17;
				break;
			case 22:
				period = 18;
				break;
			case 23:
				period = 19;
				break;
			case 24:
				period = 20;
				break;

		}

		// The cast truncates and the halving is integer division; example: index 3 gives 250 ms,
		// half 125, so width 125 passes and 126 fails. An index outside 0-24 leaves the period at
		// 0, so only width 0 passes.
		int period_ms = (int) (1000*period);

		if ( n1pps_output_width> period_ms/2){
			return false;
		}

		return true;
	}
	/**
	 * tipo 1 sends the form, 2 sends a factory reset, and any other value, including 0, reads the
	 * parameters back.
	 */
	private void enviarComando(final int tipo) {
		String comando;

		if(tipo==1){//send config
			// Every value after this prefix is a raw spinner position, not a label, so the order
			// of each string array is the encoding the receiver sees.
			comando="SRTKMOD,1,";
			int getmode = spinner_ReceiverMode.getSelectedItemPosition();
			int output_mode = spinner_OutputMode.getSelectedItemPosition();
			
			int bton = spinner_BT_On_Session.getSelectedItemPosition();
			int imutype = spinner_IMU_Type.getSelectedItemPosition();
			int rtkdynamics = spinner_Dynamics_Mode.getSelectedItemPosition();
			int extralog = spinner_ExtraLog.getSelectedItemPosition();
			int basetype = spinner_BaseType.getSelectedItemPosition();
			int autoarmado = spinner_AutoArmado.getSelectedItemPosition();
			int rtcm_baud = spinner_RTCM_External_Baud.getSelectedItemPosition();

			int n1pps_output_polarity = spinner_1PPS_Output_Polarity.getSelectedItemPosition();
			int n1pps_output_period = spinner_1PPS_Output_Period.getSelectedItemPosition();
			String sz1pps_output_width = edit_1PPS_Output_Width.getText().toString();

			int menu_interface = spinner_config_mode.getSelectedItemPosition();
			int event_polarity = spinner_event_polarity.getSelectedItemPosition();

			// An empty or non-integer width sends nothing.
			if (!sz1pps_output_width.matches("[0-9]+")) {
				Toast.makeText(context, "Review data", Toast.LENGTH_LONG).show();
				return;
			}
			int n1pps_output_width =  Integer.parseInt(sz1pps_output_width);
			// On failure only the toast is shown and nothing is sent.
			if (!validar_1pps_output_width(n1pps_output_width,n1pps_output_period)){
				Toast.makeText(context, "1PPS: Width cannot be greater than half period", Toast.LENGTH_LONG).show();
			}else {
				// Base types 1 and 2 only trigger a reminder; the command is still sent.
				if(basetype==1 || basetype==2){//if is moving base,outputfreq must match with base
					Toast.makeText(context, "REMINDER: In Moving Base the output frequency must match with Base frequency",
							Toast.LENGTH_LONG).show();
				}
				Resources res = getResources();
				String[] sarr_OutputMode = res.getStringArray(R.array.arr_RTKite_OutputMode);
				// Example: with N output entries, position N-1 is sent as 255; the read path maps
				// 255 back to the last entry.
				if(output_mode==sarr_OutputMode.length-1){//last entry is sent as 255
					output_mode=255;//internal value in firmware
				}

				// Fourteen values in a fixed order that the read path below parses by index; the
				// RTCM port position is not among them.
				comando += getmode + "," + output_mode + "," + bton + "," + imutype + "," + rtkdynamics + "," + extralog + "," + basetype + "," + autoarmado + "," + rtcm_baud + "," + n1pps_output_polarity + "," + n1pps_output_period + "," + n1pps_output_width + "," + menu_interface + "," + event_polarity;

				// The checksum covers only the body, so the leading '$' and the '*' are excluded.
				String chk = checkSum(comando);

				BToothConnect.enviar("$" + comando + "*" + chk);
			}
		}else if(tipo==2){//factory reset
			comando = "SRTKRST,1";

			String chk = checkSum(comando);
			BToothConnect.enviar("$" + comando + "*" + chk);
		}else{//default or get params
			// Example: this body XORs to 0x44, so "$SRTKMOD,0*44" is sent.
			comando = "SRTKMOD,0";
				
			String chk = checkSum(comando);
			BToothConnect.enviar("$" + comando + "*" + chk);
			
			// The reply is read right after sending; a null result leaves the form untouched.
			String buffer = BToothConnect.leer();
			if (buffer!=null) {
				
				int get, modo,  tipover, bton, imutype, rtkdynamics, extralog, basetype, autoarmado, n1PPSPolarity, n1PPSPeriod,n1PPSWidth,menu_interface,event_polarity;
				// Splitting on both ',' and '*' makes the checksum the last element, which is why
				// each optional field below needs a length one past its index.
				String[] arr = buffer.split(",|\\*");
				//fields: header,get,modo,tipover,...; a shorter reply is ignored
				if (arr.length < 5)
					return;
				// arr[0] is the reply header and is not checked.
				get = Integer.parseInt(arr[1]);
				modo = Integer.parseInt(arr[2]);
				tipover = Integer.parseInt(arr[3]);
				// Defaults for fields a shorter reply lacks; the 1PPS period 5 and width 1 match
				// the defaults set in onCreateView.
				bton = 0;
				imutype = 0;
				rtkdynamics = 0;
				extralog = 0;
				basetype = 0;
				// Needs arr[8] plus the trailing checksum, hence length greater than 9.
				if(arr.length>9)
					basetype = Integer.parseInt(arr[8]);

				autoarmado = 0;
				n1PPSPolarity = 0;
				n1PPSPeriod = 5;
				n1PPSWidth = 1;

				menu_interface= 0;
				event_polarity= 0;


				if(arr.length>15)
					event_polarity = Integer.parseInt(arr[14]);
				if(arr.length>14)
					menu_interface= Integer.parseInt(arr[13]);

				// The three 1PPS values come together: arr[12] plus checksum means length greater
				// than 13.
				if(arr.length>13) {
					n1PPSPolarity = Integer.parseInt(arr[10]);
					n1PPSPeriod = Integer.parseInt(arr[11]);
					n1PPSWidth = Integer.parseInt(arr[12]);
				}
				if(arr.length>10)
					autoarmado = Integer.parseInt(arr[9]);

				// IMU, Bluetooth, dynamics and extra log are only taken when modo is 9 or more.
				// Example: "$SRTKMOD,0,11,3,1,0,2,1*XX" splits into 9 elements, so imutype=1,
				// bton=0, rtkdynamics=2, extralog=1, while basetype stays 0.
				if(arr.length>8 && modo>=9) {
					imutype = Integer.parseInt(arr[4]);
					bton = Integer.parseInt(arr[5]);
					rtkdynamics = Integer.parseInt(arr[6]);
					extralog = Integer.parseInt(arr[7]);
				}else if(arr.length>6 && modo>=9) {
					imutype = Integer.parseInt(arr[4]);
					bton = Integer.parseInt(arr[5]);
				}

				//get == 0, GET PARAMS
                if (get == 0) {
                    String msg ="Type: ";
                    Resources res = getResources();
                    String[] sarr_ReceiverModels = res.getStringArray(R.array.arr_RTKite_ReceiverModel);
                    String[] sarr_OutputMode = res.getStringArray(R.array.arr_RTKite_OutputMode);

                    String[] sarr_IMU_Type = res.getStringArray(R.array.arr_RTKite_IMU_Type);
                    String[] sarr_BT_On_Session = res.getStringArray(R.array.arr_RTKite_BT_On_Session);
                    String[] sarr_Dynamics_Mode = res.getStringArray(R.array.arr_RTKite_Dynamics_Mode);
                    String[] sarr_LogType = res.getStringArray(R.array.arr_RTKite_ExtraLog);
                    String[] sarr_BaseType = res.getStringArray(R.array.arr_RTKite_BaseType);
                    String[] sarr_AutoArmado = res.getStringArray(R.array.arr_RTKite_AutoArmado);
                    String[] sarr_1PPSPolarity = res.getStringArray(R.array.arr_1PPS_Output_Polarity);
                    String[] sarr_1PPSPeriod = res.getStringArray(R.array.arr_RTKite_1PPS_Output_Period);

                    String[] sarr_Menuinterface = res.getStringArray(R.array.arr_RTKite_Menu_Interface);

					String[] sarr_EventPolarity = res.getStringArray(R.array.arr_RTKite_Event_Polarity);



					if (BToothConnect.IsRTKITE()) {

						// Older RTKITE table, used when the version is 113 or lower and the reply
						// has exactly 7 elements: header, get, modo, tipover, two options and
						// checksum.
						if (BToothConnect.getIntegerVersion() <= 113 && arr.length == 7) {
							if (modo == 9 || modo == 10)
								msg += sarr_ReceiverModels[0];
							else if (modo == 11 || modo == 12)
								msg += sarr_ReceiverModels[1];
							else if (modo == 13 || modo == 14)
								msg += sarr_ReceiverModels[2];
							else if (modo == 0)
								msg += sarr_ReceiverModels[3];
							else if (modo == 1)
								msg += sarr_ReceiverModels[4];
							else if (modo == 2)
								msg += sarr_ReceiverModels[5];
							else if (modo == 6)
								msg += sarr_ReceiverModels[6];
							else if (modo == 3)
								msg += sarr_ReceiverModels[7];
							else if (modo == 4)
								msg += sarr_ReceiverModels[8];
						} else {
							// Newer RTKITE table; modo 17 is shown as model entry 9 but has no
							// matching spinner position further down.
							if (modo == 11 || modo == 12)
								msg += sarr_ReceiverModels[0];
							else if (modo == 13 || modo == 14)
								msg += sarr_ReceiverModels[1];
							else if (modo == 15 || modo == 16) {
								msg += sarr_ReceiverModels[2];
							} else if (modo == 17) {
								msg += sarr_ReceiverModels[9];
							} else if (modo == 0)
								msg += sarr_ReceiverModels[3];
							else if (modo == 1)
								msg += sarr_ReceiverModels[4];
							else if (modo == 2)
								msg += sarr_ReceiverModels[5];
							else if (modo == 5 || modo == 9)
								msg += sarr_ReceiverModels[6];
							else if (modo == 3 || modo == 7)
								msg += sarr_ReceiverModels[7];
							else if (modo == 4 || modo == 8)
								msg += sarr_ReceiverModels[8];
						}
					} else {
						// Non-RTKITE receivers only map to model entries 3-8; an unmatched modo
						// leaves "Type: " with no name.
						if (modo == 0)
							msg += sarr_ReceiverModels[3];
						else if (modo == 1)
							msg += sarr_ReceiverModels[4];
						else if (modo == 2)
							msg += sarr_ReceiverModels[5];
						else if (modo == 3 || modo == 8)
							msg += sarr_ReceiverModels[6];
						else if (modo == 4 || modo == 9 || modo == 5 || modo == 10)
							msg += sarr_ReceiverModels[7];
						else if (modo == 6 || modo == 11)
							msg += sarr_ReceiverModels[8];
						else
							msg += "";
					}
					// 255 names the last output entry, 254 a fixed label, and a value past the
					// array end adds no Output line.
					if (tipover == 255) {
						msg += "\nOutput: " + sarr_OutputMode[sarr_OutputMode.length - 1];

					} else if(tipover == 254) {
						msg += "\nOutput: PPK Experimental";
					}
					else if(tipover< sarr_OutputMode.length){
						msg += "\nOutput: " + sarr_OutputMode[tipover];

					}
					// The remaining values index the string arrays directly, so each must be a
					// valid position in its array.
					msg += "\nBase Type: " + sarr_BaseType[basetype];
					msg += "\nDynamics Mode: " + sarr_Dynamics_Mode[rtkdynamics];
					msg += "\nBluetooth: " + sarr_BT_On_Session[bton];
					msg += "\nExtra Log: " + sarr_LogType[extralog];
					msg += "\nIMU Model: " + sarr_IMU_Type[imutype];
					msg += "\nStart Log Auto: " + sarr_AutoArmado[autoarmado];
					msg += "\n1PPS Polarity: " + sarr_1PPSPolarity[n1PPSPolarity];
					msg += "\n1PPSPeriod: " + sarr_1PPSPeriod[n1PPSPeriod];
					msg += "\n1PPS Width: " + n1PPSWidth+" ms";

					msg += "\nConfig Mode: " + sarr_Menuinterface[menu_interface];
					msg += "\nEvent Pin 10: " + sarr_EventPolarity[event_polarity];


					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					// The spinner is set from the same modo tables as the Type text; a change of
					// selection runs the receiver-mode listener, which re-applies field states.
					// Example: a non-RTKITE modo 9 selects position 7.
					if (!BToothConnect.IsRTKITE()) {
						if (modo == 0)
							spinner_ReceiverMode.setSelection(3);
						else if (modo == 1)
							spinner_ReceiverMode.setSelection(4);
						else if (modo == 2)
							spinner_ReceiverMode.setSelection(5);
						else if (modo == 3 || modo == 8)
							spinner_ReceiverMode.setSelection(6);
						else if (modo == 4 || modo == 9 || modo == 5 || modo == 10)
							spinner_ReceiverMode.setSelection(7);
						else if (modo == 6 || modo == 11)
							spinner_ReceiverMode.setSelection(8);
					} else if (BToothConnect.getIntegerVersion() <= 113 && arr.length == 7) {
						if (modo == 9 || modo == 10)
							spinner_ReceiverMode.setSelection(0);
						else if (modo == 11 || modo == 12)
							spinner_ReceiverMode.setSelection(1);
						else if (modo == 13 || modo == 14)
							spinner_ReceiverMode.setSelection(2);
						else if (modo == 0)
							spinner_ReceiverMode.setSelection(3);
						else if (modo == 1)
							spinner_ReceiverMode.setSelection(4);
						else if (modo == 2)
							spinner_ReceiverMode.setSelection(5);
						else if (modo == 6)
							spinner_ReceiverMode.setSelection(6);
						else if (modo == 3)
							spinner_ReceiverMode.setSelection(7);
						else if (modo == 4)
							spinner_ReceiverMode.setSelection(8);
					} else {
						if (modo == 11 || modo == 12)
							spinner_ReceiverMode.setSelection(0);
						else if (modo == 13 || modo == 14)
							spinner_ReceiverMode.setSelection(1);
						else if (modo == 15 || modo == 16) {
							spinner_ReceiverMode.setSelection(2);
						} else if (modo == 0)
							spinner_ReceiverMode.setSelection(3);
						else if (modo == 1)
							spinner_ReceiverMode.setSelection(4);
						else if (modo == 2)
							spinner_ReceiverMode.setSelection(5);
						else if (modo == 5 || modo == 9)
							spinner_ReceiverMode.setSelection(6);
						else if (modo == 3 || modo == 7)
							spinner_ReceiverMode.setSelection(7);
						else if (modo == 4 || modo == 8)
							spinner_ReceiverMode.setSelection(8);
					}
					// Mirrors the set path: 255 selects the last entry, any other value is used as
					// the position itself.
					if (tipover == 255)
						spinner_OutputMode.setSelection( sarr_OutputMode.length-1 );//last
					else
						spinner_OutputMode.setSelection(tipover);

					spinner_BT_On_Session.setSelection(bton);

					spinner_IMU_Type.setSelection(imutype);
					spinner_Dynamics_Mode.setSelection(rtkdynamics);
					spinner_ExtraLog.setSelection(extralog);
					spinner_BaseType.setSelection(basetype);
					spinner_AutoArmado.setSelection(autoarmado);

					spinner_1PPS_Output_Polarity.setSelection(n1PPSPolarity);
					spinner_1PPS_Output_Period.setSelection(n1PPSPeriod);
					// The width is written back as plain digits, so a following set passes the
					// digits-only check.
					edit_1PPS_Output_Width.setText(String.valueOf(n1PPSWidth));

					spinner_config_mode.setSelection(menu_interface);
					spinner_event_polarity.setSelection(event_polarity);
					
				}
            }
		}
	}
		
	/**
	 * XORs every character code of the body and formats the result as uppercase hex, left-padded
	 * to two digits; example: a result of 0x0A becomes "0A".
	 */
	private String checkSum(String comando){
		int c = 0;
		int i;
		String chk_s;
		
		for(i=0; i < comando.length(); i++)
			c ^= comando.charAt(i);
		
		chk_s = Integer.toHexString(c).toUpperCase();
		
		while(chk_s.length() < 2) 
			chk_s = "0" + chk_s;
		
		return chk_s;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 1 with RESULT_OK is handled; the picked coordinates arrive as
		// "latitud" and "longitud" string extras and are logged.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				
				String latitud = data.getExtras().getString("latitud");
				String longitud = data.getExtras().getString("longitud");
				Log.e("LocPick", latitud +" "+ longitud);
				String lat[] = latitud.split(",");
				String lon[] = longitud.split(",");
			}

			break;

		default:
			break;
		}
		
	}
    
}
