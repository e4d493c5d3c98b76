/*
 * Drives the Eventos tab of Main_Activity through Robolectric. It checks page switching in the
 * tab's ViewPager, the newest-first order of the list page, the Actualizar refresh when it fails
 * and when it succeeds, and the month calendar with its per-day counts. The helpers turn a
 * logged-in Main_Activity into the tab view, the list page and the list's event names, so each
 * test starts from entrar. Events made on the fly come from eventoHoy and are handed to ws.enviar
 * before the step that loads them.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatix.objetos.Eventos;
import com.obtatix.utilidades.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class EventosTest extends CampusTestBase {

    /**
     * Tab index 0 is selected before the tag lookup, so the view returned belongs to the Eventos
     * tab that is currently shown.
     */
    private View tabEventos(Main_Activity main) {
        seleccionarTab(main, 0);
        return tab(main, R.string.tab_eventos_id).getView();
    }

    /**
     * Names are read in adapter order, so the array shows the order the list displays; each item
     * is cast to Eventos, so an adapter holding another type would throw ClassCastException.
     */
    private static String[] nombres(ListView lista) {
        String[] nombres = new String[lista.getAdapter().getCount()];
        for (int i = 0; i < nombres.length; i++) {
            nombres[i] = ((Eventos) lista.getAdapter().getItem(i)).getNombreEvento();
        }
        return nombres;
    }

    /**
     * Page index 1 of the Eventos pager is the list fragment, the same item the EventoLista button
     * moves the pager to.
     */
    static ListView listaEventos(Main_Activity main) {
        return ((EventosListaFragment) paginaEventos(main, 1)).getListView();
    }

    /**
     * The event is dated now in milliseconds, so it falls on today's calendar cell and is newer
     * than the events from login; only the name varies between calls.
     */
    private JSONObject eventoHoy(String nombre) throws Exception {
        return new JSONObject().put("matricula", "A00000001").put("nombreEvento", nombre).put("nombreLugar", "Biblioteca")
                .put("cupo", 10).put("fechaEvento", System.currentTimeMillis()).put("fechaLeido", JSONObject.NULL)
                .put("geolocalizacion", "").put("mensaje", "Lectura en voz alta.").put("remitente", "Biblioteca")
                .put("color", "#AA22AA").put("respuestaID", 0);
    }

    @Test
    public void eventsTabListsNewestFirstSwitchesPagesAndActualizarBringsNewOnes() throws Exception {
        Main_Activity main = entrar("A00000001", "secreto123");
        View tab = tabEventos(main);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
        // The pager starts on item 0, the calendar page; EventoLista moves it to item 1 and
        // CalendarButton back to 0.
        assertEquals(0, pager.getCurrentItem());
        pulsar(tab, R.id.EventoLista);
        assertEquals(1, pager.getCurrentItem());
        pulsar(tab, R.id.CalendarButton);
        assertEquals(0, pager.getCurrentItem());
        // These three names come from the account's login data and are expected newest first.
        assertArrayEquals(new String[] {"Junta de grupo", "Torneo deportivo", "Feria de ciencias"}, nombres(listaEventos(main)));

        // Eventos → Mensajes → Eventos builds the tab again; its pager still shows its pages.
        seleccionarTab(main, 1);
        // The view and pager are fetched again because the old references point to the view built
        // before the tab switch.
        tab = tabEventos(main);
        pager = (ViewPager) tab.findViewById(R.id.pager);
        assertTrue(paginaEventos(main, 0).getView().isShown());
        pulsar(tab, R.id.EventoLista);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(listaEventos(main).isShown());

        // Pointing HostUrl at a /caido path under the server address makes the refresh fail.
        // HostUrl is static and shared by later steps, so it is restored before the good refresh.
        AppConstants.HostUrl = ws.url() + "/caido";
        pulsar(tab, R.id.btnActualizar);
        esperar();
        assertEquals("No se pudieron actualizar los eventos.", ultimoAviso());
        AppConstants.HostUrl = ws.url();
        ws.enviar("eventos", eventoHoy("Club de lectura"));
        pulsar(tab, R.id.btnActualizar);
        esperar();
        assertEquals("Eventos actualizados", ultimoAviso());
        // A successful refresh starts a new Main_Activity, so the new event is read from that
        // activity after selecting its tab 0, not from the old list.
        Main_Activity otra = siguiente(main, Main_Activity.class);
        seleccionarTab(otra, 0);
        assertEquals("Club de lectura", nombres(listaEventos(otra))[0]);
    }

    @Test
    public void calendarMarksTheDaysWithEventsMovesByMonthAndOpensADay() throws Exception {
        // Two events dated now are added before login so that login loads them, and today's cell
        // should then count 2.
        ws.enviar("eventos", eventoHoy("Club de lectura"));
        ws.enviar("eventos", eventoHoy("Taller de poesía"));
        Main_Activity main = entrar("A00000001", "secreto123");
        tabEventos(main);
        View calendario = paginaEventos(main, 0).getView();
        TextView mes = (TextView) calendario.findViewById(R.id.currentMonth);
        GridView dias = (GridView) calendario.findViewById(R.id.calendar);
        Calendar hoy = Calendar.getInstance();
        // Cells are matched by a yyyy-MM-dd string in Locale.US, the form getItem returns for each
        // grid position. The month title is compared with Spanish "MMMM yyyy", meaning the month
        // name followed by the year.
        String diaDeHoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(hoy.getTime());
        assertEquals(new SimpleDateFormat("MMMM yyyy", new Locale("es")).format(hoy.getTime()), mes.getText().toString());

        // Each cell view is built with getView; cells with non-empty num_events_per_day text are
        // counted, and today's cell is kept for the click below. The count of 1 means no other day
        // of the shown month may carry events.
        View celda = null;
        int marcados = 0;
        for (int i = 0; i < dias.getAdapter().getCount(); i++) {
            View c = dias.getAdapter().getView(i, null, dias);
            String cuenta = ((TextView) c.findViewById(R.id.num_events_per_day)).getText().toString();
            marcados += cuenta.isEmpty() ? 0 : 1;
            if (diaDeHoy.equals(dias.getAdapter().getItem(i))) {
                celda = c;
                assertEquals("2", cuenta);
                assertEquals(String.valueOf(hoy.get(Calendar.DAY_OF_MONTH)), ((TextView) c.findViewById(R.id.calendar_day_casilla)).getText().toString());
            }
        }
        assertEquals(1, marcados);

        // Clicking today's cell opens DetalleFecha_Activity with that day's two events. Clicking
        // its first row opens the detail, whose place label holds Biblioteca from eventoHoy.
        pulsar(celda, R.id.calendar_day_casilla);
        DetalleFecha_Activity dia = siguiente(main, DetalleFecha_Activity.class);
        ListView lista = (ListView) dia.findViewById(R.id.list);
        assertEquals(2, lista.getAdapter().getCount());
        shadowOf(lista).performItemClick(0);
        DetalleEventos_Activity detalle = siguiente(dia, DetalleEventos_Activity.class);
        assertTrue(((TextView) detalle.findViewById(R.id.lbl_LugarEvento)).getText().toString().contains("Biblioteca"));

        // One prevMonth followed by two nextMonth presses leaves the calendar one month after the
        // current one. hoy is moved by -1 and then +2 to build each expected title.
        pulsar(calendario, R.id.prevMonth);
        hoy.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("MMMM yyyy", new Locale("es")).format(hoy.getTime()), mes.getText().toString());
        pulsar(calendario, R.id.nextMonth);
        pulsar(calendario, R.id.nextMonth);
        hoy.add(Calendar.MONTH, 2);
        assertEquals(new SimpleDateFormat("MMMM yyyy", new Locale("es")).format(hoy.getTime()), mes.getText().toString());
    }
}
