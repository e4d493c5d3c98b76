/*
 * Hosts the main screen, which has three tabs whose fragments share one container, plus buttons
 * for the profile and for a new event. onCreate stores this instance in a static field, checks the
 * GCM token, starts the sync, wires the buttons and then builds the tabs. The tab change listener
 * does all fragment switching. It detaches every tab fragment it finds by tag and then attaches or
 * creates the one for the selected tab. The TabHost's own content views come from TabContent,
 * while the visible content goes into realtabcontent.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.obtatix.notification.AppNotification;
import com.obtatix.objetos.SyncManager;

/*Actividad principal que contiene los tab de mensajes, eventos y tramites, y los botones de perfil y agregar evento*/
public class Main_Activity extends FragmentActivity {

	TabHost tHost;
	/**
	 * Static reference assigned in onCreate so that other classes can reach this activity. It
	 * holds the most recently created instance.
	 */
	public static Activity mainactivity;
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mainactivity = this;
		AppNotification oNotification = new AppNotification(getApplicationContext());
		// The token check and the sync both run every time this screen is created.
		oNotification.CheckGCMTokenID();
		
		SyncManager.Sincronizador(getApplicationContext());
		
		ImageButton btnPerfil = (ImageButton) findViewById(R.id.actionButton_Perfil);
		btnPerfil.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {				
				Intent oIntent = new Intent(Main_Activity.this, CerrarSesion_Activity.class);
				startActivity(oIntent);				
			}
		});
		
		ImageButton btnAgregarEvento = (ImageButton) findViewById(R.id.actionButton_NuevoEvento);
		btnAgregarEvento.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				startActivity(new Intent(Main_Activity.this, AgregarEvento_Activity.class));			
			}
		});
		crearTab();
	}
	@Override
	public void onBackPressed() {
		// finish runs before the default back handling, which would also close this activity.
		finish();
	    super.onBackPressed();
	}
	private void crearTab(){
		
		tHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup is required because this TabHost is looked up by id rather than supplied by a
		// TabActivity, and tabs cannot be added before it is called.
		tHost.setup();
			
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() { 
			public void onTabChanged(String tabId) { 
				
	            android.support.v4.app.FragmentManager fm =   getSupportFragmentManager();
	            
	            tab_mensajes mensajesFragment = (tab_mensajes)fm.findFragmentByTag(getString(R.string.tab_mensajes_id));
	            tab_eventos eventosFragment = (tab_eventos)fm.findFragmentByTag(getString(R.string.tab_eventos_id));
	            tab_tramites tramitesFragment = (tab_tramites)fm.findFragmentByTag(getString(R.string.tab_tramites_id));
	            android.support.v4.app.FragmentTransaction ft =  fm.beginTransaction();

	            // Every tab fragment that exists is detached first, so only the selected one is
	            // attached once the transaction commits.
	            if(mensajesFragment != null)
	                ft.detach(mensajesFragment);

	            if(eventosFragment != null)
	                ft.detach(eventosFragment);

	            if(tramitesFragment != null)
	                ft.detach(tramitesFragment);

	            // Tab ids are compared without regard to case against the string resources. An id
	            // that matches none leaves all fragments detached.
	            if(tabId.equalsIgnoreCase(getString(R.string.tab_mensajes_id))){
	                if(mensajesFragment == null){
	                    // On the first visit a new fragment is added under its tag. Later switches
	                    // find it by that tag and reattach it instead of creating another.
	                    ft.add(R.id.realtabcontent, new tab_mensajes(), getString(R.string.tab_mensajes_id));
	                }else{
	                    ft.attach(mensajesFragment);                        
	                }
	            } else if(tabId.equalsIgnoreCase(getString(R.string.tab_eventos_id))){
	                if(eventosFragment == null){
	                    ft.add(R.id.realtabcontent, new tab_eventos(), getString(R.string.tab_eventos_id));
	                }else{
	                    ft.attach(eventosFragment);                        
	                }
	                
	            } else if(tabId.equalsIgnoreCase(getString(R.string.tab_tramites_id))){
	                if(tramitesFragment == null){
	                    ft.add(R.id.realtabcontent, new tab_tramites(), getString(R.string.tab_tramites_id));   
	                }else{
	                    ft.attach(tramitesFragment);                        
	                }      
	            }
	            
	            
	            ft.commit();
			}
		};  
		
	   // The listener is set before addTab so that the first added tab, which TabHost makes
	   // current, also gets its fragment created.
	   tHost.setOnTabChangedListener(tabChangeListener);
	   	  
	   // The order of the addTab calls fixes the tab order: events, messages, trámites.
	   TabHost.TabSpec tSpec_Evento = tHost.newTabSpec(getString(R.string.tab_eventos_id)); 
	   tSpec_Evento.setIndicator(createTabView(getApplicationContext(), getResources().getString(R.string.tab_eventos_id)));
	   tSpec_Evento.setContent(new TabContent(getBaseContext()));
	   tHost.addTab(tSpec_Evento);
	   
	   TabHost.TabSpec tSpec_Mensaje = tHost.newTabSpec(getString(R.string.tab_mensajes_id));
	   tSpec_Mensaje.setIndicator(createTabView(getApplicationContext(), getResources().getString(R.string.tab_mensajes_id)));
	   tSpec_Mensaje.setContent(new TabContent(getBaseContext()));
	   tHost.addTab(tSpec_Mensaje);
	   
	   TabHost.TabSpec tSpec_Tramites = tHost.newTabSpec(getString(R.string.tab_tramites_id));
	   tSpec_Tramites.setIndicator(createTabView(getApplicationContext(), getResources().getString(R.string.tab_tramites_id)));
	   tSpec_Tramites.setContent(new TabContent(getBaseContext()));
	   tHost.addTab(tSpec_Tramites);
	}

	/**
	 * Inflates tab_base and picks a background drawable by comparing text with the three tab id
	 * strings. Text that matches none keeps the layout's default background.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_base, null);
		
		if(text.equals(context.getResources().getString(R.string.tab_eventos_id))) 
			view.setBackgroundResource(R.drawable.dw_tabeventos);
		if(text.equals(context.getResources().getString(R.string.tab_mensajes_id))) 
			view.setBackgroundResource(R.drawable.dw_tabmensaje);
		if(text.equals(context.getResources().getString(R.string.tab_tramites_id)))
			view.setBackgroundResource(R.drawable.dw_tab_tramites);
		
		return view;
	}
	
	

	
	
	@Override
	protected void onResume() {		
		super.onResume();
	}

}
