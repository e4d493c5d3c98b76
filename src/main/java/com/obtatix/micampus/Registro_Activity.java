/*
 * Handles sign-up. Recipient types are read from the local database; when none are stored, they
 * are first downloaded, saved and read again. The types are then shown in a spinner. Picking a
 * type stores its ID in idSpiner and puts the first character of its formato into the ID field as
 * a fixed prefix. A key listener keeps that prefix and caps the field at nine characters. The
 * accept button runs registerServer, which checks the fields in order and, when all pass, posts
 * eight parameters and acts on the server's response code.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.objetos.DestinatarioTipo;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Registro_Activity extends Activity {

	private EditText txtNombre;
	private EditText txtApellido;
	private EditText txtApellidoMaterno;
	private EditText txtMatricula;
	private EditText txtContrasena;
	private EditText txtConfirmarContrasena;
	private EditText txtCorreo;
	private Spinner txtSoy;
	/**
	 * ID of the chosen recipient type, sent as prDestinatarioTipoID. It stays null if no type was
	 * ever loaded.
	 */
	String idSpiner;
	/**
	 * Prefix taken from the selected type's formato. It stays empty until a selection fires, and
	 * both the key listener and MATRICULA_PATTERN use it.
	 */
	String CaracterDestinatario="";
	ArrayList<DestinatarioTipo> lstDestinatarios;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registro);
		inicializarView();
	}

	/**
	 * Metodo que inicializa los recursos de la vista.
	 */
	private void inicializarView() {

		txtSoy = (Spinner) findViewById(R.id.spSoy);

		lstDestinatarios = null;

		try {
			lstDestinatarios = DestinatarioTipo
					.consultarTipoDestinatarios(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty local table means the types have not been downloaded yet. The download callback
		// stores them and fills the spinner; otherwise the spinner is filled at once from the
		// stored rows.
		if (lstDestinatarios.size() == 0) {
			DestinatarioTipo.DescargarTipoDestinatarioConDialogo(
					Registro_Activity.this,
					new AsyncTaskWebRequest.onPostExecuteListener() {

						@Override
						public void onPostExecute(String content, Boolean prError) {
							try {
								JSONObject oJson = new JSONObject(content);
								DestinatarioTipo.InsertarBD(oJson,
										getApplicationContext());
								lstDestinatarios = DestinatarioTipo
										.consultarTipoDestinatarios(getApplicationContext());
							} catch (Exception e) {
								Utilidades.showAlert("No se pudieron cargar los tipos de destinatario.", getApplicationContext());
							}
							// Runs even when parsing or storing fails, so the spinner is filled
							// with whatever list the field still holds.
							llenarSpiner();
						}
					});
		} else {
			llenarSpiner();
		}
		
		txtSoy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View view,
					int pos, long id) {
				
				
				// A fresh local list shadows the field on each selection. pos indexes it as if it
				// had the adapter's order, since both lists come from consultarTipoDestinatarios.
				ArrayList<DestinatarioTipo> lstDestinatarios = null;
				try {
					lstDestinatarios = DestinatarioTipo.consultarTipoDestinatarios(getApplicationContext());
				} catch (Exception e) {

					e.printStackTrace();
				}
				idSpiner = String.valueOf(lstDestinatarios.get(pos).destinatarioTipoID);
				
				//VALIDAR EL PRIMER CARACTER Y PONERLO INICIAL EN EL EDIT TEXT
				String Caracter = lstDestinatarios.get(pos).formato;
			    // Example: formato "A12345678" gives "A". The ID field is then reset to just that
			    // prefix, discarding anything typed under the previous type.
			    CaracterDestinatario = Caracter.substring(0, 1);
				
				txtMatricula.setText(CaracterDestinatario);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		
		txtMatricula = (EditText) findViewById(R.id.txt_Matricula);
		txtMatricula
		.setOnKeyListener(new View.OnKeyListener() {
			// Returning true consumes the key, so the EditText never applies it.
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean ValorID = false;
				String valor;
				EditText oEditText = (EditText) v;
				
				valor = oEditText.getText().toString();
				
				// With only the prefix left (length 1), the delete key is consumed, so the prefix
				// cannot be erased.
				if(keyCode == KeyEvent.KEYCODE_DEL) {
					
					// No se permite borrar el caracter inicial
					if(valor.length() == 1 ){
						ValorID = true;
					} else {
						ValorID = false;
					}
						
				} else {
					
					// If the field was emptied some other way, the prefix is put back before the
					// key is applied.
					if(valor.length() == 0 ){
						valor = CaracterDestinatario;
						oEditText.setText(valor);
						 
					}else if(valor.length() == 9 && event.isPrintingKey()){
						return true;
					}
					
					// Keeps the cursor after the prefix, so typed digits land behind it.
					oEditText.setSelection(oEditText.getText().length());
					ValorID = false;
				}
				return ValorID;
			}
		});

		ImageButton Registrar = (ImageButton) findViewById(R.id.actionButton_AeptarRegistro);
		Registrar.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registerServer();				
			}
		});
	}
	
	/**
	 * Metodo que llena el spinner con los datos de destinatario.
	 */
	private void llenarSpiner(){
		// The adapter holds the same list object as lstDestinatarios, not a copy.
		MyAdapter adapter = new MyAdapter(lstDestinatarios);
		txtSoy.setAdapter(adapter);
		
		// Defaults the ID to the first type, so a value exists before any selection event.
		if(lstDestinatarios.size() > 0){
			idSpiner = String.valueOf(lstDestinatarios.get(0).destinatarioTipoID);
		}
	}

	/**
	 * Metodo que registra al destinatario en el servidor.
	 */
	private void registerServer(){
		String URL = String.format("%s/destinatario.aspx?f=1",
				AppConstants.HostUrl);
		// The response listener is attached before validation, but the task only executes when
		// every check below passes.
		final AsyncTaskWebRequest oAsyncTask = new AsyncTaskWebRequest(
				Registro_Activity.this);

		oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequest.onPostExecuteListener() {

			@Override
			public void onPostExecute(String content, Boolean prError) {
				try {
					JSONObject Json = new JSONObject(content);

					// The server reports its outcome in codigoRespuesta. A missing key or non-JSON
					// content falls to the catch block's toast.
					int CodigoRespuesta = Json.getInt("codigoRespuesta");
						
					
					switch (CodigoRespuesta) {

					// Code 200 means the account was created and awaits validation. Login_Activity
					// is started with CLEAR_TOP and NEW_TASK, and this screen finishes.
					case 200:
						

						Utilidades
								.showAlert(
										"Su cuenta ha sido creada, está en espera de validación.",
										getApplicationContext());
						
						Intent oIntent = new Intent(Registro_Activity.this, Login_Activity.class);
						oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(oIntent);
						finish();
						
						break;

					// Code 501 reports that the ID or the email is already registered. Any other
					// code gets the generic server-error alert.
					case 501:
						
						Utilidades.showAlert("La matrícula y/o correo electrónico ya fueron registrados anteriormente.", getApplicationContext());
						
						break;

					default:
						
						Utilidades
								.showAlert(
										"Ocurrió un error en el servidor, intente nuevamente.",
										getApplicationContext());
						
						break;
					}

				} catch (Exception e) {
					
					Toast T = Toast.makeText(getApplicationContext(),
							"Registro no realizado favor de intentar nuevamente", Toast.LENGTH_SHORT);
					T.show();
				}
			}
		});
		
		// The fields are looked up again on each accept, so their current contents are read.
		txtNombre = (EditText) findViewById(R.id.nombre);
		txtApellido = (EditText) findViewById(R.id.txt_Apellido);
		txtApellidoMaterno = (EditText) findViewById(R.id.txt_ApellidoMaterno);
		txtMatricula = (EditText) findViewById(R.id.txt_Matricula);
		txtContrasena = (EditText) findViewById(R.id.txt_Contrasena);
		txtConfirmarContrasena = (EditText) findViewById(R.id.txt_ConfirmarContrasena);
		txtCorreo = (EditText) findViewById(R.id.txt_CorreoElectronico);
		txtSoy = (Spinner) findViewById(R.id.spSoy);

		
		
		// Patrón para validar el matricula
		final String MATRICULA_PATTERN = "^["+CaracterDestinatario+"]\\d{8}$";
		// Patrón para validar el email
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		
		
		
		// Checks run in this order, and only the first failure shows a toast. The length check
		// counts the untrimmed text, while the emptiness checks trim it first.
		if ( txtNombre.getText().toString().trim().equals("") ){
			Toast T = Toast.makeText(getApplicationContext(),
					"Proporcione un Nombre", Toast.LENGTH_SHORT);
			T.show();
		} else if (txtApellido.getText().toString().trim().equals("")) {
			Toast T = Toast.makeText(getApplicationContext(),
					"Proporcione un Apellido Paterno", Toast.LENGTH_SHORT);
			T.show();
		} else if (!txtMatricula.getText().toString().matches(MATRICULA_PATTERN)) {
			Toast T = Toast.makeText(getApplicationContext(),
					"El identificador no tiene el formato correcto", Toast.LENGTH_SHORT);
			T.show();
		} else if (txtContrasena.getText().toString().trim().equals("")) {
			Toast T = Toast.makeText(getApplicationContext(),
					"Proporcione una Contraseña", Toast.LENGTH_SHORT);
			T.show();
		} else if (txtContrasena.length() < 6) {
			Toast T = Toast.makeText(getApplicationContext(),
					"Su contraseña debe contener 6 caracteres minimo", Toast.LENGTH_SHORT);
			T.show();
		} else if (txtConfirmarContrasena.getText().toString().trim().equals("")) {
			Toast T = Toast.makeText(getApplicationContext(),
					"Confirme Contraseña", Toast.LENGTH_SHORT);
			T.show();
		}  
		  else if (!txtCorreo.getText().toString().trim().matches(EMAIL_PATTERN)) {
				Toast T = Toast.makeText(getApplicationContext(),
						"El correo no tiene el formato correcto", Toast.LENGTH_SHORT);
				T.show(); 
		} 
		  
		else if (txtConfirmarContrasena.getText().toString().trim()
				.equals(txtContrasena.getText().toString().trim())) {

			BasicNameValuePair par1 = new BasicNameValuePair("prNombre",
					txtNombre.getText().toString().trim());
			oAsyncTask.postParameters.add(par1);

			BasicNameValuePair par2 = new BasicNameValuePair(
					"prApellidoPaterno", txtApellido.getText().toString().trim());
			oAsyncTask.postParameters.add(par2);

			BasicNameValuePair par3 = new BasicNameValuePair(
					"prApellidoMaterno", txtApellidoMaterno.getText().toString().trim());
			oAsyncTask.postParameters.add(par3);

			BasicNameValuePair par4 = new BasicNameValuePair("prCorreoElectronico",
					txtCorreo.getText().toString().trim());
			oAsyncTask.postParameters.add(par4);

			BasicNameValuePair par5 = new BasicNameValuePair(
					"prContrsena", txtContrasena.getText().toString().trim());
			oAsyncTask.postParameters.add(par5);

			BasicNameValuePair par6 = new BasicNameValuePair("prMatricula",
					txtMatricula.getText().toString().trim());
			oAsyncTask.postParameters.add(par6);

			// Holds the value last set by llenarSpiner or by a spinner selection.
			BasicNameValuePair par7 = new BasicNameValuePair("prDestinatarioTipoID",
					idSpiner);
			oAsyncTask.postParameters.add(par7);

			BasicNameValuePair par8 = new BasicNameValuePair("prDispositivo",
					"Android");
			oAsyncTask.postParameters.add(par8);
			
			// Sends the collected parameters to destinatario.aspx?f=1. The result arrives in the
			// listener set above.
			oAsyncTask.execute(URL);
		} else {
			Toast T = Toast.makeText(getApplicationContext(),
					"Las Contraseñas no Coinsiden", Toast.LENGTH_SHORT);
			T.show();
		}
	}
	
	
	
//	SPINER PERSONALIZADO
	private class MyAdapter extends BaseAdapter implements SpinnerAdapter {

		/**
		 * Shares the activity's list, so positions here match lstDestinatarios.
		 */
		private final List<DestinatarioTipo> data;

		public MyAdapter(List<DestinatarioTipo> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as its ID.
			return i;
		}

		@Override
		public View getView(int position, View recycle, ViewGroup parent) {

			TextView text;
			// Reuses a recycled TextView when one is given, otherwise inflates a one-line item.
			// BaseAdapter's getDropDownView delegates here, so dropdown rows use the same black
			// text.
			if (recycle != null) {
				text = (TextView) recycle;
			} else {
				text = (TextView) getLayoutInflater().inflate(
						android.R.layout.simple_dropdown_item_1line, parent,
						false);
			}

			text.setTextColor(Color.BLACK);
			text.setText(data.get(position).nombre);

			return text;
		}

	}

}
