/*
 * Reads and writes a receiver's mobile data settings (APN name, user, password and MCC/MCN) and
 * reads its IMEI. It sends $BODY*XX commands over BToothConnect and parses the comma- and
 * '*'-separated replies into the form. Get fills the fields from a GPAPN query, Set sends a GPAPN
 * write built from the form, and the IMEI button sends a GPIMEI query. Framing and checksum follow
 * the same XOR scheme as the CORS fragment.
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
import android.widget.Toast;

import com.example.CustomUI.EditTextColored;
import com.example.bluetooth.BToothConnect;

public class frag_equip_receiver_configuration_mobile extends Fragment {

    private View v;
    private EditTextColored apnNameET,apnUserET,apnPassET,mccET,mcnET,imeiET;
    private Button mobileGetBoton,mobileSetBoton,imeiGetBoton;
    private Context context;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_equip_receiver_configuration_mobile, null);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        apnNameET= (EditTextColored) v.findViewById(R.id.editText_AutoCaster_APNName);
        apnNameET.bNumeric=false;
        apnUserET= (EditTextColored) v.findViewById(R.id.editText_AutoCaster_APNUser);
        apnUserET.bNumeric=false;

        apnPassET= (EditTextColored)v.findViewById(R.id.editText_AutoCaster_APNPassword);
        apnPassET.bNumeric=false;

        mccET= (EditTextColored)v.findViewById(R.id.editText_MCC);
        mccET.maxValue=999;//maximo permitido
        mcnET = (EditTextColored)v.findViewById(R.id.editText_MCN);
        mcnET.maxValue=999;//maximo permitido
        imeiET = (EditTextColored) v.findViewById(R.id.editText_MobileIMEI);
        imeiET.bNumeric=false;

        mobileGetBoton=(Button)v.findViewById(R.id.button_GetMobileParam);
        mobileGetBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarComando(0);
            }
        });
        mobileSetBoton=(Button)v.findViewById(R.id.button_SetMobileParam);
        mobileSetBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarComando(1);
            }
        });
        imeiGetBoton=(Button)v.findViewById(R.id.button_GetMobileIMEI);
        imeiGetBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarComandoGetIMEI();
            }
        });

        estadoBoton();
        return v;
    }
    /**
     * Only the APN get and set buttons follow the connection state; the IMEI button keeps the
     * state the layout gives it.
     */
    private void estadoBoton(){
        if (BToothConnect.isConnected()) {
            mobileGetBoton.setEnabled(true);
            mobileSetBoton.setEnabled(true);
        }else{
            mobileGetBoton.setEnabled(false);
            mobileSetBoton.setEnabled(false);
        }
    }
    /**
     * A reply such as '$GPIMEI,0,123*CK' splits into four tokens. Status 0 puts tokens[2] into a
     * toast and the IMEI field; any other status does nothing.
     */
    private void enviarComandoGetIMEI(){
        String comando = crearComando("GPIMEI,0");
        BToothConnect.enviar(comando);
        String respuesta = BToothConnect.leer();
        if (respuesta!=null){
            //$GPIMEI,x,IMEI*CK; a shorter reply is ignored
            String [] tokens=respuesta.split(",|\\*");
            if (tokens.length<4)
                return;
            int get=Integer.parseInt(tokens[1]);
            String msg="";

            if(get==0){
                msg="IMEI: "+tokens[2]+"\n";
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                imeiET.setText(tokens[2]);
            }
        }
    }

    /**
     * Returns '' when the APN name is empty, while user and password may be empty. MCC and MCN are
     * appended only when both are filled, zero-padded to three and two digits: MCC '7' and MCN '1'
     * give the suffix ',00701'. Non-numeric text in either makes parseInt throw.
     */
    private String obtenerComandoAPN(){
        String apnName=apnNameET.getText().toString();
        String apnUser= apnUserET.getText().toString();
        String apnPass= apnPassET.getText().toString();
        String mcc= mccET.getText().toString();
        String mcn = mcnET.getText().toString();
        String cadena="";
        if(apnName.equals("")){

        }else{
            //no importa que MCC o MCN estén vacíos
            cadena="GPAPN"+","+"1"+","+apnName+
                    ","+apnUser+","+apnPass;
            if(!mcc.isEmpty()&&!mcn.isEmpty()){
                cadena=cadena+",";
                cadena+=String.format("%03d",Integer.parseInt(mcc));
                cadena+=String.format("%02d",Integer.parseInt(mcn));
            }

            String comando=crearComando(cadena);
            return comando;
        }
        return "";
    }
    /**
     * tipo 0 queries the receiver and fills the form. Any other value sends the write command, or
     * nothing when the APN name is empty; no reply is read after a write.
     */
    private void enviarComando(int tipo){
        String comandoAPN="";
        String lectura="";
        int get;String msg="";
        if (tipo==0){
            comandoAPN = crearComando("GPAPN,0");
            BToothConnect.enviar(comandoAPN);
            lectura = BToothConnect.leer();
            if (lectura!=null){
                //$GPAPN,x,APNNAME,APNUSER,APNPSW,MCCMCN,CK; a shorter reply is ignored
                String [] tokens=lectura.split(",|\\*");
                // '$GPAPN,0,name,user,pwd,21401*CK' splits into seven tokens, and tokens[5] holds
                // MCC and MCN joined.
                if (tokens.length<7)
                    return;
                get=Integer.parseInt(tokens[1]);
                if(get==0){
                    msg="APN: "+tokens[2]+"\n";//APNname
                    msg+="User: "+tokens[3]+"\n";//APNUSER
                    msg+="Password: "+tokens[4];//APNPsw
                    // Only a five-character value goes into the toast, so '21401' shows MCC 214
                    // and MCN 01.
                    if(tokens[5].length()==5){//mcc mcn
                        msg+="\nMCC: "+tokens[5].substring(0,3)+"\n";	//mcc
                        msg+="MCN: "+tokens[5].substring(3,5);	//mcn
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    apnNameET.setText(tokens[2]);//APN
                    apnUserET.setText(tokens[3]);//USER
                    apnPassET.setText(tokens[4]);//Psw
                    // An empty value clears both fields. Otherwise the first three characters
                    // become the MCC and the rest the MCN.
                    if (tokens[5].isEmpty()){
                        mccET.setText("");
                        mcnET.setText("");
                    }else{
                        mccET.setText(tokens[5].substring(0,3));//MCC
                        mcnET.setText(tokens[5].substring(3));//MCN
                    }
                }
            }
        }else{
            comandoAPN = obtenerComandoAPN();
            if(comandoAPN.equals("")){
            }else {
                BToothConnect.enviar(comandoAPN);

            }
        }
    }


    /**
     * Wraps the body as '$'+body+'*'+checksum and logs only the command name.
     */
    private String crearComando(String cadena){
        String comando="";
        String check_s=checkSum(cadena);//calcula el check sum del comando
        comando="$"+cadena+"*"+check_s;
        //solo se registra el nombre del comando, los parametros pueden incluir credenciales
        Log.e("cmd", "comando que será enviado : "+cadena.split(",")[0]);
        return comando;
    }
    /**
     * Returns false silently when all three values are empty, false with a 'Review data' toast
     * naming mensaje when only some are, and true when all three are filled.
     */
    private boolean validaDatos(String mensaje, String dato1,String dato2,String dato3){
        if(dato1.equals("")&&dato2.equals("")&&dato3.equals("")) return false;
        else{
            if(dato1.equals("")||dato2.equals("")
                    ||dato3.equals("")){
                Toast.makeText(context, "Review data "+mensaje, Toast.LENGTH_LONG).show();
                return false;
            }else
                return true;
        }
    }

    /**
     * XOR of all body characters, as two-digit uppercase hex: 'GP' is 0x47 XOR 0x50 = 0x17, giving
     * '17'.
     */
    private String checkSum(String comando){
        String chk_s="";
        int checksum=0;
        for (int i=0;i<comando.length();i++){
            checksum=checksum^comando.charAt(i);
        }
        chk_s= Integer.toHexString(checksum).toUpperCase();
        while(chk_s.length()<2)
            chk_s = "0" + chk_s;
        return chk_s;
    }
}
