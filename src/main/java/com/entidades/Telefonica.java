/*
 * Data holder for one call or SMS record, built complete by the full constructor or built empty
 * and then filled through setters; id has no setter. cedulaCliente is an int here, unlike the
 * String cedula in Cliente and Novedad, so a cedula must fit in an int to be stored in this type.
 */
package com.entidades;

import java.util.Date;

/** Llamada o SMS hecho a un cliente: cedula del cliente, hora, detalle y tipo (1 sms, 2 llamada). */
public class Telefonica {
	private int id;
	private int cedulaCliente;
	private Date hora;
	private String detalle;
	private int tipo;

	public Telefonica() {
	}

	public Telefonica(int id, int cedulaCliente, Date hora, String detalle, int tipo) {
		this.id = id;
		this.cedulaCliente = cedulaCliente;
		this.hora = hora;
		this.detalle = detalle;
		this.tipo = tipo;
	}

	public int getId() {
		return id;
	}

	public int getCedulaCliente() {
		return cedulaCliente;
	}

	public void setCedulaCliente(int cedulaCliente) {
		this.cedulaCliente = cedulaCliente;
	}

	public Date getHora() {
		return hora;
	}

	public void setHora(Date hora) {
		this.hora = hora;
	}

	public String getDetalle() {
		return detalle;
	}

	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
}
