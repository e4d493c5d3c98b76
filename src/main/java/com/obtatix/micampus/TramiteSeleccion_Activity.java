/*
 * Shows the catalogue of procedures the user can pick from, and opens TramiteFormulario_Activity
 * with the tapped one. onCreate registers a local broadcast receiver and then calls updateLista,
 * which the first time also starts Tramite.DescargarTramites. Each later broadcast on
 * AppConstants.ObserverTramiteName calls updateLista again, which re-reads Tramite.getTramites and
 * installs a new adapter. The validador field is shared by both paths, so each activity instance
 * starts the download once. The receiver stays registered from onCreate until onDestroy.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obtatix.objetos.Tramite;
import com.obtatix.utilidades.AppConstants;

import java.util.ArrayList;

public class TramiteSeleccion_Activity extends Activity {

    private ListView oListView;
    private ArrayList<Tramite> lstTramite;
    private TramiteArrayAdapter adapter;
    private Tramite oTramite;
    /**
     * False until updateLista has started the first download. After that, any call to updateLista
     * only re-reads stored data.
     */
    private boolean validador = false;

    private BroadcastReceiver mTramitesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // updateLista already builds and sets a fresh adapter, so the notify that follows acts
            // on that new adapter.
            updateLista(validador);
            adapter.notifyDataSetChanged();}
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tramite_seleccion_);

        oListView = (ListView) findViewById(R.id.list);

        ImageButton btnRegresar = (ImageButton) findViewById(R.id.btn_Regresar);
        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent oIntent = new Intent(TramiteSeleccion_Activity.this, Main_Activity.class);
                // With CLEAR_TOP, if Main_Activity is already in this task, the activities above
                // it are closed, this screen included, and the stack does not grow.
                oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(oIntent);
            }
        });


        //aqui agregamos el observable
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mTramitesReceiver, new IntentFilter(AppConstants.ObserverTramiteName));

        // validador is still false here, so this call starts the download and then shows what is
        // stored at this moment.
        updateLista(validador);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mTramitesReceiver);
        super.onDestroy();
    }

    /**
     * If bal is false, starts the download and flips validador. It then reads the list and
     * rebuilds the adapter and click listener, so each call replaces both.
     */
    private void updateLista(Boolean bal){
        if(!bal){
            Tramite.DescargarTramites(this);
            validador = true;
        }

        try {
            lstTramite = Tramite.getTramites(getApplicationContext());
        }catch (Exception ex){
            // An empty list keeps the adapter non-null, so the receiver's notifyDataSetChanged and
            // the click listener still work after a failed read.
            lstTramite = new ArrayList<Tramite>();
            Toast toast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        adapter = new TramiteArrayAdapter(getApplicationContext(),lstTramite);
        oListView.setAdapter(adapter);

        oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), TramiteFormulario_Activity.class);
                // position indexes lstTramite, the same list handed to the adapter, so rows and
                // items line up. The Tramite is passed under the key "tramite".
                intent.putExtra("tramite", lstTramite.get(position));
                startActivity(intent);
            }
        });

    }


}
