/*
 * Formats a Double amount as money text, picking a DecimalFormat pattern from a currency code.
 */
package com.util;

import android.util.Log;

import java.text.DecimalFormat;

public class FormatoNumero {


    public String getFormatoMoneda(Double monto,String sigla_moneda){
        try{
            String pattern="";
            // Each line keeps the pattern unless its code matches, so the matching code decides.
            // For example, CO with 1234567.5 gives $1,234,567.5 with comma grouping, and at most
            // three decimals are kept. The quotes make the dot after Bs and S/ literal.
            pattern = sigla_moneda.equals("CO")?"$#,###.###":pattern;
            pattern = sigla_moneda.equals("CLP")?"$#,###.###":pattern;
            pattern = sigla_moneda.equals("BRL")?"R$#,###.###":pattern;
            pattern = sigla_moneda.equals("BOB")?"Bs'.'#,###.###":pattern;
            pattern = sigla_moneda.equals("MXN")?"$#,###.###":pattern;
            pattern = sigla_moneda.equals("PEN")?"S/'.'#,###.###":pattern;
            pattern = sigla_moneda.equals("ECU")?"$#,###.###":pattern;
            pattern = sigla_moneda.equals("ARS")?"$#,###.###":pattern;

            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            return decimalFormat.format(monto);
        }catch(NullPointerException e) {
            e.printStackTrace();
            Log.e("Error en getFormatoMoneda",e.getMessage());
            // A null code makes the first equals call throw, so the amount is returned as plain
            // Double text.
            if (sigla_moneda == null) {
                return monto+"";
            }
            return "error";
        }

    }

}
