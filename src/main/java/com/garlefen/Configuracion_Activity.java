/*
 * Settings screen: three checkboxes and a radio group write their state to the
 * ficheroconfiguracion preferences as soon as they change, after onCreate loads the stored values
 * into them. The code-change form requires the new code and its confirmation to match, be four
 * characters long and pass validarCodigo. Only then does CambiarCodigoTask send idCobro, the new
 * code and the current code through AuxiliaresBO off the main thread, and onPostExecute reports
 * the result in a toast. cambiarCodigo must be called before the task, because the task reads the
 * fields it fills.
 */
package com.garlefen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.BO.AuxiliaresBO;
import com.evvavo.R;

public class Configuracion_Activity extends Activity {

    /**
     * Assigned in cambiarCodigo and assigned again inside doInBackground, so the task always calls
     * a fresh instance.
     */
    AuxiliaresBO auxiliaresBO;
    /**
     * Taken from the launching intent in onCreate and only used as the first argument to
     * cambiarCodigo.
     */
    String idCobro;

    /*controles*/
    private RadioGroup rgTipoMensaje;
    EditText eTcodigoNuevo,eTcodigoNuevoConf,eTcodigoActual;
    CheckBox cbBloqueoAutomatico,cbOcultarClientes,cbRegresarListadoCobros;

