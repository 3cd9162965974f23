/*
 * Shows the loans of one client, found by the cedula from the launching intent, and leads to that
 * client's installments, to rescheduling a payment date and to new loans. onCreate and onRestart
 * load the static misPrestamos list, which MyAdapter renders with the static moneda. When
 * configured, the new-loan button also shows the client's available credit. That figure comes from
 * local data or, in synced mode, from the server through ObtenerCupoTask, whose result is stored
 * in cupoDisponible and passed on by hacerPrestamoNuevo. Depending on configuration, a date picked
 * in a row's calendar is applied directly by MyAdapter.onDateSet or sent as a request.
 */
package com.garlefen;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cliente;
import com.entidades.Prestamo;
import com.evvavo.R;
import com.util.CalendarDialogBuilder;
import com.util.FormatoNumero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListarPrestamos extends ListActivity {

	private MyAdapter mAdapter = null;
	/**
	 * Static so the nested static MyAdapter can read it; each reload replaces the reference with a
	 * new list from PrestamoBO.
	 */
	public static ArrayList<Prestamo> misPrestamos = new ArrayList<Prestamo>();
	private PrestamoBO prestamoBO;
	ClienteBO clienteBO;

	Button btnRealizarPrestamo;
	String cedula;
	String nombre;
	String nombreNegocio;
	String idCobro;
	int interes;
	int cuotas;
	/**
	 * Static because MyAdapter formats every amount with it.
	 */
	public static String moneda;
	CobradorBO cobradorBO;
	boolean actividadNueva;
	Double cupoDisponible;
	FormatoNumero formatoNumero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.listado_de_clientes));

		// Expects extras with the client's cedula and names and the cobro's id, interes, cuotas
		// and moneda; they are forwarded to ListarCuotas and RealizarPrestamos.
		Bundle bundle = getIntent().getExtras();
		cedula = bundle.getString("cedula");
		nombre = bundle.getString("nombre");
		nombreNegocio = bundle.getString("nombreNegocio");
		idCobro = bundle.getString("idCobro");
		interes = bundle.getInt("interes");
		cuotas = bundle.getInt("cuotas");
		moneda = bundle.getString("moneda");
		actividadNueva = true;

		setData();
		mAdapter = new MyAdapter(this);
		setListAdapter(mAdapter);

		setContentView(R.layout.activity_menu_listar_prestamos);

		// A revisador cannot create loans, so the create button is hidden.
		if (PrincipalCobroRevisador.isRevisador) {
			Button btnNuevoPrestamo = (Button) findViewById(R.id.btnCrearPrestamo);
			btnNuevoPrestamo.setVisibility(View.GONE);
		}
		formatoNumero = new FormatoNumero();
		btnRealizarPrestamo=(Button)findViewById(R.id.btnCrearPrestamo);
		// Stays null until ObtenerCupoTask gets a value from the server.
		cupoDisponible = null;
		
		clienteBO = new ClienteBO(this);
		cobradorBO = new CobradorBO(this);

		// mostrar el cupo disponible si esta configurado
		if (cobradorBO.getConfiguracionMostrarCupo() == 1) {
			
			ClienteBO clienteBO = new ClienteBO(this);
			FormatoNumero formatoNumero = new FormatoNumero();
			Double valorCupoDisponible = clienteBO.getCupoDisponible(cedula, this);
			// A negative remaining credit is shown as zero; for example -50 becomes 0 before
			// formatting.
			if(valorCupoDisponible < 0){
				valorCupoDisponible = 0D;
			}
			// Appends the amount to whatever text the button currently shows.
			btnRealizarPrestamo
					.setText(btnRealizarPrestamo.getText() + " (Cupo: "
							+ formatoNumero.getFormatoMoneda(valorCupoDisponible, moneda)
							+ ")");

			// In synced mode the local figure is replaced: the button now fetches the credit from
			// the server instead of opening the new-loan screen.
			if (cobradorBO.getConfiguracionCupoSincronizado() == 1) {
				btnRealizarPrestamo.setText("Obtener Cupo");
				btnRealizarPrestamo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Stays disabled until ObtenerCupoTask finishes, so a second tap cannot
						// start another fetch.
						btnRealizarPrestamo.setEnabled(false);
						btnRealizarPrestamo.setText("Obteniendo...");
						new ObtenerCupoTask().execute();
						
					}
					
				});
			}

		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(this, ListarCuotas.class);
		intent.putExtra("cedula", cedula);
		intent.putExtra("nombre", nombre);
		intent.putExtra("nombreNegocio", nombreNegocio);
		intent.putExtra("idCobro", idCobro);
		intent.putExtra("interes", interes);
		intent.putExtra("cuotas", cuotas);
		intent.putExtra("moneda", moneda);
		// Only the loan id comes from the row; the other extras come from this screen's intent.
		intent.putExtra("codigoPrestamo", misPrestamos.get(position).getId());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the loans each time the user comes back to this screen, then redraws the rows.
		setData();
		mAdapter.notifyDataSetChanged();

		// mostrar el cupo disponible si esta configurado
		if (cobradorBO.getConfiguracionMostrarCupo() == 1) {
			ClienteBO clienteBO = new ClienteBO(this);
					
			FormatoNumero formatoNumero = new FormatoNumero();
			Double valorCupoDisponible = clienteBO.getCupoDisponible(cedula, this);
			if(valorCupoDisponible < 0){
				valorCupoDisponible = 0D;
			}
			// Built from R.string.cuenta_nueva instead of the current label, so repeated restarts
			// do not stack one "(Cupo: ...)" suffix on another.
			btnRealizarPrestamo
					.setText(getString(R.string.cuenta_nueva) + " (Cupo: "
							+ formatoNumero.getFormatoMoneda(valorCupoDisponible, moneda)
							+ ")");

			if (cobradorBO.getConfiguracionCupoSincronizado() == 1) {
				btnRealizarPrestamo.setText("Obtener Cupo");
				// A failed fetch left the button disabled; it is enabled again to retry.
				btnRealizarPrestamo.setEnabled(true);
				btnRealizarPrestamo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						btnRealizarPrestamo.setEnabled(false);
						btnRealizarPrestamo.setText("Obteniendo...");
						new ObtenerCupoTask().execute();
						
					}
					
				});
			}
		}
	}

	public static class MyAdapter extends BaseAdapter implements
			CalendarDialogBuilder.OnDateSetListener {
		private Context mContext;
		CalendarDialogBuilder calendar;
		/**
		 * prestamoFila is overwritten by each getView call and by the reschedule click;
		 * prestamoSeleccionadoFecha is set only on that click and is the loan onDateSet acts on.
		 */
		Prestamo prestamoFila, prestamoSeleccionadoFecha;
		FormatoNumero formato = new FormatoNumero();

		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return misPrestamos.size();
		}

		public Object getItem(int position) {
			return misPrestamos.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ClienteBO clienteBO = new ClienteBO(mContext);
		
			CobradorBO cobradorBO = new CobradorBO(mContext);
			final PrestamoBO prestamoBO = new PrestamoBO(mContext);

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				view = inflater.inflate(R.layout.item_prestamo, null);

			} else {
				view = convertView;
			}
			Button btnReprogramaFechaPago = (Button) view
					.findViewById(R.id.btnCambiarDiaPago);
			// A revisador gets no click listener, so the button only shows the payment label.
			if (!PrincipalCobroRevisador.isRevisador) {
				btnReprogramaFechaPago.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						prestamoFila = misPrestamos.get(position);
						prestamoSeleccionadoFecha = misPrestamos.get(position);
						mostrarCalendario(prestamoFila);

					}
				});
			}

			// The reschedule button is hidden altogether when the weekly-payment option is 0.
			if (cobradorBO.getConfiguracionActivarPagoSemanal() == 0) {
				btnReprogramaFechaPago.setVisibility(View.GONE);

			}

			prestamoFila = misPrestamos.get(position);

			TextView fecha = (TextView) view
					.findViewById(R.id.tvItemPrestaoFecha);
			TextView valor = (TextView) view
					.findViewById(R.id.tvItemPrestamoValor);
			TextView deuda = (TextView) view
					.findViewById(R.id.tvItemPrestamoDeuda);

			String strTipopago = "";

			// Maps tipoPrestamo 1 to 4 to a label; any other value leaves the label empty.
			if (prestamoFila.getTipoPrestamo() == 1) {
				strTipopago = "Diario";
			} else if (prestamoFila.getTipoPrestamo() == 2) {
				strTipopago = "Semanal";
			} else if (prestamoFila.getTipoPrestamo() == 3) {
				strTipopago = "Quincenal";
			} else if (prestamoFila.getTipoPrestamo() == 4) {
				strTipopago = "Fechas";
			}

			String fechaPago = "";
			// With a next payment date the button shows the type followed by that date as
			// yyyy-MM-dd; otherwise it shows only the type.
			if (prestamoFila.getFechaProximoPago() != null) {
				fechaPago = new SimpleDateFormat("yyyy-MM-dd")
						.format(prestamoFila.getFechaProximoPago());
				btnReprogramaFechaPago.setText(strTipopago + " " + fechaPago);
			} else {
				btnReprogramaFechaPago.setText(strTipopago);
			}

			fecha.setText(darFormatoFecha(misPrestamos.get(position).getFecha()));
			valor.setText(formato.getFormatoMoneda(misPrestamos.get(position).getValor_prestado(),moneda));
			// The debt is computed by PrestamoBO from the loan id, not read from the row object.
			deuda.setText(formato.getFormatoMoneda(prestamoBO.getDeudaPrestamo(misPrestamos.get(position).getId()),moneda));

			return view;

		}

		/**
		 * Builds day/month-name/year text. Date.getMonth is 0-based, matching meses indexes 0 to
		 * 11. getYear counts from 1900, so adding 1900 and subtracting 2000 leaves getYear minus
		 * 100: 115 gives 15, and 105 gives 5 with no zero padding.
		 */
		public String darFormatoFecha(Date date) {
			String[] meses = {
					mContext.getString(R.string.enero),
					mContext.getString(R.string.febrero),
					mContext.getString(R.string.marzo),
					mContext.getString(R.string.abril),
					mContext.getString(R.string.mayo),
					mContext.getString(R.string.junio),
					mContext.getString(R.string.julio),
					mContext.getString(R.string.agosto),
					mContext.getString(R.string.septiembre),
					mContext.getString(R.string.octubre),
					mContext.getString(R.string.noviembre),
					mContext.getString(R.string.diciembre) };

			return date.getDate() + "/" + meses[date.getMonth()]
					+ "/" + (date.getYear() + 1900 - 2000);
		}

		public void mostrarCalendario(Prestamo prestamo) {
			Date fechaPago = prestamo.getFechaProximoPago();
			// Without a next payment date, the calendar opens at the current day.
			if (fechaPago == null) {
				fechaPago = new Date();
			}

			calendar = new CalendarDialogBuilder(mContext, this,
					fechaPago.getTime());
			calendar.showCalendar();
		}

		/**
		 * Stores a pending request instead of changing the loan. The Novedad carries the loan id
		 * in its cedulaCliente field and the new date as motivo, and unlike the direct path in
		 * onDateSet it also sets longitud to "solicitud".
		 */
		public void agregarSolicitudReprogramarPago(Date fecha) {
			ClienteBO clienteBO = new ClienteBO(mContext);
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			String mensaje = dateformat.format(fecha);

			Novedad novedad = new Novedad();
			novedad.setLatitud("reprogramardia");
			novedad.setLongitud("solicitud");
			novedad.setCedulaCliente(prestamoSeleccionadoFecha.getId());
			novedad.setMotivo(mensaje);
			novedad.setFecha(new Date());

			clienteBO.agregarMotivoNoPago(novedad);
		}

		@Override
		public void onDateSet(int year, int monthOfYear, int dayOfMonth,
				boolean presionoFecha) {
			PrestamoBO prestamoBO = new PrestamoBO(mContext);
			ClienteBO clienteBO = new ClienteBO(mContext);
			CobradorBO cobradorBO = new CobradorBO(mContext);
			// Starts from now and replaces day, month and year, so the current time of day is
			// kept. monthOfYear is 0-based, like Date.setMonth. The day starts at 1 and is set
			// last, so no step rolls over into another month.
			final Date fechaNueva = new Date();
			fechaNueva.setDate(1);
			fechaNueva.setYear(year - 1900);
			fechaNueva.setMonth(monthOfYear);
			fechaNueva.setDate(dayOfMonth);
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			// When presionoFecha is false nothing is saved, but the list is still reloaded below.
			if (presionoFecha) {
				// When approval is not required, the loan is rescheduled at once and the change is
				// logged as a Novedad; otherwise a request is sent only after the user confirms.
				if (cobradorBO.getConfiguracionAprobarReprogramacionPago() == 0) {
					prestamoBO.reprogramarDiaDePago(prestamoSeleccionadoFecha,
							fechaNueva);
					String mensaje = dateformat.format(fechaNueva);
					Novedad novedad = new Novedad();
					novedad.setLatitud("reprogramardia");
					novedad.setCedulaCliente(prestamoSeleccionadoFecha.getId());
					novedad.setMotivo(mensaje);
					novedad.setFecha(new Date());
					clienteBO.agregarMotivoNoPago(novedad);
					Toast.makeText(mContext, "Pago Reprogramado",
							Toast.LENGTH_SHORT).show();
				} else {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								agregarSolicitudReprogramarPago(fechaNueva);
								Toast.makeText(mContext, "Solicitud enviada",
										Toast.LENGTH_SHORT).show();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								Toast.makeText(mContext,
										"No se envio la solicitud",
										Toast.LENGTH_SHORT).show();
								break;
							}

						}
					};

					// show() returns at once, so the list reload below runs before the user
					// answers this dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(
							"La reprogramación del próximo pago, requiere de aprobación. "
									+ "¿Deseas enviar la solicitud del cambio de esta fecha? (La nueva fecha solo será reflejada después de ser aprobada)")
							.setPositiveButton(R.string.si,
									dialogClickListener)
							.setNegativeButton(R.string.no, dialogClickListener)
							.show();

				}
			}
			// Reloads the loans of prestamoFila's client and notifies the adapter, so changed
			// payment dates and labels are drawn.
			misPrestamos.clear();
			misPrestamos = prestamoBO
					.listarPrestamos(prestamoFila.getCedulaCliente());
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Loads the loans of this screen's cedula into the static list the adapter reads.
	 */
	private void setData() {
		prestamoBO = new PrestamoBO(this);
		misPrestamos.clear();
		misPrestamos = prestamoBO.listarPrestamos(cedula);

	}

	public void hacerPrestamoNuevo(View v) {
		Cliente cliente = new ClienteBO(this).buscarCliente(cedula);
		CobradorBO cobradorBO = new CobradorBO(this);
		int bloquear = cobradorBO.getConfiguracionBloquearCreditosClientes();
		// Blocked only when the client is suspended and the blocking option is non-zero; a
		// suspended client with the option at 0 still proceeds.
		if (!cliente.isEstado() && bloquear != 0) {
			mostrarMensaje("El cliente actual tiene suspendido los creditos");

		} else {
			// Forwards this screen's extras; in synced mode it adds cupoDisponible as a Double,
			// which is null if ObtenerCupoTask has not yet succeeded.
			Intent intent = new Intent(this, RealizarPrestamos.class);
			intent.putExtra("cedula", cedula);
			intent.putExtra("nombre", nombre);
			intent.putExtra("nombreNegocio", nombreNegocio);
			intent.putExtra("idCobro", idCobro);
			intent.putExtra("interes", interes);
			intent.putExtra("cuotas", cuotas);
			intent.putExtra("moneda", moneda);
			//Enviar el cupo Disponible
			if (cobradorBO.getConfiguracionCupoSincronizado() == 1)
			intent.putExtra("cupoDisponible", cupoDisponible);
			
			startActivity(intent);

		}
	}

	public void mostrarMensaje(String mensaje) {
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches the client's credit from the server off the UI thread; a null left in cupoDisponible
	 * marks a failed fetch.
	 */
	private class ObtenerCupoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			cupoDisponible = cobradorBO.verCupoDisponibleClienteServidor(
					idCobro, cedula);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On success the amount is shown and saved locally through actualizarCupoCliente, and
			// the button is rewired to open the new-loan screen.
			if (cupoDisponible != null) {
				btnRealizarPrestamo
						.setText("Cuenta Nueva (Cupo: "
								+ formatoNumero.getFormatoMoneda(cupoDisponible,moneda)
								+ ")");
				
				btnRealizarPrestamo.setEnabled(true);
				clienteBO.actualizarCupoCliente(cedula, cupoDisponible);
				btnRealizarPrestamo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						hacerPrestamoNuevo(v);
						
					}
					
				});

				
			} else {
				mostrarMensaje("No se pudo obtener la información del servidor. Por favor comprueba la conexión a internet.");
				// On failure the button stays disabled and is labelled "Sin conexión".
				btnRealizarPrestamo.setEnabled(false);
				btnRealizarPrestamo.setText("Sin conexión");
				
			}
		}
	}

}
