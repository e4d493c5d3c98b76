/*
 * Signs a user in against the server and, on success, fills local storage before opening the main
 * screen. The login button reads both text fields and calls RealizarLogin, whose web-request
 * callback leads to LoginExitoso, then CargarEventosBD, then CargarMensajesBD. Each of these steps
 * is started only from the previous one's callback, so Main_Activity opens only after messages are
 * stored. UsuarioLogin carries the entered identifier across those callbacks. A separate dialog
 * posts an identifier to request password recovery.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.com.obtatix.db.AsyncTaskWebRequestSinDialog;
import com.obtatix.objetos.DestinatarioTipo;
import com.obtatix.objetos.Eventos;
import com.obtatix.objetos.Mensajes;
import com.obtatix.objetos.SyncManager;
import com.obtatix.objetos.Tramite;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.objetos.TramiteSolicitadoDetalle;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Stored recipient types are cleared and then requested again, so the list is refreshed
		// every time this screen is created.
		SyncManager.BorrarDestinatarioTipoBD(getApplicationContext());	
		DestinatarioTipo.DescargarTipoDestinatario(getApplicationContext());
		
	    Button oRegistrarUsuario = (Button) findViewById(R.id.btnRegistrarUsuario);
	    Button oIniciarSesion = (Button) findViewById(R.id.btnIniciarSesion);
	    
	    oIniciarSesion.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
	
				EditText txtUsuario = (EditText) findViewById(R.id.txtUsuario);
				EditText txtContrasena = (EditText) findViewById(R.id.txtContrasena);
				
				String Usuario = txtUsuario.getText().toString();
				String Password = txtContrasena.getText().toString();
				
				// Kept in a field because the asynchronous callbacks read it later for the
				// trámites, events and messages downloads.
				UsuarioLogin = Usuario;
				RealizarLogin(Usuario, Password);
			}
		});
	    
	    oRegistrarUsuario.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				
				Intent oIntent = new Intent(Login_Activity.this, Registro_Activity.class);
				oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Recipient types are requested once more just before the registration screen
				// opens.
				DestinatarioTipo.DescargarTipoDestinatario(getApplicationContext());
				startActivity(oIntent);
			}
		});
	    
	    Button CambiarContrasena = (Button)findViewById(R.id.btnRecuperarContrasena);
	    CambiarContrasena.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				crearDialogoContraseña();
			}
		});		
	}

	/**
	 * Identifier from the latest login attempt. It is set before RealizarLogin runs, so every step
	 * of the callback chain reads the same value.
	 */
	String UsuarioLogin;
	
	private void RealizarLogin(String Matricula, String Password) {
		
		// Uri.encode keeps reserved characters from breaking the query string; for example, a
		// value "a&b" is sent as "a%26b".
		String URL = String.format("%s/login.aspx?prMatricula=%s&prContraseña=%s&prToken=folio&prPlataforma=Android",
				AppConstants.HostUrl, Uri.encode(Matricula), Uri.encode(Password));
		
		AsyncTaskWebRequest oAsyncTask = new AsyncTaskWebRequest(
				this);
		oAsyncTask
				.setPostExecuteListener(new AsyncTaskWebRequest.onPostExecuteListener() {

					@Override
					public void onPostExecute(String content, Boolean prError) {
						try{
			                if(content != null){
			                    
			                    JSONObject oJson = new JSONObject(content);
			                    
			                    // Code 200 stores status 1 and code 4000 stores status 2, and both
			                    // count as success. Any other code leads to LoginErroneo, as does
			                    // a null body. A body without codigoRespuesta throws and ends in
			                    // the catch alert instead.
			                    if(oJson.getString("codigoRespuesta").equalsIgnoreCase("200")){
			                    	Configuracion.setUsuarioEstatusID(1,getApplicationContext());
			                    	LoginExitoso();
			                    }else if(oJson.getString("codigoRespuesta").equalsIgnoreCase("4000")){
			                    	Configuracion.setUsuarioEstatusID(2,getApplicationContext());
			                    	LoginExitoso();
			                    }
			                    else{
			                    	LoginErroneo();
			                    }
			                }else{
			                	LoginErroneo();
			                }

			            }catch(Exception e){
			            	Utilidades.showAlert("Error intente nuevamente", getApplicationContext());
			            }
					}					
				});
		 // The listener is attached before the connectivity check. When offline, no request is
		 // sent and only a toast is shown.
		 if (isOnline()) {
			 oAsyncTask.execute(new String[] { URL }); 
		 }else{
			 Toast T = Toast.makeText(getApplicationContext(), "Verifique su conexion a internet e intente de nuevo.", Toast.LENGTH_LONG);
			 T.show();
		 }		
	}
	
	private void LoginExitoso(){
		// Solo con estatus 1 se descargan los trámites.
		
		if(Configuracion.getUsuarioEstatusID(getApplicationContext()) == 1){
			Tramite.DescargarTramites(this);
			TramiteSolicitado.DescargarTramitesSolicitados(getApplicationContext(),UsuarioLogin);
			TramiteSolicitadoDetalle.DescargarTramitesSolicitadosDetalle(getApplicationContext(),UsuarioLogin);
		}
		
		// Runs for both statuses. It starts the events request, whose callback continues to
		// messages and then to the main screen.
		CargarEventosBD(UsuarioLogin);	
	}
	
	private void LoginErroneo(){
		Utilidades.showAlert("Usuario y/o contraseña erroneos.", getApplicationContext());
	}
	
	/**
	 * Second step of the login chain. It downloads the events for the identifier and stores them,
	 * and only after a successful store does it start CargarMensajesBD.
	 */
	private void CargarEventosBD(String Matricula) {

		String URL = String.format("%s/Eventos.aspx?f=1&prMatricula=%s",
				AppConstants.HostUrl, Uri.encode(Matricula));

		AsyncTaskWebRequest oAsyncTask = new AsyncTaskWebRequest(this);
		oAsyncTask
				.setPostExecuteListener(new AsyncTaskWebRequest.onPostExecuteListener() {

					@Override
					public void onPostExecute(String content, Boolean prError) {

						try {
							// A null or non-JSON body throws here and shows the events alert. The
							// chain then stops, so the main screen is not opened.
							JSONObject oJson = new JSONObject(content);
							Eventos.InsertarBD(oJson, getApplicationContext());
							CargarMensajesBD(UsuarioLogin);

						} catch (Exception e) {
							Utilidades.showAlert("Error al cargar los eventos.", getApplicationContext());
						}
					}
				});

		 
			oAsyncTask.execute(new String[] { URL });
		
	}
	
	/**
	 * Final step of the login chain. It stores the messages, saves the identifier through
	 * Configuracion and opens Main_Activity.
	 */
	private void CargarMensajesBD(final String Matricula) {

		String URL = String.format(
						"%s/Mensajes.aspx?f=1&prMatricula=%s&prUltimoMensaje=0",
						AppConstants.HostUrl, Uri.encode(Matricula));

		AsyncTaskWebRequest oAsyncTask = new AsyncTaskWebRequest(this);
		oAsyncTask
				.setPostExecuteListener(new AsyncTaskWebRequest.onPostExecuteListener() {

					@Override
					public void onPostExecute(String content, Boolean prError) {

						try {

							JSONObject oJson = new JSONObject(content);
							Mensajes.InsertarBD(oJson, getApplicationContext());
							// The identifier is saved only after the messages are stored, so if
							// this step throws, this call does not save it.
							Configuracion.setMatricula(Matricula, getApplicationContext());
							Intent oIntent = new Intent(Login_Activity.this, Main_Activity.class);
							oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(oIntent);						
							// Finishing removes the login screen, so going back from the main
							// screen does not return here.
							finish();
						}
						catch (Exception e) {
							Utilidades.showAlert("Error al cargar los mensajes.", getApplicationContext());
						}
					}
				});
		 
	    oAsyncTask.execute(new String[] { URL });
	}
	/**
	 * Builds a dialog holding one text field. OK posts the trimmed identifier as prMatricula
	 * through the request class without a progress dialog. Code 200 shows the email notice; any
	 * other code shows the server's Mensaje text, and a bad body shows the generic retry alert.
	 */
	public void crearDialogoContraseña() {
		
		AlertDialog.Builder alert 			= new AlertDialog.Builder(this);
		alert.setTitle("Recuperar contraseña");
		alert.setMessage("Escriba su identificador");
		final EditText matricula 	= new EditText(this);

		alert.setView(matricula);
	
		
		alert.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				String URL = String.format("%s/destinatario.aspx?f=2", AppConstants.HostUrl);
				
				AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(getApplicationContext());
				oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener() {
					
					@Override			
					public void onPostExecute(String content, Boolean prError) {
						try{
							JSONObject oJson = new JSONObject(content);
							if(oJson.getString("codigoRespuesta").equalsIgnoreCase("200")){
								Utilidades.showAlert("Su contraseña se ha mandado a su correo electrónico", getApplicationContext());
							}else{
								Utilidades.showAlert(oJson.getString("Mensaje"), getApplicationContext());
							}						
						}catch(Exception ex){
							Utilidades.showAlert("Error intente nuevamente", getApplicationContext());
						}
					}
				}); 
				// The parameter is added before execute so that it is part of the POST body.
				BasicNameValuePair pair = new BasicNameValuePair("prMatricula", matricula.getText().toString().trim());
				oAsyncTask.postParameters.add(pair);
			
				oAsyncTask.execute(new String[] { URL });				
			}
		});

		// A null listener means Cancel only dismisses the dialog.
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();				
	}
	/**
	 * Returns false when getActiveNetworkInfo gives null, which means there is no active network,
	 * or when the active network is not connected.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnected();
	}
}
