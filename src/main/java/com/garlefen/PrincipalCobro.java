/*
 * Main screen for one route. onCreate reads the route data from the launching Intent and starts
 * location updates. Each fix is written to the "coordenadas" preferences and stored as a Posicion,
 * until onDestroy removes the listener. The button handlers open other screens with the route data
 * copied by intentCobro or intentConFecha. sincronizar runs SincronizarTask, which calls
 * subirPendientes off the UI thread and clears "requiereSincronizar" only when every upload
 * succeeds; onResume shows or hides the pending notice from that flag.
 */
package com.garlefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Posicion;
import com.evvavo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pantalla principal del cobro elegido en ListarCobros: abre las demas pantallas del cobro, sube lo
 * pendiente al servidor y guarda las posiciones del GPS mientras esta abierta.
 */
public class PrincipalCobro extends Activity {

	/**
	 * idCobro, interes, cuotas and moneda come from the extras and are passed on unchanged to
	 * other screens; usuario is only used by onBackPressed.
	 */
	String idCobro;
	int interes;
	int cuotas;
	String moneda;
	String usuario;
	CobradorBO cobradorBO;
	LocationManager locationManager;

	LocationListener escuchaGPS = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			guardarPosicion(location);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal_cobro);
		// Static flag rewritten on every onCreate from the runtime class. It is true only when
		// this screen is a PrincipalCobroRevisador, so the screen created last decides its value.
		PrincipalCobroRevisador.isRevisador = this instanceof PrincipalCobroRevisador;
		// The Intent must carry extras, because getExtras returns null otherwise and the next line
		// throws; missing int extras read as 0.
		Bundle extras = getIntent().getExtras();
		idCobro = extras.getString("idCobro");
		interes = extras.getInt("interes");
		cuotas = extras.getInt("cuotas");
		moneda = extras.getString("moneda");
		usuario = extras.getString("usuario");
		cobradorBO = new CobradorBO(this);
		// Only a value of exactly 1 keeps the route button; any other value hides it.
		if (cobradorBO.getConfiguracionActivarRutaManual() != 1) {
			findViewById(R.id.btnPrincipalRuta).setVisibility(View.GONE);
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A value of 1 selects the GPS provider; any other value selects the network provider.
		String proveedor = cobradorBO.getConfiguracionGPSAltaPresicion() == 1 ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		try {
			// Asks for updates about every 10000 ms with no minimum distance, so fixes keep coming
			// while the phone stands still. A failure, such as a SecurityException when location
			// permission is missing, is only logged, and the screen opens without tracking.
			locationManager.requestLocationUpdates(proveedor, 10000, 0, escuchaGPS);
		} catch (Exception e) {
			Log.e("Error al iniciar el GPS", e.getMessage() + " -o");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a change made to the flag while another screen was in front
		// shows up when the user comes back.
		SharedPreferences preferences = getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
		findViewById(R.id.tvPrincipalSincronizar)
				.setVisibility(preferences.getBoolean("requiereSincronizar", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(escuchaGPS);
		super.onDestroy();
	}

	/**
	 * Guarda la posicion en el fichero "coordenadas", que leen las demas pantallas, y como posicion
	 * para subirla al servidor.
	 */
	public void guardarPosicion(Location location) {
		String latitud = String.valueOf(location.getLatitude());
		String longitud = String.valueOf(location.getLongitude());
		SharedPreferences.Editor editor = getSharedPreferences("coordenadas", Context.MODE_PRIVATE).edit();
		editor.putString("latitud", latitud);
		editor.putString("longitud", longitud);
		// commit writes synchronously, so a screen that reads "coordenadas" after this returns
		// sees the new values.
		editor.commit();
		// Every fix is also kept with id 0; listarPosiciones later returns these positions for
		// upload in subirPendientes.
		cobradorBO.agregarPosicion(new Posicion(0, latitud, longitud));
	}

	public Intent intentCobro(Class<?> pantalla) {
		Intent intent = new Intent(this, pantalla);
		intent.putExtra("idCobro", idCobro);
		intent.putExtra("interes", interes);
		intent.putExtra("cuotas", cuotas);
		intent.putExtra("moneda", moneda);
		return intent;
	}

	/**
	 * Con pago semanal las listas se filtran por la fecha de hoy.
	 */
	public Intent intentConFecha(Class<?> pantalla) {
		Intent intent = intentCobro(pantalla);
		// The date extra is added only when weekly payment is set to exactly 1; otherwise the
		// opened screen gets no "fechaActual". The value is today's zero-padded year-month-day in
		// the device's default time zone.
		if (cobradorBO.getConfiguracionActivarPagoSemanal() == 1) {
			intent.putExtra("fechaActual", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}
		return intent;
	}

	public void verClientes(View v) {
		startActivity(intentConFecha(ListaClientesCobro.class));
	}

	public void crearCliente(View v) {
		startActivity(intentCobro(CrearCliente.class));
	}

	public void agregarGasto(View v) {
		startActivity(new Intent(this, AgregarGasto.class));
	}

	public void verInformacion(View v) {
		startActivity(intentCobro(InformacionCobro.class));
	}

	public void verPendientes(View v) {
		startActivity(intentConFecha(TipoMostrarPendientes.class));
	}

	public void verRuta(View v) {
		startActivity(intentCobro(ListaRuta.class));
	}

	public void verConfiguracion(View v) {
		Intent intent = new Intent(this, Configuracion_Activity.class);
		intent.putExtra("idCobro", idCobro);
		startActivity(intent);
	}

	public void sincronizar(View v) {
		new SincronizarTask().execute();
	}

	/**
	 * Sube todo lo pendiente. Devuelve true solo si todo subio.
	 */
	public boolean subirPendientes() {
		ClienteBO clienteBO = new ClienteBO(this);
		PrestamoBO prestamoBO = new PrestamoBO(this);
		SincronizadorWS ws = new SincronizadorWS();
		// Integer.valueOf throws NumberFormatException when idCobro is null or not numeric;
		// doInBackground catches it and reports the whole upload as failed.
		Integer cobro = Integer.valueOf(idCobro);
		boolean todo = ws.sincronizarClientes(this, clienteBO.listarClienteNoSincronizados(), cobro);
		todo &= ws.sincronizarSolicitudesModificarCliente(this, clienteBO.listarModificaciones(), cobro);
		todo &= ws.sincronizarSolicitudesModificarClienteCoord(this, clienteBO.listarModificacionesCoord(), cobro);
		todo &= ws.sincronizarGastos(this, cobradorBO.listarGastosNoSincronizados(), idCobro);
		todo &= ws.sincronizarPrestamos(this, prestamoBO.listarPrestamosSinSincronizar());
		todo &= ws.sincronizarSolicitudesPrestamos(this, prestamoBO.listarSolicitudPrestamosSinSincronizar());
		todo &= ws.sincronizarCuotas(this, prestamoBO.listarCuotasGroupSinSincronizar(), idCobro);
		todo &= ws.sincronizarAbonosTabla(this, prestamoBO.listarAbonosSinSincronizar(), idCobro);
		todo &= ws.sincronizarRecargos(this, prestamoBO.listarRecargosSinSincronizar(), idCobro);
		todo &= subirNovedades(ws, clienteBO);
		todo &= ws.sincronizarTelefonica(this, cobradorBO.listarTelefonicas(), idCobro);
		todo &= ws.sincronizarPosicion(this, cobradorBO.listarPosiciones(), idCobro);
		return todo;
	}

	public boolean subirNovedades(SincronizadorWS ws, ClienteBO clienteBO) {
		return ws.sincronizarNovedades(this, clienteBO.listarNovedades(), idCobro);
	}

	private class SincronizarTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(PrincipalCobro.this);
			pd.setMessage(getString(R.string.espera_un_instante));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... p) {
			try {
				// An exception stops the remaining uploads. Uploads that already finished are not
				// undone, and the result is false.
				return subirPendientes();
			} catch (Exception e) {
				Log.e("Error al sincronizar", e.getMessage() + " -o");
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean todo) {
			pd.dismiss();
			if (todo) {
				// Only full success clears the flag and hides the notice; after a partial failure
				// the flag keeps its value.
				getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE).edit()
						.putBoolean("requiereSincronizar", false).commit();
				findViewById(R.id.tvPrincipalSincronizar).setVisibility(View.GONE);
				Toast.makeText(PrincipalCobro.this, "Todos los datos fueron sincronizados", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PrincipalCobro.this, "No todos los datos pudieron ser sincronizados", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public Class<?> listadoCobros() {
		return ListarCobros.class;
	}

	@Override
	public void onBackPressed() {
		SharedPreferences preferences = getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
		// When "regresolistados" is true, the route list is started again with usuario before this
		// screen closes. Otherwise finish alone returns to whatever is below in the back stack.
		if (preferences.getBoolean("regresolistados", false)) {
			Intent intent = new Intent(this, listadoCobros());
			intent.putExtra("usuario", usuario);
			startActivity(intent);
		}
		finish();
	}
}
