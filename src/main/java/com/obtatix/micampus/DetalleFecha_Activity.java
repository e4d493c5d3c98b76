/*
 * Lists the events of the date passed in the "fecha" extra and opens DetalleEventos_Activity for
 * the event tapped. The tapped Eventos is sent as the "evento" extra with no "id", so the detail
 * screen uses the object as passed instead of reloading it. A missing date or a failed query
 * leaves the list empty.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obtatix.objetos.Eventos;

import java.util.ArrayList;

public class DetalleFecha_Activity extends Activity implements AdapterView.OnItemClickListener {
	private ListView Lista;
	private EventosArrayAdapter adapter;
	private ArrayList<Eventos> lstEventos;
	private String Fecha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_fecha_);
		
		this.Lista = (ListView) findViewById(R.id.list);
		
		Fecha= getIntent().getExtras().getString("fecha");
		
		 // A null date skips the query and shows an empty list.
		 if(Fecha == null){
		    	updateGrid(false);
		    }else{
		    	updateGrid(true);
		    }
		// Open the event detail when an item is tapped
		this.Lista.setOnItemClickListener(this); 
		
		ImageButton btnRegresar =(ImageButton)findViewById(R.id.btn_Regresar);
		 btnRegresar.setOnClickListener(new View.OnClickListener() {
		 
		 @Override
		 public void onClick(View view) {
		 Intent oIntent = new Intent(DetalleFecha_Activity.this, Main_Activity.class);
		 oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		 | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(oIntent);
		 }
		 });
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detalle_fecha_, menu);
		return true;
	}
	/**
	 * Loads lstEventos and then always builds a new adapter over it. An exception replaces the
	 * list with an empty one and shows its message as a toast.
	 */
	private void updateGrid(boolean FechaCorrecta) {
		
		try {
		    
			if(FechaCorrecta){
				this.lstEventos = Eventos.getEventos(getApplicationContext(),Fecha);
		    }else{
		    	this.lstEventos = new ArrayList<Eventos>();
		    }
			
		} catch (Exception e) {
    		this.lstEventos = new ArrayList<Eventos>();
    		Toast toast = Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
    		toast.show();
		}
    	this.adapter = new EventosArrayAdapter(getApplicationContext(), this.lstEventos);
    	this.Lista.setAdapter(this.adapter);
	}
	
	public void onListItemClick(ListView l, View v, int position, long id){
		// Send the clicked object to the detail page
		Intent intent = new Intent(getApplicationContext() , DetalleEventos_Activity.class);
		intent.putExtra("evento", this.lstEventos.get(position));
		startActivity(intent);
	}

	/**
	 * position indexes lstEventos directly, which works because the adapter was built from this
	 * same list in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Send the clicked object to the detail page
		Intent intent = new Intent(getApplicationContext() , DetalleEventos_Activity.class);
		intent.putExtra("evento", this.lstEventos.get(position));
		startActivity(intent);
	}
	

}
