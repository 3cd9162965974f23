/*
 * Shows the expenses returned by CobradorBO.listarGastos as a list in which each row shows date,
 * description and value. onCreate fills the static misGastos first, then installs MyAdapter.
 * MyAdapter is a static nested class, so it reads that same static list on every call rather than
 * a copy of its own.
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

import com.BO.CobradorBO;
import com.entidades.Gasto;
import com.evvavo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListaGastos extends ListActivity{
    /**
     * Static, so the list outlives this screen and is shared with MyAdapter and with any other
     * ListaGastos instance.
     */
    private static ArrayList<Gasto> misGastos = new ArrayList<Gasto>();
	private CobradorBO cobradorBO;
	private MyAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle(getString(R.string.listado_de_gastos));
		
        // This must run before the adapter is set, because getCount reads misGastos as soon as the
        // list draws.
        setData();
	
		mAdapter = new MyAdapter(this);

		setListAdapter(mAdapter);
	}
	
	
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    
    private void setData() {
    	cobradorBO = new CobradorBO(this);
    	// The clear() empties the previous list object before the field is pointed at the new
    	// result. The cast needs listarGastos to return an ArrayList at runtime.
    	misGastos.clear();
    	misGastos = (ArrayList<Gasto>) cobradorBO.listarGastos();
	}

    
	public static class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return misGastos.size();
		}

		@Override
		public Object getItem(int position) {
			return misGastos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the ids cannot tell expenses apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			// A recycled row is reused as is, and its three TextViews are looked up again on every
			// bind.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_gasto, null); 
			}

			TextView fecha = ((TextView) convertView.findViewById(R.id.tvItemGastoFecha));
			fecha.setText(dateToString(misGastos.get(position).getFecha()));

			TextView descripcion = ((TextView) convertView.findViewById(R.id.tvItemGastoDescripcion));
			descripcion.setText(misGastos.get(position).getDescripcion());
			TextView valor = ((TextView) convertView.findViewById(R.id.tvItemGastoValor));
			valor.setText(misGastos.get(position).getValor()+"");

			return convertView;
		}
		public String dateToString(Date date){
			// Formats with the device's default locale and time zone, for example as 2024-05-01
			// 14:30:00.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(date);
		}
	}

}
