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
		Intent intentAlarma = new Intent(context,AlarmaCierre.class);
		intentAlarma.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentAlarma);
	}
}
