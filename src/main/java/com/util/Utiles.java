package com.util;

import java.util.Calendar;
import java.util.Date;

public class Utiles {
    public Date sumarDiasSinDomingos(Date VFechaInicial, int diasSuma) {
        Calendar c = Calendar.getInstance();
        c.setTime(VFechaInicial);
        int sumados = 0;
                     while(sumados < diasSuma) {
                         // The current day is tested before advancing, so Saturday plus 1 returns
                         // Sunday; diasSuma <= 0 returns the start.
                         if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                            sumados ++;
                        }
                         c.add(Calendar.DAY_OF_YEAR, 1);
                     }
        return c.getTime();
    }
}
