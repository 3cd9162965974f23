/*
 * Stores and reads loan-collection clients in a local SQLite database through Android's
 * SQLiteOpenHelper, along with related rows in novedad, configuracion and two modification-request
 * tables. Writes arrive in two ways: in bulk into a caller-supplied database, marked
 * sincronizado=1, or one at a time through getWritableDatabase. Unsynced rows are later listed and
 * then flagged with the set...Sincronizado methods. Each client carries an orden position that
 * crearCliente, actualizarOrden, setUltimoOrden and insertarListaClientes keep as a route
 * sequence, and most list queries sort by it. The list queries join prestamo, cuota and abono to
 * derive a loan-type label, debt status or today's payments, and the distance helpers narrow those
 * lists to clients within a few meters of a point.
 */
package com.BO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garlefen.Novedad;
import com.entidades.Cliente;
import com.entidades.Configuracion;
import com.entidades.Prestamo;
import com.entidades.SolicituModificacionCliente;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Methods that take an SQLiteDatabase argument work on that connection. All other methods fetch
 * the helper's own database through getWritableDatabase.
 */
public class ClienteBO extends SQLiteOpenHelper{
	
	public ClienteBO(Context context) {
		// Version 19: when the stored file has a lower version, SQLiteOpenHelper calls onUpgrade,
		// which changes nothing here, and then records 19.
		super(context, "baseprestamos.db", null, 19);
	}

	/**
	 * Creates no tables. Every query in this class assumes the tables and columns it names already
	 * exist in the database file.
	 */
	@Override  
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Leaves the schema as it is on a version change, so each column read below must already be
	 * present in the stored tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts one row per client into the caller's database without opening or closing it, so the
	 * caller controls any transaction around the batch. The list index becomes orden, so the list
	 * order becomes the route order, starting at 0. SQLiteDatabase.insert returns -1 instead of
	 * throwing when a row is rejected. The loop does not check that result, so a rejected row
	 * leaves its index unused in orden rather than stopping the batch.
	 */
	public void insertarListaClientes(List<Cliente> listaClientes, SQLiteDatabase db) {
		for (int i = 0; i < listaClientes.size(); i++) {
			ContentValues content = new ContentValues();
			Cliente cliente = listaClientes.get(i);
			content.put("cedula", cliente.getCedula());
			content.put("nombre", cliente.getNombre());
			content.put("apellido", cliente.getApellido());
			content.put("telefono", cliente.getTelefono());
			content.put("direccion", cliente.getDireccion());
			content.put("latitud", cliente.getLatitud());
			content.put("longitud", cliente.getLongitud());
			content.put("negocio", cliente.getNegocio());
			content.put("sincronizado", 1);
			content.put("orden",i);
			// isEstado is a boolean, which the database stores as 1 or 0. That matches the ==1
			// test the readers below use.
			content.put("estado", cliente.isEstado());
			content.put("color", cliente.getColor());
			content.put("nombre_fiador", cliente.getNombreFiador());
			content.put("telefono_fiador", cliente.getTelefonoFiador());
			content.put("direccion_fiador", cliente.getDireccionFiador());
			content.put("cupo", cliente.getCupo());
			db.insert("cliente", null, content);
		}
	} 
	/**
	 * Copies each configuracion entry into the caller's database, keeping the id it already
	 * carries rather than letting the table assign one.
	 */
	public void insertarListaConfiguracion(List<Configuracion> listaConfiguracion, SQLiteDatabase db) {
		for (int i = 0; i < listaConfiguracion.size(); i++) {
			ContentValues content = new ContentValues();
			Configuracion configuracion = listaConfiguracion.get(i);
			content.put("id", configuracion.getId());
			content.put("valor", configuracion.getValor());
			db.insert("configuracion", null, content);
		}
	} 
	
	/**
	 * Writes only idnovedad, cedula_cliente and fecha for each novedad. Motivo and coordinates are
	 * not stored on this path. sincronizado=1 keeps these rows out of listarNovedades, which
	 * selects sincronizado=0.
	 */
	public void insertarListaNovedades(List<Novedad> listaNovedades, SQLiteDatabase db) {
		for (int i = 0; i < listaNovedades.size(); i++) {
			ContentValues content = new ContentValues();
			Novedad novedad = listaNovedades.get(i);
			content.put("idnovedad", novedad.getIdnovedad());
			content.put("cedula_cliente", novedad.getCedulaCliente());
			content.put("sincronizado", 1);
			// Stored as text in the yyyy-MM-dd HH:mm:ss form. listarNovedades parses this form
			// back, and getPagoPendiente compares against it.
			content.put("fecha", dateToString(novedad.getFecha()));
			db.insert("novedad", null, content);
		}
	} 
	
