/*
 * Shows the clients of the manual route in their stored order in a RecyclerView and lets the user
 * reorder them. A client can be dragged up or down, or sent to the last position with a row
 * button; each change is written through ClienteBO.actualizarOrden(from, to), after which the
 * client list is reloaded from storage. Another row button opens MostrarInfoCliente, passing the
 * client's data and the idCobro, interes, cuotas and moneda values received in the starting
 * intent. sincronizarOrdenRutaServidor turns the stored order into a comma-separated cedula string
 * and sends it with AuxiliaresBO in a background task, reporting the outcome in a toast.
 */
package com.garlefen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.BO.AuxiliaresBO;
import com.BO.ClienteBO;
import com.entidades.Cliente;
import com.evvavo.R;

import java.util.Collections;
import java.util.List;

public class ListaRuta extends Activity {
	
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;
	private List<Cliente> clientesRutaManual;
	private RecyclerView reyclerViewClientes;

	/**
	 * Variable auxiliar para mover items 
	 */
	private Integer mFrom = null;
	/**
	 * Together with mFrom, records a drag: mFrom holds the start position of the first step, and
	 * mTo holds the target of the latest step. Both are null when no drag is in progress.
	 */
	private Integer mTo = null;
	String idCobro;
	int interes;
	int cuotas;
	String moneda;
	String orden;
	AuxiliaresBO auxiliaresBO;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_ruta);
		setTitle("Ruta Manual");
		
		Bundle bundle = this.getIntent().getExtras();
  		
		// These four values come from the starting intent's extras and are only passed on to
		// MostrarInfoCliente.
		idCobro = bundle.getString("idCobro");
		interes = bundle.getInt("interes");
		cuotas = bundle.getInt("cuotas");
		moneda = bundle.getString("moneda");
		
        mLayoutManager = new LinearLayoutManager(this);
        
		reyclerViewClientes = (RecyclerView) findViewById(R.id.reyclerViewClientes);
		
		reyclerViewClientes.setHasFixedSize(true);
        reyclerViewClientes.setLayoutManager(mLayoutManager);
        clientesRutaManual = getListaClientesRutaManual();
        mAdapter = new ClienteAdapter(this, clientesRutaManual, new ClickListener() {
            @Override
            public void onPositionClicked(int position, View view) {
            	Button btnEnviarUltimaPosicion =(Button) view.findViewById(R.id.btnRutaManualEnviarUltimaPosicion); 
            	Button btnIrCliente = (Button) view.findViewById(R.id.btnRutaManualIrCliente);
            	// Each button is searched for inside the clicked view. A match between the clicked
            	// view's id and a button's id tells which button was pressed; the null check
            	// covers views that do not contain that button.
            	if (btnEnviarUltimaPosicion != null && view.getId() == btnEnviarUltimaPosicion.getId()) {
            		// The target is the last index; with 10 clients it is 9. The stored order is
            		// updated first, and then the adapter animates the row from its position to
            		// that index.
            		int ultimaPosicion = mAdapter.getItemCount() -1;
            		actualizarPosicionEnOrden(position, ultimaPosicion);
            		mAdapter.notifyItemMoved(position, ultimaPosicion);
            		// When the first row is moved away, the list is scrolled back to the top so
            		// the new first client stays in view.
            		if (position == 0)
            			reyclerViewClientes.scrollToPosition(0);
            		mAdapter.getItemId(position);
            	}
            	if (btnIrCliente != null && view.getId() == btnIrCliente.getId()) {
            		// clientesRutaManual is reloaded after every stored reorder, so the position
            		// is read against the current stored order.
            		accionAbrirCliente(clientesRutaManual.get(position));
            	}
    		}

            @Override
            public void onLongClicked(int position) {
    		}
        });
        reyclerViewClientes.setAdapter(mAdapter);
        clientesRutaManual = getListaClientesRutaManual();
        
        // Separador entre los elementos de la lista
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        reyclerViewClientes.addItemDecoration(dividerItemDecoration);
        
		// Permite reordenar los clientes arrastrándolos hacia arriba o abajo
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
				new ItemTouchHelper.SimpleCallback(
						ItemTouchHelper.UP | ItemTouchHelper.DOWN
				,0) {
					
			// Called once for each adjacent step while dragging, and returning false for rows of
			// different view types stops the drag there. Only the adapter's list is swapped here;
			// storage is updated once, when the drag ends.
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// Cada vez que mueve...
				if (viewHolder.getItemViewType() != target.getItemViewType()) {
	                return false;
	            }
				
				// Posicion de donde quite
				int fromPosition = viewHolder.getAdapterPosition();
				// Posicion a donde lo moví
				int toPosition = target.getAdapterPosition();
				
				// Si no he guardado que de donde,  me he movido
				if (mFrom == null) {
					// Only the first step of a drag sets mFrom. For a drag from 2 to 5 the steps
					// are 2→3, 3→4 and 4→5, which leave mFrom = 2 and mTo = 5.
					mFrom = fromPosition;
				}
				// Si me he movido, actualiza hacia donde
				mTo = target.getAdapterPosition();
				
				// Mueve el cliente en la lista del adapter y haz el cambio visual sobre el recycler.
				Collections.swap(((ClienteAdapter) mAdapter).clienteModelList, fromPosition, toPosition);
		        mAdapter.notifyItemMoved(fromPosition, toPosition);
		 		
				return true;
			}
			
			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// Runs when the dragged row is released. With the example above, this makes a
				// single actualizarOrden(2, 5) call rather than one call per step.
				super.clearView(recyclerView, viewHolder);
				
				// Si no estan vacios (Lo hago para no hacer varios cambios)
				if (mFrom != null && mTo != null) {
					// Inserte en Bd que se cambio esto
					actualizarPosicionEnOrden(mFrom, mTo);
					mAdapter.getItemId(mFrom);
				}
				
				// Resetting both fields lets the next drag record a fresh start position.
				mFrom = mTo = null;
			}

			// No swipe directions were given to SimpleCallback, so this never has work to do.
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			}
		});
		
		itemTouchHelper.attachToRecyclerView(reyclerViewClientes);
	}

	public void accionAbrirCliente(Cliente cliente) {
		Intent i = new Intent(this, MostrarInfoCliente.class);
  		i.putExtra("cedula",cliente.getCedula());
  		i.putExtra("nombre",cliente.getNombre());
  		i.putExtra("apellido",cliente.getApellido());
  		i.putExtra("negocio",cliente.getNegocio());
  		i.putExtra("direccion",cliente.getDireccion());
  		i.putExtra("telefono",cliente.getTelefono());
  		i.putExtra("nombreFiador",cliente.getNombreFiador());
  		i.putExtra("telefonoFiador",cliente.getTelefonoFiador());
  		i.putExtra("direccionFiador",cliente.getDireccionFiador());
  		
  		i.putExtra("idCobro",idCobro);
  		i.putExtra("interes",interes);
  		i.putExtra("cuotas",cuotas);
  		i.putExtra("moneda",moneda);
  		
  		startActivity(i);
	}
	
	/**
	 * Reloads the clients first so the string follows the stored order. A separator is added after
	 * every cedula except the last, so cedulas A, B and C give "A, B, C", and an empty list gives
	 * an empty string.
	 */
	public void sincronizarOrdenRutaServidor(View v) {
		clientesRutaManual = getListaClientesRutaManual();
		String ordenActual = "";
		for (int i = 0; i < clientesRutaManual.size(); i++) {
			ordenActual = ordenActual+clientesRutaManual.get(i).getCedula();
			if (i < clientesRutaManual.size()-1 ) ordenActual = ordenActual+", ";
		}
		orden = ordenActual;
		auxiliaresBO = new AuxiliaresBO();
		new SincronizarOrdenRutaTask().execute(new Void[0]);
	}
	
	

	/**
	 * Muestra un mensaje al usuario.
	 * @param mensaje el mensaje a mostrar
	 */
	public void mostrarMensaje(String mensaje)
	{
		Toast.makeText(this,mensaje , Toast.LENGTH_SHORT).show();
	}
	

	
	/**
	 * Writes the move to storage and then reloads the list, so later position lookups use the new
	 * order.
	 */
	public void actualizarPosicionEnOrden(final int from, final int to){
		ClienteBO clienteBO = new ClienteBO(ListaRuta.this);
		clienteBO.actualizarOrden(from, to);
		clientesRutaManual = getListaClientesRutaManual();
	}
	
	
	/**
	 * Retorna los clientes que se encuentran organizados para la ruta manual
	 * @return Lista de Clientes de la ruta
	 */
	public List<Cliente> getListaClientesRutaManual(){
		ClienteBO clienteBO = new ClienteBO(ListaRuta.this);
		return clienteBO.listarClientes();
	}
	
	public void buscarClientePorPosicion(int orden) {
		ClienteBO clienteBO = new ClienteBO(ListaRuta.this);
		clienteBO.buscarClientePorOrden(orden);
	}
	
	/**
	 * The server call runs in doInBackground, off the main thread. Its result is read in
	 * onPostExecute, which runs on the main thread and can therefore show the toast.
	 */
	private class SincronizarOrdenRutaTask extends AsyncTask<Void, Void, Void>
    {
          boolean respuesta;
          
          @Override
          protected Void doInBackground(Void... params) {
        	  auxiliaresBO = new AuxiliaresBO();
        	  respuesta = auxiliaresBO.sincronizarOrdenRuta(idCobro,orden);
              return null;
          }

          @Override
          protected void onPostExecute(Void result) {
              super.onPostExecute(result);
              if (respuesta == true) {
            	  mostrarMensaje("La Ruta fue sincronizada");
              } else {
            	  mostrarMensaje("La Ruta no pudo ser sincronizada");
              }
          }
    }

	
}
