/*
 * Data holder for one surcharge on a loan, built complete by the full constructor or built empty
 * and then filled through setters. idrecargo and estado have no setters, so a Recargo built empty
 * keeps both at 0.
 */
package com.entidades;

import java.util.Date;

/** Recargo sumado a la deuda de un prestamo: numero, fecha, valor, detalle y estado de liquidada. */
public class Recargo {
	private int idrecargo;
	private int numerorecargo;
	private Date fecha;
	/**
	 * valor is a plain double with no sign or range check.
	 */
	private double valor;
	private String detalle;
	private String idprestamo;
	private int estado;

	public Recargo() {
	}

	public Recargo(int idrecargo, int numerorecargo, Date fecha, double valor, String detalle,
			String idprestamo, int estado) {
		this.idrecargo = idrecargo;
		this.numerorecargo = numerorecargo;
		this.fecha = fecha;
		this.valor = valor;
		this.detalle = detalle;
		this.idprestamo = idprestamo;
		this.estado = estado;
	}

	public int getIdrecargo() {
		return idrecargo;
	}

	public int getNumerorecargo() {
		return numerorecargo;
	}

	public void setNumerorecargo(int numerorecargo) {
		this.numerorecargo = numerorecargo;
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

	public String getDetalle() {
		return detalle;
	}

	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}

	public String getIdprestamo() {
		return idprestamo;
	}

	public void setIdprestamo(String idprestamo) {
		this.idprestamo = idprestamo;
	}
}
