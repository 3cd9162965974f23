/*
 * Shows a list screen, titled as a loan listing, of the loans that
 * PrestamoBO.listarPrestamosSinLiquidar returns, with each loan's date, client name and amount
 * lent. onCreate loads the loans into a static field before attaching MyAdapter. The adapter reads
 * that field for its count, its items and every row, so it always reflects the list last stored by
 * setData. Client names come from a ClienteBO lookup by the loan's cedula, made whenever a row is
 * bound.
 */
package com.garlefen;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BO.ClienteBO;
import com.BO.PrestamoBO;
import com.entidades.Cliente;
import com.entidades.Prestamo;
import com.evvavo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListaPrestamosInfo extends ListActivity {

	/**
	 * Static so that the static nested adapter can reach it directly.
	 */
	private static ArrayList<Prestamo> misPrestamos = new ArrayList<Prestamo>();
	private MyAdapter mAdapter = null;
	public Context contexto;
	private PrestamoBO prestamoBO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setTitle(getString(R.string.listado_de_prestamos));
		setData();
        mAdapter = new MyAdapter(this);
        setListAdapter(mAdapter);
		contexto = this;
		
	}
	
	
	@Override
	public void onBackPressed() { 
		finish();
	}	

	
	/**
	 * clear() empties the previous list object, and the assignment then swaps in the newly
	 * returned one. The adapter picks up the new object because it always goes through the static
	 * field.
	 */
	private void setData() {
		prestamoBO = new PrestamoBO(ListaPrestamosInfo.this);
		misPrestamos.clear();
		misPrestamos = prestamoBO.listarPrestamosSinLiquidar();
	}

	

	public static class MyAdapter extends BaseAdapter {
		private Context mContext;


		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return misPrestamos.size();
		}

		public Object getItem(int position) {
			return misPrestamos.get(position);
		}

		/**
		 * Each position returns id 0, so ids carry no row identity.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is offered for reuse. Date, client and amount
			// are set on every call, so a reused view never keeps the previous row's values.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.item_lista_prestamos_info, null);
			}
			TextView fechaPrestamo = (TextView) convertView.findViewById(R.id.etInfoCobroPrestamoFecha);
			fechaPrestamo.setText(dateToString(misPrestamos.get(position).getFecha()));
			TextView cliente = (TextView) convertView.findViewById(R.id.etInfoCobroPrestamoCliente);
			// The client is looked up again on every bind, so scrolling back to a row repeats the
			// lookup.
			ClienteBO  clienteBO = new ClienteBO(mContext);
			Cliente miCliente = clienteBO.buscarCliente(misPrestamos.get(position).getCedulaCliente()); 
			cliente.setText(miCliente.getNombre() + " "+ miCliente.getApellido());
			TextView valor = (TextView) convertView.findViewById(R.id.etInfoCobroPrestamoValor);
			// The empty-string prefix converts the amount with its default string conversion.
			valor.setText(""+misPrestamos.get(position).getValor_prestado());
			return convertView;
		}
		

		public String dateToString(Date fecha)
		{
			// Produces the date as four-digit year, month and day separated by hyphens, using a
			// fresh formatter per call.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");   
			return df.format(fecha);
		}
		
	}
}
