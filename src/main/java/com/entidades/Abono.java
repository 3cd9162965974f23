/*
 * Data holder for one partial payment on a loan, built with every field by the full constructor or
 * left at Java defaults (0, null) by the empty one. idabono and estado have no setters, so they
 * can only come from the full constructor; the other fields can be filled in afterwards.
 */
package com.entidades;

import java.util.Date;

/** Abono (pago parcial) a un prestamo: fecha, valor, numero, estado de liquidada y posicion GPS. */
public class Abono {
	private int idabono;
	private String idprestamo;
	private Date fecha;
	private double valor;
	/**
	 * Latitude and longitude are kept as strings, exactly as received, with no parsing or range
	 * check.
	 */
	private String latitud;
	private String longitud;
	private int estado;
	private int numeroAbono;

	public Abono() {
	}

	public Abono(int idabono, String idprestamo, Date fecha, double valor, String latitud,
			String longitud, int estado, int numeroAbono) {
		this.idabono = idabono;
		this.idprestamo = idprestamo;
		this.fecha = fecha;
		this.valor = valor;
		this.latitud = latitud;
		this.longitud = longitud;
		this.estado = estado;
		this.numeroAbono = numeroAbono;
	}

	public int getIdabono() {
		return idabono;
	}

	public String getIdprestamo() {
		return idprestamo;
	}

	public void setIdprestamo(String idprestamo) {
		this.idprestamo = idprestamo;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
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

	public int getEstado() {
		return estado;
	}

	public int getNumeroAbono() {
		return numeroAbono;
	}

	public void setNumeroAbono(int numeroAbono) {
		this.numeroAbono = numeroAbono;
	}
}
