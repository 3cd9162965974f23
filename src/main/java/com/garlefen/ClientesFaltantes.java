/*
 * Shows on a map one marker for each client with a pending payment, using the loan settings and an
 * optional date passed in the launching intent. With no date every client is listed; with a date
 * the weekly client list for that day is used. A marker's color follows the client's color code
 * only when the collector's shared-color setting is 1. Starting to drag a marker looks the client
 * up by the cedula stored in its snippet and opens MostrarInfoCliente with that client's fields
 * and the received loan settings.
 */
package com.garlefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.BO.ClienteBO;
import com.BO.CobradorBO;
import com.entidades.Cliente;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvavo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ClientesFaltantes extends FragmentActivity {

    /*=====================================================================
    * VARIABLES
    * ========================================================================*/
    private GoogleMap mapa;
    /**
     * Overwritten for every listed client, marker or not, so after the loop it holds the last
     * client's position; it stays null when the list is empty.
     */
    private LatLng posicionCliente;

    /**
     * interes, cuotas, moneda and idCobro are not used on this screen; they are only read in
     * onCreate and forwarded by accionAbrirCliente.
     */
    int interes,cuotas;
    String idCobro,fechaActual,moneda;
    /**
     * Set only when fechaActual parses; after a failed parse it keeps its earlier value, null on a
     * fresh screen, and that value is what listarClientesSemanal receives.
     */
    Date fechaParaPagoDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_faltantes);

        setTitle("Clientes Sin pago Dia");

        /*obtener los datos de la pantalla anterior*/
        Bundle extras = getIntent().getExtras();
        // All five extras are read without checks, so getExtras must not return null.
        fechaActual = extras.getString("fechaActual");
        interes =  extras.getInt("interes");
        cuotas = extras.getInt("cuotas");
        moneda = extras.getString("moneda");
        idCobro = extras.getString("idCobro");

        // The layout must contain the map fragment with id mapFaltantes, since the cast and every
        // map call below depend on it.
        mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFaltantes)).getMap();
        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL); //configuracion del mapa
        mapa.setMyLocationEnabled(true);
        mapa.getUiSettings().setZoomControlsEnabled(false);
        mapa.getUiSettings().setCompassEnabled(true);

        /*instanciar la clase businessobject de clientes*/
        final ClienteBO clienteBO = new ClienteBO(this);
        final CobradorBO cobradorBO = new CobradorBO(this);
        List<Cliente> listaClientes;
        // No date in the intent means the full client list; a date switches to the weekly list for
        // that day.
        if(fechaActual == null) {
            listaClientes = clienteBO.listarClientes();
        }else{
            // Expects a four-digit year, two-digit month and two-digit day joined by hyphens; any
            // other form goes to the catch below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                fechaParaPagoDate = sdf.parse(fechaActual);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("error en onCreate clientes faltantes",e.getMessage()+" -o");
            }
            listaClientes = clienteBO.listarClientesSemanal(fechaParaPagoDate);
        }

        /*agregar a cada uno de los marcadores la informacion del cliente*/
        for (int i = 0; i < listaClientes.size(); i++) {
            Cliente cliente = listaClientes.get(i);

            // Coordinates are stored as strings; an empty or non-numeric value makes parseDouble
            // throw NumberFormatException, which is not caught here and ends onCreate.
            double latitud = Double.parseDouble(cliente.getLatitud());
            double longitud = Double.parseDouble(cliente.getLongitud());

            posicionCliente = new LatLng(latitud, longitud);

            String nombre = cliente.getNombre();
            String apellido = cliente.getApellido();
            String nombreCompleto = nombre + " " + apellido;
            String negocio = cliente.getNegocio();
            String cedula = cliente.getCedula();

            /*verificar si el cliente tiene un pago pendiente para saber si lleva marcador*/
            boolean existePagoAtrasado = clienteBO.getPagoPendiente(cliente);

            // Clients without a pending payment get no marker but still move posicionCliente and
            // the camera target.
            if(existePagoAtrasado) {
                // An empty business name leaves the title as nombre apellido; otherwise it becomes
                // nombre apellido (negocio). getNegocio must not return null here.
                if (!negocio.equals("")) nombreCompleto += " (" + negocio + ")";

                /*obtener el tipo de colores para el mapa*/
                int compartirColores = cobradorBO.getConfiguracionCompartirColores();
                BitmapDescriptor markerIcon;
                // Rose is the color whenever shared colors are off or the client's code is outside
                // 1 to 5.
                markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE);

                // Codes map 1 yellow, 2 blue, 3 red, 4 green, 5 orange; for example a client with
                // color 3 gets a red marker, one with 0 or 9 a rose one.
                if (compartirColores == 1) {
                    switch (cliente.getColor()) {
                        case 1:
                            markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
                            break;
                        case 2:
                            markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
                            break;
                        case 3:
                            markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                            break;
                        case 4:
                            markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
                            break;
                        case 5:
                            markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
                            break;
                        default:
                            markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE);
                            break;
                    }
                }

                // Markers are draggable because the drag start is the gesture that opens the
                // client; the snippet carries the cedula used for that lookup.
                mapa.addMarker(new MarkerOptions().draggable(true).position(posicionCliente).title(nombreCompleto)
                        .snippet(cedula).icon(markerIcon)).showInfoWindow();
            }

            // Set again on every pass; the map keeps one drag listener, so the last one set is
            // active, and with an empty list none is set.
            mapa.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                    // The client is fetched again by cedula from ClienteBO instead of reusing the
                    // loop variable, which would not match the dragged marker.
                    Cliente cliente = clienteBO.buscarCliente(marker.getSnippet());

                    accionAbrirCliente(cliente);
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {

                }
            });
        }
        /*sin clientes no hay posicion a la cual mover la camara*/
        if (posicionCliente != null) {
            // Zoom level 15 centred on the last listed client, whether or not that client received
            // a marker.
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicionCliente, 15));
        }
    }/*onCreate*/

    /*=========================================================================================================
      metodo para abrir la pantalla del cliente con la informacion necesaria para operar
     =======================================================================================================*/
    public void accionAbrirCliente(Cliente cliente) {
        // Forwards the loan settings this screen received along with the client fields.
        Intent abrirMostrarInfo = new Intent(this, MostrarInfoCliente.class);
        /*Se agregan los datos del cliente para que se muestren en la otra pantalla*/
        abrirMostrarInfo.putExtra("cedula", cliente.getCedula());
        abrirMostrarInfo.putExtra("nombre", cliente.getNombre());
        abrirMostrarInfo.putExtra("apellido", cliente.getApellido());
        abrirMostrarInfo.putExtra("negocio", cliente.getNegocio());
        abrirMostrarInfo.putExtra("direccion", cliente.getDireccion());
        abrirMostrarInfo.putExtra("telefono", cliente.getTelefono());
        abrirMostrarInfo.putExtra("nombreFiador", cliente.getNombreFiador());
        abrirMostrarInfo.putExtra("telefonoFiador", cliente.getTelefonoFiador());
        abrirMostrarInfo.putExtra("direccionFiador", cliente.getDireccionFiador());
        abrirMostrarInfo.putExtra("idCobro", idCobro);
        abrirMostrarInfo.putExtra("interes", interes);
        abrirMostrarInfo.putExtra("cuotas", cuotas);
        abrirMostrarInfo.putExtra("moneda", moneda);
        // MostrarInfoCliente opens on top of this map, which stays in the back stack.
        startActivity(abrirMostrarInfo);
    }/*accionAbrirCliente*/


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
