/*
 * Walks one whole collection day through the screens: sign in, pick cobro 10, create a client,
 * lend 100000, record an abono and two instalments, add an expense, then synchronise. Each screen
 * is built from the Intent its predecessor started, using siguiente, so the extras passed between
 * screens are exercised too. The server report is read before and after the walk, and each total
 * must move by exactly the amounts entered.
 */
package com.garlefen;

import static com.garlefen.ClienteTest.escribir;
import static com.garlefen.ClienteTest.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.BO.CobradorBO;
import com.entidades.Cobro;
import com.entidades.ReporteLiquidadaCobro;
import com.evvavo.R;
import com.util.ServidorDePrueba;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Un dia de cobro entero por las pantallas, cada una abierta con el Intent que abrio la anterior. */
@RunWith(RobolectricTestRunner.class)
public class JornadaTest {

	Application app = RuntimeEnvironment.getApplication();
	ServidorDePrueba servidor;

	@Before
	public void iniciar() throws Exception {
		servidor = ServidorDePrueba.iniciar();
		// The phone-state and fine-location permissions and a fixed device id are set before any
		// screen is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// AsyncTasks run inline on the calling thread, so each server call finishes before the
		// next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// el reloj de Android (que lee el DatePicker de la cuenta nueva) con la hora real, como en el telefono
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ListarCuotas.misElejidosCuotasNuevas.clear(); // estado estatico de otras pruebas
	}

	@After
	public void detener() throws Exception {
		servidor.detener();
	}

	/** Abre la pantalla que la anterior pidio abrir. */
	static <T extends Activity> ActivityController<T> siguiente(Activity anterior, Class<T> pantalla) {
		Intent intent = shadowOf(anterior).getNextStartedActivity();
		assertEquals(pantalla.getName(), intent.getComponent().getClassName());
		// This asserts the previous screen started exactly this class, then builds the new screen
		// from that same Intent.
		return Robolectric.buildActivity(pantalla, intent).setup();
	}

	static void responderSi() {
		// After the positive button is clicked, the looper is drained so whatever the dialog
		// triggers completes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void unDiaDeCobroLlegaAlReporteDelServidor() {
		// The baseline is read from the server itself, so the final checks compare differences and
		// do not depend on the fixture's totals.
		ReporteLiquidadaCobro antes = new CobradorBO(app).verInformacionCobroServidor("10");

		Activity sesion = Robolectric.buildActivity(IniciarSesion.class, new Intent(app, IniciarSesion.class)).setup().get();
		escribir(sesion, R.id.etTarjetaVirtualValor, "cobrador1");
		escribir(sesion, R.id.etCrearClienteNombre, "1234");
		pulsar(sesion, "Iniciar sesión");

		ListarCobros cobros = siguiente(sesion, ListarCobros.class).get();
		ListView lista = cobros.getListView();
		int fila = 0;
		// The row for cobro 10 is found by its id instead of by a fixed position.
		while (!"10".equals(((Cobro) lista.getAdapter().getItem(fila)).getId()))
			fila++;
		shadowOf(lista).performItemClick(fila);
		responderSi();

		PrincipalCobro principal = siguiente(cobros, PrincipalCobro.class).get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(4.62);
		fix.setLongitude(-74.07);
		fix.setTime(System.currentTimeMillis());
		// A fresh GPS fix is delivered, and the looper drained, before Crear cliente is pressed.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		pulsar(principal, "Crear cliente");

		Activity crear = siguiente(principal, CrearCliente.class).get();
		escribir(crear, R.id.etCrearClienteCedula, "3001");
		escribir(crear, R.id.etCrearClienteNombre, "Rosa");
		escribir(crear, R.id.etCrearClienteApellido, "Leon");
		escribir(crear, R.id.etCrearClienteTelefono, "3009990000");
		pulsar(crear, "Crear cliente");

		Activity info = siguiente(crear, MostrarInfoCliente.class).get();
		pulsar(info, "Ver cuentas");

		ActivityController<ListarPrestamos> prestamos = siguiente(info, ListarPrestamos.class);
		prestamos.get().findViewById(R.id.btnCrearPrestamo).performClick();
		// The loan list is paused and stopped while RealizarPrestamos is in front. It is later
		// restarted and resumed the way a user returning to it would see, and the new loan must
		// then be listed.
		prestamos.pause().stop();
		Activity realizar = siguiente(prestamos.get(), RealizarPrestamos.class).get();
		escribir(realizar, R.id.etRealizarPrestamoValorPrestar, "100000"); // 120000 en 24 cuotas de 5000
		pulsar(realizar, "Realizar cuenta");
		responderSi();
		prestamos.restart().resume();
		String boton = ((Button) prestamos.get().findViewById(R.id.btnCrearPrestamo)).getText().toString();
		// The button text must show the cupo in parentheses.
		assertTrue(boton, boton.matches("Cuenta nueva \\(Cupo: [^()]*\\)"));
		assertEquals(1, prestamos.get().getListView().getCount());
		shadowOf(prestamos.get().getListView()).performItemClick(0);

		Activity tarjeta = siguiente(prestamos.get(), ListarCuotas.class).get();
		pulsar(tarjeta, "Agregar abono");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etAgregarCuotaValor)).setText("2000");
		responderSi();
		GridView grid = tarjeta.findViewById(R.id.gridViewTarjeta);
		// Tapping the first two grid cells picks two instalments, which are saved through
		// btnTarjetaVirtual after confirming.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		tarjeta.findViewById(R.id.btnTarjetaVirtual).performClick();
		responderSi();

		// Later actions go back to principal, which was never finished and still handles the
		// buttons.
		pulsar(principal, "Agregar gasto");
		Activity gasto = siguiente(principal, AgregarGasto.class).get();
		escribir(gasto, R.id.etGastosDescripcion, "gasolina");
		escribir(gasto, R.id.etGastosValor, "15000");
		pulsar(gasto, "Agregar gasto");
		responderSi();

		pulsar(principal, "Sincronizar");
		// The sync toast text is the signal that every pending record went up.
		assertEquals("Todos los datos fueron sincronizados", ShadowToast.getTextOfLatestToast());

		ReporteLiquidadaCobro despues = new CobradorBO(app).verInformacionCobroServidor("10");
		// The expected changes are: prestado +100000, cobrado +2 * 5000 + 2000 = 12000, gastos
		// +15000, and caja -100000 + 12000 - 15000 = -103000.
		assertEquals(antes.getTotalPrestado() + 100000, despues.getTotalPrestado(), 0.001);
		assertEquals(antes.getTotalCobrado() + 2 * 5000 + 2000, despues.getTotalCobrado(), 0.001);
		assertEquals(antes.getGastos() + 15000, despues.getGastos(), 0.001);
		assertEquals(antes.getCajaActual() - 100000 + 12000 - 15000, despues.getCajaActual(), 0.001);
	}
}
