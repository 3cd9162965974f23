/*
 * Builds the collector's client list from ClienteBO, shows it in a filterable ListView and opens
 * MostrarInfoCliente for the tapped client. onCreate reads the launch extras, and the presence of
 * fechaActual chooses between the daily and weekly builders. Each builder picks clienteList from
 * tipoLista, cedClienteCercano and the "ocultarclientes" preference. It then starts
 * CalcularColoresTask and builds the adapter right away. The task writes each client's late or
 * overdue color into the Cliente objects the adapter shares, then asks the list to redraw. Typing
 * in the filter box narrows the rows by name, surname, business and phone.
 */
package com.garlefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cliente;
import com.entidades.Prestamo;
import com.evvavo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListaClientesCobro extends Activity {

	PrestamoBO prestamosBO;
	CobradorBO cobradorBO;
	ArrayList<Cliente> clienteList;
	MyCustomAdapter dataAdapter = null;
	/**
	 * idCobro, interes, cuotas and moneda are not used here; accionAbrirCliente passes them on to
	 * MostrarInfoCliente.
	 */
	String idCobro;
	int interes, cuotas;
	String moneda, cedClienteCercano;
	String fechaActual;
	/**
	 * Set only in weekly mode; if fechaActual does not parse, it stays null and the weekly
	 * ClienteBO calls receive null.
	 */
	Date fechaParaPagoSemanal;
	/**
	 * The builders handle null, "faltantes" and "faltantescercanos"; any other value leaves
	 * clienteList unassigned.
	 */
	String tipoLista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_clientes_cobro);
		prestamosBO = new PrestamoBO(this);
		cobradorBO = new CobradorBO(this);

		// The launching Intent must carry extras, because every getString and getInt below is
		// called on this Bundle directly.
		Bundle extras = getIntent().getExtras();
		idCobro = extras.getString("idCobro");
		// Bundle.getInt returns 0 when the key is absent, so a missing interes or cuotas is
		// forwarded as 0.
		interes = extras.getInt("interes");
		cuotas = extras.getInt("cuotas");
		moneda = extras.getString("moneda");
		
		// menu ubicacion
		cedClienteCercano = extras.getString("clienteCercano");
		
		//menu opciones vista
		tipoLista = extras.getString("tipoLista");
		
		fechaActual = extras.getString("fechaActual");
		// A missing fechaActual means daily mode. Any value, even one that fails to parse, selects
		// weekly mode.
		if(fechaActual==null){
			onCreatePagoDiario(extras);
		}else{
			onCreatePagoSemanal(extras);
		}

		
	
		
	}

	/**
	 * Runs on the CalcularColoresTask worker thread. It writes the color into the same Cliente objects the
	 * adapter shows, because the adapter copies references, not clients. If both automatic flags
	 * are off nothing is set and colorAtrasadoVencidos keeps whatever it held.
	 */
	public void llenarInfoExtra() {
		// This is an alias, not a copy, so colors written here reach the same Cliente objects the
		// adapter holds.
		List<Cliente> clientes = clienteList;
	    PrestamoBO prestamoBO = new PrestamoBO(ListaClientesCobro.this);  
		CobradorBO cobradorBO = new CobradorBO(ListaClientesCobro.this);
		
		// The settings are read once per pass rather than once per client, and the same values go
		// to getColorListado for every row.
		int colorAutomaticoAtrasados = cobradorBO.getConfiguracionColorAutomaticoAtrasados();
		String colorAtrasados = cobradorBO.getConfiguracionColorAtrasados();
		int colorAutomaticoVencidos = cobradorBO.getConfiguracionColorAutomaticoVencidos();
		String colorVencidos = cobradorBO.getConfiguracionColorVencidos();	
		int cuotasConsideradasAtrazo = cobradorBO.getConfiguracionCuotasConsideradasAtrazo();
	    
		if(colorAutomaticoAtrasados==1||colorAutomaticoVencidos==1){
		    for(int i=0;i<clientes.size();i++){
		    	// Clients whose payment type is "Sin Credito" skip the loan scan. "#00ff0000" has
		    	// alpha 00, so Color.parseColor makes it fully transparent.
		    	if(!clientes.get(i).getTipoPago().equals("Sin Credito")){
			    	clientes.get(i).setColorAtrasadoVencidos(getColorListado(clientes.get(i).getCedula(),colorAutomaticoAtrasados,colorAutomaticoVencidos,colorAtrasados,colorVencidos,cuotasConsideradasAtrazo));
		    	}else{
		    		clientes.get(i).setColorAtrasadoVencidos("#00ff0000");
		    	}
		    }
		}
	    
		
		
	}

	public void onCreatePagoDiario(Bundle extras) {
		// When "ocultarclientes" is unset it reads false, so by default the full lists are used
		// instead of the ConDeudas variants.
		SharedPreferences ficheroConfiguracion = getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
		boolean ocultarClientes = ficheroConfiguracion.getBoolean("ocultarclientes", false);
		
		ClienteBO clienteBO = new ClienteBO(this);
		
		
		// With neither a nearby client nor a list type, this is the plain list. Otherwise a null
		// tipoLista means the list was opened from a client location.
		if (cedClienteCercano == null&&tipoLista==null) {
			if(ocultarClientes){
				clienteList = clienteBO.listarClientesConDeudas();
			}else{
				clienteList = clienteBO.listarClientes();	
			}
		} else {
			// viene de ver ubicacion de clientes
			if(tipoLista==null){
				if(ocultarClientes){
					// The nearby search centers on the client whose cedula came in
					// "clienteCercano", as found by buscarCliente.
					clienteList = clienteBO.getClientesCercanosConDeudas(clienteBO.buscarCliente(cedClienteCercano));
				}else{
					clienteList = clienteBO.getClientesCercanos(clienteBO.buscarCliente(cedClienteCercano));					
				}
			}else if(tipoLista.equals("faltantes")){
				// The "faltantes" list ignores ocultarClientes. It starts from every client and
				// keeps only those for which getPagoPendiente returns true, in the original order.
				clienteList = clienteBO.listarClientes();
				List<Cliente> clientesBase  = clienteList;
				clienteList = new ArrayList<Cliente>();
				Cliente cliente;
				for(int i=0; i<clientesBase.size();i++){
					cliente = clientesBase.get(i);
					if(clienteBO.getPagoPendiente(cliente)){
						clienteList.add(cliente);				
					}
				}
			}else if(tipoLista.equals("faltantescercanos")){
				
				 // Bundle.getDouble gives 0.0 when "latitud" or "longitud" is missing, so the
				 // search would then center on coordinates 0,0.
				 double latitude = extras.getDouble("latitud");
		         double longuitude = extras.getDouble("longitud");
				
				List<Cliente> clientesBase = clienteBO.listarClientes();
				if(ocultarClientes){
					clientesBase = clienteBO.getClientesCercanos(latitude, longuitude,clienteBO.listarClientesConDeudas());
				}else{
					clientesBase = clienteBO.getClientesCercanos(latitude, longuitude,clienteBO.listarClientes());					
				}
				clienteList = new ArrayList<Cliente>();
				Cliente cliente;
				for(int i=0; i<clientesBase.size();i++){
					cliente = clientesBase.get(i);
					// The proximity list is filtered again down to clients with a pending payment,
					// so ocultarClientes only narrows the starting set.
					if(clienteBO.getPagoPendiente(cliente)){
						clienteList.add(cliente);				
					}
				}
			}			
		}

		// calcula en segundo plano los colores de atrasados y vencidos
		new CalcularColoresTask().execute();	
		
		// The color task may still be running when the adapter is built; its onPostExecute
		// redraws the rows with their colors.
		displayListView();
	}

	
	
	
	public void onCreatePagoSemanal(Bundle extras) {
		
		SharedPreferences ficheroConfiguracion = getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
		boolean ocultarClientes = ficheroConfiguracion.getBoolean("ocultarclientes", false);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The date must be in yyyy-MM-dd form. A value such as "2-3" fails, the exception is
			// logged, and the builders continue without a date.
			fechaParaPagoSemanal = dateFormat.parse(fechaActual);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("error en onCreatePagoSemanal ",e.getMessage() +" -o");
		}

		
		ClienteBO clienteBO = new ClienteBO(this);
		
		
		if (cedClienteCercano == null&&tipoLista==null) {
			if(ocultarClientes){
				clienteList = clienteBO.listarClientesConDeudasSemanal(fechaParaPagoSemanal);
			}else{
				clienteList = clienteBO.listarClientesSemanal(fechaParaPagoSemanal);	
			}
		} else {
			// viene de ver ubicacion de clientes
			if(tipoLista==null){
				if(ocultarClientes){
					clienteList = clienteBO.getClientesCercanosConDeudasSemanal(clienteBO.buscarCliente(cedClienteCercano),fechaParaPagoSemanal);
				}else{
					clienteList = clienteBO.getClientesCercanosSemanal(clienteBO.buscarCliente(cedClienteCercano),fechaParaPagoSemanal);					
				}
			}else if(tipoLista.equals("faltantes")){
				// Unlike daily mode, the weekly "faltantes" list starts from the clients of the
				// given week rather than from every client.
				List<Cliente> clientesBase  = clienteBO.listarClientesSemanal(fechaParaPagoSemanal);
				clienteList = new ArrayList<Cliente>();
				Cliente cliente;
				for(int i=0; i<clientesBase.size();i++){
					cliente = clientesBase.get(i);
					if(clienteBO.getPagoPendiente(cliente)){
						clienteList.add(cliente);				
						// Each pending client is also logged at error level with cedula, name and
						// surname.
						Log.e("Cliente faltante", cliente.getCedula()+" "+cliente.getNombre()+" "+cliente.getApellido());
					}
				}
			}else if(tipoLista.equals("faltantescercanos")){
				
				 double latitude = extras.getDouble("latitud");
		         double longuitude = extras.getDouble("longitud");
				
				List<Cliente> clientesBase = clienteBO.listarClientesSemanal(fechaParaPagoSemanal);
				if(ocultarClientes){
					clientesBase = clienteBO.getClientesCercanos(latitude, longuitude,clienteBO.listarClientesConDeudasSemanal(fechaParaPagoSemanal));
				}else{
					clientesBase = clienteBO.getClientesCercanos(latitude, longuitude,clienteBO.listarClientesSemanal(fechaParaPagoSemanal));					
				}
				clienteList = new ArrayList<Cliente>();
				Cliente cliente;
				for(int i=0; i<clientesBase.size();i++){
					cliente = clientesBase.get(i);
					if(clienteBO.getPagoPendiente(cliente)){
						clienteList.add(cliente);				
					}
				}
			}			
		}

		// calcula en segundo plano los colores de atrasados y vencidos
		new CalcularColoresTask().execute();	
		
		displayListView();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Nine client fields and the four loan settings from this screen's extras travel as extras.
	 * The Cliente object itself is not passed.
	 */
	public void accionAbrirCliente(Cliente cliente) {

        Intent i = new Intent(this,MostrarInfoCliente.class);

        i.putExtra("cedula", cliente.getCedula());
        i.putExtra("nombre", cliente.getNombre());
        i.putExtra("apellido", cliente.getApellido());
        i.putExtra("negocio", cliente.getNegocio());
        i.putExtra("direccion", cliente.getDireccion());
        i.putExtra("telefono", cliente.getTelefono());
        i.putExtra("nombreFiador", cliente.getNombreFiador());
        i.putExtra("telefonoFiador", cliente.getTelefonoFiador());
        i.putExtra("direccionFiador", cliente.getDireccionFiador());
        i.putExtra("idCobro", idCobro);
        i.putExtra("interes", interes);
        i.putExtra("cuotas", cuotas);
        i.putExtra("moneda", moneda);
		
		startActivity(i);
	}
	
	
	   /**
	    * Returns true as soon as one loan's end date plus the tolerance lies before the current
	    * moment. For example, with an end on day 10 and a tolerance of 3, the client counts as
	    * overdue after day 13 begins.
	    */
	   public boolean isClienteVencido(String id){

			PrestamoBO prestamoBO = new PrestamoBO(this);  
			CobradorBO cobradorBO = new CobradorBO(this);
			
		   	List<Prestamo> prestamosDelCliente = prestamoBO.listarPrestamos(id);
	        boolean clienteVencido = false; 
	        int cuotasConsideradasAtrazo = cobradorBO.getConfiguracionCuotasConsideradasAtrazo();
	        Calendar c = Calendar.getInstance();
	        Date fechaHoy = new Date();
	        Prestamo prestamo;
	        
	        for(int i=0;i<prestamosDelCliente.size();i++){
	        	prestamo = prestamosDelCliente.get(i);
	        	c.setTime(prestamoBO.getFechaTerminar(prestamo.getFecha(),prestamo.getNumero_cuotas(),prestamo.getTipoPrestamo()));
	        	// The configured number of cuotas is added as calendar days. It is not scaled by
	        	// the loan's payment interval.
	        	c.add(Calendar.DAY_OF_YEAR, cuotasConsideradasAtrazo);
	        	// fechaHoy keeps the current time of day here, unlike getColorListado, which
	        	// truncates it to midnight.
	        	if(fechaHoy.after(c.getTime())){
	        			clienteVencido = true;
	        			break;
	        	}	     		
	        }
	        return clienteVencido;
	   }
	   
	   /**
	    * Walks every loan of the client. It returns the overdue color at the first loan past its
	    * end date plus the tolerance. Otherwise it returns the late color if any loan trails its
	    * payment schedule by more than the tolerance, and transparent if none does.
	    */
	   public String getColorListado(String id,int colorAutomaticoAtrasados,int colorAutomaticoVencidos,String colorAtrasado, String colorVencido, int cuotasConsideradasAtrazo){
			// This uses the prestamosBO field created in onCreate, not a local instance like the
			// isCliente methods.
			List<Prestamo> prestamosDelCliente = prestamosBO.listarPrestamos(id);
			Prestamo prestamo;
			
	        Calendar c = Calendar.getInstance();
	        Date fechaHoy;
	        Date fechaSegunPagos;
	        Date fechaTermino;
	        long diferenciaDias;
	        double valorTotalPrestamoConInteres;
	        double valorCuota;
	        int cuotasPagadas;
	        
	        boolean clienteAtrasado = false;
	        
	        Double deuda;
	        
	        for(int i=0;i<prestamosDelCliente.size();i++){
	        	
	        	prestamo = prestamosDelCliente.get(i);
				//calculo la deuda  de cada prestamo
				valorTotalPrestamoConInteres = ((prestamo.getValor_prestado() * prestamo.getInteres()) / 100.0) + prestamo.getValor_prestado();
				valorCuota = valorTotalPrestamoConInteres / prestamo.getNumero_cuotas();
				deuda = prestamosBO.getDeudaPrestamo(prestamo.getId());
				// The cast truncates. With a debt of 80000 on that loan, 40000 is paid and 40000 /
				// 12000 = 3.33, so 3 cuotas count as paid.
				cuotasPagadas = (int) ((valorTotalPrestamoConInteres - deuda) / valorCuota);
				// This is the date the schedule has reached after that many paid cuotas, taken
				// from the loan's start date and its loan type.
				fechaSegunPagos = prestamosBO.getFechaSegunPagos(prestamo.getFecha(), cuotasPagadas, prestamo.getTipoPrestamo());
				fechaHoy = new Date();
				// Both dates lose hours, minutes and seconds so that the division below counts
				// whole days, not the time of day. Milliseconds are left as they are.
				fechaSegunPagos.setHours(0);
				fechaSegunPagos.setMinutes(0);
				fechaSegunPagos.setSeconds(0);
				fechaHoy.setHours(0);
				fechaHoy.setMinutes(0);
				fechaHoy.setSeconds(0);
				// Integer division by 86400000 ms truncates. A schedule date five days before
				// today gives 5, and a date in the future gives a negative value.
				diferenciaDias = (fechaHoy.getTime() - fechaSegunPagos.getTime()) / (1000 * 60 * 60 * 24);				
				
	        	c.setTime(prestamosBO.getFechaTerminar(prestamo.getFecha(),prestamo.getNumero_cuotas(),prestamo.getTipoPrestamo()));
	        	c.add(Calendar.DAY_OF_YEAR, cuotasConsideradasAtrazo);
	        	fechaTermino = c.getTime();
	        	// Overdue wins over late. The method returns at once for the first overdue loan,
	        	// even if an earlier loan was only late.
	        	if(colorAutomaticoVencidos==1&&fechaHoy.after(fechaTermino)){
	        		// The stored colors have no '#', so one is added. Color.parseColor in getView
	        		// throws if the result is not a valid hex color.
	        		return "#"+colorVencido;
	        	}
	        	// The check is strictly greater. With a tolerance of 3, a gap of 3 days is not
	        	// late and a gap of 4 is.
	        	if(colorAutomaticoAtrasados==1&&diferenciaDias>cuotasConsideradasAtrazo){
	        		clienteAtrasado = true;
	        	}
	        }
	   
	        if(clienteAtrasado){
	        	return "#"+colorAtrasado;
	        }
	        return "#00ff0000";
	        
	   }
	   

	   /**
	    * Repeats the late-payment arithmetic of getColorListado with its own BO instances and no
	    * end-date check, and stops at the first late loan.
	    */
	   public boolean isClienteAtrasado(String id){

			PrestamoBO prestamoBO = new PrestamoBO(this);  
			CobradorBO cobradorBO = new CobradorBO(this);
			
		   	List<Prestamo> prestamosDelCliente = prestamoBO.listarPrestamos(id);
	        Date fechaHoy;
	        Date fechaSegunPagos;
	        long diferenciaDias;
	        int cuotasConsideradasAtrazo = cobradorBO.getConfiguracionCuotasConsideradasAtrazo();
	        double valorTotalPrestamoConInteres;
	        double valorCuota;
	        Double deuda;
	        int cuotasPagadas;
	        Prestamo prestamo;
	        boolean clienteAtrasado = false;
	        
	        for(int i=0;i<prestamosDelCliente.size();i++){
	        	
	        	prestamo = prestamosDelCliente.get(i);
				//calculo la deuda  de cada prestamo
				valorTotalPrestamoConInteres = ((prestamo.getValor_prestado() * prestamo.getInteres()) / 100.0) + prestamo.getValor_prestado();
				valorCuota = valorTotalPrestamoConInteres / prestamo.getNumero_cuotas();
				deuda = prestamoBO.getDeudaPrestamo(prestamo.getId());
				cuotasPagadas = (int) ((valorTotalPrestamoConInteres - deuda) / valorCuota);
				fechaSegunPagos = prestamoBO.getFechaSegunPagos(prestamo.getFecha(), cuotasPagadas, prestamo.getTipoPrestamo());
				fechaHoy = new Date();
				fechaSegunPagos.setHours(0);
				fechaSegunPagos.setMinutes(0);
				fechaSegunPagos.setSeconds(0);
				fechaHoy.setHours(0);
				fechaHoy.setMinutes(0);
				fechaHoy.setSeconds(0);
				diferenciaDias = (fechaHoy.getTime() - fechaSegunPagos.getTime()) / (1000 * 60 * 60 * 24);
				
	        	// Unlike getColorListado, this check is not gated by any color setting.
	        	if(diferenciaDias>cuotasConsideradasAtrazo){
	        		clienteAtrasado = true;
	        		break;
	        	}
	        }
	        
	        return clienteAtrasado;
	        
	   }
		
	/**
	 * Rebuilds the adapter from the current clienteList. It also wires the row tap and the filter
	 * box, and each call adds another text listener to myFilter.
	 */
	private void displayListView() {
		
		// The adapter copies clienteList into its own lists, so later membership changes to
		// clienteList show only when a new adapter is built, and filtering never changes the
		// list the color task reads.
		dataAdapter = new MyCustomAdapter(this,
				R.layout.item_cliente, new ArrayList<Cliente>(clienteList) );
		
		ListView listView = (ListView) findViewById(R.id.listViewListaClientesCobro);
		// Assign adapter to ListView
		
		listView.setAdapter(dataAdapter);

		// Filtering is driven by the myFilter TextWatcher below, which calls the adapter's filter
		// directly.
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	
				// getItemAtPosition reads the adapter, so after filtering the position points into
				// the filtered rows, not into clienteList.
				Cliente cli = (Cliente) parent.getItemAtPosition(position);
				accionAbrirCliente(cli);

			}
		   
		});

		EditText etFiltro = (EditText) findViewById(R.id.myFilter);
		// enables filtering for the contents of the given ListView
		etFiltro.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Each keystroke starts a filter run. Filter runs performFiltering off the UI
				// thread and publishResults on it.
				dataAdapter.getFilter().filter(cs.toString());
			}

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}
		});
		
	}

	public void mostrarMensaje(String mensaje) {
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Maps codes 0 to 5 to payment type names. Any other code yields the empty string.
	 */
	public String getTipoPrestamoString2(int tipo_prestamo){
		String tipo = "";
		switch(tipo_prestamo){
			case 0: tipo = "Sin Credito";break;
		    case 1: tipo = "Diario";break;
		    case 2: tipo = "Semanal";break;
		    case 3: tipo = "Quincenal";break;
		    case 4: tipo = "Fechas";break;
		    case 5: tipo = "Varios";break;
		}
		return tipo;
	}
	
	
	//////////////////////////////////////////////////
	/************ adepter de datos ******************/
	//////////////////////////////////////////////////
	
	private class MyCustomAdapter extends ArrayAdapter<Cliente> {

		/**
		 * getView reads rows from clientesList, while filtering always searches originalList, so
		 * an earlier search never narrows a later one.
		 */
		private ArrayList<Cliente> clientesList = new ArrayList<Cliente>();
		private ArrayList<Cliente> originalList;

		Context contexto;
		private ClienteFiltro filter;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Cliente> clientesList) {
			// The list passed here becomes ArrayAdapter's own store. getCount follows it, and
			// clear() and add() in publishResults change it.
			super(context, textViewResourceId, clientesList);

			this.clientesList.addAll(clientesList);
			this.originalList = new ArrayList<Cliente>();
			this.originalList.addAll(clientesList);
			
			this.contexto = context;

		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new ClienteFiltro();
			}
			return filter;
		}

		
		private class ClienteFiltro extends Filter {
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Lower-casing both this text and the joined client fields makes the match
				// case-insensitive.
				constraint = constraint.toString().toLowerCase();
				
				FilterResults results = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					ArrayList<Cliente> filteredItems = new ArrayList<Cliente>();

					for (int i = 0, l = originalList.size(); i < l; i++) {
						Cliente cliente = originalList.get(i);
						// The text is matched anywhere in the joined fields, so "ana" finds
						// "Mariana" as well as a business containing it. A null field joins as the
						// text "null".
						String cadena = cliente.getNombre() +" "+cliente.getApellido()+" "+cliente.getNegocio()+" "+cliente.getTelefono();
						cadena = cadena.toLowerCase();
						if (cadena.contains(constraint))
							filteredItems.add(cliente);
					}
					results.count = filteredItems.size();
					results.values = filteredItems;
					
				} else {
					// An empty query returns originalList itself, not a copy.
					synchronized (this) {
						results.values = originalList;
						results.count = originalList.size();
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {

				// For an empty query clientesList becomes originalList, which holds every client
				// again.
				clientesList = (ArrayList<Cliente>) results.values;
				notifyDataSetChanged();
				// Refilling ArrayAdapter's store with the same items keeps getCount equal to
				// clientesList.size(), which getView indexes with the same position.
				clear();
				for (int i = 0, l = clientesList.size(); i < l; i++)
					add(clientesList.get(i));
				// Invalidating makes the ListView rebuild its rows for the new result set.
				notifyDataSetInvalidated();
		
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			Log.v("ConvertView", String.valueOf(position));

			ViewHolder holder = null;

			// Recycled rows keep their ViewHolder in the tag, so the four views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_cliente, null);
				holder = new ViewHolder();

				holder.nombre = (TextView) convertView.findViewById(R.id.tvItemClienteNombre);
				holder.negocio = (TextView) convertView.findViewById(R.id.itemClienteNombreNegocio);
				holder.color = (Button) convertView.findViewById(R.id.btnColorCliente);
				holder.layoutCliente = (LinearLayout) convertView.findViewById(R.id.lLyItemCliente);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Positions are valid only while clientesList and the adapter's store hold the same
			// items, which publishResults keeps in step.
			Cliente cliente = clientesList.get(position);
			
			
			holder.nombre.setText(cliente.getNombre() + " " + cliente.getApellido());
			holder.negocio.setText(cliente.getNegocio());
			
			// Both settings are read again for every row drawn, so a change takes effect on the
			// next redraw.
			CobradorBO cobradorBO = new CobradorBO(contexto);
			
			int configuracionCompartirColores = cobradorBO.getConfiguracionCompartirColores();
			int configuracionPagoSemanal = cobradorBO.getConfiguracionActivarPagoSemanal();
			
			// The color stays null until CalcularColoresTask sets it, so rows first draw
			// transparent and get their color when the task finishes.
			if(cliente.getColorAtrasadoVencidos()!=null){
			  			holder.layoutCliente.setBackgroundColor(Color.parseColor(cliente.getColorAtrasadoVencidos()));
			}else{
				holder.layoutCliente.setBackgroundColor(Color.TRANSPARENT);
			}
			// When weekly payment is enabled, the button shows the payment type. Otherwise its
			// text is left as the layout gives it.
			if(configuracionPagoSemanal==1){
				holder.color.setText(cliente.getTipoPago());
			}
			if(configuracionCompartirColores==1){
				// Codes 1 to 5 pick a fixed pastel shade. Any other code, or shared colors being
				// off, clears the background so recycled rows do not keep an old color.
				switch (cliente.getColor()) {
				case 1:
					holder.color.setBackgroundColor(Color.parseColor("#fffbc0"));
					break;
				case 2:
					holder.color.setBackgroundColor(Color.parseColor("#d4eaff"));
					break;
				case 3:
					holder.color.setBackgroundColor(Color.parseColor("#ffe1e1"));
					break;						
				case 4:
					holder.color.setBackgroundColor(Color.parseColor("#d6f9d1"));
					break;
				case 5:
					holder.color.setBackgroundColor(Color.parseColor("#ffe1ac"));
	                   break;
				default:
					holder.color.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
			}else{
				holder.color.setBackgroundColor(Color.TRANSPARENT);
			}
			
			
			return convertView;
		}

		/**
		 * Caches a row's views in its tag so getView does not search the layout on every bind.
		 */
		private class ViewHolder {
			TextView nombre;
			TextView negocio;
			Button color;
			LinearLayout layoutCliente;
		}

	}
	
	

    /**
     * Runs llenarInfoExtra off the UI thread; onPostExecute then redraws the rows with the colors.
     */
    private class CalcularColoresTask extends AsyncTask<Void, Void, Void> {
			boolean respuesta;
			
	      @Override
	      protected Void doInBackground(Void... params) {
	    	    // The BO queries for every client run here, off the UI thread, and change the
	    	    // shared Cliente objects.
	    	    llenarInfoExtra();
	    	  return null;
	      }
	 
	      @Override
	      protected void onPostExecute(Void result) {
	    	  super.onPostExecute(result);
	    	  // This runs on the UI thread after the colors are written. Because the adapter holds
	    	  // the same Cliente objects, a redraw is enough to show them.
	    	  dataAdapter.notifyDataSetChanged();
	    	  
	      }

	}
	
	
}
