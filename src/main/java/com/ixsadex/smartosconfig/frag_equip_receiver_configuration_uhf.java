package com.ixsadex.smartosconfig;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tab that only shows its title: no receiver command of its own is known.
 */
public class frag_equip_receiver_configuration_uhf extends Fragment {
	View v;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frag_equip_receiver_configuration_uhf, null);
		return v;
	}
}
