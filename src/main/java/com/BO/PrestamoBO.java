/*
 * Stores and reads loan data in a local SQLite file on Android: loans and loan requests, paid
 * installments (cuota), partial payments (abono) and surcharges (recargo), plus running totals
 * kept in every row of the reportecobro table. Write methods open a transaction and insert rows.
 * They then reload the affected loan with buscarPrestamo and rewrite its total_pagado and deuda,
 * and move the report's caja and totals, so all of it commits or rolls back together. Dates go in
 * as yyyy-MM-dd HH:mm:ss text through dateToString and come back through SimpleDateFormat with the
 * same pattern, which lets SQL date() pick out today's rows. A sincronizado column tracks what
 * still has to be sent: the list-unsynced methods read rows with 0 and the set methods write 1.
 */
package com.BO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.entidades.Abono;
import com.entidades.Cuota;
import com.entidades.Prestamo;
import com.entidades.Recargo;
import com.entidades.ReporteLiquidadaCobro;
import com.util.Utiles;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Extends SQLiteOpenHelper to get a database handle. SQLiteOpenHelper keeps the database it opens
 * and hands the same object back on later getWritableDatabase calls, so methods that take a db
 * argument work inside the caller's open transaction.
 */
public class PrestamoBO extends SQLiteOpenHelper {
	/**
	 * Report helper built on the same context; its buscarReporte(db) reads through the handle
	 * passed in, so inside a transaction it sees the report as this transaction left it.
	 */
	CobradorBO cobradorBO;

	public PrestamoBO(Context context) {
		// Opens baseprestamos.db at version 19; since onCreate and onUpgrade below do nothing, the
		// helper itself creates and alters no tables, and every table queried in this class has to
		// be present in the file before these methods run.
		super(context, "baseprestamos.db", null, 19);
		cobradorBO = new CobradorBO(context);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// crea el prestamo, suma lo prestado a totalprestado y lo descuenta de la caja en la tabla reportecobro
	public boolean crearPrestamo(Prestamo p) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			// The id is drawn from the seq table inside this transaction, so if a later step
			// throws, the counter increment rolls back together with the loan row.
			int idPrestamo = getSecuenciaPrestamo(db);
			cv.put("id", idPrestamo);
			cv.put("idCobro", p.getId_cobro());
			cv.put("cedula_cliente", p.getCedulaCliente());
			cv.put("fecha", dateToString(p.getFecha()));
			// fecha is the date chosen by the caller; fecha_real records the moment the row is
			// saved.
			cv.put("fecha_real", dateToString(new Date()));
			cv.put("valor_prestado", p.getValor_prestado());
			cv.put("interes", p.getInteres());
			cv.put("numero_cuotas", p.getNumero_cuotas());
			cv.put("total_pagado", p.getTotal_pagado());
			cv.put("deuda", p.getDeuda());
			// A new loan starts with no pending abono; the three-argument agregarCuotas later
			// replaces this value with each new abono amount.
			cv.put("abono", 0);
			cv.put("comentario", p.getComentario());
			cv.put("tipoPrestamo", p.getTipoPrestamo());
			// The next-payment columns are only written when the date is present, because
			// dateToString would throw on null and roll the whole loan back.
			if(p.getFechaProximoPago()!=null) {
				cv.put("fecha_proximo_pago", dateToString(p.getFechaProximoPago()));
			}
			if(p.getFechaProximoPagoFijo()!=null) {
				cv.put("fecha_proximo_pago_fijo", dateToString(p.getFechaProximoPagoFijo()));
			}
			// The report is read before the insert and its totals are moved by valor_prestado:
			// totalprestado 5000 and cajaactual 2000 with a loan of 300 become 5300 and 1700.
			ReporteLiquidadaCobro rlc = cobradorBO.buscarReporte(db);
			db.insert("prestamo", null, cv);
			ContentValues contentValues = new ContentValues();
			double prestado = rlc.getTotalPrestado() + p.getValor_prestado();
			double caja = rlc.getCajaActual() - p.getValor_prestado();
			contentValues.put("totalprestado", prestado);
			contentValues.put("cajaactual", caja);
			// The 1=1 clause writes the same totals into every row of reportecobro.
			db.update("reportecobro", contentValues, "1=1", null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception lands here before setTransactionSuccessful, so endTransaction in
			// finally discards the loan row, the seq increment and the report change together, and
			// the caller gets false.
			Log.e("error al crear el prestamo", e.getMessage() + " -o");
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;

	}

	// crea un prestamo recibido por mensaje, con el id que trae y ya marcado como sincronizado
	public boolean crearPrestamoPorMensaje(Prestamo p) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			// The id carried by the Prestamo is kept instead of drawing one from seq, so the local
			// counter does not advance for loans created this way.
			cv.put("id", p.getId());
			cv.put("idCobro", p.getId_cobro());
			cv.put("cedula_cliente", p.getCedulaCliente());
			cv.put("fecha", dateToString(p.getFecha()));
			cv.put("fecha_real", dateToString(new Date()));
			cv.put("valor_prestado", p.getValor_prestado());
			cv.put("interes", p.getInteres());
			cv.put("numero_cuotas", p.getNumero_cuotas());
			cv.put("total_pagado", p.getTotal_pagado());
			cv.put("deuda", p.getDeuda());
			cv.put("abono", 0);
			cv.put("comentario", p.getComentario());
			// Stored as already synchronized, so listarPrestamosSinSincronizar, which selects
			// sincronizado=0, never returns this loan for sending.
			cv.put("sincronizado", 1);
			cv.put("tipoPrestamo", p.getTipoPrestamo());
			if(p.getFechaProximoPago()!=null) {
				cv.put("fecha_proximo_pago", dateToString(p.getFechaProximoPago()));
			}
			if(p.getFechaProximoPagoFijo()!=null) {
				cv.put("fecha_proximo_pago_fijo", dateToString(p.getFechaProximoPagoFijo()));
			}
			// The report is updated exactly as in crearPrestamo: totalprestado grows and
			// cajaactual shrinks by valor_prestado, inside the same transaction as the insert.
			ReporteLiquidadaCobro rlc = cobradorBO.buscarReporte(db);
			db.insert("prestamo", null, cv);
			ContentValues contentValues = new ContentValues();
			double prestado = rlc.getTotalPrestado() + p.getValor_prestado();
			double caja = rlc.getCajaActual() - p.getValor_prestado();
			contentValues.put("totalprestado", prestado);
			contentValues.put("cajaactual", caja);
			db.update("reportecobro", contentValues, "1=1", null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("error al crear el prestamo", e.getMessage() + " -o");
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;

	}

	// crea una solicitud de prestamo en la tabla solicitud_prestamo y no en la
	// tabla prestamo
	public boolean crearSolicitudPrestamo(Prestamo p) {

		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			// Draws from the same seq counter as crearPrestamo, so requests and loans share a
			// single run of ids and never get the same number from it.
			int idPrestamo = getSecuenciaPrestamo(db);
			cv.put("id", idPrestamo);
			cv.put("idCobro", p.getId_cobro());
			cv.put("cedula_cliente", p.getCedulaCliente());
			cv.put("fecha", dateToString(p.getFecha()));
			cv.put("valor_prestado", p.getValor_prestado());
			cv.put("interes", p.getInteres());
			cv.put("numero_cuotas", p.getNumero_cuotas());
			cv.put("total_pagado", p.getTotal_pagado());
			cv.put("deuda", p.getDeuda());
			cv.put("abono", 0);
			// Unlike the loan methods, no fecha_real is stored for a request.
			cv.put("comentario", p.getComentario());
			cv.put("tipoPrestamo", p.getTipoPrestamo());
			if(p.getFechaProximoPago()!=null) {
				cv.put("fecha_proximo_pago", dateToString(p.getFechaProximoPago()));
			}
			if(p.getFechaProximoPagoFijo()!=null) {
				cv.put("fecha_proximo_pago_fijo", dateToString(p.getFechaProximoPagoFijo()));
			}
			// Only the request row is written; neither reportecobro nor any prestamo row changes,
			// so a request moves no money.
			db.insert("solicitud_prestamo", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("error al crear el prestamo", e.getMessage() + " -o");
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;

	}

	/**
	 * Matches on idprestamo, not on the cuota's own id, so every cuota of that loan in the table
	 * is flagged at once; passing any single cuota of a loan marks all of them.
	 */
	public void setCuotasSincronizada(Cuota c) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sincronizado", 1);
		db.update("cuota", contentValues, "idprestamo=?", new String[] { String.valueOf(c.getIdPrestamo()) });

	}

	/**
	 * Flags one abono, matched by its idabono.
	 */
	public void setAbonoSincronizada(Abono a) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sincronizado", 1);
		db.update("abono", contentValues, "idabono=?", new String[] { String.valueOf(a.getIdabono()) });
	}

