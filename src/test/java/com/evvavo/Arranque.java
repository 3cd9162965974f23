/*
 * Starts ServidorDePrueba with stubs/server/datos.txt, opens JuegoMain, and prints the
 * prestamos.url property, the activity class and the text of every visible TextView. The server is
 * stopped in the finally block even when the activity setup throws.
 */
package com.evvavo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.ServidorDePrueba;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Arranque de la aplicacion aqui (ver el README): el servidor de stubs/server con sus datos y el
 * lanzador JuegoMain en Robolectric; imprime lo que muestra la primera pantalla.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		ServidorDePrueba servidor = ServidorDePrueba.iniciar("stubs/server/datos.txt");
		try {
			JuegoMain pantalla = Robolectric.setupActivity(JuegoMain.class);
			System.out.println("Servidor: " + System.getProperty("prestamos.url"));
			System.out.println("Pantalla: " + pantalla.getClass().getName());
			imprimir(pantalla.getWindow().getDecorView());
		} finally {
			servidor.detener();
		}
	}

	/**
	 * The walk goes depth first through every ViewGroup, so nested texts print in layout order.
	 * Views that isShown reports as hidden are skipped.
	 */
	private void imprimir(View vista) {
		if (vista instanceof TextView && vista.isShown()) {
			System.out.println("  [" + ((TextView) vista).getText() + "]");
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimir(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}
