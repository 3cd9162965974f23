/*
 * Holds one cash report for the route. The six constructor values are fixed, but cobradoDia is not
 * a constructor parameter. It stays 0.0 until setCobradoDia is called, so a report read before
 * that shows nothing collected for the day. No amount here is computed from the others.
 */
package com.entidades;

import java.util.Date;

/** Reporte de caja del cobro: fecha, ultima caja, total cobrado, prestado, gastos, caja actual y cobrado del dia. */
public class ReporteLiquidadaCobro {
	private Date fecha;
	private double ultimaCaja;
	private double totalCobrado;
	private double totalPrestado;
	private double gastos;
	private double cajaActual;
	private double cobradoDia;

	public ReporteLiquidadaCobro(Date fecha, double ultimaCaja, double totalCobrado, double totalPrestado,
			double gastos, double cajaActual) {
		this.fecha = fecha;
		this.ultimaCaja = ultimaCaja;
		this.totalCobrado = totalCobrado;
		this.totalPrestado = totalPrestado;
		this.gastos = gastos;
		this.cajaActual = cajaActual;
	}

	public Date getFecha() {
		return fecha;
	}

	public double getUltimaCaja() {
		return ultimaCaja;
	}

	public double getTotalCobrado() {
		return totalCobrado;
	}

	public double getTotalPrestado() {
		return totalPrestado;
	}

	public double getGastos() {
		return gastos;
	}

	public double getCajaActual() {
		return cajaActual;
	}

	public double getCobradoDia() {
		return cobradoDia;
	}

	public void setCobradoDia(double cobradoDia) {
		this.cobradoDia = cobradoDia;
	}
}