	/**
	 * Adds a new client at the head of the route. It returns true whenever no exception was
	 * thrown. The row id that insert returns is not inspected, so true alone does not show the row
	 * was stored.
	 */
	public boolean crearCliente(String cedula, String nombre, String apellido, 
			String telefono, String direccion, String negocio, String latitud, String longitud, 
			String nombreFiador, String telefonoFiador, String direccionFiador, double cupo) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Shifts every existing client down one place first, so the new row can take orden 0
			// alone. For example, positions 0, 1, 2 become 1, 2, 3 and the new client gets 0.
			db.execSQL("UPDATE cliente SET orden=orden+1");
			ContentValues content = new ContentValues();
			content.put("cedula", cedula);
			content.put("nombre", nombre);
			content.put("apellido", apellido);
			content.put("telefono", telefono);
			content.put("direccion", direccion);
			content.put("negocio", negocio);
			content.put("latitud", latitud);
			content.put("longitud", longitud);
			// New clients start with estado 1, which the readers turn into true, and color 0.
			content.put("estado", 1);
			content.put("color", 0);
			content.put("nombre_fiador", nombreFiador);
			content.put("telefono_fiador", telefonoFiador);
			content.put("direccion_fiador", direccionFiador);
			content.put("cupo", cupo);
			content.put("orden",0);
			db.insert("cliente", null, content);
			return true;
		} catch ( Exception e) {
			// If e.getMessage() is null, string concatenation turns it into the text null, so the
			// log call still receives a message.
			Log.e("Error crear el cliente",  e.getMessage()+" -o");
			e.printStackTrace();
			return false;
		}
	} 
	/**
	 * Records a missed-payment reason with its time and place. No idnovedad or sincronizado value
	 * is written, so both come from the table's own column definitions.
	 */
	public void agregarMotivoNoPago(Novedad novedad){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("cedula_cliente", novedad.getCedulaCliente());
		content.put("fecha", dateToString(novedad.getFecha()));
		content.put("motivo", novedad.getMotivo());
		content.put("latitud", novedad.getLatitud());
		content.put("longitud", novedad.getLongitud());
		db.insert("novedad", null, content);

	}
	/**
	 * Queues a coordinate change as a full client snapshot in modificacionclientecoord. It is kept
	 * apart from ordinary edits so listarModificacionesCoord and
	 * eliminarSolicitudModificarClienteCoord handle it separately. The cliente row itself is not
	 * changed here.
	 */
	public void modificarCordenadas(Cliente cliente){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("cedula", cliente.getCedula());
		content.put("nombre", cliente.getNombre());
		content.put("apellido", cliente.getApellido());
		content.put("telefono", cliente.getTelefono());
		content.put("direccion", cliente.getDireccion());
		content.put("negocio", cliente.getNegocio());
		content.put("latitud", cliente.getLatitud());
		content.put("longitud", cliente.getLongitud());
		content.put("nombre_fiador", cliente.getNombreFiador());
		content.put("telefono_fiador", cliente.getTelefonoFiador());
		content.put("direccion_fiador", cliente.getDireccionFiador());
		db.insert("modificacionclientecoord", null, content);
	}
	/***
	 * 
	 * Solicita la modificacion del cliente
	 */
	public void agregarSolicitudModificarCliente(Cliente cliente){
		// Snapshots every editable client field into modificacioncliente without touching the
		// cliente row. The request stays until eliminarSolicitudModificarCliente removes it.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("cedula", cliente.getCedula());
		content.put("nombre", cliente.getNombre());
		content.put("apellido", cliente.getApellido());
		content.put("telefono", cliente.getTelefono());
		content.put("direccion", cliente.getDireccion());
		content.put("negocio", cliente.getNegocio());
		content.put("latitud", cliente.getLatitud());
		content.put("longitud", cliente.getLongitud());
		content.put("nombre_fiador", cliente.getNombreFiador());
		content.put("telefono_fiador", cliente.getTelefonoFiador());
		content.put("direccion_fiador", cliente.getDireccionFiador());
		db.insert("modificacioncliente", null, content);
	}
	/***
	 * 
	 * elimina la solicitud de modiicacion
	 */
	
	public void eliminarSolicitudModificarCliente(SolicituModificacionCliente solicitud){
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes by cedula rather than by the request id, so every pending edit request for that
		// client is removed at once.
		db.delete("modificacioncliente","cedula=?",new String[]{solicitud.getCedula()});
	}
	/***
	 * 
	 * elimina la solicitud de modiicacion de coordenadas
	 */
	
	public void eliminarSolicitudModificarClienteCoord(SolicituModificacionCliente solicitud){
		SQLiteDatabase db = this.getWritableDatabase();
		// Same as the deletion above, but for coordinate requests: every row carrying the
		// request's cedula is removed.
		db.delete("modificacionclientecoord","cedula=?",new String[]{solicitud.getCedula()});
	}
	
	public void setNovedadSincronizada(Novedad novedad){
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues content = new ContentValues();
		content.put("sincronizado", 1);
		// The int id is concatenated into the where clause. Every novedad row with that idnovedad
		// is flagged, so listarNovedades stops returning it.
		db.update("novedad", content, "idnovedad="+novedad.getIdnovedad(), null);
	
	}

	/**
	 * Overwrites cupo on every cliente row with this cedula and leaves sincronizado unchanged.
	 */
	public void actualizarCupoCliente(String cedula,double cupo){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("cupo", cupo);
		Log.e("cupo"," "+cupo);
		db.update("cliente", content, "cedula=?", new String[]{cedula});
	}
	
	/**
	 * After this update, listarClienteNoSincronizados, which selects sincronizado=0, no longer
	 * returns the client.
	 */
	public void setClienteSincronizado(Cliente cliente){
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues content = new ContentValues();
		content.put("sincronizado", 1);
		db.update("cliente", content, "cedula=?", new String[]{cliente.getCedula()});
	}
	/**
	 * Moves one client from posicionAnterior to posicionNueva and shifts the clients in between by
	 * one, using three statements whose order matters. First the moved row is parked at NULL so
	 * the shift cannot touch it. Then the others shift, and finally the NULL row takes its new
	 * place. Moving 2 to 5: row 2 becomes NULL, rows 3, 4, 5 become 2, 3, 4, and the NULL row
	 * becomes 5. Moving 5 to 2: rows 2, 3, 4 become 3, 4, 5 and the parked row becomes 2.
	 */
	public void actualizarOrden(int posicionAnterior, int posicionNueva){
		SQLiteDatabase db = this.getWritableDatabase();
		String sentenciaUno = "UPDATE cliente SET orden=NULL" +
								" WHERE orden=" + posicionAnterior;
		String sentenciaDos = "";
		if(posicionAnterior<posicionNueva){
			sentenciaDos = "UPDATE cliente SET orden=orden-1" +
					" WHERE orden>=" + posicionAnterior + " AND orden<=" + posicionNueva;
		}else{
			sentenciaDos = "UPDATE cliente SET orden=orden+1" +
					" WHERE orden>=" + posicionNueva + " AND orden<" + posicionAnterior;

		}
		// Gives posicionNueva to every row whose orden is NULL. The move is therefore exact only
		// when no other client already has a NULL orden.
		String sentenciaTres = "UPDATE cliente SET orden=" + posicionNueva +
				" WHERE orden IS NULL" ;
		db.execSQL(sentenciaUno);
		db.execSQL(sentenciaDos);
		db.execSQL(sentenciaTres);
	}
	/**
	 * Sends the borrower of loan idPrestamo to the end of the route by giving it max(orden)+1. Its
	 * former position is not filled by anyone else. For example, with positions 0 to 4 and the
	 * client at 1, it gets 5 and no client holds 1 afterwards.
	 */
	public void setUltimoOrden(String idPrestamo){
		SQLiteDatabase db = this.getWritableDatabase();
		String [] columns = {"max(orden)+1"};
		// The maximum is read before the update, so it includes the client's own current position.
		// A client already last still moves one place higher.
		Cursor cursor = db.query("cliente", columns, null, null, null, null, null);
		cursor.moveToNext();
		int orden = cursor.getInt(0);
		String [] columns2 = {"cedula_cliente"};
		Cursor cursor2 = db.query("prestamo", columns2, "id=?", new String[]{idPrestamo}, null, null, null);
		cursor2.moveToNext();
		// Uses buscarClienteConDB with the same db because buscarCliente would close the
		// connection this method still needs for its update.
		Cliente cliente = buscarClienteConDB(cursor2.getString(0), db);
		ContentValues content = new ContentValues();
		content.put("orden", orden);
		db.update("cliente", content, "cedula=?", new String[]{cliente.getCedula()});
		cursor.close();
		cursor2.close();
	}
	
	/**
	 * Opens the helper's database, reads one client and closes the database in finally, so it is
	 * closed even when the lookup throws. Callers that still need the connection use
	 * buscarClienteConDB instead.
	 */
	public Cliente buscarCliente(String cedula) {
		SQLiteDatabase db = this.getWritableDatabase();
		try { 
			return buscarClienteConDB(cedula, db); 
		} finally { 
			db.close();
		}
	}

	/**
	 * Reads the client with this cedula through the caller's database and leaves that database
	 * open. It returns null when no row matches. If several rows share the cedula, the last row
	 * read wins, because each pass overwrites cliente.
	 */
	public Cliente buscarClienteConDB(String cedula, SQLiteDatabase db) {
		Cliente cliente = null;
		String [] columns = {	"cedula",
								"nombre",
								"apellido",
								"telefono",
								"direccion",
								"negocio",
								"latitud",
								"longitud",
								"estado",
								"color",
								"nombre_fiador",
								"telefono_fiador",
								"direccion_fiador",
								"cupo"};
		Cursor cursor = db.query("cliente", columns, "cedula=?", new String[]{cedula}, null, null, null);
		while (cursor.moveToNext()) {
			int i = 0; 
			// The parameter is reused for the stored value. The index i advances in the same order
			// as the columns array, so adding a column means adding a read at the matching place.
			cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			boolean estado = false;
			// Only a stored 1 gives true. Every other value leaves estado false.
			if(cursor.getInt(i++)==1){
				estado=true;
			}
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			Double cupo = cursor.getDouble(i++);
			// This constructor takes no cupo, so cupo is set on the object right after
			// construction.
			cliente = new Cliente(cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, estado, color, nombreFiador, telefonoFiador, direccionFiador);
			cliente.setCupo(cupo);
		}
		cursor.close();
		return cliente;
	}
	
	/**
	 * Finds the client at route position posicion and leaves the helper's database open. It
	 * returns null when no client holds that position, as after setUltimoOrden leaves an unused
	 * slot. With duplicate positions, the last row read is returned.
	 */
	public Cliente buscarClientePorOrden(int posicion) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cliente cliente = null;
		String [] columns = {	"cedula",
								"nombre",
								"apellido",
								"telefono",
								"direccion",
								"negocio",
								"latitud",
								"longitud",
								"estado",
								"color",
								"nombre_fiador",
								"telefono_fiador",
								"direccion_fiador",
								"cupo" };
		// posicion is an int, so the concatenated clause is a plain numeric comparison.
		Cursor cursor = db.query("cliente", columns, "orden="+posicion, null, null, null, null);
		while (cursor.moveToNext()) {
			int i = 0; 
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			boolean estado = false;
			if(cursor.getInt(i++)==1){
				estado=true;
			}
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			Double cupo = cursor.getDouble(i++);
			cliente = new Cliente(cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, estado, color,nombreFiador,telefonoFiador,direccionFiador);
			cliente.setCupo(cupo);
			}
		cursor.close();
		return cliente;
	}
	/**
	 * A new formatter on each call means no SimpleDateFormat instance is shared across threads,
	 * which that class does not support. The output uses the device's default time zone.
	 */
	public String dateToString(Date date){
		SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formateador.format(date);
	}
	/**
	 * Devuelve los clientes que aun no se han sincronizado.
	 */

	public ArrayList<Cliente> listarClienteNoSincronizados(){
		// Returns the unsynced clients in table order, since the query has no ORDER BY. Each
		// client carries orden but no cupo, because cupo is not among the selected columns.
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		//obtenemos las columnas
		String [] columns = { 	"cedula",
								"nombre",
								"apellido",
								"telefono",
								"direccion", 
								"negocio", 
								"latitud", 
								"longitud", 
								"sincronizado",
								"estado", 
								"color",
								"nombre_fiador",
								"telefono_fiador",
								"direccion_fiador",
								"orden"};
		Cursor cursor = db.query("cliente", columns, "sincronizado=0", null, null, null, null);
			while(cursor.moveToNext()){
			int i=0;
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			// Skips the sincronizado column so the index keeps following the columns array.
			i++;
			boolean estado = cursor.getInt(i++)==1;
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			int orden = cursor.getInt(i++);
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono, direccion, negocio,latitud,longitud,estado,color,nombreFiador,telefonoFiador,direccionFiador,orden);
			listaClientes.add(cliente);
		}
		cursor.close();
		return listaClientes;
	}
	/**
	 * Devuelve las solicitudes de modificacion de clientes.
	 */
	public ArrayList<SolicituModificacionCliente> listarModificaciones(){
		// Reads every pending edit request, since the where text 1=1 matches all rows. Each
		// returned cedula is the key eliminarSolicitudModificarCliente later deletes by.
		ArrayList<SolicituModificacionCliente> listaModificaciones = new ArrayList<SolicituModificacionCliente>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		String [] columns = { "id",
								"cedula",
								"nombre",
								"apellido",
								"telefono",
								"direccion", 
								"negocio", 
								"latitud", 
								"longitud",
								"nombre_fiador",
								"telefono_fiador",
								"direccion_fiador"};
		Cursor cursor = db.query("modificacioncliente", columns, "1=1",
				null, null, null, null);
		while(cursor.moveToNext()){
			int i=0;
			// id is read with getString, so SQLite hands back a numeric id in its text form.
			String id = cursor.getString(i++);
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			String nombreF = cursor.getString(i++);
			String telefonoF = cursor.getString(i++);
			String direccionF = cursor.getString(i++);
			SolicituModificacionCliente solicitudMod = new SolicituModificacionCliente(id, cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud,nombreF,telefonoF,direccionF);
			listaModificaciones.add(solicitudMod);
		}
		cursor.close();
		return listaModificaciones;
	}
	/**
	 * Devuelve las solicitudes de modificacion de coordenadas.
	 */
	public ArrayList<SolicituModificacionCliente> listarModificacionesCoord(){
		// Same reading as listarModificaciones, but over the coordinate request table. The reads
		// below must stay in the same order as this columns array.
		ArrayList<SolicituModificacionCliente> listaModificaciones = new ArrayList<SolicituModificacionCliente>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		String [] columns = { "id",
								"cedula",
								"nombre",
								"apellido",
								"telefono",
								"direccion", 
								"negocio", 
								"latitud", 
								"longitud",
								"nombre_fiador",
								"telefono_fiador",
								"direccion_fiador"};
		Cursor cursor = db.query("modificacionclientecoord", columns, "1=1",
				null, null, null, null);
		while(cursor.moveToNext()){
			int i=0;
			String id = cursor.getString(i++);
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			String nombreF = cursor.getString(i++);
			String telefonoF = cursor.getString(i++);
			String direccionF = cursor.getString(i++);
			SolicituModificacionCliente solicitudMod = new SolicituModificacionCliente(id, cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud,nombreF,telefonoF,direccionF);
			listaModificaciones.add(solicitudMod);
		}
		cursor.close();
		return listaModificaciones;
	}
	
	public ArrayList<Novedad> listarNovedades(){
		// Returns the novedad rows still at sincronizado=0. setNovedadSincronizada is the step
		// that sets a row to 1 so it stops appearing here.
		ArrayList<Novedad> listaNovedades = new ArrayList<Novedad>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		String [] columns = { 	"idnovedad",
								"cedula_cliente",
								"fecha",
								"motivo",
								"sincronizado",
								"latitud", 
								"longitud"};
		Cursor cursor = db.query("novedad", columns, "sincronizado=0",
				null, null, null, null);
		while(cursor.moveToNext()){
			int i=0;
			int id = cursor.getInt(i++);
			String cedulaCliente = cursor.getString(i++);
			SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha=null;
			try {
				// A fecha that does not match yyyy-MM-dd HH:mm:ss is logged and leaves fecha null.
				// The novedad is still returned, just without a date. Text written by dateToString
				// always parses.
				fecha = formateador.parse(cursor.getString(i++));
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarNovedades", e.getMessage()+" -o");
			}
			String motivo = cursor.getString(i++);
			// Skips the sincronizado column. Every row here already has 0 there because of the
			// where clause.
			i++;
			String latitud=cursor.getString(i++);
			String longitud=cursor.getString(i++);
			Novedad novedad = new Novedad(id, cedulaCliente, fecha, motivo,latitud,longitud);
			listaNovedades.add(novedad);
			}
		cursor.close();
		return listaNovedades;
	}

	public ArrayList<Cliente> listarClientes() {
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();

		// Lists every client, including those without loans, in route order. Each client is
		// labelled through getTipoPrestamoString using the tipoPago code computed in SQL.
		SQLiteDatabase db = this.getWritableDatabase();

		// tipos is the number of distinct tipoPrestamo values per client. The inner query
		// groups by client and loan type, and count(tipoPrestamo) counts those groups, skipping
		// the NULL type that the left join gives a client with no loans. With two Diario loans and
		// one Semanal, tipos is 2, so tipoPago is 5 ("Varios"). With only Diario loans, tipos is
		// 1, so tipoPago is 1. With no loans, tipos is 0, so tipoPago is 0 ("Sin Credito").
		String sql = "select cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud,  estado, color, nombre_fiador, telefono_fiador, direccion_fiador, orden, tipoPago from (select *, (case when tipos=1 then tipoPrestamo when tipos=0 then 0 when tipos>1 then 5 end) as tipoPago from (select cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, sincronizado, fecha, orden, estado, color, nombre_fiador, "+
                "telefono_fiador, direccion_fiador, cupo, tipoPrestamo, count(tipoPrestamo) as tipos from (select * from cliente c left join prestamo p on c.cedula=p.cedula_cliente group by c.cedula, p.tipoPrestamo) group by cedula)) order by orden asc;";
		Cursor cursor = db.rawQuery(sql,null);
	    while(cursor.moveToNext()){			
			int i=0;

			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			boolean estado = cursor.getInt(i++)==1;
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			int orden = cursor.getInt(i++);
			// tipoPago is the last selected column. 0 becomes Sin Credito, 5 becomes Varios, and a
			// single loan type gets its own name.
			String tipoPrestamoString=getTipoPrestamoString(cursor.getInt(i++));
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono, direccion, negocio,latitud,longitud,estado,color,nombreFiador,telefonoFiador,direccionFiador, orden,tipoPrestamoString);
			listaClientes.add(cliente); 
		}
	    
		cursor.close(); 
 
		return listaClientes;			
	}
	
	public ArrayList<Cliente> listaClienteDatosExtras(ArrayList<Cliente> listaClientesExtras){
		return null;
	}
	public ArrayList<Cliente> listarClientesEliminarDespues() {
		// Returns every client by ascending orden with only the plain columns. Unlike
		// listarClientes, it runs no join with prestamo and sets no loan-type label.
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		String [] columns = { 	"cedula",
								"nombre",
								"apellido",
								"telefono",
								"direccion", 
								"negocio", 
								"latitud", 
								"longitud", 
								"estado", 
								"color",
								"nombre_fiador",
								"telefono_fiador",
								"direccion_fiador",
								"orden"};
		
		Cursor cursor = db.query("cliente", columns, "1=1",
				null, null, null, "orden ASC");
		
		while(cursor.moveToNext()){
			int i=0;
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			boolean estado = cursor.getInt(i++)==1;
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			int orden = cursor.getInt(i++);
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono, direccion, negocio,latitud,longitud,estado,color,nombreFiador,telefonoFiador,direccionFiador, orden);
			listaClientes.add(cliente); 
		}
		cursor.close();
		return listaClientes;
	}
	
	/**
	 * Radius in meters that every getClientesCercanos variant compares with obtenerDistancia using
	 * <=. The field is public, static and not final, so assigning it changes the radius for all
	 * callers.
	 */
	public static int DISTANCIA_CERCANA = 10;
	
	/**
	 * Obtiene la distancia entre dos cordenadas (latitud, longitud).
	 * 
	 * @return Distancia entre las 2 cordenadas en metros.
	 */
	public double obtenerDistancia(double lat1, double long1, double lat2, double long2) {
		// Haversine formula: a is the squared half-chord, b is the central angle in radians, and
		// 6371000 is the mean Earth radius in meters. A pure latitude change of 0.0001 degrees
		// gives 0.0001 × π/180 × 6371000 ≈ 11.1 m, just outside DISTANCIA_CERCANA.
		double deltaLat = Math.toRadians((lat2 - lat1));
		double deltaLong = Math.toRadians((long2 - long1));

		double a =  (Math.pow(Math.sin(deltaLat / 2), 2)) +  (Math.pow(Math.sin(deltaLong / 2), 2)) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		double b = 2 * (Math.atan2(Math.sqrt(a), Math.sqrt((1 - a))));
		return 6371000 * b;
	}
	
	/**
	 * Keeps the clients of the given list, in their order, that lie within DISTANCIA_CERCANA of
	 * the point. Coordinates are stored as strings, so Double.parseDouble throws
	 * NumberFormatException on non-numeric text and NullPointerException on null, ending the whole
	 * call.
	 */
	public ArrayList<Cliente> getClientesCercanos(double latitud, double longitud, List<Cliente> clientes){
		ArrayList<Cliente> clientesCercano = new ArrayList<Cliente>(); 

		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			if(obtenerDistancia(latitud, longitud, 
								Double.parseDouble(cliente.getLatitud()), 
								Double.parseDouble(cliente.getLongitud())) <= DISTANCIA_CERCANA){
				clientesCercano.add(cliente);
			}
		}
		return clientesCercano;
	}
	
	/**
	 * Filters listarClientes, so results follow route order. If the located client is stored, it
	 * is in that list, and at distance 0 it always passes the test.
	 */
	public ArrayList<Cliente> getClientesCercanos(Cliente clienteUbicado){
		ArrayList<Cliente> clientes = listarClientes();
		ArrayList<Cliente> clientesCercano = new ArrayList<Cliente>(); 

		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			if (obtenerDistancia(Double.parseDouble(clienteUbicado.getLatitud()), 
								 Double.parseDouble(clienteUbicado.getLongitud()), 
								 Double.parseDouble(cliente.getLatitud()), 
							     Double.parseDouble(cliente.getLongitud())) <= DISTANCIA_CERCANA) {
				clientesCercano.add(cliente);
			}
		}
		return clientesCercano;
	}
	/**
	 * Same distance filter, but over listarClientesSemanal(fecha). Only clients with a loan due by
	 * fecha or with no next-payment date are candidates.
	 */
	public ArrayList<Cliente> getClientesCercanosSemanal(Cliente clienteUbicado, Date fecha){
		ArrayList<Cliente> clientes = listarClientesSemanal(fecha);
		ArrayList<Cliente> clientesCercano = new ArrayList<Cliente>();

		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			if (obtenerDistancia(Double.parseDouble(clienteUbicado.getLatitud()),
					Double.parseDouble(clienteUbicado.getLongitud()),
					Double.parseDouble(cliente.getLatitud()),
					Double.parseDouble(cliente.getLongitud())) <= DISTANCIA_CERCANA) {
				clientesCercano.add(cliente);
			}
		}
		return clientesCercano;
	}
	
	/**
	 * Same distance filter over listarClientesConDeudas, so a client whose loans are all fully
	 * paid is never returned.
	 */
	public ArrayList<Cliente> getClientesCercanosConDeudas(Cliente clienteUbicado){
		ArrayList<Cliente> clientes = listarClientesConDeudas();
		ArrayList<Cliente> clientesCercano = new ArrayList<Cliente>(); 

		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			if (obtenerDistancia(Double.parseDouble(clienteUbicado.getLatitud()), 
								 Double.parseDouble(clienteUbicado.getLongitud()), 
								 Double.parseDouble(cliente.getLatitud()), 
							     Double.parseDouble(cliente.getLongitud())) <= DISTANCIA_CERCANA) {
				clientesCercano.add(cliente);
			}
		}
		return clientesCercano;
	}
	/**
	 * Combines both filters: candidates come from listarClientesConDeudasSemanal(fecha) and are
	 * then kept only if they lie within DISTANCIA_CERCANA.
	 */
	public ArrayList<Cliente> getClientesCercanosConDeudasSemanal(Cliente clienteUbicado, Date fecha){
		ArrayList<Cliente> clientes = listarClientesConDeudasSemanal(fecha);
		ArrayList<Cliente> clientesCercano = new ArrayList<Cliente>();

		for (int i = 0; i < clientes.size(); i++) {
			Cliente cliente = clientes.get(i);
			if (obtenerDistancia(Double.parseDouble(clienteUbicado.getLatitud()),
					Double.parseDouble(clienteUbicado.getLongitud()),
					Double.parseDouble(cliente.getLatitud()),
					Double.parseDouble(cliente.getLongitud())) <= DISTANCIA_CERCANA) {
				clientesCercano.add(cliente);
			}
		}
		return clientesCercano;
	}
	
	/**
	 * Lists clients with a cuota or abono dated today, one row per client, in route order. The
	 * inner join with prestamo drops clients without loans. The two left joins pair each cuota of
	 * a loan with each abono of it, and group by collapses those pairs back to one row per client.
	 */
	public ArrayList<Cliente> getClientesConPagoDia() {
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();
		SQLiteDatabase db = this.getWritableDatabase();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();		
		// Today's date as yyyy-MM-dd in the device's time zone. Both sides of the comparison pass
		// through SQLite date(), so the stored time of day is ignored.
		String fechaHoy = df.format(date);
		
		String sql = "SELECT cli.cedula, cli.nombre, cli.apellido"+
				", cli.telefono, cli.direccion, cli.negocio"+
				", cli.latitud, cli.longitud"+
				", cli.sincronizado, cli.estado, cli.color"+
				", cli.nombre_fiador, cli.telefono_fiador, cli.direccion_fiador"+
				" FROM cliente cli join prestamo p on cli.cedula"+
				"=p.cedula_cliente left join cuota c on p.id"+
				"=c.idprestamo left join abono a on p.id"+
				"=a.idprestamo where date(c.fecha)=date('"+fechaHoy
				+ "') or date(a.fecha)=date('"+fechaHoy+"') group by (p.cedula_cliente) order by cli.orden";
	
		Cursor cursor = db.rawQuery(sql,null);
		
	    while(cursor.moveToNext()){		
	    	
			int i=0;
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			// Skips sincronizado so estado and color are read from their own positions.
			i++;
			boolean estado = cursor.getInt(i++)==1;
			int color =cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono, 
					direccion, 	negocio,latitud,longitud,estado,color,nombreFiador,telefonoFiador,direccionFiador);
			listaClientes.add(cliente);
				
		}

		cursor.close();
 
		return listaClientes;			
	}
	
	/**
	 * Lists clients with at least one cuota or abono whose estado is 0, one row per client. They
	 * are sorted by name without regard to case, through lower(), rather than by route order.
	 * getPagadoClienteLiquidada sums the same rows for one client.
	 */
	public ArrayList<Cliente> getClientesConPagoLiquidada() {
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		String sql = "SELECT cli.cedula, cli.nombre, cli.apellido"+
				", cli.telefono, cli.direccion, cli.negocio"+
				", cli.latitud, cli.longitud"+
				", cli.sincronizado, cli.estado, cli.color"+
				", cli.nombre_fiador, cli.telefono_fiador, cli.direccion_fiador"+
				" FROM cliente cli join prestamo p on cli.cedula"+
				"=p.cedula_cliente left join cuota c on p.id"+
				"=c.idprestamo left join abono a on p.id"+
				"=a.idprestamo where c.estado=0 or a.estado=0" +
				" group by (p.cedula_cliente) order by lower(nombre), lower(apellido)";
	
		Cursor cursor = db.rawQuery(sql,null);
		
	    while(cursor.moveToNext()){		
	    	
			int i=0;
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			// Position 8 is cli.sincronizado. It is stepped over so estado is read from position
			// 9.
			i++;
			boolean estado = cursor.getInt(i++)==1;
			int color =cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono, 
					direccion, 	negocio,latitud,longitud,estado,color,nombreFiador,telefonoFiador,direccionFiador);
			listaClientes.add(cliente);
				
		}

		cursor.close();
 
		return listaClientes;			
	}
	
	/**
	 * Adds up what the client paid today across all loans, abonos and cuotas together. The two
	 * tables are summed in separate queries because a single join of both would repeat each abono
	 * once per cuota of the same loan. For example, 30 in abonos plus 50 in cuotas today returns
	 * 80.
	 */
	public double getPagadoClienteDia(String cedulaCliente){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();		
		String fechaHoy = df.format(date);
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		
		String sql = "select sum(a.valor) from abono a join prestamo p on "
		+"a.idprestamo=p.id " +
				" where date(a.fecha)='"+fechaHoy+"' and p.cedula_cliente=?";
		Cursor cursor = db.rawQuery(sql,new String[]{cedulaCliente});
		cursor.moveToFirst();
		double totalAbono=cursor.getDouble(0);
		
		
		sql = "select sum(c.valor) from cuota c join prestamo p on "
		+"c.idprestamo=p.id " +
				" where date(c.fecha)='"+fechaHoy+"' and p.cedula_cliente=?";
		Cursor cursor2 = db.rawQuery(sql,new String[]{cedulaCliente});
		cursor2.moveToFirst();
		double totalCuota=cursor2.getDouble(0);
		
		cursor.close();
		cursor2.close();
		
		return totalAbono+totalCuota;
	}
	
	/**
	 * Same two-sum shape as getPagadoClienteDia, but filtered by estado '0' instead of by date. It
	 * therefore covers those payments whenever they were made.
	 */
	public double getPagadoClienteLiquidada(String cedulaCliente){
		SQLiteDatabase db = this.getWritableDatabase();
		
		
		String sql = "select sum(a.valor) from abono a join prestamo p on "
		+"a.idprestamo=p.id " +
				" where a.estado='0' and p.cedula_cliente=?";
		Cursor cursor = db.rawQuery(sql,new String[]{cedulaCliente});
		cursor.moveToFirst();
		double totalAbono=cursor.getDouble(0);
		
		
		sql = "select sum(c.valor) from cuota c join prestamo p on "
		+"c.idprestamo=p.id " +
				" where c.estado='0' and p.cedula_cliente=?";
		Cursor cursor2 = db.rawQuery(sql,new String[]{cedulaCliente});
		cursor2.moveToFirst();
		double totalCuota=cursor2.getDouble(0);
		
		cursor.close();
		cursor2.close();
		
		return totalAbono+totalCuota;
	}
	
	/**
	 * Obtiene los clientes con algun prestamo que aun no se ha pagado por completo.
	 * 
	 * @return ArrayList<Cliente> con clientes que tienen deudas pendientes.
	 */
	public ArrayList<Cliente> listarClientesConDeudas() {
		// Uses the same tipoPago derivation as listarClientes, aliased c1. It then keeps a client
		// only when at least one of its loans is unpaid: abonos plus cuotas, each summed with
		// coalesce so a loan without payments counts as 0, fall below valor_prestado plus interes
		// percent. A 200 loan at 20 owes 240, so 239 paid keeps the client and 240 drops it. The
		// join with p5 and group by c1.cedula leave one row per client.
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();
		
		SQLiteDatabase db = this.getWritableDatabase();

		String sql="select cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, c1.sincronizado, estado, color, nombre_fiador, telefono_fiador, direccion_fiador,  tipoPago from"+
				" (select cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, sincronizado, fecha, orden, estado, color, nombre_fiador, telefono_fiador, direccion_fiador, cupo, tipoPago from"+
				" (select *, (case when tipos=1 then tipoPrestamo when tipos=0 then 0 when tipos>1 then 5 end) as tipoPago from"+
				" (select cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, sincronizado, fecha, orden, estado, color, nombre_fiador, telefono_fiador, direccion_fiador, cupo, tipoPrestamo, count(tipoPrestamo) as tipos"+
				" from (select * from cliente c left join prestamo p on c.cedula=p.cedula_cliente group by c.cedula, p.tipoPrestamo) group by cedula)) order by orden asc) c1"+
				" left join prestamo p5 on c1.cedula=p5.cedula_cliente where c1.cedula in (select p0.cedula_cliente from prestamo p0 where ((select coalesce(sum(a.valor), 0) from abono a where a.idprestamo=p0.id) + (select coalesce(sum(c.valor), 0) from cuota c where c.idprestamo=p0.id))<(p0.valor_prestado+(p0.valor_prestado*interes/100)) group by  cedula_cliente) group by c1.cedula"+
				" order by orden asc";
		Cursor cursor = db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			int i=0;
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			// Steps over c1.sincronizado, the ninth selected column.
			i++;
			boolean estado = cursor.getInt(i++)==1;
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			String tipoPrestamo =getTipoPrestamoString(cursor.getInt(i++));
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono, direccion, negocio,latitud,longitud,estado,color,nombreFiador,telefonoFiador,direccionFiador,tipoPrestamo);
			listaClientes.add(cliente); 
		}
		cursor.close();

		return listaClientes;
	}
	/**
	 * Obtiene los clientes con deudas cuyo proximo pago vence hasta la fecha dada.
	 */
	public ArrayList<Cliente> listarClientesConDeudasSemanal( Date fecha) {
		// Applies the same debt test as listarClientesConDeudas, plus a due-date test on p5: some
		// loan of the client must have fecha_proximo_pago on or before fecha, or none set. Both
		// tests are applied to the client as a whole, so the due loan and the unpaid loan need not
		// be the same loan.
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();

		SQLiteDatabase db = this.getWritableDatabase();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// Only the calendar day of fecha is used, because the yyyy-MM-dd pattern drops its time
		// part.
		String fechaHoy = df.format(fecha);
		String sql="select c1.cedula, c1.nombre, c1.apellido, c1.telefono, c1.direccion, c1.negocio, c1.latitud, c1.longitud, c1.sincronizado, c1.estado, c1.color, c1.nombre_fiador, c1.telefono_fiador, c1.direccion_fiador, tipoPago from"+
				" (select cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, sincronizado, fecha, orden, estado, color, nombre_fiador, telefono_fiador, direccion_fiador, cupo, tipoPago from"+
				" (select *, (case when tipos=1 then tipoPrestamo when tipos=0 then 0 when tipos>1 then 5 end) as tipoPago from"+
				" (select cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, sincronizado, fecha, orden, estado, color, nombre_fiador, telefono_fiador, direccion_fiador, cupo, tipoPrestamo, count(tipoPrestamo) as tipos"+
				" from (select * from cliente c left join prestamo p on c.cedula=p.cedula_cliente group by c.cedula, p.tipoPrestamo) group by cedula)) order by orden asc) c1"+
				" left join prestamo p5 on c1.cedula=p5.cedula_cliente where c1.cedula in (select p0.cedula_cliente from prestamo p0 where ((select coalesce(sum(a.valor), 0) from abono a where a.idprestamo=p0.id) + (select coalesce(sum(c.valor), 0) from cuota c where c.idprestamo=p0.id))<(p0.valor_prestado+(p0.valor_prestado*interes/100)) group by  cedula_cliente) and (date(p5.fecha_proximo_pago)<=date('"+fechaHoy+"') or p5.fecha_proximo_pago is null) group by c1.cedula"+
				" order by orden asc";
		Cursor cursor = db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			int i=0;
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			i++;
			boolean estado = cursor.getInt(i++)==1;
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			String tipoPrestamo =getTipoPrestamoString(cursor.getInt(i++));
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono,
					direccion, 	negocio,	latitud,	longitud,	estado,color,nombreFiador,telefonoFiador,
					direccionFiador, tipoPrestamo);
			listaClientes.add(cliente);
		}
		cursor.close();

		return listaClientes;
	}

	/**
	 * Obtiene los clientes cuyo proximo pago vence hasta la fecha dada o no tiene fecha.
	 */
	public ArrayList<Cliente> listarClientesSemanal(Date fecha) {
		// Lists clients with a loan due on or before fecha, or with no next-payment date set, in
		// route order. The plain join with prestamo excludes clients with no loans, so tipoPago 0
		// never reaches getTipoPrestamoString here. Unlike listarClientesConDeudasSemanal, loans
		// that are already paid off still qualify.
		ArrayList<Cliente> listaClientes = new ArrayList<Cliente>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		String fechaHoy = df.format(fecha);
		String sql="select cle.cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud,  estado, color, nombre_fiador, telefono_fiador, direccion_fiador, tipoPago"+
				" from (select *, (case when tipos=1 then tipoPrestamo when tipos=0 then 0 when tipos>1 then 5 end) as tipoPago from (select"+
				" cedula, nombre, apellido, telefono, direccion, negocio, latitud, longitud, sincronizado, fecha, orden, estado, color, nombre_fiador, telefono_fiador, direccion_fiador, cupo, tipoPrestamo, count(tipoPrestamo) as tipos"+
				" from (select * from cliente c left join prestamo p on c.cedula=p.cedula_cliente group by c.cedula, p.tipoPrestamo) group by cedula)) as cle  join prestamo p on cle.cedula=p.cedula_cliente" +
				" where (date(fecha_proximo_pago)<=date('"+fechaHoy+"') or fecha_proximo_pago is null )" +
				"  group by cedula order by orden ASC;";
		Cursor cursor = db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			int i=0;
			String cedula = cursor.getString(i++);
			String nombre = cursor.getString(i++);
			String apellido = cursor.getString(i++);
			String telefono = cursor.getString(i++);
			String direccion = cursor.getString(i++);
			String negocio = cursor.getString(i++);
			String latitud = cursor.getString(i++);
			String longitud = cursor.getString(i++);
			boolean estado = cursor.getInt(i++)==1;
			int color = cursor.getInt(i++);
			String nombreFiador = cursor.getString(i++);
			String telefonoFiador = cursor.getString(i++);
			String direccionFiador = cursor.getString(i++);
			String tipoPrestamo =getTipoPrestamoString(cursor.getInt(i++));
			Cliente cliente = new Cliente(cedula, nombre, apellido, telefono,
					direccion, 	negocio,	latitud,	longitud,	estado,color,nombreFiador,telefonoFiador,
					direccionFiador, tipoPrestamo);
			listaClientes.add(cliente);
		}
		cursor.close();
 
		return listaClientes;			
	}
	/**
	 * Calcula el cupo que le queda disponible al cliente segun sus prestamos.
	 */
	public double getCupoDisponible(String cedula,Context context) {
		// Starts from the client's cupo and subtracts, for each loan, the part of the principal
		// not yet recovered once interest is covered. With cupo 1000 and one 200 loan at 20 for
		// which getDeudaPrestamo reports 240 owed, saldo and saldoInteres are 0, so all 200 is
		// used and 800 is returned.
		double cupoUsado = 0;
		// buscarClienteConDB returns null for an unknown cedula, and the getCupo call below then
		// throws. buscarCliente also closes the helper's database before the loans are read.
		Cliente cliente = buscarCliente(cedula);
		Double cupo= cliente.getCupo();
		PrestamoBO pbo = new PrestamoBO(context);
		List<Prestamo> listaPrestamos = pbo.listarPrestamos(cliente.getCedula());
		double valorPrestado=0;
		double deuda =0;
		double saldo =0;
		double saldoInteres=0;
		double interes=0;
		double interesPrestamo=0;
		for (int j = 0; j < listaPrestamos.size(); j++) {
			Prestamo prestamo = listaPrestamos.get(j);
			valorPrestado=prestamo.getValor_prestado();
			interes=prestamo.getInteres();
			deuda=pbo.getDeudaPrestamo(prestamo.getId());
			// The interest amount is valorPrestado * interes / 100. For example, 200 at 20 gives
			// 40, so 240 is owed in all. saldo is that total minus the deuda, i.e. what has been
			// paid.
			interesPrestamo=valorPrestado * interes/100;
			saldo = (valorPrestado+interesPrestamo)-deuda;
			// saldoInteres is what was paid beyond the interest amount. With 240 owed in all and
			// 140 still owed, saldo is 100 and saldoInteres is 60, so 140 of the cupo stays used.
			// With 20 still owed, saldo is 220 and saldoInteres is 180, so 20 stays used.
			if(saldo>interesPrestamo){
				saldoInteres=saldo-interesPrestamo;
			}else{
				saldoInteres=0;
			}
			// saldoInteres works out to valorPrestado minus deuda when that is positive, otherwise
			// 0. So each loan adds the smaller of valorPrestado and deuda to cupoUsado.
			cupoUsado=cupoUsado+valorPrestado-saldoInteres;
		}
		return cupo-cupoUsado;
	}
	/**
	 * Returns true when the client has loans but nothing recorded from today on: no cuota and no
	 * novedad with fecha after fechaHoy. The comparison is on text, and a stored yyyy-MM-dd
	 * HH:mm:ss value from today sorts after the bare yyyy-MM-dd string because it starts the same
	 * and is longer. So a novedad written by dateToString earlier today already makes the result
	 * false.
	 */
	public boolean getPagoPendiente(Cliente cliente){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase db = this.getWritableDatabase();
		Date date = new Date();		
		String fechaHoy = df.format(date);
		String consulta = "select count(*) from cuota c join prestamo p on c.idprestamo=p.id" +
				" where p.cedula_cliente=? and c.fecha > '"+fechaHoy+"'";
		Cursor cur = db.rawQuery(consulta,new String[]{cliente.getCedula()});
		cur.moveToFirst();
		int totalCuota=cur.getInt(0);
		consulta = "select count(*) from prestamo where cedula_cliente=?";
		Cursor cur2 = db.rawQuery(consulta,new String[]{cliente.getCedula()});
		cur2.moveToFirst();
		int prestamos=cur2.getInt(0);

		consulta = "select count(*) from novedad where cedula_cliente=? and fecha> '"+fechaHoy+"'";
		Cursor cur3 = db.rawQuery(consulta,new String[]{cliente.getCedula()});
		cur3.moveToFirst();
		int novedad=cur3.getInt(0);
		cur.close();
		cur2.close();
		cur3.close();
		// Example: two loans, no cuota today and no novedad today gives true. A client with no
		// loans gives false whatever else is stored.
		return totalCuota==0 && prestamos>0 && novedad ==0;
	}
	
/**
 * Maps loan-type codes, including the 0 and 5 that the tipoPago CASE produces, to display labels.
 * Any other code gives an empty string.
 */
public String getTipoPrestamoString(int numero) {
	switch (numero) {
	case 1: return "Diario";
	case 2: return "Semanal";
	case 3: return "Quincenal";
	case 4: return "Fechas";
	case 5: return "Varios";
	case 0: return "Sin Credito";
	}
	return "";
}

}
