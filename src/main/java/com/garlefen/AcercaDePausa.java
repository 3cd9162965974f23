package com.garlefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvavo.R;

/**
 * Pause screen that can only be closed by pressing cancel exactly five times before exit. The back
 * key does nothing here.
 */
public class AcercaDePausa extends Activity {

    /*controlles*/
    Button btnCancelar,btnSalir;

    int cont;
    boolean cancelarPrecionado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de_pausa);

        cont = 0;

        btnCancelar = (Button)findViewById(R.id.btnJuegoCancelarPausa);
        btnSalir = (Button)findViewById(R.id.btnJuegoSalirPausa);
    }

    /*=======================================================================================================
    * ejecuta el metodo onBackPressed para poder bloquear el evento del boton back
    * =====================================================================================================*/
    @Override
    public void onBackPressed() {
    }

    /*===========================================================================================================
    Metodo para realizar la accion cuando el boton cancela haya sido precionado
    ===========================================================================================================*/
    public void cancelar(View v){
        cont = cont +1;
    }

    /*metodo llamado cuando se precione el boton de salir*/
    public void salir(View v){
        // Only a count of exactly five closes it. Six or more presses fall into the else branch
        // like any other count.
        if(cont ==5){
            finish();
        }else{
            // The counter restarts, so a fresh run of five presses is needed. This screen stays
            // alive behind the home screen.
            cont = 0;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
