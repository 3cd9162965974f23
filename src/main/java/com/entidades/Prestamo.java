/*
 * Data holder for one loan, filled only by the fifteen-argument constructor. total_pagado and
 * deuda are the only fields with setters, so a payment can update them in place while every other
 * value stays as loaded. Nothing here computes or checks any relation among valor_prestado,
 * interes, total_pagado, deuda and abono.
 */
package com.entidades;

import java.util.Date;

/** Prestamo de un cliente: valor prestado, interes, cuotas, lo pagado, la deuda y las fechas de pago. */
public class Prestamo {
	private String id;
	private String id_cobro;
	private String cedulaCliente;
	private Date fecha;
	private double valor_prestado;
	/**
	 * interes is a double here, while Cobro keeps its default interes as an int.
	 */
	private double interes;
	private int numero_cuotas;
	private double total_pagado;
	private double deuda;
	private double abono;
	private String comentario;
	private String idLiquidada;
	private int tipoPrestamo;
	/**
	 * fechaProximoPago and fechaProximoPagoFijo are separate values; this class never derives one
	 * from the other.
	 */
	private Date fechaProximoPago;
	private Date fechaProximoPagoFijo;

	/**
	 * All fifteen arguments are copied without validation. The three Date references are stored as
	 * given, so later changes to a passed Date show through its getter.
	 */
	public Prestamo(String id, String id_cobro, String cedulaCliente, Date fecha, double valor_prestado,
			double interes, int numero_cuotas, double total_pagado, double deuda, double abono,
			String comentario, String idLiquidada, int tipoPrestamo, Date fechaProximoPago,
			Date fechaProximoPagoFijo) {
		this.id = id;
		this.id_cobro = id_cobro;
		this.cedulaCliente = cedulaCliente;
		this.fecha = fecha;
		this.valor_prestado = valor_prestado;
		this.interes = interes;
		this.numero_cuotas = numero_cuotas;
		this.total_pagado = total_pagado;
		this.deuda = deuda;
		this.abono = abono;
		this.comentario = comentario;
		this.idLiquidada = idLiquidada;
		this.tipoPrestamo = tipoPrestamo;
		this.fechaProximoPago = fechaProximoPago;
		this.fechaProximoPagoFijo = fechaProximoPagoFijo;
	}

	public String getId() {
		return id;
	}

	public String getId_cobro() {
		return id_cobro;
	}

	public String getCedulaCliente() {
		return cedulaCliente;
	}

	public Date getFecha() {
		return fecha;
	}

	public double getValor_prestado() {
		return valor_prestado;
	}

	public double getInteres() {
		return interes;
	}

	public int getNumero_cuotas() {
		return numero_cuotas;
	}

	public double getTotal_pagado() {
		return total_pagado;
	}

	public void setTotal_pagado(double total_pagado) {
		this.total_pagado = total_pagado;
	}

	public double getDeuda() {
		return deuda;
	}

	public void setDeuda(double deuda) {
		this.deuda = deuda;
	}

	public double getAbono() {
		return abono;
	}

	public String getComentario() {
		return comentario;
	}

	public String getIdLiquidada() {
		return idLiquidada;
	}

	public int getTipoPrestamo() {
		return tipoPrestamo;
	}

	public Date getFechaProximoPago() {
		return fechaProximoPago;
	}

	public Date getFechaProximoPagoFijo() {
		return fechaProximoPagoFijo;
	}
}
