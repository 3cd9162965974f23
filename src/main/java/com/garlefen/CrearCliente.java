/*
 * Collects a new client's data from a form, checks it and saves it through ClienteBO together with
 * the last GPS coordinates kept in shared preferences. After a successful save it records that
 * local data changed, clears the form, opens MostrarInfoCliente with the client data plus the loan
 * extras received at launch, and closes itself. When the typed cedula already belongs to a client,
 * a dialog lets the user retype it or open that client instead. CobradorBO supplies two settings:
 * whether the guarantor section is shown, and the default credit limit given to each new client.
 */
package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.entidades.Cliente;
import com.evvavo.R;

/**
 * Screen for registering a new client. It reads idCobro, interes, cuotas and moneda from the
 * launching intent and passes them to MostrarInfoCliente after a save, or for an existing client.
 */
public class CrearCliente extends Activity{
	/**
	 * Created in onCreate. clienteBO looks up and inserts clients, and cobradorBO supplies the
	 * guarantor and credit limit settings.
	 */
	ClienteBO clienteBO;
	CobradorBO cobradorBO;
	/**
	 * interes, cuotas, idCobro and moneda are read from the launching intent and only forwarded to
	 * MostrarInfoCliente. This screen does not otherwise use them.
	 */
	int interes;
	int cuotas;
	String idCobro;
	String moneda;
	EditText eTcedula;
	EditText eTnombre;
	EditText eTapellido;
	EditText eTtelefono;
	EditText eTdireccion;
	EditText eTnegocio;
	/**
	 * When configuration hides the guarantor inputs, they are still read on save and passed to
	 * crearCliente with whatever text they hold, normally empty.
	 */
	EditText eTnombreFiador;
	EditText eTtelefonoFiador;
	EditText eTdireccionFiador;
	/**
	 * Last stored coordinates, reloaded by actualizarCoordenadas before each save attempt. A value
	 * of 0 means nothing was stored.
	 */
	double latitudGPS;
	double longitudGPS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crear_cliente);
		// getExtras returns null when the intent has no extras, so this screen must be launched
		// with them. Missing int keys read as 0 and missing strings as null.
		Bundle bundle= getIntent().getExtras();
		idCobro=bundle.getString("idCobro");
		interes=bundle.getInt("interes");
		cuotas=bundle.getInt("cuotas");
		moneda=bundle.getString("moneda");
		eTcedula = (EditText)findViewById(R.id.etCrearClienteCedula);
		eTnombre =(EditText)findViewById(R.id.etCrearClienteNombre);
		eTapellido=(EditText)findViewById(R.id.etCrearClienteApellido);
		eTtelefono=(EditText)findViewById(R.id.etCrearClienteTelefono);
		eTdireccion=(EditText)findViewById(R.id.etCrearClienteDireccion);
		eTnegocio=(EditText)findViewById(R.id.etCrearClienteNegocio);
		eTnombreFiador=(EditText)findViewById(R.id.etCrearClienteNombreFiador);
		eTtelefonoFiador=(EditText)findViewById(R.id.etCrearClienteTelefonoFiador);
		eTdireccionFiador=(EditText)findViewById(R.id.etCrearClienteDireccionFiador);
		cobradorBO=new CobradorBO(this);
		//verifica si hay o no que mostrar la opcion de los campos para el Fiador
		int confFiador=cobradorBO.getConfiguracionFiador();
		
		// Only a setting of exactly 1 shows the guarantor section. Any other value, such as 0,
		// hides the three inputs and their labels.
		if (confFiador!=1) {
			eTnombreFiador.setVisibility(View.GONE);
			eTtelefonoFiador.setVisibility(View.GONE);
			findViewById(R.id.tvCrearClienteNombreFiador).setVisibility(View.GONE);
			findViewById(R.id.tvCrearClienteTelefonoFiador).setVisibility(View.GONE);
			findViewById(R.id.textViewDirFia).setVisibility(View.GONE);
			findViewById(R.id.etCrearClienteDireccionFiador).setVisibility(View.GONE);
		}
		clienteBO=new ClienteBO(this);
		LocationManager locManager =(LocationManager)getSystemService(Context.LOCATION_SERVICE);
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Empties every input, including hidden guarantor ones. It runs after a successful insert,
	 * before the next screen opens.
	 */
	public void limpiarCampos(){
		eTcedula.setText("");
		eTnombre.setText("");
		eTapellido.setText("");
		eTtelefono.setText("");
		eTdireccion.setText("");
		eTnegocio.setText("");
		eTnombreFiador.setText("");
		eTtelefonoFiador.setText("");
		eTdireccionFiador.setText("");
	}
	/**
	 * Reads the coordenadas preferences. A missing key yields 0.0, which crearCliente treats as
	 * having no fix yet. A stored value that is not a decimal number makes parseDouble throw.
	 */
	public void actualizarCoordenadas(){
		SharedPreferences sp = getSharedPreferences("coordenadas", MODE_PRIVATE);
		//se obtienen las ultimas coordenadas guardadas
		latitudGPS =Double.parseDouble(sp.getString("latitud", "0.0"));
		longitudGPS=Double.parseDouble(sp.getString("longitud", "0.0"));
	}
	/**
	 * Save handler; the View argument is not used. The steps are: validate the required fields,
	 * reject a cedula already in use, require stored coordinates, then insert and navigate.
	 */
	public void crearCliente( View v){
		String cedula=eTcedula.getText().toString();
		String nombre=eTnombre.getText().toString();
		String apellido=eTapellido.getText().toString();
		String telefono=eTtelefono.getText().toString();
		String direccion=eTdireccion.getText().toString();
		String negocio=eTnegocio.getText().toString();
		String nombreFiador=eTnombreFiador.getText().toString();
		String telefonoFiador=eTtelefonoFiador.getText().toString();
		String direccionFiador=eTdireccionFiador.getText().toString();

		// For example, an empty telefono fails validation and shows only the complete-the-fields
		// message, while an empty apellido, direccion or negocio is accepted.
		if(validarRegistro(cedula, nombre, telefono)){
			// A non-null result means the cedula is taken, so the flow goes to the duplicate
			// dialog instead of inserting.
			Cliente cliente=clienteBO.buscarCliente(cedula);
			
			if (cliente==null) {
					// Coordinates are reloaded on every attempt, so pressing save again after the
					// GPS message can succeed once a fix has been stored.
					actualizarCoordenadas();
					// Either value being exactly 0 blocks the save. For example, latitud 4.6 with
					// longitud 0.0 still shows the waiting message.
					if (latitudGPS!=0 && longitudGPS!=0 ) {
						String latitud=""+latitudGPS;	
						String longitud=""+longitudGPS;	
						// The default credit limit from configuration is given to every new
						// client.
						double cupo= cobradorBO.getConfiguracionCupoDefecto();
						boolean creado=clienteBO.crearCliente(cedula, nombre, apellido, telefono, direccion, negocio,latitud, longitud,nombreFiador, telefonoFiador, direccionFiador,cupo);
						if(creado){
							limpiarCampos();
							mostrarMensaje(getString(R.string.cliente_creado_correctamente));
							// Stores true under requiereSincronizar to record that local data
							// changed.
							cambioSincronizacion(true);
							// The extras carry the data just saved and the loan settings received
							// at launch. The following finish removes this form from the back
							// stack.
							Intent i= new Intent(this,MostrarInfoCliente.class);
							i.putExtra("cedula", cedula);
							i.putExtra("nombre", nombre);
							i.putExtra("apellido", apellido);
							i.putExtra("negocio", negocio);
							i.putExtra("direccion", direccion);
							i.putExtra("telefono", telefono);
							i.putExtra("idCobro", idCobro);
							i.putExtra("interes", interes);
							i.putExtra("cuotas", cuotas);
							i.putExtra("moneda", moneda);
							i.putExtra("nombreFiador",nombreFiador);
							i.putExtra("telefonoFiador", telefonoFiador);
							i.putExtra("direccionFiador", direccionFiador);
							startActivity(i);
							finish();
						}else{
							mostrarMensaje(getString(R.string.el_cliente_no_pudo_ser_creado));
						}//fin de else
					}else{
						//aqui hay problema con el GPS
						mostrarMensaje(getString(R.string.por_favor_espera_un_instante_mientras_se_obtienen_las_coordenadas_GPS));
					}
				
			}else{
				mostrarClienteExiste(cliente);
			}//fin del if del que ya existe cliente
		}else{
			mostrarMensaje(getString(R.string.por_favor_completa_los_campos_basicos_para_la_creacion_del_cliente));
		}
		onPause();
	}
	/**
	 * Writes the flag into the ficheroconfiguracion preferences. commit writes synchronously
	 * before returning.
	 */
	public void cambioSincronizacion(boolean cambios){
		SharedPreferences sp= getSharedPreferences("ficheroconfiguracion", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("requiereSincronizar", cambios);
		editor.commit();
	}
	/**
	 * Asks whether to retype the cedula or open the client already registered under it.
	 */
	public void mostrarClienteExiste(final Cliente cliente){
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Negative ("go to client") opens the existing record. Positive clears only the
				// cedula, so the other typed fields are kept.
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					abrirInfoCliente(cliente);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					eTcedula.setText("");
					break;
				default:
					break;
				}
			}
		};
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.actualmente_hay_un_cliente_llamado)+cliente.getNombre()+" "+cliente.getApellido()+getString(R.string.que_posee_la_cedula_que_usted_digito)+getString(R.string.deseas_cambiar_el_documento_o_ir_al_cliente_anteriormente_creado))
		.setPositiveButton(getString(R.string.cambiar_el_numero_de_documento),listener)
		.setNegativeButton(getString(R.string.ir_al_cliente), listener)
		.show();
	}
	/**
	 * Opens the existing client's info with the same loan extras as the create path, and leaves
	 * this form open underneath.
	 */
	public void abrirInfoCliente(Cliente cliente) {
		Intent i=new Intent(this,MostrarInfoCliente.class);
		// Client fields come from the stored record, not from the form, so the next screen shows
		// the saved data.
		i.putExtra("cedula", cliente.getCedula());
		i.putExtra("apellido", cliente.getApellido());
		i.putExtra("nombre", cliente.getNombre());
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
	 * Returns false when cedula, nombre or telefono is empty. Whitespace counts as filled, so a
	 * single space passes.
	 */
	public boolean validarRegistro(String cedula, String nombre, String telefono){
		boolean valido=true;
		if (cedula.equals("") || nombre.equals("") || telefono.equals("")) {
			valido=false;
		}
		return valido;
	}
	
	/**
	 * Cancel handler; it closes without saving, the same as the back button.
	 */
	public void cancelar(View v){
		finish();
	}
	public void mostrarMensaje(String message) {
		Toast.makeText(this, message,
				Toast.LENGTH_SHORT).show();
	}
}
