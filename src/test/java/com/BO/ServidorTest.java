/*
 * Runs CobradorBO and AuxiliaresBO against ServidorDePrueba, which is started before each test and
 * stopped after it. The download test checks everything traerDatosServidor fills: clients in route
 * order, cupos, the loan, the instalments unpacked from its comment, the report and four
 * configuration values. The other two tests check the code change rule and that an uploaded route
 * order survives a fresh download.
 */
package com.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.entidades.Cliente;
import com.entidades.Cuota;
import com.entidades.Prestamo;
import com.entidades.ReporteLiquidadaCobro;
import com.util.ServidorDePrueba;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Descarga de un cobro (CobradorBO.traerDatosServidor) y las llamadas de AuxiliaresBO, contra el servidor de prueba. */
@RunWith(RobolectricTestRunner.class)
public class ServidorTest {
	ServidorDePrueba servidor;
	Context contexto;
	CobradorBO cobradorBO;
	ClienteBO clienteBO;
	PrestamoBO prestamoBO;

	@Before
	public void iniciar() throws Exception {
		servidor = ServidorDePrueba.iniciar();
		contexto = RuntimeEnvironment.getApplication();
		cobradorBO = new CobradorBO(contexto);
		clienteBO = new ClienteBO(contexto);
		prestamoBO = new PrestamoBO(contexto);
	}

	@After
	public void detener() throws Exception {
		servidor.detener();
	}

	/** Las cedulas en el orden de la ruta, como las une ListaRuta: "A, B". */
	static String ruta(List<Cliente> clientes) {
		StringBuilder sb = new StringBuilder();
		for (Cliente c : clientes)
			sb.append(sb.length() > 0 ? ", " : "").append(c.getCedula());
		return sb.toString();
	}

	@Test
	public void traerDatosServidorLlenaLasTablasLocales() {
		assertTrue(cobradorBO.traerDatosServidor("10", contexto));
		List<Cliente> clientes = clienteBO.listarClientes();
		assertEquals("1001, 1002", ruta(clientes));
		assertEquals("Ana Rojas Diario", clientes.get(0).getNombre() + " " + clientes.get(0).getApellido() + " "
				+ clientes.get(0).getTipoPago());
		// sin cupo propio toma la configuracion 24
		assertEquals(500000, clienteBO.buscarCliente("1001").getCupo(), 0.001);
		// Client 1002 keeps its own cupo of 800000 instead of the default.
		assertEquals(800000, clienteBO.buscarCliente("1002").getCupo(), 0.001);

		Prestamo p = prestamoBO.listarPrestamos("1001").get(0);
		assertEquals("1 200000.0 24 primer prestamo", p.getId() + " " + p.getValor_prestado() + " "
				+ p.getNumero_cuotas() + " " + p.getComentario());
		// Eight instalments of 10000 make up the 80000 paid, and 160000 remains owed on loan 1.
		assertEquals(80000, p.getTotal_pagado(), 0.001);
		assertEquals(160000, prestamoBO.getDeudaPrestamo("1"), 0.001);
		// las 8 cuotas pagadas vienen empacadas en el comentario, una por dia desde el 26-11
		List<Cuota> cuotas = prestamoBO.listarCuotas("1");
		assertEquals(8, cuotas.size());
		Cuota ultima = cuotas.get(7);
		assertEquals("8 2026-12-03 10000.0", ultima.getNumeroCuota() + " "
				+ new SimpleDateFormat("yyyy-MM-dd").format(ultima.getFecha()) + " " + ultima.getValor());

		ReporteLiquidadaCobro r = cobradorBO.buscarReporte();
		assertEquals("2026-01-01", new SimpleDateFormat("yyyy-MM-dd").format(r.getFecha()));
		assertEquals(500000, r.getUltimaCaja(), 0.001);
		assertEquals(80000, r.getTotalCobrado(), 0.001);
		assertEquals(200000, r.getTotalPrestado(), 0.001);
		// The till is the last caja minus the amount lent plus the amount collected: 500000 -
		// 200000 + 80000 = 380000.
		assertEquals(380000, r.getCajaActual(), 0.001);
		// With loan 1 downloaded, the local sequence must be left at 2.
		assertEquals(2, prestamoBO.getSecuenciaPrestamo(cobradorBO.getWritableDatabase()));

		assertEquals(1, cobradorBO.getConfiguracionActivarRutaManual());
		assertEquals(1, cobradorBO.getConfiguracionActivarRecargo());
		assertEquals(500000, cobradorBO.getConfiguracionCupoDefecto(), 0.001);
		assertEquals(0, cobradorBO.getConfiguracionAprobarPrestamo());
	}

	@Test
	public void cambiarCodigoSoloConElCodigoActual() {
		AuxiliaresBO auxiliaresBO = new AuxiliaresBO();
		// The last argument must equal the server's current code. After a call succeeds, the
		// second argument becomes the current code, so the old code is refused and the new one is
		// accepted.
		assertFalse(auxiliaresBO.cambiarCodigo("10", "1111", "0000"));
		assertTrue(auxiliaresBO.cambiarCodigo("10", "1111", "4826"));
		assertFalse(auxiliaresBO.cambiarCodigo("10", "2222", "4826"));
		assertTrue(auxiliaresBO.cambiarCodigo("10", "2222", "1111"));
	}

	@Test
	public void sincronizarOrdenRutaCambiaElOrdenDeLaDescarga() {
		assertTrue(cobradorBO.traerDatosServidor("10", contexto));
		clienteBO.actualizarOrden(1, 0); // como al arrastrar en ListaRuta
		String orden = ruta(clienteBO.listarClientes());
		assertEquals("1002, 1001", orden);
		assertTrue(new AuxiliaresBO().sincronizarOrdenRuta("10", orden));
		// Local data is cleared first, so the second download rebuilds the route from the order
		// stored on the server and not from the local move.
		cobradorBO.borrarDatosSinCobros();
		assertTrue(cobradorBO.traerDatosServidor("10", contexto));
		assertEquals("1002, 1001", ruta(clienteBO.listarClientes()));
	}
}
