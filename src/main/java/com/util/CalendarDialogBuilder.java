/*
 * Builds a date-picker dialog from a CalendarView inflated out of a layout and reports the chosen
 * day to a listener when OK is pressed. Both constructors build the dialog at once through
 * returnDialog. The calendar's change listener writes YEAR, MONTH and DAY and sets presionoFecha.
 * The OK button passes those shared fields to the listener, and Cancel does nothing. When an
 * initial date is given, the fields start from that date, so OK reports it even if the user never
 * touches the calendar.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.CalendarView;
import android.widget.LinearLayout;

import com.evvavo.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarDialogBuilder {

    private Context context;
    private CalendarView calendarView;
    public int YEAR;
    public int MONTH;
    public int DAY;
    private OnDateSetListener dateSetlistener;
    private AlertDialog.Builder alertBuilder;
    private long initialDate;
    /**
     * Set true only by the calendar's change listener; it tells the caller whether the user
     * actually picked a day.
     */
    private boolean presionoFecha;

    public interface OnDateSetListener{
        public void onDateSet(int year, int month, int day, boolean presionoFecha);
    }

    public CalendarDialogBuilder(Context context,
                                 OnDateSetListener listener){
        // The context must be stored before returnDialog runs, because returnDialog uses it to
        // inflate the layout.
        this.context = context;
        this.dateSetlistener = listener;
        // With this constructor initialDate stays 0, so OK without a pick reports 0, 0, 0 and
        // false.
        this.alertBuilder = returnDialog();
    }


    //constructor con fecha
    public CalendarDialogBuilder(Context context,
                                 OnDateSetListener listener,long initialDate){
        this.context = context;
        this.dateSetlistener = listener;
        this.initialDate = initialDate;
        this.presionoFecha=false;
        this.alertBuilder = returnDialog();
    }

    public AlertDialog.Builder returnDialog(){
        LayoutInflater layoutInflater = (LayoutInflater) context
                                      .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout)layoutInflater
                                            .inflate(R.layout.calendar_dialog, null,false);
        // The layout's first child must be the CalendarView, or this cast fails.
        calendarView = (CalendarView)layout.getChildAt(0);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month,
                                            int dayOfMonth) {
                // The month comes from CalendarView and is zero-based, so January is 0.
                YEAR = year;
                MONTH = month;
                DAY = dayOfMonth;
                presionoFecha=true;
            }
        });

        // This runs only after calendarView is assigned, because configCalendarView reads both it
        // and initialDate.
        configCalendarView();

        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setView(layout)
                .setTitle("Dia de pago")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when the button is clicked, so they carry the last
                        // picked day or the seeded initial date.
                        dateSetlistener.onDateSet(YEAR,MONTH,DAY,presionoFecha);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do-nothing
                    }
                });
    }

    public void showCalendar(){

        // Each call makes and shows a new dialog from the same builder, so the view and fields are
        // shared between shows.
        alertBuilder.show();
    }

    /**
     * This only limits the view; YEAR, MONTH and DAY are not changed.
     */
    public void setStartDate(long fecha){
      calendarView.setMinDate(fecha);
    }
    public void setEndDate(long fecha){
        calendarView.setMaxDate(fecha);
    }

    @SuppressLint("NewApi")
    private void configCalendarView() {

        //hide week numbers
        calendarView.setShowWeekNumber(false);
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowWeekNumber(false);

        // A value of 0 means no initial date was given, so the view keeps its default and the
        // fields stay 0.
        if(this.initialDate != 0){
            calendarView.setDate(this.initialDate,true,false);
            //obtener mes año y dia
            Date fecha=new Date(this.initialDate);
            // Date.getYear counts from 1900, so 1900 is added back. getMonth is zero-based, which
            // matches the month CalendarView reports.
            YEAR=fecha.getYear()+1900;
            MONTH=fecha.getMonth();
            DAY=fecha.getDate();
        }
    }

    public int getYEAR() {
        return YEAR;
    }

    public void setYEAR(int YEAR) {
        this.YEAR = YEAR;
    }

    public int getMONTH() {
        return MONTH;
    }

    public void setMONTH(int MONTH) {
        this.MONTH = MONTH;
    }

    public int getDAY() {
        return DAY;
    }

    public void setDAY(int DAY) {
        this.DAY = DAY;
    }
}
