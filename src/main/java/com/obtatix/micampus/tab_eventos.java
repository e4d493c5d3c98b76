/*
 * Hosts the events section as a two-page ViewPager, with the calendar on page 0 and the list on
 * page 1. Two image buttons act as a toggle for it. A button click moves the pager, and the
 * page-change listener applies the same pressed state and drawables when the user swipes, so
 * buttons and page stay in step either way. A refresh button downloads events with a progress
 * dialog, stores them, and restarts Main_Activity so every tab is rebuilt from the stored data.
 */
package com.obtatix.micampus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.objetos.Eventos;
import com.obtatix.utilidades.Utilidades;

import org.json.JSONObject;

/**
 * Eventos tab dentro del tab de eventos
 */
public class tab_eventos extends Fragment {

    /**
     * Assigned after the button listeners are created. Those listeners only read it on click, by
     * which time onCreateView has returned and the field is set.
     */
    ViewPager mViewPager;
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_eventos, container, false);

        final ImageButton btnCalendario = (ImageButton) rootView.findViewById(R.id.CalendarButton);
        final ImageButton btnEventoLista = (ImageButton) rootView.findViewById(R.id.EventoLista);

        // The pager opens on page 0, so the calendar button starts pressed to match.
        btnCalendario.setPressed(true);
        btnCalendario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A page change also fires onPageSelected, which applies the same state. The
                // explicit calls here cover a click on the button that is already selected.
                mViewPager.setCurrentItem(0);
                btnCalendario.setPressed(true);
                btnEventoLista.setPressed(false);

                btnCalendario.setBackgroundResource(R.drawable.btn_calendario_down);
                btnEventoLista.setBackgroundResource(R.drawable.btn_listar_eventos_up);
            }
        });
        btnEventoLista.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);

                btnCalendario.setPressed(false);
                btnEventoLista.setPressed(true);

                btnCalendario.setBackgroundResource(R.drawable.btn_calendario_up);
                btnEventoLista.setBackgroundResource(R.drawable.btn_listar_eventos_down);
            }
        });

        ImageButton btnActualizar = (ImageButton) rootView.findViewById(R.id.btnActualizar);
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The download gets the value from Eventos.getMaxID for stored events. The
                // listener receives the raw response text.
                Eventos.DescargarEventosConDialog(Eventos.getMaxID(getActivity().getApplicationContext()), getActivity(), new AsyncTaskWebRequest.onPostExecuteListener() {
                    @Override
                    public void onPostExecute(String results, Boolean errores) {
                        JSONObject oJson = null;
                        try {
                            // The errores flag is not read. A response that fails JSON parsing,
                            // insertion or the restart falls into the catch and shows the failure
                            // alert.
                            oJson = new JSONObject(results);
                            Eventos.InsertarBD(oJson,getActivity().getApplicationContext());
                            // Finishing and relaunching Main_Activity rebuilds the tabs, so they
                            // show the newly inserted events.
                            getActivity().finish();
                            Intent restart = new Intent(getActivity(), Main_Activity.class);
                            startActivity(restart);
                            Utilidades.showAlert("Eventos actualizados", getActivity().getApplicationContext());
                        } catch (Exception ex) {
                            Utilidades.showAlert("No se pudieron actualizar los eventos.", getActivity().getApplicationContext());
                        }
                    }
                });
            }
        });

        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager.getAdapter().notifyDataSetChanged();

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the list page.
                if (position == 0) {
                    btnCalendario.setPressed(true);
                    btnEventoLista.setPressed(false);

                    btnCalendario.setBackgroundResource(R.drawable.btn_calendario_down);
                    btnEventoLista.setBackgroundResource(R.drawable.btn_listar_eventos_up);
                } else {
                    btnCalendario.setPressed(false);
                    btnEventoLista.setPressed(true);

                    btnCalendario.setBackgroundResource(R.drawable.btn_calendario_up);
                    btnEventoLista.setBackgroundResource(R.drawable.btn_listar_eventos_down);
                }
            }
        });


        return rootView;
    }
}
