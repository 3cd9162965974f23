// Stand-in for Printooth's Printing (com.mazenrashed.printooth.utilities): instead of a Bluetooth
// printer it appends the printed text to impresion.txt in the app's files folder.
package com.mazenrashed.printooth.utilities;

import android.content.Context;

import com.mazenrashed.printooth.data.printable.Printable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class Printing {
	public static final String ARCHIVO = "impresion.txt";

	private final Context contexto;
	private PrintingCallback callback;

	public Printing(Context contexto) {
		this.contexto = contexto;
	}

	public void setPrintingCallback(PrintingCallback callback) {
		this.callback = callback;
	}

	/**
	 * Never reports connectionFailed: only a file write error reaches onError and skips the
	 * success callback, whereas Printooth reports a failed Bluetooth connection through
	 * connectionFailed.
	 */
	public void print(ArrayList<Printable> printables) {
		if (callback != null)
			callback.connectingWithPrinter();
		try (Writer w = new OutputStreamWriter(
				new FileOutputStream(new File(contexto.getFilesDir(), ARCHIVO), true), "UTF-8")) {
			for (Printable p : printables)
				w.write(p.getTextoImpreso());
		} catch (IOException e) {
			if (callback != null)
				callback.onError(e.getMessage());
			return;
		}
		if (callback != null)
			callback.printingOrderSentSuccessfully();
	}
}
