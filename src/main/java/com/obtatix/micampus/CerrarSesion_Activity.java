/*
 * Runs the account screen, which offers three actions: sign out, change the password and change
 * the email. Each change action builds an AlertDialog in code with three EditText fields, then
 * replaces the OK button's listener after show(), so input that fails a check keeps the dialog
 * open. Input that passes is posted to the host's destinatario.aspx through
 * AsyncTaskWebRequestSinDialog, together with the value from Configuracion.getMatricula. The
 * codigoRespuesta in the JSON reply picks the message shown, and only 200 dismisses the dialog.
 * Signing out clears local data through TramiteSolicitado and SyncManager, opens Login_Activity
 * and finishes both this activity and the one in Main_Activity.mainactivity.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequestSinDialog;
import com.obtatix.objetos.SyncManager;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CerrarSesion_Activity extends  Activity{
	
	/**
	 * Application context set at the start of onCreate; crearDialogoCorreo passes it to its web
	 * request, which works because that dialog can only be opened from a button wired after this
	 * is set.
	 */
	private Context context;
	
	/**
	 * Password dialog: checks are done locally in the OK handler, and only a 200 reply from the
	 * server closes the dialog.
	 */
	public void crearDialogoContraseña(){
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		// One LayoutParams instance is shared by all three fields, so changing these margins moves
		// every field.
		params.setMargins(20, 50, 50, 0);
		
		final EditText txtContrasenaActual= new EditText(this);
		txtContrasenaActual.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtContrasenaActual.setHint("Contraseña actual");
		txtContrasenaActual.setLayoutParams(params);
		final EditText txtNuevaContrasena= new EditText(this);
		txtNuevaContrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtNuevaContrasena.setHint("Contraseña nueva");
		txtNuevaContrasena.setLayoutParams(params);
		final EditText txtConfirmarContrasena= new EditText(this);
		txtConfirmarContrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtConfirmarContrasena.setHint("Confirmar contraseña");
		txtConfirmarContrasena.setLayoutParams(params);
		
		
		LinearLayout oView = new LinearLayout(getApplicationContext());
		oView.setOrientation(LinearLayout.VERTICAL);
		oView.addView(txtContrasenaActual);
		oView.addView(txtNuevaContrasena);
		oView.addView(txtConfirmarContrasena);
		
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Cambiar contraseña");
		alert.setView(oView);
		alert.setNegativeButton(android.R.string.cancel, null);
		// A null listener is passed because the builder's own handler would dismiss the dialog on
		// any click; the real handler is attached to the button after show().
		alert.setPositiveButton(android.R.string.ok,null);
		
		final AlertDialog oAlertDialog = alert.create();
		// Back and outside taps cannot close the dialog; only Cancel or a successful update can.
		oAlertDialog.setCancelable(false);
		oAlertDialog.show();
		// getButton only returns the button once the dialog has been shown, so this lookup must
		// stay after show().
		Button btnPositive= oAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
		btnPositive.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows its message. Blank or
				// whitespace-only text counts as empty.
				if((txtConfirmarContrasena.getText().toString().trim().length() == 0)||(txtContrasenaActual.getText().toString().trim().length() == 0)||(txtNuevaContrasena.getText().toString().trim().length()==0))
				{
					Utilidades.showAlert("Algunos datos no se han especificado.",getApplicationContext());
				}
				else if(txtNuevaContrasena.getText().toString().trim().length() < 8)
				{
					// The length is counted after trimming, so " abc1234 " has 7 characters and is
					// rejected.
					Utilidades.showAlert("La contraseña debe tener por lo menos 8 caracteres.",getApplicationContext());
				}
				else if(txtContrasenaActual.getText().toString().equals(txtNuevaContrasena.getText().toString()))
				{
					// This comparison and the next use the untrimmed text, while the values posted
					// below are trimmed.
					Utilidades.showAlert("La nueva contraseña debe ser diferente a la actual.",getApplicationContext());
				}
				else if(!txtNuevaContrasena.getText().toString().equals(txtConfirmarContrasena.getText().toString()))
				{
					Utilidades.showAlert("Las contraseñas no coinciden, intente nuevamente.",getApplicationContext());
				}
				else
				{
					// f=3 is the query used for the password change; the email dialog posts to the
					// same page with f=4.
					final String URL = String.format("%s/destinatario.aspx?f=3",AppConstants.HostUrl);
					AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(getApplicationContext());
					oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener(){
						@Override
						public void onPostExecute(String content, Boolean error){
							try {
								
								// A body that is not JSON, or one without codigoRespuesta, throws
								// into the catch below, which shows a toast and leaves the dialog
								// open.
								final JSONObject json = new JSONObject(content); 
								final int CodigoRespuesta = json.getInt("codigoRespuesta");
								// Only 200 dismisses the dialog. After 401, 500 or any other code
								// it stays open with its fields filled, so the user can retry.
								switch(CodigoRespuesta){
								case 200:
									Utilidades.showAlert("La contraseña fue actualizada correctamente.",getApplicationContext());
									oAlertDialog.dismiss();
									break;
								case 401: 
									Utilidades.showAlert("La contraseña actual es incorrecta.",getApplicationContext());
									break;
								case 500:
									Utilidades.showAlert("La matrícula es incorrecta.",getApplicationContext());
									break;
								default:
									Utilidades.showAlert("Ocurrió un error en el servidor, intente nuevamente.",getApplicationContext());
									break;	
								}
								
										
								
							} catch (Exception e) {
								Toast T = Toast.makeText	(getApplicationContext(), "Su contraseña no se ha cambiado intente de nuevo",Toast.LENGTH_SHORT);
								T.show();
								return;
							}
						}
						
					});
					// All three parameters must be added before execute() below, which starts the
					// request.
					oAsyncTask.postParameters.add(new BasicNameValuePair("prMatricula", Configuracion.getMatricula(getApplicationContext())));
					oAsyncTask.postParameters.add(new BasicNameValuePair("prContrasenaActual", txtContrasenaActual.getText().toString().trim()));
					oAsyncTask.postParameters.add(new BasicNameValuePair("prContrasena", txtNuevaContrasena.getText().toString().trim()));	
					oAsyncTask.execute(URL);
				}
				
				
			}
		});
		
	}
	
	/**
	 * Email dialog: built the same way as the password dialog, but it is not made non-cancelable,
	 * so Back closes it.
	 */
	public void crearDialogoCorreo(){
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		params.setMargins(20, 50, 50, 0);
		
		final EditText txtContrasena = new EditText(this);
		txtContrasena.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtContrasena.setHint("Contraseña actual");
		txtContrasena.setLayoutParams(params);
		
		final EditText txtCorreo = new EditText(this);
		txtCorreo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		txtCorreo.setHint("Correo nuevo");
		txtCorreo.setLayoutParams(params);
		
		final EditText txtConfirmarCorreo = new EditText(this);
		txtConfirmarCorreo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		txtConfirmarCorreo.setHint("Confirmar correo");
		txtConfirmarCorreo.setLayoutParams(params);
		
		LinearLayout oView= new LinearLayout(getApplicationContext());
		oView.setOrientation(LinearLayout.VERTICAL);
		oView.addView(txtContrasena);
		oView.addView(txtCorreo);
		oView.addView(txtConfirmarCorreo);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Cambiar correo");
		alert.setView(oView);
		alert.setNegativeButton(android.R.string.cancel,null);
		alert.setPositiveButton(android.R.string.ok,null);
		
		final AlertDialog oAlertDialog =alert.create();
		oAlertDialog.show();
		
		// As in the password dialog, replacing the button's listener after show() stops invalid
		// input from closing the dialog.
		Button btnPositive = oAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
		btnPositive.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
				if((txtConfirmarCorreo.getText().toString().trim().length()==0)||(txtContrasena.getText().toString().trim().length()==0)||(txtCorreo.getText().toString().trim().length()==0))
				{
					Utilidades.showAlert("Algunos datos no se han especificado.", getApplicationContext());
				}
				else if(!Pattern.matches(EMAIL_PATTERN, txtCorreo.getText().toString().trim()))
				{
					// The format check runs on the trimmed email, but the match check below
					// compares the untrimmed texts.
					Utilidades.showAlert("El correo no tiene el formato correcto.",  getApplicationContext());				
				}
				else if(!txtCorreo.getText().toString().equals(txtConfirmarCorreo.getText().toString()))
				{
					Utilidades.showAlert("El correo electronico no coincide, intentelo nuevamente.", getApplicationContext());	
				}
				else
				{
					final String URL = String.format("%s/destinatario.aspx?f=4",AppConstants.HostUrl);
					
					// Built with the context field rather than getApplicationContext(); both hold
					// the application context.
					AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(context);
					oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener(){
						@Override
						public void onPostExecute(String content, Boolean  error){
							final JSONObject json;
							try {
								json = new JSONObject(content);
								final int CodigoRespuesta = json.getInt("codigoRespuesta");
								
								switch(CodigoRespuesta){
								case 200:
									Utilidades.showAlert("La cuenta de correo fue actualizada correctamente.",getApplicationContext());
									oAlertDialog.dismiss();
									break;
								case 401:
									Utilidades.showAlert("La contraseña es incorrecta.", getApplicationContext());
									break;
								case 500:
									Utilidades.showAlert("La matrícula es incorrecta.", getApplicationContext());
									break;
								default:
									Utilidades.showAlert("Ocurrió un error en el servidor, intente nuevamente.", getApplicationContext());
									break;
								}
								
							} catch (Exception e) {
								Toast T = Toast.makeText
										(getApplicationContext(), "Su correo no se ha cambiado intente de nuevo",Toast.LENGTH_SHORT);
								T.show();
								return;
							}
							
						}
						
					});
					
					// The trimmed email is what gets sent, and the confirmation field is never
					// posted.
					oAsyncTask.postParameters.add(new BasicNameValuePair("prMatricula", Configuracion.getMatricula(getApplicationContext())));
					oAsyncTask.postParameters.add(new BasicNameValuePair("prContrasena",txtContrasena.getText().toString().trim()));	
					oAsyncTask.postParameters.add(new BasicNameValuePair("prCorreo", txtCorreo.getText().toString().trim()));			
					oAsyncTask.execute(URL);
				}
				
			}
		});
		
	}

	/**
	 * Wires the screen's four buttons: sign out, change password, change email and back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		
		setContentView(R.layout.activity_cerrarsesion);
		 Button Cerrarsesion = (Button) findViewById(R.id.btnCerrarSesion);
		 Cerrarsesion.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The local data is cleared only after the user confirms; Cancel does nothing.
				new AlertDialog.Builder(CerrarSesion_Activity.this)
			    .setTitle("Confirmación para cerrar sesión")
			    .setMessage("¿Está seguro que desea cerrar sesión?")
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			         TramiteSolicitado oTramite = new TramiteSolicitado();
			         // Both local stores are cleared before Login_Activity starts, so the next
			         // session begins with empty data.
			         oTramite.BorrarBD(getApplicationContext());
			         SyncManager.BorrarBD(getApplicationContext());
			         Intent oIntent = new Intent(CerrarSesion_Activity.this, Login_Activity.class); 
			         // CLEAR_TOP removes any activities above an existing Login_Activity in the
			         // task.
			         oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			           | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			         startActivity(oIntent);
			         overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			         finish();
			         // Also closes the main screen through Main_Activity's static field, so it
			         // does not stay under the login screen.
			         Main_Activity.mainactivity.finish();
			        }
			     })
			    .setNegativeButton(android.R.string.cancel, null).show();
				
			}
		 }); 
		 
		 Button CambiarContrasena = (Button) findViewById(R.id.btnCambiarContrasena);
		 CambiarContrasena.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				crearDialogoContraseña();
				
			}
			 
		 });
		 
		 Button CambiarCorreo = (Button) findViewById(R.id.btnCambiarCorreo);
		 CambiarCorreo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				crearDialogoCorreo();
				
			}
		 });
		 ImageButton btnRegresar =(ImageButton)findViewById(R.id.btn_Regresar);
		 btnRegresar.setOnClickListener(new View.OnClickListener() {

		 @Override
		 public void onClick(View view) {
		 // With CLEAR_TOP, if Main_Activity is already in the task, the activities above it, this
		 // one included, are cleared.
		 Intent oIntent = new Intent(CerrarSesion_Activity.this, Main_Activity.class);
		 oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		 | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(oIntent);
		 }
		 });
		 
	}
	
	
	
}
