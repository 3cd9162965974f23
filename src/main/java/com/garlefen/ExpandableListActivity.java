package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.BO.ClienteBO;
import com.BO.PrestamoBO;
import com.entidades.Abono;
import com.entidades.Cliente;
import com.entidades.Cuota;
import com.entidades.Prestamo;
import com.evvavo.R;
import com.util.FormatoNumero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists paid loans grouped by client. tipoReporte 1 shows the day's payments and 2 the liquidada
 * ones; any other value leaves the list empty.
 */
public class ExpandableListActivity extends Activity {
	FormatoNumero formato=new FormatoNumero();
	private ExpandableListAdapter mAdapter;
	PrestamoBO prestamoBO;
	int tipoReporte;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expandable);
		Bundle b=getIntent().getExtras();
		tipoReporte=b.getInt("tipoReporte");
		ExpandableListView list = (ExpandableListView) findViewById(R.id.listView);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, 
			        View v, int groupPosition,
			                int childPosition, long id) {
			    // id is the adapter's child id, which is the loan id parsed as an int. It is
			    // turned back into a String for the queries. Returning false leaves the click
			    // unconsumed.
			    if (tipoReporte==1) {
			    	mostrarPagosDiaPrestamo(id+"");	
				}else if(tipoReporte==2){
					mostrarPagosLiquidadaPrestamo(id+"");
				}
				return false;
			}
		});
		// The adapter must exist before setupDataDia or setupDataLiquidada runs, because both fill
		// it through addItem.
		mAdapter = new ExpandableListAdapter(this,new ArrayList<String>(),new ArrayList<ArrayList<AbstractGroupItemPago>>());
		if (tipoReporte == 1) {
			setupDataDia();	
		}else if (tipoReporte == 2) {
			setupDataLiquidada();
		}
		list.setAdapter(mAdapter);
	}
	//muestra en un dialogo los pagos (cuotas y abonos) hechos ese dia
	//al prestamo indicado
	public void mostrarPagosDiaPrestamo(String idPrestamo){
		// Cuotas are listed before abonos. When neither list has entries, the dialog shows only
		// its title. With a null item listener, tapping a row does nothing.
		ArrayList<CharSequence> datos=new ArrayList<CharSequence>();
		prestamoBO=new PrestamoBO(this);
		ArrayList<Abono> abonos=prestamoBO.listarAbonosPrestamoDia(idPrestamo);
		ArrayList<Cuota> cuotas=prestamoBO.listarCuotasPagasDia(idPrestamo);
		for (int i = 0; i <cuotas.size(); i++) {
			String cadena=cuotas.get(i).getValor()+" Cuota de "+ darFormatoFecha(cuotas.get(i).getFecha());
			datos.add(cadena);
		}
		
		for (int i = 0; i <abonos.size(); i++) {
			String cadena= abonos.get(i).getValor()+" Abono de "+ darFormatoFecha(abonos.get(i).getFecha());
			datos.add(cadena);
		}
		CharSequence[] dataArray = datos.toArray(new CharSequence[datos.size()]);
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("Pagos")
		.setItems(dataArray, null)
		.create().show();
	}
	
	public void mostrarPagosLiquidadaPrestamo(String idPrestamo){
		ArrayList<CharSequence> datos=new ArrayList<CharSequence>();
		prestamoBO=new PrestamoBO(this);
		ArrayList<Abono> abonos=prestamoBO.listarAbonosPrestamoLiquidada(idPrestamo);
		ArrayList<Cuota> cuotas=prestamoBO.listarCuotasPagasLiquidada(idPrestamo);
		for (int i = 0; i <cuotas.size(); i++) {
			String cadena=cuotas.get(i).getValor()+" Cuota de "+ darFormatoFecha(cuotas.get(i).getFecha());
			datos.add(cadena);
		}
		for (int i = 0; i <abonos.size(); i++) {
			String cadena= abonos.get(i).getValor()+" Abono de "+ darFormatoFecha(abonos.get(i).getFecha());
			datos.add(cadena);
		}
		CharSequence[] dataArray = datos.toArray(new CharSequence[datos.size()]);
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("Pagos")
		.setItems(dataArray, null)
		.create().show();
	}
	/**
	 * Returns "day/month name", for example the 5th of the fourth month gives "5/" plus the abril
	 * string. getMonth is 0-based, so it indexes meses directly. The year is left out.
	 */
	public String darFormatoFecha(Date fecha){
		String enero=getString(R.string.enero);
		String febrero=getString(R.string.febrero);
		String marzo=getString(R.string.marzo);
		String abril=getString(R.string.abril);
		String mayo=getString(R.string.mayo);
		String junio=getString(R.string.junio);
		String julio=getString(R.string.julio);
		String agosto=getString(R.string.agosto);
		String septiembre=getString(R.string.septiembre);
		String octubre=getString(R.string.octubre);
		String noviembre=getString(R.string.noviembre);
		String diciembre=getString(R.string.diciembre);
		int dia=fecha.getDate();
		int mes=fecha.getMonth();
		
		String []meses={enero,febrero,marzo,abril,mayo,junio,julio,agosto,septiembre,octubre,noviembre,diciembre};
		return dia+"/"+meses[mes];
	}
	//para mostrar los pagos hechos en el dia, seran enlistados por cliente, el id de prestamo que posee
	private void setupDataDia() {
		ClienteBO clienteBO=new ClienteBO(this);
		prestamoBO=new PrestamoBO(this);
		ArrayList<Cliente> clientesHoy=clienteBO.getClientesConPagoDia();
		for (int i = 0; i < clientesHoy.size(); i++) {
			 // Loan dates are shown as year-month-day followed by 24-hour time.
			 SimpleDateFormat formatoFecha= new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 	Cliente c=clientesHoy.get(i);
			 	AbstractGroupItemPago p= new AbstractGroupItemPago();
			 	String cedula=clientesHoy.get(i).getCedula();
			 	// This label, the name plus the client's total paid, is the adapter's group key.
			 	// Two clients with the identical label end up in one group.
			 	p.setNombreCliente(c.getNombre()+" "+c.getApellido()+" ("+clienteBO.getPagadoClienteDia(cedula)+")");
			 	p.setIdCliente(c.getCedula());
				ArrayList<Prestamo> prestamos=prestamoBO.listarPrestamosConPagosDia(c.getCedula());
				//una vez se tiene la lista de prestamos que el cliente actual tiene
				//con pagos en el dia, se verifica cuanto se le cobro
				for (int j = 0; j < prestamos.size(); j++) {
					// p is reused for every loan. This is only correct because addItem copies its
					// fields into a new item.
					double valorPrestamo=prestamoBO.getSumaCobradoPrestamoDia(prestamos.get(j).getId());
					p.setValorPagado(""+valorPrestamo);
					p.setIdPrestamo(prestamos.get(j).getId());
					p.setFechaPrestamo(formatoFecha.format(prestamos.get(j).getFecha()));
					mAdapter.addItem(p);
				}
		}
		
	}
	/**
	 * Same flow as setupDataDia, using the liquidada queries.
	 */
	private void setupDataLiquidada() {
		ClienteBO clienteBO=new ClienteBO(this);
		prestamoBO=new PrestamoBO(this);
		ArrayList<Cliente> clientesHoy=clienteBO.getClientesConPagoLiquidada();
		for (int i = 0; i < clientesHoy.size(); i++) {
			 SimpleDateFormat formatoFecha= new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 	Cliente c=clientesHoy.get(i);
			 	AbstractGroupItemPago p= new AbstractGroupItemPago();
			 	String cedula=c.getCedula();
			 	p.setNombreCliente(c.getNombre()+" "+c.getApellido()+" ("+clienteBO.getPagadoClienteLiquidada(cedula)+")");
				p.setIdCliente(c.getCedula());
				ArrayList<Prestamo> prestamos=prestamoBO.listarPrestamosConPagosLiq(c.getCedula());
				//una vez se tiene la lista de prestamos que el cliente actual tiene
				//con pagos en la liquidada, se verifica cuanto se le cobro
				for (int j = 0; j < prestamos.size(); j++) {
					double valorPrestamo=prestamoBO.getSumaCobradoPrestamoLiquidada(prestamos.get(j).getId());
					p.setValorPagado(""+valorPrestamo);
					p.setIdPrestamo(prestamos.get(j).getId());
					p.setFechaPrestamo(formatoFecha.format(prestamos.get(j).getFecha()));
					mAdapter.addItem(p);
				}
		}
		
	}
	
	
}
