/*
 * Immutable record of one expense, set once in the constructor. sincronizado is an int flag rather
 * than a boolean, so values other than 0 and 1 are also accepted.
 */
package com.entidades;

import java.util.Date;

/** Gasto del cobro: descripcion, valor, fecha y si ya se sincronizo (1) o no (0). */
public class Gasto {
	private String id;
	private String descripcion;
	private double valor;
	private Date fecha;
	private int sincronizado;

	public Gasto(String id, String descripcion, double valor, Date fecha, int sincronizado) {
		this.id = id;
		this.descripcion = descripcion;
		this.valor = valor;
		this.fecha = fecha;
		this.sincronizado = sincronizado;
	}

	public String getId() {
		return id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public double getValor() {
		return valor;
	}

	public Date getFecha() {
		return fecha;
	}

	public int getSincronizado() {
		return sincronizado;
	}
}
