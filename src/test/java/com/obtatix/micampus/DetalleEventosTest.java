/*
 * Tests the event detail screen reached from a logged-in user's events list. It covers the fields
 * and map, the answer dialog, deletion, and the sync that reports local changes to the stub
 * service. abrirDetalle logs in once per test, reusing main; each later call reselects tab 0 and
 * clicks a list row. Server records are looked up with ws.buscar by their eventoEnviadoID after
 * esperar has run the requests.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obtatix.objetos.Eventos;
import com.obtatix.objetos.SyncManager;
import com.obtatix.utilidades.Utilidades;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetalleEventosTest extends CampusTestBase {

    /**
     * Null at the start of each test, since JUnit makes a new instance per test method; it is
     * filled by the first abrirDetalle or by the test itself.
     */
    private Main_Activity main;

    /** Opens the detail of the event at that row of the events list. */
    private DetalleEventos_Activity abrirDetalle(int fila) {
        if (main == null) {
            main = entrar("A00000001", "secreto123");
        }
        seleccionarTab(main, 0);
        // Rows follow the list's order, not the ids: the first test's checks show that row 2 opens
        // id 1, row 0 opens id 2 and row 1 opens id 4.
        shadowOf(EventosTest.listaEventos(main)).performItemClick(fila);
        return siguiente(main, DetalleEventos_Activity.class);
    }

    private static String texto(DetalleEventos_Activity detalle, int id) {
        return ((TextView) detalle.findViewById(id)).getText().toString();
    }

    /**
     * opcion is the index in the answer list, and the server record then holds opcion + 1 as
     * respuestaID, e.g. option 0 gives 1.
     */
    private void responder(DetalleEventos_Activity detalle, int opcion) {
        pulsar(detalle, R.id.actionButton_RespuestaEvento);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
        esperar();
    }

    @Test
    public void detailShowsTheEventWithItsMapAndAnswersAreStoredAndSynced() throws Exception {
        DetalleEventos_Activity feria = abrirDetalle(2);
        Eventos evento = Eventos.getEventos(1, app);
        assertEquals("Feria de ciencias", texto(feria, R.id.lbl_TituloEvento));
        assertEquals("Auditorio", texto(feria, R.id.lbl_LugarEvento));
        // The detail prints the date in the stored format, so the expected text comes from the
        // same formatter.
        assertEquals(Utilidades.getFormatDate(evento.getFechaEvento()), texto(feria, R.id.lbl_FechaEvento));
        assertEquals("Presenta tu proyecto.", texto(feria, R.id.lbl_ContenidoEvento));
        // The bar takes the event's color.
        assertEquals(Color.parseColor("#2266AA"), ((ColorDrawable) feria.findViewById(R.id.item_barra).getBackground()).getColor());
        assertEquals(View.VISIBLE, feria.findViewById(R.id.rlvMapa).getVisibility());
        GoogleMap mapa = ((SupportMapFragment) feria.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The marker carries the event's coordinates and name, and the camera is centered on it at
        // zoom 16.
        assertEquals(19.4326, mapa.markers.get(0).position.latitude, 1e-9);
        assertEquals(-99.1332, mapa.markers.get(0).position.longitude, 1e-9);
        assertEquals("Feria de ciencias", mapa.markers.get(0).title);
        assertEquals(16f, mapa.camera.position.zoom, 0f);
        assertEquals(-99.1332, mapa.camera.position.target.longitude, 1e-9);

        // Option 0 shows the "Asistiré" toast and reaches the server as respuestaID 1.
        responder(feria, 0);
        assertEquals("Asistiré", ultimoAviso());
        assertEquals(1, ws.buscar("eventos", "eventoEnviadoID", 1).getInt("respuestaID"));

        DetalleEventos_Activity junta = abrirDetalle(0);
        // This event shows no map section, and its bar has its own color.
        assertEquals(View.GONE, junta.findViewById(R.id.rlvMapa).getVisibility());
        assertEquals(Color.parseColor("#CC0000"), ((ColorDrawable) junta.findViewById(R.id.item_barra).getBackground()).getColor());
        responder(junta, 1);
        assertEquals(2, ws.buscar("eventos", "eventoEnviadoID", 2).getInt("respuestaID"));
        responder(abrirDetalle(1), 2);
        assertEquals(3, ws.buscar("eventos", "eventoEnviadoID", 4).getInt("respuestaID"));
    }

    @Test
    public void deletedEventLeavesTheList() {
        DetalleEventos_Activity detalle = abrirDetalle(1);
        // Deleting asks for confirmation; confirmar presses its positive button, after which the
        // detail returns to a Main_Activity.
        pulsar(detalle, R.id.actionButton_EliminarEvento);
        confirmar();
        Main_Activity otra = siguiente(detalle, Main_Activity.class);
        seleccionarTab(otra, 0);
        ListView lista = EventosTest.listaEventos(otra);
        // Rows 0 to 2 existed, so three rows became two, and the deleted row's name is no longer
        // among them.
        assertEquals(2, lista.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertFalse("Torneo deportivo".equals(((Eventos) lista.getAdapter().getItem(i)).getNombreEvento()));
        }
    }

    @Test
    public void syncReportsEveryLocalStatusAndAnswerToTheServer() throws Exception {
        main = entrar("A00000001", "secreto123");
        // Each line makes one kind of local change: status 3 on id 4, deleting id 2, an answer of
        // 3 on id 1, and deleting message 1.
        Eventos.getEventos(4, app).cambiarStatusBD(app, 3);
        Eventos.getEventos(2, app).EliminarEvento(app);
        Eventos.getEventos(1, app).InsertarRespuestaBD(app, 1, 3);
        com.obtatix.objetos.Mensajes.getMensajes(1, app).EliminarMensaje(app);
        // One sync must report all of these changes; esperar runs its requests.
        SyncManager.Sincronizador(app);
        esperar();

        JSONObject feria = ws.buscar("eventos", "eventoEnviadoID", 1);
        assertTrue(feria.optBoolean("recibido"));
        // Answering does not mark id 1 as read, so fechaLeido stays null while the answer still
        // arrives.
        assertTrue(feria.isNull("fechaLeido"));
        assertEquals(3, feria.getInt("respuestaID"));
        // Only the status change sets fechaLeido.
        assertFalse(ws.buscar("eventos", "eventoEnviadoID", 4).isNull("fechaLeido"));
        assertTrue(ws.buscar("eventos", "eventoEnviadoID", 2).optBoolean("eliminado"));
        assertFalse(ws.buscar("eventos", "eventoEnviadoID", 4).optBoolean("eliminado"));
        assertTrue(ws.buscar("mensajes", "mensajeEnviadoID", 1).optBoolean("eliminado"));
        assertFalse(ws.buscar("mensajes", "mensajeEnviadoID", 2).optBoolean("eliminado"));
        // Another user's records are left alone.
        assertFalse(ws.buscar("eventos", "eventoEnviadoID", 3).optBoolean("recibido"));
    }
}
