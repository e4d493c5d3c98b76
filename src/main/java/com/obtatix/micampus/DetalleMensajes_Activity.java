/*
 * Shows one message in full. onCreate loads the message from a serialized intent extra or by id
 * from local storage, marks it read with status 3, starts a sync, fills the subject, sender, date,
 * body and colour bar, and wires the back, delete, sender and two link controls. Each link calls
 * cargarArchivo, which loads a URL into a WebView inside a fixed-size dialog, and a long press on
 * that WebView offers to save the URL through dialogoGuardarImagen. Saving runs in the inner
 * AsyncTask, which writes into an ImagenesTec folder on external storage and, when it finishes,
 * makes the shared webView field visible.
 */
package com.obtatix.micampus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatix.objetos.Mensajes;
import com.obtatix.objetos.SyncManager;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DetalleMensajes_Activity extends Activity {
	/**
	 * The message on screen; the delete confirmation acts on this object rather than on the local
	 * variable used in onCreate.
	 */
	protected Mensajes mensajeActual;

	/**
	 * Fixed targets for the two link labels, assigned in onCreate; they are not taken from the
	 * message.
	 */
	String url1;
	String url2;
	/**
	 * Holds the most recently created instance, assigned in onCreate; nothing in this class resets
	 * it.
	 */
	public  static Activity detallemensage;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_mensajes);
        detallemensage = this;
         url1="https://docs.google.com/viewer?url=http://www.education.gov.yk.ca/pdf/pdf-test.pdf";
         url2="http://imagenes.example/s400/imagen-ejemplo.jpg";

		  Bundle bundle = getIntent().getExtras();
	      int nId;
	      
	      Mensajes mensaje = new Mensajes();
	      
	      // An id of -1, which is also the default when the extra is absent, selects the
	      // serialized "mensaje" extra; any other id is looked up with Mensajes.getMensajes, and
	      // if that throws, the trace is printed and mensaje stays the empty object created above.
	      nId = bundle.getInt("id", -1);
	      if(nId == -1){
	    	 mensaje = (Mensajes)bundle.getSerializable("mensaje");
	      }else{
	    	  try {
				mensaje = Mensajes.getMensajes(nId, getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
	      }
	    mensajeActual = mensaje;
	    
	    // Marcar el mensaje como leido
	    mensaje.cambiarStatusBD(getApplicationContext(), 3);
	    
	    SyncManager.Sincronizador(getApplicationContext());
	    
        final TextView lblDescargarArchivo = (TextView)findViewById(R.id.lblLinkArchivo);
        final TextView lblDescargarArchivo2 = (TextView)findViewById(R.id.lblLinkArchivo2);
        
        //Cargar el Asunto del mensaje
        TextView lblAsunto = (TextView)findViewById(R.id.lbl_AsuntoMensaje);
        lblAsunto.setText(mensaje.getAsunto());
        
        //Cargar el remitente del mensaje
        TextView lblRemitente = (TextView)findViewById(R.id.lbl_RemitenteMensaje);
        lblRemitente.setText(mensaje.getRemitente());  
        // Kept for the sender click listener, which builds a mailto URI from it.
        email = mensaje.getRemitente();
        
        //Cargar la fecha del menaje
        TextView lblFecha = (TextView)findViewById(R.id.lbl_FechaMensage);              
        lblFecha.setText(Utilidades.getFormatDate(mensaje.getFecha()));
        
        //Cargar el contenido del mensaje
        TextView lblContenido = (TextView)findViewById(R.id.lblContenidoMensage);
        lblContenido.setText(mensaje.getContenido());
        
        ImageButton btnEliminar = (ImageButton)findViewById(R.id.actionButton_EliminarMensaje);
        
        //Cargar el color de la barra
        View item_barra = findViewById(R.id.item_barra);
        
        // A blank or whitespace-only colour falls back to #CC0000; anything else is trimmed and
        // given to Color.parseColor, so " #336699 " becomes "#336699", and a string it cannot
        // parse throws IllegalArgumentException.
        String color= (mensaje.getColor().trim().equals("")) ? "#CC0000" : mensaje.getColor().trim();
       
        item_barra.setBackgroundColor(Color.parseColor(color));
        
        // Raises the shared reload flag for messages; the events fragment in this document
        // consumes its own cargarEventos flag the same way in onResume.
        Configuracion.cargarMensajes = true;
		
		
		ImageButton btnRegresar = (ImageButton) findViewById(R.id.btn_Regresar);
		btnRegresar.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View view) {
		    	// CLEAR_TOP returns to an existing Main_Activity in the task and finishes the
		    	// activities above it, this one included, instead of stacking a new copy.
		    	Intent oIntent = new Intent(DetalleMensajes_Activity.this, Main_Activity.class);	    	
		    	oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(oIntent);	    	
			}
		});
		
		
		btnEliminar.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(DetalleMensajes_Activity.this)
			    .setTitle("Corfirmacion para Eliminar Mensaje")
			    .setMessage("\u00bfEsta realmente seguro de que desea eliminar este mensaje?")
			    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	// A return of 1 counts as deleted and leads back to the main screen; any
			        	// other value leaves this screen open and shows an error toast.
			        	int iRespuesta = mensajeActual.EliminarMensaje(DetalleMensajes_Activity.this);
			        	
			        	
			        	if(iRespuesta == 1){			        		
			        		Intent oIntent = new Intent(DetalleMensajes_Activity.this, Main_Activity.class);	    	
			    	    	oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	    	startActivity(oIntent);
			        	}else{ 			
			        		Toast T = Toast.makeText(getApplicationContext(), "Error eliminando Mensaje. Intente de nuevo", Toast.LENGTH_SHORT);
			        		T.show();
			        	}	
			        }
			    	})
			    .setNegativeButton("No", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            // Nothing to do
			        }
			     }).show();
				
			}
		});
		
		lblRemitente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email;
				// the address is the email field copied from the sender in onCreate.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
	                    "mailto",email, null));
				
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});
		
		// Both labels open the same viewer dialog; only the URL passed to cargarArchivo differs.
		lblDescargarArchivo.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void onClick(View v) {
				
				cargarArchivo(url1);			
			}
		});
		
		lblDescargarArchivo2.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void onClick(View v) {
				
				cargarArchivo(url2);			
			}
		});
		   
	}
	
	  @Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
          // Acts only on WebViews: for an image or an image link, the image URL from getExtra is
          // shown in a long toast, and a null hit result or any other target does nothing.
          if (v instanceof WebView) {
               WebView.HitTestResult result = ((WebView) v).getHitTestResult();
               if (null == result)
               {
                    return;
               }
               int type = result.getType();
               if (type == WebView.HitTestResult.IMAGE_TYPE
                         || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
               {
                    // Mostrar la URL de la imagen
                    String imageUrl = result.getExtra();              
                  
                   Toast.makeText(this, imageUrl, Toast.LENGTH_LONG).show();

               }
          }
     }
	  
     /**
      * Shared with myAsyncTask.onPostExecute, which makes it visible; each cargarArchivo call
      * replaces it, so a task that finishes later acts on the WebView of the latest dialog.
      */
     WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public void cargarArchivo(final String URL)
	{		
		LayoutInflater  li =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View vReferencia=li.inflate(R.layout.dialogo_mensajes, null);
		
		webView = (WebView)vReferencia.findViewById(R.id.webView1);
			
		// All four settings are applied before loadUrl so the first load already uses JavaScript,
		// file access, zoom controls and a wide viewport.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);	
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(URL);		
		// A long press offers to save the same URL that was loaded; returning false leaves the
		// event unconsumed, so other long-press handling, such as a context menu, can still run.
		webView.setOnLongClickListener( new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				dialogoGuardarImagen(URL);
			
				return false;
			}
		});
		// The name ends in .pdf, so doInBackground downloads nothing: the task only shows its
		// progress dialog, then onPostExecute dismisses it and makes webView visible without a
		// toast.
		myAsyncTask myWebFetch = new myAsyncTask("asdad.pdf");
	      myWebFetch.execute();
		
		Dialog settingsDialog = new Dialog(this);
		settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The dialog content gets a fixed size of 600 by 800 pixels regardless of screen size.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(600,800);
		settingsDialog.setContentView(vReferencia, layoutParams);
		
		settingsDialog.getWindow().setGravity(Gravity.CENTER);
		settingsDialog.show();  
	}
	
	/**
	 * This task downloads url into ImagenesTec on external storage unless url ends in ".pdf". A
	 * progress dialog stays up from onPreExecute until onPostExecute. Errors are logged, flagged in
	 * error and shown instead of the saved-image toast.
	 */
	class myAsyncTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Built in the field initializer, so each task instance owns its own progress dialog tied
		 * to the activity.
		 */
		public ProgressDialog dialog = new ProgressDialog(DetalleMensajes_Activity.this);
		String url;
		/**
		 * Stays false unless doInBackground catches an exception; onPostExecute reads it on the UI
		 * thread after the background work ends.
		 */
		boolean error;
		
		public myAsyncTask(String url){
			dialog.setMessage("Guardando Imagen...");
		    dialog.setCancelable(true);
		    dialog.setIndeterminate(true);
		    this.url=url;
		    }
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
            dialog.dismiss();			
            webView.setVisibility(View.VISIBLE);
            // URLs ending in .pdf were never downloaded, so neither the saved nor the failed toast
            // is shown for them.
            if(!url.endsWith(".pdf")){
            Toast T = Toast.makeText(getApplicationContext(), error ? "No se pudo guardar la imagen" : "Imagen guardada en la carpeta ImagenesTec", Toast.LENGTH_SHORT);
    		T.show();
            }
		}
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    dialog.show();            
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				 String urlLink = url;
		          if(!urlLink.endsWith(".pdf")){
		        	 
		        	  URL u = new URL(urlLink);
		      		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		      										
		      		c.setRequestMethod("GET");
		      		c.setDoOutput(false);
		      		c.connect() ;
		      		            
		      		String filename;
		  			File SDCardRoot = Environment.getExternalStorageDirectory();
		  			// File is used only to take the last path segment: for a URL ending in
		  			// /fotos/foto.png, getName gives "foto.png", the extension is cut to "foto",
		  			// and the output is ImagenesTec/foto.jpg whatever the real type; pos > 0 keeps
		  			// a name like ".png" whole, giving ".png.jpg".
		  			File name = new File(urlLink);
		  			
		  			filename = name.getName(); 
		  	
		  			int pos = filename.lastIndexOf(".");
		  			if (pos > 0) {
		  			    filename = filename.substring(0, pos);
		  			}
		  			
		  			File file = new File(SDCardRoot, "ImagenesTec/"+ filename + ".jpg" );
		  			// Creates ImagenesTec and any missing parents; an existing file with the same
		  			// name is overwritten when FileOutputStream opens it.
		  			file.getParentFile().mkdirs();
		  			
		  			InputStream inputStream = c.getInputStream();
		  			// Opened after the response, so a failed request leaves no empty file behind.
		  			FileOutputStream fileOutput = new FileOutputStream(file);
		  			
		  			byte[] buffer = new byte[1024];
		  			int bufferLength = 0;
		  		
		  			// read returns -1 at the end of the stream, which ends the loop; each chunk of
		  			// up to 1024 bytes is written with its exact length.
		  			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
		  				fileOutput.write(buffer, 0, bufferLength);
		  			}				
		  			
		  			fileOutput.close();			
		  			inputStream.close();
		  			c.disconnect();
		          }       	
			}catch(MalformedURLException e){
				 e.printStackTrace();
				 error = true;
			}		
			catch(IOException e){				
				  e.printStackTrace();
				  error = true;
			}		
			return null;
		}
	}
	
	/**
	 * Shows a one-item list; choosing it starts a new myAsyncTask for URLImagen, which downloads
	 * the URL unless it ends in .pdf.
	 */
	private void dialogoGuardarImagen(final String URLImagen) {
		final String [] respuesta = {"Guardar Imagen"};        
		AlertDialog.Builder notificacion = new AlertDialog.Builder(this);
		notificacion.setTitle("Imagen");
		 
		notificacion.setItems(respuesta, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int posicion) {
					Log.i("Dialogos", "Opción elegida: " + respuesta[posicion]);					
		              myAsyncTask myWebFetch = new myAsyncTask(URLImagen);
		              myWebFetch.execute();			              
				}
		});
		
		notificacion.show();
	}
	

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detalle_mensajes_, menu);
		return true;
	}
    String email;

}
