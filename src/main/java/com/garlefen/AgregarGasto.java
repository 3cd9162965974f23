package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.BO.CobradorBO;
import com.entidades.Gasto;
import com.evvavo.R;

import java.util.Date;

/**
 * Screen to record an expense. It saves only after validation passes and the user says yes in a
 * confirmation dialog.
 */
public class AgregarGasto extends Activity {

    /*Controles*/
    EditText etValor,etDescripcion;

    CobradorBO cobradorBO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_gasto);

        etValor = (EditText)findViewById(R.id.etGastosValor);
        etDescripcion = (EditText)findViewById(R.id.etGastosDescripcion);
    }

    /*=======================================================================================================
    * cierra la pantalla al presionar el boton back
    * =====================================================================================================*/
    @Override
    public void onBackPressed() {
        finish();
    }

    /*=========================================================================================================
    metodo para agregar el gasto
    =======================================================================================================*/
    public void agregarGasto(View v){
        // Validation runs first, so the dialog never opens with an empty field. Each failed check
        // has already shown its own toast.
        if(validarGasto()) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            accionAgregarGasto();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            mostrarMensaje(getString(R.string.el_gasto_no_ha_sido_ingresado));
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Both buttons share one listener, which tells them apart by the which argument.
            builder.setMessage(R.string.mensaje_confirmar_gasto).setPositiveButton(R.string.si, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show();
        }
    }/*fin agregarGasto*/

    /*===========================================================================================================
    Metodo para guardar el gasto en la base de datos del cobrador
    =========================================================================================================*/
    public void accionAgregarGasto(){
        String sValor,sDescripcion;

        sValor = etValor.getText().toString();
        sDescripcion = etDescripcion.getText().toString();

        // Checked again here because this public method can also run without validarGasto.
        if(!sValor.equals("") && !sDescripcion.equals("")){
            // The value text must be a number Double.parseDouble accepts, such as "1500" or
            // "12.5".
            double valor = Double.parseDouble(sValor);
            Gasto gasto = new Gasto("",sDescripcion,valor,new Date(),0);
            cobradorBO = new CobradorBO(this);
            cobradorBO.agregarGasto(gasto,this);
            // The flag is set only after the expense is stored, so a sync is requested only for
            // saved data.
            cambioSincronizacion(true);
            mostrarMensaje(getString(R.string.el_gasto_ha_sido_agregado));
            // The screen closes right after the toast. The toast still shows because it is not
            // bound to this window.
            this.finish();
        }else{
            mostrarMensaje(getString(R.string.por_favor_ingresa_los_datos_correspondientes));
        }
    }/*fin accionAgregarGasto*/

    /*===========================================================================================================
    Metodo para modificar el cambio en el ficherode preferencias para indicar que hay cambios que se dedben de sincronizar
    =========================================================================================================*/
    public void cambioSincronizacion(boolean valor){
        /*almacenar la configuracion*/
        SharedPreferences preferences=getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean("requiereSincronizar", valor);
        // commit writes synchronously, so the flag is on disk before the screen closes.
        editor.commit();

    }

    /*======================================================================================================
    * validacion para verificar que los controles esten llenos, en caso de que algunos no esten correctos se avisa
    * para que se pueda volver a ingresar la informacion
    * ===================================================================================================*/
    public boolean validarGasto() {
        // The description is checked before the value, so at most one message appears per attempt.
        // A null field fails without a message.
        if(etDescripcion == null)
            return false;

        if (etDescripcion.getText().toString().equals("")) {
            mostrarMensaje(getString(R.string.por_favor_agrega_la_descripcion_del_gasto));
            return false;
        }

        if (etValor == null)
            return false;

        // Only a plain number such as "1500" or "12.5" is taken; an empty value or "12,5" is asked
        // for again.
        if ( !etValor.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
            mostrarMensaje(getString(R.string.por_favor_ingresa_el_valor_del_gasto));
            return false;
        }

        return true;
    }/*validarGasto*/

    /*===========================================================================================================
    Metodo para realizar la accion cuando el boton cancela haya sido precionado
    ===========================================================================================================*/
    public void cancelar(View v){
        finish();
    }

    /*===========================================================================================================
    Metodo para mostrar los mensajes de alerta informativos al cobrador
    ===========================================================================================================*/
    public void mostrarMensaje(String mensaje){
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }/*mostrarMensaje*/



}
