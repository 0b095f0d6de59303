/*
 * Background task that asks a caster for its source table. setServer must be called before
 * execute; then doInBackground opens a socket, sends a plain GET request and collects the reply
 * text. It returns the text gathered, an empty string if nothing came, or null on any exception.
 */
package com.example.cors;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class cors_ntrip_download_thread extends AsyncTask<Void, Void, String> {
	private String server;
	private int port;
    @Override
    protected void onPreExecute() {
    	
    }

    @Override
    protected String doInBackground(Void... arg0) {
		Log.e("devlog", "Empezando server : " + server + " port : " + port);
		String respuesta = null;
		
    	try (Socket skCliente = new Socket(server, port)) {
			DataInputStream entrada = new DataInputStream( skCliente.getInputStream() );
			DataOutputStream salida =  new DataOutputStream( skCliente.getOutputStream() );
			String mensaje;
			int tamaño;
			byte[] mBytesIn;

			Log.e("devlog", "Enviando la peticion");
			mensaje = "GET / HTTP/1.0\r\n";
			mensaje = mensaje + "User-Agent: NTRIP LefebureNTRIPClient/20121217\r\n";
			mensaje = mensaje + "Accept: */*\r\nConnection: close\r\n";
			mensaje = mensaje + "Authorization: Basic \r\n\r\n";
			
			salida.write(mensaje.getBytes());
			espera();
			Log.e("devlog", "Esperando respuesta");
			respuesta = "";
			// After the first one-second wait it polls once a second, up to 100 times, so it gives
			// up after about 101 seconds. It stops early once the accumulated text contains the
			// end marker, which may arrive split across reads.
			for (int i=0; i< 100; i++)
			{
				espera();
				tamaño= entrada.available();
				if (tamaño>0)
				{
					mBytesIn = new byte[tamaño];
					entrada.read(mBytesIn);
					
					respuesta = respuesta + new String(mBytesIn);
				}
				if (respuesta.contains("ENDSOURCETABLE"))
				{
					break;
				}

			}
			skCliente.close();
		} 
    	catch (Exception e) 
		{
			respuesta = null;
			Log.e("devlog", e.toString());
		}
		return respuesta;
    }
    public void setServer(String server, String port)
    {
    	this.server = server;
    	// Integer.parseInt throws NumberFormatException for a non-numeric port, in the caller's
    	// thread.
    	this.port = Integer.parseInt(port);
    }
    private void espera(){
        try {
            Thread.sleep(1000L);
        }
        catch (InterruptedException ex) {
            System.out.println("Error : " + ex);
        }
    }
	
}
