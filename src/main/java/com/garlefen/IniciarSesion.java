/*
 * Drives the login screen. When the sign-in button fires, a background task asks the SOAP service
 * whether this app version needs updating, validates the username and password, checks whether
 * this device was used before, records the connection and downloads the employee's or reviewer's
 * collections into the local database. The SOAP helpers share the request, envelope and result
 * fields and the logged-in employee, so they are called one after another on the task's worker
 * thread. The "start" shared preferences hold the launcher-icon flag, the reviewer flag and the
 * session values that cerrarAplicacion resets. Results reach the UI in onPostExecute, which opens
 * the next screen, shows a message, or wipes the local database and runs a second task to reload
 * it when the device is new.
 */
package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cobro;
import com.entidades.Empleado;
import com.evvavo.JuegoMain;
import com.evvavo.R;
import com.util.RetornoBoolean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class IniciarSesion extends Activity {

	/**
	 * Endpoint that every HttpTransportSE in this class posts to; all SOAP operations here share
	 * it and NAMESPACE.
	 */
	private static final String URL = com.util.Constantes.URL_WS;
	private static final String NAMESPACE = "http://webservices.evvavo.com/";
	ClienteBO clienteBO;
	Empleado cobradorLogeado;
	EditText etUsuario;
	EditText etPassword;

	CobradorBO cobradorBO;
	/**
	 * Each SOAP helper overwrites these before its call. The helpers run in sequence within one
	 * task, so each builds and reads its own envelope before the next one replaces it.
	 */
	private SoapObject request = null;
	private SoapSerializationEnvelope envelope = null;
	private SoapObject resultRequestSoap = null;
	/**
	 * Set in LogeoTask.onPreExecute. onPause checks it to end the process if the login dialog is
	 * still up, and LogeoTask.onPostExecute dismisses it.
	 */
	ProgressDialog pdLogeo = null;

	ToggleButton tbIcono;
	/**
	 * isRevisador is set from the logged-in employee's type during the background task.
	 * onPostExecute compares it with codigoEsRevisador, which comes from the launching intent, and
	 * a mismatch shows an alert instead of opening the collections screen.
	 */
	boolean isRevisador;
	boolean codigoEsRevisador;
	/**
	 * Sent to RequiereActualizar. The service's boolean answer decides whether login goes on or
	 * the update page opens.
	 */
	private static int VERSION = 115;

	/**
	 * Usernames allowed by the launching intent. When this is null, iniciarSesion lets any
	 * username through.
	 */
	ArrayList<String> usuariosCodigo;
	private WebView wb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_iniciar_sesion);

		setTitle("Iniciar Sesion");

		// The stored icon flag defaults to false when it was never written, so the toggle starts
		// unchecked on first run.
		SharedPreferences prefs = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		Boolean visible = prefs.getBoolean("visible", false);
		tbIcono = (ToggleButton) findViewById(R.id.tbIcono);
		tbIcono.setChecked(visible);

		// Toggling enables or disables the JuegoMain launcher component and stores the new state
		// under "visible".
		tbIcono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (tbIcono.isChecked()) {
					ponerIconoVisible();
				} else {

					ocultarIcono();
				}

			}
		});

		Bundle extras = getIntent().getExtras();
		// Without extras, usuariosCodigo stays null and codigoEsRevisador stays false. Any
		// username may then log in, but only a non-reviewer account passes the mode check in
		// onPostExecute.
		if (getIntent().getExtras() != null) {
			usuariosCodigo = extras.getStringArrayList("usuarios");
			codigoEsRevisador = extras.getBoolean("codigoEsRevisador");
		}

		isRevisador = false;

		TextView tvInfoSudo=(TextView)findViewById(R.id.tvInfoSudo);
		
		// LinkMovementMethod makes the links inside the info text clickable.
		tvInfoSudo.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Closes this screen when the "cod" preference holds anything other than the "nulo" sentinel
	 * that cerrarAplicacion writes back on exit.
	 */
	public void verificarNuevaInstancia() {
		SharedPreferences prefs = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		String codigo = prefs.getString("cod", "nulo");
		Log.e("codigoIniciar", codigo);
		if (!codigo.equals("nulo")) {
			Log.e("Epa la arepa", "cerroooo");
			this.finish();
			return;
		}
	}

	public void obtenerUrltem() {
		try {
			URL url = new URL("http://www.lookup-host.example");
			InetAddress direccion = InetAddress.getByName(url.getHost());
			direccion.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.e("error en obtenerUrltem ", e.getMessage() + " -o");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e("error en obtenerUrltem ", e.getMessage() + " -o");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.iniciar_sesion, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Deletes the local baseprestamos.db. LogeoTask deletes the same database name when it sees a
	 * device for the first time.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuBorrarData:

			deleteDatabase("baseprestamos.db");

			mostrarMensaje(getString(R.string.la_base_de_datos_ha_sido_eliminada));

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// If the login progress dialog is still showing when the activity pauses, the activity
		// finishes and System.exit ends the whole process, including the running LogeoTask.
		if (pdLogeo != null) {
			if (pdLogeo.isShowing()) {
				pdLogeo.dismiss();
				finish();
				System.exit(0);
			}
		}

		pdLogeo = null;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pushes each kind of unsynchronised local record to the server in a fixed order: clients,
	 * client edit requests, coordinate edit requests, expenses, loans, then installments. The
	 * client steps need the username to parse as an integer. Any exception, including
	 * NumberFormatException, skips the remaining steps and returns false, and earlier steps are
	 * not undone here.
	 */
	public boolean sincronizar(String usuario) {

		ClienteBO clienteBO = new ClienteBO(this);
		CobradorBO cobradorBO = new CobradorBO(this);
		PrestamoBO prestamoBO = new PrestamoBO(this);

		SincronizadorWS sincronizador = new SincronizadorWS();

		try {

			sincronizador.sincronizarClientes(this,
					clienteBO.listarClienteNoSincronizados(), new Integer(
							usuario));

			sincronizador
					.sincronizarSolicitudesModificarCliente(this,
							clienteBO.listarModificaciones(), (new Integer(
									usuario)));

			sincronizador
					.sincronizarSolicitudesModificarClienteCoord(
							this,
							clienteBO.listarModificacionesCoord(),
							(new Integer(usuario)));

			sincronizador.sincronizarGastos(this,
					cobradorBO.listarGastosNoSincronizados(), usuario);

			sincronizador.sincronizarPrestamos(this,
					prestamoBO.listarPrestamosSinSincronizar());

			sincronizador.sincronizarCuotas(this,
					prestamoBO.listarCuotasSinSincronizar(), usuario);
		} catch (Exception e) {
			Log.e("Error en sincronizar iniciar sesion", e.getMessage() + " -o");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Reports this login to the service with the TelephonyManager device id, the model, and a
	 * label built from the SDK level and the app version. It returns the service's boolean, or
	 * false on any exception. It reads etUsuario, so that field must already be bound, as
	 * iniciarSesion and validarUsuario do.
	 */
	public boolean registrarConexion() {

		// registrar el login del cobrador
		String imei_num = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();

		String modelo = android.os.Build.MODEL;

		String versionApp = "No se Obtuvo";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// Example: versionCode 7 and versionName "2.0" give "7 - 2.0", so nombreDispositivo
			// becomes "API: 19 7 - 2.0" on SDK 19. If the package lookup fails, the label keeps
			// "No se Obtuvo".
			versionApp = pInfo.versionCode + " - " + pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {

		}

		String nombreDispositivo = "API: " + android.os.Build.VERSION.SDK_INT
				+ " " + versionApp;

		String usuario = etUsuario.getText().toString();
		// LLAMADO AL WEBSERVICE para registrar la conexion
		String METHOD_NAME = "RegistrarConexion";
		String SOAP_ACTION = "http://webservices.evvavo.com/RegistrarConexion";
		// Request object instance and SoapObject initialization
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Property which holds the input parameters
		request.addProperty("usuario", usuario);
		request.addProperty("imei", imei_num);
		request.addProperty("modelo", modelo);
		request.addProperty("nombreDispositivo", nombreDispositivo);

		// Envelope which contains the request

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// Communicated in HTTP level

		HttpTransportSE transporte = new HttpTransportSE(URL);
		try {
			transporte.call(SOAP_ACTION + ": " + usuario, envelope);
			SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
			// Boolean.valueOf gives true only for the text "true", ignoring case. Any other
			// response text gives false.
			return Boolean.valueOf(resultado_xml.toString());
		} catch (Exception e) {
			Log.e("error en registrar conexion", e.getMessage() + " -o");
			e.printStackTrace();
			return false;

		}
	}// fin registrarConexion
	
	/**
	 * Asks the service whether this device id was already used with this username. An IOException
	 * or XmlPullParserException yields false, and LogeoTask treats false as a new device and
	 * answers it by deleting the local database.
	 */
	public boolean esDispositivoAnterior() {

		String imei_num = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		String usuario = etUsuario.getText().toString();
		// LLAMADO AL WEBSERVICE
		String METHOD_NAME = "EsDispositivoAnterior";
		String SOAP_ACTION = "http://webservices.evvavo.com/EsDispositivoAnterior";
		// Request object instance and SoapObject initialization
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Property which holds the input parameters
		request.addProperty("imei", imei_num);
		request.addProperty("usuario", usuario);
		// Envelope which contains the request

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// Communicated in HTTP level

		HttpTransportSE transporte = new HttpTransportSE(URL);
		try {
			transporte.call(SOAP_ACTION + ": " + usuario, envelope);
			SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
			return Boolean.valueOf(resultado_xml.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("error en esDispositivoAnterior ", e.getMessage() + " -o");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e("error en esDispositivoAnterior ", e.getMessage() + " -o");
		}
		return false;
	}

	/**
	 * The parameter shadows the static VERSION field, and LogeoTask passes that field. A network
	 * or parse failure returns false, so login then goes on as if no update were needed.
	 */
	public boolean requiereActualizar(int VERSION) {

		// LLAMADO AL WEBSERVICE
		String METHOD_NAME = "RequiereActualizar";
		String SOAP_ACTION = "http://webservices.evvavo.com/RequiereActualizar";
		// Request object instance and SoapObject initialization
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Property which holds the input parameters
		request.addProperty("version", Integer.valueOf(VERSION));
		// Envelope which contains the request

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// Communicated in HTTP level

		HttpTransportSE transporte = new HttpTransportSE(URL);
		try {
			transporte.call(SOAP_ACTION, envelope);
			SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
			return Boolean.valueOf(resultado_xml.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("error en requiereActualizar ", e.getMessage() + " -o");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e("error en requiereActualizar ", e.getMessage() + " -o");
		}
		return false;
	}

	/**
	 * Binds the username and password fields, then calls LogearEmpleado. A non-null response
	 * object is parsed into cobradorLogeado, while a null response means wrong credentials.
	 */
	public RetornoBoolean validarUsuario() {
		etUsuario = (EditText) findViewById(R.id.etTarjetaVirtualValor);
		etPassword = (EditText) findViewById(R.id.etCrearClienteNombre);

		String usuario = etUsuario.getText().toString();
		String password = etPassword.getText().toString();

		// An empty username or password returns here, before any request is built.
		if (usuario.equals(null) || usuario.length() == 0
				|| password.equals(null) || password.length() == 0)
			return new RetornoBoolean(false, getString(R.string.por_favor_ingresa_un_usuario_y_una_clave));

		// LLAMADO AL WEBSERVICE para verificar usuario y clave
		String METHOD_NAME = "LogearEmpleado";
		String SOAP_ACTION = "http://webservices.evvavo.com/LogearEmpleado";
		// Request object instance and SoapObject initialization
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Property which holds the input parameters
		request.addProperty("usuario", usuario);
		request.addProperty("password", password);
		// Envelope which contains the request

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// Communicated in HTTP level

		HttpTransportSE transporte = new HttpTransportSE(URL);

		try {
			transporte.call(SOAP_ACTION + ": " + usuario, envelope);
			resultRequestSoap = (SoapObject) envelope.getResponse();
			if (resultRequestSoap != null) {
				// tipo de empleado que indica un usuario bloqueado
				int tipoEmpleadoBloqueado = -1;
				int idEmpleado = Integer.parseInt(resultRequestSoap
						.getProperty("idEmpleado").toString());
				String nombreUsuario = resultRequestSoap.getProperty("usuario")
						.toString();
				SoapObject soTipoEmpleado = (SoapObject) resultRequestSoap
						.getProperty("tipoEmpleado");
				int idTipoEmpleado = Integer.parseInt(soTipoEmpleado
						.getProperty("idTipoEmpleado").toString());
				// Only the id, username and type are filled in; the other Empleado fields are left
				// empty.
				cobradorLogeado = new Empleado(idEmpleado, "", "", "",
						nombreUsuario, "", "", idTipoEmpleado);
				if(idTipoEmpleado==tipoEmpleadoBloqueado)
					return new RetornoBoolean(false, getString(R.string.el_sistema_te_ha_bloqueado_temporalmente));
				return new RetornoBoolean(true, getString(R.string.se_ha_logeado_con_exito));
			}
			return new RetornoBoolean(false, getString(R.string.el_usuario_o_la_contrasena_son_incorrectos));
		} catch (IOException e) {
			Log.e("coneccion", e.getMessage() + " -o");
			e.printStackTrace();
			// Connection failures get their own message. A parse failure falls through to the
			// generic error message below.
			return new RetornoBoolean(false, getString(R.string.no_se_puede_establecer_la_conexion_con_el_servidor));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}return new RetornoBoolean(false, getString(R.string.error));
	}

	// Llamado al onclick en el boton iniciar sesion
	public void iniciarSesion(View view) {

		etUsuario = (EditText) findViewById(R.id.etTarjetaVirtualValor);
		String usuario = etUsuario.getText().toString();
		boolean buscarUsuario = false;
		// When the launching intent supplied a username list, only a listed username starts the
		// login, and any other closes the app through cerrarAplicacion. Example: with the list
		// ["u1"] and input "u2", the loop never sets buscarUsuario and the process exits.
		if (usuariosCodigo != null) {
			for (int i = 0; i < usuariosCodigo.size(); i++) {
				if (usuariosCodigo.get(i).equals(usuario)) {
					buscarUsuario = true;
					break;
				}
			}
		} else
			buscarUsuario = true;

		if (buscarUsuario) {
			try {
				// LogeoTask runs the network calls off the UI thread, and each tap starts a new
				// task.
				new LogeoTask().execute();
			} catch (Exception e) {
				Log.e("Error en iniciarSesion", e.getMessage());
				e.printStackTrace();
			}
		} else {
			cerrarAplicacion();
		}
	}// fin iniciarSesion Onclick

	/**
	 * Fetches the reviewer's collections and stores them locally through CobradorBO. It reports
	 * success only when at least one collection came back, and an empty list gives the
	 * no-active-collection message.
	 */
	public RetornoBoolean traerCobrosRevisador(String usuario) {

		// LLAMADO AL WEBSERVICE para traer los cobros del revisador
		String METHOD_NAME = "ListarCobrosRevisador";
		String SOAP_ACTION = "http://webservices.evvavo.com/ListarCobrosRevisador";
		// Request object instance and SoapObject initialization
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Property which holds the input parameters
		request.addProperty("usuario", usuario);
		// Envelope which contains the request

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// Communicated in HTTP level

		HttpTransportSE transporte = new HttpTransportSE(URL);

		try {

			transporte.call(SOAP_ACTION + ": " + usuario, envelope);

			// The ksoap2 SoapFault is an IOException, so a fault body rethrown here lands in the
			// IOException branch and returns the data-retrieval error.
			if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
			// bodyIn is the whole response body. Its properties are the individual collections
			// that convertirResultAListCobro reads.
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Cobro> listaCobros;
			listaCobros = convertirResultAListCobro(resultRequestSoap);
			if (listaCobros.size() != 0) {
				cobradorBO = new CobradorBO(this);
				cobradorBO.insertarListaCobros(listaCobros);
				return new RetornoBoolean(true, getString(R.string.se_trajeron_los_cobros));
			} else {
				return new RetornoBoolean(false, getString(R.string.no_se_tiene_ningun_cobro_registro_activo));
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(getString(R.string.no_se_pudieron_traer_los_cobros),
					e.getMessage() + " -o");
			return new RetornoBoolean(false, getString(R.string.se_presento_un_error_en_la_obtencion_de_los_datos));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e("error en traerCobrosRevisador ", e.getMessage() + " -o");
			return new RetornoBoolean(false, getString(R.string.error));
		}// fin Catch
	}// fin traerCobrosRevisador

	/**
	 * Same request, fault handling, parsing and local storage as traerCobrosRevisador; only the
	 * ListarCobrosEmpleado operation differs.
	 */
	public RetornoBoolean traerCobrosEmpleado(String usuario) {

		// LLAMADO AL WEBSERVICE para traer los cobros del empleado
		String METHOD_NAME = "ListarCobrosEmpleado";
		String SOAP_ACTION = "http://webservices.evvavo.com/ListarCobrosEmpleado";
		// Request object instance and SoapObject initialization
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Property which holds the input parameters
		request.addProperty("usuario", usuario);
		// Envelope which contains the request

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// Communicated in HTTP level

		HttpTransportSE transporte = new HttpTransportSE(URL);

		try {
			transporte.call(SOAP_ACTION + ": " + usuario, envelope);

			if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
			resultRequestSoap = (SoapObject) envelope.bodyIn;
			List<Cobro> listaCobros;
			listaCobros = convertirResultAListCobro(resultRequestSoap);
			if (listaCobros.size() != 0) {
				cobradorBO = new CobradorBO(this);
				cobradorBO.insertarListaCobros(listaCobros);
				return new RetornoBoolean(true, getString(R.string.se_trajeron_los_cobros));
			} else {
				return new RetornoBoolean(false, getString(R.string.no_se_tiene_ningun_cobro_registro_activo));
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("No se pudieron traer los cobros", e.getMessage() + " -o");
			return new RetornoBoolean(false, getString(R.string.se_presento_un_error_en_la_obtencion_de_los_datos));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e("error en traerCobrosEmpleado ", e.getMessage() + " -o");
			return new RetornoBoolean(false, getString(R.string.error));
		}// fin Catch
	}// fin traerCobrosEmpleado

	/**
	 * Every property of the response must be a SoapObject carrying idCobropk, nombre, interes,
	 * cuotas and moneda. interes and cuotas are parsed as int, so a non-numeric value throws
	 * NumberFormatException. Example: a body with two collection objects yields two Cobro in
	 * response order, and an empty body yields an empty list, which the callers report as no
	 * active collection.
	 */
	public List<Cobro> convertirResultAListCobro(SoapObject respuesta) {
		List<Cobro> listaCobros = new ArrayList<Cobro>();
		for (int i = 0; i < respuesta.getPropertyCount(); i++) {
			SoapObject soCobro = (SoapObject) respuesta.getProperty(i);
			String idCobro = soCobro.getProperty("idCobropk").toString();
			String nombre = soCobro.getProperty("nombre").toString();
			int interes = Integer.parseInt(soCobro.getProperty("interes")
					.toString());
			int cuotas = Integer.parseInt(soCobro.getProperty("cuotas")
					.toString());
			String moneda = soCobro.getProperty("moneda").toString();
			Cobro nuevoCobro = new Cobro(idCobro, nombre, interes, cuotas,
					moneda);
			listaCobros.add(nuevoCobro);
		}
		return listaCobros;
	}

	public void cancelar(View view) {
		cerrarAplicacion();
	}

	/**
	 * Any alert shown here ends the app, because its OK button calls cerrarAplicacion.
	 */
	public void mostrarMensajeAlerta(String titulo, String mensaje) {
		AlertDialog alt_bld = new AlertDialog.Builder(IniciarSesion.this)
				.create();

		// Setting Dialog Title
		alt_bld.setTitle(titulo);
		// Setting Dialog Message
		alt_bld.setMessage(mensaje);
		alt_bld.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cerrarAplicacion();
					}
				});

		alt_bld.show();
	}

	public void visibilidadDeIcono(View view) {
		SharedPreferences prefs = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		Boolean visible = prefs.getBoolean("visible", false);

		ToggleButton icono = (ToggleButton) findViewById(R.id.tbIcono);
		Boolean opc = icono.isChecked();

	}// FIN

	/**
	 * Disabling the JuegoMain component removes its launcher entry without killing the app. The
	 * "visible" flag lets onCreate restore the toggle state.
	 */
	public void ocultarIcono() {
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(this,
				JuegoMain.class);
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		SharedPreferences prefs = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("visible", false);

		editor.commit();
	}

	/**
	 * Mirror of ocultarIcono: it enables the component and stores true.
	 */
	public void ponerIconoVisible() {
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(this,
				JuegoMain.class);
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		SharedPreferences prefs = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("visible", true);

		editor.commit();

	}

	/**
	 * Resets the session preferences to the "nulo" code, a zero counter and the closed flag. After
	 * this reset, verificarNuevaInstancia keeps the screen open next time.
	 */
	public void cerrarAplicacion() {

		SharedPreferences prefs = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cod", "nulo");
		editor.putInt("contador", 0);
		editor.putBoolean("abierto", false);
		// commit writes synchronously, so the reset values are stored before System.exit ends the
		// process.
		editor.commit();
		finish();

		System.exit(0);

	}

	/**
	 * Runs the login sequence on a worker thread and keeps each step's result in its fields for
	 * onPostExecute. A field left unset means its step was skipped because an earlier step failed.
	 */
	private class LogeoTask extends AsyncTask<Void, Void, Void> {
		RetornoBoolean traerCobros;
		RetornoBoolean validarUsuario;
		boolean esDispositivoAnterior;
		boolean requiereUpdate;

		@Override
		protected void onPreExecute() {
			pdLogeo = ProgressDialog.show(IniciarSesion.this,
					getString(R.string.logeando),
					getString(R.string.el_sistema_esta_comprobando_los_datos));
		}// onPreExecute

		@Override
		protected Void doInBackground(Void... params) {

			// An update requirement stops the sequence before credentials are sent. validarUsuario
			// and the later fields then stay unset.
			requiereUpdate = requiereActualizar(VERSION);
			if (!requiereUpdate) {
				validarUsuario = validarUsuario();

				if (validarUsuario.isBolean()) {
					esDispositivoAnterior = esDispositivoAnterior();
					// registrarConexion runs here only for a known device. A new device is
					// registered later by LogeoDispositivoNuevoTask, after the database wipe.
					if (esDispositivoAnterior == true) {
						registrarConexion();
					}
					// Type 2 loads employee collections and type 3 loads reviewer collections. Any
					// other type gets a failure message and keeps isRevisador at its current
					// value.
					if (cobradorLogeado.getIdTipoEmpleado() == 2) {
						isRevisador = false;
						traerCobros = traerCobrosEmpleado(cobradorLogeado
								.getUsuario());

					} else if (cobradorLogeado.getIdTipoEmpleado() == 3) {
						isRevisador = true;
						traerCobros = traerCobrosRevisador(cobradorLogeado
								.getUsuario());
					} else
						traerCobros = new RetornoBoolean(false, getString(R.string.no_se_tiene_ningun_cobro_registro_activo));
					
					// The reviewer flag is stored even when the collections failed to load.
					SharedPreferences prefs = getSharedPreferences("start",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("isRevisador", isRevisador);
					editor.commit();
				}

			}// fin if requiere update
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The update path opens the update page in a browser and shows a toast. validarUsuario
			// is unset on this path and is not read.
			if (requiereUpdate) {
				String url = "http://www.update-downloads.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				mostrarMensaje(getString(R.string.se_requiere_actualizar_la_aplicacion));
			}
			else{
			if (!validarUsuario.isBolean()) {
				mostrarMensaje(validarUsuario.getMensaje());
			} else {
				
				// The mode check comes before the device check, so a mismatched account never
				// wipes the database. Example: launched with codigoEsRevisador true and a type 2
				// account, isRevisador is false and the alert asks for the other entry code.
				if (codigoEsRevisador==isRevisador) {
					if (esDispositivoAnterior) {
						if (!traerCobros.isBolean()) {
							mostrarMensaje(traerCobros.getMensaje());
						} else {
							abrirIntent();
						}
					}// fin if esDispositivoAnterior
					else {
						// dispositivo nuevo: se borra la base local y se vuelve a cargar
						deleteDatabase("baseprestamos.db");
						// Runs after the wipe so the reloaded collections land in an empty
						// database. This task's dialog closes below, while the new task shows its
						// own dialog.
						new LogeoDispositivoNuevoTask().execute();
					}
				}else{
					// el modo del codigo de ingreso no coincide con el tipo de cuenta
					if(codigoEsRevisador){
						mostrarMensajeAlerta("CUENTA DE COBRADOR","Actualmente te encuentras en" +
								" modo REVISADOR, para abrir el programa como COBRADOR por favor" +
								" ingresa" +
								" con **CODIGO");
					}else{
						mostrarMensajeAlerta("CUENTA DE REVISADOR","Actualmente te encuentras en" +
								" modo COBRADOR, para abrir el programa como REVISADOR por favor" +
								" ingresa" +
								" con ##CODIGO");
						
					}
					
				}
			}}// fin validar usuario
				// Reached on every path, including after the update page opens.
				if (pdLogeo != null) {
					if (pdLogeo.isShowing()) {
						pdLogeo.dismiss();
					}

				}

		}
	}// fin LogeoTask

	public void mostrarMensaje(String mensaje) {
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resets the "contador" preference, then opens the reviewer or employee list depending on
	 * isRevisador and passes the username. It finishes this activity so Back does not return to
	 * the login screen.
	 */
	public void abrirIntent() {
		SharedPreferences prefs = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("contador", 0);
		editor.commit();
		if (isRevisador) {
			Intent iniciarES = new Intent(IniciarSesion.this,
					ListarCobrosRevisador.class);
			iniciarES.putExtra("usuario", cobradorLogeado.getUsuario());
			startActivity(iniciarES);
			finish();
		} else {
			Intent iniciarES = new Intent(IniciarSesion.this,
					ListarCobros.class);
			iniciarES.putExtra("usuario", cobradorLogeado.getUsuario());
			startActivity(iniciarES);

			finish();
		}

	}

	/**
	 * Second pass for a device seen for the first time: it registers the connection, reloads
	 * collections into the freshly deleted database and stores the reviewer flag, using the same
	 * type branches as LogeoTask.
	 */
	private class LogeoDispositivoNuevoTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = null;
		RetornoBoolean traerCobros;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(IniciarSesion.this,
					getString(R.string.logeando),
					getString(R.string.espera_un_instante));
		}// onPreExecute

		@Override
		protected Void doInBackground(Void... params) {

			registrarConexion();
			if (cobradorLogeado.getIdTipoEmpleado() == 2) {
				isRevisador = false;
				traerCobros = traerCobrosEmpleado(cobradorLogeado.getUsuario());

			} else if (cobradorLogeado.getIdTipoEmpleado() == 3) {
				isRevisador = true;
				traerCobros = traerCobrosRevisador(cobradorLogeado.getUsuario());
			} else
				traerCobros = new RetornoBoolean(false, getString(R.string.no_se_tiene_ningun_cobro_registro_activo));

			SharedPreferences prefs = getSharedPreferences("start",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isRevisador", isRevisador);
			editor.commit();

			return null;
		}// fin doInBackground

		@Override
		protected void onPostExecute(Void result) {
			// A failure leaves the user on the login screen with a message, and success opens the
			// list screen through abrirIntent.
			if (!traerCobros.isBolean()) {
				mostrarMensaje(traerCobros.getMensaje());
			} else {
				abrirIntent();
			}
			pd.dismiss();
		}// fin onPostExecute
	}
}// fin
