/*
 * Data holder for one paid installment of a loan, built complete by the full constructor or left
 * at Java defaults by the empty one. Only numeroCuota, fecha and estado have setters, so a Cuota
 * built empty keeps id, idPrestamo, valor, comentario and the coordinates at null or 0.
 */
package com.entidades;

import java.util.Date;

/** Cuota pagada de un prestamo: numero, fecha, valor, estado de liquidada y posicion GPS del cobro. */
public class Cuota {
	private String id;
	private String idPrestamo;
	private int numeroCuota;
	private Date fecha;
	private double valor;
	private String comentario;
	private int estado;
	private String latitud;
	private String longitud;

	public Cuota() {
	}

	/**
	 * Stores the fecha reference as given, so later changes to that Date object show through
	 * getFecha.
	 */
	public Cuota(String id, String idPrestamo, int numeroCuota, Date fecha, double valor,
			String comentario, int estado, String latitud, String longitud) {
		this.id = id;
		this.idPrestamo = idPrestamo;
		this.numeroCuota = numeroCuota;
		this.fecha = fecha;
		this.valor = valor;
		this.comentario = comentario;
		this.estado = estado;
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public String getId() {
		return id;
	}

	public String getIdPrestamo() {
		return idPrestamo;
	}

	public int getNumeroCuota() {
		return numeroCuota;
	}

	public void setNumeroCuota(int numeroCuota) {
		this.numeroCuota = numeroCuota;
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

	public String getComentario() {
		return comentario;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}
}
