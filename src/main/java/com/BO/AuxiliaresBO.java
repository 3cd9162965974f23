/*
 * Sends two SOAP requests with ksoap2 and turns each reply into a boolean, writing nothing to
 * local storage. cambiarCodigo and sincronizarOrdenRuta each put a new request in the shared
 * request field and then call llamar, which wraps it in a SOAP 1.1 envelope, posts it to URL and
 * reads the reply. Because request, envelope and resultRequestSoap are instance fields, one
 * instance must not run two calls at the same time.
 */
package com.BO;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Llamadas al servidor que no guardan nada en la base local: el codigo del cobro y el orden de la ruta.
 */
public class AuxiliaresBO {
	private static final String NAMESPACE = "http://webservices.evvavo.com/";
	private static final String URL = com.util.Constantes.URL_WS;

	private SoapObject request = null;
	private SoapSerializationEnvelope envelope = null;
	private SoapObject resultRequestSoap = null;

	public boolean cambiarCodigo(String idCobro, String codigoNuevo, String codigoActual) {
		request = new SoapObject(NAMESPACE, "CambiarCodigo");
		request.addProperty("idCobro", idCobro);
		request.addProperty("codigoNuevo", codigoNuevo);
		request.addProperty("codigoActual", codigoActual);
		return llamar("CambiarCodigo: " + idCobro);
	}

	public boolean sincronizarOrdenRuta(String idCobro, String orden) {
		request = new SoapObject(NAMESPACE, "SincronizarOrdenRuta");
		request.addProperty("idCobro", idCobro);
		request.addProperty("orden", orden);
		return llamar("SincronizarOrdenRuta: " + idCobro);
	}

	/**
	 * Any exception is logged and turned into false, such as a network error, a body that is not a
	 * SoapObject, or a missing "return" property, so a refusal and a failure look the same to the
	 * caller. parseBoolean gives true only for "true", in any letter case.
	 */
	private boolean llamar(String accion) {
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try {
			transporte.call(NAMESPACE + accion, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
		} catch (Exception e) {
			Log.e("Error en " + accion, e.getMessage() + " -o");
			e.printStackTrace();
			return false;
		}
	}
}
