/*
 * Data holder for one client of the route, built by four constructors that all chain to the
 * thirteen-argument one and then add orden, tipoPago or both. Fields a constructor leaves out keep
 * Java defaults, so orden is 0 and tipoPago is null when not given. No constructor sets cupo or
 * colorAtrasadoVencidos; they stay null until their setters run.
 */
package com.entidades;

/** Cliente del cobro: datos personales, del negocio, del fiador, posicion GPS, orden en la ruta y cupo. */
public class Cliente {
	private String cedula;
	private String nombre;
	private String apellido;
	private String telefono;
	private String direccion;
	private String negocio;
	private String latitud;
	private String longitud;
	/**
	 * estado, color, orden and tipoPago have getters only, so they are fixed once the object is
	 * built.
	 */
	private boolean estado;
	private int color;
	private String nombreFiador;
	private String telefonoFiador;
	private String direccionFiador;
	private int orden;
	private String tipoPago;
	/**
	 * cupo is a boxed Double so it can stay null when unknown; unboxing it into a double while it
	 * is null throws NullPointerException.
	 */
	private Double cupo;
	private String colorAtrasadoVencidos;

	/**
	 * Copies every argument as given, with no checks or trimming; the other constructors start
	 * from here.
	 */
	public Cliente(String cedula, String nombre, String apellido, String telefono, String direccion,
			String negocio, String latitud, String longitud, boolean estado, int color,
			String nombreFiador, String telefonoFiador, String direccionFiador) {
		this.cedula = cedula;
		this.nombre = nombre;
		this.apellido = apellido;
		this.telefono = telefono;
		this.direccion = direccion;
		this.negocio = negocio;
		this.latitud = latitud;
		this.longitud = longitud;
		this.estado = estado;
		this.color = color;
		this.nombreFiador = nombreFiador;
		this.telefonoFiador = telefonoFiador;
		this.direccionFiador = direccionFiador;
	}

	public Cliente(String cedula, String nombre, String apellido, String telefono, String direccion,
			String negocio, String latitud, String longitud, boolean estado, int color,
			String nombreFiador, String telefonoFiador, String direccionFiador, int orden) {
		this(cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, estado, color,
				nombreFiador, telefonoFiador, direccionFiador);
		this.orden = orden;
	}

	/**
	 * This overload and the orden one differ only in the type of the last parameter, so an int
	 * argument selects the orden version and a String selects this one.
	 */
	public Cliente(String cedula, String nombre, String apellido, String telefono, String direccion,
			String negocio, String latitud, String longitud, boolean estado, int color,
			String nombreFiador, String telefonoFiador, String direccionFiador, String tipoPago) {
		this(cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, estado, color,
				nombreFiador, telefonoFiador, direccionFiador);
		this.tipoPago = tipoPago;
	}

	/**
	 * Sets both orden and tipoPago after the base fields.
	 */
	public Cliente(String cedula, String nombre, String apellido, String telefono, String direccion,
			String negocio, String latitud, String longitud, boolean estado, int color,
			String nombreFiador, String telefonoFiador, String direccionFiador, int orden, String tipoPago) {
		this(cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, estado, color,
				nombreFiador, telefonoFiador, direccionFiador);
		this.orden = orden;
		this.tipoPago = tipoPago;
	}

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	/**
	 * Joins nombre and apellido with one space. A null part appears as the text "null"; for
	 * example, nombre "X" and apellido null give "X null".
	 */
	public String getNombreCompleto() {
		return nombre + " " + apellido;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getNegocio() {
		return negocio;
	}

	public void setNegocio(String negocio) {
		this.negocio = negocio;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public boolean isEstado() {
		return estado;
	}

	public int getColor() {
		return color;
	}

	public String getNombreFiador() {
		return nombreFiador;
	}

	public void setNombreFiador(String nombreFiador) {
		this.nombreFiador = nombreFiador;
	}

	public String getTelefonoFiador() {
		return telefonoFiador;
	}

	public void setTelefonoFiador(String telefonoFiador) {
		this.telefonoFiador = telefonoFiador;
	}

	public String getDireccionFiador() {
		return direccionFiador;
	}

	public void setDireccionFiador(String direccionFiador) {
		this.direccionFiador = direccionFiador;
	}

	public int getOrden() {
		return orden;
	}

	public String getTipoPago() {
		return tipoPago;
	}

	public Double getCupo() {
		return cupo;
	}

	public void setCupo(Double cupo) {
		this.cupo = cupo;
	}

	/**
	 * colorAtrasadoVencidos is a String, unlike the int color, and nothing in this class links the
	 * two.
	 */
	public String getColorAtrasadoVencidos() {
		return colorAtrasadoVencidos;
	}

	public void setColorAtrasadoVencidos(String colorAtrasadoVencidos) {
		this.colorAtrasadoVencidos = colorAtrasadoVencidos;
	}
}
