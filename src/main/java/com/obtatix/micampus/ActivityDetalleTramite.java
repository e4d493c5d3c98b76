/*
 * Shows one requested procedure, taking either an ID from the intent extras to load the record or
 * a serialized record passed directly. It then loads that request's answered requirements and the
 * procedure's general information. After starting a sync, it fills the title, information and date
 * labels. For each answer it adds a bold requirement-name label to one column and the answer text
 * to a parallel column. A back button returns to Main_Activity.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatix.objetos.SyncManager;
import com.obtatix.objetos.Tramite;
import com.obtatix.objetos.TramiteRequisito;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.objetos.TramiteSolicitadoDetalle;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;

public class ActivityDetalleTramite extends Activity {

    protected TramiteSolicitado tramiteActual;
    ArrayList<TramiteSolicitadoDetalle> lstTramiteDetalle;
    Tramite otramite;
    /**
     * Holds the requirement looked up for the answer currently being drawn in the loop.
     */
    TramiteRequisito otramiteRequisito;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_tramite);
        Bundle bundle = getIntent().getExtras();
        TramiteSolicitado tramite = new TramiteSolicitado();
        // -1 marks a missing "id" extra. In that case the whole TramiteSolicitado is read as a
        // Serializable under "tramite"; any other value, say 7, is loaded from the database by
        // that ID.
        int nId = bundle.getInt("id", -1);
        if (nId == -1) {
            tramite = (TramiteSolicitado) bundle.getSerializable("tramite");
        }
        else {
            try {
                // If the lookup throws, the empty TramiteSolicitado created above is kept.
                tramite = TramiteSolicitado.getTramitesSolicitados(nId, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tramiteActual = tramite;

        try
        {
            // The answers are selected by the request's own tramiteSolicitadoID, while the lookup
            // below uses its tramiteID to reach the procedure's information.
            lstTramiteDetalle = TramiteSolicitadoDetalle.consultarTramitesSolicitadosDetalle(tramite.tramiteSolicitadoID, getApplicationContext());
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try
        {
            otramite = Tramite.consultarTramite(tramite.tramiteID, getApplicationContext());
        }
        catch (Exception e){
            e.printStackTrace();
        }


        SyncManager.Sincronizador(getApplicationContext());
        final TextView lblAsunto = (TextView) findViewById(R.id.lbl_AsuntoTramite);
        lblAsunto.setText(tramite.nombreTramite);

        final TextView lblinformacion = (TextView) findViewById(R.id.lbl_informacion);
        lblinformacion.setText(otramite.informacion);

        final TextView lblFecha = (TextView) findViewById(R.id.lbl_FechaTramite);
        lblFecha.setText(Utilidades.getFormatDate(tramite.fecha));

        /************************Crear la respuesta de los cada uno de los detalles de los tramites***************************/

        LinearLayout oContenedor = (LinearLayout) findViewById(R.id.ContenedorTramite);
        // Names and answers go into separate containers in the same order, so row i of one column
        // matches row i of the other only by position.
        LinearLayout oContenedorRespuestas = (LinearLayout) findViewById(R.id.ContenedorRespuestasTramite);

        //Crear y añadir un TextView con el nombre de cada requisito y otro con su respuesta

        for(int i = 0; i < lstTramiteDetalle.size(); i++ ){
            TramiteSolicitadoDetalle oTramiteDetalle = lstTramiteDetalle.get(i) ;
            //Recuperar el tramiterequisito de la base de datos
            try
            {
                otramiteRequisito = TramiteRequisito.consultarTramiteRequisito(oTramiteDetalle.tramiteRequisitoID, getApplicationContext());
            }
            catch (Exception e){
                e.printStackTrace();
            }

            TextView oTextView = new TextView(getApplicationContext());
            oTextView.setText(otramiteRequisito.nombre+": ");
            // Black is set explicitly because views built on the application context may not pick
            // up the activity's theme colors.
            oTextView.setTextColor(getResources().getColor(android.R.color.black));

            oTextView.setTypeface(Typeface.DEFAULT_BOLD);

            // Padding is in pixels and setTextSize is in scaled pixels; both views get the same
            // 12-pixel top padding and size 16 so the two columns stay spaced alike.
            oTextView.setPadding(0, 12, 0, 0);
            oTextView.setTextSize(16);

            TextView Respuestas = new  TextView(getApplicationContext());
            Respuestas.setText(oTramiteDetalle.respuesta);
            Respuestas.setTextColor(getResources().getColor(android.R.color.black));
            Respuestas.setTextSize(16);
            Respuestas.setPadding(0, 12, 0, 0);

            oContenedor.addView(oTextView);
            oContenedorRespuestas.addView(Respuestas);
        }

        final ImageButton btnRegresar = (ImageButton) findViewById(R.id.btn_Regresar);
        btnRegresar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Launch the Main Activity
                Intent oIntent = new Intent(ActivityDetalleTramite.this, Main_Activity.class);
                // Clear the activities above Main_Activity
                oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // With NEW_TASK, CLEAR_TOP brings back an existing Main_Activity in the task and
                // finishes this screen along with any others above it.
                ActivityDetalleTramite.this.startActivity(oIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_detalle_tramite, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

}