	public void setRecargoSincronizado(Recargo recargo) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sincronizado", 1);
		db.update("recargo", contentValues, "idrecargo=?", new String[] { String.valueOf(recargo.getIdrecargo()) });
	}

	/**
	 * Loans and requests live in separate tables, so a request has to be flagged through
	 * setSolicitudPrestamoSincronizado instead of this method.
	 */
	public void setPrestamoSincronizado(Prestamo p) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sincronizado", 1);
		db.update("prestamo", contentValues, "id=?", new String[] { String.valueOf(p.getId()) });
	}

	public void setSolicitudPrestamoSincronizado(Prestamo p) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sincronizado", 1);
		db.update("solicitud_prestamo", contentValues, "id=?", new String[] { String.valueOf(p.getId()) });
	}

	// sirve para listar las cuotas que se pagaron el dia actual
	public ArrayList<Cuota> listarCuotasPagasDia(String idPrestamo) {
		// Today's device date as yyyy-MM-dd is compared with SQL date(fecha); this matches because
		// dateToString stores yyyy-MM-dd HH:mm:ss, which date() reduces to the same form.
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
		String fechaActual = dt.format(new Date());
		ArrayList<Cuota> cuotas = new ArrayList<Cuota>();
		String[] columnas = { "idcuota", "idprestamo", "numero_cuota", "fecha", "valor", "comentario", "estado",
				"sincronizado", "latitud", "longitud" };
		Cursor cursor = getReadableDatabase().query("cuota", columnas,
				"idprestamo=? and date(fecha)=(?)", new String[] { String.valueOf(idPrestamo), fechaActual }, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// fecha is declared outside the loop: when a row's text fails to parse, the Cuota keeps
		// the previous row's date, or the time the method started for the first row.
		Date fecha = new Date();
		while (cursor.moveToNext()) {
			String idcuota = cursor.getString(0);
			String idprestamo = cursor.getString(1);
			int numero_cuota = cursor.getInt(2);
			String fechaString = cursor.getString(3);
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				Log.e("error al listar las cuotas", e.getMessage() + " -o");
				e.printStackTrace();
			}
			double valor = cursor.getDouble(4);
			String comentario = cursor.getString(5);
			int estado = cursor.getInt(6);
			String sincronizado = cursor.getString(7);
			String latitud = cursor.getString(8);
			// latitud and longitud are passed to the Cuota as the text stored in the row.
			Cuota c = new Cuota(idcuota, idprestamo, numero_cuota, fecha, valor, comentario, estado, latitud,
					cursor.getString(9));
			cuotas.add(c);
		}
		cursor.close();
		return cuotas;

	}

	// lista las cuotas cuando el prestamo es liquidada, por eso el where
	// estado=0
	public ArrayList<Cuota> listarCuotasPagasLiquidada(String idPrestamo) {
		ArrayList<Cuota> cuotas = new ArrayList<Cuota>();
		String[] columnas = { "idcuota", "idprestamo", "numero_cuota", "fecha", "valor", "comentario", "estado",
				"sincronizado", "latitud", "longitud" };
		// Same row mapping and date fallback as listarCuotasPagasDia; only the filter differs, and
		// estado=0 selects the same rows that getSumaCuotasLiquidadaPrestamo adds up.
		Cursor cursor = getReadableDatabase().query("cuota", columnas, "idprestamo=? and estado=0",
				new String[] { String.valueOf(idPrestamo) }, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fecha = new Date();

		while (cursor.moveToNext()) {
			String idcuota = cursor.getString(0);
			String idprestamo = cursor.getString(1);
			int numero_cuota = cursor.getInt(2);
			String fechaString = cursor.getString(3);
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				Log.e("error al listar las cuotas", e.getMessage() + " -o");
				e.printStackTrace();
			}
			double valor = cursor.getDouble(4);

			String comentario = cursor.getString(5);
			int estado = cursor.getInt(6);
			String sincronizado = cursor.getString(7);
			String latitud = cursor.getString(8);
			Cuota c = new Cuota(idcuota, idprestamo, numero_cuota, fecha, valor, comentario, estado, latitud,
					cursor.getString(9));
			cuotas.add(c);
		}

		cursor.close();
		return cuotas;

	}

	// lista todas las cuotas asignadas a un prestamo
	public ArrayList<Cuota> listarCuotas(String idPrestamo) {
		ArrayList<Cuota> cuotas = new ArrayList<Cuota>();
		String[] columnas = { "idcuota", "idprestamo", "numero_cuota", "fecha", "valor", "comentario", "estado",
				"sincronizado", "latitud", "longitud" };
		// No order by is given, so rows come back in SQLite's own order, not sorted by
		// numero_cuota.
		Cursor cursor = getReadableDatabase().query("cuota", columnas, "idprestamo=?",
				new String[] { String.valueOf(idPrestamo) }, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fecha = new Date();

		while (cursor.moveToNext()) {
			String idcuota = cursor.getString(0);
			String idprestamo = cursor.getString(1);
			int numero_cuota = cursor.getInt(2);
			String fechaString = cursor.getString(3);
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				Log.e("error al listar las cuotas", e.getMessage() + " -o");
				e.printStackTrace();
			}
			double valor = cursor.getDouble(4);

			String comentario = cursor.getString(5);
			int estado = cursor.getInt(6);
			String sincronizado = cursor.getString(7);
			String latitud = cursor.getString(8);
			Cuota c = new Cuota(idcuota, idprestamo, numero_cuota, fecha, valor, comentario, estado, latitud,
					cursor.getString(9));
			cuotas.add(c);
		}
		cursor.close();
		return cuotas;
	}

	// lista las cuotas que no se han sincronizado
	public ArrayList<Cuota> listarCuotasSinSincronizar() {
		ArrayList<Cuota> cuotas = new ArrayList<Cuota>();
		String[] columnas = { "idcuota", "idprestamo", "numero_cuota", "fecha", "valor", "comentario", "estado",
				"sincronizado", "latitud", "longitud" };
		// Returns unsynced cuotas of every loan; setCuotasSincronizada later flips them one loan
		// at a time.
		Cursor cursor = getReadableDatabase().query("cuota", columnas, "sincronizado=0", null, null, null, null);
		// The column order in columnas has to match the index reads below.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fecha=new Date();
		while (cursor.moveToNext()) {
			String idcuota = cursor.getString(0);
			String idprestamo = cursor.getString(1);
			int numero_cuota = cursor.getInt(2);
			try {
				fecha = s.parse(cursor.getString(3));
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarCuotasSinSincronizar", e.getMessage()+" -0");
			}
			double valor = cursor.getDouble(4);
			String comentario = cursor.getString(5);
			int estado = cursor.getInt(6);
			int sincronizado = cursor.getInt(7);
			String latitud = cursor.getString(8);
			String longitud = cursor.getString(9);
			Cuota c = new Cuota(idcuota, idprestamo, numero_cuota, fecha, valor, comentario, estado, latitud, longitud);
			cuotas.add(c);
		}
		cursor.close();
		return cuotas;
	}

	/**
	 * Yields one Cuota per loan that has unsynced cuotas, carrying the highest numero_cuota among
	 * them.
	 */
	public ArrayList<Cuota> listarCuotasGroupSinSincronizar() {
		ArrayList<Cuota> cuotas = new ArrayList<Cuota>();
		String[] columnas = { "idcuota", "idprestamo", "max(numero_cuota)", "fecha", "valor", "comentario", "estado",
				"sincronizado", "latitud", "longitud" };
		// With a single max() aggregate, SQLite takes the bare columns (idcuota, fecha, valor and
		// the rest) from the row holding the maximum, so unsynced cuotas 5, 6 and 7 of one loan
		// come back as the row of cuota 7.
		Cursor cursor = getReadableDatabase().query("cuota", columnas, "sincronizado=0", null, "idprestamo", null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fecha=new Date();
		while (cursor.moveToNext()) {
			String idcuota = cursor.getString(0);
			String idprestamo = cursor.getString(1);
			int numero_cuota = cursor.getInt(2);
			try {
				fecha = s.parse(cursor.getString(3));
			} catch (ParseException e) {
				Log.e("error en listarCuotasGroup", e.getMessage()+" -0");
				e.printStackTrace();
			}
			double valor = cursor.getDouble(4);
			String comentario = cursor.getString(5);
			int estado = cursor.getInt(6);
			int sincronizado = cursor.getInt(7);
			String latitud = cursor.getString(8);
			String longitud = cursor.getString(9);
			Cuota c = new Cuota(idcuota, idprestamo, numero_cuota, fecha, valor, comentario, estado, latitud, longitud);
			cuotas.add(c);
		}
		cursor.close();
		return cuotas;
	}

	// obtiene la suma de los abonos que se hizo al prestamo.
	public double getSumaAbonos(String idprestamo) {
		SQLiteDatabase db = getWritableDatabase();
		// COALESCE turns the NULL sum of a loan with no abonos into 0, so the result is 0 rather
		// than NULL.
		String sql = "select COALESCE(sum(valor), 0) from abono where idprestamo=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(idprestamo) });
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}

	/**
	 * Same shape as getSumaAbonos, summing valor over the loan's recargo rows, with 0 when there
	 * are none.
	 */
	public double getSumaRecargos(String idprestamo) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select COALESCE(sum(valor), 0) from recargo where idprestamo=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(idprestamo) });
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}

	/**
	 * Reads the valor of the configuracion row whose id is '1'.
	 */
	public int getConfiguracionTerminarPrestamo() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select valor from configuracion where id='1'";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int valor = 0;
		// An empty result leaves the cursor with no row to read, so the count is checked first and
		// 0 is returned when the row is missing.
		if (c.getCount() == 0) {
			c.close();
			return 0;
		} else {
			valor = c.getInt(0);
		}
		c.close();
		return valor;
	}

	// calcula la deuda actual: lo prestado mas su interes y los recargos, menos
	// los abonos y las cuotas pagadas
	public double getDeudaPrestamo(String idPrestamo) {
		SQLiteDatabase db = this.getWritableDatabase();
		Prestamo p = buscarPrestamo(idPrestamo, db);
		// The debt is rebuilt from the rows rather than read from the stored deuda column: lent
		// 1000 at interes 20 gives 1000 + 200, plus recargos 50, minus abonos 100 and cuotas 300,
		// which is 850.
		double deuda = (p.getValor_prestado() + (p.getValor_prestado() * p.getInteres() / 100) + getSumaRecargos(idPrestamo)) - getSumaAbonos(idPrestamo)
				- getSumaCuotas(idPrestamo);

		// Closes the helper's database; later calls to getWritableDatabase in this class open it
		// again.
		db.close();
		return deuda;
	}

	public double getDeudaPrestamoSinRecargo(String idPrestamo) {
		SQLiteDatabase db = this.getWritableDatabase();
		Prestamo p = buscarPrestamo(idPrestamo, db);
		// Same as getDeudaPrestamo without the recargo term: with the numbers there, 1200 − 100 −
		// 300 = 800.
		double deuda = (p.getValor_prestado() + (p.getValor_prestado() * p.getInteres() / 100)) - getSumaAbonos(idPrestamo)
				- getSumaCuotas(idPrestamo);
		db.close();
		return deuda;
	}

	public double getSumaPagado(String idPrestamo) {
		// Everything paid so far is abonos plus cuotas; recargos are not part of this sum.
		return getSumaAbonos(idPrestamo) + getSumaCuotas(idPrestamo);
	}

	// obtiene la suma total de cuotas del prestamo
	public double getSumaCuotas(String idPrestamo) {
		SQLiteDatabase db = getWritableDatabase();
		// Sums valor over all cuotas of the loan, whatever their estado or date.
		String sql = "select sum(valor) from cuota where idprestamo=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(idPrestamo) });
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}

	public int getSecuenciaPrestamo(SQLiteDatabase db) {
		// Reads the counter from the first row of seq, writes counter+1 back and returns the value
		// read: a stored 41 yields id 41 and leaves 42. The update has no where clause, so every
		// seq row receives the new value. Taking the caller's db keeps the read and the increment
		// inside the caller's transaction.
		Cursor c = db.query("seq", new String[] { "prestamo" }, null, null, null, null, null);
		c.moveToFirst();
		int secuencia = c.getInt(0);
		ContentValues values = new ContentValues();
		values.put("prestamo", secuencia + 1);
		db.update("seq", values, null, null);
		c.close();
		return secuencia;
	}

	/**
	 * Wraps buscarPrestamo with the helper's handle and closes it in finally, also when the lookup
	 * throws.
	 */
	public Prestamo buscarPrestamoSinParametro(String idPrestamo) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			return buscarPrestamo(idPrestamo, db);
		} finally {
			db.close();
		}

	}

	/**
	 * Loads one loan by id through the given handle, so inside a transaction it sees rows written
	 * earlier in it.
	 */
	public Prestamo buscarPrestamo(String idPrestamo, SQLiteDatabase db) {
		String[] columnas = { "id", "idCobro", "cedula_cliente", "fecha", "valor_prestado", "interes", "numero_cuotas",
				"total_pagado", "deuda", "abono", "comentario", "liquidada", "tipoPrestamo", "fecha_proximo_pago",
				"fecha_proximo_pago_fijo" };
		Cursor cursor = db.query("prestamo", columnas, "id=?", new String[] { String.valueOf(idPrestamo) }, null, null, null);
		Log.d("PrestamoBO", cursor.getColumnCount() + "");
		// The result of moveToFirst is not checked: for an id with no row, the reads on the empty
		// cursor throw, and the transactional callers catch that and roll back.
		cursor.moveToFirst();
		String id = cursor.getString(0);
		String id_cobro = cursor.getString(1);
		String cedulaCliente = cursor.getString(2);
		String fechaString = cursor.getString(3);
		Double valor_prestado = cursor.getDouble(4);
		Double interes = cursor.getDouble(5);
		int numero_cuotas = cursor.getInt(6);
		Double total_pagado = cursor.getDouble(7);
		Double deuda = cursor.getDouble(8);
		Double abono = cursor.getDouble(9);
		String comentario = cursor.getString(10);
		// liquidada is kept as text; listarPrestamosSinLiquidar treats a NULL in this column as a
		// loan not yet liquidated.
		String liquidada = cursor.getString(11);
		int tipoPrestamo = cursor.getInt(12);
		String fechaProximoPagoString = cursor.getString(13);
		String fechaProximoPagoStringFijo = cursor.getString(14);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A NULL next-payment column stays a null Date. fecha is parsed first inside the same try,
		// so when it fails the two later dates are left null as well.
		Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
		try {
			fecha = s.parse(fechaString);
			if(fechaProximoPagoString!=null){
				fechaProximoPago = s.parse(fechaProximoPagoString);
			}
			if(fechaProximoPagoStringFijo!=null){
				fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
			}

		} catch (ParseException e) {
			Log.e("error en buscarPrestamo", e.getMessage()+" -0");
			e.printStackTrace();
		}
		cursor.close();
		return new Prestamo(id, id_cobro, cedulaCliente, fecha, valor_prestado, interes, numero_cuotas, total_pagado, deuda,
				abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
	}

	/**
	 * Selects loans with sincronizado=2, a state separate from the 0 read by
	 * listarPrestamosSinSincronizar and the 1 written by setPrestamoSincronizado.
	 */
	public ArrayList<Prestamo> listaPrestamosSinActualizar() {
		ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();
		String[] columnas = { "id", "idCobro", "cedula_cliente", "fecha", "valor_prestado", "interes", "numero_cuotas",
				"total_pagado", "deuda", "abono", "comentario", "liquidada", "tipoPrestamo", "fecha_proximo_pago", "fecha_proximo_pago_fijo" };
		Cursor cursor = getWritableDatabase().query("prestamo", columnas, "sincronizado=2", null, null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String id_cobro = cursor.getString(1);
			String cedulaCliente = cursor.getString(2);
			String fechaString = cursor.getString(3);
			Double valor_prestado = cursor.getDouble(4);
			Double interes = cursor.getDouble(5);
			int numero_cuotas = cursor.getInt(6);
			Double total_pagado = cursor.getDouble(7);
			Double deuda = cursor.getDouble(8);
			Double abono = cursor.getDouble(9);
			String comentario = cursor.getString(10);
			String liquidada = cursor.getString(11);
			int tipoPrestamo = cursor.getInt(12);
			String fechaProximoPagoString = cursor.getString(13);
			String fechaProximoPagoStringFijo = cursor.getString(14);
			// A new formatter for each row; the column mapping and date handling match
			// buscarPrestamo.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
			try {
				fecha = s.parse(fechaString);
				if(fechaProximoPagoString!=null) {
					fechaProximoPago = s.parse(fechaProximoPagoString);
				}
				if(fechaProximoPagoStringFijo!=null) {
					fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
				}

			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarPrestamosSinActualizar", e.getMessage()+" -0");
			}
			Prestamo p = new Prestamo(id, id_cobro, cedulaCliente, fecha, valor_prestado, interes, numero_cuotas,
					total_pagado, deuda, abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
			prestamos.add(p);
		}
		cursor.close();
		return prestamos;
	}

	/**
	 * Today's abonos for one loan, found with the same date(fecha) comparison against the device
	 * date as listarCuotasPagasDia.
	 */
	public ArrayList<Abono> listarAbonosPrestamoDia(String idPrestamo) {
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
		String fechaActual = dt.format(new Date());
		ArrayList<Abono> abonos = new ArrayList<Abono>();
		String[] columnas = { "idabono", "idprestamo", "fecha", "valor", "sincronizado", "latitud", "longitud", "estado",
				"numero_abono" };
		Cursor cursor = getWritableDatabase().query("abono", columnas,
				"idprestamo=? and date(fecha)=(?)", new String[] { String.valueOf(idPrestamo), fechaActual }, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (cursor.moveToNext()) {
			int idabono = cursor.getInt(0);
			String idprestamo = cursor.getString(1);
			String fechaString = cursor.getString(2);
			double valor = cursor.getDouble(3);
			int sincronizado = cursor.getInt(4);
			String latitud = cursor.getString(5);
			String longitud = cursor.getString(6);
			int estado = cursor.getInt(7);
			int numero_abono = cursor.getInt(8);
			// Unlike the cuota lists, fecha starts as null for every row, so an unparsable date
			// gives null rather than the previous row's date.
			Date fecha = null;
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarAbonosDia", e.getMessage()+" -0");
			}
			Abono a = new Abono(idabono, idprestamo, fecha, valor, latitud, longitud, estado, numero_abono);
			abonos.add(a);
		}
		cursor.close();
		return abonos;
	}

	public ArrayList<Abono> listarAbonosPrestamoLiquidada(String idPrestamo) {
		ArrayList<Abono> abonos = new ArrayList<Abono>();
		String[] columnas = { "idabono", "idprestamo", "fecha", "valor", "sincronizado", "latitud", "longitud", "estado",
				"numero_abono" };
		// estado=0 selects the same abonos that getSumaAbonosLiquidadaPrestamo adds up.
		Cursor cursor = getWritableDatabase().query("abono", columnas, "idprestamo=? and estado=0",
				new String[] { String.valueOf(idPrestamo) }, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (cursor.moveToNext()) {
			int idabono = cursor.getInt(0);
			String idprestamo = cursor.getString(1);
			String fechaString = cursor.getString(2);
			double valor = cursor.getDouble(3);
			int sincronizado = cursor.getInt(4);
			String latitud = cursor.getString(5);
			String longitud = cursor.getString(6);
			int estado = cursor.getInt(7);
			int numero_abono = cursor.getInt(8);
			Date fecha = null;
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				Log.e("error en listarAbonosPrestamoLiquidada", e.getMessage()+" -0");
				e.printStackTrace();
			}
			Abono a = new Abono(idabono, idprestamo, fecha, valor, latitud, longitud, estado, numero_abono);
			abonos.add(a);
		}
		cursor.close();
		return abonos;
	}

	public ArrayList<Recargo> listarRecargos(String idPrestamo) {
		ArrayList<Recargo> recargos = new ArrayList<Recargo>();
		// This column order differs from listarRecargosSinSincronizar, which puts sincronizado at
		// index 4; the index reads in each method follow its own array.
		String[] columnas = { "idrecargo", "numerorecargo", "fecha", "valor", "detalle", "idprestamo", "estado"};
		Cursor cursor = getWritableDatabase().query("recargo", columnas, "idprestamo=?",
				new String[] { String.valueOf(idPrestamo) }, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (cursor.moveToNext()) {
			int idrecargo = cursor.getInt(0);
			int numerorecargo = cursor.getInt(1);
			String fechaString = cursor.getString(2);
			double valor = cursor.getDouble(3);
			String detalle = cursor.getString(4);
			String idprestamo = cursor.getString(5);
			int estado = cursor.getInt(6);
			Date fecha = null;
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				Log.e("error en listarAbonos", e.getMessage()+" -0");
				e.printStackTrace();
			}
			Recargo r = new Recargo(idrecargo, numerorecargo, fecha, valor, detalle, idprestamo, estado);
			recargos.add(r);
		}
		cursor.close();
		return recargos;
	}

	public ArrayList<Abono> listarAbonos(String idPrestamo) {
		ArrayList<Abono> abonos = new ArrayList<Abono>();
		String[] columnas = { "idabono", "idprestamo", "fecha", "valor", "sincronizado", "latitud", "longitud", "estado",
				"numero_abono" };
		// All abonos of the loan, whatever their estado or date, in SQLite's own order.
		Cursor cursor = getWritableDatabase().query("abono", columnas, "idprestamo=?",
				new String[] { String.valueOf(idPrestamo) }, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (cursor.moveToNext()) {
			int idabono = cursor.getInt(0);
			String idprestamo = cursor.getString(1);
			String fechaString = cursor.getString(2);
			double valor = cursor.getDouble(3);
			int sincronizado = cursor.getInt(4);
			String latitud = cursor.getString(5);
			String longitud = cursor.getString(6);
			int estado = cursor.getInt(7);
			int numero_abono = cursor.getInt(8);
			Date fecha = null;
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				Log.e("error en listarAbonos", e.getMessage()+" -0");
				e.printStackTrace();
			}
			Abono a = new Abono(idabono, idprestamo, fecha, valor, latitud, longitud, estado, numero_abono);
			abonos.add(a);
		}
		cursor.close();
		return abonos;
	}

	public ArrayList<Recargo> listarRecargosSinSincronizar() {
		ArrayList<Recargo> recargos = new ArrayList<Recargo>();
		String[] columnas = { "idrecargo", "numerorecargo", "fecha", "valor", "sincronizado", "detalle", "idprestamo",  "estado" };
		// Unsynced recargos of every loan; setRecargoSincronizado later flags them one by one by
		// idrecargo.
		Cursor cursor = getWritableDatabase().query("recargo", columnas, "sincronizado=0", null, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fecha;
		while (cursor.moveToNext()) {
			int idrecargo = cursor.getInt(0);
			int numerorecargo = cursor.getInt(1);
			String fechaString = cursor.getString(2);
			double valor = cursor.getDouble(3);
			int sincronizado = cursor.getInt(4);
			String detalle = cursor.getString(5);
			String idprestamo = cursor.getString(6);
			int estado = cursor.getInt(7);
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				Log.e("error en listarRecargos", e.getMessage() + " -0");
				e.printStackTrace();
				// fecha is declared outside the loop without a value, so the catch sets it to null
				// so that a failed parse does not carry over the previous row's date.
				fecha = null;
			}
			Recargo r = new Recargo(idrecargo, numerorecargo, fecha, valor, detalle, idprestamo, estado);
			recargos.add(r);
		}
		cursor.close();
		return recargos;
	}

	// lista todos los abonos que no se han sincronizado
	public ArrayList<Abono> listarAbonosSinSincronizar() {
		ArrayList<Abono> abonos = new ArrayList<Abono>();
		String[] columnas = { "idabono", "idprestamo", "fecha", "valor", "sincronizado", "latitud", "longitud", "estado",
				"numero_abono" };
		// Unsynced abonos of every loan; setAbonoSincronizada later flags each by idabono.
		Cursor cursor = getWritableDatabase().query("abono", columnas, "sincronizado=0", null, null, null, null);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (cursor.moveToNext()) {
			int idabono = cursor.getInt(0);
			String idprestamo = cursor.getString(1);
			String fechaString = cursor.getString(2);
			double valor = cursor.getDouble(3);
			int sincronizado = cursor.getInt(4);
			String latitud = cursor.getString(5);
			String longitud = cursor.getString(6);
			int estado = cursor.getInt(7);
			int numero_abono = cursor.getInt(8);
			Date fecha = null;
			try {
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarAbonosSinSincronizar", e.getMessage()+" -0");
			}
			Abono a = new Abono(idabono, idprestamo, fecha, valor, latitud, longitud, estado, numero_abono);
			abonos.add(a);
		}
		cursor.close();
		return abonos;
	}

	public ArrayList<Prestamo> listarPrestamosSinSincronizar() {
		ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();
		String[] columnas = { "id", "idCobro", "cedula_cliente", "fecha", "valor_prestado", "interes", "numero_cuotas",
				"total_pagado", "deuda", "abono", "comentario", "liquidada", "tipoPrestamo", "fecha_proximo_pago", "fecha_proximo_pago_fijo"};
		// Selects sincronizado=0; crearPrestamoPorMensaje stores 1, so loans created that way are
		// left out.
		Cursor cursor = getWritableDatabase().query("prestamo", columnas, "sincronizado=0", null, null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String id_cobro = cursor.getString(1);
			String cedula_cliente = cursor.getString(2);
			String fechaString = cursor.getString(3);
			Double valor_prestado = cursor.getDouble(4);
			Double interes = cursor.getDouble(5);
			int numero_cuotas = cursor.getInt(6);
			Double total_pagado = cursor.getDouble(7);
			Double deuda = cursor.getDouble(8);
			Double abono = cursor.getDouble(9);
			String comentario = cursor.getString(10);
			String liquidada = cursor.getString(11);
			int tipoPrestamo = cursor.getInt(12);
			String fechaProximoPagoString = cursor.getString(13);
			String fechaProximoPagoStringFijo = cursor.getString(14);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
			try {
				fecha = s.parse(fechaString);
				if(fechaProximoPagoString!=null) {
					fechaProximoPago = s.parse(fechaProximoPagoString);
				}
				if(fechaProximoPagoStringFijo!=null) {
					fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
				}


			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarPrestamosSinSincronizar", e.getMessage()+" -0");
			}
			Prestamo p = new Prestamo(id, id_cobro, cedula_cliente, fecha, valor_prestado, interes, numero_cuotas,
					total_pagado, deuda, abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
			prestamos.add(p);
		}
		cursor.close();
		return prestamos;
	}

	public ArrayList<Prestamo> listarSolicitudPrestamosSinSincronizar() {
		ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();
		String[] columnas = { "id", "idCobro", "cedula_cliente", "fecha", "valor_prestado", "interes", "numero_cuotas",
				"total_pagado", "deuda", "abono", "comentario", "liquidada", "tipoPrestamo" , "fecha_proximo_pago", "fecha_proximo_pago_fijo"};
		// Reads the request table, not prestamo; setSolicitudPrestamoSincronizado is the matching
		// call that removes a request from this list.
		Cursor cursor = getWritableDatabase().query("solicitud_prestamo", columnas, "sincronizado=0", null, null, null,
				null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String id_cobro = cursor.getString(1);
			String cedula_cliente = cursor.getString(2);
			String fechaString = cursor.getString(3);
			Double valor_prestado = cursor.getDouble(4);
			Double interes = cursor.getDouble(5);
			int numero_cuotas = cursor.getInt(6);
			Double total_pagado = cursor.getDouble(7);
			Double deuda = cursor.getDouble(8);
			Double abono = cursor.getDouble(9);
			String comentario = cursor.getString(10);
			String liquidada = cursor.getString(11);
			int tipoPrestamo = cursor.getInt(12);
			String fechaProximoPagoString = cursor.getString(13);
			String fechaProximoPagoStringFijo = cursor.getString(14);

			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
			try {

				if(fechaProximoPagoString!=null) {
					fechaProximoPago = s.parse(fechaProximoPagoString);
				}
				if(fechaProximoPagoStringFijo!=null) {
					fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
				}
				// Here fecha is parsed after the next-payment dates, so a bad fecha no longer
				// leaves them null; a bad next-payment date, though, stops the try before fecha is
				// parsed.
				fecha = s.parse(fechaString);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarSolicitudPrestamosSinSincronizar", e.getMessage()+" -0");
			}
			Prestamo p = new Prestamo(id, id_cobro, cedula_cliente, fecha, valor_prestado, interes, numero_cuotas,
					total_pagado, deuda, abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
			prestamos.add(p);
		}
		cursor.close();
		return prestamos;
	}

	public ArrayList<Prestamo> listarPrestamosSinLiquidar() {
		ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();
		String[] columnas = { "id", "idCobro", "cedula_cliente", "fecha", "valor_prestado", "interes", "numero_cuotas",
				"total_pagado", "deuda", "abono", "comentario", "liquidada", "tipoPrestamo", "fecha_proximo_pago",
				"fecha_proximo_pago_fijo" };
		// The only test is liquidada is null: any non-NULL value in that column counts the loan as
		// liquidated and keeps it out of this list.
		Cursor cursor = getWritableDatabase().query("prestamo", columnas, "liquidada is null", null, null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String id_cobro = cursor.getString(1);
			String cedula_cliente = cursor.getString(2);
			String fechaString = cursor.getString(3);
			Double valor_prestado = cursor.getDouble(4);
			Double interes = cursor.getDouble(5);
			int numero_cuotas = cursor.getInt(6);
			Double total_pagado = cursor.getDouble(7);
			Double deuda = cursor.getDouble(8);
			Double abono = cursor.getDouble(9);
			String comentario = cursor.getString(10);
			String liquidada = cursor.getString(11);
			int tipoPrestamo = cursor.getInt(12);
			String fechaProximoPagoString = cursor.getString(13);
			String fechaProximoPagoStringFijo = cursor.getString(14);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
			try {
				fecha = s.parse(fechaString);
				if(fechaProximoPagoString!=null) {
					fechaProximoPago = s.parse(fechaProximoPagoString);
				}
				if(fechaProximoPagoStringFijo!=null) {
					fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarPrestamosSinLiquidar", e.getMessage()+" -0");
			}
			Prestamo p = new Prestamo(id, id_cobro, cedula_cliente, fecha, valor_prestado, interes, numero_cuotas,
					total_pagado, deuda, abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
			prestamos.add(p);
		}
		cursor.close();
		return prestamos;
	}

	public ArrayList<Prestamo> listarPrestamosConPagosDia(String cedulaCliente) {
		ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();
		SQLiteDatabase db = getWritableDatabase();
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
		String fechaActual = dt.format(new Date());
		// The left joins to cuota and abono multiply the rows (a loan with 2 cuotas and 3 abonos
		// gives 6), and group by p.id folds them back to one row per loan. A loan is kept when any
		// joined cuota or abono is dated today.
		Cursor cursor = db.rawQuery(
				"SELECT p.id, p.idcobro, p.cedula_cliente, p.fecha, p.valor_prestado, p.interes, p.numero_cuotas, p.total_pagado, p.deuda, p.abono, p.comentario, p.liquidada, p.tipoPrestamo, p.fecha_proximo_pago, p.fecha_proximo_pago_fijo FROM prestamo p left join cuota c on p.id=c.idprestamo left join abono a on p.id=a.idprestamo where p.cedula_cliente=?"
						+ " and (date(c.fecha)=? or date(a.fecha)=?) group by (p.id)",
				new String[] { String.valueOf(cedulaCliente), fechaActual, fechaActual });
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String id_cobro = cursor.getString(1);
			String cedula_cliente = cursor.getString(2);
			String fechaString = cursor.getString(3);
			Double valor_prestado = cursor.getDouble(4);
			Double interes = cursor.getDouble(5);
			int numero_cuotas = cursor.getInt(6);
			Double total_pagado = cursor.getDouble(7);
			Double deuda = cursor.getDouble(8);
			Double abono = cursor.getDouble(9);
			String comentario = cursor.getString(10);
			String liquidada = cursor.getString(11);
			int tipoPrestamo = cursor.getInt(12);
			String fechaProximoPagoString = cursor.getString(13);
			String fechaProximoPagoStringFijo = cursor.getString(14);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
			try {
				fecha = s.parse(fechaString);
				if(fechaProximoPagoString!=null) {
					fechaProximoPago = s.parse(fechaProximoPagoString);
				}
				if(fechaProximoPagoStringFijo!=null) {
					fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarPrestamosConPagosDia", e.getMessage()+" -0");
			}
			Prestamo p = new Prestamo(id, id_cobro, cedula_cliente, fecha, valor_prestado, interes, numero_cuotas,
					total_pagado, deuda, abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
			prestamos.add(p);
		}
		cursor.close();
		return prestamos;
	}

	public ArrayList<Prestamo> listarPrestamosConPagosLiq(String cedulaCliente) {
		ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();
		SQLiteDatabase db = getWritableDatabase();
		// Same joins and grouping as listarPrestamosConPagosDia, but a loan qualifies when any
		// joined abono or cuota has estado 0.
		Cursor cursor = db.rawQuery(
				"SELECT p.id, p.idcobro, p.cedula_cliente, p.fecha, p.valor_prestado, p.interes, p.numero_cuotas, p.total_pagado, p.deuda, p.abono, p.comentario, p.liquidada, p.tipoPrestamo, p.fecha_proximo_pago, p.fecha_proximo_pago_fijo FROM prestamo p left join cuota c on p.id=c.idprestamo left join abono a on p.id=a.idprestamo where p.cedula_cliente=?"
						+ " and (a.estado=0 or c.estado=0) group by (p.id)",
				new String[] { String.valueOf(cedulaCliente) });
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String id_cobro = cursor.getString(1);
			String cedula_cliente = cursor.getString(2);
			String fechaString = cursor.getString(3);
			Double valor_prestado = cursor.getDouble(4);
			Double interes = cursor.getDouble(5);
			int numero_cuotas = cursor.getInt(6);
			Double total_pagado = cursor.getDouble(7);
			Double deuda = cursor.getDouble(8);
			Double abono = cursor.getDouble(9);
			String comentario = cursor.getString(10);
			String liquidada = cursor.getString(11);
			int tipoPrestamo = cursor.getInt(12);
			String fechaProximoPagoString = cursor.getString(13);
			String fechaProximoPagoStringFijo = cursor.getString(14);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
			try {
				fecha = s.parse(fechaString);
				if(fechaProximoPagoString!=null) {
					fechaProximoPago = s.parse(fechaProximoPagoString);
				}
				if(fechaProximoPagoStringFijo!=null) {
					fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarPrestamosConPagosLiq", e.getMessage()+" -0");
			}
			Prestamo p = new Prestamo(id, id_cobro, cedula_cliente, fecha, valor_prestado, interes, numero_cuotas,
					total_pagado, deuda, abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
			prestamos.add(p);
		}
		cursor.close();
		return prestamos;
	}

	public ArrayList<Prestamo> listarPrestamos(String cedulaCliente) {
		ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();
		String[] columnas = { "id", "idCobro", "cedula_cliente", "fecha", "valor_prestado", "interes", "numero_cuotas",
				"total_pagado", "deuda", "abono", "comentario", "liquidada", "tipoPrestamo", "fecha_proximo_pago", "fecha_proximo_pago_fijo" };

		// Newest first: fecha stored as yyyy-MM-dd HH:mm:ss sorts as text in the same order as the
		// dates it holds.
		Cursor cursor = getWritableDatabase().query("prestamo", columnas, "cedula_cliente=?",
				new String[] { String.valueOf(cedulaCliente) }, null, null, "fecha DESC");
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String id_cobro = cursor.getString(1);
			String cedula_cliente = cursor.getString(2);
			String fechaString = cursor.getString(3);
			Double valor_prestado = cursor.getDouble(4);
			Double interes = cursor.getDouble(5);
			int numero_cuotas = cursor.getInt(6);
			Double total_pagado = cursor.getDouble(7);
			Double deuda = cursor.getDouble(8);
			Double abono = cursor.getDouble(9);
			String comentario = cursor.getString(10);
			String liquidada = cursor.getString(11);
			int tipoPrestamo = cursor.getInt(12);
			String fechaProximoPagoString = cursor.getString(13);
			String fechaProximoPagoStringFijo = cursor.getString(14);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fecha = null, fechaProximoPago = null, fechaProximoPagoFijo = null;
			try {
				fecha = s.parse(fechaString);
				if(fechaProximoPagoString!=null) {
					fechaProximoPago = s.parse(fechaProximoPagoString);
				}
				if(fechaProximoPagoStringFijo!=null) {
					fechaProximoPagoFijo = s.parse(fechaProximoPagoStringFijo);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("error en listarPrestamos", e.getMessage()+" -0");
			}
			Prestamo p = new Prestamo(id, id_cobro, cedula_cliente, fecha, valor_prestado, interes, numero_cuotas,
					total_pagado, deuda, abono, comentario, liquidada, tipoPrestamo, fechaProximoPago, fechaProximoPagoFijo);
			prestamos.add(p);
		}
		cursor.close();
		return prestamos;
	}

	/**
	 * Inserts the abono row only; the loan's deuda and total_pagado and the report totals stay as
	 * they are, unlike in agregarCuotas.
	 */
	public boolean agregarAbono(Abono abono) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("idprestamo", abono.getIdprestamo());
			// A null fecha makes dateToString throw, which is caught below and turns into a
			// rollback and a false result.
			values.put("fecha", dateToString(abono.getFecha()));
			values.put("valor", abono.getValor());
			values.put("latitud", abono.getLatitud());
			values.put("longitud", abono.getLongitud());
			values.put("numero_abono", abono.getNumeroAbono());
			db.insert("abono", null, values);
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e("error al agregar el abono", ex.getMessage() + " -o");
			ex.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	//agrega recargo y suma ese valor a la deuda
	public boolean agregarRecargo(Recargo recargo) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("numerorecargo", recargo.getNumerorecargo());
			values.put("fecha", dateToString(recargo.getFecha()));
			values.put("valor", recargo.getValor());
			values.put("detalle", recargo.getDetalle());
			values.put("idprestamo", recargo.getIdprestamo());
			db.insert("recargo", null, values);
			//ahora buscamos el prestamo y agregamos el valor a su deuda
			Prestamo p = buscarPrestamo(recargo.getIdprestamo(), db);
			ContentValues cv = new ContentValues();
			cv.put("deuda", p.getDeuda() + recargo.getValor());
			db.update("prestamo", cv, "id=?", new String[] { String.valueOf(p.getId()) });
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e("error al agregar el abono", ex.getMessage() + " -o");
			ex.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Guarda las cuotas pagadas y actualiza el prestamo y la caja.
	 */
	public void agregarCuotas(int numeroCuotas, Cuota cuota) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("idprestamo", cuota.getIdPrestamo());
			cv.put("fecha", dateToString(cuota.getFecha()));
			cv.put("valor", cuota.getValor());
			cv.put("estado", cuota.getEstado());
			cv.put("latitud", cuota.getLatitud());
			cv.put("longitud", cuota.getLongitud());

			// One row per cuota paid, numbered on from cuota.getNumeroCuota(): with 4 there and
			// numeroCuotas 3, rows 5, 6 and 7 are inserted with the same fecha and valor, since cv
			// is reused and only numero_cuota changes. numeroCuotas 0 inserts nothing and moves
			// all totals by 0.
			for (int i = 0; i < numeroCuotas; i++) {
				cv.put("numero_cuota", cuota.getNumeroCuota() + 1 + i);
				db.insert("cuota", null, cv);
			}
			// Every cuota is worth cuota.getValor(), so 3 cuotas of 50 move 150.
			double sumaCuotas = cuota.getValor() * numeroCuotas;

			// The loan is loaded after the inserts but its totals come from the stored columns,
			// not from the cuota rows: total_pagado 300 and deuda 900 become 450 and 750.
			Prestamo p = buscarPrestamo(cuota.getIdPrestamo(), db);

			p.setTotal_pagado(p.getTotal_pagado() + sumaCuotas);
			p.setDeuda(p.getDeuda() - sumaCuotas);
			// a continuacion actualizamos el valor de la deuda y la suma total

			cv = new ContentValues();
			cv.put("total_pagado", p.getTotal_pagado());
			cv.put("deuda", p.getDeuda());
			db.update("prestamo", cv, "id=?", new String[] { String.valueOf(p.getId()) });

			// The same 150 is added to totalcobrado and cajaactual in every reportecobro row,
			// within the same transaction as the cuota rows.
			ReporteLiquidadaCobro rlc = cobradorBO.buscarReporte(db);
			ContentValues contentValues = new ContentValues();
			double cobrado = rlc.getTotalCobrado() + sumaCuotas;
			double caja = rlc.getCajaActual() + sumaCuotas;
			contentValues.put("totalcobrado", cobrado);
			contentValues.put("cajaactual", caja);
			db.update("reportecobro", contentValues, "1=1", null);

			db.setTransactionSuccessful();

		} catch (Exception ex) {
			// Errors are logged and the transaction rolls back in finally; the method returns
			// nothing, so the caller gets no sign of the failure.
			Log.e("Error al agregar la cuota", ex.getMessage() + " -o");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	//agrega las cuotas y guarda el valor del abono en la tabla abono;
	//lo cobrado y la caja suman las cuotas mas el abono
	public void agregarCuotas(int numeroCuotas, Cuota cuota, double valorAbono) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("idprestamo", cuota.getIdPrestamo());
			cv.put("fecha", dateToString(cuota.getFecha()));
			cv.put("valor", cuota.getValor());
			cv.put("estado", cuota.getEstado());
			cv.put("latitud", cuota.getLatitud());
			cv.put("longitud", cuota.getLongitud());
			// The loan is read before the cuotas are inserted; only its stored total_pagado, deuda
			// and abono are used below.
			Prestamo p = buscarPrestamo(cuota.getIdPrestamo(), db);
			for (int i = 0; i < numeroCuotas; i++) {
				cv.put("numero_cuota", cuota.getNumeroCuota() + 1 + i);
				db.insert("cuota", null, cv);
			}
			double sumaCuotas = cuota.getValor() * numeroCuotas;

			//se resta el abono anterior del prestamo y se suma el nuevo
			p.setTotal_pagado(p.getTotal_pagado() + sumaCuotas - p.getAbono() + valorAbono);
			p.setDeuda(p.getDeuda() - sumaCuotas + p.getAbono() - valorAbono);
			cv = new ContentValues();
			cv.put("total_pagado", p.getTotal_pagado());
			cv.put("deuda", p.getDeuda());
			cv.put("abono", valorAbono);
			Abono abono = new Abono();
			abono.setFecha(new Date());
			abono.setIdprestamo(cuota.getIdPrestamo());
			abono.setValor(valorAbono);
			abono.setLatitud(cuota.getLatitud());
			abono.setLongitud(cuota.getLongitud());
			// The abono number is max(numero_abono)+1 for this loan, read before the insert below,
			// so the first abono of a loan gets 1.
			abono.setNumeroAbono(getNumeroDeAbonoProximo(cuota.getIdPrestamo()));
			// agregarAbono gets the helper's same database and opens a transaction nested in this
			// one; Android commits nested work only when the outer transaction ends successfully,
			// so the abono row is discarded if a later step fails.
			agregarAbono(abono);

			db.update("prestamo", cv, "id=?", new String[] { String.valueOf(p.getId()) });

			ReporteLiquidadaCobro rlc = cobradorBO.buscarReporte(db);
			ContentValues contentValues = new ContentValues();
			// Cobro and caja grow by the cuotas plus the whole valorAbono: in the example, 100 +
			// 30 = 130.
			double cobrado = rlc.getTotalCobrado() + sumaCuotas + valorAbono;
			double caja = rlc.getCajaActual() + sumaCuotas + valorAbono;
			contentValues.put("totalcobrado", cobrado);
			contentValues.put("cajaactual", caja);
			db.update("reportecobro", contentValues, "1=1", null);

			db.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e("Er al agregar la cuota", ex.getMessage() + " -o");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	//obtiene el numero de abono siguiente.
	public int getNumeroDeAbonoProximo(String idPrestamo) {
		// A loan with no abonos gives coalesce(NULL, 0) + 1 = 1; with highest number 3 it gives 4.
		String sql = "select coalesce(max(numero_abono), 0)+1 from abono where idprestamo=?";
		Cursor c = getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(idPrestamo) });
		c.moveToFirst();
		int proximo = c.getInt(0);
		c.close();
		return proximo;
	}

	public int getNumeroDeRecargoProximo(String idPrestamo) {
		// Same rule over numerorecargo: the first recargo of a loan gets 1.
		String sql = "select coalesce(max(numerorecargo), 0)+1 from recargo where idprestamo=?";
		Cursor c = getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(idPrestamo) });
		c.moveToFirst();
		int proximo = c.getInt(0);
		c.close();
		return proximo;
	}


	//inserts the recargos, marked as already synchronized
	public void insertarListaRecargos(List<Recargo> recargos, SQLiteDatabase db) {
		// Writes into the caller's db without a transaction of its own and without touching loan
		// or report totals; idrecargo and numerorecargo are taken from the given objects.
		for (int i = 0; i < recargos.size(); i++) {
			ContentValues values = new ContentValues();
			Recargo recargo = recargos.get(i);
			values.put("idrecargo", recargo.getIdrecargo());
			values.put("idprestamo", recargo.getIdprestamo());
			values.put("fecha", dateToString(recargo.getFecha()));
			values.put("valor", recargo.getValor());
			values.put("detalle", recargo.getDetalle());
			values.put("sincronizado", 1);
			values.put("numerorecargo", recargo.getNumerorecargo());
			db.insert("recargo", null, values);
		}
	}

	//inserts the abonos, marked as already synchronized
	public void insertarListaAbonos(List<Abono> abonos, SQLiteDatabase db) {
		// Keeps the given idabono, estado and numero_abono; the loan's totals and the report stay
		// unchanged.
		for (int i = 0; i < abonos.size(); i++) {
			ContentValues values = new ContentValues();
			Abono abono = abonos.get(i);
			values.put("idabono", abono.getIdabono());
			values.put("idprestamo", abono.getIdprestamo());
			values.put("fecha", dateToString(abono.getFecha()));
			values.put("valor", abono.getValor());
			values.put("latitud", abono.getLatitud());
			values.put("longitud", abono.getLongitud());
			values.put("sincronizado", 1);
			values.put("estado", abono.getEstado());
			values.put("numero_abono", abono.getNumeroAbono());
			db.insert("abono", null, values);
		}
	}

	//inserts the cuotas, marked as already synchronized
	public void insertarListaCuotasInicio(List<Cuota> cuotas, SQLiteDatabase db) {
		// Keeps the given idcuota and numero_cuota; latitud and longitud are not written for these
		// rows.
		for (int i = 0; i < cuotas.size(); i++) {
			ContentValues cv = new ContentValues();
			Cuota c = cuotas.get(i);
			cv.put("idcuota", c.getId());
			cv.put("idprestamo", c.getIdPrestamo());
			cv.put("numero_cuota",  c.getNumeroCuota());
			cv.put("fecha", dateToString(c.getFecha()));
			cv.put("valor", c.getValor());
			cv.put("estado", c.getEstado());
			cv.put("sincronizado", 1);
			db.insert("cuota", null, cv);
		}
	}


	public double getSumaAbonosLiquidadaPrestamo(String idPrestamo) {
		SQLiteDatabase db = getWritableDatabase();
		// estado='0' selects the liquidated abonos; coalesce gives 0 when none match.
		String sql = "select coalesce(sum(valor), 0) from abono where estado='0' and idprestamo=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(idPrestamo) });
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}

	// obtiene la suma de las cuotas pagadas si el prestamo es liquidada
	public double getSumaCuotasLiquidadaPrestamo(String idPrestamo) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select coalesce(sum(valor), 0) from cuota where estado='0' and idprestamo=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(idPrestamo) });
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}

	// obtiene la suma de los abonos y las cuotas pagadas si el prestamo es liquidada
	public double getSumaCobradoPrestamoLiquidada(String idPrestamo) {
		return getSumaAbonosLiquidadaPrestamo(idPrestamo) + getSumaCuotasLiquidadaPrestamo(idPrestamo);
	}

	/**
	 * Today's collection for one loan: abonos plus cuotas whose date(fecha) equals the device's
	 * current yyyy-MM-dd.
	 */
	public double getSumaCobradoPrestamoDia(String idPrestamo) {
		return getSumaAbonosDiaPrestamo(idPrestamo) + getSumaCuotasDiaPrestamo(idPrestamo);
	}

	public double getSumaAbonosDiaPrestamo(String idPrestamo) {
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
		String fechaActual = dt.format(new Date());
		SQLiteDatabase db = getWritableDatabase();
		// Uses the same date(fecha) comparison against today's yyyy-MM-dd as
		// listarAbonosPrestamoDia.
		String sql = "select sum(valor) from abono where date(fecha)=? and idprestamo=?";
		Cursor c = db.rawQuery(sql, new String[] { fechaActual, String.valueOf(idPrestamo) });
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}

	// obtiene la suma de las cuotas pagadas al dia el prestamo
	public double getSumaCuotasDiaPrestamo(String idPrestamo) {
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
		String fechaActual = dt.format(new Date());
		SQLiteDatabase db = getWritableDatabase();
		// Same date filter as getSumaAbonosDiaPrestamo, over the loan's cuota rows.
		String sql = "select sum(valor) from cuota where date(fecha)=? and idprestamo=?";
		Cursor c = db.rawQuery(sql, new String[] { fechaActual, String.valueOf(idPrestamo) });
		c.moveToFirst();
		double suma = c.getDouble(0);
		c.close();
		return suma;
	}

	// obtiene la suma de los abonos y las cuotas liquidadas del prestamo
	public double getSumaCobradoDiaLiquidada(String idPrestamo) {
		// Returns the same sum as getSumaCobradoPrestamoLiquidada; no date filter is applied here.
		return getSumaAbonosLiquidadaPrestamo(idPrestamo) + getSumaCuotasLiquidadaPrestamo(idPrestamo);
	}

	/**
	 * Inserts the given cuotas and applies their summed valor to the loan and the report in one
	 * transaction. Only the first cuota's idprestamo is used for the loan update, so the list is
	 * expected to hold cuotas of a single loan; an empty list throws at get(0), which is caught
	 * and rolled back. numero_cuota is not written.
	 */
	public void agregarListaCuotas(List<Cuota> cuotas) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			double sumaCuotas = 0;
			for (int i = 0; i < cuotas.size(); i++) {
				ContentValues cv = new ContentValues();
				Cuota c = cuotas.get(i);
				// Each cuota adds its own valor, so cuotas of 40 and 60 move total_pagado, deuda,
				// totalcobrado and cajaactual by 100.
				sumaCuotas += c.getValor();
				cv.put("idprestamo", c.getIdPrestamo());
				cv.put("fecha", dateToString(c.getFecha()));
				cv.put("valor", c.getValor());
				cv.put("estado", c.getEstado());
				db.insert("cuota", null, cv);
			}
			Prestamo p = buscarPrestamo(cuotas.get(0).getIdPrestamo(), db);
			//se suma lo cobrado al total pagado y se resta de la deuda
			p.setTotal_pagado(p.getTotal_pagado() + sumaCuotas);
			p.setDeuda(p.getDeuda() - sumaCuotas);
			//a continuacion actualizamos el valor de la deuda y la suma total
			ContentValues cv = new ContentValues();
			cv.put("total_pagado", p.getTotal_pagado());
			cv.put("deuda", p.getDeuda());
			db.update("prestamo", cv, "id=?", new String[] { String.valueOf(p.getId()) });

			ReporteLiquidadaCobro rlc = cobradorBO.buscarReporte(db);
			ContentValues contentValues = new ContentValues();
			double cobrado = rlc.getTotalCobrado() + sumaCuotas;
			double caja = rlc.getCajaActual() + sumaCuotas;
			contentValues.put("totalcobrado", cobrado);
			contentValues.put("cajaactual", caja);
			db.update("reportecobro", contentValues, "1=1", null);
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			Log.e("Error al sincronizar las cuotas", ex.getMessage() + " -o");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public String dateToString(Date fecha) {
		// The single format used by every write here, matching the parse pattern of every read; a
		// null date makes format throw a NullPointerException, which the transactional callers
		// turn into a rollback.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return s.format(fecha);
	}

	//calcula la fecha de terminacion a partir de la fecha de inicio y el numero de cuotas
	public Date getFechaTerminar(Date fechaInicio, int numeroCuotas, int modoPagar) {
		Utiles u = new Utiles();
		// modoPagar 2 adds 7 days per cuota (10 cuotas give 70 days) and 3 adds 14 per cuota; any
		// other value hands the count to Utiles.sumarDiasSinDomingos.
		if (modoPagar == 2) {
			Calendar c = Calendar.getInstance();
			c.setTime(fechaInicio);
			// Calendar.add carries past the end of the year, so 70 days added to a date in
			// December land in the next year.
			c.add(Calendar.DAY_OF_YEAR, numeroCuotas * 7);
			return c.getTime();
		} else if (modoPagar == 3) {
			Calendar c = Calendar.getInstance();
			c.setTime(fechaInicio);
			c.add(Calendar.DAY_OF_YEAR, numeroCuotas * 14);
			return c.getTime();
		} else {
			//SI ES CUALQUIERA DIFERENTE AL SEMANAL Y QUINCENAL POR DEFAULT SERIA DIARIO
			return u.sumarDiasSinDomingos(fechaInicio, numeroCuotas);
		}
	}

	//obtiene el dia del proximo pago segun los dias semana, quincenal o diario
	public Date getFechaSegunPagos(Date fechaInicio, int posicionCuota, int modoPagar) {
		Utiles u = new Utiles();
		if (modoPagar == 2) {
			Calendar c = Calendar.getInstance();
			c.setTime(fechaInicio);
			// posicionCuota counts from 0: position 0 gives +7 and position 3 gives 3*7 + 7 = 28
			// days; the general formula also gives 7 at position 0, so both branches agree.
			if(posicionCuota==0) {
				c.add(Calendar.DAY_OF_YEAR, 7);
			}else{
				c.add(Calendar.DAY_OF_YEAR, posicionCuota * 7 + 7);
			}
			return c.getTime();
		} else if (modoPagar == 3) {
			Calendar c = Calendar.getInstance();
			c.setTime(fechaInicio);
			// Fortnightly: position 0 gives 14 days and position 2 gives 2*14 + 14 = 42.
			if(posicionCuota==0) {
				c.add(Calendar.DAY_OF_YEAR, 14);
			}else{
				c.add(Calendar.DAY_OF_YEAR, posicionCuota * 14 + 14);
			}
			return c.getTime();
		} else {
			//SI ES CUALQUIERA DIFERENTE AL SEMANAL Y QUINCENAL POR DEFAULT SERIA DIARIO
			return u.sumarDiasSinDomingos(fechaInicio, posicionCuota);
		}
	}

	//actualiza la fecha del proximo pago del prestamo
	public void reprogramarDiaDePago(Prestamo prestamo, Date fechaEntregaReestructurar) {
		// Only fecha_proximo_pago changes; a null date stores NULL, which the list methods read
		// back as a null Date.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		if (fechaEntregaReestructurar != null) {
			values.put("fecha_proximo_pago", dateToString(fechaEntregaReestructurar));
		}else{
			values.putNull("fecha_proximo_pago");
		}
		db.update("prestamo", values, "id=?", new String[] { String.valueOf(prestamo.getId()) });

	}

	//actualiza la fecha del proximo pago y la fecha de pago fija del prestamo
	public void reprogramarDiaDePagoConFijo(Prestamo prestamo, Date fechaEntregaReestructurar) {
		// Both columns get the same date, or both are cleared with NULL, so they never differ
		// after this call.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		if (fechaEntregaReestructurar != null) {
			values.put("fecha_proximo_pago", dateToString(fechaEntregaReestructurar));
			values.put("fecha_proximo_pago_fijo", dateToString(fechaEntregaReestructurar));
		}else{
			values.putNull("fecha_proximo_pago");
			values.putNull("fecha_proximo_pago_fijo");
		}
		db.update("prestamo", values, "id=?", new String[] { String.valueOf(prestamo.getId()) });

	}
}
