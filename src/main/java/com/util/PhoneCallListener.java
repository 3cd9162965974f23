package com.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.BO.CobradorBO;
import com.entidades.Telefonica;

import java.util.Date;

/**
 * setContexto and setCedula must be called before state changes; cedula must be digits or
 * "pailas".
 */
public class PhoneCallListener extends PhoneStateListener {

	private boolean estaEnLlamada = false;
	String cedula;
	Date horaInicioLlamada;
	Date horaFinLlamada;
	Context contexto;
	CobradorBO cobradorBO;
	Date ultimoRegistro= new Date();
	

	@Override
	public void onCallStateChanged(int estado, String numeroEntrante) {

		cobradorBO = new CobradorBO(contexto);
		if (TelephonyManager.CALL_STATE_OFFHOOK == estado) {
			// Difference between OFFHOOK and DIALING comes down to whether or
			// not the call is in CONNECTED state or not (OFFHOOK means one or
			// more connections are either DIALING, RINGING, ACTIVE, or HOLDING
			// and there are no connections INCOMING or WAITING).
			// Replying on this as a CallListener will cause you to see these
			// state change events when the phone is ringing.
			// So if your phone receives a call you will see the state change
			// IDLE > RINGING (this is CALL_STATE_RINGING) > OFFHOOK >IDLE)
			// but if you place a call you will see IDLE > OFFHOOK > IDLE

			estaEnLlamada = true;
			horaInicioLlamada = new Date();

		}

		if (estado == TelephonyManager.CALL_STATE_IDLE && estaEnLlamada == true) {

				// Seconds since the last saved record, or since construction before the first one.
				int segundosDesdeUltimoRegistro= Integer.parseInt(""+((new Date().getTime()-ultimoRegistro.getTime())/1000));
				
	
				// Idle within 3 seconds of the last record saves nothing and leaves estaEnLlamada
				// true.
				if (segundosDesdeUltimoRegistro > 3) {
				// "pailas" saves nothing and leaves estaEnLlamada true.
				if (!cedula.equals("pailas")) {

					horaFinLlamada = new Date();
					estaEnLlamada=false;
					Telefonica telefonica = new Telefonica();
					telefonica.setCedulaCliente(Integer.parseInt(cedula));
					telefonica.setHora(new Date());
					telefonica.setTipo(2);
					// Detail holds whole seconds, e.g. 95400 ms gives "95".
					telefonica.setDetalle(""+duracionLlamada(horaInicioLlamada,horaFinLlamada));

					cobradorBO.agregarTelefonica(telefonica, contexto);

					ultimoRegistro=new Date();

				}

			}

		

	}

	}

	public long duracionLlamada(Date horaInicial, Date horafinal) {
	
		
		// The start time comes from the field horaInicioLlamada; the horaInicial argument is not
		// read.
		return (horafinal.getTime()-horaInicioLlamada.getTime())/1000;

	}

	public boolean getEstaEnLlamada() {

		return estaEnLlamada;

	}

	public void setContexto(Context contexto) {

		this.contexto = contexto;
	}

	public void setCedula(String cedula) {

		this.cedula = cedula;
	}

}
