/*
 * Shows a set of money totals, a date and a client count in form fields, formatted with the
 * currency passed in by the caller. onCreate reads the "moneda" and "idCobro" extras, builds
 * CobradorBO and calls mostrarDatos. A configuration flag picks the data source: when it equals 1,
 * the fields show placeholders while ObtenerReporteServidorTask fetches a report for idCobro in
 * the background and then fills them. Otherwise the report and totals are read from CobradorBO at
 * once. Further flags hide whole sections, and the click handlers open related list screens.
 */
package com.garlefen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.BO.CobradorBO;
import com.entidades.ReporteLiquidadaCobro;
import com.evvavo.R;
import com.util.FormatoNumero;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InformacionCobro extends Activity {
    EditText eTFecha,eTCajaUltima,eTTotalCobrado,eTTotalCobradoDia,eTTotalPrestado,eTGastos,eTCajaActual,etEstimadoCobrar;
    EditText etNumeroClientesVisitados;
    /**
     * Both come from the launching intent; moneda is passed to every getFormatoMoneda call, while
     * idCobro is used only by the server fetch.
     */
    String moneda,idCobro;
    /**
     * Shared between the task's background step, which writes it, and onPostExecute on the UI
     * thread, which reads it; null there means the fetch gave no report.
     */
    ReporteLiquidadaCobro reporteServidor;
    CobradorBO cobradorBO;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_cobro);

        eTFecha=(EditText) findViewById(R.id.etInfoCobroFecha);
        eTCajaUltima=(EditText) findViewById(R.id.etInfoCobroUltimaCaja);
        eTTotalCobrado=(EditText) findViewById(R.id.etInfoCobroTotalCobrado);
        eTTotalCobradoDia=(EditText) findViewById(R.id.etInfoCobroTotalCobradoDia);
        eTTotalPrestado=(EditText) findViewById(R.id.etInfoCobroTotalPrestado);
        eTGastos=(EditText) findViewById(R.id.etInfoCobroGastos);
        eTCajaActual=(EditText) findViewById(R.id.etInfoCobroCajaActual);
        etEstimadoCobrar=(EditText) findViewById(R.id.etInfoCobroEstimadoCobrar);
        etNumeroClientesVisitados=(EditText) findViewById(R.id.etNumeroClientesVisitados);

        // The caller must supply extras holding "moneda" and "idCobro"; getExtras returns null
        // when the intent carries none, and getString is then called on null.
        Bundle parametros= getIntent().getExtras();
        moneda=parametros.getString("moneda");
        idCobro=parametros.getString("idCobro");
        reporteServidor=null;

        // Must exist before mostrarDatos, which reads every configuration flag and value through
        // it.
        cobradorBO= new CobradorBO(this);

        mostrarDatos();
    }

    public void mostrarMensaje(String mensaje){
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    public void mostrarDatos(){
        FormatoNumero formatoNumero= new FormatoNumero();
        // Only a flag value of exactly 1 selects the server path; 0 or any other value falls
        // through to the locally stored report.
        if(cobradorBO.getConfiguracionMostrarInfoSincronizada()!=1){
            ReporteLiquidadaCobro reporteLiquidadaCobro=cobradorBO.buscarReporte();
            eTFecha.setText(dateToString(reporteLiquidadaCobro.getFecha()));
            eTCajaUltima.setText(formatoNumero.getFormatoMoneda(reporteLiquidadaCobro.getUltimaCaja(),moneda));
            // Both collected totals come from separate CobradorBO calls, while the date, cash and
            // lent figures come from the stored report object.
            eTTotalCobrado.setText(formatoNumero.getFormatoMoneda(cobradorBO.getTotalCobradoLiq(),moneda));
            eTTotalCobradoDia.setText(formatoNumero.getFormatoMoneda(cobradorBO.getTotalCobradoDia(),moneda));
            eTTotalPrestado.setText(formatoNumero.getFormatoMoneda(reporteLiquidadaCobro.getTotalPrestado(),moneda));
            eTGastos.setText(formatoNumero.getFormatoMoneda(reporteLiquidadaCobro.getGastos(),moneda));
            eTCajaActual.setText(formatoNumero.getFormatoMoneda(reporteLiquidadaCobro.getCajaActual(),moneda));
            etEstimadoCobrar.setText(formatoNumero.getFormatoMoneda(cobradorBO.getEstimadoCobrar(),moneda));
            etNumeroClientesVisitados.setText(cobradorBO.getCantidadClientesConPagos());
        }else{
            // Placeholders stay visible until ObtenerReporteServidorTask's onPostExecute overwrites
            // them with data or with "No se obtuvo".
            eTFecha.setText("Obteniendo");
            eTCajaUltima.setText("Obteniendo");
            eTTotalCobrado.setText("Obteniendo");
            eTTotalCobradoDia.setText("Obteniendo");
            eTTotalPrestado.setText("Obteniendo");
            eTGastos.setText("Obteniendo");
            eTCajaActual.setText("Obteniendo");
            etEstimadoCobrar.setText("Obteniendo");
            etNumeroClientesVisitados.setText("Obteniendo");

            // execute returns immediately, so the visibility checks below run while the
            // placeholders are still showing.
            new ObtenerReporteServidorTask().execute();
        }
        // Hide the sections disabled in the configuration
        if(cobradorBO.getConfiguracionMostrarUltimaLiquidada()!=1){
            findViewById(R.id.tvItemGastoFecha).setVisibility(View.GONE);
            findViewById(R.id.etInfoCobroFecha).setVisibility(View.GONE);
        }
        // Each flag hides a label together with its field or layout, and this happens on both data
        // paths; as above, only a value of 1 keeps a section visible.
        if(cobradorBO.getConfiguracionMostrarCaja()!=1){
            findViewById(R.id.lyCajas).setVisibility(View.GONE);
            findViewById(R.id.lyCajas2).setVisibility(View.GONE);
        }
        if(cobradorBO.getConfiguracionMostrarCobradoLiquidada()!=1){
            findViewById(R.id.tvItemGastoValor).setVisibility(View.GONE);
            findViewById(R.id.lyCobradoLiquidada).setVisibility(View.GONE);
        }
        if(cobradorBO.getConfiguracionMostrarCobradoDia()!=1){
            findViewById(R.id.textView9).setVisibility(View.GONE);
            findViewById(R.id.lyCobradoDia).setVisibility(View.GONE);
        }
        if(cobradorBO.getConfiguracionMostrarPrestado()!=1){
            findViewById(R.id.textView4).setVisibility(View.GONE);
            findViewById(R.id.lyPrestado).setVisibility(View.GONE);
        }
        if(cobradorBO.getConfiguracionMostrarCantidadClientesVisitados()!=1){
            findViewById(R.id.tvNumeroClientesVisitados).setVisibility(View.GONE);
            findViewById(R.id.etNumeroClientesVisitados).setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Handlers taking a single View fit the signature Android calls for methods named in a
     * layout's onClick attribute; these pass no extras.
     */
    public void mostrarGastos(View view){
        Intent intent= new Intent(this,ListaGastos.class);
        startActivity(intent);
    }
    public void mostrarPrestamos(View view){
        Intent intent= new Intent(this,ListaPrestamosInfo.class);
        startActivity(intent);
    }
    public void verCobradoDia(View view){
        // Only shows a short toast and opens nothing.
        mostrarMensaje("Mostrara");
    }
    public String dateToString(Date date){
        // A new formatter is built on every call, using the device's default locale and time zone;
        // HH gives a zero-padded 24-hour hour, so afternoon times never need an AM/PM marker.
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }
    public void mostarCobradoDia(View view){
        Intent intent= new Intent(this, ExpandableListActivity.class);
        // The same activity serves both reports, and the "tipoReporte" extra tells them apart: 1
        // here, 2 in mostarCobradoLiquidada.
        intent.putExtra("tipoReporte",1);
        startActivity(intent);
    }
    public void mostarCobradoLiquidada(View view){
        Intent intent= new Intent(this, ExpandableListActivity.class);
        intent.putExtra("tipoReporte",2);
        startActivity(intent);
    }
    private class ObtenerReporteServidorTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread, so the server call does not block the screen; no view is
            // touched here, only the shared field.
            reporteServidor=cobradorBO.verInformacionCobroServidor(idCobro);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null report is the only failure signal, so every field is overwritten on either
            // branch and no placeholder is left behind.
            if(reporteServidor!=null){
                FormatoNumero formatoNumero= new FormatoNumero();
                eTFecha.setText(dateToString(reporteServidor.getFecha()));
                eTCajaUltima.setText(formatoNumero.getFormatoMoneda(reporteServidor.getUltimaCaja(),moneda));
                // On this path both collected totals are taken from the server report rather than
                // from CobradorBO as in the local path.
                eTTotalCobrado.setText(formatoNumero.getFormatoMoneda(reporteServidor.getTotalCobrado(),moneda));
                eTTotalCobradoDia.setText(formatoNumero.getFormatoMoneda(reporteServidor.getCobradoDia(),moneda));
                eTTotalPrestado.setText(formatoNumero.getFormatoMoneda(reporteServidor.getTotalPrestado(),moneda));
                eTGastos.setText(formatoNumero.getFormatoMoneda(reporteServidor.getGastos(),moneda));
                eTCajaActual.setText(formatoNumero.getFormatoMoneda(reporteServidor.getCajaActual(),moneda));
                // The estimate and the client count still come from local CobradorBO data even
                // when the rest is from the server.
                etEstimadoCobrar.setText(formatoNumero.getFormatoMoneda(cobradorBO.getEstimadoCobrar(),moneda));
                etNumeroClientesVisitados.setText(cobradorBO.getCantidadClientesConPagos());
            }else{
                // The toast tells the user to check the connection, and the fields below show a
                // failure text in place of the placeholders.
                mostrarMensaje("No se pudo obtener la información del servidor. Por favor comprueba la conexión a internet.");
                eTFecha.setText("No se obtuvo");
                eTCajaUltima.setText("No se obtuvo");
                eTTotalCobrado.setText("No se obtuvo");
                eTTotalCobradoDia.setText("No se obtuvo");
                eTTotalPrestado.setText("No se obtuvo");
                eTGastos.setText("No se obtuvo");
                eTCajaActual.setText("No se obtuvo");
                etEstimadoCobrar.setText("No se obtuvo");
                etNumeroClientesVisitados.setText("No se obtuvo");
            }

        }
    }
}
