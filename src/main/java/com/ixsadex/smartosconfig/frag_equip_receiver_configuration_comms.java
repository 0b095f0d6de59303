/*
 * Manages the Bluetooth link to the receiver from a switch. Turning it on with no link opens a
 * device-picker activity by intent action. The picked address comes back through onActivityResult,
 * which connects through BToothConnect, shows the device name and marks the link as connected. It
 * then calls leerVersion, which sends a fixed version query and stores a numeric version and a
 * product code in BToothConnect. Turning the switch off clears the name and the connected flag.
 */
package com.ixsadex.smartosconfig;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.example.CustomUI.SpinnerColored;
import com.example.bluetooth.BToothConnect;

public class frag_equip_receiver_configuration_comms extends Fragment {

    private SpinnerColored typeSpinner;
    private EditText deviceET;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice device;
    private Switch switchBluetooth;
    private Context context;
    /**
     * Request code that onActivityResult matches to recognise the device-picker result.
     */
    private static final int REQUEST_DEVICE_TO_CONNECT = 1;

    View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter turns the picked MAC address string into a BluetoothDevice.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        context = getActivity();
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_equip_receiver_configuration_comms, null);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        typeSpinner = (SpinnerColored) v.findViewById(R.id.spinner_CommsType);

        deviceET = (EditText) v.findViewById(R.id.editText_device);

        switchBluetooth = (Switch) v.findViewById(R.id.switch_ConnectReceiver);
        switchBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // If a link already exists, turning the switch on does nothing.
                    if (!BToothConnect.isConnected()) {
                        Intent intent = new Intent("com.example.bluetooth.ListaDispActivity");
                        startActivityForResult(intent, REQUEST_DEVICE_TO_CONNECT);
                    }
                } else {
                    deviceET.setText("");
                    // Turning the switch off only clears the name shown and the shared connected
                    // flag.
                    BToothConnect.setConnected(false);
                }
            }
        });


        return v;

    }

    private void setDefaults() {
        typeSpinner.setSelection(0);
    }

    /**
     * Returns whether Integer.valueOf accepts the string. Empty, non-numeric or out-of-int-range
     * text gives false.
     */
    public boolean isInteger(String string) {
        try {
            Integer.valueOf(string);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private void leerVersion() {
        // Its checksum matches the XOR rule used by crearComando: the characters of "SOSVER,0" XOR
        // to 0x12.
        BToothConnect.enviar("$SOSVER,0*12");
        String lectura = BToothConnect.leer();
        if (lectura != null) {
            String[] token = lectura.split(",|\\*");
            // A reply without version and serial is ignored.
            if (token.length < 5)
                return;
            int get = Integer.parseInt(token[1]);
            String version = token[2];
            String serie = token[3];
            String producto = "";
            // The version is reduced to digits to get a number, for example "SMARTOS 2.15 EN"
            // becomes "215" and then 215.
            String v = version.replace(".","").replace("SMARTOS", "").replace("EN","").replace(" ","").replace("h","");
            if (isInteger(v)) {
                BToothConnect.setIntegerVersion(Integer.parseInt(v));
            }

            // The fifth character of the serial number identifies the product
            switch (serie.charAt(4)){
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                    BToothConnect.setProducto(0);
                    producto = "SMARTK";
                    break;
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z':
                    BToothConnect.setProducto(1);
                    producto = "RTKITE";
                    break;
            }

            //Elije si muestra o no el mensaje
            if (get == 0) {
                String mensaje = "Connected to: " +producto;
                mensaje += "\nVersion: " + version;
                mensaje += "\nSerial: " + serie;
                Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DEVICE_TO_CONNECT: {
                // A cancelled or failed pick unchecks the switch. That calls the listener with
                // false, which clears the name and the connected flag.
                if (resultCode == Activity.RESULT_OK) {

                    String address = data.getExtras().getString("device_address");
                    Log.e("devlog", address);
                    device = mBluetoothAdapter.getRemoteDevice(address);
                    boolean r = BToothConnect.conectar(device);

                    // The name, the connected flag and the version query are applied only when
                    // conectar reports success.
                    if (r) {
                        deviceET.setText(device.getName());
                        BToothConnect.setConnected(true);
                        // The version query runs after the flag is set, so it uses the link that
                        // was just opened.
                        leerVersion();
                    } else
                        Log.e("devlog", "No conectado ");

                } else {
                    switchBluetooth.setChecked(false);
                }
                break;
            }
        }
    }
}
