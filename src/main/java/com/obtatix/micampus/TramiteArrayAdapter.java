/*
 * Adapts a list of Tramite objects to list rows. Each row is an itemlayout_tramitesseleccion
 * layout whose item_lblTitulo shows the tramite's nombre.
 */
package com.obtatix.micampus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtatix.objetos.Tramite;

import java.util.ArrayList;

/**
 * 
 * Clase para representar los items dentro del adaptador para los trámites de la categoría seleccionada.
 *
 */
class TramiteArrayAdapter extends ArrayAdapter<Tramite> {
	
	private final Context context;
	private final ArrayList<Tramite> values;
	public boolean isNotification;
	
	/**
	 * Constructor del adaptador.
	 * @param context
	 * @param values
	 */
	public TramiteArrayAdapter(Context context, ArrayList<Tramite> values) {
		super(context, R.layout.itemlayout_tramitesseleccion, values);
		this.context = context;
		// The same list is handed to the ArrayAdapter superclass, so getCount and the position
		// indexes used in getView refer to one list.
		this.values= values;
		this.isNotification = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position requested.
		View rowView = inflater.inflate(R.layout.itemlayout_tramitesseleccion, parent, false);
		
		TextView item_lblTitulo = (TextView) rowView.findViewById(R.id.item_lblTitulo);
		
		item_lblTitulo.setText(values.get(position).nombre);
	
		return rowView;
	}
}
