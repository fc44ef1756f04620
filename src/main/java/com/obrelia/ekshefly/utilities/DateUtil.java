/*
 * Formats dates and weekday numbers into display strings using four formatters built once per
 * instance. Each public method returns null for null input instead of formatting.
 */
package com.obrelia.ekshefly.utilities;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    Context context;
    SimpleDateFormat dayFormat;
    SimpleDateFormat dateDayFormat;
    SimpleDateFormat dateFormat ;
    SimpleDateFormat timeFormat ;

    public DateUtil(Context context) {
        this.context = context;
        // No locale is given here, so weekday names follow the device default. The full date uses
        // the language from LocaleHelper, and times always use Arabic with a 12-hour clock.
        dayFormat= new SimpleDateFormat("EEEE");
        dateDayFormat= new SimpleDateFormat("EEEE yyyy/MM/dd",new Locale(LocaleHelper.getLanguage(context)));
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        timeFormat = new SimpleDateFormat("hh:mm a",new Locale("ar"));
    }

    public String getDay(Integer day) {
        String dayString = null;
        if (day != null) {
            Calendar calendar = Calendar.getInstance();
            // Moves the current date within its week, so only the weekday name matters. For
            // example, 2 is Calendar.MONDAY and gives Monday's name.
            calendar.set(Calendar.DAY_OF_WEEK, day);
            Date date = calendar.getTime();
             dayString = dayFormat.format(date);
        }
        return dayString;
    }
    public String getTime(Date date) {
        String timeString = null;
        if (date != null) {
             timeString = timeFormat.format(date);
        }
        return timeString;
    }
    public String getDateByDay(Date date) {
        String dateString = null;
        if (date != null) {
             dateString = dateDayFormat.format(date);
        }
        return dateString;
    }  public String getDate(Date date) {
        String dateString = null;
        if (date != null) {
             dateString = dateFormat.format(date);
        }
        return dateString;
    }
}
