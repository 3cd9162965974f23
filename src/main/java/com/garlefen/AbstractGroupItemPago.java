/*
 * Mutable holder for one loan row in a client's group: client name and id, loan id, amount paid
 * and loan date. Every value is a String stored as given, with no parsing or formatting. The
 * fields are package-private, so classes in com.garlefen can also set them directly.
 */
package com.garlefen;

/**
 * Un prestamo con pagos dentro del grupo de su cliente en ExpandableListActivity.
 */
public class AbstractGroupItemPago {

	String nombreCliente;
	String idCliente;
	String idPrestamo;
	String valorPagado;
	String fechaPrestamo;

	public String getNombreCliente() {
		return nombreCliente;
	}

	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	public String getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(String idCliente) {
		this.idCliente = idCliente;
	}

	public String getIdPrestamo() {
		return idPrestamo;
	}

	public void setIdPrestamo(String idPrestamo) {
		this.idPrestamo = idPrestamo;
	}

	public String getValorPagado() {
		return valorPagado;
	}

	public void setValorPagado(String valorPagado) {
		this.valorPagado = valorPagado;
	}

	public String getFechaPrestamo() {
		return fechaPrestamo;
	}

	public void setFechaPrestamo(String fechaPrestamo) {
		this.fechaPrestamo = fechaPrestamo;
	}
}
