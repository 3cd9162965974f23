/*
 * Shows one loan's cuotas as a grid card and records new cuotas, abonos and recargos for it.
 * onCreate reads codigoPrestamo and moneda from the intent. setData then loads the loan through
 * PrestamoBO, fills the text fields, and builds the static lists misCuotas and
 * misElejidosCuotasNuevas, which the static MyAdapter reads to draw each slot. Grid taps
 * (onItemClick) and the abono dialog (eventoAgregarAbono) mark slots, and controlBoton enables the
 * confirm button. confirmarCuotas asks for confirmation, accionDeTipoPago picks the next payment
 * date, and reprogramarDiaPago calls accionBotonConfirmarCuotas to store the payment before it
 * reprograms the date. limpiarValores empties the shared static state on back or after saving.
 */
package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Abono;
import com.entidades.Cliente;
import com.entidades.Cuota;
import com.entidades.Prestamo;
import com.entidades.Recargo;
import com.evvavo.R;
import com.util.CalendarDialogBuilder;
import com.util.FormatoNumero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the grid's item listener for selecting cuotas and the calendar listener that receives
 * the date picked for loans of type 4.
 */
public class ListarCuotas extends Activity implements AdapterView.OnItemClickListener,
        CalendarDialogBuilder.OnDateSetListener {
    GridView gv;
    EditText etValor;
    EditText etNombre;
    EditText etDiario;
    EditText etFecha;
    EditText etFechaFinaliza;
    EditText etDiasAtraso;
    Button btnAbono;
    String codigoPrestamo;
    Button btnRecargo, btnConfirmarCuotas;
    Prestamo prestamo;
    private MyAdapter mAdapter = null;
    private PrestamoBO prestamosBO;
    int cuotaActual;
    private ClienteBO clienteBO;
    /**
     * One entry per cuota of the loan, where index i is cuota i+1: first the cuotas registered in
     * PrestamoBO, then null for each one not yet registered. It is static so the static MyAdapter
     * can read it.
     */
    public static ArrayList<Cuota> misCuotas = new ArrayList<Cuota>();
    /**
     * Parallel to misCuotas: true marks a slot chosen to be paid now. onItemClick and
     * eventoAgregarAbono write it, and numeroCuotasNuevas and esPago read it.
     */
    public static ArrayList<Boolean> misElejidosCuotasNuevas = new ArrayList<Boolean>();
    public static ArrayList<Boolean> misElejidosCancelarCuota = new ArrayList<Boolean>();
    /**
     * Count of registered cuotas, which is also the index of the first free slot and the lowest
     * slot a tap can select.
     */
    public static int cuotasPagadas;
    /**
     * Number of cuotas minus those whole cuotas already covered by stored abonos. Free slots at or
     * past this index show "Abono" and ignore taps. Example: 24 cuotas with abonos covering 2
     * gives 22, so slots 22 and 23 are blocked.
     */
    public static int inicioAbono;
    FormatoNumero formato = new FormatoNumero();
    boolean aceptar;
    /**
     * Part of an abono that does not fill a whole cuota. It is stored with the new cuotas when
     * saving, and when it is non-zero it changes the button text and the confirmation message.
     */
    double abonoTemporal;
    /**
     * Abono value typed in the dialog, capped at the loan debt; the confirmation messages show it.
     */
    double abonoNuevo;
    /**
     * Total of the last payment computed by accionBotonConfirmarCuotas; reprogramarDiaPago reads
     * it to see whether at least one whole cuota was paid.
     */
    double valorDePagoIngresadoAux;
    /**
     * Read from the "coordenadas" preferences; a value of 0 means no position has been stored yet.
     */
    double latitudGPS, longitudGPS;
    String latitud, longitud;
    private CobradorBO cobradorBO;
    CalendarDialogBuilder calendar;

    String moneda;
    /**
     * Next payment date chosen by accionDeTipoPago or onDateSet, and null for daily loans;
     * reprogramarDiaPago passes it to reprogramarDiaDePagoConFijo.
     */
    Date fechaIntroducirProximoPago;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tarjetavirtual);
        gv = (GridView) findViewById(R.id.gridViewTarjeta);
        // The counters start at zero for each new screen because the static state may hold values
        // from an earlier one.
        abonoTemporal = 0;
        valorDePagoIngresadoAux = 0;
        cobradorBO = new CobradorBO(this);

        mAdapter = new MyAdapter(this);
        gv.setAdapter(mAdapter);


        etValor = (EditText) findViewById(R.id.etTarjetaVirtualValor);
        etNombre = (EditText) findViewById(R.id.etCrearClienteNombre);
        etDiario = (EditText) findViewById(R.id.etCrearClienteApellido);
        etFecha = (EditText) findViewById(R.id.etTarjetaVirtualFecha);
        etFechaFinaliza = (EditText) findViewById(R.id.etFechaFinaliza);
        etDiasAtraso = (EditText) findViewById(R.id.etDiasAtraso);
        btnAbono = (Button) findViewById(R.id.etAgregarCuotaValorAbono);
        btnRecargo = (Button) findViewById(R.id.btnRecargos);
        btnConfirmarCuotas = (Button) findViewById(R.id.btnTarjetaVirtual);
        cuotasPagadas = 0;
        abonoNuevo = 0;
        // The launching intent must carry extras with codigoPrestamo and moneda; without extras,
        // getExtras returns null and this line throws.
        Bundle bundle = this.getIntent().getExtras();
        codigoPrestamo = bundle.getString("codigoPrestamo");
        moneda = bundle.getString("moneda");

        // In reviewer mode grid taps are never wired, so the card is read-only; the payment
        // buttons are also hidden further down.
        if (!PrincipalCobroRevisador.isRevisador) {
            gv.setOnItemClickListener(this);
        }
        // Must run after the views are found and codigoPrestamo is read, since it writes into
        // those views and looks up the loan by that code.
        setData();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CobradorBO cobradorBO = new CobradorBO(this);


        actualizarCoordenadas();
        latitud = "" + latitudGPS;
        longitud = "" + longitudGPS;

        if (PrincipalCobroRevisador.isRevisador) {
            ((Button) findViewById(R.id.btnAgregarAbono)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.btnTarjetaVirtual)).setVisibility(View.GONE);
        }
        // The recargo section is hidden when the configuration returns 0.
        if (cobradorBO.getConfiguracionActivarRecargo() == 0) {
            findViewById(R.id.llrecargos).setVisibility(View.GONE);
        }
    }

    /**
     * Parses the coordinates stored as strings; missing keys give 0.0, which
     * accionBotonConfirmarCuotas treats as not yet available. A stored string that is not a number
     * makes parseDouble throw.
     */
    public void actualizarCoordenadas() {
        SharedPreferences pref = getSharedPreferences("coordenadas", Context.MODE_PRIVATE);
        latitudGPS = Double.parseDouble(pref.getString("latitud", "0.0"));
        longitudGPS = Double.parseDouble(pref.getString("longitud", "0.0"));
    }

    /**
     * Button handler that opens a dialog for a recargo's detail and value; only the positive
     * button adds anything.
     */
    public void agregarRecargo(View v) {
        LayoutInflater li = LayoutInflater.from(this);
        prestamosBO = new PrestamoBO(this);
        View viewCuotas = li.inflate(R.layout.agrega_recargo, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(viewCuotas);
        final EditText etDetalle = (EditText) viewCuotas
                .findViewById(R.id.etAgregarRecargoDetalle);
        final EditText etValorRecargo = (EditText) viewCuotas
                .findViewById(R.id.etAgregarRecargoValor);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.agregar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Any selected slots are cleared first, so the grid shows no
                                // pending cuotas once the recargo is added.
                                resetearElejidos(misElejidosCuotasNuevas);
                                mAdapter.notifyDataSetChanged();
                                gv.setAdapter(mAdapter);
                                // Both fields are needed. The pattern accepts "12", "12.", "12.5"
                                // or ".5" and rejects a sign, a comma, an exponent or an empty
                                // value, so parseDouble below cannot fail.
                                if (!etDetalle.getText().toString().equals("") && etValorRecargo.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                                    String detalle = etDetalle.getText().toString();
                                    double valorRecargo = Double.parseDouble(etValorRecargo.getText().toString());

                                    eventoAgregarRecargo(detalle, valorRecargo);
                                } else {
                                    mostrarMensaje("Por favor agrega los valores");
                                }
                            }
                        })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Button handler that opens a dialog for an abono amount and passes a valid amount to
     * eventoAgregarAbono.
     */
    public void agregarAbono(View v) {

        LayoutInflater li = LayoutInflater.from(this);
        prestamosBO = new PrestamoBO(this);
        View viewCuotas = li.inflate(R.layout.abono_cuota, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(viewCuotas);
        final EditText etAbonoValor = (EditText) viewCuotas
                .findViewById(R.id.etAgregarCuotaValor);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.agregar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // An abono replaces any slots tapped before; eventoAgregarAbono
                                // marks its own slots again.
                                resetearElejidos(misElejidosCuotasNuevas);
                                mAdapter.notifyDataSetChanged();
                                gv.setAdapter(mAdapter);
                                if (etAbonoValor.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                                    double valorIngresado = Double.parseDouble(etAbonoValor.getText().toString());
                                    double deudaPrestamo = prestamosBO.getDeudaPrestamo(prestamo.getId());
                                    // Example: with a debt of 300 and 350 entered, a notice is
                                    // shown and 300 is used.
                                    if (valorIngresado > deudaPrestamo) {
                                        mostrarMensaje("El abono supera la deuda del prestamo, se agregara el abono faltante");
                                        valorIngresado = deudaPrestamo;
                                    }
                                    // Set before the call because eventoAgregarAbono compares
                                    // abonoNuevo against the debt as well as using its parameter.
                                    abonoNuevo = valorIngresado;
                                    eventoAgregarAbono(abonoNuevo);
                                } else {
                                    mostrarMensaje("Por favor agrega un valor de abono");
                                }
                            }
                        })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Builds a Recargo with the next number PrestamoBO gives, today's date, the value and the
     * detail, then stores it for this loan.
     */
    public void eventoAgregarRecargo(String detalle, double valorRecargo) {
        prestamosBO = new PrestamoBO(this);
        btnRecargo.setText(formato.getFormatoMoneda(prestamosBO.getSumaRecargos(prestamo.getId()), moneda));
        Recargo recargo = new Recargo();
        recargo.setNumerorecargo(prestamosBO.getNumeroDeRecargoProximo(prestamo.getId()));
        recargo.setFecha(new Date());
        recargo.setValor(valorRecargo);
        recargo.setDetalle(detalle);
        recargo.setIdprestamo(prestamo.getId());
        prestamosBO.agregarRecargo(recargo);
        // Read again after storing so the label includes the new recargo.
        btnRecargo.setText(formato.getFormatoMoneda(prestamosBO.getSumaRecargos(prestamo.getId()), moneda));
        mostrarMensaje("Recargo Agregado");
    }


    /**
     * Splits an abono into whole cuotas, marked as selected slots, and a leftover kept in
     * abonoTemporal; nothing is stored until confirmation.
     */
    public void eventoAgregarAbono(double valorIngresado) {
        prestamosBO = new PrestamoBO(this);
        double valorPrestado = prestamo.getValor_prestado();
        double interes = prestamo.getInteres();
        int numeroCuotas = prestamo.getNumero_cuotas();
        // Total to collect is principal plus percentage interest, split evenly per cuota. Example:
        // 1000 at 20 gives 1200, and over 24 cuotas each cuota is 50.
        double valorCobrar = valorPrestado + (valorPrestado * interes / 100);
        double cantidadCobro = (valorCobrar / numeroCuotas);
        // Leftover below one cuota. Example: 130 % 50 = 30.
        abonoTemporal = valorIngresado % cantidadCobro;
        double deudaPrestamo = prestamosBO.getDeudaPrestamo(prestamo.getId());
        // Cuotas are marked only while the sum paid is still below the total; otherwise the whole
        // amount is treated as an abono.
        if (valorCobrar > prestamosBO.getSumaPagado(prestamo.getId())) {
            if (abonoNuevo <= deudaPrestamo) {
                // Example: 130 / 50 = 2, so with cuotasPagadas 5 the slots 5 and 6 (cuotas 6 and
                // 7) are marked.
                int cuotasCobradas = (int) (valorIngresado / cantidadCobro);
                for (int i = cuotasPagadas; i < (cuotasPagadas + cuotasCobradas); i++) {
                    // An index past the end of the list throws; the exception is logged and that
                    // slot is skipped.
                    try {
                        misElejidosCuotasNuevas.set(i, true);
                    } catch (Exception e) {
                        Log.e("Agregando Recargo", e.getLocalizedMessage());
                    }
                }
                // The button shows the sum of stored abonos, not the amount just entered.
                btnAbono.setText(formato.getFormatoMoneda(prestamosBO.getSumaAbonos(prestamo.getId()), moneda));
                controlBoton();
                mAdapter.notifyDataSetChanged();
                gv.setAdapter(mAdapter);
            } else {
                mostrarMensaje(getString(R.string.el_abono_supera_la_deuda));
            }
        } else {
            // When the loan total is already paid, the full amount becomes abonoTemporal, but only
            // if it does not exceed the loan's deuda; otherwise nothing changes.
            if (valorIngresado <= prestamo.getDeuda()) {
                btnAbono.setText(formato.getFormatoMoneda(valorIngresado, moneda));
                abonoTemporal = valorIngresado;
                controlBoton();
            }
        }
    }

    /**
     * Builds a confirmation text for the case at hand and continues only on the positive button.
     * Example: 3 new cuotas plus a leftover abono ask to add 3 cuotas with an abono of abonoNuevo.
     */
    public void confirmarCuotas(View v) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        accionDeTipoPago();
                        break;
                }
            }
        };
        String mensaje;
        // Zero new cuotas means only an abono is pending, so the last branch asks about the abono
        // alone.
        if (numeroCuotasNuevas() > 0) {
            if (abonoTemporal > 0) {
                if (numeroCuotasNuevas() > 1) {
                    mensaje = getString(R.string.estas_seguro_de_agregar) + numeroCuotasNuevas() + getString(R.string.cuotas_con_un_abono_de) + abonoNuevo + "?";
                } else {
                    mensaje = getString(R.string.estas_seguro_de_enviar_1_cuota_que_se_completo) + abonoNuevo + "?";
                }
            } else {
                mensaje = getString(R.string.estas_seguro_de_agregar) + numeroCuotasNuevas() + getString(R.string.cuotas) + "?";
            }
        } else {
            mensaje = getString(R.string.estas_seguro_de_agregar_un_abono_de) + abonoNuevo + "?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje).setPositiveButton(R.string.si, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Stores the selected cuotas and the leftover abono. It returns true only after saving and
     * closing the screen, and returns false after showing a message when the payment is refused.
     */
    public boolean accionBotonConfirmarCuotas() {
        double valorCobrar = (prestamo.getValor_prestado() * prestamo.getInteres() / 100) + prestamo.getValor_prestado();
        double valorCuota = (valorCobrar / prestamo.getNumero_cuotas());
        cuotasRegistradas();
        numeroCuotasNuevas();
        double deudaPrestamo = prestamosBO.getDeudaPrestamo(prestamo.getId());
        // Example: 2 new cuotas of 50 plus a leftover of 30 gives 130.
        double valorPagoIngresado = (numeroCuotasNuevas() * valorCuota) + abonoTemporal;
        valorDePagoIngresadoAux = valorPagoIngresado;
        // The debt is rounded to five decimals before the exact comparison, so a debt of
        // 130.0000004 still matches a payment of 130.
        if(valorPagoIngresado==Math.round((deudaPrestamo*100000))/100000.0){
            // el pago cancela el prestamo
            double recargos = prestamosBO.getSumaRecargos(prestamo.getId());
            int porcentajeTerminarPrestamo = prestamosBO.getConfiguracionTerminarPrestamo();
            double valorPrestamo = valorCuota * prestamo.getNumero_cuotas();
            double cobradoHoy = prestamosBO.getSumaCobradoPrestamoDia(prestamo.getId());
            double valorEnviado = valorPrestamo + recargos;//valor enviado al cobrador
            // Refuses a payment that would close the loan unless the amount paid before today
            // reaches porcentajeTerminarPrestamo percent of the total. Example: total 1200,
            // recargos 0, debt 130, nothing collected today and 90 percent gives 1070 < 1080, so
            // it is refused.
            if(valorEnviado-deudaPrestamo-cobradoHoy < (valorCuota*prestamo.getNumero_cuotas()*porcentajeTerminarPrestamo/100)){
                mostrarMensaje("El prestamo no pude ser cancelado con la cantidad de cuotas ingresadas");
                return false;
            }
        }
        // A payment above the remaining debt is only reported; nothing is stored and false is
        // returned, so reprogramarDiaPago does nothing.
        if (valorPagoIngresado > deudaPrestamo) {
            mostrarMensaje(getString(R.string.se_esta_intentando_agregar_mas_de_las_cuotas));
            return false;
        } else {
            double valorPrestado = prestamo.getValor_prestado();
            double interes = prestamo.getInteres();
            int numeroCuotas = prestamo.getNumero_cuotas();
            String comentario = prestamo.getComentario();
            actualizarCoordenadas();
            actualizarCoordenadas();
            // Both coordinates must be non-zero; returning false lets the user try again once a
            // position has been stored.
            if (latitudGPS == 0 || longitudGPS == 0) {
                mostrarMensaje(getString(R.string.por_favor_espera_un_instante_mientras_se_obtienen_las_coordenadas_GPS));
                return false;
            } else {
                latitud = "" + latitudGPS;
                longitud = "" + longitudGPS;
            }

            // Template cuota: id "autoincrement", number equal to the count of registered cuotas,
            // today's date, the value per cuota, the loan comment, estado 0 and the coordinates.
            // cuotasRegistradas needs prestamosBO, which setData has already set.
            Cuota cuota = new Cuota("autoincrement", codigoPrestamo, cuotasRegistradas(), new Date(), (valorPrestado + (valorPrestado * interes / 100)) / numeroCuotas, comentario, 0, latitud, longitud);
            prestamosBO = new PrestamoBO(this);
            // agregando las cuotas con o sin abono
            if (abonoTemporal == 0) {//no hubo abono
                prestamosBO.agregarCuotas(numeroCuotasNuevas(), cuota);
            } else {//si hubo abono
                if (numeroCuotasNuevas() > 0) {
                    prestamosBO.agregarCuotas(numeroCuotasNuevas(), cuota, abonoTemporal);
                } else {
                    prestamosBO.agregarCuotas(0, cuota, abonoTemporal);
                }
            }
            // The static lists are emptied before finish so the next card starts clean, and the
            // sync flag is raised so the new data is sent later.
            limpiarValores();
            cambioSincronizacion(true);
            clienteBO = new ClienteBO(this);
            // The client's order is updated only when manual routing is off (configuration 0).
            if (cobradorBO.getConfiguracionActivarRutaManual() == 0) {
                clienteBO.setUltimoOrden(codigoPrestamo);
            }
            mostrarMensaje(getString(R.string.agregadas));
            finish();
        }
        return true;
    }

    /**
     * Writes the flag to the "ficheroconfiguracion" preferences; commit writes it synchronously.
     */
    public void cambioSincronizacion(boolean requiereSincronizar) {
        SharedPreferences pref = getSharedPreferences("ficheroconfiguracion",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("requiereSincronizar", requiereSincronizar);
        editor.commit();
    }

    /**
     * Chooses the next payment date by loan type and then stores the payment. When weekly payment
     * is off, every loan is treated as daily. Type 4 waits for the calendar, and onDateSet
     * continues from there. Types outside 1 to 4 do nothing.
     */
    public void accionDeTipoPago() {
        int tipoPrestamo = prestamo.getTipoPrestamo();
        Date fecha = prestamo.getFechaProximoPago();
        if (cobradorBO.getConfiguracionActivarPagoSemanal() == 0){
            tipoPrestamo = 1;
        }
        if (tipoPrestamo == 1) {//Diario
            fechaIntroducirProximoPago = null;
            reprogramarDiaPago(false);
        } else if (tipoPrestamo == 2) {//fijo semanal
            // Example: a fixed date of 3 January, today 20 January and a step of 7 gives 10, 17
            // and then 24 January.
            fechaIntroducirProximoPago = programarProximaCuota(prestamo.getFechaProximoPagoFijo(), 7);
            reprogramarDiaPago(false);
        } else if (tipoPrestamo == 3) {//fijo 2 semanas
            fechaIntroducirProximoPago = programarProximaCuota(prestamo.getFechaProximoPagoFijo(), 14);
            reprogramarDiaPago(false);
        } else if (tipoPrestamo == 4) {//indefinido
            if (fecha == null) {
                fecha = new Date();
            }
            calendar = new CalendarDialogBuilder(this, this, fecha.getTime());
            calendar.showCalendar();
        }
    }

    /**
     * Returns fechaOriginal unchanged if it is after now; otherwise it steps forward by dias until
     * the date is no longer before now. dias must be positive, or the loop never reaches today; a
     * null fechaOriginal throws.
     */
    public Date programarProximaCuota(Date fechaOriginal, int dias) {
        Date hoy = new Date();
        if (fechaOriginal.after(hoy)) {
            return fechaOriginal;
        }
        Calendar cal = Calendar.getInstance();
        Date otraFecha = fechaOriginal;
        do {
            cal.setTime(otraFecha);
            cal.add(Calendar.DAY_OF_YEAR, dias);
            otraFecha = cal.getTime();
        } while (otraFecha.before(hoy));
        return otraFecha;
    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth, boolean reprogramarDiaPago) {
        // Date uses a 0-based month and a year counted from 1900, so the year is shifted back by
        // 1900. Hour and minute stay those of the current moment. The day starts at 1 and is set
        // last, so no step rolls over into another month.
        Date date = new Date();
        date.setDate(1);
        date.setYear(year - 1900);
        date.setMonth(monthOfYear);
        date.setDate(dayOfMonth);
        // When the dialog asks to change the payment day, the picked date is used; otherwise the
        // loan's current next payment date is kept. Either way reprogramarDiaPago is forced.
        if (reprogramarDiaPago) {//esta pidiendo cambiar el dia de pago
            fechaIntroducirProximoPago = date;
        } else {
            fechaIntroducirProximoPago = prestamo.getFechaProximoPago();
        }
        reprogramarDiaPago(true);
    }

    /**
     * Stores the payment first. The date is reprogrammed only if the payment was saved, weekly
     * payment is on, the loan has a next payment date, and either forzar is set or the payment
     * reached one cuota. Example: with a cuota of 50, a 30 abono alone without forzar reprograms
     * nothing.
     */
    public void reprogramarDiaPago(boolean forzar) {
        CobradorBO cobradorBO = new CobradorBO(this);
        if (accionBotonConfirmarCuotas()) {//solo si el pago fue registrado
            if (cobradorBO.getConfiguracionActivarPagoSemanal() == 1) {//activar pago diario o semanal(PREFERENCIAS)
                if (prestamo.getFechaProximoPago() != null) {//que tenga fecha de proximo pago
                    double valorPrestamo = prestamo.getValor_prestado() + (prestamo.getValor_prestado() * prestamo.getInteres() / 100);
                    double cuotaProxima = valorPrestamo / prestamo.getNumero_cuotas();
                    if (forzar || valorDePagoIngresadoAux >= cuotaProxima) {//que haya pagado una cuota o que se este forzando dia de pago
                        prestamosBO = new PrestamoBO(this);
                        clienteBO = new ClienteBO(this);
                        // The new date is kept as text for the record below, and stays empty when
                        // no date was chosen.
                        SimpleDateFormat formatoFechaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String nuevoDia = "";
                        if (fechaIntroducirProximoPago != null) {
                            nuevoDia = formatoFechaHora.format(fechaIntroducirProximoPago);
                        }
                        prestamosBO.reprogramarDiaDePagoConFijo(prestamo, this.fechaIntroducirProximoPago);//actualizando prestamo
                        // Reuses Novedad fields: latitud and longitud get the fixed markers
                        // "reprogramardia" and "fijo", cedulaCliente gets the loan id, and motivo
                        // gets the new date text. ClienteBO stores the record.
                        Novedad novedad = new Novedad();
                        novedad.setLatitud("reprogramardia");
                        novedad.setLongitud("fijo");
                        novedad.setCedulaCliente(prestamo.getId());
                        novedad.setMotivo(nuevoDia);
                        novedad.setFecha(new Date());
                        clienteBO.agregarMotivoNoPago(novedad);
                    }
                }
            }
        }
    }

    /**
     * Asks PrestamoBO on each call, so it reflects what is stored and not the local list.
     */
    public int cuotasRegistradas() {
        return prestamosBO.listarCuotas(codigoPrestamo).size();
    }

    /**
     * Finds the highest selected slot and subtracts the registered count. Example: 5 registered
     * with slots 5 and 6 selected gives 7 - 5 = 2. This relies on selections running without gaps
     * from cuotasPagadas, which onItemClick and eventoAgregarAbono keep.
     */
    public int numeroCuotasNuevas() {
        int ultimaLeida = 0;
        for (int i = 0; i < misCuotas.size(); i++) {
            if (misElejidosCuotasNuevas.get(i)) {
                ultimaLeida = i + 1;
            }
        }

        if (ultimaLeida == 0) {
            return 0;
        } else {
            return ultimaLeida - cuotasRegistradas();
        }
    }

    public void mostrarMensaje(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows each stored abono as its amount and date in a plain list; the items do nothing when
     * tapped, and with no abonos only the title appears.
     */
    public void listarAbonos(View v) {
        ArrayList<CharSequence> entradasTemp = new ArrayList<CharSequence>();
        prestamosBO = new PrestamoBO(this);
        ArrayList<Abono> abonos = prestamosBO.listarAbonos(prestamo.getId());
        for (int i = 0; i < abonos.size(); i++) {
            entradasTemp.add(formato.getFormatoMoneda(abonos.get(i).getValor(), moneda) + "   " + darFormatoFecha(abonos.get(i).getFecha()));
        }

        CharSequence[] items = entradasTemp.toArray(new CharSequence[entradasTemp.size()]);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Abonos");
        alert.setItems(items, null);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Same as listarAbonos, but for the loan's recargos.
     */
    public void listarRecargos(View v) {
        ArrayList<CharSequence> entradasTemp = new ArrayList<CharSequence>();
        prestamosBO = new PrestamoBO(this);
        ArrayList<Recargo> recargos = prestamosBO.listarRecargos(prestamo.getId());
        for (int i = 0; i < recargos.size(); i++) {
            entradasTemp.add(formato.getFormatoMoneda(recargos.get(i).getValor(), moneda) + "  " + darFormatoFecha(recargos.get(i).getFecha()));
        }

        CharSequence[] items = entradasTemp.toArray(new CharSequence[entradasTemp.size()]);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Recargos");
        alert.setItems(items, null);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    private void setData() {
        prestamosBO = new PrestamoBO(this);
        clienteBO = new ClienteBO(this);
        // The loan is found by its code, and its client by the loan's cedula.
        prestamo = prestamosBO.buscarPrestamoSinParametro(codigoPrestamo);
        Cliente cliente = clienteBO.buscarCliente(prestamo.getCedulaCliente());
        etValor.setText(formato.getFormatoMoneda(prestamo.getValor_prestado(), moneda));
        etNombre.setText(cliente.getNombre() + " " + cliente.getApellido());
        btnRecargo.setText(formato.getFormatoMoneda(prestamosBO.getSumaRecargos(prestamo.getId()), moneda));

        double valorPrestado = prestamo.getValor_prestado();
        double interes = prestamo.getInteres();
        int numeroCuotas = prestamo.getNumero_cuotas();
        double valorCobrar = valorPrestado + (valorPrestado * interes / 100);
        double cantidadCobro = (valorCobrar / numeroCuotas);
        // Example: abonos of 130 with a cuota of 50 cover 2 whole cuotas, so with 24 cuotas
        // inicioAbono is 22.
        int numeroCuotasCubiertosPorAbonos = (int) (prestamosBO.getSumaAbonos(prestamo.getId()) / cantidadCobro);
        inicioAbono = prestamo.getNumero_cuotas() - numeroCuotasCubiertosPorAbonos;
        etDiario.setText(formato.getFormatoMoneda(cantidadCobro, moneda));

        etFecha.setText(darFormatoFecha(prestamo.getFecha()));
        etFechaFinaliza.setText(darFormatoFecha(prestamosBO.getFechaTerminar(prestamo.getFecha(), prestamo.getNumero_cuotas(), prestamo.getTipoPrestamo())));

        // Whole cuotas implied by the debt. Example: a total of 1200 and a debt of 900 give 300 /
        // 50 = 6, and getFechaSegunPagos returns the date those 6 payments reach.
        int cuotasSegunDeuda = (int) ((valorCobrar - prestamosBO.getDeudaPrestamo(codigoPrestamo)) / cantidadCobro);
        Date fechaPagosRegistrados = prestamosBO.getFechaSegunPagos(prestamo.getFecha(), cuotasSegunDeuda, prestamo.getTipoPrestamo());
        Date hoy = new Date();
        // Both dates are set to midnight so the difference counts whole days. Example: an expected
        // date of 10 January and today 13 January give 3; a date ahead of today shows 0.
        fechaPagosRegistrados.setHours(0);
        fechaPagosRegistrados.setMinutes(0);
        fechaPagosRegistrados.setSeconds(0);
        hoy.setHours(0);
        hoy.setMinutes(0);
        hoy.setSeconds(0);
        long diasAtraso = (hoy.getTime() - fechaPagosRegistrados.getTime()) / (1000 * 60 * 60 * 24);
        if (diasAtraso > 0) {
            etDiasAtraso.setText("" + diasAtraso);
        } else {
            etDiasAtraso.setText("0");
        }
        // The leftover abono appears in parentheses. Example: abonos of 130 with a cuota of 50
        // show 130 (30).
        double saldoAbonos = prestamosBO.getSumaAbonos(prestamo.getId()) % cantidadCobro;
        if (saldoAbonos > 0) {
            btnAbono.setText(formato.getFormatoMoneda(prestamosBO.getSumaAbonos(prestamo.getId()), moneda) + " (" + formato.getFormatoMoneda(saldoAbonos, moneda) + ")");
        } else {
            btnAbono.setText(formato.getFormatoMoneda(prestamosBO.getSumaAbonos(prestamo.getId()), moneda));
        }


        misCuotas.clear();
        // The field is replaced by the list PrestamoBO returns; MyAdapter reads the static field,
        // so it sees the new list.
        misCuotas = prestamosBO.listarCuotas(codigoPrestamo);
        cuotasPagadas = misCuotas.size();
        //Seteando las posiciones deseleccionadas
        misElejidosCuotasNuevas.clear();
        // One unselected slot per cuota of the loan, whether registered or not.
        for (int a = 0; a < prestamo.getNumero_cuotas(); a++) {
            misElejidosCuotasNuevas.add(false);
        }

        //Se agrega valores en blanco a mis cuotas que no estan registradas
        for (int a = misCuotas.size(); a < prestamo.getNumero_cuotas(); a++) {
            misCuotas.add(null);
        }

    }

    /**
     * Formats a date as day/month name/two-digit year using the month strings. Example: a date in
     * 2024 gives getYear 124, and 124 + 1900 - 2000 = 24; a year before 2000 gives a negative
     * number.
     */
    public String darFormatoFecha(Date date) {
        String meses[] = {getString(R.string.enero), getString(R.string.febrero),
                getString(R.string.marzo), getString(R.string.abril),
                getString(R.string.mayo), getString(R.string.junio),
                getString(R.string.julio), getString(R.string.agosto),
                getString(R.string.septiembre), getString(R.string.octubre),
                getString(R.string.noviembre), getString(R.string.diciembre)};
        return date.getDate() + "/" + meses[date.getMonth()] + "/"
                + (date.getYear() + 1900 - 2000);
    }


    /**
     * Reads the static lists directly; the context is used only to inflate rows and read strings.
     */
    public static class MyAdapter extends BaseAdapter {
        private Context mContext;


        public MyAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return misCuotas.size();
        }

        public Object getItem(int position) {
            return misCuotas.get(position);
        }

        /**
         * Every item reports id 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row on every call. A registered cuota gets its image by estado (1 or 0),
         * its number and its date; any other estado keeps the layout's image. A null slot shows
         * its number, or "Abono" from inicioAbono on, with an image that depends on whether it is
         * selected.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View fila = inflater.inflate(R.layout.item_cuota, null);
            ImageView imagen = (ImageView) fila.findViewById(R.id.imagenFondo);

            if (misCuotas.get(position) != null) {
                if (misCuotas.get(position).getEstado() == 1) {
                    imagen.setImageResource(R.drawable.pagado_liquidado);
                } else if (misCuotas.get(position).getEstado() == 0) {
                    imagen.setImageResource(R.drawable.pagado);
                }
                TextView numero_cuota = (TextView) fila
                        .findViewById(R.id.tvNumeroCuota);
                numero_cuota.setText("" + (position + 1));

                TextView fecha = (TextView) fila
                        .findViewById(R.id.tvItemCuotaFecha);
                AbsoluteLayout layoutVacio = (AbsoluteLayout) fila.findViewById(R.id.layoutCuotaVacia);
                layoutVacio.setClickable(false);
                layoutVacio.setEnabled(false);
                LinearLayout layoutTest = (LinearLayout) fila.findViewById(R.id.test);
                layoutTest.setEnabled(false);
                layoutTest.setClickable(false);
                Calendar cal = Calendar.getInstance();
                cal.setTime(misCuotas.get(position).getFecha());
                // Dates in even and odd weeks of the year get different colours, so cuotas of
                // consecutive weeks alternate.
                if (cal.get(Calendar.WEEK_OF_YEAR) % 2 == 0) {
                    fecha.setBackgroundColor(Color.parseColor("#819236"));
                } else {
                    fecha.setBackgroundColor(Color.parseColor("#7FC7AF"));
                }
                fecha.setText(darFormatoFecha(misCuotas.get(position).getFecha()));
            } else {
                TextView numero_cuota = (TextView) fila.findViewById(R.id.tvNumeroCuota);
                if (position < inicioAbono) {
                    numero_cuota.setText("" + (position + 1));
                } else {
                    numero_cuota.setText("Abono");
                }
                AbsoluteLayout vista = (AbsoluteLayout) fila.findViewById(R.id.layoutCuotaVacia);
                if (misElejidosCuotasNuevas.get(position)) {
                    imagen.setImageResource(R.drawable.nuevo_pago);
                } else {
                    imagen.setImageResource(R.drawable.cuadro);
                }
            }
            return fila;
        }

        /**
         * Same format as the activity's version, using mContext because a static class has no
         * outer instance.
         */
        public String darFormatoFecha(Date date) {
            String meses[] = {mContext.getString(R.string.enero), mContext.getString(R.string.febrero),
                    mContext.getString(R.string.marzo), mContext.getString(R.string.abril),
                    mContext.getString(R.string.mayo), mContext.getString(R.string.junio),
                    mContext.getString(R.string.julio), mContext.getString(R.string.agosto),
                    mContext.getString(R.string.septiembre), mContext.getString(R.string.octubre),
                    mContext.getString(R.string.noviembre), mContext.getString(R.string.diciembre)};
            return date.getDate() + "/" + meses[date.getMonth()] + "/"
                    + (date.getYear() + 1900 - 2000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empties the static state so a later card does not show this loan's slots.
        limpiarValores();
    }

    /**
     * The lists are static and shared with the adapter, so they are cleared here and the grid is
     * told to redraw.
     */
    public void limpiarValores() {
        misCuotas.clear();
        misElejidosCancelarCuota.clear();
        misElejidosCuotasNuevas.clear();
        cuotasPagadas = 0;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only free slots before the abono-covered ones respond. Tapping an unselected slot
        // selects it and every slot from cuotasPagadas up to it. Tapping the last selected slot
        // unselects it, and tapping an earlier selected one cuts the selection after it. Example:
        // with cuotasPagadas 5, tapping 8 selects 5 to 8; tapping 6 then leaves 5 and 6; tapping 6
        // again leaves only 5.
        if (position >= cuotasPagadas && (position < inicioAbono)) {
            prestamosBO = new PrestamoBO(this);
            btnAbono.setText(formato.getFormatoMoneda(prestamosBO.getSumaAbonos(prestamo.getId()), moneda));
            // Reading position + 1 is valid here because this branch excludes the last cuota; the
            // last one simply toggles.
            if (position != prestamo.getNumero_cuotas() - 1) {// no es la ultima cuota
                if (misElejidosCuotasNuevas.get(position)) {
                    if (!misElejidosCuotasNuevas.get(position + 1)) {
                        misElejidosCuotasNuevas.set(position, false);
                    } else {
                        misElejidosCuotasNuevas.set(position, true);
                    }
                } else {
                    misElejidosCuotasNuevas.set(position, true);
                }
            } else {
                if (misElejidosCuotasNuevas.get(position)) {
                    misElejidosCuotasNuevas.set(position, false);
                } else {
                    misElejidosCuotasNuevas.set(position, true);
                }
            }
            for (int a = cuotasPagadas; a < position; a++) {
                misElejidosCuotasNuevas.set(a, true);
            }
            for (int a = (position + 1); a < misElejidosCuotasNuevas.size(); a++) {
                misElejidosCuotasNuevas.set(a, false);
            }
        }
        // Runs on every tap, including taps outside the range, so the button always matches the
        // current selection.
        controlBoton();
        mAdapter.notifyDataSetChanged();
        gv.setAdapter(mAdapter);
    }

    /**
     * The confirm button stays disabled and blank unless there is something to pay. When there is,
     * it shows the confirm text, plus the leftover abono when there is one.
     */
    public void controlBoton() {
        Button btnAgregarNuevoPago = (Button) findViewById(R.id.btnTarjetaVirtual);
        btnAgregarNuevoPago.setEnabled(false);
        btnAgregarNuevoPago.setText("");
        if (esPago()) {
            btnAgregarNuevoPago.setEnabled(true);
            if (abonoTemporal == 0) {
                btnAgregarNuevoPago.setText(getString(R.string.confirmar_cuotas));
            } else {
                btnAgregarNuevoPago.setText(getString(R.string.confirmar_cuotas) + " (Abono: " + formato.getFormatoMoneda(abonoTemporal, moneda) + ")");
            }
        }
    }

    /**
     * True if any slot from cuotasPagadas onward is selected; otherwise true only when a leftover
     * abono is pending.
     */
    public boolean esPago() {
        for (int a = cuotasPagadas; a < prestamo.getNumero_cuotas(); a++) {
            if (misElejidosCuotasNuevas.get(a)) {
                return true;
            }
        }
        return abonoTemporal > 0;
    }

    /**
     * Index of the first cuota whose estado is not 1.
     */
    public int getPosicionPrimeraCuotaSinLiquidar() {
        for (int a = 0; a < misCuotas.size(); a++) {
            // Returns 0 both when the first cuota is unliquidated and when every entry is a cuota
            // with estado 1. A null entry, such as the padding setData adds, throws.
            if (misCuotas.get(a).getEstado() != 1) {
                return a;
            }
        }

        return 0;
    }

    /**
     * Clears the shared selection list and appends one false per cuota of the loan to elegidos.
     * Every caller here passes misElejidosCuotasNuevas, so that list ends up with one unselected
     * slot per cuota.
     */
    public void resetearElejidos(ArrayList<Boolean> elegidos) {
        misElejidosCuotasNuevas.clear();
        for (int a = 0; a < prestamo.getNumero_cuotas(); a++) {
            elegidos.add(false);
        }
    }
}
