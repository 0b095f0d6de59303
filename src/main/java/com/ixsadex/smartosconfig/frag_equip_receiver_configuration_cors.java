/*
 * Edits a receiver's NTRIP caster settings (server address and port, user and password, stream,
 * location flag and GGA frequency) and exchanges them with the receiver over BToothConnect as
 * $BODY*XX text commands built by crearComando. Get sends three queries in turn and fills the form
 * from the replies. Set builds three write commands and sends them, one second apart, only when
 * all three are non-empty. Stream names come from a downloaded or cached caster listing:
 * cargarStreams picks the source, obtenerStreams fills two index-aligned lists, and the
 * ListPopupWindow shows them under the stream field. estadoBoton needs the views and popup that
 * onCreateView creates.
 */
package com.ixsadex.smartosconfig;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.CustomUI.EditTextColored;
import com.example.CustomUI.SpinnerColored;
import com.example.bluetooth.BToothConnect;
import com.example.cors.cors_ntrip_bd_manage;
import com.example.cors.cors_ntrip_download_thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class frag_equip_receiver_configuration_cors  extends Fragment {

    private View v;
    private EditTextColored corsIPET,corsPortET,corsUserET,corsPassET;
    private SpinnerColored spinner_GGA_Freq;
    private Button getCorsBoton,setCorsBoton,getLastErrorBoton;
    private CheckBox useLocationCB;
    private TextView networkTV;
    private Context context;
    private cors_ntrip_bd_manage bdManager;
    /**
     * Each entry is one listing row split on ';'. streamsListSpinner holds field 1 of the same row
     * at the same index, so one popup position addresses both lists. obtenerStreams replaces both
     * lists with new objects rather than clearing them.
     */
    private List<String[]> streamsLista = new ArrayList<String[]>();
    private List<String> streamsListSpinner = new ArrayList<String>();
    private ListPopupWindow lpw;
    private EditText editTextStream;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_equip_receiver_configuration_cors, null);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        corsPortET = (EditTextColored) v.findViewById(R.id.editText_Broadcaster_Port);
        corsPortET.maxValue=65535;//maximo permitido

        corsIPET= (EditTextColored)  v.findViewById(R.id.editText_BroadcasterIP);
        corsIPET.bNumeric=false;

        corsUserET = (EditTextColored)v.findViewById(R.id.editText_Broadcaster_User);
        corsUserET.bNumeric=false;

        corsPassET= (EditTextColored)  v.findViewById(R.id.editText_Broadcaster_Password);
        corsPassET.bNumeric=false;

        itemStreamLayout=R.layout.fila_spinner;
        networkTV = (TextView) v.findViewById(R.id.networkCorsTextView);
        useLocationCB= (CheckBox)  v.findViewById(R.id.checkBox_useLocation);
        spinner_GGA_Freq = (SpinnerColored) v.findViewById(R.id.spinner_GGA_Freq);
        // Position 3 is also the value enviarComandos falls back to when a reply has no usable GGA
        // frequency index.
        spinner_GGA_Freq.setSelection(3);

        // cargarStreams and descargarNtrip look up and store listings through this manager, so
        // iniciar() runs before either button can be clicked.
        bdManager = new cors_ntrip_bd_manage(context);
        bdManager.iniciar();

        getCorsBoton = (Button) v.findViewById(R.id.button_CORS_GetCORS);
        getCorsBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarComandos(0);
            }
        });
        setCorsBoton = (Button) v.findViewById(R.id.button_CORS_SetCORS);
        setCorsBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarComandos(1);
            }
        });
        getLastErrorBoton = (Button) v.findViewById(R.id.button_CORS_GetLastError);
        getLastErrorBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                obtenerLastError();
            }
        });

        Button loadStreamsBoton = (Button) v.findViewById(R.id.button_CORS_LoadStreams);
        loadStreamsBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargarStreams(true);
            }
        });

        Button loadStreamsFromFileBoton = (Button) v.findViewById(R.id.button_CORS_LoadStreamsFromFile);
        loadStreamsFromFileBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargarStreams(false);
            }
        });

        editTextStream = (EditText) v.findViewById(R.id.editTextStream);
        // A release inside the right-hand compound drawable (index 2 of getCompoundDrawables)
        // opens the popup. For a 600 px field with a 48 px icon, that is any x from 552 up.
        // Returning true consumes that tap; other touches return false and behave as usual. The
        // layout must give this field a right drawable.
        editTextStream.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean devolucion=false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= v.getWidth() -  ((EditText) v)
                            .getCompoundDrawables()[2].getBounds().width()) {
                        lpw.show();
                        devolucion = true;
                    }
                }
                return devolucion;
            }
        });

        // The popup is created after the touch listener is attached, which works because the
        // listener reads lpw only on a later tap. The adapter wraps the list object held at this
        // moment, so every replacement of streamsListSpinner must attach a new adapter, or clicked
        // positions would point into the wrong list.
        lpw = new ListPopupWindow(context);
        lpw.setAdapter(new ArrayAdapter( context,
                android.R.layout.simple_list_item_1, streamsListSpinner));
        lpw.setAnchorView(editTextStream);
        lpw.setModal(true);
        lpw.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String numSelected = streamsListSpinner.get(i);
                editTextStream.setText(numSelected);
                lpw.dismiss();
            }
        });

        estadoBoton();
        return v;
    }

    /**
     * Rebinds the popup when streams are loaded, then enables the three receiver buttons only
     * while BToothConnect reports a connection.
     */
    public void estadoBoton(){
        if (streamsLista.size()>0)
           lpw.setAdapter(new ArrayAdapter( context,
                android.R.layout.simple_list_item_1, streamsListSpinner));

        if (BToothConnect.isConnected()) {
            getCorsBoton.setEnabled(true);
            setCorsBoton.setEnabled(true);
            getLastErrorBoton.setEnabled(true);
        }else{
            getCorsBoton.setEnabled(false);
            setCorsBoton.setEnabled(false);
            getLastErrorBoton.setEnabled(false);
        }

        // Since && binds before ||, the spinner is usable for a connected RTKITE unit reporting
        // version 120 or above, or whenever IsSMARTK() is true, whatever the connection check
        // says.
        if ((BToothConnect.isConnected() ) &&
                BToothConnect.IsRTKITE() && (BToothConnect.getIntegerVersion()>=120) ||
                BToothConnect.IsSMARTK()){
            spinner_GGA_Freq.setAlpha(1);
            spinner_GGA_Freq.setClickable(true);
        }else {
            spinner_GGA_Freq.setAlpha(0.5f);
            spinner_GGA_Freq.setClickable(false);
        }
    }

    private void enviarComandos(int tipo){
        int indexGGAFreq = 3;
        String comandoIP="", comandoUser="",
                comandoSTR="" , comando="";
        if (tipo==0){ //Get CORS Server
            String msgCorsUrl = "";
            String msgCorsUser = "";
            String lectura="";
            int get;
            // Each reply is read right after its own command, and the queries run in a fixed
            // order: URL, then user, then stream.
            comando=crearComando("CORURL,0");
            BToothConnect.enviar(comando);
            lectura=BToothConnect.leer();
            // A reply shorter than its fields is skipped, like no reply.
            if (lectura!=null && lectura.split(",|\\*").length>4){
                //$CORURL,0,URL,PORT*CK
                String [] tokens=lectura.split(",|\\*");
                // Splitting '$CORURL,0,host,2101*CK' on commas and '*' gives five tokens.
                // tokens[1] is the status, and only status 0 copies host and port into the form. A
                // non-numeric status makes parseInt throw.
                get=Integer.parseInt(tokens[1]);
                String url=tokens[2];
                String port=tokens[3];
                if(get==0){
                    msgCorsUrl="URL: "+url+"\n";
                    msgCorsUrl+="Port: "+port;
                    corsIPET.setText(url);
                    corsPortET.setText(port);
                }
            }

            //user
            comando=crearComando("CORUSR,0");
            BToothConnect.enviar(comando);
            lectura=BToothConnect.leer();
            if(lectura!=null && lectura.split(",|\\*").length>4){
                //$CORUSR,0,USER,PWD*CK
                String [] tokens=lectura.split(",|\\*");
                get=Integer.parseInt(tokens[1]);
                String user=tokens[2];
                String passw=tokens[3];
                if(get==0){
                    msgCorsUser="User: "+user+"\n";
                    msgCorsUser+="Password: "+passw;
                    corsUserET.setText(user);
                    corsPassET.setText(passw);
                }
            }

            //stream
            comando=crearComando("CORSTR,0");
            BToothConnect.enviar(comando);
            lectura=BToothConnect.leer();
            if (lectura!=null && lectura.split(",|\\*").length>4){
                //$CORSTR,0,STREAM,Ubicación,(freq)*CK
                String [] tokens=lectura.split(",|\\*");
                get=Integer.parseInt(tokens[1]);
                String stream=tokens[2];
                int reqLocation = Integer.parseInt(tokens[3]);
                // With the frequency present, '$CORSTR,0,MNT,1,2*CK' splits into six tokens and
                // tokens[4] is 2. An index at or past the end of arr_GGA_CORS_Freq becomes 3. With
                // five tokens, the default 3 stays.
                if (tokens.length>5){//la respuesta incluye la frecuencia GGA
                    indexGGAFreq = Integer.parseInt(tokens[4]);
                    Resources res = getResources();
                    String ggafreqs[] = res.getStringArray(R.array.arr_GGA_CORS_Freq);
                    if (indexGGAFreq>=ggafreqs.length)
                        indexGGAFreq = 3;//index fuera de rango: valor por defecto
                }
                if(get==0){
                    // The toast appears only when the stream reply has status 0. It shows user and
                    // password, then URL and port (each only if its own reply succeeded), then the
                    // stream and location flag.
                    msgCorsUser+="\n"+msgCorsUrl+"\n";
                    msgCorsUser+="Stream: "+stream;
                    msgCorsUser+="\nRequire Location: ";
                    if(reqLocation==0) msgCorsUser+="NO";
                    else if (reqLocation==1) msgCorsUser+="YES";
                    Toast.makeText(context, msgCorsUser, Toast.LENGTH_LONG).show();

                    useLocationCB.setChecked(reqLocation==1);
                    editTextStream.setText(stream);
                    spinner_GGA_Freq.setSelection(indexGGAFreq);
                }
            }
        }else{
            // The user command is never empty, because crearComando always frames a body. Only a
            // missing URL or port, or an empty stream field, can stop the write.
            comandoIP=obtenerComandoURL();
            comandoSTR=obtenerComandoSTR(editTextStream.getText().toString());
            comandoUser=obtenerComandoUsuario();
            // The three commands are sent together or not at all. Only obtenerComandoURL may show
            // a message when something is missing.
            if (comandoIP.equals("")||comandoSTR.equals("")||comandoUser.equals("")){
            }else{
                BToothConnect.enviar(comandoIP);
                // The two one-second pauses hold this thread for about two seconds during a write.
                espera();
                BToothConnect.enviar(comandoSTR);
                espera();
                BToothConnect.enviar(comandoUser);
            }
        }
    }

    private void obtenerLastError(){
        String comando=crearComando("CORERR,0");
        BToothConnect.enviar(comando);
        String lectura = BToothConnect.leer();
        if (lectura!=null){
            //$CORERR,0,LASTERROR,CSQ*CK; a shorter reply is ignored
            String [] tokens=lectura.split(",|\\*");
            if (tokens.length<5)
                return;
            int get=Integer.parseInt(tokens[1]);
            String lasterror=tokens[2];
            String csq=tokens[3];
            if(get==0){
                String msg="Error: "+lasterror+"\n";
                msg+="GSM: "+csq;
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Blocks the calling thread for one second. An interrupt ends the pause early and only prints
     * the stack trace.
     */
    private void espera(){
        try{
            Thread.sleep(1000);
        }catch (InterruptedException e){e.printStackTrace();}
    }

    private  void cargarStreams(boolean bFromServer){
        String serverAddress=corsIPET.getText().toString().trim();
        String port=corsPortET.getText().toString().trim();
        String server=serverAddress+"#"+port;
        if(serverAddress.equals("")||port.equals("")){
            // This branch runs only when the port is empty and the address field holds exactly
            // "@". It fills all four fields before loading; the address comes from the system
            // property cors.address.
            if (serverAddress.equals("@")){//Caso especial
                serverAddress=System.getProperty("cors.address", "203.0.113.10");
                port="2101";
                server=serverAddress+"#"+port;
                corsIPET.setText(serverAddress);
                corsPortET.setText(port);
                corsUserET.setText("ntripuser");
                corsPassET.setText("PASSWORD_PLACEHOLDER");
                // Once the fields are filled, the source choice matches the normal branch below.
                if (bFromServer)
                    descargarNtrip(serverAddress, port);
                else
                    if(bdManager.buscarEnBD(server)==true){
                        leerBD(server);
                    }else{
                        descargarNtrip(serverAddress, port);
                    }
            }else{//cuando en el campo IP o host no hay nada
                Toast.makeText(context, "Fill IP/URL and PORT of CORS provider",
                        Toast.LENGTH_LONG).show();
            }
        }else{
            if (bFromServer)
                descargarNtrip(serverAddress, port);
            else
                if(bdManager.buscarEnBD(server)==true){
                    leerBD(server);
                }else{
                    descargarNtrip(serverAddress, port);
                }
        }
    }

    /**
     * A null cache result leaves the current lists and popup unchanged.
     */
    private void leerBD(String server){
        String texto;
        texto=bdManager.leerBD(server);

        if(texto!=null){
            obtenerStreams(texto);
        }
    }

    /**
     * get() waits on this thread until the download finishes. Only a non-empty result is cached
     * under 'server#port' and parsed. A null, empty or failed download changes nothing, and its
     * exceptions are only printed.
     */
    private void descargarNtrip(String server, String portString){
        cors_ntrip_download_thread broadcasterDownloader=new cors_ntrip_download_thread();
        broadcasterDownloader.setServer(server, portString);
        broadcasterDownloader.execute();

        try {
            String resultado=broadcasterDownloader.get();
            if (resultado!=null&&!resultado.equals("")) {
                bdManager.agregarBD(server+"#"+portString, resultado);

                obtenerStreams(resultado);//carga los streams en la lista
            }

        }catch (InterruptedException e){
            e.printStackTrace();
        }catch (ExecutionException e){
            e.printStackTrace();
        }
    }
    /**
     * Keeps only rows whose first ';' field is 'str' in any letter case: 'STR;MNT1;...' adds
     * 'MNT1' to the popup ids and the whole row to streamsLista, while other rows are skipped. The
     * network text then shows the first stream when any were found, and the popup gets a fresh
     * adapter over the new list.
     */
    private void obtenerStreams(String respuesta){
        streamsLista=new ArrayList<String[]>();
        streamsListSpinner=new ArrayList<String>();
        String [] streams=respuesta.split("\n");
        for (String s:streams){
            String[] campos = s.split(";");
            if (campos[0].toLowerCase().equals("str")){
                streamsListSpinner.add(campos[1]);//identificador
                streamsLista.add(campos);//resto de campos
            }
        }
        streamIndex=0;
        if (streamsLista.size()>0)
            mostrarNetwork(0);
        lpw.setAdapter(new ArrayAdapter( context, android.R.layout.simple_list_item_1,
                streamsListSpinner));
    }

    int itemStreamLayout;
    int streamIndex;
    /**
     * Shows field 7 of the chosen row, so the row needs at least eight fields. Values of up to 12
     * characters are shown whole; a 15-character value shows its first 11.
     */
    public void mostrarNetwork(int index){
        streamIndex=0;
        String[] stream = streamsLista.get(index);
        String red =stream[7];
        if(stream[7].length()>12){
            red = stream[7].substring(0,11);
        }
        networkTV.setText(red);
    }

    /**
     * Always returns a framed command, even with both fields empty; user 'u1' and password 'p1'
     * give the body 'CORUSR,1,u1,p1'.
     */
    public String obtenerComandoUsuario(){
        String usuario=corsUserET.getText().toString().trim();
        String contra=corsPassET.getText().toString().trim();
        String cadena="";
        cadena="CORUSR"+","+"1"+","+ usuario +","+contra;
        String comando=crearComando(cadena);
        return  comando;
    }
    /**
     * Returns '' silently when both address and port are empty, and '' with a toast when only one
     * is empty. Otherwise it returns '$CORURL,1,host,port*XX'. The address is trimmed but the port
     * is not.
     */
    public String obtenerComandoURL(){
        String url=corsIPET.getText().toString().trim();
        String puerto=corsPortET.getText().toString();
        String comando="";
        String cadena="";
        if (url.equals("")&&puerto.equals("")){

        }else{
            if(url.equals("")||puerto.equals("")){
                Toast.makeText(context, "Command is not sent\nReview data", Toast.LENGTH_LONG).show();
            }
            else{
                cadena="CORURL"+","+"1"+","+url+","+puerto;
                 comando=crearComando(cadena);
                return comando;
            }
        }
        return "";
    }

    /**
     * Takes field 1 of the row at index, the same id shown in the popup, and returns '' when no
     * streams are loaded. index must be below the list size.
     */
    public String obtenerComandoSTR(int index){
        String str="";
        if(streamsLista.size()>0)
            str=streamsLista.get(index)[1];
        if (str.equals("")){
            return "";
        }else{
            String cadena="";
            String comando="";
            int ubicacion=0;
            if (useLocationCB.isChecked()){
                ubicacion=1;
            }
            cadena="CORSTR"+","+"1"+","+str+","+ubicacion+","+spinner_GGA_Freq.getSelectedItemPosition();
            comando=crearComando(cadena);

            return comando;
        }
    }
    /**
     * Stream 'MNT1', location checked and spinner position 3 give the body 'CORSTR,1,MNT1,1,3',
     * the same layout enviarComandos parses from a CORSTR reply.
     */
    public String obtenerComandoSTR(String str){
        if (str.equals("")){
            return "";
        }else{
            String cadena="";
            String comando="";
            int ubicacion=0;
            if (useLocationCB.isChecked()){
                ubicacion=1;
            }
            cadena="CORSTR"+","+"1"+","+str+","+ubicacion+","+spinner_GGA_Freq.getSelectedItemPosition();
            comando=crearComando(cadena);

            return comando;
        }
    }

    /**
     * Body 'AB' becomes '$AB*03'. The log keeps only the text before the first comma.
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
     * XORs every character of the body and prints the result as uppercase hex, padded to two
     * digits: 'A' (0x41) XOR 'B' (0x42) is 0x03, giving '03'. For ASCII bodies the value stays at
     * or below 0x7F, so two digits suffice.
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
