/*
 * Shows a pause screen that the back button cannot close, because onBackPressed is overridden with
 * an empty body; its one action opens AcercaDePausa.
 */
package com.garlefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvavo.R;

public class PantallaPausa extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pantalla_pausa);
	}
	 //Este metodo muestra la pantalla de acerca de
    public void acercaDe(View v){
    	Intent miIntent = new Intent(this,AcercaDePausa.class);
    	startActivity(miIntent);
    }
    @Override
	public void onBackPressed() {
	  
	  }
}
