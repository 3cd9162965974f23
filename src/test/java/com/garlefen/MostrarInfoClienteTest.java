/*
 * Opens MostrarInfoCliente for client 100, who has one loan, using the extras the client list
 * sends, and checks printing, the no-payment novedad and call logging. Setup seeds sequence 41 and
 * a report, marks the session as a cobrador one, and stores the GPS position the novedad must
 * carry. The call test drives ServicioLlamadas and the phone's call state by hand.
 */
package com.garlefen;

import static com.garlefen.ClienteTest.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.broadc.ServicioLlamadas;
import com.entidades.Prestamo;
import com.entidades.ReporteLiquidadaCobro;
import com.entidades.Telefonica;
import com.mazenrashed.printooth.ui.ScanningActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MostrarInfoClienteTest {

	Context contexto;
	ClienteBO clienteBO;
	CobradorBO cobradorBO;

	@Before
	public void clienteConPrestamo() {
		contexto = RuntimeEnvironment.getApplication();
		cobradorBO = new CobradorBO(contexto);
		SQLiteDatabase base = cobradorBO.getWritableDatabase();
		cobradorBO.insertarSequencias(41, base);
		cobradorBO.insertarReporte(new ReporteLiquidadaCobro(new Date(), 500000, 0, 0, 0, 500000), base);
		clienteBO = new ClienteBO(contexto);
		PrincipalCobroRevisador.isRevisador = false; // sesion de cobrador
		clienteBO.crearCliente("100", "Ana", "Diaz", "3001234567", "Calle 1", "Tienda", "4.6", "-74.0", "", "", "", 0);
		new PrestamoBO(contexto).crearPrestamo(new Prestamo(null, "1", "100", new Date(), 1000, 20, 12, 0, 1200, 0, "", null, 1, null, null));
		contexto.getSharedPreferences("coordenadas", Context.MODE_PRIVATE).edit()
				.putString("latitud", "4.6097").putString("longitud", "-74.0817").commit();
	}

	/** Abre la pantalla con los extras de ListaClientesCobro.accionAbrirCliente. */
	private ActivityController<MostrarInfoCliente> abrir() {
		Intent i = new Intent(contexto, MostrarInfoCliente.class);
		i.putExtra("cedula", "100");
		i.putExtra("nombre", "Ana");
		i.putExtra("apellido", "Diaz");
		i.putExtra("negocio", "Tienda");
		i.putExtra("direccion", "Calle 1");
		i.putExtra("telefono", "3001234567");
		i.putExtra("nombreFiador", "");
		i.putExtra("telefonoFiador", "");
		i.putExtra("direccionFiador", "");
		i.putExtra("idCobro", "1");
		i.putExtra("interes", 20);
		i.putExtra("cuotas", 12);
		i.putExtra("moneda", "$");
		// setup runs the full create-to-resume cycle, during which the screen asks to start
		// ServicioLlamadas, as the call test checks.
		return Robolectric.buildActivity(MostrarInfoCliente.class, i).setup();
	}

	@Test
	public void imprimeTrasEmparejarLaImpresora() throws Exception {
		Activity a = abrir().get();
		pulsar(a, "Imprimir");
		ShadowActivity.IntentForResult escaneo = shadowOf(a).getNextStartedActivityForResult();
		// The first Imprimir opens ScanningActivity for result with request code 115.
		assertEquals(115, escaneo.requestCode);
		assertEquals(ScanningActivity.class.getName(), escaneo.intent.getComponent().getClassName());
		Robolectric.buildActivity(ScanningActivity.class, escaneo.intent).setup();
		// Returning RESULT_OK with that same Intent makes the second Imprimir print instead of
		// scanning again.
		shadowOf(a).receiveResult(escaneo.intent, Activity.RESULT_OK, null);
		pulsar(a, "Imprimir");

		// The printout is read from impresion.txt in the app's files directory. It must contain
		// the instalment label and the Al dia state.
		String impreso = new String(Files.readAllBytes(new File(a.getFilesDir(), "impresion.txt").toPath()), "UTF-8");
		assertTrue(impreso, impreso.contains("Cuota Nro:"));
		assertTrue(impreso, impreso.contains("Al dia"));
	}

	@Test
	public void noPagoGuardaLaNovedadConLaPosicion() {
		Activity a = abrir().get();
		pulsar(a, "Notificar no pago");
		// Item 2 of the reasons list is the one saved as No tiene dinero.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowLooper.idleMainLooper();

		Novedad n = clienteBO.listarNovedades().get(0);
		assertEquals("100", n.getCedulaCliente());
		assertEquals("No tiene dinero", n.getMotivo());
		// The latitude comes from the coordenadas preferences written in setup.
		assertEquals("4.6097", n.getLatitud());
		// Saving the novedad finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void llamadaDesdeElClienteSeGuardaUnaVez() throws Exception {
		ActivityController<MostrarInfoCliente> pantalla = abrir();
		// el sistema arranca el servicio que pidio la pantalla
		Intent pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServicioLlamadas.class.getName(), pedido.getComponent().getClassName());
		// The service is created and started by hand with the Intent the screen asked for, because
		// Robolectric does not start it on its own.
		ServiceController<ServicioLlamadas> servicio = Robolectric.buildService(ServicioLlamadas.class, pedido).create().startCommand(0, 1);
		TelephonyManager telefono = (TelephonyManager) servicio.get().getSystemService(Service.TELEPHONY_SERVICE);

		pulsar(pantalla.get(), "Llamar cliente");
		assertEquals(Intent.ACTION_CALL, shadowOf(pantalla.get()).getNextStartedActivity().getAction());
		// el marcador tapa la pantalla, que detiene el servicio
		pantalla.pause().stop();
		assertEquals(ServicioLlamadas.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		servicio.destroy();

		// The call goes OFFHOOK, then IDLE after 4.1 s, then IDLE a second time. The repeated IDLE
		// must not add a second row.
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Thread.sleep(4100);
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_IDLE);

		List<Telefonica> llamadas = cobradorBO.listarTelefonicas();
		assertEquals(1, llamadas.size());
		assertEquals(100, llamadas.get(0).getCedulaCliente());
		assertEquals(2, llamadas.get(0).getTipo());
		// The detalle is parsed as an integer and must be at least 4, matching the 4.1 s the call
		// stayed off hook.
		assertTrue(Integer.parseInt(llamadas.get(0).getDetalle()) >= 4);
	}
}
