/*
 * Checks that every upload in SincronizadorWS reaches the test server, clears the rows the phone
 * still had pending, and comes back in the next download of cobro 10. Before each test a fresh
 * server process starts, and the phone database is filled from a first download of that cobro.
 * After each test the process is stopped. The first test makes pending rows of twelve kinds,
 * uploads them kind by kind, then wipes the phone's data and downloads again to compare amounts,
 * dates, counts and the loan sequence. The second test shows that a rejected row, a stopped server
 * and a SOAP fault each make the upload return false and leave the row pending.
 */
package com.garlefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cliente;
import com.entidades.Cuota;
import com.entidades.Gasto;
import com.entidades.Posicion;
import com.entidades.Prestamo;
import com.entidades.Recargo;
import com.entidades.Telefonica;
import com.sun.net.httpserver.HttpServer;
import com.util.ServidorDePrueba;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Subidas de SincronizadorWS al servidor de prueba y su vuelta en la siguiente descarga del cobro 10. */
@RunWith(RobolectricTestRunner.class)
public class SincronizadorWSTest {
	ServidorDePrueba servidor;
	Context contexto;
	CobradorBO cobradorBO;
	ClienteBO clienteBO;
	PrestamoBO prestamoBO;
	SincronizadorWS ws;

	@Before
	public void iniciar() throws Exception {
		servidor = ServidorDePrueba.iniciar();
		contexto = RuntimeEnvironment.getApplication();
		cobradorBO = new CobradorBO(contexto);
		clienteBO = new ClienteBO(contexto);
		prestamoBO = new PrestamoBO(contexto);
		ws = new SincronizadorWS(); // despues de iniciar: su URL se lee al cargar la clase
		// Every test starts from the server's data for cobro 10; if this download fails, the test
		// fails before its body runs.
		assertTrue(cobradorBO.traerDatosServidor("10", contexto));
	}

	@After
	public void detener() throws Exception {
		servidor.detener();
	}

	/**
	 * Builds a loan with its id set to "autoincrement", so the local sequence assigns the id. The
	 * ninth argument is valor * 1.2: for 100000 that is 120000, the figure the debt check of loan
	 * 2 starts from.
	 */
	private Prestamo prestamo(String cedula, double valor) {
		return new Prestamo("autoincrement", "10", cedula, new Date(), valor, 20, 10, 0, valor * 1.2, 0, "nuevo", "", 1,
				null, null);
	}

	/** Cuantas filas quedan por subir de cada clase. */
	private String pendientes() {
		// The twelve counts are in the same order as the twelve upload calls in the first test.
		// One string comparison reports every count at once when it fails. Cuotas are counted here
		// with listarCuotasSinSincronizar, but they are uploaded with
		// listarCuotasGroupSinSincronizar.
		return Arrays.asList(clienteBO.listarClienteNoSincronizados().size(), clienteBO.listarModificaciones().size(),
				clienteBO.listarModificacionesCoord().size(), cobradorBO.listarGastosNoSincronizados().size(),
				prestamoBO.listarPrestamosSinSincronizar().size(), prestamoBO.listarSolicitudPrestamosSinSincronizar().size(),
				prestamoBO.listarCuotasSinSincronizar().size(), prestamoBO.listarAbonosSinSincronizar().size(),
				prestamoBO.listarRecargosSinSincronizar().size(), clienteBO.listarNovedades().size(),
				cobradorBO.listarTelefonicas().size(), cobradorBO.listarPosiciones().size()).toString();
	}

