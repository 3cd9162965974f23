// Stand-in for the Printooth Bluetooth printer library (com.mazenrashed.printooth.Printooth): no
// device; the paired state is kept in the app's SharedPreferences by the stand-in ScanningActivity.
package com.mazenrashed.printooth;

import android.content.Context;

import com.mazenrashed.printooth.utilities.Printing;

public final class Printooth {
	public static final Printooth INSTANCE = new Printooth();

	public static final String PREFERENCIAS = "printooth";
	public static final String CLAVE_EMPAREJADA = "impresoraEmparejada";

	private Context contexto;

	private Printooth() {
	}

	public void init(Context context) {
		contexto = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public boolean hasPairedPrinter() {
		if (contexto == null)
			throw new IllegalStateException("Printooth.init no ha sido llamado");
		return contexto.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE)
				.getBoolean(CLAVE_EMPAREJADA, false);
	}

	public Printing printer() {
		if (!hasPairedPrinter())
			throw new IllegalStateException("No hay impresora emparejada");
		return new Printing(contexto);
	}
}
