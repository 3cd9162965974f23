/*
 * Shows one client's details, handed over as launch-intent extras, and acts on them: it prints a
 * per-loan status on a Bluetooth printer through Printooth, sends a WhatsApp or SMS summary,
 * places calls to the client or the guarantor, opens other screens, and records a non-payment
 * note. Loan figures come from PrestamoBO for each loan of the client's cedula, using flat
 * interest on the principal. GPS coordinates are read from the "coordenadas" shared preferences,
 * and a note is saved only when both are non-zero. onStart starts ServicioLlamadas and hands it
 * the cedula, the call buttons set registrarLlamadas and ServicioLlamadas.tipoLlamada, and onStop
 * stops that service.
 */
package com.garlefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.broadc.ServicioLlamadas;
import com.entidades.Cliente;
import com.entidades.Prestamo;
import com.entidades.Telefonica;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.TextPrintable;
import com.mazenrashed.printooth.data.printer.DefaultPrinter;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.evvavo.R;
import com.util.FormatoNumero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is also its own Printooth PrintingCallback; initPrinting registers it on the
 * Printing object, and the callback methods at the end turn printer events into toasts.
 */
public class MostrarInfoCliente extends Activity implements PrintingCallback {

    /**
     * Static, so one value is shared by every instance and outlives the activity; both call
     * methods set it to true and nothing in this class sets it back to false.
     */
    static public boolean registrarLlamadas = false;

    Button btnLlamarFiador;
    /**
     * Filled once in onCreate from the intent extras; the fields are only displayed and are not
     * read back when an action runs.
     */
    EditText etNombre, etNegocio, etDireccion, etTelefono,
            etNombreFiador, etTelefonoFiador, etDireccionFiador;
    Context contexto;
    LinearLayout llyInfoCliente;

    /**
     * cedula keys every lookup of the client and its loans, is forwarded to other screens, and is
     * parsed with Integer.parseInt when an SMS is logged, so it must hold digits there.
     */
    String cedula, idCobro;
    String nombre,
            apellido,
            negocio,
            direccion,
            telefono,
            latitud,
            longitud,
            nombreFiador,
            telefonoFiador,
            direccionFiador,
            moneda;

    /**
     * Read from the extras and only forwarded to ListarPrestamos; the loan calculations below use
     * each Prestamo's own interest and installment count instead.
     */
    int interes,
        cuotas;
    /**
     * Refreshed by actualizarCoordenadas; a value of 0 on either axis is treated as "no GPS fix
     * yet" by the note dialogs.
     */
    double latitudGPS,
            longitudGPS;