	@Test
	public void cadaSubidaLlegaSeMarcaYVuelveEnLaDescarga() {
		// filas hechas como las hacen las pantallas
		clienteBO.crearCliente("1003", "Rosa", "Diaz", "3009990000", "Calle 9", "Kiosko", "4.61", "-74.08", "", "", "", 500000);
		// A phone change to an existing client becomes a modification request rather than an edit;
		// the test later expects it among the notices together with the new number.
		Cliente luis = clienteBO.buscarCliente("1002");
		luis.setTelefono("3110000000");
		clienteBO.agregarSolicitudModificarCliente(luis);
		// A changed latitude goes through modificarCordenadas and is counted apart from other
		// client changes, in the third slot of pendientes.
		Cliente ana = clienteBO.buscarCliente("1001");
		ana.setLatitud("4.7");
		clienteBO.modificarCordenadas(ana);
		cobradorBO.agregarGasto(new Gasto("", "almuerzo", 15000, new Date(), 0), contexto);
		assertTrue(prestamoBO.crearPrestamo(prestamo("1003", 100000))); // id 2, de seq
		assertTrue(prestamoBO.crearSolicitudPrestamo(prestamo("1002", 50000))); // id 3
		Date pagadas = new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L); // se suben dias despues
		// The test expects this call to leave two cuotas of 12000 on loan 2: three pending cuotas
		// in all at the check below, two in listarCuotas("2"), and 24000 off its debt.
		prestamoBO.agregarCuotas(2, new Cuota("autoincrement", "2", 0, pagadas, 12000, "", 0, "4.6", "-74.0"));
		// One cuota of 10000 on loan 1, numbered 8, plus the extra 5000 argument, which the test
		// later expects back as the abono of loan 1.
		prestamoBO.agregarCuotas(1, new Cuota("autoincrement", "1", 8, new Date(), 10000, "", 0, "4.6", "-74.0"), 5000);
		Recargo recargo = new Recargo();
		// The recargo number comes from the next free number for loan 1, so a recargo already held
		// for that loan is not duplicated.
		recargo.setNumerorecargo(prestamoBO.getNumeroDeRecargoProximo("1"));
		recargo.setFecha(new Date());
		recargo.setValor(3000);
		recargo.setDetalle("mora");
		recargo.setIdprestamo("1");
		assertTrue(prestamoBO.agregarRecargo(recargo));
		clienteBO.agregarMotivoNoPago(new Novedad(0, "1002", new Date(), "no estaba", "4.6", "-74.0"));
		cobradorBO.agregarTelefonica(new Telefonica(0, 1001, new Date(), "recordatorio", 1), contexto);
		cobradorBO.agregarPosicion(new Posicion(0, "4.6", "-74.0"));
		// Read before uploading, because after the wipe and download below the report comes from
		// the server.
		double caja = cobradorBO.buscarReporte().getCajaActual();
		// One pending row of each kind, except cuotas: 2 on loan 2 plus 1 on loan 1 gives 3.
		assertEquals("[1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1]", pendientes());

		// Clients go first and loans after them, because the server rejects a loan whose client it
		// does not hold, as the second test shows with client 9999. Some calls take the cobro as
		// int 10, others as "10".
		assertTrue(ws.sincronizarClientes(contexto, clienteBO.listarClienteNoSincronizados(), 10));
		assertTrue(ws.sincronizarSolicitudesModificarCliente(contexto, clienteBO.listarModificaciones(), 10));
		assertTrue(ws.sincronizarSolicitudesModificarClienteCoord(contexto, clienteBO.listarModificacionesCoord(), 10));
		assertTrue(ws.sincronizarGastos(contexto, cobradorBO.listarGastosNoSincronizados(), "10"));
		assertTrue(ws.sincronizarPrestamos(contexto, prestamoBO.listarPrestamosSinSincronizar()));
		assertTrue(ws.sincronizarSolicitudesPrestamos(contexto, prestamoBO.listarSolicitudPrestamosSinSincronizar()));
		assertTrue(ws.sincronizarCuotas(contexto, prestamoBO.listarCuotasGroupSinSincronizar(), "10"));
		assertTrue(ws.sincronizarAbonosTabla(contexto, prestamoBO.listarAbonosSinSincronizar(), "10"));
		assertTrue(ws.sincronizarRecargos(contexto, prestamoBO.listarRecargosSinSincronizar(), "10"));
		assertTrue(ws.sincronizarNovedades(contexto, clienteBO.listarNovedades(), "10"));
		assertTrue(ws.sincronizarTelefonica(contexto, cobradorBO.listarTelefonicas(), "10"));
		assertTrue(ws.sincronizarPosicion(contexto, cobradorBO.listarPosiciones(), "10"));
		// Every upload that succeeds is expected to mark its rows as synced, so nothing is left
		// pending.
		assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", pendientes());
		// las solicitudes quedan como avisos del cobro
		String avisos = ws.getListaNotifiaciones(10).toString();
		assertTrue(avisos, avisos.contains("cambio de datos del cliente 1002") && avisos.contains("3110000000")
				&& avisos.contains("coordenadas del cliente 1001") && avisos.contains("prestamo 3 para el cliente 1002"));

