/*
 * Immutable description of one route: id, nombre, whole-number default interes and cuotas, and
 * moneda, all fixed in the constructor and exposed through getters only.
 */
package com.entidades;

/** Cobro (ruta) que atiende el empleado: nombre, interes y cuotas por defecto, y moneda. */
public class Cobro {
	private String id;
	private String nombre;
	private int interes;
	private int cuotas;
	private String moneda;

	public Cobro(String id, String nombre, int interes, int cuotas, String moneda) {
		this.id = id;
		this.nombre = nombre;
		this.interes = interes;
		this.cuotas = cuotas;
		this.moneda = moneda;
	}

	public String getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public int getInteres() {
		return interes;
	}

	public int getCuotas() {
		return cuotas;
	}

	public String getMoneda() {
		return moneda;
	}
}
