/*
 * List fragment that shows events. updateGrid downloads new events, reads the stored list and
 * installs a fresh EventosArrayAdapter over it. It reloads when the activity is created, when the
 * fragment resumes with the shared Configuracion.cargarEventos flag raised, and when a local
 * broadcast named AppConstants.ObserverEventoName arrives, in which case the first row slides in.
 * The receiver is registered in onCreateView and removed in onDestroyView, and a tap opens
 * DetalleEventos_Activity with the chosen event.
 */
package com.obtatix.micampus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.obtatix.objetos.Eventos;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;

import java.util.ArrayList;

public class EventosListaFragment extends ListFragment {
    private ArrayList<Eventos> lstEventos;
    private EventosArrayAdapter adapter;
   
    /**
     * updateGrid has to run first because it replaces adapter; the flag is then set on the new
     * adapter, so its first row animates.
     */
    private BroadcastReceiver mEventoReceiver = new BroadcastReceiver() {
        @Override
           public void onReceive(Context context, Intent intent) {
            updateGrid();		 		
            adapter.isNotification=true;
            adapter.notifyDataSetChanged();
           }
       };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Observer para eventos
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mEventoReceiver,new IntentFilter(AppConstants.ObserverEventoName));
			
		View view=inflater.inflate(R.layout.fragment_eventoslista, container, false);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so each view holds one registration and the
		// receiver does not outlive it.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mEventoReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateGrid();
	}
	
	@Override
	public void onResume() {
		// The flag is consumed: it is cleared after one reload, so later resumes skip the
		// download.
		if(Configuracion.cargarEventos){			
			updateGrid();
			Configuracion.cargarEventos = false;
		}
		super.onResume();
	}	
	
	private void updateGrid(){
		try {
			// Downloads using the value from Eventos.getMaxID, then reads the full stored list;
			// any exception gives an empty list and a toast with its message, and an adapter is
			// still installed.
			Eventos.DescargarEventos(Eventos.getMaxID(getActivity().getApplicationContext()),
					getActivity().getApplicationContext());
			
			lstEventos =Eventos.getEventos(getActivity().getApplicationContext());
			
		} catch (Exception e) {
			lstEventos = new ArrayList<Eventos>();
			
			//Mostrar error al usuario
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();			
		}		
			
		adapter= new EventosArrayAdapter(getActivity().getApplicationContext(), lstEventos);
		setListAdapter(adapter);
	}
		
	@Override
	 public void onListItemClick(ListView l, View v, int position, long id) {	    
		  Intent intent = new Intent(getActivity().getApplicationContext(), DetalleEventos_Activity.class);
		  // lstEventos is the list behind the adapter, so position picks the same event that was
		  // drawn in that row.
		  intent.putExtra("evento", lstEventos.get(position));
		  startActivity(intent);
	   }
}