		// From here the rows must be rebuilt from what the server stored, not from the phone's own
		// copies.
		cobradorBO.borrarDatosSinCobros();
		assertTrue(cobradorBO.traerDatosServidor("10", contexto));
		assertEquals("1003", clienteBO.listarClientes().get(0).getCedula()); // el nuevo va primero en la ruta
		assertEquals("Rosa", clienteBO.buscarCliente("1003").getNombre());
		List<Prestamo> nuevos = prestamoBO.listarPrestamos("1003");
		// The loan keeps the id 2 that the phone's sequence gave it, and its amount and comment
		// survive the round trip.
		assertEquals("2 100000.0 nuevo", nuevos.get(0).getId() + " " + nuevos.get(0).getValor_prestado() + " "
				+ nuevos.get(0).getComentario());
		assertEquals(2, prestamoBO.listarCuotas("2").size());
		SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd");
		// Compared by day only. The cuota was dated three days back, so the server must keep the
		// payment date and not the upload time.
		assertEquals(dia.format(pagadas), dia.format(prestamoBO.listarCuotas("2").get(1).getFecha()));
		// 120000 - 2 × 12000 = 96000.
		assertEquals(120000 - 24000, prestamoBO.getDeudaPrestamo("2"), 0.001);
		// Loan request 3 must not come back as a loan of client 1002.
		assertEquals(0, prestamoBO.listarPrestamos("1002").size()); // la solicitud no es un prestamo
		assertEquals(9, prestamoBO.listarCuotas("1").size());
		assertEquals(5000, prestamoBO.listarAbonos("1").get(0).getValor(), 0.001);
		assertEquals(1, prestamoBO.listarRecargos("1").size());
		assertEquals(3000, prestamoBO.getSumaRecargos("1"), 0.001);
		// Worked: 240000 + 3000 recargo - 5000 abono - 90000 in cuotas = 148000; both the uploaded
		// recargo and the abono must count.
		assertEquals(240000 + 3000 - 5000 - 90000, prestamoBO.getDeudaPrestamo("1"), 0.001);
		List<Gasto> gastos = cobradorBO.listarGastos();
		assertEquals("almuerzo 15000.0", gastos.get(0).getDescripcion() + " " + gastos.get(0).getValor());
		// Exactly one novedad row for 1002, so the reload must not add a second copy of the
		// uploaded one.
		assertEquals(1, DatabaseUtils.queryNumEntries(cobradorBO.getReadableDatabase(), "novedad", "cedula_cliente=?",
				new String[] { "1002" }));
		// la caja que calcula el servidor es la que llevaba el telefono
		assertEquals(caja, cobradorBO.buscarReporte().getCajaActual(), 0.001);
		// The report's gastos equal the single 15000 gasto uploaded above.
		assertEquals(15000, cobradorBO.buscarReporte().getGastos(), 0.001);
		// Ids 2 and 3 went to the loan and the request, so the sequence must resume at 4 after the
		// reload; otherwise a new loan would reuse an uploaded id.
		assertEquals(4, prestamoBO.getSecuenciaPrestamo(cobradorBO.getWritableDatabase()));
	}

	@Test
	public void subidaRechazadaOSinServidorDejaLaFilaPendiente() throws Exception {
		// el servidor rechaza un prestamo de un cliente que no tiene
		assertTrue(prestamoBO.crearPrestamo(prestamo("9999", 1000)));
		// Client 9999 exists neither on the phone nor on the server, so the upload returns false
		// and the loan stays pending.
		assertFalse(ws.sincronizarPrestamos(contexto, prestamoBO.listarPrestamosSinSincronizar()));
		assertEquals(1, prestamoBO.listarPrestamosSinSincronizar().size());

		cobradorBO.agregarGasto(new Gasto("", "almuerzo", 15000, new Date(), 0), contexto);
		servidor.detener();
		assertFalse(ws.sincronizarGastos(contexto, cobradorBO.listarGastosNoSincronizados(), "10"));
		assertEquals(1, cobradorBO.listarGastosNoSincronizados().size());
		// With no server the download fails and keeps the local data: still the 2 clients from the
		// first download.
		assertFalse(cobradorBO.traerDatosServidor("10", contexto));
		assertEquals(2, clienteBO.listarClientes().size());

		// un servidor que responde con una falla SOAP: la subida falla y la fila queda pendiente
		HttpServer falla = HttpServer.create(new InetSocketAddress("127.0.0.1",
				new URL(System.getProperty("prestamos.url")).getPort()), 0);
		byte[] cuerpo = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>error</faultstring></soap:Fault></soap:Body></soap:Envelope>")
				.getBytes("UTF-8");
		// The handler drains the request before answering, so the client finishes sending before
		// the 500 and the fault envelope arrive.
		falla.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(500, cuerpo.length);
			ex.getResponseBody().write(cuerpo);
			ex.close();
		});
		falla.start();
		try {
			assertFalse(ws.sincronizarPrestamos(contexto, prestamoBO.listarPrestamosSinSincronizar()));
			assertEquals(1, prestamoBO.listarPrestamosSinSincronizar().size());
		} finally {
			falla.stop(0);
		}
	}
}
