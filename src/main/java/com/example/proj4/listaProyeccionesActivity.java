/*
 * Shows the arr_proyecciones string array as a plain list and keeps no state of its own. A tap
 * returns the list view's own item at that position, so the returned text is exactly the row's
 * text. GridTest relies on row 1 coming back as "WGS 84 / UTM zone 31N".
 */
package com.example.proj4;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsadex.smartosconfig.R;

/**
 * Lists the projections of arr_proyecciones; a tap returns the name in the extra "nombre".
 */
public class listaProyeccionesActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.arr_proyecciones)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("nombre", (String) l.getItemAtPosition(position)));
		finish();
	}
}
