/*
 * Keeps a collector's working data in a local SQLite database and fills it from a SOAP web
 * service. traerDatosServidor opens one transaction and calls one fetch method per entity. Each
 * fetch sends a request, turns the reply's child objects into entity lists through a convertir*
 * method, and writes them with an insert method here or in ClienteBO and PrestamoBO. All of them
 * use the same database handle, so one failed fetch rolls the whole download back. The request,
 * envelope, reply and comentarioPrestamo fields are shared and overwritten by each call. The
 * remaining methods read local totals, configuration flags and pending rows for upload, and define
 * the schema.
 */
package com.BO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garlefen.Novedad;
import com.entidades.Abono;
import com.entidades.Cliente;
import com.entidades.Cobro;
import com.entidades.Configuracion;
import com.entidades.Cuota;
import com.entidades.Gasto;
import com.entidades.Posicion;
import com.entidades.Prestamo;
import com.entidades.Recargo;
import com.entidades.ReporteLiquidadaCobro;
import com.entidades.Telefonica;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves both as the SQLiteOpenHelper for the app database and as the SOAP client. Every local
 * read or write goes through getWritableDatabase or getReadableDatabase, which create or upgrade
 * the schema on first use through onCreate or onUpgrade.
 */
public class CobradorBO extends SQLiteOpenHelper{
	/**
	 * Namespace of every request; it is also the start of the SOAP action string passed to each
	 * transporte.call.
	 */
	private static final String NAMESPACE = "http://webservices.evvavo.com/";
	/**
	 * Endpoint shared by every HttpTransportSE built in this class.
	 */
	private static final String URL = com.util.Constantes.URL_WS; //IP, URL y path

	/**
	 * Both helpers are built anew inside each fetch that needs one, so no state from an earlier
	 * call is carried over through them.
	 */
	ClienteBO clienteBO;
	PrestamoBO prestamoBO;
	/**
	 * request, envelope and resultRequestSoap are replaced by every web service call in this
	 * class. A reply must be turned into local objects before the next call starts, because the
	 * fields are not kept per call and instances are not meant to run two calls at once.
	 */
	private SoapObject request = null;  
	private SoapSerializationEnvelope envelope = null;
	private SoapObject resultRequestSoap = null;
	Context contexto;
	/**
	 * Written by convertirStringCuotasAObjetos with the free text left after the cuota breakdown,
	 * then read by insertarListaPrestamo for the same loan. The two calls must stay next to each
	 * other in that order, or a loan would be stored with another loan's comment.
	 */
	String comentarioPrestamo="";
	
	/**
	 * Opens the helper on baseprestamos.db with schema version 19. Raising that number makes the
	 * helper call onUpgrade on next open, which drops and recreates every table and so discards
	 * all local data.
	 */
	public CobradorBO(Context contexto){
		//version de la base de datos 
		super(contexto, "baseprestamos.db", null, 19);
		this.contexto=contexto;
	}
	/**
	 * Empties the local tables but leaves cobro, so the list of cobros survives a reset. The first
	 * group of deletes runs outside the try, so a failure there reaches the caller. In the guarded
	 * group the first failing delete is logged and the rest of that group is skipped. telefonica
	 * and modificacionclientecoord are not cleared, and no transaction is used, so each delete
	 * commits on its own.
	 */
	public void borrarDatosSinCobros(){
		SQLiteDatabase base = this.getWritableDatabase();
		base.delete("cliente", null, null);
		base.delete("cuota", null, null);
		base.delete("empleado", null, null);
		base.delete("gasto", null, null);
		base.delete("modificacioncliente", null, null);
		base.delete("prestamo", null, null);
		base.delete("solicitud_prestamo", null, null);
		base.delete("reportecobro", null, null);
		base.delete("seq", null, null);
		try{
		base.delete("posicion", null, null);
		base.delete("abono", null, null);
		base.delete("recargo", null, null);
		base.delete("novedad", null, null);
		base.delete("configuracion", null, null);
		}catch(Exception e){
			Log.e("error en borrarDatosSinCobros", e.getMessage()+" -o");
			e.printStackTrace();
		}
	}
	/**
	 * Same as borrarDatosSinCobros but also clears cobro. It runs without a transaction, so a
	 * failure part way leaves the earlier tables already emptied.
	 */
	public void borrarDatos(){
		SQLiteDatabase base = this.getWritableDatabase();
		base.delete("cliente", null, null);
		base.delete("cobro", null, null);
		base.delete("cuota", null, null);
		base.delete("empleado", null, null);
		base.delete("gasto", null, null);
		base.delete("modificacioncliente", null, null);
		base.delete("prestamo", null, null);
		base.delete("solicitud_prestamo", null, null);
		base.delete("reportecobro", null, null);
		base.delete("seq", null, null);
		try{
		base.delete("posicion", null, null);
		base.delete("abono", null, null);
		base.delete("recargo", null, null);
		base.delete("novedad", null, null);
		base.delete("configuracion", null, null);
		}catch(Exception e){
			Log.e("Error en borrarDatos", e.getMessage()+" -o");
			e.printStackTrace();
		}
	}

	/**
	 * Same clearing as borrarDatos, but on a database handle given by the caller, so the deletes
	 * join any transaction the caller already opened and no helper database is opened here.
	 */
	public void borrarDatos(SQLiteDatabase base){
		base.delete("cliente", null, null);
		base.delete("cobro", null, null);
		base.delete("cuota", null, null);
		base.delete("empleado", null, null);
		base.delete("gasto", null, null);
		base.delete("modificacioncliente", null, null);
		base.delete("prestamo", null, null);
		base.delete("solicitud_prestamo", null, null);
		base.delete("reportecobro", null, null);
		base.delete("seq", null, null);
		try{
		base.delete("novedad", null, null);
		base.delete("posicion", null, null);
		base.delete("abono", null, null);
		base.delete("recargo", null, null);
		base.delete("configuracion", null, null);
		}catch(Exception e){
			Log.e("Error en borrar Datos", e.getMessage()+" -o");
			e.printStackTrace();
		}
	}

	
	/**
	 * Downloads the whole working set for one cobro inside a single transaction. Every fetch
	 * writes through base, so if any fetch other than configuracion returns false, the method
	 * returns before setTransactionSuccessful and the finally's endTransaction rolls back every
	 * row inserted so far. The fetches are blocking network calls made one after another, so
	 * Android requires this to run off the main thread.
	 */
	public boolean traerDatosServidor(String idCobro, Context contexto) {
		SQLiteDatabase base = this.getWritableDatabase();
		try{
			//Abro el intercambio
			base.beginTransaction();
			boolean clientes = traerClientes(idCobro, contexto, base);
			boolean prestamos = traerPrestamos(idCobro, contexto, base);
			boolean gastos = traerGastos(idCobro, contexto, base);
			boolean reporte = traerReporteCobro(idCobro, contexto, base);
			boolean secuencias = traerSecuencias(idCobro, contexto, base);
			boolean abonos = traerAbonos(idCobro, contexto, base);
			boolean recargos = traerRecargos(idCobro, contexto, base);
			boolean novedades = traerNovedades(idCobro, contexto, base);
			traerConfiguracion(idCobro, contexto, base);//el resultado de las configuraciones no se valida
			// Any false leaves the transaction unmarked. The return still passes through finally,
			// so the rollback is done before the caller sees false.
			if (!clientes || !prestamos || !gastos || !reporte || !secuencias
					|| !abonos || !recargos || !novedades) {
				return false;
			}
			base.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			Log.e("error al traer los datos del servidor", e.getMessage()+" -o");
			return false;
		}finally{
			base.endTransaction();
		}
		return true;
	}
	
	//metodo par traer los clientes cuando se inicia la app 
	public boolean traerClientes(String idCobro, Context contexto, SQLiteDatabase base) {
		request = new SoapObject(NAMESPACE, "ListarClientesCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			// The action string joins the namespace, the method name and the cobro id. Every call
			// in this class builds its action the same way.
			transporte.call(NAMESPACE+"ListarClientesCobro: " + idCobro, envelope);
			// bodyIn is the parsed reply body. Its children are the records the convertir methods
			// walk one by one.
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Cliente> clientes = convertirResutAListCliente(resultRequestSoap);//lista de clientes del servidor 
			clienteBO = new ClienteBO(contexto);
			clienteBO.insertarListaClientes(clientes, base);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			Log.e("error trayendo los clientes", e.getMessage()+" -o");
			return false;
		}
	}
	
