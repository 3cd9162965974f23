// Stand-in for Printooth's ScanningActivity (com.mazenrashed.printooth.ui): no Bluetooth scan; it
// marks a printer as paired and returns RESULT_OK at once.
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.mazenrashed.printooth.Printooth;

public class ScanningActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSharedPreferences(Printooth.PREFERENCIAS, Context.MODE_PRIVATE).edit()
				.putBoolean(Printooth.CLAVE_EMPAREJADA, true).commit();
		setResult(RESULT_OK);
		finish();
	}
}
