/*
 * Exercises the local SQLite layer of CobradorBO, PrestamoBO and ClienteBO under Robolectric.
 * Every test starts from tables built by CobradorBO, a loan sequence seeded at 41 and a report
 * with 500000 in the till. Because of that seed, the first loan gets id 41 and all till arithmetic
 * starts from 500000. The tests cover loans, instalments, expenses, client listings and their
 * payment-type labels, route reordering, the server's packed instalment string and the schema
 * upgrade.
 */
package com.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.entidades.Cliente;
import com.entidades.Cuota;
import com.entidades.Gasto;
import com.entidades.Prestamo;
import com.entidades.ReporteLiquidadaCobro;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CapaDatosTest {

	Context contexto;
	CobradorBO cobradorBO;
	PrestamoBO prestamoBO;
	ClienteBO clienteBO;

	@Before
	public void abrirBase() {
		contexto = RuntimeEnvironment.getApplication();
		// CobradorBO crea las tablas, como en la aplicacion
		cobradorBO = new CobradorBO(contexto);
		SQLiteDatabase base = cobradorBO.getWritableDatabase();
		// The sequence and report rows have to exist before any loan or expense is created,
		// because the assertions read the new id and the till values from them.
		cobradorBO.insertarSequencias(41, base);
		cobradorBO.insertarReporte(new ReporteLiquidadaCobro(new Date(), 500000, 0, 0, 0, 500000), base);
		prestamoBO = new PrestamoBO(contexto);
		clienteBO = new ClienteBO(contexto);
	}

	private Prestamo prestamo(String cedula, int tipo, double valor) {
		// The ninth argument is valor * 1.2, and the tests read it back as the starting debt. For
		// example, 100000 gives 120000. The thirteenth argument is the type, which decides the
		// payment label.
		return new Prestamo(null, "1", cedula, new Date(), valor, 20, 24, 0, valor * 1.2, 0, "", null, tipo, null, null);
	}

	@Test
	public void crearPrestamoTomaElIdDeSeqYElValorDeLaCaja() {
		assertEquals(true, prestamoBO.crearPrestamo(prestamo("100", 1, 100000)));
		// The id comes from the sequence seeded at 41. The till drops by the amount lent: 500000 -
		// 100000 = 400000.
		assertEquals("41", prestamoBO.buscarPrestamoSinParametro("41").getId());
		assertEquals(400000, cobradorBO.buscarReporte().getCajaActual(), 0.001);
		assertEquals(100000, cobradorBO.buscarReporte().getTotalPrestado(), 0.001);
	}

	@Test
	public void agregarCuotasConAbonoSumaACobradoYCajaYBajaLaDeuda() {
		prestamoBO.crearPrestamo(prestamo("100", 1, 100000));
		Cuota cuota = new Cuota(null, "41", 0, new Date(), 5000, "", 1, "0", "0");
		// This adds two instalments of 5000 plus a 3000 abono. Collected becomes 2 * 5000 + 3000 =
		// 13000, the till becomes 400000 + 13000 = 413000, and the debt becomes 120000 - 13000.
		prestamoBO.agregarCuotas(2, cuota, 3000);
		assertEquals(13000, cobradorBO.buscarReporte().getTotalCobrado(), 0.001);
		assertEquals(413000, cobradorBO.buscarReporte().getCajaActual(), 0.001);
		assertEquals(120000 - 13000, prestamoBO.getDeudaPrestamo("41"), 0.001);
		assertEquals(120000 - 13000, prestamoBO.buscarPrestamoSinParametro("41").getDeuda(), 0.001);
		assertEquals(2, prestamoBO.listarCuotas("41").size());
	}

	@Test
	public void unPrestamoDiarioNoTerminaEnDomingo() {
		// 19 December 2026 is a Saturday. The expected end date skips Sunday the 20th and lands on
		// Monday the 21st.
		Date sabado = new GregorianCalendar(2026, Calendar.DECEMBER, 19).getTime();
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 21).getTime(), prestamoBO.getFechaTerminar(sabado, 1, 1));
	}

	@Test
	public void agregarGastoBajaLaCaja() {
		cobradorBO.agregarGasto(new Gasto(null, "almuerzo", 15000, new Date(), 0), contexto);
		// The 15000 expense takes the till from 500000 to 485000. The expense also stays in the
		// unsynchronised list.
		assertEquals(485000, cobradorBO.buscarReporte().getCajaActual(), 0.001);
		assertEquals(1, cobradorBO.listarGastosNoSincronizados().size());
	}

	@Test
	public void listarClientesDaElTipoDePago() {
		clienteBO.crearCliente("100", "Ana", "Diaz", "1", "", "", "0", "0", "", "", "", 0);
		clienteBO.crearCliente("200", "Beto", "Ruiz", "2", "", "", "0", "0", "", "", "", 0);
		clienteBO.crearCliente("300", "Carla", "Sosa", "3", "", "", "0", "0", "", "", "", 0);
		prestamoBO.crearPrestamo(prestamo("100", 1, 1000));
		prestamoBO.crearPrestamo(prestamo("200", 1, 1000));
		prestamoBO.crearPrestamo(prestamo("200", 2, 1000));
		List<Cliente> clientes = clienteBO.listarClientes();
		// el ultimo creado queda primero
		assertEquals("300", clientes.get(0).getCedula());
		// Client 300 has no loan, 200 has loans of types 1 and 2, and 100 has a single type 1
		// loan. Each case maps to the label asserted here.
		assertEquals("Sin Credito", clientes.get(0).getTipoPago());
		assertEquals("Varios", clientes.get(1).getTipoPago());
		assertEquals("Diario", clientes.get(2).getTipoPago());
	}

	@Test
	public void actualizarOrdenMueveUnClienteEnLaRuta() {
		// The clients are created in the order 4, 3, 2, 1, so the newest-first list reads 1, 2, 3,
		// 4.
		for (String cedula : new String[] { "4", "3", "2", "1" }) {
			clienteBO.crearCliente(cedula, "n" + cedula, "", "", "", "", "0", "0", "", "", "", 0);
		}
		// Moving position 0 to position 2 takes out client 1 and reinserts it, giving 2, 3, 1, 4.
		// Moving position 2 back to 0 restores 1, 2, 3, 4.
		clienteBO.actualizarOrden(0, 2);
		assertEquals("2,3,1,4", cedulas(clienteBO.listarClientes()));
		clienteBO.actualizarOrden(2, 0);
		assertEquals("1,2,3,4", cedulas(clienteBO.listarClientes()));
	}

	private String cedulas(List<Cliente> clientes) {
		StringBuilder s = new StringBuilder();
		for (Cliente c : clientes) {
			// This joins the cedulas with bare commas, unlike ServidorTest.ruta, which adds a
			// space after each comma.
			s.append(s.length() > 0 ? "," : "").append(c.getCedula());
		}
		return s.toString();
	}

	@Test
	public void convertirStringCuotasAObjetosDesempacaLasCuotasDelServidor() {
		// The packed string must yield three instalments: the second has state 1, and the third is
		// numbered 3 with state 0. When nothing comes before the first ampersand, the result is
		// empty.
		List<Cuota> cuotas = cobradorBO.convertirStringCuotasAObjetos("26-12-01=2;26-12-03=1&2&nota");
		assertEquals(3, cuotas.size());
		assertEquals(1, cuotas.get(1).getEstado());
		assertEquals(0, cuotas.get(2).getEstado());
		assertEquals(3, cuotas.get(2).getNumeroCuota());
		assertEquals(0, cobradorBO.convertirStringCuotasAObjetos("&0&0").size());
	}

	@Test
	public void lasListasDeClientesLeenElEstadoGuardadoComo1() {
		clienteBO.crearCliente("100", "Ana", "Diaz", "1", "", "", "0", "0", "", "", "", 0);
		prestamoBO.crearPrestamo(prestamo("100", 1, 100000));
		prestamoBO.agregarCuotas(1, new Cuota(null, "41", 0, new Date(), 5000, "", 0, "0", "0"));
		Date hoy = new Date();
		// Each of the eight client listings must return the single client and report its stored
		// state as true.
		for (List<Cliente> lista : Arrays.asList(clienteBO.listarClientes(), clienteBO.listarClientesEliminarDespues(),
				clienteBO.listarClienteNoSincronizados(), clienteBO.getClientesConPagoDia(), clienteBO.getClientesConPagoLiquidada(),
				clienteBO.listarClientesConDeudas(), clienteBO.listarClientesConDeudasSemanal(hoy), clienteBO.listarClientesSemanal(hoy))) {
			assertEquals(1, lista.size());
			assertTrue(lista.get(0).isEstado());
		}
	}

	@Test
	public void reprogramarSinFechaVaciaLaProximaYConservaLaFija() {
		// This is a type 4 loan with both trailing date fields set. Reprogramming it with a null
		// date must clear only the next-payment date.
		prestamoBO.crearPrestamo(new Prestamo(null, "1", "100", new Date(), 1000, 20, 4, 0, 1200, 0, "", null, 4, new Date(), new Date()));
		prestamoBO.reprogramarDiaDePago(prestamoBO.buscarPrestamoSinParametro("41"), null);
		Prestamo p = prestamoBO.buscarPrestamoSinParametro("41");
		assertNull(p.getFechaProximoPago());
		assertNotNull(p.getFechaProximoPagoFijo());
	}

	@Test
	public void subirLaVersionRehaceLasTablasConLasColumnasNuevas() {
		// The helper is closed first so the database file can be reopened directly.
		cobradorBO.close();
		SQLiteDatabase vieja = SQLiteDatabase.openOrCreateDatabase(contexto.getDatabasePath("baseprestamos.db"), null);
		vieja.execSQL("DROP TABLE cliente");
		vieja.execSQL("CREATE TABLE cliente (cedula INTEGER PRIMARY KEY, nombre VARCHAR(50), orden INT)");
		// The cliente table is replaced with a narrower one and the version is set to 18, so the
		// next getWritableDatabase runs the upgrade path.
		vieja.setVersion(18);
		vieja.close();
		new CobradorBO(contexto).getWritableDatabase();
		clienteBO.crearCliente("100", "Ana", "Diaz", "1", "", "", "0", "0", "", "", "", 5000);
		// Reading back a cupo of 5000 proves the rebuilt table has that column again.
		assertEquals(5000, clienteBO.buscarCliente("100").getCupo(), 0.001);
	}
}
