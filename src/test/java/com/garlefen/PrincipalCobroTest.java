/*
 * Robolectric tests exercise PrincipalCobro and PrincipalCobroRevisador, the cobro's main menu.
 * They cover where each button leads and with which extras, how the configuration rows and
 * preference flags change buttons and back navigation, syncing against the local test server, and
 * how GPS fixes are stored. Setup seeds a report and a sequence, grants fine location and runs
 * AsyncTasks on the test thread. abrir builds the screen with a cobro's extras, and pulsar clicks
 * a button and returns the intent that click started.
 */
package com.garlefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.entidades.Configuracion;
import com.entidades.Gasto;
import com.entidades.ReporteLiquidadaCobro;
import com.evvavo.R;
import com.util.ServidorDePrueba;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrincipalCobroTest {

	Application app;
	CobradorBO cobradorBO;

	@Before
	public void cobroDescargado() {
		app = RuntimeEnvironment.getApplication();
		// Granting fine location lets the screen register for location updates, which the GPS test
		// depends on.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// AsyncTasks run their background work inline; their results are delivered when a test
		// drains the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		cobradorBO = new CobradorBO(app);
		SQLiteDatabase base = cobradorBO.getWritableDatabase();
		cobradorBO.insertarReporte(new ReporteLiquidadaCobro(new Date(), 500000, 0, 0, 0, 500000), base);
		cobradorBO.insertarSequencias(100, base);
	}

	/**
	 * Inserts a single configuration row by id; it must run before abrir, because the screen reads
	 * the configuration while it is being set up.
	 */
	private void configurar(int id, String valor) {
		new ClienteBO(app).insertarListaConfiguracion(Arrays.asList(new Configuracion(id, valor)),
				cobradorBO.getWritableDatabase());
	}

	/**
	 * Every screen opens for cobro "10" with interest 20, 24 cuotas and currency COP, so the
	 * assertions can look for these values in the intents the screen forwards.
	 */
	private ActivityController<? extends PrincipalCobro> abrir(Class<? extends PrincipalCobro> pantalla, String usuario) {
		Intent intent = new Intent(app, pantalla);
		intent.putExtra("idCobro", "10");
		intent.putExtra("interes", 20);
		intent.putExtra("cuotas", 24);
		intent.putExtra("moneda", "COP");
		intent.putExtra("usuario", usuario);
		return Robolectric.buildActivity(pantalla, intent).setup();
	}

	/**
	 * Returns the oldest intent not yet read from the screen, or null when the click started
	 * nothing; each call takes the intent its own click queued.
	 */
	private Intent pulsar(PrincipalCobro pantalla, int boton) {
		pantalla.findViewById(boton).performClick();
		return shadowOf(pantalla).getNextStartedActivity();
	}

	/**
	 * Preferences holding the requiereSincronizar and regresolistados flags that the screen reads.
	 */
	private SharedPreferences configuracion() {
		return app.getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
	}

	@Test
	public void cadaBotonAbreSuPantallaConSusDatos() {
		PrincipalCobro pantalla = abrir(PrincipalCobro.class, "cobrador1").get();
		assertFalse(PrincipalCobroRevisador.isRevisador);
		// Without configuration 29 the route button stays hidden, and without weekly payment no
		// fechaActual is forwarded.
		assertEquals(View.GONE, pantalla.findViewById(R.id.btnPrincipalRuta).getVisibility());
		Intent clientes = pulsar(pantalla, R.id.btnPrincipalClientes);
		assertEquals(ListaClientesCobro.class.getName(), clientes.getComponent().getClassName());
		assertEquals("10", clientes.getStringExtra("idCobro"));
		assertEquals(20, clientes.getIntExtra("interes", 0));
		assertEquals("COP", clientes.getStringExtra("moneda"));
		assertNull(clientes.getStringExtra("fechaActual"));
		assertEquals("10", pulsar(pantalla, R.id.btnPrincipalCrearCliente).getStringExtra("idCobro"));
		assertEquals(AgregarGasto.class.getName(), pulsar(pantalla, R.id.btnPrincipalGasto).getComponent().getClassName());
		assertEquals("COP", pulsar(pantalla, R.id.btnPrincipalInformacion).getStringExtra("moneda"));
		assertEquals(TipoMostrarPendientes.class.getName(),
				pulsar(pantalla, R.id.btnPrincipalPendientes).getComponent().getClassName());
		assertEquals("10", pulsar(pantalla, R.id.btnPrincipalConfiguracion).getStringExtra("idCobro"));
	}

	@Test
	public void conPagoSemanalYRutaManualLasListasLlevanLaFechaDeHoy() {
		// Configuration 13 (weekly payment) adds today's date to the client and pending lists, and
		// configuration 29 shows the route button.
		configurar(13, "1");
		configurar(29, "1");
		PrincipalCobro pantalla = abrir(PrincipalCobro.class, "cobrador1").get();
		String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(hoy, pulsar(pantalla, R.id.btnPrincipalClientes).getStringExtra("fechaActual"));
		assertEquals(hoy, pulsar(pantalla, R.id.btnPrincipalPendientes).getStringExtra("fechaActual"));
		Intent ruta = pulsar(pantalla, R.id.btnPrincipalRuta);
		assertEquals(ListaRuta.class.getName(), ruta.getComponent().getClassName());
		assertEquals("10", ruta.getStringExtra("idCobro"));
	}

	@Test
	public void laSincronizacionSubeLoPendienteYSinServidorDejaElAviso() throws Exception {
		// The flag that makes the screen show the pending-sync notice.
		configuracion().edit().putBoolean("requiereSincronizar", true).commit();
		cobradorBO.agregarGasto(new Gasto(null, "almuerzo", 15000, new Date(), 0), app);
		new ClienteBO(app).crearCliente("777", "Nuevo", "Cliente", "300", "", "", "1", "2", "", "", "", 0);
		// Starting and then stopping the test server means the first sync finds no server
		// answering.
		ServidorDePrueba servidor = ServidorDePrueba.iniciar();
		servidor.detener();
		PrincipalCobro pantalla = abrir(PrincipalCobro.class, "cobrador1").get();
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.tvPrincipalSincronizar).getVisibility());
		pantalla.findViewById(R.id.btnPrincipalSincronizar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The failed sync keeps the flag set and the expense still pending.
		assertTrue(configuracion().getBoolean("requiereSincronizar", false));
		assertEquals(1, cobradorBO.listarGastosNoSincronizados().size());

		// The second sync has the server running, so the expense, the new client and the stored
		// positions are all uploaded and the flag is cleared.
		servidor = ServidorDePrueba.iniciar();
		try {
			pantalla.findViewById(R.id.btnPrincipalSincronizar).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Todos los datos fueron sincronizados", ShadowToast.getTextOfLatestToast());
			assertFalse(configuracion().getBoolean("requiereSincronizar", true));
			assertEquals(View.GONE, pantalla.findViewById(R.id.tvPrincipalSincronizar).getVisibility());
			assertEquals(0, cobradorBO.listarGastosNoSincronizados().size());
			assertEquals(0, new ClienteBO(app).listarClienteNoSincronizados().size());
			assertEquals(0, cobradorBO.listarPosiciones().size());
		} finally {
			servidor.detener();
		}
	}

	@Test
	public void cadaPosicionDelGPSSeGuardaEnCoordenadasYComoPosicion() {
		abrir(PrincipalCobro.class, "cobrador1");
		// The fix is given a current time and delivered through the shadow LocationManager;
		// draining the looper runs the listener the screen registered.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(4.61);
		fix.setLongitude(-74.08);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences coordenadas = app.getSharedPreferences("coordenadas", Context.MODE_PRIVATE);
		// Latitude and longitude are stored as the strings of their decimal values, and a position
		// row is also added for later upload.
		assertEquals("4.61", coordenadas.getString("latitud", null));
		assertEquals("-74.08", coordenadas.getString("longitud", null));
		assertEquals("-74.08", cobradorBO.listarPosiciones().get(0).getLongitud());
	}

	@Test
	public void atrasVuelveAlListadoDeCobrosSoloSiEstaConfigurado() {
		// Without regresolistados, back only finishes the screen and starts nothing.
		ActivityController<? extends PrincipalCobro> sinRegreso = abrir(PrincipalCobro.class, "cobrador1");
		sinRegreso.get().onBackPressed();
		assertTrue(sinRegreso.get().isFinishing());
		assertNull(shadowOf(sinRegreso.get()).getNextStartedActivity());

		// With the flag set, back opens ListarCobros and passes on the same usuario.
		configuracion().edit().putBoolean("regresolistados", true).commit();
		PrincipalCobro conRegreso = abrir(PrincipalCobro.class, "cobrador1").get();
		conRegreso.onBackPressed();
		Intent listado = shadowOf(conRegreso).getNextStartedActivity();
		assertEquals(ListarCobros.class.getName(), listado.getComponent().getClassName());
		assertEquals("cobrador1", listado.getStringExtra("usuario"));
	}

	@Test
	public void elRevisadorNoCreaClientesNiGastosYSubeSusReportesComoRevisador() throws Exception {
		// Stores a novedad for client "1001" so that it waits for upload.
		new ClienteBO(app).agregarMotivoNoPago(new Novedad(0, "1001", new Date(), "cliente ausente", "1", "2"));
		ServidorDePrueba servidor = ServidorDePrueba.iniciar();
		try {
			// Opening PrincipalCobroRevisador sets the static isRevisador flag and hides the
			// create-client and expense buttons, whoever the usuario is.
			PrincipalCobro comoCobrador = abrir(PrincipalCobroRevisador.class, "cobrador1").get();
			assertTrue(PrincipalCobroRevisador.isRevisador);
			assertEquals(View.GONE, comoCobrador.findViewById(R.id.btnPrincipalCrearCliente).getVisibility());
			assertEquals(View.GONE, comoCobrador.findViewById(R.id.btnPrincipalGasto).getVisibility());
			// Synced under cobrador1, the novedad stays on the device; under revisor1 it is
			// uploaded and removed.
			comoCobrador.findViewById(R.id.btnPrincipalSincronizar).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, new ClienteBO(app).listarNovedades().size());

			PrincipalCobro revisador = abrir(PrincipalCobroRevisador.class, "revisor1").get();
			revisador.findViewById(R.id.btnPrincipalSincronizar).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Todos los datos fueron sincronizados", ShadowToast.getTextOfLatestToast());
			assertEquals(0, new ClienteBO(app).listarNovedades().size());
		} finally {
			servidor.detener();
		}
	}
}
