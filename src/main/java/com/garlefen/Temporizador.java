package com.garlefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast received opens AlarmaCierre.
 */
public class Temporizador extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent temporizador = new Intent(context,AlarmaCierre.class);
		temporizador.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(temporizador);
	}
}
