/*
 * Turns a list of Mensajes into list rows. Each getView call inflates a new row, colours its side
 * bar, fills in the subject, the content and the formatted date, and picks a read or unread icon.
 * The caller can set isNotification to make the first row slide in; the flag is cleared after one
 * use.
 */
package com.obtatix.micampus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatix.objetos.Mensajes;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;

class MensajesArrayAdapter extends ArrayAdapter<Mensajes> {
	private final Context context;
	private final ArrayList<Mensajes> values;	
	/**
	 * When true, the next build of row 0 plays a slide-in animation, and getView then resets the
	 * flag so the animation plays only once.
	 */
	public boolean isNotification;
	
	public MensajesArrayAdapter(Context context, ArrayList<Mensajes> values) {		
		super(context, R.layout.itemlayout_mensajes, values);
		this.context = context;
		this.values = values;		
		this.isNotification = false;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.itemlayout_mensajes, parent,false);
		
		View 	item_barra			= rowView.findViewById(R.id.item_barra);
		TextView item_lblTitulo			= (TextView) rowView.findViewById(R.id.item_lblTitulo);
		TextView item_lblDescripcion	= (TextView) rowView.findViewById(R.id.item_lblDescripcion);	    
		TextView item_lblFecha		= (TextView) rowView.findViewById(R.id.item_lblFecha);
		ImageView item_imageView		= (ImageView) rowView.findViewById(R.id.item_imageView);	
		
		String sColor;
		// An empty or blank colour falls back to #CC0000. Otherwise the trimmed value is passed to
		// Color.parseColor, which accepts forms like #RRGGBB and throws IllegalArgumentException
		// on anything it cannot parse.
		if(values.get(position).getColor().trim().equals(""))
			sColor = "#CC0000";
		else sColor = values.get(position).getColor().trim();

		item_barra.setBackgroundColor(Color.parseColor(sColor));
		item_lblTitulo.setText(values.get(position).getAsunto());
		item_lblDescripcion.setText(values.get(position).getContenido());
		item_lblFecha.setText(Utilidades.getFormatDate(values.get(position).getFecha()));
			    	
	    // Status 3 shows the read icon, and every other status shows the unread one.
	    if(values.get(position).getStatus() == 3)
	    	item_imageView.setBackgroundResource(R.drawable.mensajeleido);
	    else 
	    	item_imageView.setBackgroundResource(R.drawable.mensaje);
	    
	    if(isNotification && position == 0){
	    	Animation an  = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
	    	// reset rewinds the loaded animation before startAnimation runs it on the row.
	    	an.reset();
	    	rowView.startAnimation(an);
	    	isNotification = false;
	    }
	    
	    return rowView;
    }
}
