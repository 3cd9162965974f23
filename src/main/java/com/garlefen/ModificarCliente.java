/*
 * Lets the user edit a stored client's data. onCreate loads the client whose cedula arrives in the
 * launching intent, fills the form, and hides the guarantor fields unless the collector's
 * guarantor setting equals 1. Saving goes through a yes/no dialog and then validation. It then
 * copies the form into the loaded Cliente, queues it through ClienteBO, raises the
 * requiereSincronizar flag in the ficheroconfiguracion preferences and closes the screen.
 * miCliente, cedula and the EditText fields are the state shared between onCreate and the save
 * path, so onCreate must have run first.
 */
package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.entidades.Cliente;
import com.evvavo.R;

public class ModificarCliente extends Activity {
	EditText etCedula,eTnombre,eTapellido,eTtelefono,eTdireccion,eTnegocio;
	EditText eTnombreFiador,eTtelefonoFiador,etDireccionFiador;
	/**
	 * The key taken from the intent; the save path sets this value back on the client, and the
	 * text of etCedula is never read.
	 */
	String cedula;
	/**
	 * The save path changes this same object, so any attribute the form does not cover keeps the
	 * value loaded here.
	 */
	Cliente miCliente;
	ClienteBO clienteBO;
	CobradorBO cobradorBO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modificar_cliente);
		
		setTitle("Modificar Cliente");
		//Asignando EditText
		etCedula = (EditText)this.findViewById(R.id.etModClienteCedula);
		eTnombre = (EditText)this.findViewById(R.id.etModClienteNombre);
		eTapellido = (EditText)this.findViewById(R.id.etModClienteApellido);
		eTtelefono = (EditText)this.findViewById(R.id.etModClienteTelefono);
		eTdireccion = (EditText)this.findViewById(R.id.etModClienteDireccion);
		eTnegocio = (EditText)this.findViewById(R.id.etModClienteNegocio);
		eTnombreFiador= (EditText)this.findViewById(R.id.etModClienteNombreFiador);
		eTtelefonoFiador= (EditText)this.findViewById(R.id.etModClienteTelefonoFiador);
		etDireccionFiador= (EditText)this.findViewById(R.id.etModClienteDireccionFiador);
		
		//crear la clase cliente bo
		clienteBO = new ClienteBO(this);
		//obtengo la cedula que me metieron a traves del intent
		cedula= this.getIntent().getExtras().getString("cedula");
		//Obtengo el cliente con sus datos actuales
		miCliente = clienteBO.buscarCliente(cedula);
		//Asigno los datos actuales a los edittext
		etCedula.setText(miCliente.getCedula());
		// The launching intent must carry extras holding a "cedula" string, because getExtras()
		// returns null for an intent without extras and onCreate would stop with a
		// NullPointerException.
		eTnombre.setText(miCliente.getNombre());
		eTapellido.setText(miCliente.getApellido());
		eTtelefono.setText(miCliente.getTelefono());
		eTdireccion.setText(miCliente.getDireccion());
		eTnegocio.setText(miCliente.getNegocio());
		eTnombreFiador.setText(miCliente.getNombreFiador());
		eTtelefonoFiador.setText(miCliente.getTelefonoFiador());
		etDireccionFiador.setText(miCliente.getDireccionFiador());
		//Verifico la configuracion del fiador
		cobradorBO= new CobradorBO(this);
		// Any setting other than 1 hides the three guarantor inputs and their labels, and GONE
		// also frees their layout space. The hidden inputs still hold the loaded values, and the
		// save path reads them anyway, so hidden guarantor data is written back unchanged.
		if(cobradorBO.getConfiguracionFiador()!=1){
			eTnombreFiador.setVisibility(android.view.View.GONE);
			eTtelefonoFiador.setVisibility(android.view.View.GONE);
			etDireccionFiador.setVisibility(android.view.View.GONE);
			findViewById(R.id.tvModClienteNombreFiador).setVisibility(android.view.View.GONE);
			findViewById(R.id.tvModClienteTelefonoFiador).setVisibility(android.view.View.GONE);
			findViewById(R.id.textView55).setVisibility(android.view.View.GONE);
		}

			
	}
	//Este metodo pregunta si quiere modificar el cliente
    public void modificarCliente(View v){
        //El siguiente metodo muestra el mensaje emergente preguntando si quiero modificar el cliente
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons and tells them apart by which. Dismissing the
                // dialog without a button reaches neither case, so nothing is saved and no toast
                // shows.
                switch (which) {
                case Dialog.BUTTON_POSITIVE:
                	accionBotonModificarCliente();
                    break;

                case Dialog.BUTTON_NEGATIVE:
                	mostrarMensaje(getString(R.string.los_datos_del_cliente_no_fueron_cambiados));
                    break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.estas_seguro_de_actualizar_la_informacion_del_cliente))
           .setPositiveButton(R.string.si, listener)
            .setNegativeButton(R.string.no, listener)
            .show();
	}
    //Este metodo lo que hace es modificar el cliente
	public void accionBotonModificarCliente(){
		//Obtengo  los datos del edittext
		String cedula,nombre,apellido,telefono,direccion,negocio;
        String nombreFiador,telefonoFiador,direccionFiador;
		// Because the value comes from the intent rather than the form, editing etCedula never
		// changes which client is updated.
		cedula=this.cedula;
		nombre=eTnombre.getText().toString();
		apellido=eTapellido.getText().toString();
		telefono=eTtelefono.getText().toString();
		direccion=eTdireccion.getText().toString();
		negocio=eTnegocio.getText().toString();
        nombreFiador=eTnombreFiador.getText().toString();
        telefonoFiador=eTtelefonoFiador.getText().toString();
        direccionFiador = etDireccionFiador.getText().toString();
		
		//Valido
		if(validarModificacion(nombre, telefono)){
			//Si no hay errores agrego la solicitud de modificacion y cambio el estado a para sincronizar
			miCliente.setCedula(cedula);
            miCliente.setNombre(nombre);
            miCliente.setApellido(apellido);
            miCliente.setTelefono(telefono);
            miCliente.setDireccion(direccion);
            miCliente.setNegocio(negocio);
            miCliente.setNombreFiador(nombreFiador);
            miCliente.setTelefonoFiador(telefonoFiador);
            miCliente.setDireccionFiador(direccionFiador);

			// Called only after every setter has run, so the request carries all edited fields;
			// the sync flag is raised only after this call returns.
			clienteBO.agregarSolicitudModificarCliente(miCliente);

					if(PrincipalCobroRevisador.isRevisador ){
                        cambioSincronizacion(true);
					}else{
                        cambioSincronizacion(true);
					}
						mostrarMensaje(getString(R.string.el_cliente_se_ha_modificado_con_exito));
						// The screen closes only on a successful save; a failed validation leaves
						// it open with the user's input intact.
						finish();
		}
	}
	//Este metodo cambia la bandera de requiere sincronizar en el fichero de configuracion	
	public void cambioSincronizacion(boolean estado){
		// MostrarEnMapa and MostrarEnMapaNew write the same file and key, so any of these screens
		// can mark data as needing sync. commit() writes synchronously, and its boolean result is
		// ignored.
		SharedPreferences preferences = getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
	     Editor editor = preferences.edit();
	     editor.putBoolean("requiereSincronizar", estado);
	     editor.commit();           		                     
	}
	//Metodo para validar los datos
	public boolean validarModificacion(String nombre,String telefono){
		// The checks run in order and stop at the first failure, so with both fields empty only
		// the name message shows. The test is exact equality with "", so a name made of one space
		// passes.
		if(nombre.equals("")){
			mostrarMensaje(getString(R.string.el_nombre_es_obligatorio));
			return false;
		}else if(telefono.equals("")){
			mostrarMensaje(getString(R.string.el_telefono_se_requiere_en_los_datos_del_cliente));
			return false;
		}
		
		return true;
	}
	public void mostrarMensaje(String mensaje){
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}
	//Metodo para cancelar
	public void cancelar(View v){
		// Nothing needs undoing here, since miCliente is only modified after a confirmed, valid
		// save.
		mostrarMensaje(getString(R.string.no_se_aplico_ningun_cambio));
		finish();
	}

}
