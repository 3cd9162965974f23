/*
 * Robolectric tests cover the hidden way into login from the about screen and the login itself
 * against the local test server. A test server is started before each test and stopped after it, a
 * device id is set, and AsyncTasks run inline so that draining the looper completes each login
 * chain. pulsar finds a button by its text in the view tree. logear fills the login form, presses
 * the button and drains the looper. The tests then check the activity that was started, the toast
 * or the dialog title, and the cobros saved locally.
 */
package com.garlefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.BO.CobradorBO;
import com.entidades.Cobro;
import com.evvavo.JuegoMain;
import com.evvavo.R;
import com.util.ServidorDePrueba;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Acerca de (cinco "Cancelar" y "Salir" abren IniciarSesion) y el inicio de sesion contra el servidor de prueba. */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {

	ServidorDePrueba servidor;
	Context contexto = RuntimeEnvironment.getApplication();

	@Before
	public void iniciar() throws Exception {
		// A fresh server for every test, stopped in detener even when the test fails.
		servidor = ServidorDePrueba.iniciar();
		// IniciarSesion reads the device id, so the phone state permission and a fixed id are set
		// before any login.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// las tareas de fondo corren en el hilo de la prueba; su onPostExecute, al vaciar el looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void detener() throws Exception {
		servidor.detener();
	}

	/** Pulsa el boton que muestra ese texto, como lo haria el usuario. */
	static void pulsar(View v, String texto) {
		List<View> pendientes = new ArrayList<>();
		pendientes.add(v);
		while (!pendientes.isEmpty()) {
			View w = pendientes.remove(0);
			if (w instanceof Button && texto.equals(((Button) w).getText().toString())) {
				w.performClick();
				return;
			}
			for (int i = 0; w instanceof ViewGroup && i < ((ViewGroup) w).getChildCount(); i++)
				pendientes.add(((ViewGroup) w).getChildAt(i));
		}
		throw new AssertionError("no hay boton " + texto);
	}

	/**
	 * The game screen queues an activity for the call permission request while it starts; clearing
	 * it first makes the next queued intent the one from the "Acerca de" click.
	 */
	Intent acercaDe() {
		Activity juego = Robolectric.buildActivity(JuegoMain.class).setup().get();
		shadowOf(juego).clearNextStartedActivities(); // la solicitud del permiso de llamadas
		pulsar(juego.getWindow().getDecorView(), "Acerca de");
		Intent intent = shadowOf(juego).getNextStartedActivity();
		assertEquals(JuegoAcercaDe.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void acercaDeAbreIniciarSesionSoloConCincoCancelar() {
		// Four cancels and then "Salir" only close the screen; five cancels and "Salir" start
		// IniciarSesion.
		for (int veces = 4; veces <= 5; veces++) {
			Activity acerca = Robolectric.buildActivity(JuegoAcercaDe.class, acercaDe()).setup().get();
			for (int i = 0; i < veces; i++)
				acerca.findViewById(R.id.btnJuegoCancelar).performClick();
			pulsar(acerca.getWindow().getDecorView(), "Salir");
			Intent siguiente = shadowOf(acerca).getNextStartedActivity();
			if (veces == 4) {
				assertNull(siguiente);
				assertTrue(acerca.isFinishing());
			} else {
				assertEquals(IniciarSesion.class.getName(), siguiente.getComponent().getClassName());
			}
		}
	}

	/** Abre IniciarSesion como JuegoAcercaDe, escribe usuario y clave y pulsa "Iniciar sesión". */
	IniciarSesion logear(Intent intent, String usuario, String clave) {
		// The usuario goes in etTarjetaVirtualValor and the clave in etCrearClienteNombre, the ids
		// the login layout uses. The looper is drained three times so tasks started from another
		// task's onPostExecute also finish.
		IniciarSesion sesion = Robolectric.buildActivity(IniciarSesion.class, intent).setup().get();
		((EditText) sesion.findViewById(R.id.etTarjetaVirtualValor)).setText(usuario);
		((EditText) sesion.findViewById(R.id.etCrearClienteNombre)).setText(clave);
		pulsar(sesion.getWindow().getDecorView(), "Iniciar sesión");
		for (int i = 0; i < 3; i++)
			shadowOf(Looper.getMainLooper()).idle();
		return sesion;
	}

	/**
	 * An intent with no extras, which makes the login work in cobrador mode.
	 */
	Intent desdeAcercaDe() {
		return new Intent(contexto, IniciarSesion.class);
	}

	@Test
	public void cobradorGuardaSusCobrosYVaAListarCobros() {
		IniciarSesion sesion = logear(desdeAcercaDe(), "cobrador1", "1234");
		Intent siguiente = shadowOf(sesion).getNextStartedActivity();
		assertEquals(ListarCobros.class.getName(), siguiente.getComponent().getClassName());
		assertEquals("cobrador1", siguiente.getStringExtra("usuario"));
		List<String> cobros = new ArrayList<>();
		for (Cobro c : new CobradorBO(contexto).listarCobro())
			cobros.add(c.getId() + " " + c.getNombre());
		// The cobros the server returns for cobrador1 are stored locally in this order, as id and
		// name.
		assertEquals("[10 Ruta Centro, 11 Ruta Norte]", cobros.toString());
		assertTrue(sesion.isFinishing());
	}

	@Test
	public void revisorVaAListarCobrosRevisadorSoloEnModoRevisador() {
		// con el intent sin extras el codigo de ingreso es de cobrador: avisa y no abre nada
		IniciarSesion sesion = logear(desdeAcercaDe(), "revisor1", "4321");
		// In cobrador mode the revisor's login starts nothing and shows the "CUENTA DE REVISADOR"
		// dialog; with codigoEsRevisador set to true it opens ListarCobrosRevisador.
		assertNull(shadowOf(sesion).getNextStartedActivity());
		assertEquals("CUENTA DE REVISADOR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		sesion = logear(desdeAcercaDe().putExtra("codigoEsRevisador", true), "revisor1", "4321");
		Intent siguiente = shadowOf(sesion).getNextStartedActivity();
		assertEquals(ListarCobrosRevisador.class.getName(), siguiente.getComponent().getClassName());
		assertEquals("revisor1", siguiente.getStringExtra("usuario"));
	}

	@Test
	public void usuarioVacioOClaveErradaMuestranSuMensaje() {
		// An empty clave shows the missing-credentials toast, a wrong clave shows the
		// incorrect-credentials toast, and neither starts a screen.
		IniciarSesion sesion = logear(desdeAcercaDe(), "cobrador1", "");
		assertEquals(contexto.getString(R.string.por_favor_ingresa_un_usuario_y_una_clave),
				ShadowToast.getTextOfLatestToast());
		sesion = logear(desdeAcercaDe(), "cobrador1", "9999");
		assertEquals(contexto.getString(R.string.el_usuario_o_la_contrasena_son_incorrectos),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sesion).getNextStartedActivity());
	}

	@Test
	public void empleadoQueNoEsCobradorNiRevisorVeElAvisoSinCobros() {
		// la primera vez el dispositivo es nuevo (LogeoDispositivoNuevoTask), la segunda es el anterior (LogeoTask)
		for (int vez = 0; vez < 2; vez++) {
			// Both login paths must end in the no-active-cobro toast without starting a screen.
			IniciarSesion sesion = logear(desdeAcercaDe(), "supervisor1", "5555");
			assertEquals(contexto.getString(R.string.no_se_tiene_ningun_cobro_registro_activo),
					ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(sesion).getNextStartedActivity());
		}
	}
}
