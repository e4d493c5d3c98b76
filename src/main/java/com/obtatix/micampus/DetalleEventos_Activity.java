/*
 * Shows one event's title, place, date, text and color bar, plus a map marker when the event has a
 * location. The event comes from the launching intent: an int "id" is loaded with
 * Eventos.getEventos, and without one a serialized "evento" extra is used. Opening the screen
 * writes status 3 for the event and runs SyncManager.Sincronizador. The delete button removes the
 * event after a confirmation, and the answer button records one of three attendance answers and
 * syncs again.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatix.objetos.Eventos;
import com.obtatix.objetos.SyncManager;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DetalleEventos_Activity extends FragmentActivity {
	
	/**
	 * Static reference set to the most recent instance in onCreate, so other code can reach or
	 * finish this screen.
	 */
	public static Activity detallevento;
	protected Eventos eventoActual;
	
	private GoogleMap map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_eventos);
		detallevento = this;
		
		// Get extra data
		Bundle extras = getIntent().getExtras();
		
		Eventos evento = new Eventos();
		// -1 means no id was passed, and the serialized event is read instead.
		int       nId     = extras.getInt("id", -1);
		
		if (nId == -1)
			evento   = (Eventos) extras.getSerializable("evento");
		else {
			try {
				// If the load throws, evento keeps the empty Eventos created above.
				evento = Eventos.getEventos(nId, getApplicationContext());
				

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		eventoActual = evento;
		// The status change and the sync run on every open, before any view is filled.
		evento.cambiarStatusBD(getApplicationContext(),3);
		SyncManager.Sincronizador(getApplicationContext());
		//Buttons
		ImageButton btnRegresar	  = (ImageButton)findViewById(R.id.btn_Regresar);
		ImageButton btnEliminar	  = (ImageButton)findViewById(R.id.actionButton_EliminarEvento);
		ImageButton btnRespuesta  = (ImageButton)findViewById(R.id.actionButton_RespuestaEvento);
		
		TextView lblTitulo = (TextView)findViewById(R.id.lbl_TituloEvento);
			lblTitulo.setText(evento.getNombreEvento());
		TextView lblLugar	= (TextView)findViewById(R.id.lbl_LugarEvento);
			lblLugar.setText(evento.getNombreLugar());
		TextView lblFecha = (TextView)findViewById(R.id.lbl_FechaEvento);
			lblFecha.setText(Utilidades.getFormatDate(evento.getFechaEvento())); 
		TextView lblContenido = (TextView)findViewById(R.id.lbl_ContenidoEvento);
			lblContenido.setText(evento.getContenido());
		View item_barra = findViewById(R.id.item_barra);
		// A blank color falls back to "#CC0000". Any other value goes to Color.parseColor, which
		// throws on text it cannot parse.
		String color =  evento.getColor().trim().equals("")? "#CC0000":evento.getColor().trim();
		item_barra.setBackgroundColor(Color.parseColor(color));
	
		
		
		// The map area is shown only when the location text is not empty.
		if (!evento.getGeolocalizacion().equals("")){
			String Localizacion = evento.getGeolocalizacion();
			if (!Localizacion.equalsIgnoreCase("")){
				map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
				RelativeLayout rlvMapa = (RelativeLayout) findViewById(R.id.rlvMapa);
				rlvMapa.setVisibility(RelativeLayout.VISIBLE);
				int PosicionComa = Localizacion.indexOf(",");
				String Latitud = Localizacion.substring(0, PosicionComa-1);
				String Longitud = Localizacion.substring(PosicionComa+1, Localizacion.length()-1);
				double LLatitud = Double.parseDouble(Latitud);
				double LLongitud = Double.parseDouble(Longitud);
				
				   
					// getMap() can return null when the map is not ready, in which case no marker
					// or camera move is made.
					if(map!=null){
				    	// Create marker
				        map.addMarker(new MarkerOptions()
				                .position(new LatLng(LLatitud, LLongitud))
				                .title(evento.getNombreEvento()));
				        // Animate the camera to the event location at zoom 16.
				        CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                                new CameraPosition.Builder().target(new LatLng(LLatitud, LLongitud)).zoom(16f).build());
				        map.animateCamera(update);
				    }
			}		
		}
			
		// Sets the static Configuracion.cargarEventos flag each time an event detail is opened.
		Configuracion.cargarEventos = true;
		
		btnRegresar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent oIntent = new Intent(DetalleEventos_Activity.this, Main_Activity.class);
				oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(oIntent);
				
			}
		});
		
		btnEliminar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(DetalleEventos_Activity.this)
			    .setTitle("Corfirmacion para eliminar evento")
			    .setMessage("¿Esta realmente seguro de que desea eliminar este evento?")
			    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			         // A return of 1 counts as success and goes back to Main_Activity. Any other
			         // value shows an error toast and stays on this screen.
			         if (eventoActual.EliminarEvento(DetalleEventos_Activity.this)==1)
			         {
			         Intent oIntent = new Intent(DetalleEventos_Activity.this, Main_Activity.class); 
			        oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			  		| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			         startActivity(oIntent);
			         }
			         else
			  	    {  
			         Toast T = Toast.makeText
			         (getApplicationContext(), "Error eliminando Evento. Intente de nuevo",Toast.LENGTH_SHORT);
			         T.show();
			  	    }
			        }
			     })
			    .setNegativeButton("No", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			         return;  
			        }
			     })
			    .show();
				
			}
		});
				
		btnRespuesta.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				Respuesta();
				
			}
				
		});
		
	}
	
	private void Respuesta(){
		
		// Each answer's id is its position plus one: "Asistiré" is 1, "No asistiré" is 2 and
		// "Quizá asista" is 3.
		final String respuesta[]={"Asistiré","No asistiré","Quizá asista"};
		AlertDialog.Builder notificacion = new AlertDialog.Builder(this);
		
		notificacion.setTitle("Asistir al evento");
		notificacion.setItems(respuesta, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int posicion)
		    {
				
				Log.i("Dialogos", "Opción elegida: " + respuesta[posicion]);
				Toast T = Toast.makeText(getApplicationContext(),respuesta[posicion],Toast.LENGTH_SHORT);
				T.show();
				// The answer is stored locally first, and the sync that follows runs after the
				// insert.
				insertarRespuesta(posicion+1);
				SyncManager.Sincronizador(getApplicationContext());
		    }
		});
		
		notificacion.show();
		
	}
	
	/**
	 * Stores the answer for the event shown, keyed by its getEventoID().
	 */
	private void insertarRespuesta(int respuestaID){
			
		eventoActual.InsertarRespuestaBD(getApplicationContext(), eventoActual.getEventoID(), respuestaID);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.detalle_mensajes_, menu);
		return true;
	}
	
	
	
}
