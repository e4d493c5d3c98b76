/*
 * Lists stored messages and opens DetalleMensajes_Activity for a tapped row. updateGrid is the
 * single reload path: it starts a silent message download, reads the stored messages, and installs
 * a new MensajesArrayAdapter. It runs when the activity is created, on resume while
 * Configuracion.cargarMensajes is set, after a manual refresh, and on each ObserverMensajeName
 * broadcast. The receiver is registered in onCreateView and removed in onDestroyView, so it only
 * updates a live view.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.objetos.Mensajes;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Mensajes tab
 */
public class tab_mensajes extends ListFragment {

    private ArrayList<Mensajes> lstMensajes;

    private MensajesArrayAdapter adapter;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // updateGrid replaces the adapter. The flag below must therefore be set afterwards, so
            // it lands on the adapter now on screen.
            updateGrid();
            // Only the broadcast path sets isNotification. Adapters built by other reloads keep
            // their default.
            adapter.isNotification = true;
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(AppConstants.ObserverMensajeName));

        View view = inflater.inflate(R.layout.tab_mensajes, container, false);

        ImageButton btnActualizar = (ImageButton) view.findViewById(R.id.btnActualizar);
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The manual refresh uses the variant with a dialog and handles the response
                // itself. The updateGrid path calls the silent DescargarMensajes.
                Mensajes.DescargarMensajesConDialog(Mensajes.getMaxID(getActivity().getApplicationContext()), getActivity(), new AsyncTaskWebRequest.onPostExecuteListener() {
                    @Override
                    public void onPostExecute(String results, Boolean errores) {
                        JSONObject oJson = null;
                        try {
                            // errores is not checked. A response that cannot be parsed or inserted
                            // ends in the failure alert.
                            oJson = new JSONObject(results);
                            Mensajes.InsertarBD(oJson, getActivity().getApplicationContext());
                            Utilidades.showAlert("Mensajes actualizado", getActivity().getApplicationContext());
                        } catch (Exception ex) {
                            Utilidades.showAlert("No se pudieron actualizar los mensajes.", getActivity().getApplicationContext());
                        }
                        // The reload runs even if the response failed, showing whatever is stored.
                        updateGrid();
                    }
                });
            }
        });


        return view;
    }


    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        updateGrid();

    }

    @Override
    public void onResume() {
        // Works as a one-shot flag: one resume reloads the list and clears it. Later resumes skip
        // the reload until the flag is set to true again.
        if(Configuracion.cargarMensajes){
            updateGrid();
            Configuracion.cargarMensajes = false;
        }
        super.onResume();
    }

    private void updateGrid() {
        // Starts a download before reading storage. The list built below reflects what is stored
        // at this moment.
        Mensajes.DescargarMensajes(Mensajes.getMaxID(getActivity().getApplicationContext()),getActivity().getApplicationContext() );

        try {
            lstMensajes = Mensajes.getMensajes(getActivity().getApplicationContext());
        } catch (Exception ex) {
            // If the read fails, an empty list keeps setListAdapter valid, and the toast shows the
            // exception message.
            lstMensajes = new ArrayList<Mensajes>();
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        adapter = new MensajesArrayAdapter(getActivity().getApplicationContext(), lstMensajes);
        setListAdapter(adapter);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity().getApplicationContext(), DetalleMensajes_Activity.class);
        // lstMensajes is the list backing the current adapter, so position selects the tapped
        // message.
        intent.putExtra("mensaje", lstMensajes.get(position));
        startActivity(intent);

    }

}
