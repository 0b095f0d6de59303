/*
 * Lets the user read and write a receiver's auto-caster URL and two ports over the shared
 * Bluetooth link in BToothConnect. The Get button sends a GPURL query, splits the reply and fills
 * the three fields. The Set button validates the fields and sends a GPURL write. Both commands are
 * framed by crearComando as $body*checksum, with checkSum XOR-ing the body characters. Both
 * buttons are enabled only if the link is up when the view is created.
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
import android.widget.EditText;
import android.widget.Toast;

import com.example.CustomUI.EditTextColored;
import com.example.bluetooth.BToothConnect;

public class frag_equip_receiver_configuration_autocaster extends Fragment {


    private EditTextColored autoCasterPortIET;
    private EditTextColored autoCasterPortOET;
    private EditText autoCasterIPET;
    private Button getAutoCasterBoton;
    private Button setAutoCasterBoton;
    private Context context;
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here because onCreateView needs it for the input-method service and
        // later toasts, so onCreate must run first.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_equip_receiver_configuration_autocaster, null);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        autoCasterPortIET = (EditTextColored) v.findViewById(R.id.editText_AutoCaster_IncomingPort);
        // 65535 is the largest valid port number, set on both port fields.
        autoCasterPortIET.maxValue = 65535.0F;
        autoCasterPortOET = (EditTextColored) v.findViewById(R.id.editText_AutoCaster_OutgoingPort);
        autoCasterPortOET.maxValue = 65535.0F;
        autoCasterIPET = (EditText) v.findViewById(R.id.editText_AutoCasterIP);

        getAutoCasterBoton = (Button) v.findViewById(R.id.button_GetAutoCasterParam);
        getAutoCasterBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is the read request.
                enviarComando(0);
            }
        });

        setAutoCasterBoton = (Button) v.findViewById(R.id.button_SetAutoCasterParam);
        setAutoCasterBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 writes the field values to the receiver.
                enviarComando(1);
            }
        });

        // Button state is only set here, so a link that opens or drops while this view is shown
        // leaves the buttons as they were.
        estadoBoton();
        return v;

    }

    private void estadoBoton(){
        if(BToothConnect.isConnected()){
            getAutoCasterBoton.setEnabled(true);
            setAutoCasterBoton.setEnabled(true);
        } else{
            getAutoCasterBoton.setEnabled(false);
            setAutoCasterBoton.setEnabled(false);
        }
    }

    private void enviarComando(int tipo){
        String comando;
        if(tipo == 0){
            String cadenaComand = "GPURL,0";
            comando = crearComando(cadenaComand);
            BToothConnect.enviar(comando);

            // The reply is read right after sending, on the same thread as the click.
            String lectura = BToothConnect.leer();
            if (lectura != null){
                // Splitting on both ',' and '*' makes the checksum the last token; the reply is
                // read as flag, URL, base port, rover port in tokens 1 to 4. A shorter reply is
                // ignored.
                String[] token = lectura.split(",|\\*");
                if (token.length < 6)
                    return;

                // For example "$GPURL,0,host,2101,2102*5A" splits into six tokens: "$GPURL", "0",
                // "host", "2101", "2102" and "5A".
                int get = Integer.parseInt(token[1]);
                String url = token[2];
                String portBase = token[3];
                String portRover = token[4];
                // A flag of 0 shows the values and copies them into the fields; any other flag
                // leaves the screen unchanged.
                if (get == 0){
                    String mensaje = "URL: " + url + "\n";
                    mensaje += "Port Base: " + portBase + "\n";
                    mensaje += "Port Rover: " + portRover;
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    autoCasterIPET.setText(url);
                    autoCasterPortIET.setText(portBase);
                    autoCasterPortOET.setText(portRover);
                }
            }
        }else {
            // An empty string means validation failed, so nothing is sent.
            comando = obtenerComandoCaster();
            if (!comando.equals(""))
                BToothConnect.enviar(comando);
        }
    }

    private String obtenerComandoCaster(){
        String cadenaComand = "";
        String url = autoCasterIPET.getText().toString();
        String portIncoming = autoCasterPortIET.getText().toString();
        String portOutcoming = autoCasterPortOET.getText().toString();
        if (!validaDatos("on auto-caster settings", url, portIncoming, portOutcoming))
            return "";
        // For example, host "caster.net" with ports 2101 and 2102 gives
        // "GPURL,1,caster.net,2101,2102" before framing.
        cadenaComand = "GPURL,1," + url + "," + portIncoming + "," + portOutcoming;

        return crearComando(cadenaComand);
    }

    private String crearComando(String cadena){
        String chk = checkSum(cadena);
        // The '$' and '*' are added after the checksum, so they are not part of it. For example
        // "GPURL,0" gives "$GPURL,0*40".
        String comando = "$" + cadena + "*" + chk;
        Log.e("devlog", "comando que será enviado : " + comando);
        return comando;
    }

    private boolean validaDatos(String name,String dato1, String dato2, String dato3){
        // If all three fields are empty, the method returns false with no message. If only some
        // are empty, it shows a toast and returns false.
        if (dato1.equals("") && dato2.equals("") && dato3.equals("")){
            return false;
        } else if (dato1.equals("") || dato2.equals("") || dato3.equals("")){
            Toast.makeText(context, "Review data " + name, Toast.LENGTH_LONG).show();
            return false;
        }else
            return true;
    }

    // XOR of all characters, as a two-digit uppercase hex string
    private String checkSum(String s){
        int chk = 0;
        for (int i = 0; i < s.length(); i++){
            int c = s.charAt(i);
            chk ^= c;
        }
        String chk_s = Integer.toHexString(chk).toUpperCase();
        // For ASCII input the XOR stays below 0x80, so at most two digits come back. A single
        // digit is zero-padded, for example 0x5 becomes "05".
        while (chk_s.length() < 2 ){
            chk_s = "0" + chk_s;
        }
        return chk_s;
    }
}
