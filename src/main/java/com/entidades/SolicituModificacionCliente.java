/*
 * Immutable snapshot of a pending change request for one client. It holds its own id plus the same
 * personal, business, coordinate and guarantor fields as Cliente. Everything is set once in the
 * constructor; id has no getter, so only the client fields can be read back.
 */
package com.entidades;

/** Solicitud pendiente de modificar los datos (o las coordenadas) de un cliente. */
public class SolicituModificacionCliente {
	private String id;
	private String cedula;
	private String nombre;
	private String apellido;
	private String telefono;
	private String direccion;
	private String negocio;
	private String latitud;
	private String longitud;
	private String nombreFiador;
	private String telefonoFiador;
	private String direccionFiador;

	/**
	 * All twelve parameters are Strings, so arguments passed in the wrong order still compile. The
	 * order is id, then the client fields, then the coordinates, then the guarantor fields.
	 */
	public SolicituModificacionCliente(String id, String cedula, String nombre, String apellido,
			String telefono, String direccion, String negocio, String latitud, String longitud,
			String nombreFiador, String telefonoFiador, String direccionFiador) {
		this.id = id;
		this.cedula = cedula;
		this.nombre = nombre;
		this.apellido = apellido;
		this.telefono = telefono;
		this.direccion = direccion;
		this.negocio = negocio;
		this.latitud = latitud;
		this.longitud = longitud;
		this.nombreFiador = nombreFiador;
		this.telefonoFiador = telefonoFiador;
		this.direccionFiador = direccionFiador;
	}

	public String getCedula() {
		return cedula;
	}

	public String getNombre() {
		return nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getNegocio() {
		return negocio;
	}

	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public String getNombreFiador() {
		return nombreFiador;
	}

	public String getTelefonoFiador() {
		return telefonoFiador;
	}

	public String getDireccionFiador() {
		return direccionFiador;
	}
}