	/**
	 * Turns each child of the reply into a Cliente. The optional text fields come back as
	 * anyType{} when the service sends them empty, so they are mapped to empty strings; cedula,
	 * nombre, telefono and the coordinates are kept as their toString text. estado uses
	 * Boolean.valueOf, so any text other than true, ignoring case, becomes false. color must parse
	 * as an int, or the whole conversion throws and the client fetch fails.
	 */
	public List<Cliente> convertirResutAListCliente(SoapObject respuesta){
		List<Cliente> clientes = new ArrayList<Cliente>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			String cedula = soap.getProperty("cedula").toString();
			String nombre = soap.getProperty("nombre").toString();
			String apellido = soap.getProperty("apellido").toString();
			String telefono = soap.getProperty("telefono").toString();
			String direccion = soap.getProperty("direccion").toString();
			String negocio = soap.getProperty("nombreNegocio").toString();
			String latitud = soap.getProperty("latitud").toString();
			String longitud = soap.getProperty("longitud").toString();
			boolean estado = Boolean.valueOf(soap.getProperty("estado").toString());
			int color = Integer.parseInt(soap.getProperty("color").toString());
			String nombreFiador = soap.getProperty("nombreFiador").toString();
			String telefonoFiador = soap.getProperty("telefonoFiador").toString();
			String direccionFiador = soap.getProperty("direccionFiador").toString();
			apellido = apellido.equals("anyType{}") ? "" : apellido;
			direccion = direccion.equals("anyType{}") ? "" : direccion;
			negocio = negocio.equals("anyType{}") ? "" : negocio;
			nombreFiador = nombreFiador.equals("anyType{}") ? "" : nombreFiador;
			telefonoFiador = telefonoFiador.equals("anyType{}") ? "" : telefonoFiador;
			direccionFiador = direccionFiador.equals("anyType{}") ? "" : direccionFiador;
			Cliente c1 = new Cliente(cedula, nombre, apellido, telefono, direccion,
					negocio, latitud, longitud, estado, color, 
					nombreFiador, telefonoFiador, direccionFiador);
			// cupo is optional in the reply. When it is absent the Cliente keeps whatever cupo its
			// constructor set.
			if (soap.hasProperty("cupo")) 
				c1.setCupo(Double.parseDouble(soap.getProperty("cupo").toString()));
			clientes.add(c1);
		}
		return clientes;
	}

	/**
	 * Fetches the configuration rows and stores them through ClienteBO on base. traerDatosServidor
	 * ignores this result, so a failure here only leaves configuracion empty, and the
	 * getConfiguracion* readers then return their defaults.
	 */
	public boolean traerConfiguracion(String idCobro, Context contexto, SQLiteDatabase base) {
		request = new SoapObject(NAMESPACE, "ListarConfiguraciones");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ListarConfiguraciones: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Configuracion> configuraciones = convertirResultAListConfiguracion(resultRequestSoap);
			clienteBO = new ClienteBO(contexto);
			clienteBO.insertarListaConfiguracion(configuraciones, base);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			Log.e("error al traer las configuraciones del WS", e.getMessage()+" -o");
			return false;
		}
	}


	/**
	 * Fetches the cobro's novedades and stores them through ClienteBO inside the caller's
	 * transaction.
	 */
	public boolean traerNovedades(String idCobro, Context contexto, SQLiteDatabase base) {
		request = new SoapObject(NAMESPACE, "ListarNovedadesCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ListarNovedadesCobro: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Novedad> novedades = convertirResultAListNovedad(resultRequestSoap);
			clienteBO = new ClienteBO(contexto);
			clienteBO.insertarListaNovedades(novedades, base);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			Log.e("error al traer las novedades del WS", e.getMessage()+" -o");
			return false;
		}
	}
	
	/**
	 * Fetches the surcharges of the cobro's loans and stores them through PrestamoBO on base.
	 */
	public boolean traerRecargos(String idCobro, Context contexto, SQLiteDatabase base) {
		request = new SoapObject(NAMESPACE, "ListarRecargosCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ListarRecargosCobro: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Recargo> recargos = convertirResultAListRecargo(resultRequestSoap);
			prestamoBO = new PrestamoBO(contexto);
			prestamoBO.insertarListaRecargos(recargos, base);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			Log.e("error al traer los recargos del WS", e.getMessage()+" -o");
			return false;
		}
	}
	
	
	/**
	 * Fetches the abonos of the cobro's loans and stores them through PrestamoBO on base.
	 */
	public boolean traerAbonos(String idCobro, Context contexto, SQLiteDatabase base) {
		request = new SoapObject(NAMESPACE, "ListarAbonosCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ListarAbonosCobro: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Abono> abonos = convertirResultAListAbono(resultRequestSoap);
			prestamoBO = new PrestamoBO(contexto);
			prestamoBO.insertarListaAbonos(abonos, base);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			Log.e("error al traer los abonos del WS", e.getMessage()+" -o");
			return false;
		}
	}
	
	/**
	 * Fetches cuotas and stores them with insertarListaCuotasInicio. traerDatosServidor does not
	 * call it; during that sync the cuota rows are built from each loan's comment inside
	 * insertarListaPrestamo.
	 */
	public boolean traerCuotas(String idCobro, Context contexto, SQLiteDatabase base) {
		request = new SoapObject(NAMESPACE, "ListarCuotasCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ListarCuotasCobro: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Cuota> cuotas = convertirResutAListCuota(resultRequestSoap);
			prestamoBO = new PrestamoBO(contexto);
			prestamoBO.insertarListaCuotasInicio(cuotas, base);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			Log.e("error al traer las cuotas del WS", e.getMessage()+" -o");
			return false;
		}
	}

	
	/**
	 * Each child supplies an integer idConfiguracion and a text valor. The value stays text here
	 * and is converted by the getConfiguracion* readers when read.
	 */
	public List<Configuracion> convertirResultAListConfiguracion(SoapObject respuesta){
		List<Configuracion> configuraciones = new ArrayList<Configuracion>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			int id = Integer.parseInt(soap.getProperty("idConfiguracion").toString());
			String valor = soap.getProperty("valor").toString();
			Configuracion cf = new Configuracion(id, valor);
			configuraciones.add(cf);
		}
		return configuraciones;
	}
	
	/**
	 * Reads the novedad id, the nested cliente's cedula and the date; the other Novedad fields are
	 * passed as null. A date that cannot be parsed is only logged and leaves the date null, and
	 * the novedad is still added.
	 */
	public List<Novedad> convertirResultAListNovedad(SoapObject respuesta){
		List<Novedad> novedades = new ArrayList<Novedad>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			int id = Integer.parseInt(soap.getProperty("idNovedadpk").toString());
			String cedulaCliente = ((SoapObject) soap.getProperty("cliente")).getProperty("cedula").toString();
			String fecha = soap.getProperty("fecha").toString();
			// DateFormat.parse(String) reads from the start of the text and ignores anything after
			// the seconds. Trailing text such as fractional seconds or a zone therefore does not
			// cause a failure, but a value that does not begin with this pattern does.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fechaFormateada = null;
			try {
				fechaFormateada = format.parse(fecha);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en convertirResultAListNovedad", e.getMessage()+" -0");
			}
			Novedad nv = new Novedad(id, cedulaCliente, fechaFormateada, 
					null, null, null);
			novedades.add(nv);
		}
		return novedades;
	}
	
	/**
	 * Builds Recargo objects. The loan id comes from the nested prestamo object, and valor and
	 * numeroRecargo must parse as numbers or the whole fetch fails.
	 */
	public List<Recargo> convertirResultAListRecargo(SoapObject respuesta){
		List<Recargo> recargos = new ArrayList<Recargo>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			int id = Integer.parseInt(soap.getProperty("idRecargo").toString());
			SoapObject prestamoSoap = (SoapObject) soap.getProperty("prestamo");
			String idPrestamo = prestamoSoap.getProperty("idPrestamo").toString();
			String fecha = soap.getProperty("fecha").toString();
			Double valor = Double.parseDouble(soap.getProperty("valor").toString());
			int numero = Integer.parseInt(soap.getProperty("numeroRecargo").toString());
			// The flag is 1 when the reply carries a liquidada element at all, whatever its
			// content, and 0 only when the element is absent.
			int liquidada = soap.hasProperty("liquidada")?1:0;//traer el estado de la liquidada
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fechaFormateada = null;
			try {
				fechaFormateada = format.parse(fecha);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en convertirResultAListAbono", e.getMessage()+" -0");
			}
			
			Recargo recargo = new Recargo(id, numero, fechaFormateada, valor, null, idPrestamo, liquidada);
			recargos.add(recargo);
		}
		return recargos;
	}
	
	/**
	 * Builds Abono objects the same way as recargos. The constructor receives the text "0" for two
	 * fields the reply does not carry.
	 */
	public List<Abono> convertirResultAListAbono(SoapObject respuesta){
		List<Abono> abonos = new ArrayList<Abono>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			int id = Integer.parseInt(soap.getProperty("idAbonopk").toString());
			SoapObject prestamoSoap = (SoapObject) soap.getProperty("prestamo");
			String idPrestamo = prestamoSoap.getProperty("idPrestamo").toString();
			String fecha = soap.getProperty("fecha").toString();
			Double valor = Double.parseDouble(soap.getProperty("valor").toString());
			int numero = Integer.parseInt(soap.getProperty("numeroAbono").toString());
			// Same presence rule as for recargos: 1 if any liquidada element is present, else 0.
			int liquidada = soap.hasProperty("liquidada")?1:0;//traer el estado de la liquidada
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fechaFormateada = null;
			try {
				fechaFormateada = format.parse(fecha);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en convertirResultAListAbono", e.getMessage()+" -0");
			}
			Abono abono = new Abono(id, idPrestamo,fechaFormateada, 
					valor, "0", "0", liquidada, numero);
			abonos.add(abono);
		}
		return abonos;
	}

	/**
	 * Builds Cuota objects. valor is read from the nested prestamo's valorCuota, so every cuota of
	 * one loan gets that loan's per-cuota value rather than an amount of its own. comentario and
	 * the coordinates are kept as their toString text.
	 */
	public List<Cuota> convertirResutAListCuota(SoapObject respuesta){
		List<Cuota> cuotas = new ArrayList<Cuota>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			String id = soap.getProperty("idCuota").toString();
			String idPrestamo = 
					((SoapObject) soap.getProperty("prestamo")).getProperty("idPrestamo").toString();
			int numero = Integer.parseInt(soap.getProperty("numeroCuota").toString());
			String fecha = soap.getProperty("fecha").toString();
			double valor = 
					Double.parseDouble(
					((SoapObject) soap.getProperty("prestamo")).getProperty("valorCuota").toString());
			String comentario = soap.getProperty("comentario").toString();
			String latitud = soap.getProperty("latitud").toString();
			String longitud = soap.getProperty("longitud").toString();
			int liquidada = soap.hasProperty("liquidada")?1:0;//traer el estado de la liquidada
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fechaFormateada = null;
			try {
				
				fechaFormateada = format.parse(fecha);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en convertirResutAListCuota", e.getMessage()+" -0");
			}
			Cuota cuota = new Cuota(id,idPrestamo,numero,
					fechaFormateada,valor,comentario,liquidada, latitud, longitud);
			cuotas.add(cuota);
		}
		return cuotas;
	}
	
	
	
	/**
	 * Fetches the loans and inserts them through insertarListaPrestamo, which also writes the
	 * cuotas decoded from each loan's comment, all on the caller's database.
	 */
	public boolean traerPrestamos(String idCobro, Context contexto, SQLiteDatabase db) {
		request = new SoapObject(NAMESPACE, "ListarPrestamosCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ListarPrestamosCobro: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			insertarListaPrestamo(convertirResultAListPrestamo(resultRequestSoap), db);
			return true;
		}catch(Exception e){
			Log.e("error al traer los prestamos", e.getMessage()+" -o");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Converts each loan element. idCobro is read from the cliente's nested cobro object, so a
	 * reply whose cliente lacks a cobro throws and fails the whole loan fetch.
	 */
	public List<Prestamo> convertirResultAListPrestamo(SoapObject respuesta){
		List<Prestamo> prestamos = new ArrayList<Prestamo>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			String id = soap.getProperty("idPrestamo").toString();
			String idCobro = ((SoapObject)( 
					(SoapObject)soap.getProperty("cliente") )
					.getProperty("cobro") )
					.getProperty("idCobropk").toString();
			String cedulaCliente = ( (SoapObject) soap.getProperty("cliente") ).getProperty("cedula").toString();
			String fecha = soap.getProperty("fecha").toString();
			double valorPrestado = Double.parseDouble(soap.getProperty("valorPrestado").toString());
			double interes = Double.parseDouble(soap.getProperty("interes").toString());
			double deuda = Double.parseDouble(soap.getProperty("deuda").toString());
			double abono = Double.parseDouble(soap.getProperty("abono").toString());
			int numeroCuotas = Integer.parseInt(soap.getProperty("numeroCuotas").toString());
			String comentario = soap.getProperty("comentario").toString();
			int tipoPrestamo = Integer.parseInt(soap.getProperty("tipoPrestamo").toString());
			// The next-payment dates are optional. An absent element leaves the string empty, and
			// the parse step below then turns it into null.
			String fechaProximoPago="";
			if (soap.hasProperty("fechaProximoPago")){
				fechaProximoPago = soap.getProperty("fechaProximoPago").toString();
			}
			String fechaProximoPagoFijo="";
			if (soap.hasProperty("fechaProximoPagoFijo")){
				fechaProximoPagoFijo = soap.getProperty("fechaProximoPagoFijo").toString();
			}
			//gestionar idLiquidada
			String idLiquidada=null;
			try{
				SoapObject so =	((SoapObject) soap.getProperty("liquidada"));
				idLiquidada = so.getProperty("idLiquidadaPk").toString(); 
			}catch(Exception e){
				Log.e("error en convertirResultAListPrestamo", e.getMessage()+" -o");
				e.printStackTrace();
			}
			//convertir datos no libres en prestamo
			double totalPagado = Double.parseDouble(soap.getProperty("valorPagar").toString())-deuda;
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fechaFormateada = null;
			Date fechaProximoPagoF=null;
			Date fechaProximoPagoFijoF=null;
			// The three parses share one try, so if fecha fails, both next-payment dates are
			// skipped and stay null too.
			try {
				fechaFormateada = format.parse(fecha);
				// An empty string skips parsing and gives null, the same as an absent element.
				fechaProximoPagoF = !fechaProximoPago.equals("")? (format.parse(fechaProximoPago)):null;
				fechaProximoPagoFijoF = !fechaProximoPagoFijo.equals("")? (format.parse(fechaProximoPagoFijo)): null;
				
			} catch (ParseException e) {
				Log.e("error en convertirResutAListCuota", e.getMessage()+" -0");
				e.printStackTrace();
			}
			Prestamo p = new Prestamo(id,idCobro,cedulaCliente,
					fechaFormateada,valorPrestado,interes,numeroCuotas,totalPagado,deuda,abono,comentario, idLiquidada, tipoPrestamo,fechaProximoPagoF, fechaProximoPagoFijoF);
			prestamos.add(p);
		}
		return prestamos;
	}
	
	
	

	/**
	 * ObtenerSecuencias answers with a single primitive instead of an object list, so getResponse
	 * is read and parsed as an int. That number is written as a new seq row; a non-numeric reply
	 * throws and returns false.
	 */
	public boolean traerSecuencias(String idCobro, Context contexto, SQLiteDatabase db) {
		request = new SoapObject(NAMESPACE, "ObtenerSecuencias");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ObtenerSecuencias: " + idCobro, envelope);
			SoapPrimitive soapPrimitive = (SoapPrimitive)envelope.getResponse();
			insertarSequencias(Integer.parseInt(soapPrimitive.toString()), db);
			return true;
		}catch(Exception e){
			Log.e("Error al traer la sequencia", e.getMessage()+" -o");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Fetches the cash report and stores it as a row in reportecobro. An empty reply still
	 * produces a zero report dated now, through convertirResultAListReporte.
	 */
	public boolean traerReporteCobro(String idCobro, Context contexto, SQLiteDatabase db) {
		request = new SoapObject(NAMESPACE, "ObtenerReporteCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ObtenerReporteCobro: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			insertarReporte(convertirResultAListReporte(resultRequestSoap), db);
			return true;
		}catch(Exception e){
			Log.e("Error al traer el reporte", e.getMessage()+" -o");
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Asks the service for the same report for display only; nothing is written locally. It
	 * returns null on any failure, so callers must check for it.
	 */
	public ReporteLiquidadaCobro verInformacionCobroServidor(String idCobro) {
		request = new SoapObject(NAMESPACE, "ObtenerReporteCobro");
		request.addProperty("idCobroPK", idCobro);

		//Declaracion del envelope de tipo soapserilize con la versio de soap
		//con su tipo de objeto
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		//asignacion de objeto a traves del envelope
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL); //con la url de la conexion

		try {
			//transporte de conexion
			transporte.call(NAMESPACE+"ObtenerReporteCobroServidor: " + idCobro, envelope);
			// Capturamos la respuesta  a la peticion   a traves del objeto bodyIn
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			return convertirResultAListReporte(resultRequestSoap);
		} catch (Exception e) {
			Log.e("Error al traer el reporte sincronizado", e.getMessage()+" -o");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the server's current cash as a primitive number. It returns null, not zero, when the
	 * call or the parse fails.
	 */
	public Double verCajaDeServidor(String idCobro) {
		request = new SoapObject(NAMESPACE, "ObtenerCajaServidor");
		request.addProperty("idCobroPK", idCobro);

		//Declaracion del envelope de tipo soapserilize con la versio de soap
		//con su tipo de objeto
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		//asignacion de objeto a traves del envelope
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL); //con la url de la conexion

		try {
			//transporte de conexion
			transporte.call(NAMESPACE+"ObtenerCajaServidor: " + idCobro, envelope);
			// Capturamos la respuesta a la peticion como valor primitivo
			SoapPrimitive soapPrimitive = (SoapPrimitive)envelope.getResponse();
			return Double.parseDouble(soapPrimitive.toString());
		} catch (Exception e) {
			Log.e("Error al traer la caja del servidor", e.getMessage()+" -o");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends both the cobro id and the client's cedula and returns the available credit from the
	 * server. On any failure it returns 0.0, which a caller cannot tell apart from a real zero.
	 */
	public double verCupoDisponibleClienteServidor(String idCobro, String cedulaCliente) {
		request = new SoapObject(NAMESPACE, "ObtenerCupoDisponibleCliente");
		request.addProperty("idCobroPK", idCobro);
		request.addProperty("cedulaCliente", cedulaCliente);
		//Declaracion del envelope de tipo soapserilize con la versio de soap
		//con su tipo de objeto
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		//asignacion de objeto a traves del envelope
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL); //con la url de la conexion

		try {
			//transporte de conexion
			transporte.call(NAMESPACE+"ObtenerCupoDisponibleCliente: " + idCobro, envelope);
			// Capturamos la respuesta a la peticion como valor primitivo
			SoapPrimitive soapPrimitive = (SoapPrimitive)envelope.getResponse();
			return Double.parseDouble(soapPrimitive.toString());
		} catch (Exception e) {
			Log.e("Error al traer el cupo disponible", e.getMessage()+" -o");
			e.printStackTrace();
		}
		return 0.0;
	}

	
	
	/**
	 * Fetches the cobro's expenses and inserts them locally, each marked as already synchronized.
	 */
	public boolean traerGastos(String idCobro, Context contexto, SQLiteDatabase db) {
		request = new SoapObject(NAMESPACE, "ListarGastosCobro");
		request.addProperty("idCobroPK", idCobro);
		envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE transporte = new HttpTransportSE(URL);
		try{
			transporte.call(NAMESPACE+"ListarGastosCobro: " + idCobro, envelope);
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			 List<Gasto> gastos = convertirResultAListGasto(resultRequestSoap);
			 insertarListaGastos(gastos, db);
			 return true;
		}catch(Exception e){
			Log.e("Error al traer los gastos", e.getMessage()+" -o");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Uses only the first child of the reply as the report; any further children are ignored. When
	 * the reply has no children, a report with the current time and all totals at zero is returned
	 * instead, so this method does not return null.
	 */
	public ReporteLiquidadaCobro convertirResultAListReporte(SoapObject respuesta){
		ReporteLiquidadaCobro reporte;
		if (respuesta.getPropertyCount()>0) {
			SoapObject soap = (SoapObject) respuesta.getProperty(0);//parseo aun obj para leer sus propiedades
			//propiedades
			String fecha="";
			// A missing fecha leaves the empty string, which fails to parse and leaves the report
			// date null.
			if (soap.getProperty("fecha")!=null) {
				fecha = soap.getProperty("fecha").toString();
			}
			double ultimaCaja =  Double.parseDouble(soap.getProperty("ultimaCaja").toString());
			double totalCobrado = Double.parseDouble(soap.getProperty("totalCobrado").toString());
			double totalPrestado = Double.parseDouble(soap.getProperty("totalPrestado").toString());
			double gastos = Double.parseDouble(soap.getProperty("gastos").toString());
			double cajaActual = Double.parseDouble(soap.getProperty("cajaActual").toString());
			double cobradoDia = Double.parseDouble(soap.getProperty("cobradoDia").toString());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fechaFinal=null;
			try {
				fechaFinal = format.parse(fecha);
			} catch (ParseException e) {
				Log.e("Error al traer el reporte de la liquidada", e.getMessage()+" -o");
				e.printStackTrace();
			}
			reporte = new ReporteLiquidadaCobro(fechaFinal, ultimaCaja, totalCobrado, totalPrestado, gastos, cajaActual);
			// cobradoDia is not a constructor argument, so it is set afterwards. Only the first
			// branch sets it.
			reporte.setCobradoDia(cobradoDia);
		}else{
			reporte = new ReporteLiquidadaCobro(new Date(), 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		return reporte;
	}
	
	
	/**
	 * Expenses from the service are built with sincronizado 1, since they already exist on the
	 * server. A date that fails to parse stays null.
	 */
	public List<Gasto> convertirResultAListGasto(SoapObject respuesta){
		List<Gasto> gastos = new ArrayList<Gasto>();
		for(int c=0; c<respuesta.getPropertyCount(); c++){//recorro el arraysoap
			SoapObject soap = (SoapObject) respuesta.getProperty(c);//parseo aun obj para leer sus propiedades
			//propiedades
			String id = soap.getProperty("idgasto").toString();
			String descripcion = soap.getProperty("descripcion").toString();
			double valor =  Double.parseDouble(soap.getProperty("valor").toString());
			String fecha = soap.getProperty("fecha").toString();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fechaFinal=null;
			try {
				fechaFinal = format.parse(fecha);
			} catch (ParseException e) {
				Log.e("Error al convertir los gastos", e.getMessage()+" -o");
				e.printStackTrace();
			}
			Gasto g = new Gasto(id, descripcion, valor, fechaFinal,1);
			
			gastos.add(g);
		}
		return gastos;
	}
	
	/**
	 * Metodo que cuando la sincronizacion se efectuo se debe actualizar el campo
	 * sincronizado del gasto
	 * @param g
	 */
	public void setGastoSincronizado(Gasto g){
		SQLiteDatabase base = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sincronizado", 1);
		// Matches on the local expense id, which is joined straight into the where clause. Other
		// columns are left as they are.
		base.update("gasto", cv, "id="+g.getId(), null);
	}
	/**
	 * Positions are not flagged but deleted once sent. listarPosiciones therefore only returns
	 * positions still waiting to be sent.
	 */
	public void setPosicionSincronizado(Posicion p){
		SQLiteDatabase base = getWritableDatabase();
		base.delete("posicion", "idposicion="+p.getIdPosicion(), null);
	}
	/**
	 * Telefonicas are also deleted after sending instead of being flagged, so listarTelefonicas
	 * returns only pending ones.
	 */
	public void setTelefonicaSincronizado(Telefonica t){
		SQLiteDatabase base = getWritableDatabase();
		base.delete("telefonica", "idtelefonica="+t.getId(), null);
	}

	
	
	/**
	 * Metodo que trae el total cobrado de la liquidada (abonos y cuotas con estado 0)
	 * @return double
	 */
	public double getTotalCobradoLiq(){
		// Each sum runs as its own query. A table with no estado '0' rows adds 0 to the total.
		return getSumaAbonosLiquidada()+getSumaCuotasLiq();
	}
	
	/**
	 * Metodo que trae el total cobrado del dia (abonos y cuotas con fecha de hoy)
	 * @return double
	 */
	public double getTotalCobradoDia(){
		return getSumaAbonosDia()+getSumaCuotasDia();
	}
	
	/**
	 * Metodo que trae solo los abonos cobrados para la liquidadas
	 * @return double
	 */
	public double getSumaAbonosLiquidada(){
		// abono.estado has integer affinity, so SQLite compares the text '0' as the number 0. The
		// query works whether the value was stored as text or as an integer.
		String consulta = "select sum(valor) from abono where estado='0'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		// A sum over no rows still returns one row holding NULL, so moveToFirst succeeds, and
		// getDouble reads the NULL as 0.
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}
	/**
	 * Metodo que trae solo las cuotas pagas para las liquidadas
	 * @return
	 */
	public double getSumaCuotasLiq(){
		String consulta = "select sum(valor) from cuota where estado='0'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}
	/**
	 * Compares date(fecha) with today's date from the device clock, formatted as yyyy-MM-dd.
	 * Stored dates come from dateToString, so date() strips the time part: a row at 15:30 today
	 * matches, and one at 23:59 yesterday does not.
	 */
	public double getSumaAbonosDia(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String fechaActual = sdf.format(new Date());
		String consulta = "select sum(valor) from abono where date(fecha)='"+fechaActual+"'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}
	/**
	 * Metodo que trae solo las cuotas pagas para las del dia
	 * @return
	 */
	public double getSumaCuotasDia(){
		// Same day filter as getSumaAbonosDia, over cuota values.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String fechaActual = sdf.format(new Date());
		String consulta = "select sum(valor) from cuota where date(fecha)='"+fechaActual+"'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}
	
	/**
	 * Returns every expense with its stored sync flag. The date is read with the pattern
	 * dateToString writes; a row whose date fails to parse keeps a null date and is still listed.
	 */
	public List<Gasto> listarGastos(){
		String[] campos = {"id","descripcion","valor","fecha", "sincronizado"};
		List<Gasto> gastos = new ArrayList<Gasto>();
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.query("gasto", campos, "1=1", null, null, null, null);
		while(c.moveToNext()){
			String id = c.getString(0);
			String descripcion = c.getString(1);
			double valor = c.getDouble(2);
			Date fecha=null;
			try {
				fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(3));
			} catch (ParseException e) {
				Log.e("error al listar los gastos", e.getMessage()+" -o");
				e.printStackTrace();
			}
			int sincronizado = c.getInt(4);
			Gasto g = new Gasto(id, descripcion, valor, fecha, sincronizado);
			gastos.add(g);
		}
		
		c.close();
		return gastos;
	}
	/**
	 * cedula_cliente is read with getInt although the column is text, so SQLite converts it, and
	 * text that is not a number reads as 0. A date that fails to parse is only logged and leaves
	 * hora null.
	 */
	public List<Telefonica> listarTelefonicas() {
		String[] campos = {"idtelefonica","cedula_cliente","fecha", "detalle", "tipo"};
		List<Telefonica> telefonicas = new ArrayList<Telefonica>();
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.query("telefonica", campos, null, null, null, null, null);
		while(c.moveToNext()){
			int id = c.getInt(0);
			int cedulaCliente = c.getInt(1);
			Date hora = null;
			try {
				hora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(2));
			} catch (ParseException e) {
				Log.e("error al listar las telefonicas", e.getMessage()+" -o");
			}
			String detalle = c.getString(3);
			int tipo = c.getInt(4);
			Telefonica t = new Telefonica(id, cedulaCliente, hora, detalle, tipo);
			telefonicas.add(t);
		}
		c.close();
		return telefonicas;
	}
	
	/**
	 * Returns all stored positions. Rows are deleted once sent, so these are the ones still
	 * pending.
	 */
	public List<Posicion> listarPosiciones(){
		String[] campos = {"idposicion","latitud","longitud"};
		List<Posicion> posiciones = new ArrayList<Posicion>();
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.query("posicion", campos, null, null,null, null, null);
		while(c.moveToNext()){
			int idPosicion = c.getInt(0);
			String latitud = c.getString(1);
			String longitud = c.getString(2);
			Posicion p = new Posicion(idPosicion, latitud, longitud);
			posiciones.add(p);
		}
		c.close();
		return posiciones;
	}
	
	/**
	 * Returns only expenses with sincronizado 0. Unlike listarGastos, an unreadable date falls
	 * back to the current time instead of null, and the flag is set to 0 without reading the
	 * column.
	 */
	public List<Gasto> listarGastosNoSincronizados(){
		String[] campos = {"id","descripcion","valor","fecha", "sincronizado"};
		List<Gasto> gastos = new ArrayList<Gasto>();
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.query("gasto", campos, "sincronizado=0", null, null, null, null);
		while(c.moveToNext()){
			String id = c.getString(0);
			String descripcion = c.getString(1);
			double valor = c.getDouble(2);
			Date fecha = new Date();
			try {
				fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(3));
			} catch (ParseException e) {
				Log.e("error en listarGastosNoSincronizados", e.getMessage()+" -o");
				e.printStackTrace();
			}
			int sincronizado = 0;
			Gasto g = new Gasto(id, descripcion, valor, fecha, sincronizado);
			gastos.add(g);
		}
		
		c.close();
		return gastos;
	}

	/**
	 * Writes each loan and then its cuotas. convertirStringCuotasAObjetos must run before the row
	 * is built: it decodes the cuota list and also leaves the loan's own free text in
	 * comentarioPrestamo, and that text is what goes into the comentario column.
	 * SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so a duplicate loan id
	 * is skipped and the rest go on.
	 */
	public void insertarListaPrestamo(List<Prestamo> prestamos, SQLiteDatabase base){
		for(int c=0; c<prestamos.size(); c++){
			ContentValues cv = new ContentValues();
			Prestamo p = prestamos.get(c);
			//trabajar el comentario
			List<Cuota> cuotas = convertirStringCuotasAObjetos(p.getComentario());
			cv.put("id", p.getId());
			cv.put("idCobro", p.getId_cobro());
			cv.put("cedula_cliente", p.getCedulaCliente());
			cv.put("fecha",dateToString(p.getFecha()));
			cv.put("valor_prestado", p.getValor_prestado());
			cv.put("interes", p.getInteres());
			cv.put("numero_cuotas", p.getNumero_cuotas());
			cv.put("total_pagado", p.getTotal_pagado());
			cv.put("deuda", p.getDeuda());
			cv.put("abono", p.getAbono());
			// Holds the text left by the decode for this loan, not the raw comment sent by the
			// service.
			cv.put("comentario", comentarioPrestamo);
			cv.put("sincronizado", 1);
			cv.put("liquidada", p.getIdLiquidada());
			cv.put("tipoPrestamo", p.getTipoPrestamo());
			if (p.getFechaProximoPago()!=null) 
				cv.put("fecha_proximo_pago", dateToString(p.getFechaProximoPago()));
			if (p.getFechaProximoPagoFijo()!=null) 
				cv.put("fecha_proximo_pago_fijo", dateToString(p.getFechaProximoPagoFijo()));
			base.insert("prestamo", null, cv);
			//generar las cuotas
				double valorCuota = 
						((p.getValor_prestado()+(p.getValor_prestado()*p.getInteres()/100))/p.getNumero_cuotas());
				// Every cuota gets the same value, the loan plus its interest divided by the
				// number of cuotas. For example, 1000 lent at 20 with 24 cuotas gives (1000 + 200)
				// / 24 = 50.
				for(int a=0; a<cuotas.size();a++){
					ContentValues cv1 = new ContentValues();
					Cuota c1 = cuotas.get(a);
					cv1.put("idcuota", c1.getId());
					cv1.put("idprestamo", p.getId());
					cv1.put("numero_cuota", c1.getNumeroCuota());
					cv1.put("fecha", dateToString(c1.getFecha()));
					cv1.put("valor", valorCuota);
					// estado comes from the decode: 1 for the first pagas cuotas and 0 for the
					// rest.
					cv1.put("estado", c1.getEstado());
					cv1.put("sincronizado", 1);//sincronizado
					base.insert("cuota", null, cv1);
				}
		}
	
	}

	/**
	 * Metodo que convierte desglose de cuotas hehos string a objetos cuotas
	 * que pueden incluirse en la DB
	 * @param comentario - parametro string con el desgloce de cuotas y el comentario
	 * @return List<Cuota>
	 */
	public List<Cuota> convertirStringCuotasAObjetos(String comentario){
			// Dates inside the loan comment use a two-digit year, unlike the service and database
			// patterns.
			SimpleDateFormat sdf= new SimpleDateFormat("yy-MM-dd");
			List<Cuota> cuotas= new ArrayList<Cuota>();
			// A loan comment has the form cuotas&pagas&text. cuotas is a ;-separated list of
			// yy-MM-dd=count groups, pagas is how many of the expanded cuotas are paid, and a
			// comment starting with &0& carries no cuotas. Example: D1=2;D2=1&2&nota, with D1 and
			// D2 being dates, gives three cuotas, two dated D1 and one D2, numbered 1 to 3. The
			// first two get estado 1 and the third 0, and nota becomes the loan comment.
			StringTokenizer st = new StringTokenizer(comentario);
			String pagas="";
			String realComentario="";
			//TODO VALIDAR TODOS LOS ESCENARIOS POSIBLES
			if (!comentario.startsWith("&0&")) {//quiere decir que si tiene cuotas o deuda
				//realizando los split del comentario
				String strCuotas = st.nextToken("&");
				// The earlier nextToken("&") switched the delimiters to &, so this reads the paid
				// count. Consecutive & count as one, and a comment with no second section makes
				// this throw, which fails the loan fetch.
				pagas = st.nextToken();
				realComentario = st.hasMoreTokens()? st.nextToken() : "";
				StringTokenizer st1 = new StringTokenizer(strCuotas);
				//desgloce de cuotas
				while (st1.hasMoreTokens()) {
					// Each ;-separated group is date=count and expands into count cuotas with that
					// date. The first nextToken(";") switches st1 to ; as its delimiter.
					String grupoCuotas = st1.nextToken(";");
					StringTokenizer st2 = new StringTokenizer(grupoCuotas);
					String fecha = st2.nextToken("=");
					// A count that is not a number throws NumberFormatException out of this
					// method, failing the loan fetch.
					final int cantidad = Integer.parseInt(st2.nextToken());
					for(int c=0; c<cantidad; c++){
						Cuota cp = new Cuota();
						try {
							// An unparseable date is only logged; the cuota is still added without
							// a date.
							cp.setFecha(sdf.parse(fecha));
						} catch (ParseException e) {
							Log.e("error en convertirStringCuotasAObjetos", e.getMessage()+" -o");
							e.printStackTrace();
						}
						cuotas.add(cp);
					}
				}
				// Marks the first npagas cuotas, in list order, as paid (1) and the rest 0, and
				// numbers all of them from 1. If pagas is larger than the count, every cuota is
				// marked 1.
				int npagas = Integer.parseInt(pagas);
				for(int c=0; c<cuotas.size(); c++){
					if (c<npagas) {
						cuotas.get(c).setEstado(1);
					}else{
						cuotas.get(c).setEstado(0);
					}
					cuotas.get(c).setNumeroCuota(c+1);
				}
			}else if(comentario.equals("&0&0")){
				// &0&0 keeps 0 as the comment text. A bare &0& leaves the comment empty, and
				// anything else after &0& is kept as it is.
				realComentario="0";
			}else if(!comentario.equals("&0&")){
				realComentario = comentario.substring("&0&".length());
			}
			// Written on every call, including the cases with no cuotas, so a loan never inherits
			// the previous loan's text.
			comentarioPrestamo = realComentario;
			return cuotas;
	}
	
	/**
	 * Inserts service expenses on the caller's database, each stored as synchronized.
	 */
	public void insertarListaGastos(List<Gasto> gastos, SQLiteDatabase base){
		for(int g = 0; g<gastos.size(); g++){
			ContentValues cv =  new ContentValues();
			Gasto g1 = gastos.get(g);
			cv.put("id", g1.getId());
			cv.put("descripcion",g1.getDescripcion());
			cv.put("valor", g1.getValor());
			cv.put("fecha", dateToString(g1.getFecha()));
			cv.put("sincronizado", 1);
			base.insert("gasto", null, cv);
		}
	}
	
	/**
	 * Writes one reportecobro row from the report. cobradoDia has no column in the table and is
	 * not stored.
	 */
	public void insertarReporte(ReporteLiquidadaCobro reporte, SQLiteDatabase base){
		
		ContentValues cv = new ContentValues();
		cv.put("fecha", dateToString(reporte.getFecha()));
		cv.put("ultimacaja", reporte.getUltimaCaja());
		cv.put("totalcobrado", reporte.getTotalCobrado());
		cv.put("totalprestado", reporte.getTotalPrestado());
		cv.put("cajaactual", reporte.getCajaActual());
		cv.put("gastos", reporte.getGastos());
		base.insert("reportecobro", null, cv);
	}

	
	/**
	 * Stores the number returned by the service as a new row in seq.
	 */
	public void insertarSequencias(int seq, SQLiteDatabase base){
		
		ContentValues cv = new ContentValues();
		cv.put("prestamo", seq);
		base.insert("seq", null, cv);
	}

	/**
	 * Metodo para agregar la lista de cobros en la base de datos luego de traerla del servidor
	 * @param cobros
	 */
	public void insertarListaCobros(List<Cobro> cobros){
		SQLiteDatabase base = this.getWritableDatabase();
		try{
			// The delete and the inserts run in one transaction, so a failure part way through
			// rolls back and keeps the previous cobros instead of leaving a partial list.
			base.beginTransaction();
			base.delete("cobro", null, null);
			for(int c=0; c<cobros.size(); c++){
				ContentValues cv = new ContentValues();
				Cobro c1 = cobros.get(c);
				cv.put("id", c1.getId());
				cv.put("nombre", c1.getNombre());
				cv.put("interes", c1.getInteres());
				cv.put("cuotas", c1.getCuotas());
				cv.put("moneda", c1.getMoneda());
				base.insert("cobro", null,cv);
			}
			
			base.setTransactionSuccessful();
		}catch(Exception e){
			//para monitoreo
			Log.e("Error al inseterta la lista de cobros", e.getMessage()+" -o");
			e.printStackTrace();
		}finally{
			base.endTransaction();
		}
	}

	/**
	 * Estimates today's collection by adding one cuota's worth, the total to pay divided by the
	 * number of cuotas, for every loan not created today whose payments so far are below the
	 * amount due plus surcharges. Example: 1000 at 20 over 24 cuotas, with 600 paid and no
	 * surcharge, adds 1200 / 24 = 50. With the weekly setting on, only loans whose next payment
	 * date is today or unset are counted.
	 */
	public double getEstimadoCobrar(){
		SQLiteDatabase base = getWritableDatabase();
		String query = "";
		Cursor c = null;
		// pagado uses correlated subqueries, so it is not inflated by the left join with recargo,
		// which can repeat a loan once per surcharge. group by p.id folds those rows back into
		// one, while sum(r.valor) adds up the surcharges.
		if( getConfiguracionActivarPagoSemanal()==0 )
			query = "select sum(pagar/numero_cuotas) from ("
					+ "select valor_prestado+valor_prestado*interes/100 as pagar, numero_cuotas, "
					+ "coalesce((select sum(a.valor) from abono a where a.idprestamo=p.id), 0)"
					+ "+coalesce((select sum(c.valor) from cuota c where c.idprestamo=p.id), 0) as pagado, "
					+ "coalesce(sum(r.valor), 0) as recargo, fecha_proximo_pago "
					+ "from prestamo p left join recargo r on p.id=r.idprestamo where date(p.fecha)!=date('now', 'localtime') group by p.id"
					+ ") where pagado<pagar+recargo;";
		else
			query = "select sum(pagar/numero_cuotas) from ("
					+ "select valor_prestado+valor_prestado*interes/100 as pagar, numero_cuotas, "
					+ "coalesce((select sum(a.valor) from abono a where a.idprestamo=p.id), 0)"
					+ "+coalesce((select sum(c.valor) from cuota c where c.idprestamo=p.id), 0) as pagado, "
					+ "coalesce(sum(r.valor), 0) as recargo, fecha_proximo_pago "
					+ "from prestamo p left join recargo r on p.id=r.idprestamo where date(p.fecha)!=date('now', 'localtime') "
					+ "and ((date(p.fecha_proximo_pago)=date('now', 'localtime')) or (p.fecha_proximo_pago is null)) group by p.id"
					+ ") where pagado<pagar+recargo;";
		c=base.rawQuery(query, null);
		c.moveToFirst();
		// A sum over no matching loans is NULL and is read as 0.
		double cobrarHoy = c.getDouble(0);
		c.close();
		return cobrarHoy;
	}
	
	/**
	 * Builds the text "N cliente(s) visitado(s) de M". N counts distinct clients with at least one
	 * cuota or abono dated today. M counts distinct clients with debt left; in weekly mode M is
	 * narrowed to loans whose next payment date is today or earlier, or tipoPrestamo 1 with no
	 * date. Example: 3 clients paid today out of 10 owing gives "3 cliente(s) visitado(s) de 10".
	 */
	public  String getCantidadClientesConPagos(){
		SQLiteDatabase base = getWritableDatabase();
		Cursor c;
		Cursor c2;
		String consulta = null;
		// Both branches use the same visited query; only the total query differs.
		if( getConfiguracionActivarPagoSemanal()==0 ){
			consulta = "select count(*) from (select c.cedula from cliente c join prestamo p on "
					+ "c.cedula=p.cedula_cliente where "
					+ "((select count(c.idcuota) from cuota c where c.idprestamo=p.id and date(c.fecha)=date('now', 'localtime'))+"
					+ "(select count(a.idabono) from abono a where a.idprestamo=p.id and date(a.fecha)=date('now', 'localtime')))>0 group by c.cedula);";
			c = base.rawQuery(consulta, null);
			consulta="select count(cedula) from (select c.cedula from cliente c join prestamo p on "
					+ "c.cedula=p.cedula_cliente where "
					+ "p.deuda>0 group by c.cedula);";
			c2 = base.rawQuery(consulta, null);
		}else{
			consulta = "select count(*) from (select c.cedula from cliente c join prestamo p on "
					+ "c.cedula=p.cedula_cliente where "
					+ "((select count(c.idcuota) from cuota c where c.idprestamo=p.id and date(c.fecha)=date('now', 'localtime'))+"
					+ "(select count(a.idabono) from abono a where a.idprestamo=p.id and date(a.fecha)=date('now', 'localtime')))>0 group by c.cedula);";
			c = base.rawQuery(consulta, null);
			consulta="select count(cedula) from (select c.cedula from cliente c join prestamo p on "
					+ "c.cedula=p.cedula_cliente where "
					+ "(date(p.fecha_proximo_pago)<=date('now', 'localtime') or (p.tipoPrestamo=1 and p.fecha_proximo_pago is null))"
					+ " and p.deuda>0 group by c.cedula);";
			c2 = base.rawQuery(consulta, null);
		}
		c2.moveToFirst();
		final int total = c2.getInt(0);
		c2.close();
		c.moveToFirst();
		final int pagados = c.getInt(0);
		c.close();
		//formando la frase
		return pagados+" cliente(s) visitado(s) de "+total;
	}
	
	/**
	 * Metodo que agregar una posicion de coordenadas de donde uno se encuentre
	 * @param p
	 */
	public void agregarPosicion(Posicion p){
		SQLiteDatabase base = this.getWritableDatabase();
		try{
			ContentValues cv = new ContentValues();
			cv.put("latitud", p.getLatitud());
			cv.put("longitud", p.getLongitud());
			base.insert("posicion", null, cv);
		}catch(Exception e){
			Log.e("Error al agregar la posicion", e.getMessage()+" -o");
			e.printStackTrace();
		}finally{
			// Closes the helper's shared database. Later callers get it reopened by
			// getWritableDatabase.
			base.close();
			
		}
	}

	/**
	 * Inserts one telefonica in its own transaction. A failure is logged and rolled back, and
	 * nothing is reported to the caller.
	 */
	public void agregarTelefonica(Telefonica t, Context contexto){
		SQLiteDatabase base = this.getWritableDatabase();
		try{
			base.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("cedula_cliente", t.getCedulaCliente());
			cv.put("fecha", dateToString(t.getHora()));
			cv.put("detalle", t.getDetalle());
			cv.put("tipo", t.getTipo());
			base.insert("telefonica", null, cv);
			base.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("Error al agregar telefonica", e.getMessage()+" -o");
			e.printStackTrace();
		}finally{
			base.endTransaction();
		}
	}
	
	/**
	 * Saves an expense and, in the same transaction, moves its amount from caja to gastos in the
	 * local report. Example: report gastos 200 and cajaactual 5000 with a new expense of 50 gives
	 * gastos 250 and cajaactual 4950. If reportecobro has no row, buscarReporte returns null, the
	 * update throws, and the expense insert is rolled back too.
	 */
	public void agregarGasto(Gasto g, Context contexto){
		SQLiteDatabase base = this.getWritableDatabase();
		//el gasto y la actualizacion del reporte van en la misma transaccion
		try{
			base.beginTransaction();
			
			ContentValues cv = new ContentValues();
			cv.put("descripcion", g.getDescripcion());
			cv.put("valor", g.getValor());
			cv.put("fecha", dateToString(g.getFecha()));
			cv.put("sincronizado", g.getSincronizado());
			base.insert("gasto", null, cv);
			ReporteLiquidadaCobro rl = buscarReporte(base);
			ContentValues cv2 = new ContentValues();
			cv2.put("gastos", rl.getGastos()+g.getValor());
			cv2.put("cajaactual", rl.getCajaActual()-g.getValor());
			// The 1=1 filter writes the same values into every row of reportecobro.
			base.update("reportecobro", cv2, "1=1", null);
			base.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("Error al agregar el gasto", e.getMessage()+" -o");
			e.printStackTrace();		
		}finally{
			base.endTransaction();
		}
	}
	
	/**
	 * Pattern for every date written to SQLite in this class and expected by the local readers;
	 * SQLite's date() reads this form in the queries above.
	 */
	public String dateToString(Date fecha){
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formato.format(fecha);
	}
	/**
	 * Metodo que busca el reporte de la caja
	 * @return reporte
	 */
	public ReporteLiquidadaCobro buscarReporte(SQLiteDatabase base){
		ReporteLiquidadaCobro rc = null;
		String [] columnas  = {"fecha","ultimacaja","totalcobrado","totalprestado","gastos","cajaactual"};
		Cursor c = base.query("reportecobro", columnas, "1=1", null, null, null, null);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fecha = null;
		while(c.moveToNext()){
			try {
				fecha = format.parse(c.getString(0));
			} catch (ParseException e) {
				Log.e("Error al traer el ReporteLiquidada", e.getMessage()+" -o");
				e.printStackTrace();
			}
			double ultimacaja = c.getDouble(1);
			double totalcobrado = c.getDouble(2);
			double totalprestado = c.getDouble(3);
			double gastos = c.getDouble(4);
			double cajaactual = c.getDouble(5);
			rc = new ReporteLiquidadaCobro( fecha, ultimacaja,
					totalcobrado, totalprestado, gastos, cajaactual);
		}
		c.close();
		return rc;
	}
	/**
	 * Metodo que busca el reporte de la caja
	 * @return reporte
	 */
	public ReporteLiquidadaCobro buscarReporte(){
		SQLiteDatabase base = getWritableDatabase();
		ReporteLiquidadaCobro rc = null;
		String [] columnas  = {"fecha","ultimacaja","totalcobrado","totalprestado","gastos","cajaactual"};
		
		Cursor c = base.query("reportecobro", columnas, "1=1", null, null, null, null);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fecha = null;
		while(c.moveToNext()){
			try {
				fecha = format.parse(c.getString(0));
			} catch (ParseException e) {
				Log.e("Error", e.getMessage()+" -o");
				e.printStackTrace();
			}
			double ultimacaja = c.getDouble(1);
			double totalcobrado = c.getDouble(2);
			double totalprestado = c.getDouble(3);
			double gastos = c.getDouble(4);
			double cajaactual = c.getDouble(5);
			rc = new ReporteLiquidadaCobro( fecha, ultimacaja,
					totalcobrado, totalprestado, gastos, cajaactual);
		}
		c.close();
		return rc;
	}
	
	/**
	 * Reads every stored cobro through the readable database, with interes and cuotas taken as
	 * ints.
	 */
	public ArrayList<Cobro> listarCobro(){
		ArrayList<Cobro> cobros = new ArrayList<Cobro>();
		String columnas [] = {"id","nombre","interes","cuotas", "moneda"};
		Cursor c = getReadableDatabase().query("cobro", columnas, "1=1", null, null, null, null);
		
		while(c.moveToNext()){
			String id = c.getString(0);
			String nombre = c.getString(1);
			int interes = c.getInt(2);
			int cuotas = c.getInt(3);
			String moneda = c.getString(4);
			Cobro cb = new Cobro(id, nombre, interes, cuotas, moneda);
			cobros.add(cb);
		}
		c.close();
		return cobros;
	}
	
	/**
	 * Each getConfiguracion* method reads the valor of one configuracion row by its id and returns
	 * a fixed default when the row is absent. The finally closes the cursor even on the early
	 * return. valor is stored as text, and getInt relies on SQLite converting it, so non-numeric
	 * text reads as 0.
	 */
	public int getConfiguracionMostrarUltimaLiquidada(){
		String consulta = "select valor from configuracion where id='2'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 1;//si no hay dato devolver SI
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionMostrarInfoSincronizada(){
		String consulta = "select valor from configuracion where id='14'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionAprobarPrestamo(){
		String consulta = "select valor from configuracion where id='6'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	public int getConfiguracionMostrarCaja(){
		String consulta = "select valor from configuracion where id='3'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 1;//si no hay dato devolver SI
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	/**
	 * Unlike the other readers, any exception while opening or querying, not only a missing row,
	 * also yields 1. The cursor is closed only if the query got as far as creating it.
	 */
	public int getConfiguracionGPSAltaPresicion(){
		String consulta = "select valor from configuracion where id='21'";
		Cursor c = null;
		try{
			c = getWritableDatabase().rawQuery(consulta, null);
			c.moveToFirst();
			if (c.getCount()==0) {
				return 1;//si no hay dato devolver SI
			}
			return c.getInt(0);
		}catch(Exception r){
			return 1;
		}finally{
			if (c!=null) {
				c.close();
			}
		}
	}
	
	public int getConfiguracionMostrarCobradoLiquidada(){
		String consulta = "select valor from configuracion where id='4'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 1;//si no hay dato devolver SI
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	/**
	 * Also gates getConfiguracionMostrarCupo and getConfiguracionCupoSincronizado, which return 0
	 * whenever this is 0.
	 */
	public int getConfiguracionActivarCupo(){
		String consulta = "select valor from configuracion where id='23'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	public int getConfiguracionBloquearCambioDeInteres(){
		String consulta = "select valor from configuracion where id='26'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionCuotasConsideradasAtrazo(){
		String consulta = "select valor from configuracion where id='11'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	/**
	 * Reads valor as a double, so a decimal stored as text keeps its fraction.
	 */
	public double getConfiguracionCupoDefecto(){
		String consulta = "select valor from configuracion where id='24'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getDouble(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionMostrarCupo(){
		// When the cupo feature is off, row 25 is not read at all.
		if( getConfiguracionActivarCupo()==0 )return 0;
		String consulta = "select valor from configuracion where id='25'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionCupoSincronizado(){
		// When the cupo feature is off, row 27 is not read at all.
		if( getConfiguracionActivarCupo()==0 )return 0;
		String consulta = "select valor from configuracion where id='27'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionActivarRecargo(){
		String consulta = "select valor from configuracion where id='28'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	/**
	 * getEstimadoCobrar and getCantidadClientesConPagos check this value for 0 to choose their
	 * daily or weekly queries.
	 */
	public int getConfiguracionActivarPagoSemanal(){
		String consulta = "select valor from configuracion where id='13'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionActivarMensajesWhatsApp(){
		String consulta = "select valor from configuracion where id='30'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionColorAutomaticoAtrasados(){
		String consulta = "select valor from configuracion where id='31'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	/**
	 * Returns the stored text as it is, with no check of its format.
	 */
	public String getConfiguracionColorAtrasados(){
		String consulta = "select valor from configuracion where id='32'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return "ffdbdb";//si no hay dato devolver el color por defecto
			}
			return c.getString(0);
		}finally{
			c.close();
		}
	}

	/**
	 * Like getConfiguracionColorAtrasados, returns the stored text unchecked, falling back to its
	 * own default text.
	 */
	public String getConfiguracionColorVencidos(){
		String consulta = "select valor from configuracion where id='34'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return "d1d1d1";//si no hay dato devolver el color por defecto
			}
			return c.getString(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionColorAutomaticoVencidos(){
		String consulta = "select valor from configuracion where id='33'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionActivarRutaManual(){
		String consulta = "select valor from configuracion where id='29'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver 0
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionMostrarCobradoDia(){
		String consulta = "select valor from configuracion where id='5'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 1;//si no hay dato devolver SI
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	public int getConfiguracionMostrarPrestado(){
		String consulta = "select valor from configuracion where id='15'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 1;//si no hay dato devolver SI
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionMostrarCantidadClientesVisitados(){
		String consulta = "select valor from configuracion where id='35'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionBloquearFechasAtrasadas(){
		String consulta = "select valor from configuracion where id='19'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	public int getConfiguracionCalcularInteres(){
		String consulta = "select valor from configuracion where id='18'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	public int getConfiguracionBloquearCreditosClientes(){
		String consulta = "select valor from configuracion where id='7'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	public int getConfiguracionCompartirColores(){
		String consulta = "select valor from configuracion where id='8'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}
	
	public int getConfiguracionFiador(){
		String consulta = "select valor from configuracion where id='17'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	public int getConfiguracionAprobarReprogramacionPago(){
		String consulta = "select valor from configuracion where id='22'";
		SQLiteDatabase base = getWritableDatabase();
		Cursor c = base.rawQuery(consulta, null);
		c.moveToFirst();
		try{
			if (c.getCount()==0) {
				return 0;//si no hay dato devolver NO
			}
			return c.getInt(0);
		}finally{
			c.close();
		}
	}

	/**
	 * Creates every table on first open. These statements must stay the same as the ones in
	 * onUpgrade, which rebuilds the schema from its own copy; a column added only here would be
	 * missing after an upgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase base) {
		//crear todas las tablas que seran usadas en esta base de datos
		base.execSQL("CREATE TABLE IF NOT EXISTS cliente ("
				+ "cedula INTEGER NOT NULL PRIMARY KEY, nombre VARCHAR(50), "
				+ "apellido VARCHAR(50), telefono VARCHAR(50), direccion VARCHAR(100), "
				+ "negocio VARCHAR(50), latitud VARCHAR(50), longitud VARCHAR(50), "
				+ "sincronizado INT DEFAULT (0), fecha DATETIME, orden INT, "
				+ "estado boolean, color INT, nombre_fiador VARCHAR(500), "
				+ "telefono_fiador VARCHAR(100), direccion_fiador VARCHAR(100), cupo DOUBLE"
				+ ");");
		// cobro has no primary key; duplicates are avoided only because insertarListaCobros clears
		// the table before inserting.
		base.execSQL("CREATE TABLE IF NOT EXISTS cobro (id VARCHAR(50) NOT NULL, nombre VARCHAR(50), "
				+ "interes INT, cuotas INT,  moneda VARCHAR(50)"
				+ ");");
		// idcuota is an INTEGER PRIMARY KEY, so a row inserted without an id gets one assigned by
		// SQLite. estado has text affinity, so its values are stored and compared as text.
		base.execSQL("CREATE TABLE IF NOT EXISTS cuota (idcuota INTEGER NOT NULL PRIMARY KEY, idprestamo VARCHAR(50),"
				+ " numero_cuota INT, fecha DATETIME, valor DOUBLE, "
				+ " comentario VARCHAR(250), estado VARCHAR, sincronizado INT DEFAULT (0), latitud VARCHAR(50), longitud VARCHAR(50)"
				+ ");");
		// estado defaults to 0, so abonos inserted without it count toward getSumaAbonosLiquidada.
		base.execSQL("CREATE TABLE IF NOT EXISTS abono (idabono INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, idprestamo VARCHAR(50),"
				+ "fecha DATETIME, valor DOUBLE, sincronizado INT DEFAULT (0), latitud VARCHAR(50), longitud VARCHAR(50), estado INT DEFAULT(0) , numero_abono INT);");
		base.execSQL("CREATE TABLE IF NOT EXISTS recargo (idrecargo INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, numerorecargo INT,"
				+"fecha DATETIME, valor DOUBLE, sincronizado INT DEFAULT (0), detalle VARCHAR(50), estado INT DEFAULT(0), idprestamo VARCHAR(50));");
		base.execSQL("CREATE TABLE IF NOT EXISTS empleado (idEmpleado INTEGER NOT NULL, "
				+ "nombre VARCHAR(50), apellido VARCHAR(50), telefono VARCHAR(50),"
				+ "usuario VARCHAR(50), password VARCHAR(50), id_administrador VARCHAR(50), id_tipoempleado INT);");
		base.execSQL("CREATE TABLE IF NOT EXISTS gasto (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " 
				+"descripcion VARCHAR(250), valor DOUBLE, fecha DATETIME, sincronizado INT DEFAULT (0)"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS modificacioncliente (id INTEGER NOT NULL PRIMARY KEY, "
				+ "cedula VARCHAR(50), nombre VARCHAR(50), apellido VARCHAR(50), telefono VARCHAR(50), "
				+ "direccion VARCHAR(100), negocio VARCHAR(50), latitud VARCHAR(250), longitud VARCHAR(250)"
				+ ", nombre_fiador VARCHAR(500), telefono_fiador VARCHAR(50), direccion_fiador VARCHAR(100)"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS modificacionclientecoord (id INTEGER NOT NULL PRIMARY KEY, "
				+ "cedula VARCHAR(50), nombre VARCHAR(50), apellido VARCHAR(50), telefono VARCHAR(50), "
				+ "direccion VARCHAR(100), negocio VARCHAR(50), latitud VARCHAR(250), longitud VARCHAR(250)"
				+ ", nombre_fiador VARCHAR(500), telefono_fiador VARCHAR(50), direccion_fiador VARCHAR(100)"
				+ ");");
		// id is the integer key of a loan. Inserting an id that already exists fails for that row
		// only, because insert returns -1 instead of throwing.
		base.execSQL("CREATE TABLE IF NOT EXISTS prestamo (id INTEGER NOT NULL PRIMARY KEY, idCobro VARCHAR(50),"
				+ " cedula_cliente VARCHAR(50), fecha DATETIME, fecha_real DATETIME, valor_prestado DOUBLE, interes DOUBLE,"
				+ " numero_cuotas INTEGER, total_pagado DOUBLE, deuda DOUBLE, abono DOUBLE, "
				+ "comentario VARCHAR(250), sincronizado INT DEFAULT (0), liquidada VARCHAR(50), tipoPrestamo INTEGER, "
				+ "fecha_proximo_pago DATETIME, "
				+ "fecha_proximo_pago_fijo DATETIME"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS solicitud_prestamo (id INTEGER NOT NULL PRIMARY KEY, idCobro VARCHAR(50),"
				+ " cedula_cliente VARCHAR(50), fecha DATETIME, valor_prestado DOUBLE, interes DOUBLE,"
				+ " numero_cuotas INTEGER, total_pagado DOUBLE, deuda DOUBLE, abono DOUBLE, "
				+ "comentario VARCHAR(250), sincronizado INT DEFAULT (0), liquidada VARCHAR(50), tipoPrestamo INTEGER, "
				+ "fecha_proximo_pago DATETIME, "
				+ "fecha_proximo_pago_fijo DATETIME"
				+ ");");
		// reportecobro has no key; agregarGasto updates all of its rows and buscarReporte keeps
		// the last row it reads.
		base.execSQL("CREATE TABLE IF NOT EXISTS reportecobro (fecha DATETIME, ultimacaja DOUBLE, totalcobrado DOUBLE,"
				+ " totalprestado DOUBLE, gastos DOUBLE, cajaactual DOUBLE)");
		// seq holds the number returned by ObtenerSecuencias in its single column.
		base.execSQL("CREATE TABLE IF NOT EXISTS seq (prestamo INTEGER);");
		base.execSQL("CREATE TABLE IF NOT EXISTS novedad (idnovedad "
				+ "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, cedula_cliente VARCHAR(50), "
				+ "fecha DATATIME, motivo VARCHAR(100), sincronizado INT DEFAULT (0), latitud VARCHAR(50), longitud VARCHAR(50));");
		base.execSQL("CREATE TABLE IF NOT EXISTS posicion (idposicion INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, latitud VARCHAR(50), longitud VARCHAR(50));");
		base.execSQL("CREATE TABLE IF NOT EXISTS telefonica (idtelefonica INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, cedula_cliente VARCHAR(50), "
				+ "fecha DATETIME, detalle VARCHAR(250), tipo INT)");
		// id is the key that the getConfiguracion* methods look up, one row per setting.
		base.execSQL("CREATE TABLE IF NOT EXISTS configuracion (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, valor VARCHAR(50))");
	}

	/**
	 * On a version increase every listed table is dropped, so all local data is discarded, rows
	 * not yet sent included, and the schema is recreated empty. The next sync from the server must
	 * refill it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase base, int oldVersion, int newVersion) {
		// The tables are dropped on this open database, so the statements below make them anew.
		for (String tabla : new String[]{"cliente", "cobro", "cuota", "abono", "recargo", "empleado", "gasto", "modificacioncliente",
				"modificacionclientecoord", "prestamo", "solicitud_prestamo", "reportecobro", "seq", "novedad", "posicion", "telefonica", "configuracion"})
			base.execSQL("DROP TABLE IF EXISTS " + tabla);
		base.execSQL("CREATE TABLE IF NOT EXISTS cliente (cedula INTEGER NOT NULL PRIMARY KEY, nombre VARCHAR(50), "
				+ "apellido VARCHAR(50), telefono VARCHAR(50), direccion VARCHAR(100), "
				+ "negocio VARCHAR(50), latitud VARCHAR(50), longitud VARCHAR(50), "
				+ "sincronizado INT DEFAULT (0), fecha DATETIME, orden INT, "
				+ "estado boolean, color INT, nombre_fiador VARCHAR(500), "
				+ "telefono_fiador VARCHAR(100), direccion_fiador VARCHAR(100), cupo DOUBLE"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS cobro (id VARCHAR(50) NOT NULL, nombre VARCHAR(50), "
				+ "interes INT, cuotas INT,  moneda VARCHAR(50)"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS cuota (idcuota INTEGER NOT NULL PRIMARY KEY, idprestamo VARCHAR(50),"
				+ " numero_cuota INT, fecha DATETIME, valor DOUBLE, "
				+ " comentario VARCHAR(250), estado VARCHAR, sincronizado INT DEFAULT (0), latitud VARCHAR(50), longitud VARCHAR(50)"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS abono (idabono INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, idprestamo VARCHAR(50),"
				+ "fecha DATETIME, valor DOUBLE, sincronizado INT DEFAULT (0), latitud VARCHAR(50), longitud VARCHAR(50), estado INT DEFAULT(0), numero_abono INT);");
		base.execSQL("CREATE TABLE IF NOT EXISTS recargo (idrecargo INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, numerorecargo INT,"
				+"fecha DATETIME, valor DOUBLE, sincronizado INT DEFAULT (0), detalle VARCHAR(50), estado INT DEFAULT(0), idprestamo VARCHAR(50));");
		base.execSQL("CREATE TABLE IF NOT EXISTS empleado (idEmpleado INTEGER NOT NULL, "
				+ "nombre VARCHAR(50), apellido VARCHAR(50), telefono VARCHAR(50),"
				+ "usuario VARCHAR(50), password VARCHAR(50), id_administrador VARCHAR(50), id_tipoempleado INT);");
		base.execSQL("CREATE TABLE IF NOT EXISTS gasto (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " 
				+"descripcion VARCHAR(250), valor DOUBLE, fecha DATETIME, sincronizado INT DEFAULT (0)"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS modificacioncliente (id INTEGER NOT NULL PRIMARY KEY, "
				+ "cedula VARCHAR(50), nombre VARCHAR(50), apellido VARCHAR(50), telefono VARCHAR(50), "
				+ "direccion VARCHAR(100), negocio VARCHAR(50), latitud VARCHAR(250), longitud VARCHAR(250)"
				+ ", nombre_fiador VARCHAR(500), telefono_fiador VARCHAR(50), direccion_fiador VARCHAR(100)"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS modificacionclientecoord (id INTEGER NOT NULL PRIMARY KEY, "
				+ "cedula VARCHAR(50), nombre VARCHAR(50), apellido VARCHAR(50), telefono VARCHAR(50), "
				+ "direccion VARCHAR(100), negocio VARCHAR(50), latitud VARCHAR(250), longitud VARCHAR(250)"
				+ ", nombre_fiador VARCHAR(500), telefono_fiador VARCHAR(50), direccion_fiador VARCHAR(100)"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS prestamo (id INTEGER NOT NULL PRIMARY KEY, idCobro VARCHAR(50),"
				+ " cedula_cliente VARCHAR(50), fecha DATETIME, fecha_real DATETIME, valor_prestado DOUBLE, interes DOUBLE,"
				+ " numero_cuotas INTEGER, total_pagado DOUBLE, deuda DOUBLE, abono DOUBLE, "
				+ "comentario VARCHAR(250), sincronizado INT DEFAULT (0), liquidada VARCHAR(50), tipoPrestamo INTEGER, "
				+ "fecha_proximo_pago DATETIME, "
				+ "fecha_proximo_pago_fijo DATETIME"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS solicitud_prestamo (id INTEGER NOT NULL PRIMARY KEY, idCobro VARCHAR(50),"
				+ " cedula_cliente VARCHAR(50), fecha DATETIME, valor_prestado DOUBLE, interes DOUBLE,"
				+ " numero_cuotas INTEGER, total_pagado DOUBLE, deuda DOUBLE, abono DOUBLE, "
				+ "comentario VARCHAR(250), sincronizado INT DEFAULT (0), liquidada VARCHAR(50), tipoPrestamo INTEGER, "
				+ "fecha_proximo_pago DATETIME, "
				+ "fecha_proximo_pago_fijo DATETIME"
				+ ");");
		base.execSQL("CREATE TABLE IF NOT EXISTS reportecobro (fecha DATETIME, ultimacaja DOUBLE, totalcobrado DOUBLE,"
				+ " totalprestado DOUBLE, gastos DOUBLE, cajaactual DOUBLE)");
		base.execSQL("CREATE TABLE IF NOT EXISTS seq (prestamo INTEGER);");
		// The leading tab characters are whitespace to SQLite and do not change the statement.
		base.execSQL("\tCREATE TABLE IF NOT EXISTS novedad (idnovedad "
				+ "\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, cedula_cliente VARCHAR(50), "
				+ "fecha DATATIME, motivo VARCHAR(100), sincronizado INT DEFAULT (0), latitud VARCHAR(50), longitud VARCHAR(50));");
		base.execSQL("\tCREATE TABLE IF NOT EXISTS posicion (idposicion INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, latitud VARCHAR(50), longitud VARCHAR(50));");
		base.execSQL("CREATE TABLE IF NOT EXISTS telefonica (idtelefonica INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, cedula_cliente VARCHAR(50), "
				+ "fecha DATETIME, detalle VARCHAR(250), tipo INT)");
		base.execSQL("CREATE TABLE IF NOT EXISTS configuracion (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, valor VARCHAR(50))");
	}

}
