/*
 * Shows one Tramite, received as the serializable extra "tramite", together with its requirement
 * form. onCreate loads the tramite's requirements, falling back to an empty list on failure.
 * cargarVista then adds a label and an input per requirement to ContenedorTramite, recording each
 * input in lstView. On accept, validarForm copies every input into its requirement's respuesta.
 * Only when it passes is the request sent, the requested-tramite details downloaded again for the
 * stored matricula, and Main_Activity started.
 */
package com.obtatix.micampus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtatix.objetos.Tramite;
import com.obtatix.objetos.TramiteRequisito;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.objetos.TramiteSolicitadoDetalle;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;
import java.util.Arrays;

public class TramiteFormulario_Activity extends Activity {

	private ArrayList<TramiteRequisito> lstTramiteRequisito;
	private ArrayList<View> lstView;
	private Tramite oTramite;
	
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tramite_formulario);
		
		oTramite = (Tramite)getIntent().getExtras().getSerializable("tramite");

		// Type 1 hides the accept button, the requirement container and its title, leaving only
		// the information text. The form is still built below, just not shown.
		if(oTramite.tramiteTipoID == 1) {
			LinearLayout oActionBarButton = (LinearLayout) findViewById(R.id.actionbutton_actionbar_container);
			LinearLayout oContenedorTramite = (LinearLayout) findViewById(R.id.ContenedorTramite);
			TextView lblTituloRequisito = (TextView) findViewById(R.id.lblTituloRequisito);
			
			oActionBarButton.setVisibility(View.GONE);
			oContenedorTramite.setVisibility(View.GONE);
			lblTituloRequisito.setVisibility(View.GONE);
		}

		try {
			lstTramiteRequisito = TramiteRequisito.getTramiteRequisitos(oTramite.tramiteID, getApplicationContext());			
		} catch (Exception e) {
			lstTramiteRequisito = new ArrayList<TramiteRequisito>();
		}

		// lstView must exist before cargarVista adds one view per requirement to it.
		lstView = new ArrayList<View>();
		cargarVista();
	}
	
	@SuppressLint("NewApi")
	private void cargarVista(){
		
		TextView oInformacionTextView = (TextView)findViewById(R.id.lblInformacionTramite);
		oInformacionTextView.setText(oTramite.informacion); 
		
		ImageButton btnRegresar = (ImageButton)findViewById(R.id.btn_Regresar);
		btnRegresar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent oIntent = new Intent(TramiteFormulario_Activity.this, Main_Activity.class);
				oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(oIntent);
			}
		});
		
		ImageButton oAceptarButton = (ImageButton)findViewById(R.id.actionButton_AeptarRegistro);
		oAceptarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(validarForm()) {
					// validarForm must run first: it writes each respuesta into
					// lstTramiteRequisito, the list SolicitarTramite receives.
					TramiteSolicitado.SolicitarTramite(oTramite.tramiteID, lstTramiteRequisito, getApplicationContext());
					TramiteSolicitadoDetalle.DescargarTramitesSolicitadosDetalle(getApplicationContext(), Configuracion.getMatricula(getApplicationContext()));
					Intent oIntent = new Intent(TramiteFormulario_Activity.this, Main_Activity.class);
					oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(oIntent);
				} 
			}
		});
		
		LinearLayout oContenedor = (LinearLayout)findViewById(R.id.ContenedorTramite);
			
		// Every requirement gets a label. Only types 1 to 4 also add an input to the container; any
		// other type puts its label in lstView, so lstView stays index-aligned.
		for(int i = 0 ; i < lstTramiteRequisito.size() ; i++) {
			TramiteRequisito oTramiteRequisito = lstTramiteRequisito.get(i);
			
			TextView oTextView = new TextView(getApplicationContext());
			oTextView.setText(oTramiteRequisito.nombre);
			oTextView.setTextColor(getResources().getColor(android.R.color.black));
			oContenedor.addView(oTextView);
			
			
			switch (oTramiteRequisito.tipoRequisitoID) {
				case 1://Texto		
					EditText oTextbox = new EditText(this);
					oTextbox.setBackgroundResource(android.R.drawable.edit_text);
					oTextbox.setInputType(InputType.TYPE_CLASS_TEXT);
					// The tag links the input back to its requirement.
					oTextbox.setTag(oTramiteRequisito);
					oContenedor.addView(oTextbox);
					lstView.add(oTextbox);
					break;
				case 2://Numérico		
					oTextbox = new EditText(this);
					oTextbox.setBackgroundResource(android.R.drawable.edit_text);
					oTextbox.setInputType(InputType.TYPE_CLASS_NUMBER);
					oTextbox.setTag(oTramiteRequisito);
					oContenedor.addView(oTextbox);
					lstView.add(oTextbox);
					break;
				case 3://Fecha
					DatePicker oDatePicker = new DatePicker(this);					
					oDatePicker.setCalendarViewShown(false);
					oDatePicker.setSpinnersShown(true);
					oDatePicker.setTag(oTramiteRequisito);
 					oContenedor.addView(oDatePicker);
 					lstView.add(oDatePicker);
					break;
				case 4://Opciones
					Spinner oSpinner = new Spinner(getApplicationContext());
					// Example: opciones "Sí,No" becomes ["Seleccione", "Sí", "No"]. Position 0 is
					// the placeholder that validarForm treats as no answer.
					ArrayList<String> oLista = new ArrayList<String>(Arrays.asList(oTramiteRequisito.opciones.split(",")));
					oLista.add(0, "Seleccione");
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					 android.R.layout.simple_spinner_item,
					 oLista);

					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					oSpinner.setAdapter(adapter);
					oSpinner.setTag(oTramiteRequisito);
					oContenedor.addView(oSpinner);
					lstView.add(oSpinner);
					break;
				default:
					lstView.add(oTextView);
					break;
			}
		}
	}

	
	private Boolean validarForm(){
		// lstView.get(i) relies on the index alignment built in cargarVista, and each cast matches
		// the view created for that type.
		for(int i = 0 ; i < lstTramiteRequisito.size() ; i++){
			TramiteRequisito oTramiteRequisito = lstTramiteRequisito.get(i);
			
			switch (lstTramiteRequisito.get(i).tipoRequisitoID) {
			case 1://Texto		
				EditText oTextbox = (EditText)lstView.get(i);
				oTramiteRequisito.respuesta = oTextbox.getText().toString();
				// Returns at the first required field left empty. Requirements before it already
				// have their respuesta written.
				if(oTramiteRequisito.respuesta.equalsIgnoreCase("") && oTramiteRequisito.obligatorio){
					Utilidades.showAlert("El campo " + oTramiteRequisito.nombre.toLowerCase() + " no puede estar vacio.", getApplicationContext());
					return false;
				}
				break;
				
			case 2://Numérico		
				oTextbox = (EditText)lstView.get(i);
				lstTramiteRequisito.get(i).respuesta = oTextbox.getText().toString();
				if(lstTramiteRequisito.get(i).respuesta.equals("") && lstTramiteRequisito.get(i).obligatorio){
					Utilidades.showAlert("El campo " + lstTramiteRequisito.get(i).nombre.toLowerCase() + " no puede estar vacio.", getApplicationContext());
					return false;
				}
				break;
			// A date always has a value, so this type never fails validation.
			case 3://Fecha
				DatePicker oDatePicker = (DatePicker)lstView.get(i);
				// DatePicker months are zero-based, hence the + 1. Nothing is zero-padded, so January 5 is
				// stored as Y-1-5.
				lstTramiteRequisito.get(i).respuesta = oDatePicker.getYear() + "-" + (oDatePicker.getMonth() + 1) + "-" + oDatePicker.getDayOfMonth();
				break;
			case 4://Opciones
				Spinner oSpinner = (Spinner) lstView.get(i);
				// An optional field left at position 0 ("Seleccione") is answered with an empty text.
				lstTramiteRequisito.get(i).respuesta = oSpinner.getSelectedItemPosition() == 0 ? "" : oSpinner.getSelectedItem().toString();
				
				if(oSpinner.getSelectedItemPosition() == 0 && lstTramiteRequisito.get(i).obligatorio){
					Utilidades.showAlert("El campo " + lstTramiteRequisito.get(i).nombre.toLowerCase() + " no puede estar vacio.", getApplicationContext());
					return false;
				}
				break;
			// Other types leave respuesta as loaded.
			default:
				break;
			}
		}
		
		return true;
	}
}
