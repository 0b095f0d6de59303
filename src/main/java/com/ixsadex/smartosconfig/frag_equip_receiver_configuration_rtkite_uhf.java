/*
 * Shows and edits the UHF radio settings of a receiver connected over Bluetooth: type, band,
 * channel or custom frequency, protocol and air baud rate. onCreateView wires up the spinners,
 * whose listeners rebuild the dependent lists: a band choice fills the channel spinner, a protocol
 * choice fills the air baud spinner, and the type spinner enables or disables the whole group. The
 * Set button turns spinner positions into device indices and sends a GPUHF command, preceded by an
 * SRTKUHF frequency command in custom mode. The Get button sends a query, parses the reply and
 * moves the spinners to match. Each command is framed by crearComando, and nCurrent_UHF_Band and
 * nCurrent_UHF_Protocol are shared between the listeners and enviarComandoGet so that a later
 * listener call does not rebuild a list Get has already filled.
 */
package com.ixsadex.smartosconfig;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.CustomUI.EditTextColored;
import com.example.CustomUI.SpinnerColored;
import com.example.bluetooth.BToothConnect;

import java.util.Locale;

public class frag_equip_receiver_configuration_rtkite_uhf extends Fragment
{
    /**
     * Root view inflated in onCreateView; every widget field below is looked up inside it.
     */
    private View v;
    /**
     * The hosting activity, taken in onCreate; onCreateView uses it for the input method service,
     * and it also backs the adapters and toasts.
     */
    private Context context;

    private Button get, set;

    private Spinner spinner_UHF_Type, spinner_UHF_Band, spinner_UHF_Channel;
    private Spinner spinner_UHF_Protocol, spinner_UHF_Air_Baud;

    private TextView textView_UHF_Type, textView_UHF_Band, textView_UHF_Channel, textView_UHFCh1;
    private TextView textView_UHF_Protocol, textView_UHF_Air_Baud;

    // -1 until the first selection of each spinner builds its dependent list.
    private int nCurrent_UHF_Band = -1, nCurrent_UHF_Protocol = -1;
    private EditTextColored UHFCh1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Sets the view to half opacity and stops both clicks and input; EnableField undoes exactly
     * these three settings.
     */
    public void DisableField(View v){
        v.setAlpha(0.5f);
        v.setClickable(false);
        v.setEnabled(false);
    }

    public void EnableField(View v){
        v.setAlpha(1.0f);
        v.setClickable(true);
        v.setEnabled(true);
    }
    /**
     * Builds the form, attaches the listeners and sets the initial button state from the Bluetooth
     * connection.
     */
    @Override
    // Se ejecuta cuando se llama al fragmento y se muestra la vista.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.frag_equip_receiver_configuration_rtkite_uhf, null);

        // Esconder teclado.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Configuraciones UHF RTKITE. ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        textView_UHF_Channel = (TextView)v.findViewById(R.id.textUHF_Channel);
        spinner_UHF_Channel = (SpinnerColored)v.findViewById(R.id.spinner_UHF_Channel);

