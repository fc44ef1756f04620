/*
 * Feeds a list of appointment times into an AdapterView, drawing each one as a bold, centred,
 * bordered line in "hh:mm a" form. Times marked unavailable are drawn in gray and reported as
 * disabled, so the widget does not let them be picked.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AppointmentTime;

import java.text.SimpleDateFormat;
import java.util.List;

public class AppointmentTimeAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<AppointmentTime> appointmentTimes;
    /**
     * Twelve-hour clock with an AM/PM marker in the default locale, so a time of 14:30 shows as
     * "02:30 PM".
     */
    SimpleDateFormat timeFormate = new SimpleDateFormat("hh:mm a");

    public AppointmentTimeAdapter(Context applicationContext, List<AppointmentTime> appointmentTimes) {
        this.context = applicationContext;
        this.appointmentTimes = appointmentTimes;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return appointmentTimes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated and styled on every call, so no colour or text carries over
        // from another row.
        TextView names = (TextView) inflter.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        names.setTextColor(Color.BLACK);
        names.setTextSize(20);
        names.setPadding(5,10,5,10);
        names.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        names.setTypeface(null, Typeface.BOLD);
        names.setBackgroundResource(R.drawable.my_text_border);
        names.setText(timeFormate.format(appointmentTimes.get(i).getTime()));
        // Black is set first and replaced only for unavailable times, so every row gets a defined
        // colour.
        if (!appointmentTimes.get(i).isAvaliable())
            names.setTextColor(Color.GRAY);
        return names;
    }

    @Override
    public boolean isEnabled(int position) {
        return appointmentTimes.get(position).isAvaliable();
    }
}
