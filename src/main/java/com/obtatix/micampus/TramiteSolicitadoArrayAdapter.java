/*
 * Builds one list row per requested procedure. Each row shows the procedure name, its date
 * formatted by Utilidades.getFormatDate, and a status label with a coloured bar chosen from the
 * numeric status. Every getView call inflates a new row from itemlayout_tramite. values is the
 * same list given to the ArrayAdapter superclass, so positions match the adapter's count.
 */
package com.obtatix.micampus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;

class TramiteSolicitadoArrayAdapter extends ArrayAdapter<TramiteSolicitado> {
    private final Context context;
    /**
     * Kept so that getView can read each item's fields by position.
     */
    private final ArrayList<TramiteSolicitado> values;

    public TramiteSolicitadoArrayAdapter(Context context, ArrayList<TramiteSolicitado> values) {
        super(context, R.layout.itemlayout_mensajes, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row correct layout params and leaves
        // adding it to the ListView.
        View rowView = inflater.inflate(R.layout.itemlayout_tramite, parent, false);
        TextView item_lblTitulo = (TextView) rowView.findViewById(R.id.item_lblTitulo);
        TextView item_lblEstatus = (TextView) rowView.findViewById(R.id.item_lblEstatus);
        TextView item_lblFecha = (TextView) rowView.findViewById(R.id.item_lblFecha);
        View item_barra = rowView.findViewById(R.id.item_barra);
        item_lblTitulo.setText(values.get(position).nombreTramite);
        item_lblFecha.setText(Utilidades.getFormatDate(values.get(position).fecha));

        // Status codes map as 0 new, 1 in process, 2 finished, 3 cancelled. For example, status 2
        // sets the bar to "#2dfa05" and the text to "Solicitud finalizada".
        switch (values.get(position).status) {
            case 0:
                item_barra.setBackgroundColor(Color.parseColor("#172f73"));
                item_lblEstatus.setText("Nueva solicitud");
                break;
            case 1:
                item_barra.setBackgroundColor(Color.parseColor("#ffd800"));
                item_lblEstatus.setText("Solicitud en proceso");
                break;
            case 2:
                item_barra.setBackgroundColor(Color.parseColor("#2dfa05"));
                item_lblEstatus.setText("Solicitud finalizada");
                break;
            case 3:
                item_barra.setBackgroundColor(Color.parseColor("#fa2d05"));
                item_lblEstatus.setText("Solicitud cancelada");
                break;
            // Any other code leaves the bar colour and status text as the layout defines them.
            default:
                break;
        }

        return rowView;
    }
}
