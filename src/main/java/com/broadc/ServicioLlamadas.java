/*
 * Keeps one PhoneCallListener, held in a static field, registered for call-state changes. On each
 * change the listener is given the shared static cedula while MostrarInfoCliente.registrarLlamadas
 * is true, and "pailas" otherwise, before it handles the state. Once no call is in progress the
 * flag is cleared, so later calls use "pailas" until the flag is set again. START_STICKY asks the
 * system to recreate the service if it is killed.
 */
package com.broadc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garlefen.MostrarInfoCliente;
import com.util.PhoneCallListener;

/**
 * Escucha el estado del telefono y guarda como telefonica cada llamada hecha desde la
 * pantalla del cliente (MostrarInfoCliente), con su duracion en segundos.
 */
public class ServicioLlamadas extends Service {

	public static int tipoLlamada;
	public static String cedula = "pailas";
	private static boolean corriendo = false;
	// MostrarInfoCliente detiene el servicio cuando el marcador pasa al frente: el escucha sigue
	// registrado para guardar la llamada cuando termina.
	private static PhoneCallListener escucha;

	public static boolean isRunning() {
		return corriendo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		corriendo = true;
		// Only the first onCreate builds the listener; later ones reuse it with a fresh
		// application context and register it again.
		if (escucha == null) {
			escucha = new PhoneCallListener() {
				@Override
				public void onCallStateChanged(int estado, String numeroEntrante) {
					setCedula(MostrarInfoCliente.registrarLlamadas ? cedula : "pailas");
					super.onCallStateChanged(estado, numeroEntrante);
					if (!getEstaEnLlamada()) {
						MostrarInfoCliente.registrarLlamadas = false;
					}
				}
			};
		}
		escucha.setContexto(getApplicationContext());
		TelephonyManager telefono = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telefono.listen(escucha, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		corriendo = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
