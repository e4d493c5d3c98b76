/*
 * Robolectric tests of the procedures tab and its screens, run against ws, whose stored records
 * the tests read and change while the app runs. Each test enters with a user, then either reads
 * rows of the tab's ListView through fila or walks from the tab's add button to the selection list
 * and on to the form through abrirFormulario. Each press of Actualizar or of the send button is
 * followed by esperar before anything is checked, either through ultimoAviso, the last notice
 * shown, or through what ws and the local objects hold.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.objetos.TramiteSolicitadoDetalle;
import com.obtatix.utilidades.Configuracion;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TramitesTest extends CampusTestBase {

    private tab_tramites abrirTramites(Main_Activity main) {
        seleccionarTab(main, 2);
        return (tab_tramites) tab(main, R.string.tab_tramites_id);
    }

    /**
     * Builds row i through the adapter's getView with no recycled view and reads the TextView with
     * the given id, so it checks what the adapter would draw rather than what is on screen; a
     * missing id gives a NullPointerException.
     */
    private static String fila(ListView lista, int i, int id) {
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void tramitesTabShowsStatusesAndActualizarBringsAChangedOne() throws Exception {
        tab_tramites tab = abrirTramites(entrar("A00000001", "secreto123"));
        ListView lista = tab.getListView();
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Constancia de estudios", fila(lista, 0, R.id.item_lblTitulo));
        assertEquals("Solicitud en proceso", fila(lista, 0, R.id.item_lblEstatus));
        assertEquals("Solicitud finalizada", fila(lista, 1, R.id.item_lblEstatus));
        View barra = lista.getAdapter().getView(0, null, lista).findViewById(R.id.item_barra);
        // The row's colour bar follows its status, and the in-process row is painted #ffd800.
        assertEquals(Color.parseColor("#ffd800"), ((ColorDrawable) barra.getBackground()).getColor());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.btnAgregarTramite).getVisibility());
        String fechaTrasEntrar = Configuracion.getTramitesUpdate(app);
        // Stamps use yyyyMMddHHmmss, fixed width with the largest unit first, so comparing them as
        // text orders them in time; being above 19000101000000 means that entering already stored
        // a real update time.
        assertTrue(fechaTrasEntrar.compareTo("19000101000000") > 0);

        // The stamp only has one-second resolution, so waiting a second keeps the next stamp from
        // equalling fechaTrasEntrar and lets the strict check at the end hold.
        Thread.sleep(1000);
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        // cambio is taken in UTC before the status changes, so a refresh that saw the change must
        // store a stamp no earlier than it; the check is >= because both can fall in the same
        // second.
        String cambio = formato.format(System.currentTimeMillis());
        // Request 1, shown in row 0, moves to status 3, which the row must show as Solicitud
        // cancelada after Actualizar.
        ws.cambiarEstatus(1, 3);
        pulsar(tab.getView(), R.id.btnActualizar);
        esperar();
        assertEquals("Tramites actualizado", ultimoAviso());
        lista = tab.getListView();
        assertEquals("Solicitud cancelada", fila(lista, 0, R.id.item_lblEstatus));
        assertTrue(Configuracion.getTramitesUpdate(app).compareTo(cambio) >= 0);
        assertTrue(Configuracion.getTramitesUpdate(app).compareTo(fechaTrasEntrar) > 0);
    }

    @Test
    public void notValidatedUserSeesTheNotValidatedImageAndNoAddButton() {
        tab_tramites tab = abrirTramites(entrar("A00000002", "clave4567"));
        // A user who is not validated gets no add button, and the list's empty view is an
        // ImageView whose drawable Robolectric records as created from destinatarionovalidado.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.btnAgregarTramite).getVisibility());
        ImageView vacio = (ImageView) tab.getView().findViewById(android.R.id.empty);
        assertEquals(R.drawable.destinatarionovalidado, shadowOf(vacio.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, vacio.getVisibility());
    }

    /** Opens the selection from the tab's add button and the form of the procedure at that row. */
    private TramiteFormulario_Activity abrirFormulario(Main_Activity main, int fila) {
        tab_tramites tab = abrirTramites(main);
        pulsar(tab.getView(), R.id.btnAgregarTramite);
        TramiteSeleccion_Activity seleccion = siguiente(main, TramiteSeleccion_Activity.class);
        ListView catalogo = (ListView) seleccion.findViewById(R.id.list);
        // The catalogue must hold three procedures: row 0 is the text, number, date and list form,
        // row 1 the one the refusal test edits, and row 2 the information-only one.
        assertEquals(3, catalogo.getAdapter().getCount());
        shadowOf(catalogo).performItemClick(fila);
        return siguiente(seleccion, TramiteFormulario_Activity.class);
    }

    @Test
    public void aCompleteFormIsSentStoredAndShownWithItsAnswers() throws Exception {
        Main_Activity main = entrar("A00000001", "secreto123");
        TramiteFormulario_Activity form = abrirFormulario(main, 0);
        ViewGroup campos = (ViewGroup) form.findViewById(R.id.ContenedorTramite);
        // A label and an input per requisito: text, number, date, list.
        assertEquals(8, campos.getChildCount());
        EditText motivo = (EditText) campos.getChildAt(1);
        EditText copias = (EditText) campos.getChildAt(3);
        assertEquals(InputType.TYPE_CLASS_NUMBER, copias.getInputType());
        ((DatePicker) campos.getChildAt(5)).updateDate(2026, 4, 20);
        Spinner turno = (Spinner) campos.getChildAt(7);
        // Index 0 of the list is the Seleccione placeholder, which counts as no answer, so sending
        // with it still chosen is refused with the turno notice below.
        assertEquals("Seleccione", turno.getAdapter().getItem(0));

        motivo.setText("Beca");
        copias.setText("3");
        pulsar(form, R.id.actionButton_AeptarRegistro);
        esperar();
        assertEquals("El campo turno no puede estar vacio.", ultimoAviso());
        // A refused form neither starts another screen nor reaches ws; 4 is the id the next stored
        // request receives.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(ws.buscar("solicitudes", "tramiteSolicitadoID", 4));

        turno.setSelection(2);
        pulsar(form, R.id.actionButton_AeptarRegistro);
        esperar();
        JSONObject enviada = ws.buscar("solicitudes", "tramiteSolicitadoID", 4);
        assertEquals(1, enviada.getInt("tramiteID"));
        JSONArray respuestas = enviada.getJSONArray("respuestas");
        assertEquals("Beca", respuestas.getJSONObject(0).getString("respuesta"));
        assertEquals("3", respuestas.getJSONObject(1).getString("respuesta"));
        // DatePicker months start at 0, so updateDate(2026, 4, 20) is sent as 2026-5-20, without
        // zero padding; answers go out in requisito order.
        assertEquals("2026-5-20", respuestas.getJSONObject(2).getString("respuesta"));
        assertEquals("Vespertino", respuestas.getJSONObject(3).getString("respuesta"));

        // After a successful send the form starts a new Main_Activity whose tab lists the new
        // request next to the earlier two, and its four answers are stored as detail rows under id
        // 4.
        Main_Activity otra = siguiente(form, Main_Activity.class);
        ListView lista = abrirTramites(otra).getListView();
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals(4, TramiteSolicitadoDetalle.consultarTramitesSolicitadosDetalle(4, app).size());
        // The new request's row is found by id instead of by position; the loop keeps the last
        // match and leaves -1 if none matches.
        int nueva = -1;
        for (int i = 0; i < 3; i++) {
            nueva = ((TramiteSolicitado) lista.getAdapter().getItem(i)).tramiteSolicitadoID == 4 ? i : nueva;
        }
        assertEquals("Nueva solicitud", fila(lista, nueva, R.id.item_lblEstatus));

        shadowOf(lista).performItemClick(nueva);
        ActivityDetalleTramite detalle = siguiente(otra, ActivityDetalleTramite.class);
        assertEquals("Constancia de estudios", ((TextView) detalle.findViewById(R.id.lbl_AsuntoTramite)).getText().toString());
        assertEquals("Se entrega en ventanilla en tres días hábiles.", ((TextView) detalle.findViewById(R.id.lbl_informacion)).getText().toString());
        // Each requisito's label, ending in ": ", goes in one container and the answers, in the
        // same order, in the other.
        assertArrayEquals(new String[] {"Motivo: ", "Copias: ", "Fecha de entrega: ", "Turno: "}, textos(detalle, R.id.ContenedorTramite));
        assertArrayEquals(new String[] {"Beca", "3", "2026-5-20", "Vespertino"}, textos(detalle, R.id.ContenedorRespuestasTramite));

        // Opened with only the id extra and not from the list, the detail still finds request 4.
        detalle = abrir(ActivityDetalleTramite.class, new android.content.Intent(app, ActivityDetalleTramite.class).putExtra("id", 4));
        assertEquals("Constancia de estudios", ((TextView) detalle.findViewById(R.id.lbl_AsuntoTramite)).getText().toString());
    }

    /**
     * Collects the text of every child of the container in order; a child that is not a TextView
     * makes the cast throw.
     */
    private static String[] textos(ActivityDetalleTramite detalle, int contenedor) {
        ViewGroup grupo = (ViewGroup) detalle.findViewById(contenedor);
        String[] textos = new String[grupo.getChildCount()];
        for (int i = 0; i < textos.length; i++) {
            textos[i] = ((TextView) grupo.getChildAt(i)).getText().toString();
        }
        return textos;
    }

    @Test
    public void aRequisitoOfAnotherTypeKeepsTheFormInStepAndARefusedRequestIsReported() throws Exception {
        // The test edits the record that ws.buscar returns and relies on the server seeing those
        // edits: an optional requisito of type 5 with no options is put ahead of the procedure's
        // own.
        JSONObject credencial = ws.buscar("tramites", "tramiteID", 2);
        JSONArray requisitos = new JSONArray().put(new JSONObject().put("tramiteRequisitoID", 7).put("tramiteID", 2)
                .put("nombre", "Archivo").put("tipoRequisitoID", 5).put("obligatorio", false).put("opciones", ""));
        for (int i = 0; i < credencial.getJSONArray("requisitos").length(); i++) {
            requisitos.put(credencial.getJSONArray("requisitos").get(i));
        }
        credencial.put("requisitos", requisitos);
        TramiteFormulario_Activity form = abrirFormulario(entrar("A00000001", "secreto123"), 1);
        ViewGroup campos = (ViewGroup) form.findViewById(R.id.ContenedorTramite);
        ((Spinner) campos.getChildAt(2)).setSelection(1);

        // Withdrawn on the server meanwhile: the request is refused.
        credencial.put("tramiteID", 20);
        pulsar(form, R.id.actionButton_AeptarRegistro);
        esperar();
        // The refusal shows the retry notice, stores nothing and leaves the form open, so the same
        // form can be sent again once the id is restored.
        assertEquals("No se pudo solicitar el trámite, intente nuevamente.", ultimoAviso());
        assertNull(ws.buscar("solicitudes", "tramiteSolicitadoID", 4));

        credencial.put("tramiteID", 2);
        pulsar(form, R.id.actionButton_AeptarRegistro);
        esperar();
        JSONArray respuestas = ws.buscar("solicitudes", "tramiteSolicitadoID", 4).getJSONArray("respuestas");
        // Three answers are sent in requisito order, the added one first, so answer 1 belongs to
        // the first original requisito.
        assertEquals(3, respuestas.length());
        assertEquals("Extravío", respuestas.getJSONObject(1).getString("respuesta"));
    }

    @Test
    public void informationOnlyProcedureShowsNoInputsOrSendButton() {
        // Row 2 has information but no fields, so its text is shown while the field container and
        // the send button's container are hidden.
        TramiteFormulario_Activity form = abrirFormulario(entrar("A00000001", "secreto123"), 2);
        assertEquals("Consulte las fechas en la página del campus.", ((TextView) form.findViewById(R.id.lblInformacionTramite)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.ContenedorTramite).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.actionbutton_actionbar_container).getVisibility());
    }
}
