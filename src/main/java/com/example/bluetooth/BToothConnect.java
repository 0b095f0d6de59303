/*
 * Keeps one Bluetooth serial link in static fields shared by all callers. conectar opens an RFCOMM
 * socket and stores its streams; after that, enviar writes commands and leer returns replies that
 * pass GetCheckSum. enviar and leer depend on a successful conectar, since only it sets the
 * streams. The connected flag, product and version are plain values set from outside, and conectar
 * leaves them alone.
 */
package com.example.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BToothConnect {
	private static BluetoothDevice deviceSrv;
	private static BluetoothSocket socket;
	private static OutputStream salida;
	private static InputStream entrada;
	private static BluetoothAdapter mBluetoothAdapter;
	private static boolean conectado = false;
	private static int nProducto = 1; // 1 para rtkite, 0 para smartk
	private static int nVersion = 0;
	
	/**
	 * Tries RFCOMM channels 1 to 30 in order and returns true on the first that connects, or false
	 * after channel 30 fails.
	 */
	public static boolean conectar(BluetoothDevice server)
	{
		boolean bReturn = false;
		int c = 1;
		boolean repite = true;
		deviceSrv = server;
		while (repite)      
		{
			BluetoothSocket tmp = null;
			try {
				// Reflection picks the channel number directly; if the lookup or the call fails,
				// tmp stays null.
				Method m = deviceSrv.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
				try {
					tmp = (BluetoothSocket) m.invoke(deviceSrv, Integer.valueOf(c));
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			} 	
			socket = tmp;
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// c moves on before the attempt, so a failure on channel 30 leaves it at 31 and ends
			// the loop below.
			c++;
			repite = true;
			try {
				socket.connect();
				mBluetoothAdapter.cancelDiscovery();
				obtenerFlujos();
				bReturn = true;
				repite = false;
			} catch (IOException connectException) {
				// Unable to connect; close the socket and try the next channel
				try {
					socket.close();
				} catch (IOException closeException) { 
					
				}
				bReturn = false;
				if(c>=31)
				{
					repite = false;
				}
			}      
		}
		return bReturn;
	}
	
	/**
	 * On IOException the stream fields keep their earlier values and the returned text carries the
	 * exception.
	 */
	private static String obtenerFlujos()
	{
		String strREturn;
		try {
			entrada = socket.getInputStream();
			salida = socket.getOutputStream();
			strREturn = "obtuvo flujos bien";
		} catch (IOException e) {
			strREturn = "obtuvo flujos mal" +e; 
		}
		return strREturn;
	}
	
	public static void enviar(String command)
	{
		try {
            salida.write(command.getBytes());
            Log.e("devlog", "comando enviado ");
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	private static void espera(int tiempo){
		try {
			Thread.sleep(tiempo);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs at least two bytes, the last two being the checksum as uppercase hex digits. The XOR
	 * covers indices 1 to length-4. Example: trailer '3','F' gives (0x33-0x30)<<4 = 0x30 plus
	 * 0x46-0x37 = 15, so u is 0x3F.
	 */
	public static boolean GetCheckSum(byte[] val) {
	    int c = 0, p, u;
	    for (p = 1; p < val.length - 3; p++) {
	        int b = val[p];
	        c = c ^ b;
	    }
	    if (val[val.length - 2] < 0x3A) {
	        u = (val[val.length - 2] - 0x30) << 4;
	    }else {
	        u = (val[val.length - 2] - 0x37) << 4;
	    }
	    if (val[val.length - 1] < 0x3A) {
	        u = u + val[val.length - 1] - 0x30;
	    }
	    else {
	        u = u + val[val.length - 1] - 0x37;
	    }
	    return c == u;
	}
	
	/**
	 * Reads only the bytes already available after a 500 ms sleep. It returns null for no data, a
	 * failed checksum or an IOException, and otherwise the bytes decoded as UTF-8.
	 */
	public static String leer() {
		espera(500);
		String reading = null;
		try {
			int byteCount = entrada.available();
			byte[] buffer = new byte[byteCount];
			if (byteCount > 0) {
				entrada.read(buffer, 0, byteCount);
				if(BToothConnect.GetCheckSum(buffer))
					reading = new String(buffer, "UTF-8");  
			}
			else
				reading = null;
		} catch (IOException e) {
			e.printStackTrace();
			reading = null;
		}
		return reading;
	}
	
	public static boolean isConnected()
	{
		return conectado;
	}
	
	public static void setConnected(boolean conectado)
	{
		BToothConnect.conectado = conectado;
	}
	
	public static boolean IsRTKITE()
	{
		return nProducto == 1;
	}
	
	public static boolean IsSMARTK()
	{
		return nProducto == 0;
	}
	
	public static void setProducto(int nProducto)
	{
		BToothConnect.nProducto = nProducto;
	}
	
	public static void setIntegerVersion(int nVersion)
	{
		BToothConnect.nVersion = nVersion;
	}
	
	public static int getIntegerVersion()
	{
		return nVersion;
	}
	
}
