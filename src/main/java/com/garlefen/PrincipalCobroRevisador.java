/*
 * Adapts the collection main screen for a reviewer session. After the parent finishes onCreate it
 * hides the create-client and expense buttons, sends novedades through the reviewer sync call, and
 * hands the parent ListarCobrosRevisador as its list screen.
 */
package com.garlefen;

import android.os.Bundle;
import android.view.View;

import com.BO.ClienteBO;
import com.evvavo.R;

/**
 * La pantalla principal para el revisador: no crea clientes ni gastos, y sube sus reportes como
 * revisador.
 */
public class PrincipalCobroRevisador extends PrincipalCobro {

	/**
	 * This flag is static, so one value is shared by every screen in the process. The tests set it
	 * back to false to start a cobrador session.
	 */
	public static boolean isRevisador = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only after super.onCreate, because the lookups depend on the parent having
		// built the layout first.
		findViewById(R.id.btnPrincipalCrearCliente).setVisibility(View.GONE);
		findViewById(R.id.btnPrincipalGasto).setVisibility(View.GONE);
	}

	@Override
	public boolean subirNovedades(SincronizadorWS ws, ClienteBO clienteBO) {
		return ws.sincronizarNovedadesRevisador(this, clienteBO.listarNovedades(), idCobro, usuario);
	}

	@Override
	public Class<?> listadoCobros() {
		return ListarCobrosRevisador.class;
	}
}
