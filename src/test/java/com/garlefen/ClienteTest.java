/*
 * Drives CrearCliente and ListaClientesCobro under Robolectric, over a database created by
 * CobradorBO and a GPS position stored in the coordenadas preferences. The helpers escribir and
 * pulsar are shared with the other screen tests. pulsar clicks the first Button whose text matches
 * and then drains the main looper, so the click's work is done before the assertions run. The
 * tests check that a new client gets the stored coordinates, that a duplicate cedula offers the
 * existing client, and that overdue rows stay highlighted when the filter runs before the colour
 * task.
 */
package com.garlefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cliente;
import com.entidades.Configuracion;
import com.entidades.Prestamo;
import com.entidades.ReporteLiquidadaCobro;
import com.evvavo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ClienteTest {

	Context contexto;
	ClienteBO clienteBO;

	@Before
	public void preparar() {
		contexto = RuntimeEnvironment.getApplication();
		// getWritableDatabase makes the helper create the tables before ClienteBO touches them.
		new CobradorBO(contexto).getWritableDatabase();
		clienteBO = new ClienteBO(contexto);
		// la ultima posicion que guardo el GPS
		contexto.getSharedPreferences("coordenadas", Context.MODE_PRIVATE).edit()
				.putString("latitud", "4.6097").putString("longitud", "-74.0817").commit();
	}

	/** Abre CrearCliente con los extras que recibe del cobro. */
	private Activity abrirCrearCliente() {
		Intent i = new Intent(contexto, CrearCliente.class);
		i.putExtra("idCobro", "1");
		i.putExtra("interes", 20);
		i.putExtra("cuotas", 24);
		i.putExtra("moneda", "$");
		// setup drives the activity through create, start and resume, so the form is ready for
		// input.
		return Robolectric.buildActivity(CrearCliente.class, i).setup().get();
	}

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	static void pulsar(Activity a, String texto) {
		ArrayList<View> vistas = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case.
		// That means labels can match too, which is why only a Button is clicked.
		a.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		for (View v : vistas)
			if (v instanceof Button) {
				v.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		// The test fails outright when no Button carries the text.
		throw new AssertionError("sin boton " + texto);
	}

	@Test
	public void crearClienteGuardaLasCoordenadasYAbreSuInformacion() {
		Activity a = abrirCrearCliente();
		escribir(a, R.id.etCrearClienteCedula, "555");
		escribir(a, R.id.etCrearClienteNombre, "Ana");
		escribir(a, R.id.etCrearClienteApellido, "Diaz");
		escribir(a, R.id.etCrearClienteTelefono, "3001234567");
		pulsar(a, "Crear cliente");

		Cliente c = clienteBO.buscarCliente("555");
		assertEquals("Ana", c.getNombre());
		// The coordinates come from the preferences written in preparar; the form has no input for
		// them.
		assertEquals("4.6097", c.getLatitud());
		assertEquals("-74.0817", c.getLongitud());
		// Saving must start MostrarInfoCliente with the new cedula and the idCobro this screen
		// received.
		Intent abierto = shadowOf(a).getNextStartedActivity();
		assertEquals(MostrarInfoCliente.class.getName(), abierto.getComponent().getClassName());
		assertEquals("555", abierto.getStringExtra("cedula"));
		assertEquals("1", abierto.getStringExtra("idCobro"));
	}

	@Test
	public void cedulaRepetidaOfreceIrAlClienteExistente() {
		clienteBO.crearCliente("555", "Ana", "Diaz", "300", "Calle 1", "Tienda", "4.6", "-74.0",
				"Luis", "311", "Calle fiador", 0);
		Activity a = abrirCrearCliente();
		escribir(a, R.id.etCrearClienteCedula, "555");
		escribir(a, R.id.etCrearClienteNombre, "Otra");
		escribir(a, R.id.etCrearClienteTelefono, "301");
		pulsar(a, "Crear cliente");

		// The negative button leads to the existing client. No second client is saved, and the
		// Intent carries the fiador data stored for the existing client.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, clienteBO.listarClientes().size());
		Intent abierto = shadowOf(a).getNextStartedActivity();
		assertEquals(MostrarInfoCliente.class.getName(), abierto.getComponent().getClassName());
		assertEquals("Calle fiador", abierto.getStringExtra("direccionFiador"));
		assertEquals("311", abierto.getStringExtra("telefonoFiador"));
		assertEquals("1", abierto.getStringExtra("idCobro"));
	}

	/** Espera a que el filtro de la lista, que corre en su propio hilo, deje n filas. */
	private static void esperarFilas(ListView lista, int n) throws InterruptedException {
		// The loop polls up to 500 times, 10 ms apart (about 5 s in all), and drains the main
		// looper each time so the filter's result reaches the list.
		for (int i = 0; i < 500 && lista.getChildCount() != n; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(n, lista.getChildCount());
	}

	private static int fondo(ListView lista, int fila) {
		// A ClassCastException here means the row's background is not a plain colour.
		return ((ColorDrawable) lista.getChildAt(fila).getBackground()).getColor();
	}

	@Test
	public void losAtrasadosSeResaltanAunqueSeFiltreAntesDeCalcularlos() throws Exception {
		SQLiteDatabase base = new CobradorBO(contexto).getWritableDatabase();
		new CobradorBO(contexto).insertarSequencias(41, base);
		// The sequence and report are seeded the same way as in CapaDatosTest, so the loans can be
		// created.
		new CobradorBO(contexto).insertarReporte(new ReporteLiquidadaCobro(new Date(), 500000, 0, 0, 0, 500000), base);
		clienteBO.insertarListaConfiguracion(Arrays.asList(new Configuracion(31, "1")), base); // color de atrasados
		// This is 30 days in milliseconds. The L suffix matters because 30 * 86400000 is
		// 2592000000, which overflows int.
		Date haceUnMes = new Date(System.currentTimeMillis() - 30 * 86400000L);
		for (String nombre : new String[] { "Ana", "Beto" }) {
			// The cedulas are the name lengths: Ana gives 3 and Beto gives 4.
			String cedula = nombre.length() + "";
			clienteBO.crearCliente(cedula, nombre, "Diaz", "300", "", "", "4.6", "-74.0", "", "", "", 0);
			new PrestamoBO(contexto).crearPrestamo(new Prestamo(null, "1", cedula, haceUnMes, 1000, 20, 12, 0, 1200, 0, "", null, 1, null, null));
		}
		ArrayList<Runnable> colores = new ArrayList<>();
		// Tasks handed to AsyncTask are queued in this list instead of running, so the filter can
		// act before the colours are computed.
		ShadowPausedAsyncTask.overrideExecutor(colores::add);
		Intent i = new Intent(contexto, ListaClientesCobro.class);
		i.putExtra("idCobro", "1");
		i.putExtra("moneda", "$");
		Activity a = Robolectric.buildActivity(ListaClientesCobro.class, i).setup().get();
		ListView lista = a.findViewById(R.id.listViewListaClientesCobro);
		escribir(a, R.id.myFilter, "beto");
		esperarFilas(lista, 1);

		colores.forEach(Runnable::run); // el calculo de colores termina con la lista ya a la vista
		ShadowLooper.idleMainLooper();
		// After the queued tasks run, the one filtered row must be highlighted. Clearing the
		// filter must leave both rows highlighted as well.
		assertEquals(Color.parseColor("#ffdbdb"), fondo(lista, 0));
		escribir(a, R.id.myFilter, "");
		esperarFilas(lista, 2);
		assertEquals(Color.parseColor("#ffdbdb"), fondo(lista, 0));
		assertEquals(Color.parseColor("#ffdbdb"), fondo(lista, 1));
	}
}