    /*variables*/
    String codigoNuevo,codigoActual;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_);



        rgTipoMensaje = (RadioGroup) findViewById(R.id.rgTipoMensaje);

        // getExtras must not return null, because the extras are read without a check.
        Bundle extras = getIntent().getExtras();
        // Read as a String and passed unchanged to AuxiliaresBO.cambiarCodigo.
        idCobro = extras.getString("idCobro");

        /*inicializar los controles*/
        eTcodigoNuevo = (EditText) findViewById(R.id.etCodigoNuevo);
        eTcodigoNuevoConf = (EditText) findViewById(R.id.etCodigoNuevoConf);
        eTcodigoActual = (EditText) findViewById(R.id.etCodigoActual);
        cbBloqueoAutomatico = (CheckBox) findViewById(R.id.cbBloqueoAtumatico);
        // Each change commits at once, so the stored flag always matches the box even if the
        // screen is closed right after.
        cbBloqueoAutomatico.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                /*almacenar la configuracion*/
                SharedPreferences preferences=getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();

                editor.putBoolean("bloqueo", isChecked);
                editor.commit();
            }
        });

        cbOcultarClientes = (CheckBox) findViewById(R.id.cbOcultarClientesSinPrestamos);
        cbOcultarClientes.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                /*almacenar la configuracion*/
                SharedPreferences preferences=getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();

                editor.putBoolean("ocultarclientes", isChecked);
                editor.commit();
            }
        });

        cbRegresarListadoCobros = (CheckBox) findViewById(R.id.cbRegresarAlistadoDeCobros);
        cbRegresarListadoCobros.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                /*almacenar la configuracion*/
                SharedPreferences preferences=getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();

                editor.putBoolean("regresolistados", isChecked);
                editor.commit();
            }
        });

        /*====================================================
        * MODIFICAR LOS UI DE ACUERDO A LAS CONFIGURACIONES ALMACENADAS
        * ========================================================*/
        SharedPreferences sharedpreferences = getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
        // Defaults apply when nothing has been stored: valores for the message type and false for
        // the three flags.
        String tipoMensaje = sharedpreferences.getString("tipo_mensaje","valores");
        boolean bloqueoAutomatico = sharedpreferences.getBoolean("bloqueo",false);
        boolean ocultarClientes = sharedpreferences.getBoolean("ocultarclientes",false);
        boolean regresarListados = sharedpreferences.getBoolean("regresolistados",false);

        // The checkbox listeners are already attached, so these calls fire them when the state
        // changes and write back the value just read.
        cbBloqueoAutomatico.setChecked(bloqueoAutomatico);
        cbOcultarClientes.setChecked(ocultarClientes);
        cbRegresarListadoCobros.setChecked(regresarListados);

        // A stored value other than valores or cuotas leaves the radio buttons as the layout
        // defines them.
        if(tipoMensaje.equals("valores")){
            ((RadioButton) findViewById(R.id.rbValores)).setChecked(true);
        }else if(tipoMensaje.equals("cuotas")){
            ((RadioButton) findViewById(R.id.rbNumeros)).setChecked(true);
        }

        // Attached only after the stored choice is selected, so loading the screen does not write
        // tipo_mensaje.
        rgTipoMensaje.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // rbValores stores valores and rbNumeros stores cuotas; any other id writes
                // nothing.
                if (checkedId == R.id.rbValores){

                    /*almacenar la configuracion*/
                    SharedPreferences preferences=getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("tipo_mensaje", "valores");
                    editor.commit();

                }else if(checkedId == R.id.rbNumeros){
                    /*almacenar la configuracion*/
                    SharedPreferences preferences=getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();

                    editor.putString("tipo_mensaje", "cuotas");
                    editor.commit();
                }
            }
        });
    }/*onCreate*/

    /*=======================================================================================================
    * cierra la pantalla al presionar el boton back
    * =====================================================================================================*/
    @Override
    public void onBackPressed() {
        finish();
    }

    /*=========================================================================================================
        metodo para enviar la nueva clave al servidor para poder cambiarla
    =======================================================================================================*/
    public void cambiarCodigo(View v){
        String nuevo_codigo,confirmarNuevo;

        nuevo_codigo = eTcodigoNuevo.getText().toString();
        confirmarNuevo = eTcodigoNuevoConf.getText().toString();
        // Read into a field, not a local, because CambiarCodigoTask sends it from its background
        // thread.
        codigoActual = eTcodigoActual.getText().toString();

        // Kept in fields because CambiarCodigoTask reads codigoNuevo and codigoActual from its
        // background thread.
        codigoNuevo = nuevo_codigo;

        // Checks run in order: match, then length, then pattern, and only the first failure's
        // message is shown.
        if(nuevo_codigo.equals(confirmarNuevo)){
            // Counts characters only; whether they are digits is not checked here.
            if(nuevo_codigo.length() ==4) {
                // Safe to index characters 0 to 3 inside validarCodigo, because the length check
                // above guarantees four.
                if(validarCodigo(nuevo_codigo)) {
                    auxiliaresBO = new AuxiliaresBO();

                    // Returns at once; the result arrives later in onPostExecute on the main
                    // thread.
                    new CambiarCodigoTask().execute();
                }else{
                    mostrarMensaje("El codigo no es permitido");
                }
            }else{
                mostrarMensaje("El codigo debe de ser de 4 digitos");
            }
        }else{
            mostrarMensaje("Los codigos no coinciden.");
        }

    }/*cambiarCodigo*/

    /*===========================================================================================================
    Metodo para mostrar los mensajes de alerta informativos al cobrador
    ===========================================================================================================*/
    public void mostrarMensaje(String mensaje){
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    /*=========================================================================================================
        metodo para validar el codigo nuevo de las claves de cobrador
    =======================================================================================================*/
    public boolean validarCodigo(String codigo){

        // Rejects four equal characters, for example 7777.
        if(codigo.charAt(0) == codigo.charAt(1) && codigo.charAt(1) == codigo.charAt(2) && codigo.charAt(2) == codigo.charAt(3)){
            return false;
        }else{
            // Rejects any code found inside the ascending or descending digit run: 3456 is inside
            // 0123456789 and 8765 is inside 9876543210, so both fail, while 1357 appears in
            // neither and passes.
            return "0123456789 9876543210".indexOf(codigo) == -1;
        }
    }

    /**
     * Inner task so it can read idCobro, codigoNuevo and codigoActual from the activity and show
     * toasts through mostrarMensaje.
     */
    private class CambiarCodigoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible to onPostExecute.
         */
        boolean respuesta;
        @Override
        protected Void doInBackground(Void... p) {
            auxiliaresBO = new AuxiliaresBO();

            respuesta = auxiliaresBO.cambiarCodigo(idCobro,codigoNuevo,codigoActual);
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            // Only the boolean from AuxiliaresBO decides the message; a false result gives the
            // same text whatever the cause.
            if(respuesta) {
                mostrarMensaje("El codigo fue cambiado");
            }else{
                mostrarMensaje("El codigo no pudo ser cambiado");
            }
        }
    }/*CambiarCodigoTask*/

}/*fin de la clase*/
