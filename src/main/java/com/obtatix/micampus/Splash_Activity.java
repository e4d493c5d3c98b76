package com.obtatix.micampus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obtatix.utilidades.Configuracion;

/**
 * Shows the splash for SPLASH_DISPLAY_LENGTH. It then opens Login_Activity when no matricula is
 * stored, otherwise Main_Activity.
 */
public class Splash_Activity extends Activity {
	
	/**
	* Duración del Splash
	*/
	private static final long SPLASH_DISPLAY_LENGTH = 2000; // 2 segundos
	
	/**
	* Flag que indica si se ha detenido la activity de Splash.
	*/
	private boolean STOPPED = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		Handler handler = new Handler();
		handler.postDelayed(getRunnableStartApp(), SPLASH_DISPLAY_LENGTH);
	}
	
	/**
	 * Regrea un runnable para el inicio de la aplicación.
	 * 
	 * @return
	 */
	private Runnable getRunnableStartApp(){
		return new Runnable(){

			public void run() {
				
				// Back during the wait sets STOPPED, so the delayed runnable only finishes and
				// opens nothing.
				if(!STOPPED) {

					if(Configuracion.getMatricula(getApplicationContext()) == null) {
						startActivity(new Intent(Splash_Activity.this, Login_Activity.class));
					} else {
						startActivity(new Intent(Splash_Activity.this, Main_Activity.class));
					}
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				finish();
			}
		};
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.STOPPED = true;
	}
}
