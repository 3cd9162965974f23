/*
 * Mutable pair of a Cuota and an int tope. The no-argument constructor leaves cuota null and tope
 * 0 until the setters run.
 */
package com.util;

import com.entidades.Cuota;

public class CuotaSincronizar {
	
	Cuota cuota;
	int tope;

	public CuotaSincronizar() {

	

	}

	public CuotaSincronizar(Cuota cuota, int tope) {

		this.cuota = cuota;
		this.tope = tope;

	}

	public Cuota getCuota() {
		return cuota;
	}

	public void setCuota(Cuota cuota) {
		this.cuota = cuota;
	}

	public int getTope() {
		return tope;
	}

	public void setTope(int tope) {
		this.tope = tope;
	}
	
	
	

}
