/*
 * Account data of the employee who signs in, fixed at construction. Only usuario and
 * idTipoEmpleado can be read back; the other fields are stored but no method of this class returns
 * them.
 */
package com.entidades;

/** Empleado que inicia sesion: datos de la cuenta y su tipo (2 cobrador, 3 revisador). */
public class Empleado {
	private int idEmpleado;
	private String nombre;
	private String apellido;
	private String telefono;
	private String usuario;
	private String password;
	private String idAdministrador;
	private int idTipoEmpleado;

	public Empleado(int idEmpleado, String nombre, String apellido, String telefono, String usuario,
			String password, String idAdministrador, int idTipoEmpleado) {
		this.idEmpleado = idEmpleado;
		this.nombre = nombre;
		this.apellido = apellido;
		this.telefono = telefono;
		this.usuario = usuario;
		this.password = password;
		this.idAdministrador = idAdministrador;
		this.idTipoEmpleado = idTipoEmpleado;
	}

	public String getUsuario() {
		return usuario;
	}

	public int getIdTipoEmpleado() {
		return idTipoEmpleado;
	}
}
