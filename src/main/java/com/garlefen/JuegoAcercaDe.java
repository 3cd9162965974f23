/*
 * Counts calls to cancelar in cont, and salir either opens IniciarSesion when cont is exactly 5 or
 * otherwise closes this screen with finish().
 */
package com.garlefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evvavo.R;

public class JuegoAcercaDe extends Activity {

	Button btnCancelar, btnSalir;
	int cont;
	boolean cancelarPrecionado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		
		setContentView(R.layout.activity_juego_acerca_de);
		
		cont = 0;
		btnCancelar = (Button) findViewById(R.id.btnJuegoCancelar);
		btnSalir = (Button) findViewById(R.id.btnInfoClienteModificar);
		
	}



	public void mostrarMensaje(String mensaje){
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}
	
	
	public void cancelar(View view){
		cont ++;
	}
	public void salir(View view){
		// Only exactly five cancelar calls open IniciarSesion; six or more fall through to
		// finish(). The count goes back to 0 only when onCreate runs again, and this screen stays
		// on the back stack after IniciarSesion starts.
		if(cont == 5){
			Intent i = new Intent(this, IniciarSesion.class);
			startActivity(i);
		}else{
			finish();
		}
		
	}
}
