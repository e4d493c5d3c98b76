/*
 * Drives AgregarEvento_Activity against the stub web service. One test logs in, fills the form
 * through the real picker dialogs and saves. It then follows the event into the list, the calendar
 * and a later download. The other test checks the required-field messages and their order. Pickers
 * are driven by setting their value and pressing the positive button; esperar runs queued requests
 * between steps.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatix.objetos.Eventos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AgregarEventoTest extends CampusTestBase {

    /**
     * Reads a form field back as text, to check what a picker wrote.
     */
    private static String campo(AgregarEvento_Activity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * mes is zero-based, as in Calendar and DatePickerDialog; confirmar presses OK, which fires
     * the listener that writes the field.
     */
    private void elegirFecha(AgregarEvento_Activity form, int boton, int anio, int mes, int dia) {
        pulsar(form, boton);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(anio, mes, dia);
        confirmar();
    }

    private void elegirHora(AgregarEvento_Activity form, int boton, int hora, int minuto) {
        pulsar(form, boton);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hora, minuto);
        confirmar();
    }

    @Test
    public void newEventIsSavedAndShowsInTheListAndCalendarAndDownloadsStillArrive() throws Exception {
        Main_Activity main = entrar("A00000001", "secreto123");
        pulsar(main, R.id.actionButton_NuevoEvento);
        AgregarEvento_Activity form = siguiente(main, AgregarEvento_Activity.class);
        Calendar hoy = Calendar.getInstance();
        // Today's date is chosen for both the start and the end, so the end date equals the start
        // date.
        elegirFecha(form, R.id.btnFechaInicio, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        elegirHora(form, R.id.btnHoraInicio, 9, 5);
        elegirFecha(form, R.id.btnFechaFin, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        elegirHora(form, R.id.btnHoraFinalizacion, 11, 30);
        String diaDeHoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(hoy.getTime());
        // The picker's zero-based month must come out one higher in the text.
        assertEquals(diaDeHoy, campo(form, R.id.txt_FechadeInicio));
        assertEquals("09:05", campo(form, R.id.txt_HoraInicial));
        assertEquals("11:30", campo(form, R.id.txt_HoraFinal));
        escribir(form, R.id.txt_NombreEvento, "Estudiar para el examen");
        escribir(form, R.id.txt_Lugar, "Biblioteca");
        escribir(form, R.id.txt_Nota, "Capítulos 3 y 4");
        pulsar(form, R.id.actionButton_AeptarRegistro);

        // Id -1 shows the table held no id below zero before this save.
        Eventos propio = Eventos.getEventos(-1, app);
        assertEquals("Estudiar para el examen", propio.getNombreEvento());
        assertEquals(2, propio.getTipo());
        assertEquals(diaDeHoy + " 11:30:00", com.obtatix.utilidades.Utilidades.getFormatDate(propio.getFechaTermina()));
        // 4 is the highest downloaded id; the negative id leaves it unchanged, so later downloads
        // still ask from there.
        assertEquals(4, Eventos.getMaxID(app));

        // The save started a Main_Activity, which the test opens with that same intent.
        Main_Activity otra = siguiente(form, Main_Activity.class);
        seleccionarTab(otra, 0);
        ListView lista = EventosTest.listaEventos(otra);
        assertEquals("Estudiar para el examen", ((Eventos) lista.getAdapter().getItem(0)).getNombreEvento());
        GridView dias = (GridView) paginaEventos(otra, 0).getView().findViewById(R.id.calendar);
        int celda = 0;
        // Walks past the leading blank cells, whose items are null, to today's cell; calling
        // equals on the string side tolerates those nulls.
        while (!diaDeHoy.equals(dias.getAdapter().getItem(celda))) {
            celda++;
        }
        // Exactly one event is counted on today.
        assertEquals("1", ((TextView) dias.getAdapter().getView(celda, null, dias).findViewById(R.id.num_events_per_day)).getText().toString());

        // A new server-side event for the same user; downloading from getMaxID must still fetch
        // it, because the negative id did not raise the starting point.
        ws.enviar("eventos", new JSONObject().put("matricula", "A00000001").put("nombreEvento", "Examen").put("nombreLugar", "Aula 2")
                .put("cupo", 30).put("fechaEvento", 1769000000000L).put("fechaLeido", JSONObject.NULL).put("geolocalizacion", "")
                .put("mensaje", "Parcial.").put("remitente", "Docente").put("color", "#AA2222").put("respuestaID", 0));
        Eventos.DescargarEventos(Eventos.getMaxID(app), app);
        esperar();
        // 5 counts every stored event after the download, the personal one included.
        assertEquals(5, Eventos.getEventos(app).size());
    }

    @Test
    public void missingNameOrPlaceOrStartDateSavesNothing() throws Exception {
        // Opened directly without a login, so any stored event at the end could only come from a
        // save.
        AgregarEvento_Activity form = abrir(AgregarEvento_Activity.class, null);
        // Each press, made with one more field filled, reaches the next check, which proves the
        // order of the checks.
        pulsar(form, R.id.actionButton_AeptarRegistro);
        assertEquals("Proporcione el nombre del evento.", ultimoAviso());
        escribir(form, R.id.txt_NombreEvento, "Repaso");
        pulsar(form, R.id.actionButton_AeptarRegistro);
        assertEquals("Proporcione el lugar del evento.", ultimoAviso());
        escribir(form, R.id.txt_Lugar, "Casa");
        pulsar(form, R.id.actionButton_AeptarRegistro);
        assertEquals("Proporcione la fecha de inicio.", ultimoAviso());
        // No Main_Activity was started and nothing was inserted.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(Eventos.getEventos(app).isEmpty());
    }
}
