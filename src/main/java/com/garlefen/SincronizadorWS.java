/*
 * Sends locally recorded collection data (loans, loan requests, payments, surcharges, instalments,
 * notes, phone records, positions, expenses, clients and client-change requests) to a SOAP web
 * service with ksoap2, and fetches a list of notifications. Each public sincronizar method walks a
 * list, calls the matching insertar method for one item at a time, and on a true reply tells a
 * PrestamoBO, ClienteBO or CobradorBO to mark that item as synced or delete it. Every insertar
 * method builds a fresh SoapObject and envelope, stores them in shared instance fields, makes one
 * blocking HTTP call and reads a boolean from the reply. Because the request, envelope and result
 * live in fields rather than locals, calls on one instance must not overlap.
 */
package com.garlefen;

import android.content.Context;
import android.util.Log;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.BO.PrestamoBO;
import com.entidades.Abono;
import com.entidades.Cliente;
import com.entidades.Cuota;
import com.entidades.Gasto;
import com.entidades.Posicion;
import com.entidades.Prestamo;
import com.entidades.Recargo;
import com.entidades.SolicituModificacionCliente;
import com.entidades.Telefonica;
import com.util.MarshalDate;
import com.util.MarshalDouble;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SincronizadorWS {
    /**
     * Namespace of every request object; it also starts each SOAP action string passed to
     * HttpTransportSE.call.
     */
    private static final String NAMESPACE = "http://webservices.evvavo.com/";
    /**
     * Endpoint every HttpTransportSE in this class posts to; it is read from com.util.Constantes
     * once, when the class loads.
     */
    private static final String URL = com.util.Constantes.URL_WS;

    /**
     * Request, envelope and result are replaced on every web-service call and read back within
     * that same call, so each holds only the most recent exchange.
     */
    private SoapObject request = null;
    private SoapSerializationEnvelope envelope = null;
    /**
     * Set only by the methods that read envelope.bodyIn directly; the getResponse-based methods
     * leave it with whatever an earlier call stored.
     */
    private SoapObject resultRequestSoap = null;

    /**
     * Created anew by each sincronizar method from the Context it receives, so they hold whichever
     * context the last such call passed in.
     */
    PrestamoBO prestamoBO;
    ClienteBO clienteBO;
    CobradorBO cobradorBO;

    /**
     * Sends each loan through insertarPrestamo and marks it synced locally only when the service
     * answered true. A failed item doesn't stop the loop, so later loans are still tried. The
     * result is true only if every item succeeded, and an empty list gives true.
     */
    public boolean sincronizarPrestamos(Context contexto, List<Prestamo> prestamos) {
        prestamoBO = new PrestamoBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < prestamos.size(); i++) {
            Prestamo prestamo = prestamos.get(i);
            boolean correcto = this.insertarPrestamo(prestamo);
            if (correcto) {
                // Marking happens right after that item's call, so if a later item fails the
                // earlier ones stay marked and won't be resent.
                prestamoBO.setPrestamoSincronizado(prestamo);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }
    /**
     * Same pattern as sincronizarPrestamos, but it uses the loan-request call and the loan-request
     * sync flag.
     */
    public boolean sincronizarSolicitudesPrestamos(Context contexto, List<Prestamo> prestamos) {
        prestamoBO = new PrestamoBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < prestamos.size(); i++) {
            Prestamo prestamo = prestamos.get(i);
            boolean correcto = this.insertarSolicitudPrestamo(prestamo);
            if (correcto) {
                prestamoBO.setSolicitudPrestamoSincronizado(prestamo);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }
    /**
     * Sends payments one by one with insertarAbono, passing the same collection id for all of
     * them, and flags each accepted payment as synced. It returns false if any payment was refused
     * or its call failed.
     */
    public boolean sincronizarAbonos(Context contexto, List<Abono> abonos, String idCobro) {
        prestamoBO = new PrestamoBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < abonos.size(); i++) {
            Abono abono = abonos.get(i);
            boolean correcto = this.insertarAbono(abono, idCobro);
            if (correcto) {
                prestamoBO.setAbonoSincronizada(abono);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }

    /**
     * Pushes each surcharge through insertarRecargo and flags it synced on a true reply. Like the
     * other loops, it keeps going after a failure and reports overall success only if nothing
     * failed.
     */
    public boolean sincronizarRecargos(Context contexto, List<Recargo> recargos, String idCobro) {
        prestamoBO = new PrestamoBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < recargos.size(); i++) {
            Recargo recargo = recargos.get(i);
            boolean correcto = this.insertarRecargo(recargo, idCobro);
            if (correcto) {
                prestamoBO.setRecargoSincronizado(recargo);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }

    /**
     * Sends each instalment and marks it synced when the service accepts it.
     */
    public boolean sincronizarCuotas(Context contexto, List<Cuota> cuotas, String idCobro) {
        prestamoBO = new PrestamoBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < cuotas.size(); i++) {
            Cuota cuota = cuotas.get(i);
            // The instalment's own number is passed as cuotaFinal, so in this path both
            // numeroCuota and cuotaFinal carry the same value in the request.
            boolean correcto = this.insertarCuotas(cuota, idCobro, cuota.getNumeroCuota());
            if (correcto) {
                prestamoBO.setCuotasSincronizada(cuota);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }

    /**
     * Variant of sincronizarNovedades that also forwards the user name to the reviewer endpoint.
     * Accepted notes are flagged through the same ClienteBO call as ordinary notes.
     */
    public boolean sincronizarNovedadesRevisador(Context contexto, List<Novedad> novedades, String idCobro, String usuario) {
        clienteBO = new ClienteBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < novedades.size(); i++) {
            Novedad novedad = novedades.get(i);
            boolean correcto = this.insertarNovedadRevisador(novedad, idCobro, usuario);
            if (correcto) {
                clienteBO.setNovedadSincronizada(novedad);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }

    /**
     * Sends each note with its coordinates and client cedula. Each note that is accepted is marked
     * synced through ClienteBO.
     */
    public boolean sincronizarNovedades(Context contexto, List<Novedad> novedades, String idCobro) {
        clienteBO = new ClienteBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < novedades.size(); i++) {
            Novedad novedad = novedades.get(i);
            boolean correcto = this.insertarNovedad(novedad, idCobro);
            if (correcto) {
                clienteBO.setNovedadSincronizada(novedad);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }

    /**
     * Uploads phone records through insertarTelefonica and marks each one accepted by the service
     * as synced through CobradorBO.
     */
    public boolean sincronizarTelefonica(Context contexto, List<Telefonica> telefonicas, String idCobro) {
        cobradorBO = new CobradorBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < telefonicas.size(); i++) {
            Telefonica telefonica = telefonicas.get(i);
            boolean correcto = this.insertarTelefonica(telefonica, idCobro);
            if (correcto) {
                cobradorBO.setTelefonicaSincronizado(telefonica);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }
    /**
     * Uploads recorded positions one at a time and flags each accepted position through
     * CobradorBO.
     */
    public boolean sincronizarPosicion(Context contexto, List<Posicion> posiciones, String idCobro) {
        cobradorBO = new CobradorBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < posiciones.size(); i++) {
            Posicion posicion = posiciones.get(i);
            boolean correcto = this.insertarPosicion(posicion, idCobro);
            if (correcto) {
                cobradorBO.setPosicionSincronizado(posicion);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }
    /**
     * Runs the same steps as sincronizarAbonos: the same insert call and the same sync flag.
     * Callers get identical behaviour from either method.
     */
    public boolean sincronizarAbonosTabla(Context contexto, List<Abono> abonos, String idCobro) {
        prestamoBO = new PrestamoBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < abonos.size(); i++) {
            Abono abono = abonos.get(i);
            boolean correcto = this.insertarAbono(abono, idCobro);
            if (correcto) {
                prestamoBO.setAbonoSincronizada(abono);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }
    /**
     * Uploads expenses through insertarGasto and marks each accepted one synced through
     * CobradorBO.
     */
    public boolean sincronizarGastos(Context contexto, List<Gasto> gastos, String idCobro) {
        cobradorBO = new CobradorBO(contexto);
        boolean sincronizado = true;
        for (int i = 0; i < gastos.size(); i++) {
            Gasto gasto = gastos.get(i);
            boolean correcto = this.insertarGasto(gasto, idCobro);
            if (correcto) {
                cobradorBO.setGastoSincronizado(gasto);
            } else {
                sincronizado = false;
            }
        }
        return sincronizado;
    }

    /**
     * Registers new clients on the server, then flags each accepted client as synced locally. Here
     * the collection id is an Integer, not a String as in the other sync methods.
     */
    public boolean sincronizarClientes(Context context, List<Cliente> clientes, Integer idCobro){
        clienteBO=new ClienteBO(context);
        boolean sincronizado=true;
        for (int i = 0; i <clientes.size() ; i++) {
            Cliente cliente= clientes.get(i);

            boolean correcto =this.insertarClienteNuevo(cliente,idCobro);
            if (correcto){
                clienteBO.setClienteSincronizado(cliente);
            }else{
                sincronizado=false;
            }
        }
        return sincronizado;
    }

    /**
     * Sends client-change requests. Rather than flagging them, it deletes each accepted request
     * from local storage, so only refused or failed requests remain for a later attempt.
     */
    public boolean sincronizarSolicitudesModificarCliente(Context context, List<SolicituModificacionCliente> clientes, Integer idCobro){
        boolean sincronizado=true;
        for (int i = 0; i <clientes.size() ; i++) {
            SolicituModificacionCliente cliente= clientes.get(i);

            boolean correcto =this.insertarSolitudesModificarCliente(cliente,idCobro);
            if (correcto){
                // A new ClienteBO is made for each accepted request only. If nothing succeeds, or
                // the list is empty, no ClienteBO is created.
                clienteBO=new ClienteBO(context);
                clienteBO.eliminarSolicitudModificarCliente(cliente);
            }else{
                sincronizado=false;
            }
        }
        return sincronizado;
    }

    /**
     * Coordinator version of sincronizarSolicitudesModificarCliente: it calls the Coord endpoint
     * and deletes each accepted request through the Coord removal method.
     */
    public boolean sincronizarSolicitudesModificarClienteCoord(Context context, List<SolicituModificacionCliente> clientes, Integer idCobro){
        boolean sincronizado=true;
        for (int i = 0; i <clientes.size() ; i++) {
            SolicituModificacionCliente cliente= clientes.get(i);
            boolean correcto =this.insertarSolitudesModificarClienteCoord(cliente,idCobro);
            if (correcto){
                clienteBO=new ClienteBO(context);
                clienteBO.eliminarSolicitudModificarClienteCoord(cliente);
            }else{
                sincronizado=false;
            }
        }
        return sincronizado;
    }

    /**
     * Sends a loan's current payment total for the given loan and collection. It returns the
     * service's boolean, or false when the call throws an IOException or a parse error.
     */
    public boolean updateAbono2(Prestamo prestamo) {
        request = new SoapObject(this.NAMESPACE, "ActualizarAbono");
        request.addProperty("idPrestamo", prestamo.getId());
        request.addProperty("idCobroPK", prestamo.getId_cobro());
        request.addProperty("abono", prestamo.getAbono());

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Marshals are registered on the envelope itself, and a new envelope is made on every
        // call, so each method registers the ones it needs again.
        new MarshalDouble().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);

        try {
            // The SOAP action string is the namespace, the operation name and an id joined by ":
            // ". The id here is the collection id, not the loan id.
            transporte.call(NAMESPACE + "ActualizarAbono: " + prestamo.getId_cobro(), envelope);
            // In ksoap2, SoapFault extends IOException, so rethrowing a server fault sends it to
            // the IOException handler below, and the method returns false.
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            // parseBoolean gives true only for the text "true", ignoring case. Any other reply,
            // such as "1" or "ok", counts as failure.
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error en updateAbono2 ", e.getMessage() + " -o");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e("error en updateAbono2 ", e.getMessage() + " -o");
        }
        // Reached only after a caught exception. A normal reply always returns from inside the
        // try.
        return false;
    }

    /**
     * Creates a loan on the server. The total to pay and the instalment value are derived here and
     * not taken from the entity, and the estado id is fixed at 1.
     */
    public boolean insertarPrestamo(Prestamo prestamo) {
        request = new SoapObject(this.NAMESPACE, "AgregarPrestamo");
        request.addProperty("idPrestamo", prestamo.getId());
        request.addProperty("fecha", prestamo.getFecha());
        request.addProperty("valorPrestado", prestamo.getValor_prestado());
        request.addProperty("numeroCuotas", prestamo.getNumero_cuotas());
        // Interest is a percentage added to the principal. For example, 100000 lent at 20 gives
        // 100000 * 20 / 100 + 100000 = 120000.
        double valorPagar = prestamo.getValor_prestado() * prestamo.getInteres() / 100 + prestamo.getValor_prestado();
        request.addProperty("valorPagar", valorPagar);
        // The total is split evenly across instalments, so 120000 over 10 instalments gives 12000.
        // valorPagar is a double, so zero instalments gives Infinity (or NaN when the total is
        // also zero) instead of an exception.
        double valorCuota = valorPagar / prestamo.getNumero_cuotas();
        request.addProperty("valorCuota", valorCuota);
        request.addProperty("interes", prestamo.getInteres());
        request.addProperty("deuda", prestamo.getDeuda());
        request.addProperty("comentario", prestamo.getComentario());
        request.addProperty("cedula", prestamo.getCedulaCliente());
        request.addProperty("idCobroPK", prestamo.getId_cobro());
        request.addProperty("tipoPrestamo", prestamo.getTipoPrestamo());
        request.addProperty("fechaProximoPago",prestamo.getFechaProximoPago());
        request.addProperty("fechaProximoPagoFijo",prestamo.getFechaProximoPagoFijo());
        // The estado id is always sent as 1 from this method, whatever state the local loan is in.
        request.addProperty("idEstadoPrestamo",1);
        // The collection id goes out twice, as idCobroPK and as idCobro.
        request.addProperty("idCobro",prestamo.getId_cobro());

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Dates (fecha and the two next-payment dates) and doubles are both in this request, so
        // both marshals are registered.
        new MarshalDate().register(envelope);
        new MarshalDouble().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);

        try {
            transporte.call(NAMESPACE + "AgregarPrestamo: " + prestamo.getId(), envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error en insertarPrestamo ", e.getMessage() + " -o");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e("error en insertarPrestamo ", e.getMessage() + " -o");
        }
        return false;
    }



    /**
     * Same payload as insertarPrestamo, with a fixed idTipo of 1 added, sent to the loan-request
     * operation. The derived total and instalment values are computed the same way.
     */
    public boolean insertarSolicitudPrestamo(Prestamo prestamo) {
        request = new SoapObject(this.NAMESPACE, "AgregarSolicitudPrestamo");
        request.addProperty("idPrestamo", prestamo.getId());
        request.addProperty("fecha", prestamo.getFecha());
        request.addProperty("valorPrestado", prestamo.getValor_prestado());
        request.addProperty("numeroCuotas", prestamo.getNumero_cuotas());
        request.addProperty("idTipo",1);
        // 50000 at 10 gives 55000 to pay; over 5 instalments that makes 11000 each.
        double valorPagar = prestamo.getValor_prestado() * prestamo.getInteres() / 100 + prestamo.getValor_prestado();
        request.addProperty("valorPagar", valorPagar);
        double valorCuota = valorPagar / prestamo.getNumero_cuotas();
        request.addProperty("valorCuota", valorCuota);
        request.addProperty("interes", prestamo.getInteres());
        request.addProperty("deuda", prestamo.getDeuda());
        request.addProperty("comentario", prestamo.getComentario());
        request.addProperty("cedula", prestamo.getCedulaCliente());
        request.addProperty("idCobroPK", prestamo.getId_cobro());
        request.addProperty("tipoPrestamo", prestamo.getTipoPrestamo());
        request.addProperty("fechaProximoPago",prestamo.getFechaProximoPago());
        request.addProperty("fechaProximoPagoFijo",prestamo.getFechaProximoPagoFijo());
        request.addProperty("idEstadoPrestamo",1);
        request.addProperty("idCobro",prestamo.getId_cobro());


        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new MarshalDate().register(envelope);
        new MarshalDouble().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);

        try {
            transporte.call(NAMESPACE + "AgregarSolicitudPrestamo: " + prestamo.getId(), envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error en insertarSolicitudPrestamo ", e.getMessage() + " -o");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e("error en insertarSolicitudPrestamo ", e.getMessage() + " -o");
        }
        return false;
    }

    /**
     * Sends a note with the reviewer's user name. No marshal is registered, so the request carries
     * only values ksoap2 serializes by default.
     */
    public boolean insertarNovedadRevisador(Novedad novedad, String idCobro, String usuario) {
        request = new SoapObject(this.NAMESPACE, "AgregarNovedadRevisador");
        request.addProperty("motivo", novedad.getMotivo());
        request.addProperty("latitud", novedad.getLatitud());
        request.addProperty("longitud", novedad.getLongitud());
        request.addProperty("cedula", novedad.getCedulaCliente());
        request.addProperty("idCobroPK",idCobro);
        request.addProperty("usuario", usuario);


        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            // The action string carries the cedula and collection id after the operation name.
            transporte.call(NAMESPACE + "AgregarNovedadRevisador: cedula " + novedad.getCedulaCliente() + " cobro " + idCobro, envelope);
            // getResponse unwraps the first property of the reply body and throws a SoapFault (an
            // IOException) for a server fault. A reply that isn't a primitive raises a
            // ClassCastException, which neither catch handles.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            // Boolean.valueOf(String) is true only for "true", ignoring case. Any other text
            // returns false.
            return Boolean.valueOf(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // These catches don't log through Log.e, only print the stack trace, and the method then
        // returns false.
        return false;
    }

    /**
     * Same request as insertarNovedadRevisador minus the user name, sent to the plain note
     * operation.
     */
    public boolean insertarNovedad(Novedad novedad, String idCobro) {
        request = new SoapObject(this.NAMESPACE, "AgregarNovedad");
        request.addProperty("motivo", novedad.getMotivo());
        request.addProperty("latitud", novedad.getLatitud());
        request.addProperty("longitud", novedad.getLongitud());
        request.addProperty("cedula", novedad.getCedulaCliente());
        request.addProperty("idCobroPK", idCobro);


        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "AgregarNovedad: cedula " + novedad.getCedulaCliente() + " cobro " + idCobro, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return Boolean.valueOf(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uploads one phone record (client cedula, detail and type) under the collection id. It reads
     * the reply as a primitive boolean.
     */
    public boolean insertarTelefonica(Telefonica telefonica, String idCobro) {
        request = new SoapObject(this.NAMESPACE, "AgregarTelefonica");
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("cedula_cliente", telefonica.getCedulaCliente());
        request.addProperty("detalle", telefonica.getDetalle());
        request.addProperty("tipo", telefonica.getTipo());

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "AgregarTelefonica: " + idCobro, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return Boolean.valueOf(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Uploads one latitude and longitude pair for the collection. Success depends only on the
     * service replying "true".
     */
    public boolean insertarPosicion(Posicion posicion, String idCobro) {
        request = new SoapObject(this.NAMESPACE, "AgregarPosicion");
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("latitud", posicion.getLatitud());
        request.addProperty("longitud", posicion.getLongitud());

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "AgregarPosicion: " + idCobro, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return Boolean.valueOf(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Uploads one surcharge: its value, detail and surcharge number for a loan. MarshalDouble is
     * registered for the value.
     */
    public boolean insertarRecargo(Recargo recargo, String idCobro) {

        request = new SoapObject(this.NAMESPACE, "AgregarRecargo");
        request.addProperty("idPrestamo", recargo.getIdprestamo());
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("valor", recargo.getValor());
        request.addProperty("detalle", recargo.getDetalle());
        request.addProperty("numerorecargo", recargo.getNumerorecargo());

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new MarshalDouble().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            // The action suffix here is the loan id, not the collection id.
            transporte.call(NAMESPACE + "Recargo: " + recargo.getIdprestamo(), envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return Boolean.valueOf(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uploads one payment with its value, the coordinates where it was taken and its sequence
     * number.
     */
    public boolean insertarAbono(Abono abono, String idCobro) {
        request = new SoapObject(this.NAMESPACE, "AgregarAbono");
        request.addProperty("idPrestamo", abono.getIdprestamo());
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("valor", abono.getValor());
        request.addProperty("latitud", abono.getLatitud());
        request.addProperty("longitud", abono.getLongitud());
        request.addProperty("numero_abono", abono.getNumeroAbono());

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new MarshalDouble().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "AgregarAbono: " + abono.getIdprestamo(), envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return Boolean.valueOf(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uploads an instalment record and also sends cuotaFinal. The sync path fills cuotaFinal from
     * the instalment's own number.
     */
    public boolean insertarCuotas(Cuota cuota, String idCobro, int cuotaFinal) {
        request = new SoapObject(this.NAMESPACE, "AgregarCuotas");
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("idCuota", cuota.getId());
        request.addProperty("fecha", cuota.getFecha());
        request.addProperty("numeroCuota", cuota.getNumeroCuota());
        request.addProperty("comentario", cuota.getComentario());
        request.addProperty("idPrestamo", cuota.getIdPrestamo());
        request.addProperty("latitud", cuota.getLatitud());
        request.addProperty("longitud", cuota.getLongitud());
        // cuotaFinal comes from the caller and isn't read from the Cuota, so direct callers can
        // send a value that differs from numeroCuota.
        request.addProperty("cuotaFinal", cuotaFinal);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new MarshalDate().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "AgregarCuotas: " + cuota.getIdPrestamo(), envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            return Boolean.valueOf(response.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Same fields as insertarCuotas without cuotaFinal, sent to the single-instalment operation.
     * The reply is read from bodyIn's "return" property rather than through getResponse.
     */
    public boolean insertarCuota(Cuota cuota, String idCobro) {
        request = new SoapObject(this.NAMESPACE, "AgregarCuota");
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("idCuota", cuota.getId());
        request.addProperty("fecha", cuota.getFecha());
        request.addProperty("numeroCuota", cuota.getNumeroCuota());
        request.addProperty("comentario", cuota.getComentario());
        request.addProperty("idPrestamo", cuota.getIdPrestamo());
        request.addProperty("latitud", cuota.getLatitud());
        request.addProperty("longitud", cuota.getLongitud());

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new MarshalDate().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            // This action string has no id suffix, unlike the other calls.
            transporte.call(NAMESPACE + "AgregarCuota", envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shifts a date by a whole number of hours through a Calendar in the default time zone.
     * Negative values go back, and days roll over, so 23:00 plus 2 gives 01:00 the next day.
     */
    public java.util.Date addHoursToJavaUtilDate(java.util.Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY with add moves the instant by the given hours, and Calendar carries the
        // overflow into the date.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * Formats a date as year-month-day with 24-hour time, for example 2 p.m. on the fifth of March
     * gives a string ending in "-03-05 14:00:00".
     */
    public String dateToString(Date date) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe when
        // shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Uploads one expense with its date, description and value. The estado is sent as a fixed 1.
     */
    public boolean insertarGasto(Gasto gasto, String idCobro) {
        request = new SoapObject(this.NAMESPACE, "AgregarGasto");
        request.addProperty("fecha", gasto.getFecha());
        request.addProperty("descripcion", gasto.getDescripcion());
        request.addProperty("valor", gasto.getValor());
        request.addProperty("idCobroPK", idCobro);
        // The estado is always 1 from here, whatever the local expense holds.
        request.addProperty("estado", 1);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new MarshalDouble().register(envelope);
        new MarshalDate().register(envelope);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "AgregarGasto: " + idCobro, envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sends a request to change a client's data, including the guarantor's name, phone and
     * address. The caller deletes the local request once this returns true.
     */
    public boolean insertarSolitudesModificarCliente(SolicituModificacionCliente cliente, Integer idCobro) {
        request = new SoapObject(this.NAMESPACE, "InsertarSolicitudModificarCliente");
        request.addProperty("cedula", cliente.getCedula());
        request.addProperty("nombre", cliente.getNombre());
        request.addProperty("apellido", cliente.getApellido());
        request.addProperty("telefono", cliente.getTelefono());
        request.addProperty("direccion", cliente.getDireccion());
        request.addProperty("negocio", cliente.getNegocio());
        request.addProperty("latitud", cliente.getLatitud());
        request.addProperty("longitud", cliente.getLongitud());
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("nombreFiador", cliente.getNombreFiador());
        request.addProperty("telefonoFiador", cliente.getTelefonoFiador());
        request.addProperty("direccionFiador", cliente.getDireccionFiador());


        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "InsertarSolicitudModificarCliente: " + idCobro, envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the same client fields as insertarSolitudesModificarCliente except the guarantor
     * address, to the coordinator operation.
     */
    public boolean insertarSolitudesModificarClienteCoord(SolicituModificacionCliente cliente, Integer idCobro) {
        request = new SoapObject(this.NAMESPACE, "InsertarSolicitudModificarClienteCoord");
        request.addProperty("cedula", cliente.getCedula());
        request.addProperty("nombre", cliente.getNombre());
        request.addProperty("apellido", cliente.getApellido());
        request.addProperty("telefono", cliente.getTelefono());
        request.addProperty("direccion", cliente.getDireccion());
        request.addProperty("negocio", cliente.getNegocio());
        request.addProperty("latitud", cliente.getLatitud());
        request.addProperty("longitud", cliente.getLongitud());
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("nombreFiador", cliente.getNombreFiador());
        request.addProperty("telefonoFiador", cliente.getTelefonoFiador());


        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "InsertarSolicitudModificarClienteCoord: " + idCobro, envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the notifications for a collection as strings, in the order the reply lists them. On
     * any caught error it returns the list as it stands, so callers get an empty list and never
     * null.
     */
    public List<String> getListaNotifiaciones(Integer idCobro) {
        List<String> notificaciones = new ArrayList<String>();
        request = new SoapObject(this.NAMESPACE, "ListarNotificaciones");
        request.addProperty("idCobroPK", idCobro);
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "ListarNotificaciones: " + idCobro, envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            // Each child of the reply body becomes one entry through toString, so complex children
            // turn into their ksoap2 text form, not separate fields.
            for (int i = 0; i < resultRequestSoap.getPropertyCount(); i++) {
                notificaciones.add(resultRequestSoap.getProperty(i).toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // When the service replies with no children, the list is empty, just as after a failed
        // call, so the two cases can't be told apart here.
        return notificaciones;
    }
    /**
     * Registers a new client with guarantor details and its route position. Only a "true" reply
     * lets sincronizarClientes mark the client synced.
     */
    public boolean insertarClienteNuevo(Cliente cliente, Integer idCobro) {
        request = new SoapObject(this.NAMESPACE, "InsertarCliente");
        request.addProperty("cedula", cliente.getCedula());
        request.addProperty("nombre", cliente.getNombre());
        request.addProperty("apellido", cliente.getApellido());
        request.addProperty("telefono", cliente.getTelefono());
        request.addProperty("direccion", cliente.getDireccion());
        request.addProperty("negocio", cliente.getNegocio());
        request.addProperty("latitud", cliente.getLatitud());
        request.addProperty("longitud", cliente.getLongitud());
        request.addProperty("idCobroPK", idCobro);
        request.addProperty("nombreFiador", cliente.getNombreFiador());
        request.addProperty("telefonoFiador", cliente.getTelefonoFiador());
        request.addProperty("direccionFiador", cliente.getDireccionFiador());
        // The client's getOrden value is sent under the property name "order".
        request.addProperty("order", cliente.getOrden());


        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transporte = new HttpTransportSE(URL);
        try {
            transporte.call(NAMESPACE + "InsertarCliente: " + idCobro, envelope);
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            resultRequestSoap = (SoapObject) envelope.bodyIn;
            return Boolean.parseBoolean(resultRequestSoap.getProperty("return").toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }
}
