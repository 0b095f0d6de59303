package com.example.cors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of downloaded NTRIP source tables, one per caster under the key "address#port".
 */
public class cors_ntrip_bd_manage {
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase bd;

	public cors_ntrip_bd_manage(Context context) {
		helper = new SQLiteOpenHelper(context, "cors_ntrip.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sourcetables (servidor TEXT PRIMARY KEY, texto TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	//abre la base de datos, creandola la primera vez
	public void iniciar() {
		bd = helper.getWritableDatabase();
	}

	public boolean buscarEnBD(String servidor) {
		return leerBD(servidor) != null;
	}

	/**
	 * The stored source table of that caster, or null when none is stored.
	 */
	public String leerBD(String servidor) {
		Cursor cursor = bd.rawQuery("SELECT texto FROM sourcetables WHERE servidor = ?", new String[]{servidor});
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	//una nueva descarga reemplaza la anterior del mismo servidor
	public void agregarBD(String servidor, String texto) {
		ContentValues valores = new ContentValues();
		valores.put("servidor", servidor);
		valores.put("texto", texto);
		bd.insertWithOnConflict("sourcetables", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