    PrestamoBO prestamoBO;
    CobradorBO cobradorBO;
    /**
     * Stays null if the lookup in onCreate fails, until initPrinting assigns it.
     */
    Printing printing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_info_cliente);
        setTitle("Informacion cliente");

        cobradorBO = new CobradorBO(this);
        prestamoBO = new PrestamoBO(this);

        etNombre            = (EditText) findViewById(R.id.etInfoClienteNombre);
        etNegocio           = (EditText) findViewById(R.id.etInfoClienteNegocio);
        etDireccion         = (EditText) findViewById(R.id.etInfoClienteDireccion);
        etTelefono          = (EditText) findViewById(R.id.etInfoClienteTelefono);
        etNombreFiador      = (EditText) findViewById(R.id.etNombreFiador);
        etTelefonoFiador    = (EditText) findViewById(R.id.etTelefonoFiador);
        etDireccionFiador   = (EditText) findViewById(R.id.etInfoClienteDireccionFiador);
        btnLlamarFiador = (Button) findViewById(R.id.btnLlamarFiador);
        llyInfoCliente = (LinearLayout) findViewById(R.id.LinearLayoutInfoCliente);

        // A setting of 0 hides the WhatsApp button; any other value leaves it visible.
        if(cobradorBO.getConfiguracionActivarMensajesWhatsApp() == 0){
            findViewById(R.id.btnInfoClienteEnviarWtsApp).setVisibility(View.GONE);
        }

        contexto = this;

        // A string key missing from the bundle gives null and a missing int key gives 0, so absent
        // extras show as empty fields rather than failing here.
        Bundle extras = getIntent().getExtras();
        cedula = extras.getString("cedula");
        apellido = extras.getString("apellido");
        nombre = extras.getString("nombre");
        negocio = extras.getString("negocio");
        direccion = extras.getString("direccion");
        telefono = extras.getString("telefono");
        idCobro = extras.getString("idCobro");
        interes = extras.getInt("interes");
        moneda = extras.getString("moneda");
        cuotas = extras.getInt("cuotas");
        nombreFiador = extras.getString("nombreFiador");
        telefonoFiador = extras.getString("telefonoFiador");
        direccionFiador = extras.getString("direccionFiador");

        // Without a surname only the first name is shown, which keeps the text "null" out of the
        // name field.
        if(apellido != null){
            etNombre.setText(nombre +" "+ apellido);
        }else{
            etNombre.setText(nombre);
        }
        etNegocio.setText(negocio);
        etDireccion.setText(direccion);
        etTelefono.setText(telefono);

        etNombreFiador.setText(nombreFiador);
        etTelefonoFiador.setText(telefonoFiador);
        etDireccionFiador.setText(direccionFiador);

        // Only a setting of exactly 1 keeps the guarantor fields, their labels and the guarantor
        // call button visible.
        if(cobradorBO.getConfiguracionFiador() != 1){
            etNombreFiador.setVisibility(View.GONE);
            etTelefonoFiador.setVisibility(View.GONE);
            etDireccionFiador.setVisibility(View.GONE);
            findViewById(R.id.tvNombreFiador).setVisibility(View.GONE);
            findViewById(R.id.tvTelefonoFiador).setVisibility(View.GONE);
            findViewById(R.id.tvDireccionFIador).setVisibility(View.GONE);
            btnLlamarFiador.setVisibility(View.GONE);
        }

        // Coordinates are loaded once at start; the note dialogs load them again when confirmed,
        // so a fix that arrives later is still picked up.
        actualizarCoordenadas();
        latitud = latitudGPS + "";
        longitud = longitudGPS + "";


        cobradorBO = new CobradorBO(this);
        // In reviewer mode the no-payment button is relabelled as "add report", and
        // notificarNoPago then opens agregarReporte instead of the reason list.
        if (PrincipalCobroRevisador.isRevisador) {
            Button btnModificar = (Button)findViewById(R.id.btnInfoClienteModificar);

            Button btnNoPago = (Button)findViewById(R.id.btnInfoClienteNotifiacacionNoPago);
            btnNoPago.setText(getString(R.string.agregar_reporte));
        }

        // Must run after contexto is set above, because aplicarColorACliente builds its BO objects
        // from that field.
        aplicarColorACliente();

        // Any exception from getting the printer is swallowed and leaves printing null.
        // initPrinting assigns it again after a printer is paired or when imprimirMensaje finds it
        // null, and only there is this activity registered as the callback.
        Printooth.INSTANCE.init(this);
        try{
            printing = Printooth.INSTANCE.printer();
        }catch (Exception ex){}

    }

    /**
     * Both values are stored as strings and parsed; the defaults parse to 0.0, which the dialogs
     * read as "no fix". A stored value that is not a number throws NumberFormatException.
     */
    public void actualizarCoordenadas(){
        SharedPreferences prefs = getSharedPreferences("coordenadas", MODE_PRIVATE);
        latitudGPS = Double.parseDouble(prefs.getString("latitud", "0.000000"));
        longitudGPS = Double.parseDouble(prefs.getString("longitud", "00.000000"));
    }

    /**
     * Color codes 1 to 5 each map to one fixed background; any other code, or colour sharing not
     * set to 1, gives a transparent background.
     */
    public void aplicarColorACliente(){
        CobradorBO cobradorBO = new CobradorBO(contexto);
        ClienteBO clienteBO = new ClienteBO(contexto);
        Cliente cliente = clienteBO.buscarCliente(cedula);
        if(cobradorBO.getConfiguracionCompartirColores() == 1){
            switch (cliente.getColor()){
                default:
                    llyInfoCliente.setBackgroundColor(Color.TRANSPARENT);
                break;

                case 1:
                    llyInfoCliente.setBackgroundColor(Color.parseColor("#fffbc0"));
                break;

                case 2:
                    llyInfoCliente.setBackgroundColor(Color.parseColor("#d4eaff"));
                break;

                case 3:
                    llyInfoCliente.setBackgroundColor(Color.parseColor("#ffe1e1"));
                break;

                case 4:
                    llyInfoCliente.setBackgroundColor(Color.parseColor("#d6f9d1"));
                break;

                case 5:
                    llyInfoCliente.setBackgroundColor(Color.parseColor("#ffe1ac"));
                break;
            }
        }else{
            llyInfoCliente.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Builds one printable block per loan, in the order listarPrestamos returns them. An empty list
     * means nothing to print.
     */
    public ArrayList<String>  generarMensajeImprimir(){
        ArrayList<String> mensajes = new ArrayList<>();
        List<Prestamo> prestamos = prestamoBO.listarPrestamos(cedula);
        Prestamo p;
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yy");
        FormatoNumero numFormato = new FormatoNumero();
        // One iteration per loan of this client; with no loans the returned list is empty.
        for(int i=0; i<prestamos.size(); i++){
            p = prestamos.get(i);
            // Interest is a flat percentage of the principal. Example: 1000 lent at 20 gives valorInteres =
            // 200, and with 12 installments valorCuota = 1200 / 12 = 100.
            double valorInteres = (p.getValor_prestado() * p.getInteres() / 100.0);
            double valorCuota = (valorInteres + p.getValor_prestado()) / p.getNumero_cuotas();

            // Installments paid are derived from money still owed. Example: total 1200, pending
            // 650 gives totalPagado 550, so numeroCuota = 550 / 100 = 5.5.
            double deudaPendiente = prestamoBO.getDeudaPrestamo(p.getId());
            double totalDeuda = p.getValor_prestado()+valorInteres;
            double totalPagado = totalDeuda - deudaPendiente;

            // numeroCuota keeps its fraction for printing ("5.5"), but is truncated to 5 when
            // passed to getFechaSegunPagos to find the due date of the current installment. If the
            // loan has 0 installments, the double divisions above give Infinity or NaN instead of
            // throwing.
            double numeroCuota = totalPagado/valorCuota;
            Date fechaVencimiento = prestamoBO.getFechaSegunPagos(p.getFecha(), (int)numeroCuota, p.getTipoPrestamo());
            Date fechaActual = new Date();
            // These deprecated setters change the Date returned by getFechaSegunPagos in place.
            // Clearing the time of day on both dates makes the subtraction below count calendar
            // days; milliseconds are left as they are.
            fechaVencimiento.setHours(0);
            fechaVencimiento.setMinutes(0);
            fechaVencimiento.setSeconds(0);

            fechaActual.setHours(0);
            fechaActual.setMinutes(0);
            fechaActual.setSeconds(0);

            // Days past due, truncated by long division. 1000*60*60*24 is 86,400,000, which fits
            // in an int. Example: due on the 10th, today the 13th gives 3. Zero or a negative
            // value means not overdue.
            long diferencia = (fechaActual.getTime() - fechaVencimiento.getTime()) / (1000*60*60*24);

            // "Vence" shows the date the whole loan ends, not the due date used for the delay,
            // formatted with a month name by darFormatoFecha.
            Date dFecFin = prestamoBO.getFechaTerminar(p.getFecha(), p.getNumero_cuotas(), p.getTipoPrestamo());
            String fechaPago = darFormatoFecha(dFecFin);
            String fechaActualFormat = formatoFecha.format(new Date());

            String mensaje = "";

            // Each line pads the label to 20 columns, left-aligned, and right-aligns the value in
            // 10 columns, so the receipt lines up in a fixed-width font. Only the delay value
            // differs between the two branches.
            if (diferencia > 0) {
                mensaje += String.format("%-20s %10s\n", "Fecha:", fechaActualFormat);
                mensaje += String.format("%-20s %10s\n", "Cuota Nro:", numeroCuota);
                mensaje += String.format("%-20s %10s\n", "Atraso:", diferencia);
                mensaje += String.format("%-20s %10s\n", "Vence:", fechaPago);
            } else {
                mensaje += String.format("%-20s %10s\n", "Fecha:", fechaActualFormat);
                mensaje += String.format("%-20s %10s\n", "Cuota Nro:", numeroCuota);
                mensaje += String.format("%-20s %10s\n", "Atraso:", "Al dia");
                mensaje += String.format("%-20s %10s\n", "Vence:", fechaPago);
            }

            mensajes.add(mensaje);



        }

        return mensajes;
    }

    /**
     * Uses the same per-loan calculation as generarMensajeImprimir but builds one compact line per
     * loan for WhatsApp.
     */
    public ArrayList<String>  generarMensajeWp(){
        ArrayList<String> mensajes = new ArrayList<>();
        List<Prestamo> prestamos = prestamoBO.listarPrestamos(cedula);
        Prestamo p;
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yy");
        FormatoNumero numFormato = new FormatoNumero();
        // Declared outside the loop but fully reassigned on each pass, so each element holds only
        // its own loan.
        String mensaje = "";
        for(int i=0; i<prestamos.size(); i++){
            p = prestamos.get(i);
            double valorInteres = (p.getValor_prestado() * p.getInteres() / 100.0);
            double valorCuota = (valorInteres + p.getValor_prestado()) / p.getNumero_cuotas();

            double deudaPendiente = prestamoBO.getDeudaPrestamo(p.getId());
            double totalDeuda = p.getValor_prestado()+valorInteres;
            double totalPagado = totalDeuda - deudaPendiente;

            double numeroCuota = totalPagado/valorCuota;
            Date fechaVencimiento = prestamoBO.getFechaSegunPagos(p.getFecha(), (int)numeroCuota, p.getTipoPrestamo());
            Date fechaActual = new Date();
            fechaVencimiento.setHours(0);
            fechaVencimiento.setMinutes(0);
            fechaVencimiento.setSeconds(0);

            fechaActual.setHours(0);
            fechaActual.setMinutes(0);
            fechaActual.setSeconds(0);

            long diferencia = (fechaActual.getTime() - fechaVencimiento.getTime()) / (1000*60*60*24);

            Date dFecFin = prestamoBO.getFechaTerminar(p.getFecha(), p.getNumero_cuotas(), p.getTipoPrestamo());
            String fechaPago = darFormatoFecha(dFecFin);
            String fechaActualFormat = formatoFecha.format(new Date());

            // Example output: "Fecha <today> Cuota Nro(5.5) Atraso(3), vence <end date>"; when not
            // overdue, "al dia" replaces the delay.
            if (diferencia > 0) {
                mensaje = "Fecha "+fechaActualFormat+" Cuota Nro("+numeroCuota+") "+"Atraso("+diferencia+"), vence "+fechaPago;
            } else {
                mensaje = "Fecha "+fechaActualFormat+" Cuota Nro("+numeroCuota+") "+"al dia, vence "+fechaPago;
            }

            mensajes.add(mensaje);

        }

        return mensajes;
    }

    /**
     * Formats the date as day/month name/year. The month name comes from string resources indexed
     * by getMonth(), which runs 0 to 11.
     */
    public String darFormatoFecha( Date dFecFin){
        String[] mesLetras = new String[]{ getString(R.string.enero), getString(R.string.febrero), getString(R.string.marzo),
                getString(R.string.abril), getString(R.string.mayo), getString(R.string.junio), getString(R.string.julio),
                getString(R.string.agosto), getString(R.string.septiembre), getString(R.string.octubre), getString(R.string.noviembre), getString(R.string.diciembre)};

        // getYear() counts years since 1900, so adding 1900 and subtracting 2000 leaves the years
        // since 2000, without zero padding. Day values are not padded either.
        return dFecFin.getDate()+"/"+mesLetras[dFecFin.getMonth()]+"/"+ (dFecFin.getYear()+1900-2000);
    }

    /**
     * Builds one SMS sentence per loan from installment records and partial payments, rather than
     * from the pending debt that the print and WhatsApp texts use. This local prestamoBO hides the
     * field of the same name inside this method.
     */
    public ArrayList<String> generarTextoValoresSMS(){
        ArrayList<String> mensajes = new ArrayList<>();
        ClienteBO clienteBO = new ClienteBO(this);
        PrestamoBO prestamoBO = new PrestamoBO(this);
        List<Prestamo> prestamos = prestamoBO.listarPrestamos(cedula);
        Prestamo p;
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yy");
        FormatoNumero numFormato = new FormatoNumero();
        for(int i=0; i<prestamos.size(); i++){
            p = prestamos.get(i);
            double valorCuota = (p.getValor_prestado() * p.getInteres() / 100.0 + p.getValor_prestado()) / p.getNumero_cuotas();

            String fechaCreacionPrestamo = formatoFecha.format(p.getFecha());
            String valorPrestamo = numFormato.getFormatoMoneda(p.getValor_prestado(), moneda);

            // Installments paid are the installment rows plus the whole installments that the
            // partial-payment total covers; the leftover is handled below as abono.
            int cuotasPagas = prestamoBO.listarCuotas(p.getId()).size();
            int cuotasPorAbonos = (int)(prestamoBO.getSumaAbonos(p.getId()) / valorCuota);
            int totalCuotasPagadas = cuotasPagas + cuotasPorAbonos;
            int cantidadCuotas = p.getNumero_cuotas();
            // What is left of the partial payments after whole installments. Example: valorCuota
            // 100, 12 installments, 3 installment rows, payments totalling 250 give totalCuotasPagadas = 3
            // + 2 = 5 and abono = 50. deudaActual is then 1200 - 50 - 500 = 650.
            double abono = prestamoBO.getSumaAbonos(p.getId()) % valorCuota;
            String abonoStr = numFormato.getFormatoMoneda(abono, moneda);
            double deudaActual = (cantidadCuotas * valorCuota) - abono - (totalCuotasPagadas * valorCuota);
            String deudaActualStr = numFormato.getFormatoMoneda(deudaActual, moneda);
            String mensaje = "";
            // When the partial payments divide evenly into installments, the sentence leaves out
            // the "and a partial payment of" clause; otherwise that clause carries abonoStr.
            if(prestamoBO.getSumaAbonos(p.getId()) % valorCuota == 0){
                mensaje = getString(R.string.su_credito_realizado_el_dia) + fechaCreacionPrestamo +
                        getString(R.string.con_un_valor_de) + valorPrestamo + getString(R.string.tiene_pago) +
                        totalCuotasPagadas + getString(R.string.cuotas_de) + cantidadCuotas +
                        getString(R.string.quedando_una_deuda_pendiente_de) + deudaActualStr + ".";
            }else{
                mensaje = getString(R.string.su_credito_realizado_el_dia) + fechaCreacionPrestamo +
                        getString(R.string.con_un_valor_de) + valorPrestamo + getString(R.string.tiene_pago) +
                        totalCuotasPagadas + getString(R.string.cuotas_de) + cantidadCuotas +
                        getString(R.string.y_un_abono_de) + abonoStr +
                        getString(R.string.quedando_una_deuda_pendiente_de) + deudaActualStr + ".";
            }
            mensajes.add(mensaje);
        }
        return mensajes;
    }

    /**
     * Simpler SMS text per loan: creation date, number of installments, and installments paid,
     * counted as in generarTextoValoresSMS.
     */
    public ArrayList<String> generarTextoCuotasSMS(){
        ArrayList<String> mensajes = new ArrayList<>();
        ClienteBO clienteBO = new ClienteBO(this);
        PrestamoBO prestamoBO = new PrestamoBO(this);
        List<Prestamo> prestamos = prestamoBO.listarPrestamos(cedula);
        Prestamo p;
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yy");
        for(int i=0; i<prestamos.size(); i++){
            p = prestamos.get(i);
            double valorCuota = (p.getValor_prestado() * p.getInteres() / 100.0 + p.getValor_prestado()) / p.getNumero_cuotas();
            String fechaCreacionPrestamo = formatoFecha.format(p.getFecha());

            int cuotasPagas = prestamoBO.listarCuotas(p.getId()).size();
            int cuotasPorAbonos = (int)(prestamoBO.getSumaAbonos(p.getId()) / valorCuota);
            int totalCuotasPagadas = cuotasPagas + cuotasPorAbonos;
            int cantidadCuotas = p.getNumero_cuotas();
            // The sentence is stitched from string resources, so its wording and spacing depend on
            // those resources.
            String mensaje = getString(R.string.su_credito_realizado_con_fecha) + fechaCreacionPrestamo +
                    getString(R.string.diferido_a) + cantidadCuotas +
                    getString(R.string.cuotas_tiene) + totalCuotasPagadas + getString(R.string.cuotas_pagas);
            mensajes.add(mensaje);
        }
        return mensajes;
    }

    /**
     * Click handler for the print button. The text is built before the printer check, and any
     * exception is only logged, so a failed print shows no message beyond the Printooth callbacks.
     */
    public void imprimirMensaje(View view){
        ArrayList<String> mensajes = generarMensajeImprimir();

        try {
            // With no paired printer, the scan screen opens under request code 115 and nothing is
            // printed now. onActivityResult then only sets up printing, so the user has to press
            // print again.
            if(!Printooth.INSTANCE.hasPairedPrinter()){
                startActivityForResult(new Intent(this, ScanningActivity.class), 115);
            } else {
                // The printer lookup in onCreate may have failed; it is tried again here.
                if (printing == null) initPrinting();
                printText(mensajes);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps each loan block in a left-aligned TextPrintable followed by one blank line. An empty
     * list still shows the "Imprimiendo" toast and sends an empty job.
     */
    private void printText(ArrayList<String> mensajes) {
        ArrayList<Printable> printables = new ArrayList<>();
        for (int i = 0; i < mensajes.size(); i++) {
            printables.add(new TextPrintable.Builder()
                            .setText(mensajes.get(i))
                            .setAlignment(DefaultPrinter.Companion.getALIGNMENT_LEFT())
                            .setNewLinesAfter(1)
                            .build());
        }
        mostrarMensaje("Imprimiendo");
        // Called only from imprimirMensaje, so any exception here, including one from a null
        // printing, ends in that method's catch.
        printing.print(printables);
    }

    /**
     * Click handler that opens a WhatsApp send link with every loan line joined together, with no
     * separator.
     */
    public void enviarWhatsapp(View view){
        ArrayList<String> mensajes = generarMensajeWp();
        String mensaje = "";

        // With no loans the toast is shown, but the code still goes on to open WhatsApp with empty
        // text.
        if(mensajes.size() == 0) {
            mostrarMensaje("El cliente no posee prestamos");
        }else {
            for(int i = 0; i < mensajes.size(); i++){
                mensaje += mensajes.get(i);
            }
        }

        try {
            // Every '+' is removed so the phone parameter holds only the number. A null phone
            // throws here and is caught below.
            String telefonoSinMas = telefono;
            telefonoSinMas = telefonoSinMas.replace("+", "");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The text is appended to the URL as built, with no encoding step before Uri.parse.
            intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + telefonoSinMas + "&text=" + mensaje));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Click handler that asks for confirmation and then sends the loan summary by SMS and records
     * it as a phone event for the client.
     */
    public void enviarSMS(View view) {
        ArrayList<String> mensajes = new ArrayList<>();

        SharedPreferences prefs = getSharedPreferences("ficheroconfiguracion", MODE_PRIVATE);
        // The "ficheroconfiguracion" preference chooses the text, "valores" by default. Any value
        // other than "valores" or "cuotas" leaves the list empty, which shows the "no loans"
        // toast.
        String tipoMensaje = prefs.getString("tipo_mensaje", "valores");
        if(tipoMensaje.equals("valores")){
            mensajes = generarTextoValoresSMS();
        }else if(tipoMensaje.equals("cuotas")) {
            mensajes = generarTextoCuotasSMS();
        }

        String mensaje = "";

        if(mensajes.size() == 0) {

            mostrarMensaje("El cliente no posee prestamos");

        }else {
            for(int i = 0; i < mensajes.size(); i++){
                mensaje += mensajes.get(i);
            }

            // mensajeSinAvisos keeps the bare text for the call log. The dialog shows it wrapped in cost
            // and confirmation notices.
            final String mensajeSinAvisos = mensaje;
            mensaje = getString(R.string.se_va_a_enviar_un_mensaje_de_texto) + " \n\n" +
                    mensaje+"\n"+ getString(R.string.este_envio_tendra_un_costo_establecido) + "\n\n" +
                    getString(R.string.recuerda_que_todo_mensaje_enviado) + "\n" +
                    getString(R.string.deseas_enviar_el_mensaje);

            // Each loan's sentence becomes one part of the multipart SMS, so the recipient gets
            // the texts joined together; the cost and confirmation notices appear only in the
            // dialog.
            final ArrayList<String> partesSms = mensajes;
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);

            dialogo1.setIconAttribute(android.R.attr.alertDialogIcon);
            dialogo1.setTitle(R.string.confirmar_sms);
            dialogo1.setMessage(mensaje);
            dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {

                    // The SMS goes out before the cedula is parsed, so a non-numeric cedula throws
                    // after sending and the log entry is not written.
                    SmsManager sms = SmsManager.getDefault();
                    sms.sendMultipartTextMessage(telefono, null, partesSms, null, null);

                    mostrarMensaje("Se ha enviado el mensaje");

                    Telefonica telefonica = new Telefonica();

                    // Parsed as an int for the phone-event record; leading zeros in the cedula are
                    // lost there.
                    telefonica.setCedulaCliente(Integer.parseInt(cedula));
                    telefonica.setDetalle(mensajeSinAvisos);
                    telefonica.setHora(new Date());
                    telefonica.setTipo(1); // ->> 1 es el tipo 1 sms

                    cobradorBO.agregarTelefonica(telefonica, contexto);

                }
            });
            dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    mostrarMensaje("Se ha cancelado el envio");
                }
            });
            dialogo1.create();
            dialogo1.show();
        }


    }

    /**
     * Forwards the client's identity and the extras received at launch to the loan list screen.
     */
    public void verPrestamos(View v){
        Intent intent = new Intent(this, ListarPrestamos.class);
        intent.putExtra("cedula", cedula);
        intent.putExtra("nombre", nombre);
        intent.putExtra("nombreNegocio", negocio);
        intent.putExtra("idCobro", idCobro);
        intent.putExtra("interes", interes);
        intent.putExtra("cuotas", cuotas);
        intent.putExtra("moneda", moneda);
        startActivity(intent);
    }

    public void modificarCliente(View v){
        Intent intent = new Intent(this, ModificarCliente.class);
        intent.putExtra("cedula", cedula);
        startActivity(intent);
    }

    /**
     * Both map buttons pass only the cedula; the two differ only in the activity they open.
     */
    public void verEnMapa(View v){
        Intent intent = new Intent(this, MostrarEnMapaNew.class);
        intent.putExtra("cedula", cedula);
        startActivity(intent);
    }

    public void verEnMapa2(View v){
        Intent intent = new Intent(this, MostrarEnMapa.class);
        intent.putExtra("cedula", cedula);
        startActivity(intent);
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission. The call type is 2 for the
     * client and 3 for the guarantor (llamarFiador), and registrarLlamadas is set after the call
     * intent has started.
     */
    public void llamarCliente(View v){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+telefono));
        startActivity(intent);
        registrarLlamadas = true;
        ServicioLlamadas.tipoLlamada = 2;
    }

    public void llamarFiador(View v){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+telefonoFiador));
        startActivity(intent);
        registrarLlamadas = true;
        ServicioLlamadas.tipoLlamada = 3;
    }

    /**
     * Shared handler for the no-payment button: reviewers add a free-text report, and everyone
     * else picks a reason from noPago.
     */
    public void notificarNoPago(View v){
        if (PrincipalCobroRevisador.isRevisador) {
            agregarReporte();
            return;
        }
        noPago();
    }

    /**
     * Free-text report dialog for reviewer mode, saved as a Novedad with the same fields that
     * noPagoDigitado saves.
     */
    public void agregarReporte(){
        LayoutInflater li = LayoutInflater.from(this);
        final View dialogView = li.inflate(R.layout.notificacion_reporte, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        final EditText input = (EditText)dialogView.findViewById(R.id.etMotivoNoPago);
        // Not cancelable, so only the two buttons close the dialog. Both buttons dismiss it, so
        // after the GPS message the text has to be typed again.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        actualizarCoordenadas();
                        // Coordinates are reloaded at confirm time; if either one is still 0,
                        // nothing is saved and the activity stays open. On success the activity
                        // finishes.
                        if (latitudGPS != 0 && longitudGPS != 0) {
                            latitud = latitudGPS + "";
                            longitud = longitudGPS + "";
                            String reporte = input.getText().toString();

                            Novedad novedad = new Novedad();
                            novedad.setCedulaCliente(cedula);
                            novedad.setFecha(new Date());
                            novedad.setLatitud(latitud);
                            novedad.setLongitud(longitud);
                            novedad.setMotivo(reporte);
                            ClienteBO clienteBO = new ClienteBO(contexto);
                            clienteBO.agregarMotivoNoPago(novedad);
                            mostrarMensaje(getString(R.string.reporte_agregado));
                            finish();
                        } else {
                            mostrarMensaje(getString(R.string.por_favor_espera_un_instante_mientras_se_obtienen_las_coordenadas_GPS));
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mostrarMensaje(getString(R.string.se_cancelo));
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reason picker: the first item opens the free-text dialog, and every other item's label is
     * stored as the reason exactly as shown.
     */
    public void noPago(){
        final String[] items = {"Otro... (Digitar)", "No esta", "No tiene dinero", "Ma\u00f1ana paga doble", "Volad@", "Pago ayer doble", "Abono", "No hay nadie", "Se cambio de casa", "Esta enferm@", "Paga semanal", "Esta cerrado", "Esta de viaje"};
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Elige un motivo")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the "type your own" option, so it opens noPagoDigitado
                        // instead of saving the label.
                        if(which == 0){
                            noPagoDigitado();
                        }else{
                            actualizarCoordenadas();
                            // Same GPS rule as the other note dialogs: both coordinates must be
                            // non-zero, otherwise nothing is saved and the picker closes.
                            if (latitudGPS != 0 && longitudGPS != 0) {
                                latitud = latitudGPS + "";
                                longitud = longitudGPS + "";
                                String reporte = items[which];

                                Novedad novedad = new Novedad();
                                novedad.setCedulaCliente(cedula);
                                novedad.setFecha(new Date());
                                novedad.setLatitud(latitud);
                                novedad.setLongitud(longitud);
                                novedad.setMotivo(reporte);
                                ClienteBO clienteBO = new ClienteBO(contexto);
                                clienteBO.agregarMotivoNoPago(novedad);
                                mostrarMensaje(getString(R.string.noverdad_agregada));
                                finish();
                            } else {
                                mostrarMensaje(getString(R.string.por_favor_espera_un_instante_mientras_se_obtienen_las_coordenadas_GPS));
                            }

                        }
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Free-text version of the non-payment reason, reached from the first item of noPago;
     * confirming it follows the same GPS check, save and finish steps.
     */
    public void noPagoDigitado(){
        LayoutInflater li = LayoutInflater.from(this);
        final View dialogView = li.inflate(R.layout.notificacion_no_pago, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        final EditText input = (EditText)dialogView.findViewById(R.id.etMotivoNoPago);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.agregar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        actualizarCoordenadas();
                        if (latitudGPS != 0 && longitudGPS != 0) {
                            latitud = latitudGPS + "";
                            longitud = longitudGPS + "";
                            String reporte = input.getText().toString();

                            Novedad novedad = new Novedad();
                            novedad.setCedulaCliente(cedula);
                            novedad.setFecha(new Date());
                            novedad.setLatitud(latitud);
                            novedad.setLongitud(longitud);
                            novedad.setMotivo(reporte);
                            ClienteBO clienteBO = new ClienteBO(contexto);
                            clienteBO.agregarMotivoNoPago(novedad);
                            mostrarMensaje(getString(R.string.noverdad_agregada));
                            finish();
                        } else {
                            mostrarMensaje(getString(R.string.por_favor_espera_un_instante_mientras_se_obtienen_las_coordenadas_GPS));
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mostrarMensaje(getString(R.string.se_cancelo));
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reviewers get no options menu, so the menu route to noPago is only available outside
     * reviewer mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if(!PrincipalCobroRevisador.isRevisador) {
            inflater.inflate(R.menu.info_cliente, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The single menu entry opens the reason picker directly, even though the button route can
     * lead to reports instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menuInfoCliente:
                noPago();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void mostrarMensaje(String mensaje){
        Toast.makeText(this, mensaje , Toast.LENGTH_SHORT).show();
    }

    /**
     * Finishes directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Starts ServicioLlamadas only if it is not already running, and hands it this client's cedula
     * on every start, including when the activity returns to the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!ServicioLlamadas.isRunning()){
            Intent i = new Intent(this, ServicioLlamadas.class);
            startService(i);
        }


        // A static field, so the last activity to start decides which cedula the service sees.
        ServicioLlamadas.cedula = cedula;

    }

    /**
     * Stops the call service each time the activity is no longer visible; onStart starts it again
     * when the activity comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Intent i = new Intent(this, ServicioLlamadas.class);
        stopService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 115 && resultCode == Activity.RESULT_OK) {
            initPrinting();
        }
    }

    /**
     * Gets the Printing object and registers this activity for its callbacks; it runs after a
     * successful pairing and from imprimirMensaje when printing is still null.
     */
    private void initPrinting() {
        printing = Printooth.INSTANCE.printer();
        // Without a paired printer the lookup is repeated once.
        if(!Printooth.INSTANCE.hasPairedPrinter())
            printing = Printooth.INSTANCE.printer();

        // The callback is only registered when a printer object was obtained, so a null printing
        // has no listener.
        if(printing!=null)
            printing.setPrintingCallback(this);
    }

    /**
     * A successful send shows nothing; only connection progress, failures and library messages
     * reach the user as toasts.
     */
    @Override
    public void printingOrderSentSuccessfully() {
    }

    /**
     * The toast callbacks below use this activity as the Context for each message.
     */
    @Override
    public void connectingWithPrinter() {
        Toast.makeText(this,"Conectando con impresora", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectionFailed(String s) {
        Toast.makeText(this,"Conexion fallida: "+s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String s) {
        Toast.makeText(this,"Error en la conexion: "+s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessage(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();

    }
}
