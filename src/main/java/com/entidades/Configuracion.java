/*
 * Read-only pair of a numeric id and its text valor; any conversion of valor is left to the
 * caller.
 */
package com.entidades;

/** Una configuracion del cobro: su id y su valor. */
public class Configuracion {
	private int id;
	private String valor;

	public Configuracion(int id, String valor) {
		this.id = id;
		this.valor = valor;
	}

	public int getId() {
		return id;
	}

	public String getValor() {
		return valor;
	}
}
