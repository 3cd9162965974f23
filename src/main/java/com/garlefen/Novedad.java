/*
 * Data holder for one non-payment note about a client. Every field except idnovedad has a setter,
 * so a Novedad built empty and then filled in keeps idnovedad at 0. cedulaCliente is a String
 * here, matching Cliente, and the coordinates are strings stored as given.
 */
package com.garlefen;

import java.util.Date;

/** Novedad de un cliente (motivo de no pago): cedula, fecha, motivo y posicion GPS donde se registro. */
public class Novedad {
	private int idnovedad;
	private String cedulaCliente;
	private Date fecha;
	private String motivo;
	private String latitud;
	private String longitud;

	public Novedad() {
	}

	/**
	 * Stores the fecha reference as given, so later changes to that Date object show through
	 * getFecha.
	 */
	public Novedad(int idnovedad, String cedulaCliente, Date fecha, String motivo, String latitud,
			String longitud) {
		this.idnovedad = idnovedad;
		this.cedulaCliente = cedulaCliente;
		this.fecha = fecha;
		this.motivo = motivo;
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public int getIdnovedad() {
		return idnovedad;
	}

	public String getCedulaCliente() {
		return cedulaCliente;
	}

	public void setCedulaCliente(String cedulaCliente) {
		this.cedulaCliente = cedulaCliente;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
}
