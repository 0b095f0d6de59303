package com.example.proj4;

import android.content.Context;

import com.ixsadex.smartosconfig.R;

public class codigoProyeccion 
{
	private static boolean cargado = false;
	private static String[] codigoslista;
	private static String[] nombrelista;
	//Codigos de Proyeccion se encuentran en los arreglos de recursos
	//obtiene el codigo por medio de su posicion
	public static String obtenerCodigo(int seleccionado)
	{		
		// Needs cargarCodigos first; an index outside the array throws.
		return codigoslista[seleccionado];
	}
	//obtiene el codigo, por medio del nombre
	public static String obtenerCodigo(String nombre)
	{		
		// Empty when no name matches; otherwise the code at the matching name's index.
		String codigo = "";
		for(int i = 0 ; i < nombrelista.length ; i ++)
			if(nombre.equals(nombrelista[i]))
			{
				codigo = codigoslista[i];
				break;
			}
		return codigo;
	}	
	//carga en memoria, los arreglos para obtener acceso a los valores desde los recursos
	public static void cargarCodigos(Context context)
	{
		// Parallel arrays: name i belongs to code i, so both resources must keep the same order.
		codigoslista = context.getResources().getStringArray(R.array.arr_proyecciones_codigos);
		nombrelista = context.getResources().getStringArray(R.array.arr_proyecciones);
	}
	public static boolean getCargado()
	{
		return cargado;
	}
}
