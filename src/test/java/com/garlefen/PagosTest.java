/*
 * Robolectric tests drive the payment screens (expense, installment card and new loan) through
 * real activities, then check the result in the local database through CobradorBO and PrestamoBO.
 * Before each test, cobroDescargado seeds the shared state: sequence 41, a report whose caja is
 * 500000, client "100", a cobrador session and stored coordinates. Buttons are pressed by their
 * visible text with the helpers imported from ClienteTest. Every confirmation goes through
 * responderSi, which clicks the newest dialog's positive button and then drains the main looper,
 * so the saved values exist before the assertions read them.
 */
package com.garlefen;

import static com.garlefen.ClienteTest.escribir;
import static com.garlefen.ClienteTest.pulsar;
import static com.garlefen.JornadaTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Configuracion;
import com.entidades.Prestamo;
import com.entidades.ReporteLiquidadaCobro;
import com.evvavo.R;
import com.util.ServidorDePrueba;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagosTest {

	/**
	 * Context, business objects and writable database shared by the setup and the tests; they are
	 * reassigned in cobroDescargado before every test.
	 */
	Context contexto;
	CobradorBO cobradorBO;
	PrestamoBO prestamoBO;
	SQLiteDatabase base;

	/**
	 * Seeds the database before any activity is built, because the screens read the report, the
	 * client and the sequence while they are being set up.
	 */
	@Before
	public void cobroDescargado() {
		contexto = RuntimeEnvironment.getApplication();
		cobradorBO = new CobradorBO(contexto);
		base = cobradorBO.getWritableDatabase();
		// Starting the sequence at 41 gives the first loan created in a test the id "41", which
		// the tests then use as codigoPrestamo.
		cobradorBO.insertarSequencias(41, base);
		// The report starts with a caja of 500000, the baseline every caja assertion adds to or
		// subtracts from.
		cobradorBO.insertarReporte(new ReporteLiquidadaCobro(new Date(), 500000, 0, 0, 0, 500000), base);
		new ClienteBO(contexto).crearCliente("100", "Ana", "Diaz", "300", "", "", "4.6", "-74.0", "", "", "", 0);
		prestamoBO = new PrestamoBO(contexto);
		// The flag is static and survives from one test to the next; PrincipalCobroTest shows that
		// opening PrincipalCobroRevisador sets it to true, so it is reset here to run as a
		// cobrador.
		PrincipalCobroRevisador.isRevisador = false; // sesion de cobrador
		// Stores a position in the same "coordenadas" preferences the GPS listener writes, so
		// screens that read a location find one without a GPS fix.
		contexto.getSharedPreferences("coordenadas", Context.MODE_PRIVATE).edit()
				.putString("latitud", "4.6097").putString("longitud", "-74.0817").commit();
	}

	/**
	 * Needs a dialog to be showing, since it takes the latest one; draining the looper afterwards
	 * runs whatever the click posted before the caller asserts.
	 */
	private static void responderSi() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void gastoGuardadoBajaLaCajaYQuedaPorSubir() {
		// setup() runs create, start and resume, so the form is ready for input.
		Activity a = Robolectric.buildActivity(AgregarGasto.class, new Intent(contexto, AgregarGasto.class)).setup().get();
		escribir(a, R.id.etGastosDescripcion, "almuerzo");
		// A value with a decimal comma is rejected with a toast and nothing is saved; the valid
		// value is written afterwards.
		escribir(a, R.id.etGastosValor, "15000,5");
		pulsar(a, "Agregar gasto");
		assertEquals(a.getString(R.string.por_favor_ingresa_el_valor_del_gasto), ShadowToast.getTextOfLatestToast());
		escribir(a, R.id.etGastosValor, "15000");
		pulsar(a, "Agregar gasto");
		// The expense is stored only once this confirmation is accepted.
		responderSi();

		// 500000 minus the 15000 expense gives 485000.
		assertEquals(485000, cobradorBO.buscarReporte().getCajaActual(), 0.001);
		assertEquals(15000, cobradorBO.buscarReporte().getGastos(), 0.001);
		// The expense stays in the unsynced list until a synchronization uploads it.
		assertEquals("almuerzo", cobradorBO.listarGastosNoSincronizados().get(0).getDescripcion());
	}

	@Test
	public void dosCuotasYUnAbonoSeGuardanYSumanALaCaja() {
		// 1000 al 20% en 12 cuotas: cuota de 100
		prestamoBO.crearPrestamo(new Prestamo(null, "1", "100", new Date(), 1000, 20, 12, 0, 1200, 0, "", null, 1, null, null));
		// The selected-cuotas list is static, so a selection left over from another test would
		// otherwise be saved along with this one.
		ListarCuotas.misElejidosCuotasNuevas.clear();
		Intent i = new Intent(contexto, ListarCuotas.class);
		i.putExtra("cedula", "100");
		i.putExtra("nombre", "Ana");
		i.putExtra("idCobro", "1");
		i.putExtra("moneda", "$");
		// "41" is the id the seeded sequence gave to the loan created just above.
		i.putExtra("codigoPrestamo", "41");
		Activity a = Robolectric.buildActivity(ListarCuotas.class, i).setup().get();

		pulsar(a, "Agregar abono");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etAgregarCuotaValor)).setText("50,5");
		responderSi();
		assertEquals("Por favor agrega un valor de abono", ShadowToast.getTextOfLatestToast());
		pulsar(a, "Agregar abono");
		AlertDialog abono = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) abono.findViewById(R.id.etAgregarCuotaValor)).setText("50");
		responderSi();
		// Tapping cells 0 and 1 marks two cuotas, and btnTarjetaVirtual saves them after its
		// confirmation.
		GridView tarjeta = a.findViewById(R.id.gridViewTarjeta);
		shadowOf(tarjeta).performItemClick(0);
		shadowOf(tarjeta).performItemClick(1);
		a.findViewById(R.id.btnTarjetaVirtual).performClick();
		responderSi();

		// Two cuotas of 100 plus the abono of 50 come to 250 collected. The debt goes from 1200 to
		// 950. The caja is expected to be 500000 less the 1000 lent, which is 499000, plus the
		// 250.
		assertEquals(2, prestamoBO.listarCuotas("41").size());
		assertEquals(50, prestamoBO.listarAbonos("41").get(0).getValor(), 0.001);
		assertEquals(250, cobradorBO.buscarReporte().getTotalCobrado(), 0.001);
		assertEquals(499000 + 250, cobradorBO.buscarReporte().getCajaActual(), 0.001);
		assertEquals(950, prestamoBO.getDeudaPrestamo("41"), 0.001);
	}

	/**
	 * Opens the loan form with the default extras and creates a loan of 100000 through
	 * realizarPrestamo.
	 */
	private Activity abrirRealizarPrestamo() {
		return realizarPrestamo(intentRealizarPrestamo());
	}

	/**
	 * Carries the extras the calling screen sends: the client, cobro "1", and the defaults of 20
	 * interest and 24 cuotas.
	 */
	private Intent intentRealizarPrestamo() {
		Intent i = new Intent(contexto, RealizarPrestamos.class);
		i.putExtra("cedula", "100");
		i.putExtra("nombre", "Ana");
		i.putExtra("nombreNegocio", "");
		i.putExtra("idCobro", "1");
		i.putExtra("interes", 20);
		i.putExtra("cuotas", 24);
		i.putExtra("moneda", "$");
		return i;
	}

	/**
	 * With 20 interest, a loan of 100000 leaves a debt of 120000 and takes 100000 out of the caja,
	 * leaving 400000.
	 */
	private Activity realizarPrestamo(Intent i) {
		Activity a = Robolectric.buildActivity(RealizarPrestamos.class, i).setup().get();
		escribir(a, R.id.etRealizarPrestamoValorPrestar, "100000");
		pulsar(a, "Realizar cuenta");
		responderSi();
		return a;
	}

	@Test
	public void lasCuotasEscritasSobreLaSeleccionLaReemplazan() {
		Activity a = Robolectric.buildActivity(RealizarPrestamos.class, intentRealizarPrestamo()).setup().get();
		EditText cuotas = a.findViewById(R.id.etRealizarPrestamoCuotas);
		// Replacing the whole text mimics selecting the 24 and typing over it; the field must then
		// hold exactly "30", so no listener may keep or re-insert the old value.
		cuotas.getText().replace(0, cuotas.length(), "30"); // el usuario selecciona el 24 y escribe 30
		assertEquals("30", cuotas.getText().toString());
	}

	@Test
	public void prestamoNuevoSaleDeLaCaja() {
		// With nothing else created, the single loan takes id "41" from the sequence.
		abrirRealizarPrestamo();
		Prestamo p = prestamoBO.listarPrestamos("100").get(0);
		assertEquals("41", p.getId());
		assertEquals(120000, p.getDeuda(), 0.001);
		assertEquals(400000, cobradorBO.buscarReporte().getCajaActual(), 0.001);
	}

	@Test
	public void prestamoDesdeElMapaDePendientesLlevaElCobro() {
		// los extras que TipoMostrarPendientes manda al mapa
		Intent i = new Intent(contexto, ClientesFaltantes.class);
		i.putExtra("idCobro", "1");
		i.putExtra("interes", 20);
		i.putExtra("cuotas", 24);
		i.putExtra("moneda", "$");
		// The map is opened with only the cobro extras, so the idCobro has to be carried through
		// every screen that follows.
		ClientesFaltantes mapa = Robolectric.buildActivity(ClientesFaltantes.class, i).setup().get();
		// Calls the method the marker drag would trigger, with the client read back from the
		// database.
		mapa.accionAbrirCliente(new ClienteBO(contexto).buscarCliente("100")); // al arrastrar su marcador
		Activity info = siguiente(mapa, MostrarInfoCliente.class).get();
		pulsar(info, "Ver cuentas");
		Activity prestamos = siguiente(info, ListarPrestamos.class).get();
		prestamos.findViewById(R.id.btnCrearPrestamo).performClick();
		// The intent ListarPrestamos started is used unchanged, so the assertion checks that the
		// cobro id survived every hop.
		realizarPrestamo(shadowOf(prestamos).getNextStartedActivity());

		assertEquals("1", prestamoBO.listarPrestamos("100").get(0).getId_cobro());
	}

	@Test
	public void cuotaDeUnPrestamoSemanalDescargadoPasaAlSiguienteDiaFijo() throws Exception {
		// The test server is stopped in finally, so a failed download still leaves no server
		// running for later tests.
		ServidorDePrueba servidor = ServidorDePrueba.iniciar("stubs/server/datos.txt");
		try {
			assertTrue(cobradorBO.traerDatosServidor("11", contexto)); // prestamo 2: semanal, dia fijo jueves
		} finally {
			servidor.detener();
		}
		Intent i = new Intent(contexto, ListarCuotas.class);
		i.putExtra("moneda", "$");
		i.putExtra("codigoPrestamo", "2");
		Activity a = Robolectric.buildActivity(ListarCuotas.class, i).setup().get();
		// Captured before the payment is saved, so it marks the lower bound of the next payment
		// date.
		Date inicio = new Date();
		shadowOf((GridView) a.findViewById(R.id.gridViewTarjeta)).performItemClick(0);
		a.findViewById(R.id.btnTarjetaVirtual).performClick();
		responderSi();

		assertEquals(1, prestamoBO.listarCuotas("2").size());
		Date proximo = prestamoBO.buscarPrestamoSinParametro("2").getFechaProximoPago();
		Calendar dia = Calendar.getInstance();
		dia.setTime(proximo);
		// The next payment must fall on a Thursday that is not before the save and no more than 7
		// × 86400000 ms (one week) after it. For example, a payment saved on a Monday moves to the
		// Thursday three days later.
		assertEquals(Calendar.THURSDAY, dia.get(Calendar.DAY_OF_WEEK));
		assertTrue(proximo + "", !proximo.before(inicio) && proximo.getTime() - inicio.getTime() <= 7 * 86400000L);
	}

	@Test
	public void conAprobacionQuedaSoloLaSolicitud() {
		// With configuration 6 set to "1", the form records only a loan request: no loan is
		// created and the caja stays at 500000.
		new ClienteBO(contexto).insertarListaConfiguracion(Arrays.asList(new Configuracion(6, "1")), base);
		abrirRealizarPrestamo();
		assertEquals(0, prestamoBO.listarPrestamos("100").size());
		assertEquals(100000, prestamoBO.listarSolicitudPrestamosSinSincronizar().get(0).getValor_prestado(), 0.001);
		assertEquals(500000, cobradorBO.buscarReporte().getCajaActual(), 0.001);
	}

	/** Toca ese dia en el calendario que abrio la pantalla y pulsa OK. */
	private static void elegirDia(int anio, int mes, int dia) {
		// The calendar is taken as the first child of the latest dialog's view, so the dialog must
		// already be open. Its listener is read by reflection from the view's private "mDelegate"
		// and that delegate's "mOnDateChangeListener" fields and called as a tap would call it,
		// then OK is pressed. The month is a zero-based Calendar constant.
		AlertDialog calendario = ShadowAlertDialog.getLatestAlertDialog();
		CalendarView vista = (CalendarView) ((ViewGroup) shadowOf(calendario).getView()).getChildAt(0);
		CalendarView.OnDateChangeListener toque = ReflectionHelpers.getField(
				ReflectionHelpers.getField(vista, "mDelegate"), "mOnDateChangeListener");
		toque.onSelectedDayChange(vista, anio, mes, dia);
		responderSi();
	}

	/**
	 * Formatting to yyyy-MM-dd compares only the day, not the time of day.
	 */
	private String proximoPago(String prestamo) {
		return new SimpleDateFormat("yyyy-MM-dd").format(prestamoBO.buscarPrestamoSinParametro(prestamo).getFechaProximoPago());
	}

	/**
	 * Returns the controller rather than the activity, so a test can recreate the screen.
	 */
	private ActivityController<ListarCuotas> abrirTarjeta(String prestamo) {
		Intent i = new Intent(contexto, ListarCuotas.class);
		i.putExtra("moneda", "$");
		i.putExtra("codigoPrestamo", prestamo);
		return Robolectric.buildActivity(ListarCuotas.class, i).setup();
	}

	@Test
	public void elDiaElegidoEnElCalendarioQuedaComoProximoPagoSoloSiElPagoSeGuarda() {
		// Configuration 13 set to "1" is the weekly payment setting.
		new ClienteBO(contexto).insertarListaConfiguracion(Arrays.asList(new Configuracion(13, "1")), base); // pago semanal
		Activity prestamo = Robolectric.buildActivity(RealizarPrestamos.class, intentRealizarPrestamo()).setup().get();
		escribir(prestamo, R.id.etRealizarPrestamoValorPrestar, "100000,5"); // se recalcula la cuota con cada tecla
		// 100000 at 20 interest is 120000, and 120000 / 24 gives cuotas of 5000.
		escribir(prestamo, R.id.etRealizarPrestamoValorPrestar, "100000"); // 24 cuotas de 5000
		pulsar(prestamo, "Realizar cuenta");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // Fechas
		// 2032 is a leap year, so 29 February is a valid date; it becomes the loan's next payment
		// date.
		elegirDia(2032, Calendar.FEBRUARY, 29);
		responderSi();
		assertEquals("2032-02-29", proximoPago("41"));

		Activity a = abrirTarjeta("41").get();
		pulsar(a, "Agregar abono");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etAgregarCuotaValor)).setText("2000");
		responderSi();
		GridView tarjeta = a.findViewById(R.id.gridViewTarjeta);
		// Tapping cell 23 reaches the last of the 24 cells; 24 × 5000 is 120000, and with the 2000
		// abono the amount passes the debt.
		shadowOf(tarjeta).performItemClick(23); // las 24 cuotas y el abono pasan la deuda
		a.findViewById(R.id.btnTarjetaVirtual).performClick();
		responderSi();
		// The over-payment is refused even after a day is picked, so no cuota is stored, the next
		// payment keeps 2032-02-29 and no novedad is recorded.
		elegirDia(2032, Calendar.MARCH, 31);
		assertEquals(0, prestamoBO.listarCuotas("41").size());
		assertEquals("2032-02-29", proximoPago("41"));
		assertEquals(0, new ClienteBO(contexto).listarNovedades().size());

		// A single cuota of 5000 is accepted, and the day picked afterwards (29 February of the
		// leap year 2036) replaces the next payment date.
		shadowOf(tarjeta).performItemClick(0);
		a.findViewById(R.id.btnTarjetaVirtual).performClick();
		responderSi();
		elegirDia(2036, Calendar.FEBRUARY, 29);
		assertEquals(1, prestamoBO.listarCuotas("41").size());
		assertEquals("2036-02-29", proximoPago("41"));
	}

	@Test
	public void prestamoPorFechasSinProximoPagoRecibeRecargoYCuotaYLaTarjetaGiradaNoConservaLaSeleccion() {
		// Configurations 13 and 28 turn on weekly payment and surcharges, which enables the
		// "Agregar recargo" button.
		new ClienteBO(contexto).insertarListaConfiguracion(Arrays.asList(new Configuracion(13, "1"), new Configuracion(28, "1")), base); // pago semanal, recargos
		prestamoBO.crearPrestamo(new Prestamo(null, "1", "100", new Date(), 1000, 20, 12, 0, 1200, 0, "", null, 4, null, null));
		ActivityController<ListarCuotas> pantalla = abrirTarjeta("41");
		// The first value has a decimal comma and is refused; only the 30 is stored, so the sum is
		// 30 and not 60.5.
		for (String valor : new String[] { "30,5", "30" }) {
			pulsar(pantalla.get(), "Agregar recargo");
			AlertDialog recargo = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) recargo.findViewById(R.id.etAgregarRecargoDetalle)).setText("mora");
			((EditText) recargo.findViewById(R.id.etAgregarRecargoValor)).setText(valor);
			responderSi();
		}
		assertEquals(30, prestamoBO.getSumaRecargos("41"), 0.001);

		// One cell is selected, then the activity is recreated as on rotation. Afterwards cell 1
		// must show the plain cuadro background and the save button must be disabled, so no
		// selection carried over.
		shadowOf((GridView) pantalla.get().findViewById(R.id.gridViewTarjeta)).performItemClick(1);
		pantalla.recreate(); // el telefono se gira
		GridView tarjeta = pantalla.get().findViewById(R.id.gridViewTarjeta);
		ImageView celda = tarjeta.getAdapter().getView(1, null, tarjeta).findViewById(R.id.imagenFondo);
		assertEquals(R.drawable.cuadro, shadowOf(celda.getDrawable()).getCreatedFromResId());
		assertFalse(pantalla.get().findViewById(R.id.btnTarjetaVirtual).isEnabled());

		shadowOf(tarjeta).performItemClick(0);
		pantalla.get().findViewById(R.id.btnTarjetaVirtual).performClick();
		responderSi();
		// The first call accepts the payment confirmation and the second accepts the calendar
		// without choosing a day; the cuota is saved either way.
		responderSi(); // el calendario abre en hoy; OK sin tocar un dia
		assertEquals(1, prestamoBO.listarCuotas("41").size());
	}
}
