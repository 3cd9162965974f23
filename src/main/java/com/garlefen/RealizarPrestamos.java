package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Cliente;
import com.entidades.Prestamo;
import com.evvavo.R;
import com.util.CalendarDialogBuilder;
import com.util.MinMaxFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Screen for creating a loan for one client. The activity is its own text watcher, its own date
 * listener for the payment calendar, and its own touch listener for the daily amount field.
 */
public class RealizarPrestamos extends Activity implements TextWatcher, CalendarDialogBuilder.OnDateSetListener,
        View.OnTouchListener {

    EditText etNombreCliente, etNombreNegocio, etValor,
            etCuotas, etValorDiario, etInteres, etNota;
    DatePicker dpFecha;

    String cedula, nombreNegocio, nombre, idCobro, moneda;
    int cuotas;
    PrestamoBO prestamoBO;
    ClienteBO clienteBO;
    Date fecha, fechaProxima;
    double interes;
    double interesEstablecido;
    boolean calcularInteres;

    CobradorBO cobradorBO;
    CalendarDialogBuilder calendar;
    int tipoPrestamo;
    double cupoDisponible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realizar_prestamos);
        setTitle(getString(R.string.cuenta_nueva));

        cobradorBO = new CobradorBO(this);

        Bundle bundle = this.getIntent().getExtras();

        this.cedula = bundle.getString("cedula");
        this.nombreNegocio = bundle.getString("nombreNegocio");
        this.nombre = bundle.getString("nombre");
        this.idCobro = bundle.getString("idCobro");
        // The extra is read as an int and widened to double. interes follows later edits, while
        // interesEstablecido keeps the received value so accionIngresarPrestamo can reject a
        // changed rate when changes are locked.
        this.interes = bundle.getInt("interes");
        this.interesEstablecido = bundle.getInt("interes");
        this.cuotas = bundle.getInt("cuotas");
        this.moneda = bundle.getString("moneda");

        // The quota comes from the extras only in synchronized mode. Otherwise this field stays 0
        // and accionIngresarPrestamo uses the value computed by ClienteBO.
        if (cobradorBO.getConfiguracionCupoSincronizado() == 1) {
            this.cupoDisponible = bundle.getDouble("cupoDisponible");
        }

        etNombreCliente = (EditText) findViewById(R.id.etRealizarPrestamoNombre);
        etNombreNegocio = (EditText) findViewById(R.id.etRealizarPrestamoNegocio);
        etValor = (EditText) findViewById(R.id.etRealizarPrestamoValorPrestar);
        etCuotas = (EditText) findViewById(R.id.etRealizarPrestamoCuotas);

        // The quota count is filtered to the range 1 to 999. onTextChanged divides by this count.
        etCuotas.setFilters(new InputFilter[]{new MinMaxFilter("1",
                "999")});

        etValorDiario = (EditText) findViewById(R.id.etRealizarPrestamoValorDiario);
        etNota = (EditText) findViewById(R.id.etRealizarPrestamoNota);
        dpFecha = (DatePicker) findViewById(R.id.dpRealizarPrestamoFecha);
        fecha = new Date();

        // el mismo calendario sirve para la fecha mínima y la máxima
        Calendar fechaLimite = GregorianCalendar.getInstance();
        // With past dates blocked, the minimum is now minus one minute, so today itself is still
        // selectable. The minimum must be set before the day is added below, because both limits
        // come from the same calendar.
        if (cobradorBO.getConfiguracionBloquearFechasAtrasadas() == 1) {
            fechaLimite.add(Calendar.MINUTE, -1);
            dpFecha.setMinDate(fechaLimite.getTimeInMillis());
        }

        // The maximum is the minimum moved one day ahead: tomorrow minus a minute, or now plus one
        // day when past dates are allowed. Only with past dates blocked is the pick limited to
        // today and tomorrow; otherwise there is no minimum.
        fechaLimite.add(Calendar.DAY_OF_MONTH, 1);
        dpFecha.setMaxDate(fechaLimite.getTimeInMillis());

        this.etInteres = (EditText) findViewById(R.id.etRealizarPrestamoIntereses);

        etNombreCliente.setText(nombre);
        etNombreNegocio.setText(nombreNegocio);
        etCuotas.setText(cuotas + "");
        etInteres.setText("" + interes);

        // Listeners are attached after the setText calls above, so loading the initial cuotas and
        // interest does not run a recalculation.
        etValor.addTextChangedListener(this);
        etCuotas.addTextChangedListener(this);
        etInteres.addTextChangedListener(this);

        cobradorBO = new CobradorBO(this);

        // Only in this mode does touching the daily amount offer to switch to deriving the
        // interest from the installment.
        if (cobradorBO.getConfiguracionCalcularInteres() == 1) {
            etValorDiario.setOnTouchListener(this);
        }

        prestamoBO = new PrestamoBO(this);
        // false means the interest drives the daily amount. onTouch sets it to true to reverse
        // that direction.
        this.calcularInteres = false;
        this.clienteBO = new ClienteBO(this);

    }

    /**
     * Realiza la validación de los datos y pide confirmación para realizar el préstamo
     */
    public void inicioDeAgregarPrestamo(final Date fechaProximoPago) {
        // The confirmation dialog appears only when validation passes. fechaProximoPago is null
        // for daily loans.
        if (validarPrestamo()) {
            DialogInterface.OnClickListener listenerDialogo = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            accionIngresarPrestamo(fechaProximoPago);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            mostrarMensaje(getString(R.string.el_prestamo_no_ha_sido_realizado));
                            break;
                    }
                }
            };
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.estas_seguro_de_agregar_la_cuenta)).setPositiveButton(
                    R.string.si, listenerDialogo).setNegativeButton(R.string.no, listenerDialogo).show();
        }
    }

    /**
     * Obtiene el cupo disponible del cliente
     *
     * @param cliente
     * @return cupo disponible del cliente
     */
    public double getCupoDisponible(Cliente cliente) {
        // For each loan this adds min(value from getDeudaPrestamo, valorPrestado), because the
        // interest term cancels out. For example, 1000 at 20% with 300 adds 300, and with 1200 it
        // adds 1000.
        Double cupoTotal = cliente.getCupo();

        List<Prestamo> listaPrestamos = prestamoBO.listarPrestamos(cliente.getCedula());
        double totalPrestado = 0;
        for (int i = 0; i < listaPrestamos.size(); i++) {
            Prestamo prestamo = listaPrestamos.get(i);
            double valorPrestado = prestamo.getValor_prestado();
            double porcentajeInteres = prestamo.getInteres();
            double deudaPrestamo = prestamoBO.getDeudaPrestamo(prestamo.getId());
            double interes = (valorPrestado * porcentajeInteres) / 100;
            double valorActualPrestado = interes;
            valorActualPrestado += valorPrestado - deudaPrestamo;
            if (valorActualPrestado > interes) {
                valorActualPrestado -= interes;
            } else {
                valorActualPrestado = 0;
            }
            valorActualPrestado = valorPrestado - valorActualPrestado;
            totalPrestado += valorActualPrestado;
        }

        return (cupoTotal - totalPrestado);
    }


    /**
     * Elige el tipo de pago si los pagos semanales están activados y
     * se inicia el diálogo para confirmar el préstamo
     *
     * @param view
     */
    public void ingresarPrestamo(View view) {
        // With weekly payments enabled, the user first picks a payment type, and a calendar may
        // follow. Otherwise the loan is daily, with no next-payment date.
        if (new CobradorBO(this).getConfiguracionActivarPagoSemanal() == 1) {
            introducirDiaPagoSemanal();
        } else {
            tipoPrestamo = 1;//1 para cobro diario
            inicioDeAgregarPrestamo(null);
        }

    }


    /**
     * Crea el préstamo, o la solicitud de préstamo si se requiere aprobación,
     * con los datos ingresados
     *
     * @return false si el interés o el cupo no permiten el préstamo
     */
    public boolean accionIngresarPrestamo(Date fechaProximoPago) {

        if (etValor.getText().toString().equals("")) {
            mostrarMensaje(getString(R.string.por_favor_introduce_el_valor_de_la_cuenta));
        } else {

            // Date.setYear counts years from 1900. DatePicker months are 0-based, as Date's are.
            // The time of day stays the current one. The day starts at 1 and is set last, so no
            // step rolls over into another month.
            int ano = dpFecha.getYear() - 1900;
            int mes = dpFecha.getMonth();
            int dia = dpFecha.getDayOfMonth();
            Date fecha = new Date();
            fecha.setDate(1);
            fecha.setYear(ano);
            fecha.setMonth(mes);
            fecha.setDate(dia);
            double valor = Double.parseDouble(etValor.getText().toString());
            int cuotas = Integer.parseInt(etCuotas.getText().toString());
            // This uses the rate last stored by onTextChanged, not the field text, so the watcher
            // must have run on the current input.
            double interes = this.interes;
            // For example, valor 1000 and interes 20 give a gain of 200, so the total owed is
            // 1200.
            double gananciaEstimada = (interes * valor) / 100;
            String nota = etNota.getText().toString();

            Prestamo prestamo = new Prestamo("autoincrement", idCobro, cedula, fecha, valor, interes,
                    cuotas, 0, valor + gananciaEstimada, 0, nota, "", tipoPrestamo, fechaProximoPago, fechaProximoPago);

            // se busca el cliente del préstamo
            ClienteBO clienteBo = new ClienteBO(this);
            Cliente cliente = clienteBo.buscarCliente(prestamo.getCedulaCliente());

            // Returning here skips finish(), so the screen stays open for correction.
            if (cobradorBO.getConfiguracionBloquearCambioDeInteres() == 1) {
                if (interes != interesEstablecido) {
                    mostrarMensaje("El interes es diferente al establecido.");
                    return false;
                }
            }

            // In synchronized mode the received quota replaces the locally computed one. A value
            // above the quota returns without finishing.
            if (cobradorBO.getConfiguracionActivarCupo() == 1) {
                double cupoDisponible = clienteBo.getCupoDisponible(cedula, this);

                if (cobradorBO.getConfiguracionCupoSincronizado() == 1)
                    cupoDisponible = this.cupoDisponible;

                if (valor > cupoDisponible) {
                    mostrarMensaje("El valor del crédito solicitado supera el cupo disponible para el cliente actual.");
                    return false;
                }
            }
            // The interest and quota checks run before the client lookup is checked. A missing
            // client shows a failure and still reaches finish().
            if (cliente == null) {
                mostrarMensaje(getString(R.string.la_cuenta_no_pudo_ser_agregada));
            } else {
                // With approval off, the loan is created directly; otherwise only a request is
                // created. Either success marks data as pending synchronization.
                if (new CobradorBO(this).getConfiguracionAprobarPrestamo() == 0) {
                    // creación de nuevo préstamo
                    if (prestamoBO.crearPrestamo(prestamo)) {
                        cambioSincronizacion(true);
                        mostrarMensaje(getString(R.string.la_cuenta_se_ha_registrado_correctamente));
                    } else {
                        mostrarMensaje(getString(R.string.la_cuenta_no_pudo_ser_agregada));
                    }

                } else {
                    // creacion de solicitud prestamo
                    if (prestamoBO.crearSolicitudPrestamo(prestamo)) {
                        cambioSincronizacion(true);
                        mostrarMensajeLargo("La cuenta fue enviada a proceso de aprobación del administrador.");
                    } else {
                        mostrarMensaje(getString(R.string.la_cuenta_no_pudo_ser_agregada));
                    }
                }
            }

            // This runs after any outcome past the checks, including a failed save.
            finish();
        }
        // This also returns true when the value is empty; nothing is saved and the screen stays
        // open.
        return true;
    }

    /**
     * Realiza el cambio de la variable para indicarle al cobrador que tiene
     * información que requiere sincronizarse.
     *
     * @param cambio true si la información no esta sincronizada
     */
    public void cambioSincronizacion(boolean cambio) {

        // This uses the same preference file that TipoMostrarPendientes reads "ocultarclientes"
        // from. commit writes synchronously.
        SharedPreferences preferencia = getSharedPreferences(
                "ficheroconfiguracion", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencia.edit();
        editor.putBoolean("requiereSincronizar", cambio);
        editor.commit();

    }

    /**
     * Realiza una serie de validaciones de los datos del préstamo
     *
     * @return true si el préstamo tiene los datos requeridos
     */
    public boolean validarPrestamo() {
        if (!etValor.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
            mostrarMensaje(getString(R.string.por_favor_ingrese_el_valor_de_la_cuenta));
            return false;
        }
        if (etInteres.getText().toString().equals("")) {
            mostrarMensaje(getString(R.string.por_favor_ingrese_el_interes));
            return false;
        }
        if (etCuotas.getText().toString().equals("")) {
            mostrarMensaje(getString(R.string.por_favor_ingrese_el_numero_de_cuotas));
            return false;
        }
        String nota = etNota.getText().toString();
        // A non-empty note must start with a letter.
        if (!(nota.equals(null) || nota.equals(""))) {

            if (!Character.isLetter(etNota.getText().charAt(0))) {
                mostrarMensaje("El campo texto debe iniciar por una letra, no se aceptan valores numericos ni caracteres especiales");
                return false;
            }
        }
        return true;
    }

    public void cambiarFecha(View v) {
        mostrarMensaje("cambio fecha");
    }

    /**
     * Muestra un Toast con un mensaje específico. La duración es
     * siempre Toast.LENGTH_SHORT
     *
     * @param msg texto a mostrar
     */
    public void mostrarMensaje(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Muestra un Toast con un mensaje específico. La duración es
     * siempre Toast.LENGTH_LONG
     *
     * @param msg texto a mostrar
     */
    public void mostrarMensajeLargo(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Cierra la activity actual, al presionar el botón de canelar
     *
     * @param view
     */
    public void cancelarPrestamo(View view) {
        this.finish();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // In interest mode the daily amount is derived: 1000 at 20% over 24 installments gives
        // 1200 / 24 = 50. In the other mode the interest is derived: 50 × 24 = 1200, so ((1200 −
        // 1000) / 1000) × 100 = 20.
        if (!this.calcularInteres) {
            if (etValor.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") && !etCuotas.getText().toString().equals("") && etInteres.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                double valor = Double.parseDouble(etValor.getText().toString());
                double cuotas = Double.parseDouble(etCuotas.getText().toString());
                this.interes = Double.parseDouble(etInteres.getText().toString());
                double totalADevolver = valor + ((this.interes * valor) / 100);
                double valorXcuota = totalADevolver / cuotas;
                // etValorDiario has no watcher in this mode, so this setText does not re-enter.
                etValorDiario.setText(valorXcuota + "");
            }
        } else {
            if (etValor.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") && !etCuotas.getText().toString().equals("") && etValorDiario.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                double valor = Double.parseDouble(etValor.getText().toString());
                double cuotas = Double.parseDouble(etCuotas.getText().toString());
                // The check above keeps an empty daily field out, so the interest is not
                // recomputed from 0.
                double valorXcuota = etValorDiario.getText().toString().equals("") ? 0 : Double.parseDouble(etValorDiario.getText().toString());
                this.interes = (((valorXcuota * cuotas) - valor) / valor) * 100;
                // onTouch removed the etInteres watcher before enabling this mode, so this setText
                // does not loop back.
                etInteres.setText(this.interes + "");
            }
        }
    }

    public void introducirDiaPagoSemanal() {
        final String[] opciones = new String[]{"Diario", "Semanal", "Quincenal", "Fechas"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Elige el tipo de pago");
        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Item index plus one gives the type: Diario 1, Semanal 2, Quincenal 3, Fechas 4.
                // Only the daily type skips the calendar.
                tipoPrestamo = which + 1;
                if (tipoPrestamo == 1) {
                    inicioDeAgregarPrestamo(null);
                } else {
                    mostrarCalendario();
                }
            }
        });
        builder.create().show();
    }

    public void mostrarCalendario() {
        // Weekly suggests today plus 7 days, biweekly today plus 14, and Fechas today. calendar is
        // assigned only for types 2 to 4.
        if (tipoPrestamo == 2) {
            Date actual = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(actual);
            c.add(Calendar.DAY_OF_YEAR, 7);
            fechaProxima = c.getTime();
            calendar = new CalendarDialogBuilder(this, this, fechaProxima.getTime());
        } else if (tipoPrestamo == 3) {
            Date actual = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(actual);
            c.add(Calendar.DAY_OF_YEAR, 14);
            fechaProxima = c.getTime();
            calendar = new CalendarDialogBuilder(this, this, fechaProxima.getTime());
        } else if (tipoPrestamo == 4) {
            Date actual = new Date();
            calendar = new CalendarDialogBuilder(this, this, actual.getTime());
            fechaProxima = new Date();
        }
        calendar.showCalendar();
    }

    @Override
    public void onDateSet(int year, int month, int day, boolean presionoFecha) {
        // The picked fields are written over the current date, so the time of day is kept. The
        // year is stored relative to 1900. The day starts at 1 and is set last, so no step rolls
        // over into another month.
        Date pagoProximo = new Date();
        pagoProximo.setDate(1);
        pagoProximo.setYear(year - 1900);
        pagoProximo.setMonth(month);
        pagoProximo.setDate(day);
        if (presionoFecha) {
            inicioDeAgregarPrestamo(pagoProximo);
        } else {
            // If no day was tapped, the suggested date from mostrarCalendario is used
            // instead.
            inicioDeAgregarPrestamo(fechaProxima);
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        final RealizarPrestamos activity = (RealizarPrestamos) v.getContext();
        // Only ACTION_UP opens the dialog and consumes the event. Other actions return false and
        // are handled normally.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                DialogInterface.OnClickListener listenerDialogo = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Accepting moves the watcher from etInteres to etValorDiario and
                                // disables the interest field, so each field is written only by
                                // the other. Removing the touch listener means the question is
                                // asked once.
                                etValorDiario.setFocusableInTouchMode(true);
                                etValorDiario.setOnTouchListener(null);
                                etInteres.setEnabled(false);
                                calcularInteres = true;
                                etValorDiario.addTextChangedListener(activity);
                                etInteres.removeTextChangedListener(activity);
                                etValorDiario.setOnTouchListener(null);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Desea calcular el interes de acuerdo a el valor de cuota?").setPositiveButton(R.string.si, listenerDialogo).setNegativeButton(R.string.no, listenerDialogo).show();
                return true;
        }
        return false;
    }
}
