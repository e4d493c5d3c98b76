/*
 * Lists the user's requested procedures (TramiteSolicitado) and opens ActivityDetalleTramite for a
 * tapped row. updateGrid(true) first calls TramiteSolicitado.ActualizarEstatus and then reads
 * stored data, while updateGrid(false) only re-reads. The true form runs when the activity is
 * created and after a manual refresh; the false form runs on each ObserverTramiteSolicitadoName
 * broadcast, between onCreateView and onDestroyView. If the user's estatus id is not 1, the screen
 * shows a different empty-state image and hides the button that opens TramiteSeleccion_Activity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tramites solicitados tab
 */
public class tab_tramites extends ListFragment {

    private ArrayList<TramiteSolicitado> lstTramitesSolicitados;
    private TramiteSolicitadoArrayAdapter adapter;

    private BroadcastReceiver mTramitesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // false skips ActualizarEstatus, so a broadcast only re-reads storage and swaps in a
            // new adapter before it is notified.
            updateGrid(false);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //aqui agregamos el observable
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mTramitesReceiver, new IntentFilter(AppConstants.ObserverTramiteSolicitadoName));


        View view = inflater.inflate(R.layout.tab_tramites, container, false);

        ImageButton btnAgregarTramite = (ImageButton) view.findViewById(R.id.btnAgregarTramite);

        // Only estatus id 1 keeps the add button. Any other value hides it, so its click listener
        // below can never fire.
        if (Configuracion.getUsuarioEstatusID(getActivity().getApplicationContext()) != 1) {
            // android.R.id.empty is the view ListFragment shows while the list has no rows. This
            // layout makes it an ImageView.
            ImageView img = (ImageView) view.findViewById(android.R.id.empty);
            img.setImageResource(R.drawable.destinatarionovalidado);
            btnAgregarTramite.setVisibility(View.GONE);
        }

        btnAgregarTramite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent oIntent = new Intent(getActivity(), TramiteSeleccion_Activity.class);
                startActivity(oIntent);
            }
        });

        ImageButton btnActualizar = (ImageButton) view.findViewById(R.id.btnActualizar);
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The download is made for the matricula stored in Configuracion. The listener
                // then parses and stores the response itself.
                TramiteSolicitado.DescargarTramitesSolicitadosConDialogo(getActivity(), Configuracion.getMatricula(getActivity()), new AsyncTaskWebRequest.onPostExecuteListener() {
                    @Override
                    public void onPostExecute(String results, Boolean errores) {
                        JSONObject oJson = null;
                        try {
                            oJson = new JSONObject(results);
                            TramiteSolicitado.InsertarBD(oJson, getActivity().getApplicationContext());
                            Utilidades.showAlert("Tramites actualizado", getActivity().getApplicationContext());
                        } catch (Exception ex) {
                            Utilidades.showAlert("No se pudieron actualizar los tramites.", getActivity().getApplicationContext());
                        }
                        // true also runs ActualizarEstatus. This runs even if the response failed.
                        updateGrid(true);
                    }
                });
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mTramitesReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        updateGrid(true);

    }

    /**
     * With descargar true, calls ActualizarEstatus before reading the stored requests. Either way,
     * it then installs a new adapter on the list.
     */
    private void updateGrid(Boolean descargar) {

        // The try covers both ActualizarEstatus and the read. A failure in either leaves an empty
        // list and shows a toast with the exception message.
        try {
            if (descargar) {
                TramiteSolicitado.ActualizarEstatus(getActivity());
            }

            lstTramitesSolicitados = TramiteSolicitado.getTramitesSolicitados(getActivity().getApplicationContext());
        } catch (Exception ex) {
            lstTramitesSolicitados = new ArrayList<TramiteSolicitado>();
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        adapter = new TramiteSolicitadoArrayAdapter(getActivity().getApplicationContext(), lstTramitesSolicitados);
        setListAdapter(adapter);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity().getApplicationContext(), ActivityDetalleTramite.class);
        // lstTramitesSolicitados backs the current adapter, so position picks the tapped request,
        // which is sent under the key "tramite".
        intent.putExtra("tramite", lstTramitesSolicitados.get(position));
        startActivity(intent);

    }

}
