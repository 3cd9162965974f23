/*
 * Lists the cobros stored locally and lets a revisador open one of them. Tapping a row asks for
 * confirmation, and then CargarDatosTask runs traerDatosCobro in the background. That method
 * uploads pending local records through sincronizar, downloads the chosen cobro's data, saves its
 * settings to shared preferences and starts PrincipalCobroRevisador. The static misCobros list is
 * shared with MyAdapter. The "abierto" flag in the "start" preferences decides in onStop whether
 * the whole process is ended.
 */
package com.garlefen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cobro;
import com.evvavo.R;

import java.util.ArrayList;

/**
 * The lint suppression covers the new Integer(idCobro) calls in sincronizar.
 */
@SuppressLint("UseValueOf")
public class ListarCobrosRevisador extends ListActivity {

	private MyAdapter mAdapter = null;
	/**
	 * Static so the nested static MyAdapter can read it; setData replaces the reference with a new
	 * list from CobradorBO on each onCreate.
	 */
	private static ArrayList<Cobro> misCobros = new ArrayList<Cobro>();
	private CobradorBO cobradorBO;
	ClienteBO clienteBO;
	PrestamoBO prestamoBO;
	String usuarioRevisador;// Usuario del cobro de revisador.
	/**
	 * The cobro the user picked; traerDatosCobro and guardarCobroElejido read it after the
	 * background task starts.
	 */
	private Cobro cobroElejido;
	/**
	 * Row index kept in a field because the dialog listener reads it later, after onListItemClick
	 * has returned.
	 */
	int posicion;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.listado_de_cobros));

		// Loads misCobros before the adapter is built, since getCount reads that list directly.
		setData();

		mAdapter = new MyAdapter(this);

		setListAdapter(mAdapter);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry extras with a "usuario" string; it is passed to
		// the next screen and saved with the chosen cobro.
		usuarioRevisador = bundle.getString("usuario");
	}

	public void mostrarMensaje(String mensaje) {
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uploads each kind of unsynced local record in this order. Any exception stops the remaining
	 * steps and returns false. idCobro must parse as an integer, or new Integer throws
	 * NumberFormatException and the result is false.
	 */
	public boolean sincronizar(String idCobro) {
		ClienteBO clienteBO = new ClienteBO(this);
		CobradorBO cobradorBO = new CobradorBO(this);
		PrestamoBO prestamoBO = new PrestamoBO(this);

		SincronizadorWS sincronizadorWS = new SincronizadorWS();

		try {
			sincronizadorWS.sincronizarClientes(this,
					clienteBO.listarClienteNoSincronizados(), new Integer(
							idCobro));
			sincronizadorWS.sincronizarSolicitudesModificarCliente(this,
					clienteBO.listarModificaciones(), new Integer(
							idCobro));
			sincronizadorWS.sincronizarSolicitudesModificarClienteCoord(this,
					clienteBO.listarModificacionesCoord(), new Integer(
							idCobro));

			sincronizadorWS.sincronizarGastos(this,
					cobradorBO.listarGastosNoSincronizados(), idCobro);

			sincronizadorWS.sincronizarPrestamos(this,
					prestamoBO.listarPrestamosSinSincronizar());

			sincronizadorWS.sincronizarCuotas(this,
					prestamoBO.listarCuotasSinSincronizar(), idCobro);

			sincronizadorWS.sincronizarAbonosTabla(this,
					prestamoBO.listarAbonosSinSincronizar(), idCobro);

			CobradorBO cobradorBOBorrar = new CobradorBO(this);
			// Runs only after every upload above has succeeded, since any exception jumps to the
			// catch first.
			cobradorBOBorrar.borrarDatosSinCobros();
		} catch (Exception e) {
			// If the exception has no message, the logged text is "null -o".
			Log.e("Error al sincronizar", e.getMessage() + " -o");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		posicion = position;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Only the Yes button acts; No just closes the dialog without loading anything.
				case DialogInterface.BUTTON_POSITIVE:
					accionClickItem(posicion);
					break;

				}

			}
		};
		cobroElejido = misCobros.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getString(R.string.deseas_elegir_el_cobro)
						+ cobroElejido.getNombre())
				.setPositiveButton(getString(R.string.si), dialogClickListener)
				.setNegativeButton(getString(R.string.no), dialogClickListener)
				.show();

	}

	public void accionClickItem(int position) {

		// Reads the row again when the user confirms, so the task loads the row whose index was
		// confirmed.
		cobroElejido = misCobros.get(position);

		new CargarDatosTask().execute();

	}

	public boolean traerDatosCobro(String id, ProgressDialog pd) {
		// Pending local changes are uploaded before any download; if the upload fails, nothing is
		// downloaded and the task shows an error.
		boolean sincronizado = sincronizar(id);
		if (!sincronizado) {
			return false;
		}

		// Downloads the chosen cobro from the server; on false the method returns false and this
		// screen stays open.
		boolean resultadoCobro = cobradorBO.traerDatosServidor(id, this);
		if (resultadoCobro) {
			Intent intent = new Intent(this, PrincipalCobroRevisador.class);
			intent.putExtra("idCobro", cobroElejido.getId());
			intent.putExtra("interes", cobroElejido.getInteres());
			intent.putExtra("cuotas", cobroElejido.getCuotas());
			intent.putExtra("moneda", cobroElejido.getMoneda());
			intent.putExtra("usuario", usuarioRevisador);
			// Saves the same five values as the extras, so they are kept outside this intent.
			guardarCobroElejido();
			if (pd != null) {
				pd.dismiss();
			}

			startActivity(intent);

			// Sets the "abierto" flag before finish, so the onStop that follows sees true and does
			// not end the process.
			notificarApertura();

			finish();
		} else {
			return false;
		}
		return true;
	}



	public void notificarApertura() {

		SharedPreferences preferenciasKey = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferenciasKey.edit();
		editor.putBoolean("abierto", true);
		editor.commit();

	}

	public void guardarCobroElejido() {
		SharedPreferences preferenciasKey = getSharedPreferences(
				"ficheroCobroAbierto", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferenciasKey.edit();
		editor.putString("idCobro", cobroElejido.getId());
		editor.putInt("interes", cobroElejido.getInteres());
		editor.putInt("cuotas", cobroElejido.getCuotas());
		editor.putString("moneda", cobroElejido.getMoneda());
		editor.putString("usuario", usuarioRevisador);
		editor.commit();
	}

	private class CargarDatosTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd = null;
		/**
		 * Starts true and is overwritten by doInBackground; onPostExecute shows the error toast
		 * only when traerDatosCobro returned false.
		 */
		boolean exito = true;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ListarCobrosRevisador.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle(getString(R.string.descargando_datos));
			pd.setMessage(getString(R.string.por_favor_espera_un_momento_mientras_los_datos_son_recibidos));
			pd.setMax(100);
			// Not cancelable, so the user cannot dismiss it while the upload and download run.
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... cobros) {
			exito = traerDatosCobro(cobroElejido.getId(), pd);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success traerDatosCobro has already dismissed pd; clearing the field drops the
			// task's reference to the dialog.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (!exito) {
				mostrarMensaje(getString(R.string.hubo_un_error_en_la_obtencion_de_los_datos));
			}
		}

	}

	private void setData() {
		cobradorBO = new CobradorBO(this);
		misCobros.clear();
		misCobros = cobradorBO.listarCobro();

	}

	public static class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return misCobros.size();
		}

		public Object getItem(int position) {
			return misCobros.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; onListItemClick works from the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Reuses a recycled row view when the list offers one, and inflates item_cobro only
			// otherwise.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_cobro, null);

			} else {
				view = convertView;
			}

			TextView tvNombreCobro = (TextView) view
					.findViewById(R.id.tvListarCobrosNombrePrestamo);

			tvNombreCobro.setText(misCobros.get(position).getNombre());

			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.layautItemCobro);
			// Alternates row backgrounds: position 0 is white, 1 transparent, 2 white, and so on.
			if (position % 2 == 0) {
				layout.setBackgroundColor(Color.WHITE);
			} else {
				layout.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}
	}

	@Override
	public void onBackPressed() {
		// Shows a toast instead of calling super, so Back never leaves this list.
		mostrarMensaje(getString(R.string.funcion_desactivada));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cierra la aplicacion si no se ha abierto un cobro
		SharedPreferences preferenciasKey = getSharedPreferences("start",
				Context.MODE_PRIVATE);

		// Without an opened cobro, leaving this screen, for example by sending it to the
		// background, ends the app.
		if (preferenciasKey.getBoolean("abierto", false) == false)
			cerrarAplicacion();

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

	}

	public void cerrarAplicacion() {
		SharedPreferences preferenciasKey = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferenciasKey.edit();
		// Resets "cod" and "contador" in the "start" preferences before the process ends.
		editor.putString("cod", "nulo");
		editor.putInt("contador", 0);
		editor.commit();

		finish();
		// Ends the whole process after finish, not just this activity.
		System.exit(0);

	}

}
