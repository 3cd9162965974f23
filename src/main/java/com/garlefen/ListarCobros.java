/*
 * Lists the Cobro entries held locally and opens the one the user picks. A tap asks for
 * confirmation; on yes, CargarDatosTask shows a blocking spinner and, in the background, uploads
 * every kind of unsynchronized local data. Only if that upload succeeds does it download the
 * chosen entry's data with CobradorBO. On success the chosen entry is saved to shared preferences,
 * the "abierto" flag is set, PrincipalCobro is started with the same values and this screen
 * finishes. Back is disabled. onStop ends the whole process unless "abierto" is already true, so
 * leaving by any other route closes the app.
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

@SuppressLint("UseValueOf")
public class ListarCobros extends ListActivity {

	private static ArrayList<Cobro> misCobros = new ArrayList<Cobro>();
	private MyAdapter mAdapter = null;
	private CobradorBO cobradorBO;
	ClienteBO clienteBO;
	PrestamoBO prestamoBO;
	private Cobro cobroElejido;
	/**
	 * Stores the tapped position for the dialog listener, which runs after onListItemClick has
	 * returned.
	 */
	int posicion;
	String usuarioLogeado;

	/**
	 * Muestra un mensaje al usuario.
	 * @param mensaje el mensaje a mostrar
	 */
	public void mostrarMensaje(String mensaje)
	{
		Toast.makeText(this,mensaje , Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setTitle(getString(R.string.listado_de_cobros));
		setData();
        mAdapter = new MyAdapter(this);
        setListAdapter(mAdapter);
        Bundle bundle = this.getIntent().getExtras();
		// Forwarded both to PrincipalCobro and to the saved preferences once a Cobro is chosen.
		usuarioLogeado = bundle.getString("usuario");
	}

	/**
	 * Uploads, in this order: new clients, client change requests, coordinate change requests,
	 * expenses, loans, installments and payments. Any exception stops the remaining uploads and
	 * returns false. A non-numeric idCobro makes new Integer throw NumberFormatException before
	 * anything is sent, which also returns false. borrarDatosSinCobros runs only after every
	 * upload has completed.
	 */
	public boolean sincronizar(String idCobro){

		ClienteBO clienteBO = new ClienteBO(this);
		CobradorBO cobradorBO = new CobradorBO(this);
		PrestamoBO prestamoBO = new PrestamoBO(this);
		SincronizadorWS sincronizadorWS = new SincronizadorWS();

		try {
			sincronizadorWS.sincronizarClientes(ListarCobros.this,clienteBO.listarClienteNoSincronizados(),new Integer(idCobro));
			sincronizadorWS.sincronizarSolicitudesModificarCliente (ListarCobros.this,clienteBO.listarModificaciones(),new Integer(idCobro));
			sincronizadorWS.sincronizarSolicitudesModificarClienteCoord (ListarCobros.this,clienteBO.listarModificacionesCoord(),new Integer(idCobro));
			sincronizadorWS.sincronizarGastos(ListarCobros.this,cobradorBO.listarGastosNoSincronizados(),idCobro);
			sincronizadorWS.sincronizarPrestamos(ListarCobros.this,prestamoBO.listarPrestamosSinSincronizar());
			sincronizadorWS.sincronizarCuotas(ListarCobros.this,prestamoBO.listarCuotasSinSincronizar(),idCobro);
			sincronizadorWS.sincronizarAbonosTabla(ListarCobros.this,prestamoBO.listarAbonosSinSincronizar(),idCobro);
			CobradorBO cobradorBO2 = new CobradorBO(ListarCobros.this);
			cobradorBO2.borrarDatosSinCobros();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// getMessage() may be null, in which case the log text becomes "null -o".
			Log.e("Error al sincronizar",e.getMessage()+" -o");
		}
		return false;

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		posicion = position;
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	accionClickItem(posicion);
    	            break;
    	        case DialogInterface.BUTTON_NEGATIVE:
    	            break;
    	        }
    	    }
    	};

    	// Read here only for the dialog text; accionClickItem reads the list again at the stored
    	// position when the user confirms.
    	cobroElejido = misCobros.get(position);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.deseas_elegir_el_cobro)+ cobroElejido.getNombre()).setPositiveButton(getString(R.string.si), dialogClickListener)
    	    .setNegativeButton(getString(R.string.no), dialogClickListener).show();

	}

	public void accionClickItem(int position) {
	
		cobroElejido = misCobros.get(position);
		
		new CargarDatosTask().execute(new Void[0]);
	}
	
	/**
	 * Actualizar los distintos datos correspondientes al cobro elegido. 
	 * @param idCobro Id del cobro Elegido
	 * @param progressDialog.
	 */
	public boolean traerDatosCobro(String idCobro, ProgressDialog progressDialog){
		
		if(!sincronizar(idCobro))
			return false;

		if(cobradorBO.traerDatosServidor(idCobro,ListarCobros.this)){
			Intent nuevoIntent = new Intent(ListarCobros.this, PrincipalCobro.class);
			nuevoIntent.putExtra("idCobro",cobroElejido.getId());
			nuevoIntent.putExtra("interes",cobroElejido.getInteres());
			nuevoIntent.putExtra("cuotas",cobroElejido.getCuotas());
			nuevoIntent.putExtra("moneda",cobroElejido.getMoneda());
			nuevoIntent.putExtra("usuario",usuarioLogeado);
			
			guardarCobroElejido();

			// The dialog is dismissed here only when one was passed in; onPostExecute dismisses it
			// as well.
			if(progressDialog==null)
				progressDialog = null;
			else
				progressDialog.dismiss();
			
			startActivity(nuevoIntent);
			// The flag is written after startActivity but before finish, so when this activity's
			// onStop runs, "abierto" is already true and the app is not closed.
			notificarApertura();
			finish();
			
			return true;
		}			
		return false;			
	}
	
	/**
	 * Notifica que el cobro fué abierto.
	 * inicia un valor para  el metodo onStop y  evitar que la aplicacion se cierre.
	 */
	public void notificarApertura(){
		SharedPreferences preferences2 = getSharedPreferences("start", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2  = preferences2.edit();
		editor2.putBoolean("abierto", true);
		// commit() writes synchronously, so the flag is stored before onStop reads it.
		editor2.commit();
	}
	
	/**
	 * Guarda en un archivo distinto, los datos del cobro elejido.
	 */
	public void guardarCobroElejido(){
		// Uses its own preferences file, separate from "start", and holds the same five values
		// that are passed to PrincipalCobro.
		SharedPreferences preferences = getSharedPreferences("ficheroCobroAbierto", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = preferences.edit();
		editor.putString("idCobro", cobroElejido.getId());
		editor.putInt("interes", cobroElejido.getInteres());
		editor.putInt("cuotas", cobroElejido.getCuotas());
		editor.putString("moneda", cobroElejido.getMoneda()); 
		editor.putString("usuario", usuarioLogeado);
		editor.commit();
	}
	
	private class CargarDatosTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd = null;
		/**
		 * Starts as true and is overwritten by doInBackground, so the error message appears only
		 * when traerDatosCobro returns false.
		 */
		boolean exito = true;
		
		protected void onPreExecute()
		{
			pd = new ProgressDialog(ListarCobros.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle(getString(R.string.descargando_datos));
			pd.setMessage(getString(R.string.por_favor_espera_un_momento_mientras_los_datos_son_recibidos));
			pd.setMax(100);
			// Not cancelable, so the user cannot dismiss the spinner while the upload and download
			// run.
			pd.setCancelable(false);
			pd.show();
		}

        protected Void doInBackground(Void... unused)
		{
        	exito = traerDatosCobro(cobroElejido.getId(), pd);

			return(null);
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			if(pd != null)
			{
				pd.dismiss(); 
				pd = null;
			}
			
			if(!exito)
				mostrarMensaje(getString(R.string.hubo_un_error_en_la_obtencion_de_los_datos));
		}
	}

	/**
	 * The old list is cleared and the field is then replaced by the new list. The static adapter
	 * reads the field on each call, so it uses the new list.
	 */
	private void setData() {
		cobradorBO = new CobradorBO(ListarCobros.this);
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

		/**
		 * Each row returns id 0; onListItemClick uses the position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.item_cobro, null);
			}
			TextView tvNombreCobro = (TextView) convertView.findViewById(R.id.tvListarCobrosNombrePrestamo);
			tvNombreCobro.setText(misCobros.get(position).getNombre());
			RelativeLayout lay = (RelativeLayout) convertView.findViewById(R.id.layautItemCobro);
			// Rows at positions 0, 2, 4 and so on get a white background; the others none, also
			// when their view was an even row before.
			if (position % 2 == 0)
				lay.setBackgroundColor(Color.WHITE);
			else
				lay.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}

	}

    /**
     * Resets "cod" and "contador" in the "start" preferences, then finishes the activity and ends
     * the process with System.exit(0). The "abierto" flag is not changed here.
     */
    public void cerrarAplicacion(){

		final SharedPreferences preferences1 = getSharedPreferences("start",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1  = preferences1.edit();
		editor1.putString("cod", "nulo");
		editor1.putInt("contador", 0);
		editor1.commit();

		finish();
		System.exit(0);
    }

    @Override
	public void onBackPressed() {
    	// Shows a message instead of leaving; the screen is left by choosing a Cobro.
    	mostrarMensaje(getString(R.string.funcion_desactivada));
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
	}

    @Override
    protected void onStart() {
    	super.onStart();
	}

    @Override
    protected void onStop() {
    	super.onStop();
    	SharedPreferences preferences1 = getSharedPreferences("start",Context.MODE_PRIVATE);
    	// "abierto" counts as false when it has never been written, so stopping this screen before
    	// a Cobro is opened closes the application.
    	if(!preferences1.getBoolean("abierto", false))
    		cerrarAplicacion();
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
	}
}
