/*
 * Immutable GPS position with an int id and the coordinates as strings; PrincipalCobro builds one
 * with id 0 for each location fix it stores.
 */
package com.entidades;

/** Posicion GPS registrada del cobrador: id, latitud y longitud. */
public class Posicion {
	private int idPosicion;
	private String latitud;
	private String longitud;

	public Posicion(int idPosicion, String latitud, String longitud) {
		this.idPosicion = idPosicion;
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public int getIdPosicion() {
		return idPosicion;
	}

	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}
}