        textView_UHF_Type = (TextView)v.findViewById(R.id.textUHF_Type);
        spinner_UHF_Type = (SpinnerColored)v.findViewById(R.id.spinner_UHF_Type);
        // Position 1 is the only type that turns the UHF group on; every other position disables
        // the group, including the custom frequency field.
        spinner_UHF_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // You need to overwrite two methods:
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                if(pos == 1)
                {
                    // Habilitar todo UHF.
                    EnableField(textView_UHF_Air_Baud);
                    EnableField(spinner_UHF_Air_Baud);

                    EnableField(textView_UHF_Protocol);
                    EnableField(spinner_UHF_Protocol);

                    EnableField(textView_UHF_Band);
                    EnableField(spinner_UHF_Band);

                    EnableField(textView_UHF_Channel);
                    EnableField(spinner_UHF_Channel);

                    // Band 6 is the custom-frequency entry, so the typed frequency replaces the
                    // channel spinner; for other bands the custom field keeps whatever state
                    // setContentChannel left.
                    if(nCurrent_UHF_Band == 6){
                        EnableField(UHFCh1);
                        EnableField(textView_UHFCh1);
                        DisableField(textView_UHF_Channel);
                        DisableField(spinner_UHF_Channel);
                    }
                }else{
                    // Desabilitar todo UHF.
                    DisableField(textView_UHF_Air_Baud);
                    DisableField(spinner_UHF_Air_Baud);

                    DisableField(textView_UHF_Protocol);
                    DisableField(spinner_UHF_Protocol);

                    DisableField(textView_UHF_Band);
                    DisableField(spinner_UHF_Band);

                    DisableField(textView_UHF_Channel);
                    DisableField(spinner_UHF_Channel);

                    DisableField(UHFCh1);
                    DisableField(textView_UHFCh1);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        textView_UHF_Band = (TextView)v.findViewById(R.id.textUHF_Band);
        spinner_UHF_Band = (SpinnerColored)v.findViewById(R.id.spinner_UHF_Band);
        spinner_UHF_Band.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // You need to overwrite two methods:
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // The band index is stored here so the type listener and enviarComandoSet can
                // check for custom mode (6). A band that enviarComandoGet already set up keeps its
                // channel.
                if (pos == nCurrent_UHF_Band)
                    return;
                nCurrent_UHF_Band = pos;
                // Replacing the channel adapter resets the channel selection to its first item,
                // which is why the early return above protects a channel already chosen by Get.
                setContentChannel(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        textView_UHFCh1 = (TextView)v.findViewById(R.id.textUHF_Custom_Channel);
        UHFCh1 = (EditTextColored) v.findViewById(R.id.editText_UHF_Channel);
        UHFCh1.bNumeric = false;

        textView_UHF_Protocol = (TextView)v.findViewById(R.id.textUHF_Protocol);
        spinner_UHF_Protocol = (SpinnerColored) v.findViewById(R.id.spinner_UHF_Protocol);
        spinner_UHF_Protocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // You need to overwrite two methods:
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // A protocol that enviarComandoGet already set up keeps its air baud.
                if (pos == nCurrent_UHF_Protocol)
                    return;
                nCurrent_UHF_Protocol = pos;
                // The list depends only on nCurrent_UHF_Protocol, so the field must be updated
                // before this call.
                setContentAirBaudrate();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        textView_UHF_Air_Baud = (TextView)v.findViewById(R.id.textUHF_AirBaud);
        spinner_UHF_Air_Baud = (SpinnerColored)v.findViewById(R.id.spinner_UHF_Air_Baud);

        set = (Button)v.findViewById(R.id.button_Set_RTKITE_UHF);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarComandoSet();
            }
        });

        get = (Button)v.findViewById(R.id.button_Get_RTKITE_UHF);
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarComandoGet();
            }
        });

        // Starting on position 0 makes the type listener disable the UHF group until a type is
        // chosen or loaded by Get.
        spinner_UHF_Type.setSelection(0);

        // The buttons reflect the connection state at the moment the view is built; nothing in
        // this class reruns the check later.
        estadoBoton();
        return v;
    }

    /**
     * Three outcomes: a connected SmartK unit gets every UHF label, spinner, field and both
     * buttons disabled; another connected unit gets both buttons enabled with the fields
     * untouched; with no connection only the buttons are disabled.
     */
    private void estadoBoton()
    {
        // Verificar si se esta conectado.
        if ( BToothConnect.isConnected() )
        {
            // Verificar si es SmartK.
            if( BToothConnect.IsSMARTK() )
            {
                // Desabilitar todo UHF.
                DisableField(textView_UHF_Type);

                DisableField(textView_UHF_Band);

                DisableField(textView_UHF_Channel);
                DisableField(textView_UHFCh1);

                DisableField(textView_UHF_Protocol);

                DisableField(textView_UHF_Air_Baud);

                DisableField(spinner_UHF_Type);
                DisableField(spinner_UHF_Band);

                DisableField(spinner_UHF_Channel);
                DisableField(UHFCh1);

                DisableField(spinner_UHF_Protocol);

                DisableField(spinner_UHF_Air_Baud);

                set.setEnabled(false);
                get.setEnabled(false);
            }else{
                set.setEnabled(true);
                get.setEnabled(true);
            }            
        } else {
            set.setEnabled(false);
            get.setEnabled(false);
        }
    }

    /**
     * Pauses the calling thread for one second between the two commands of a custom-frequency set;
     * an interrupt prints the stack trace and ends the wait early.
     */
    private void espera(){ try {
        Thread.sleep(1000);	} catch (InterruptedException e)
    {
        e.printStackTrace();
    }
    }

    /**
     * Reads the spinner positions and sends them as GPUHF,1,type,band,channel,protocol,airbaud.
     * Positions do not always equal device indices, so type and air baud are remapped first.
     */
    private void enviarComandoSet()
    {
        int type  = spinner_UHF_Type.getSelectedItemPosition();
        int band  = spinner_UHF_Band.getSelectedItemPosition();
        int channel = spinner_UHF_Channel.getSelectedItemPosition();

        int protocol = spinner_UHF_Protocol.getSelectedItemPosition();
        int airbaud = spinner_UHF_Air_Baud.getSelectedItemPosition();

        // Convertir la posicion del spinner al indice de baudrate del equipo.
        switch (protocol)
        {
            // Mirrors the lists built in setContentAirBaudrate. Protocols 0 and 1 show 4800 and
            // 9600 at positions 0 and 1, sent as indices 0 and 2. Protocol 2 shows only 19200,
            // sent as 4. Protocol 3 lists all five rates in index order, so it falls through and
            // its position is sent unchanged.
            case 0:
            case 1:
                if(airbaud == 1){ airbaud = 2;}
                break;
            case 2:
                airbaud = 4;
                break;
        }

        // Type position 1 is sent as device type 2. Example: type 1, band 3, channel 5, protocol 1
        // with 9600 selected gives GPUHF,1,2,3,5,1,2 before framing.
        if(type == 1){ type = 2;}

        String cadena;

        // Band position 6 is custom: the frequency is sent first with SRTKUHF, then GPUHF follows
        // with band 255, which enviarComandoGet reads back as custom mode.
        if (band == 6)
        {
            cadena = "SRTKUHF,1,";

            double ch1=0;
            String szch1;
            // An empty field leaves ch1 at 0, which fails the range check, so the toast is shown
            // and nothing is sent.
            szch1 = UHFCh1.getText().toString();

            // Verificar cada campo de texto.
            if(!szch1.isEmpty()) { ch1 = Double.parseDouble(szch1); }

            // Verificar que la frecuencia sea de 410 - 470MHz.
            if (ch1 >= 410.00 && ch1 <= 470.0)
            {
                // Locale.US keeps a dot as the decimal separator whatever the device locale; for
                // example 433.5 becomes SRTKUHF,1,433.5000.
                cadena += String.format(Locale.US, "%03.4f", ch1);
                cadena = crearComando(cadena);
                BToothConnect.enviar(cadena);
                espera();
                band = 255;
                // channel here is still the position of the disabled channel spinner, which holds
                // the band 0 list that setContentChannel loads for band 6.
                cadena = "GPUHF,1," + type + "," + band + "," + channel + "," + protocol + "," + airbaud;
                cadena = crearComando(cadena);
                BToothConnect.enviar(cadena);
            }else{
                Toast.makeText(context, "UHF Frequency out of range", Toast.LENGTH_LONG).show();
            }
        }else {
            cadena = "GPUHF,1," + type + "," + band + "," + channel + "," + protocol + "," + airbaud;
            cadena = crearComando(cadena);
            BToothConnect.enviar(cadena);
        }
    }

    /**
     * Fills the air baud spinner for the current protocol. Protocols outside 0 to 3 get the same
     * two rates as protocols 0 and 1. Setting the adapter resets the selection to the first rate.
     */
    private void setContentAirBaudrate()
    {
        String[] arr;
        switch (nCurrent_UHF_Protocol)
        {
            case 0:
            case 1:
                arr = new String[]{ "4800","9600" };
                break;
            case 2:
                arr = new String[]{ "19200" };
                break;
            case 3:
                arr = new String[]{ "4800","8000","9600","16000","19200" };
                break;
            default:
                arr = new String[]{ "4800","9600" };
                break;
        }
        ArrayAdapter<String >adapter = new ArrayAdapter<String >(context, android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_UHF_Air_Baud.setAdapter(adapter);
    }

    /**
     * Loads the channel names for a band from string array resources and switches between the
     * channel spinner and the custom frequency field. Band 6 has no list of its own and falls to
     * the default, so the disabled spinner holds band 0's channels.
     */
    private void setContentChannel(int indexBand)
    {
        // Obtener todos los canales en string y reemplazarlos en le combo box.
        String []channel;
        Resources res = getResources();

        switch(indexBand)
        {
            case 0:
                channel = res.getStringArray(R.array.arr_UHF_Channel_Band_0);
                break;
            case 1:
                channel = res.getStringArray(R.array.arr_UHF_Channel_Band_1);
                break;
            case 2:
                channel = res.getStringArray(R.array.arr_UHF_Channel_Band_2);
                break;
            case 3:
                channel = res.getStringArray(R.array.arr_UHF_Channel_Band_3);
                break;
            case 4:
                channel = res.getStringArray(R.array.arr_UHF_Channel_Band_4);
                break;
            case 5:
                channel = res.getStringArray(R.array.arr_UHF_Channel_Band_5);
                break;
            default:
                channel = res.getStringArray(R.array.arr_UHF_Channel_Band_0);
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, channel);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_UHF_Channel.setAdapter(adapter);

        if(indexBand == 6)
        {
            DisableField(textView_UHF_Channel);
            DisableField(spinner_UHF_Channel);

            EnableField(textView_UHFCh1);
            EnableField(UHFCh1);
        }
        else
        {
            EnableField(textView_UHF_Channel);
            EnableField(spinner_UHF_Channel);

            DisableField(textView_UHFCh1);
            DisableField(UHFCh1);
        }
    }

    /**
     * Sends the framed query GPUHF,0, reads one reply through BToothConnect.leer and applies it to
     * the form. A null reply, or one that splits into fewer than six tokens, changes nothing.
     */
    private void enviarComandoGet()
    {
        // GET UHF
        String cadena = crearComando("GPUHF,0");
        BToothConnect.enviar(cadena);

        // Defaults used when the reply omits protocol and air baud. Protocol 0 with air baud 1
        // matches none of the branches below, so strAirBaudrate stays empty.
        int nUHF_Type = 0, nUHF_Band = 0, nUHF_Channel = 0, nUHF_Protocol = 0, nUHF_AirBaud = 1;
        String respuesta = BToothConnect.leer();

        if (respuesta != null )
        {
            // Splitting on both ',' and '*' makes the checksum a separate last token. Fields are
            // read by fixed index, with type at 2, band at 3 and channel at 4; a shorter reply is
            // ignored.
            String []tokens = respuesta.split(",|\\*");
            // Example: a reply $GPUHF,0,2,3,5,1,2*4A splits into eight tokens, giving type 2, band
            // 3, channel 5, protocol 1 and air baud 2.
            if (tokens.length < 6)
                return;

            nUHF_Type = Integer.parseInt(tokens[2]);
            nUHF_Band = Integer.parseInt(tokens[3]);
            nUHF_Channel = Integer.parseInt(tokens[4]);

            if(nUHF_Type == 2){ nUHF_Type = 1; } // El tipo 2 corresponde a la posicion 1 del spinner.
            // Protocol and air baud are read only when more than seven tokens arrive. Otherwise
            // they stay at the defaults 0 and 1.
            if(tokens.length > 7)
            {
                nUHF_Protocol = Integer.parseInt(tokens[5]);
                nUHF_AirBaud = Integer.parseInt(tokens[6]);
            }

            spinner_UHF_Type.setSelection(nUHF_Type);
            spinner_UHF_Protocol.setSelection(nUHF_Protocol);
            // The protocol is saved before the list is rebuilt, so when the protocol listener
            // later fires for this position it returns early and keeps the air baud selection made
            // below.
            nCurrent_UHF_Protocol = nUHF_Protocol;
            setContentAirBaudrate();

            // Obtener todos los nombres de cada UHF
            Resources res = getResources();
            String[] arr_UHF_Type = res.getStringArray(R.array.arr_UHF_Type);
            String[] arr_UHF_Band = res.getStringArray(R.array.arr_UHF_Band);
            String[] arr_UHF_Protocol = res.getStringArray(R.array.arr_UHF_Protocol);
            String[] arr_UHF_Channel;
            String strAirBaudrate = "";

            // These branches mirror the mapping in enviarComandoSet. Any combination not listed
            // leaves strAirBaudrate empty and the air baud selection unchanged.
            if(((nUHF_Protocol == 0) || (nUHF_Protocol == 1)) && (nUHF_AirBaud == 2)){
                strAirBaudrate = "9600";
                spinner_UHF_Air_Baud.setSelection(1);
            }else
            if(((nUHF_Protocol == 0) || (nUHF_Protocol == 1)) && (nUHF_AirBaud == 0)){
                strAirBaudrate = "4800";
                spinner_UHF_Air_Baud.setSelection(0);
            }else
            if((nUHF_Protocol == 2) && (nUHF_AirBaud == 4)){
                strAirBaudrate = "19200";
                // Protocol 2 has a single list entry, so its device index 4 maps to position 0.
                spinner_UHF_Air_Baud.setSelection(0);
            }else
            if(nUHF_Protocol == 3)
            {
                switch (nUHF_AirBaud)
                {
                    case 0: strAirBaudrate = "4800"; break;
                    case 1: strAirBaudrate = "8000"; break;
                    case 2: strAirBaudrate = "9600"; break;
                    case 3: strAirBaudrate = "16000"; break;
                    case 4: strAirBaudrate = "19200"; break;
                }
                // For protocol 3 the device index equals the spinner position because the list
                // holds all five rates in index order.
                spinner_UHF_Air_Baud.setSelection(nUHF_AirBaud);
            }

            // Type 0, after the 2-to-1 remap, means no radio: only a toast is shown and the band
            // and channel spinners keep their contents.
            if(nUHF_Type < 1){
                Toast.makeText(context, "UHF Model: None", Toast.LENGTH_LONG).show();
            }
            else if(nUHF_Band != 0xff)
            {
                // UHF Band defined.

                // Establecer los canales por band.
                nCurrent_UHF_Band = nUHF_Band;
                // Because nCurrent_UHF_Band already equals this band, the band listener skips when
                // it fires, so the channel selected next is not lost to a rebuilt list.
                setContentChannel(nUHF_Band);

                spinner_UHF_Channel.setSelection(nUHF_Channel);
                spinner_UHF_Band.setSelection(nUHF_Band);

                // Clears any earlier custom frequency, since a listed band is now in use.
                UHFCh1.setText("");

                // Repeats the lookup from setContentChannel only to get the channel name for the
                // toast; any other band value falls to band 0's list.
                switch(nUHF_Band)
                {
                    default:
                    case 0:
                        arr_UHF_Channel = res.getStringArray(R.array.arr_UHF_Channel_Band_0);
                        break;
                    case 1:
                        arr_UHF_Channel = res.getStringArray(R.array.arr_UHF_Channel_Band_1);
                        break;
                    case 2:
                        arr_UHF_Channel = res.getStringArray(R.array.arr_UHF_Channel_Band_2);
                        break;
                    case 3:
                        arr_UHF_Channel = res.getStringArray(R.array.arr_UHF_Channel_Band_3);
                        break;
                    case 4:
                        arr_UHF_Channel = res.getStringArray(R.array.arr_UHF_Channel_Band_4);
                        break;
                    case 5:
                        arr_UHF_Channel = res.getStringArray(R.array.arr_UHF_Channel_Band_5);
                        break;
                }

                String toastString = "UHF Type: " + arr_UHF_Type[nUHF_Type];
                toastString += "\nUHF Band: " + arr_UHF_Band[nUHF_Band];
                toastString += "\nUHF Channel: " + arr_UHF_Channel[nUHF_Channel];
                toastString += "\nUHF Protocol: " + arr_UHF_Protocol[nUHF_Protocol];
                toastString += "\nUHF Air Baudrate: " + strAirBaudrate;
                Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
            }
            else
            {
                // UHF custom frequency.
                nUHF_Band = 6;
                // The reply marks a custom frequency with band 255; position 6 is selected without
                // updating nCurrent_UHF_Band, so the band listener runs setContentChannel(6) and
                // switches to the typed-frequency field. The frequency text is read from token 7,
                // the field after air baud.
                spinner_UHF_Band.setSelection(nUHF_Band);
                UHFCh1.setText(tokens[7]);

                String toastString = "UHF Type: " + arr_UHF_Type[nUHF_Type];
                toastString += "\nUHF Band: " + arr_UHF_Band[nUHF_Band];
                toastString += "\nUHF Channel: " + tokens[7] + " MHz";
                toastString += "\nUHF Protocol: " + arr_UHF_Protocol[nUHF_Protocol];
                toastString += "\nUHF Air Baudrate: " + strAirBaudrate;
                Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Frames a command as '$', the body, '*' and the checksum of the body, and logs the result at
     * error level under the tag tester. Example: body AB gives $AB*03.
     */
    private String crearComando(String cadena)
    {
        //  Calcular y adjuntar checksum y los delimitadores al comando.
        String checksum = checkSum(cadena);
        String comando = "$" + cadena + "*" + checksum;
        Log.e("tester","comando que será enviado : "+comando);
        return comando;
    }

    /**
     * XORs every character of the body, not including the '$' and '*' added by crearComando, and
     * returns the result as upper-case hex padded to at least two digits. Example: 'A' is 0x41 and
     * 'B' is 0x42, so their XOR is 0x03, written 3 and padded to 03.
     */
    private String checkSum(String comando)
    {
        int checksum = 0;
        for(int i = 0; i < comando.length(); i++)
        {
            checksum ^= comando.charAt(i);
        }
        String chk_s = Integer.toHexString(checksum).toUpperCase();
        while(chk_s.length() < 2)
        {
            chk_s = "0" + chk_s;
        }
        return chk_s;
    }

}
