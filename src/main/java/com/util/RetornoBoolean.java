/*
 * Mutable result that pairs a boolean outcome with a message. Both are set at construction and can
 * be changed afterwards.
 */
package com.util;

public class RetornoBoolean {
	boolean bolean;
	String mensaje;

	public RetornoBoolean(boolean bolean, String mensaje) {

		this.bolean = bolean;
		this.mensaje = mensaje;

	}

	public boolean isBolean() {

		return bolean;

	}

	public void setBolean(boolean bolean) {
		this.bolean = bolean;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {

		this.mensaje = mensaje;

	}

}
