/*
 * Draws one month as a Sunday-first grid and marks each day with how many stored event dates fall
 * on it. The mes field holds the first day of the shown month, and the arrow buttons move it by
 * one month before calling mostrarMes. mostrarMes re-reads Eventos.getEventosFechas, rebuilds the
 * list of day strings and installs a fresh adapter. Each cell of that adapter opens
 * DetalleFecha_Activity with its day as "yyyy-MM-dd".
 */
package com.obtatix.micampus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obtatix.objetos.Eventos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Page 0 of the events tab: the month's days, each with its number of stored events. Tapping a day
 * lists that day's events in DetalleFecha_Activity.
 */
public class CalendarioFragment extends Fragment {

    /**
     * Set to day 1 in onCreateView, so DAY_OF_WEEK gives the month's first weekday and adding
     * months never has to clamp the day.
     */
    private final Calendar mes = Calendar.getInstance();
    private GridView grid;
    private TextView lblMes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_calendar, container, false);
        grid = (GridView) rootView.findViewById(R.id.calendar);
        lblMes = (TextView) rootView.findViewById(R.id.currentMonth);
        mes.set(Calendar.DAY_OF_MONTH, 1);

        rootView.findViewById(R.id.prevMonth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mes.add(Calendar.MONTH, -1);
                mostrarMes();
            }
        });
        rootView.findViewById(R.id.nextMonth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mes.add(Calendar.MONTH, 1);
                mostrarMes();
            }
        });
        mostrarMes();
        return rootView;
    }

    private void mostrarMes() {
        // The header shows the month name in Spanish followed by the four-digit year.
        lblMes.setText(new SimpleDateFormat("MMMM yyyy", new Locale("es")).format(mes.getTime()));

        // Stored dates are "yyyy-MM-dd HH:mm:ss"; their first ten characters name the day.
        final HashMap<String, Integer> eventosPorDia = new HashMap<String, Integer>();
        try {
            for (String fecha : Eventos.getEventosFechas(getActivity().getApplicationContext())) {
                // A stored date shorter than ten characters throws here, and the catch then clears
                // every count rather than showing partial ones.
                String dia = fecha.substring(0, 10);
                Integer cuenta = eventosPorDia.get(dia);
                eventosPorDia.put(dia, cuenta == null ? 1 : cuenta + 1);
            }
        } catch (Exception e) {
            eventosPorDia.clear();
        }

        // Blank cells up to the first day's weekday (Sunday first), then one cell a day.
        final ArrayList<String> dias = new ArrayList<String>();
        // Calendar.SUNDAY is 1, so a month that starts on a Wednesday (4) gets three blank cells.
        for (int i = Calendar.SUNDAY; i < mes.get(Calendar.DAY_OF_WEEK); i++) {
            dias.add(null);
        }
        for (int d = 1; d <= mes.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            // Builds the same yyyy-MM-dd text that the count keys use; %1$tm pads the month to two
            // digits, and day 7 becomes "07".
            dias.add(String.format(Locale.US, "%1$tY-%1$tm-%2$02d", mes, d));
        }

        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return dias.size();
            }

            public Object getItem(int position) {
                return dias.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View celda = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_day_gridcell, parent, false);
                final String dia = dias.get(position);
                if (dia == null) {
                    // INVISIBLE rather than GONE, so blank cells still take up their grid column.
                    celda.setVisibility(View.INVISIBLE);
                    return celda;
                }
                Button btnDia = (Button) celda.findViewById(R.id.calendar_day_casilla);
                // Drops the leading zero, so "07" shows as 7.
                btnDia.setText(String.valueOf(Integer.parseInt(dia.substring(8))));
                Integer cuenta = eventosPorDia.get(dia);
                ((TextView) celda.findViewById(R.id.num_events_per_day)).setText(cuenta == null ? "" : String.valueOf(cuenta));
                btnDia.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetalleFecha_Activity.class);
                        // The extra carries the day text, the same form the counts were grouped
                        // by.
                        intent.putExtra("fecha", dia);
                        startActivity(intent);
                    }
                });
                return celda;
            }
        });
    }
}
