// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): no map is drawn,
// the fragment shows a plain view and hands out a GoogleMap that keeps what it is given.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
	private GoogleMap mapa;
	private final ArrayList<OnMapReadyCallback> pendientes = new ArrayList<>();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ArrayList<OnMapReadyCallback> lista = new ArrayList<>(pendientes);
		pendientes.clear();
		for (OnMapReadyCallback callback : lista)
			callback.onMapReady(getMap());
	}

	public GoogleMap getMap() {
		if (mapa == null)
			mapa = new GoogleMap(getActivity().getApplicationContext());
		return mapa;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() != null)
			callback.onMapReady(getMap());
		else
			pendientes.add(callback);
	}
}
