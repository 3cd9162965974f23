/*
 * Smoke tests open every manifest activity, and check the Temporizador broadcast, with the extras
 * each caller puts in its intent. The database is first seeded as a cobro download leaves it:
 * sequence, report, cobro "10", one client, one loan and one cuota. Each screen is built and its
 * looper drained. A failure or a screen that did not stay open is collected rather than stopping
 * the loop, so a single assertion reports every failing screen at once.
 */
package com.garlefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cobro;
import com.entidades.Cuota;
import com.entidades.Prestamo;
import com.entidades.ReporteLiquidadaCobro;
import com.evvavo.JuegoMain;
import com.evvavo.JuegoMainDos;
import com.evvavo.Mensaje;
import com.util.ControlGPS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Cada pantalla del manifiesto (menos PrincipalCobro y PrincipalCobroRevisador) abre con el intent de quien la llama. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

	/**
	 * Application context used to build every intent and to seed the database.
	 */
	Context contexto = RuntimeEnvironment.getApplication();
	/** Intent con pares clave, valor, como los arma la pantalla que llama. */
	Intent intent(Class<?> pantalla, Object... extras) {
		Intent i = new Intent(contexto, pantalla);
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
			else if (v instanceof Double) i.putExtra((String) extras[k], (Double) v);
			else i.putExtra((String) extras[k], (String) v);
		}
		return i;
	}

	@Test
	public void temporizadorAbreLaAlarmaDeCierre() {
		// Sending to the Temporizador receiver by component and then draining the looper runs its
		// onReceive, which must start AlarmaCierre from the application context.
		contexto.sendBroadcast(new Intent(contexto, Temporizador.class));
		ShadowLooper.idleMainLooper();
		assertEquals(AlarmaCierre.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cadaPantallaAbre() {
		// las cargas en segundo plano corren en el hilo de la prueba, y terminan al vaciar el looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// datos locales como los deja la descarga de un cobro
		CobradorBO cobradorBO = new CobradorBO(contexto);
		// Seeds the local data that screens such as ListarCuotas, ListaRuta and InformacionCobro
		// read while they load.
		SQLiteDatabase base = cobradorBO.getWritableDatabase();
		cobradorBO.insertarSequencias(41, base);
		cobradorBO.insertarReporte(new ReporteLiquidadaCobro(new Date(), 500000, 0, 0, 0, 500000), base);
		cobradorBO.insertarListaCobros(Arrays.asList(new Cobro("10", "Ruta Centro", 20, 24, "COP")));
		new ClienteBO(contexto).crearCliente("1001", "Ana", "Rojas", "3001112233", "Calle 1", "Tienda",
				"4.6097", "-74.0817", "", "", "", 0);
		PrestamoBO prestamoBO = new PrestamoBO(contexto);
		prestamoBO.crearPrestamo(new Prestamo(null, "10", "1001", new Date(), 200000, 20, 24, 0, 240000, 0,
				"", null, 1, null, null));
		// Attaches a 10000 cuota to loan "41", the id the sequence gave the loan created just
		// above.
		prestamoBO.agregarCuotas(1, new Cuota(null, "41", 0, new Date(), 10000, "", 1, "0", "0"), 0);

		// Shared extra arrays; passed as the single varargs argument, their elements become the
		// key/value pairs of intent().
		Object[] cobro = { "idCobro", "10", "interes", 20, "cuotas", 24, "moneda", "COP" };
		Object[] cliente = { "cedula", "1001", "nombre", "Ana", "apellido", "Rojas", "negocio", "Tienda",
				"direccion", "Calle 1", "telefono", "3001112233", "nombreFiador", "", "telefonoFiador", "",
				"direccionFiador", "", "idCobro", "10", "interes", 20, "cuotas", 24, "moneda", "COP" };
		Object[] prestamos = { "cedula", "1001", "nombre", "Ana", "nombreNegocio", "Tienda", "idCobro", "10",
				"interes", 20, "cuotas", 24, "moneda", "COP" };
		// Each entry copies the extras that screen's caller sends; PrincipalCobro and
		// PrincipalCobroRevisador are included as well, each with its usuario.
		List<Intent> intents = Arrays.asList(
				intent(JuegoMain.class), intent(JuegoMainDos.class), intent(Mensaje.class),
				intent(ControlGPS.class), intent(IniciarSesion.class), intent(JuegoAcercaDe.class),
				intent(AcercaDePausa.class), intent(PantallaPausa.class), intent(AlarmaCierre.class),
				intent(BloquepPorGPS.class), intent(ListarCobros.class, "usuario", "cobrador1"),
				intent(ListarCobrosRevisador.class, "usuario", "revisor1"),
				intent(ListaClientesCobro.class, "idCobro", "10", "interes", 20, "cuotas", 24, "moneda", "COP",
						"tipoLista", "faltantes"),
				intent(ListaRuta.class, cobro), intent(MostrarInfoCliente.class, cliente),
				intent(CrearCliente.class, cobro), intent(ModificarCliente.class, "cedula", "1001"),
				intent(ListarPrestamos.class, prestamos),
				intent(RealizarPrestamos.class, prestamos).putExtra("cupoDisponible", 100000d),
				intent(ListarCuotas.class, prestamos).putExtra("codigoPrestamo", "41"),
				intent(AgregarGasto.class), intent(ListaGastos.class),
				intent(InformacionCobro.class, "moneda", "COP", "idCobro", "10"),
				intent(ListaPrestamosInfo.class), intent(ListaPagosInfo.class),
				intent(ExpandableListActivity.class, "tipoReporte", 1),
				intent(ExpandableListActivity.class, "tipoReporte", 2),
				intent(TipoMostrarPendientes.class, cobro),
				intent(ClientesFaltantes.class, cobro),
				intent(MostrarEnMapa.class, "cedula", "1001"), intent(MostrarEnMapaNew.class, "cedula", "1001"),
				intent(Configuracion_Activity.class, "idCobro", "10"),
				intent(PrincipalCobro.class, cobro).putExtra("usuario", "cobrador1"),
				intent(PrincipalCobroRevisador.class, cobro).putExtra("usuario", "revisor1"));

		List<String> fallas = new ArrayList<>();
		for (Intent i : intents) {
			// The short class name identifies the screen in the failure message.
			String nombre = i.getComponent().getShortClassName();
			try {
				// The class comes from the intent's component because the list mixes many activity
				// types; setup() runs the lifecycle up to resume.
				Activity pantalla = (Activity) Robolectric.buildActivity(
						(Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
				// Draining the main looper runs the posted work and the background loads started
				// in onCreate before the state is checked.
				shadowOf(Looper.getMainLooper()).idle();
				// A screen that finished itself or never reached resume counts as a failure even
				// when no exception was thrown.
				if (!pantalla.isResumed() || pantalla.isFinishing()) fallas.add(nombre + ": no quedo abierta");
			} catch (Throwable e) {
				fallas.add(nombre + ": " + e);
				e.printStackTrace();
			}
		}
		// Comparing against "" puts every failure, one per line, into the assertion message.
		assertEquals("", String.join("\n", fallas));
	}
}
