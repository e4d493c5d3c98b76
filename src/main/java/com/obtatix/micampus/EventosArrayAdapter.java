/*
 * Adapter that turns each Eventos into a row with a colour bar, the event name, the place, a
 * formatted date and a read or unread icon. It reads from the same list it was given, so row
 * positions match the caller's list. The public isNotification flag, which the owner sets after
 * new data arrives, makes the row at position 0 slide in once and then clears itself.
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

import com.obtatix.objetos.Eventos;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;

class EventosArrayAdapter extends ArrayAdapter<Eventos> {
   private final Context context;
   private final ArrayList<Eventos> values;
   public boolean isNotification;

   public EventosArrayAdapter(Context context, ArrayList<Eventos> values) {
	   super(context, R.layout.itemlayout_eventos, values);
	   this.context = context;
	   this.values = values;  
	   this.isNotification=false;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
	   LayoutInflater inflater = (LayoutInflater) context
	      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   View rowView = inflater.inflate(R.layout.itemlayout_eventos, parent, false);
    
	   View item_barra =rowView.findViewById(R.id.item_barra);
	   TextView item_lblTitulo = (TextView) rowView.findViewById(R.id.item_lblTitulo);
	   TextView item_lblDescripcion = (TextView) rowView.findViewById(R.id.item_lblDescripcion);
	   TextView item_lblFecha=(TextView)rowView.findViewById(R.id.item_lblFecha);	   
	   ImageView item_imageView = (ImageView) rowView.findViewById(R.id.item_imageView);
	   
	   // A blank colour falls back to #CC0000, as on the message detail screen; other strings are
	   // trimmed and given to Color.parseColor.
	   String sColor = (values.get(position).getColor().trim().equals("")) ? "#CC0000" : values.get(position).getColor().trim();
	   item_barra.setBackgroundColor(Color.parseColor(sColor));
	   item_lblTitulo.setText(values.get(position).getNombreEvento());
	   item_lblDescripcion.setText(values.get(position).getNombreLugar());
	   item_lblFecha.setText( Utilidades.getFormatDate(values.get(position).getFechaEvento()));
	   
	   // Status 3: leido
	   if (values.get(position).getStatus() == 3 ){
		   item_imageView.setBackgroundResource(R.drawable.mensajeleido);
	   }else{
		   item_imageView.setBackgroundResource(R.drawable.mensaje);
	   }
	   // Only the first time row 0 is drawn after the flag is set does it animate; clearing the
	   // flag here stops later redraws of that row from animating again.
	   if(isNotification && position==0){
		   Animation an = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
	        an.reset();
	        rowView.startAnimation(an);
		   isNotification=false;
	   }	  
    
	   return rowView;
   }
}
