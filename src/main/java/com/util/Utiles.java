package com.util;

import java.util.Calendar;
import java.util.Date;

public class Utiles {
    public Date sumarDiasSinDomingos(Date fechaInicial, int diasSuma) {
        Calendar c = Calendar.getInstance();
        c.setTime(fechaInicial);
        int sumados = 0;
                     while(sumados < diasSuma) {
                         // The day is tested after advancing, so Sundays are never counted nor
                         // returned; diasSuma <= 0 returns the start.
                         c.add(Calendar.DAY_OF_YEAR, 1);
                         if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                            sumados ++;
                        }
                     }
        return c.getTime();
    }
}
