/*
 * Builds a personal event from the form and stores it with Eventos.InsertarBD, then returns to
 * Main_Activity. onCreate wires picker dialogs that write dates as "yyyy-MM-dd" and times as
 * "HH:mm" into read-only-by-convention text fields. guardarEvento checks the name, place and start
 * date, then joins each date with its time into the stored "yyyy-MM-dd HH:mm:ss" form. It also
 * takes a new negative id from siguienteIdLocal. A missing required field or an unparsable date
 * shows a toast and returns before the insert, leaving the form open.
 */
package com.obtatix.micampus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.obtatix.com.obtatix.db.DBManager;
import com.obtatix.objetos.Eventos;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import java.util.Calendar;
import java.util.Locale;

/**
 * New personal event: saved only in the local Evento table (tipo 2), so it shows in the list and
 * the calendar beside the downloaded ones.
 */
public class AgregarEvento_Activity extends Activity {

    private EditText txtNombre;
    private EditText txtLugar;
    private EditText txtFechaInicio;
    private EditText txtHoraInicio;
    private EditText txtFechaFin;
    private EditText txtHoraFin;
    private EditText txtNota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_evento);

        txtNombre = (EditText) findViewById(R.id.txt_NombreEvento);
        txtLugar = (EditText) findViewById(R.id.txt_Lugar);
        txtFechaInicio = (EditText) findViewById(R.id.txt_FechadeInicio);
        txtHoraInicio = (EditText) findViewById(R.id.txt_HoraInicial);
        txtFechaFin = (EditText) findViewById(R.id.txt_FechaFinalizacion);
        txtHoraFin = (EditText) findViewById(R.id.txt_HoraFinal);
        txtNota = (EditText) findViewById(R.id.txt_Nota);

        // Each button fills only its own field, so the start and end are chosen independently.
        pedirFecha(R.id.btnFechaInicio, txtFechaInicio);
        pedirFecha(R.id.btnFechaFin, txtFechaFin);
        pedirHora(R.id.btnHoraInicio, txtHoraInicio);
        pedirHora(R.id.btnHoraFinalizacion, txtHoraFin);

        findViewById(R.id.btn_Regresar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.actionButton_AeptarRegistro).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                guardarEvento();
            }
        });
    }

    /**
     * The picker opens on today's date; its month is zero-based, hence month + 1, and Locale.US
     * keeps the digits ASCII so stringToDate can parse them later.
     */
    private void pedirFecha(int prBoton, final EditText prCampo) {
        findViewById(prBoton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Calendar hoy = Calendar.getInstance();
                new DatePickerDialog(AgregarEvento_Activity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        prCampo.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Opens in 24-hour mode at 00:00; the two-digit "HH:mm" text is what hora later completes with
     * seconds.
     */
    private void pedirHora(int prBoton, final EditText prCampo) {
        findViewById(prBoton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new TimePickerDialog(AgregarEvento_Activity.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        prCampo.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
                    }
                }, 0, 0, true).show();
            }
        });
    }

    private void guardarEvento() {
        // The Evento table requires a name, a place and a start date.
        if (txtNombre.getText().toString().trim().equals("")) {
            Utilidades.showAlert("Proporcione el nombre del evento.", getApplicationContext());
            return;
        }
        if (txtLugar.getText().toString().trim().equals("")) {
            Utilidades.showAlert("Proporcione el lugar del evento.", getApplicationContext());
            return;
        }
        // Only the date is required here; hora supplies 00:00 when the start time is empty.
        if (txtFechaInicio.getText().toString().equals("")) {
            Utilidades.showAlert("Proporcione la fecha de inicio.", getApplicationContext());
            return;
        }
        // An empty end date reuses the start date, so the event ends that same day at the end
        // time, or at 00:00 when the end time is empty too.
        String fechaFin = txtFechaFin.getText().toString().equals("") ? txtFechaInicio.getText().toString() : txtFechaFin.getText().toString();

        Eventos evento = new Eventos();
        evento.setEventoID(siguienteIdLocal());
        evento.setNombreEvento(txtNombre.getText().toString().trim());
        evento.setNombreLugar(txtLugar.getText().toString().trim());
        evento.setRemitente(Configuracion.getMatricula(getApplicationContext()));
        // Every personal event gets this fixed bar color and an empty geolocalizacion.
        evento.setColor("#3366CC");
        evento.setGeolocalizacion("");
        evento.setContenido(txtNota.getText().toString());
        evento.setTipo(2);
        // The user wrote it, so it is read, and it has nothing to report to the server.
        evento.setStatus(3);
        evento.setSincronizado(true);
        try {
            // A start time of 09:05 becomes "<date> 09:05:00"; if either date fails to parse, the
            // method stops before anything is stored.
            evento.setFechaEvento(Utilidades.stringToDate(txtFechaInicio.getText() + " " + hora(txtHoraInicio)));
            evento.setFechaTermina(Utilidades.stringToDate(fechaFin + " " + hora(txtHoraFin)));
        } catch (Exception e) {
            Utilidades.showAlert("La fecha no es valida.", getApplicationContext());
            return;
        }

        // Only a result of exactly 1 counts as saved; any other value keeps the form open with an
        // error toast.
        if (evento.InsertarBD(getApplicationContext()) == 1) {
            Utilidades.showAlert("Evento guardado.", getApplicationContext());
            Intent oIntent = new Intent(AgregarEvento_Activity.this, Main_Activity.class);
            // CLEAR_TOP removes activities above a Main_Activity already in the task, and finish
            // closes this form, so the user lands back on the main screen.
            oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(oIntent);
            finish();
        } else {
            Utilidades.showAlert("Error al guardar el evento.", getApplicationContext());
        }
    }

    private static String hora(EditText prCampo) {
        // An empty field yields "00:00:00", and "11:30" yields "11:30:00", adding the seconds that
        // FORMATO_FECHA requires.
        return (prCampo.getText().toString().equals("") ? "00:00" : prCampo.getText().toString()) + ":00";
    }

    /**
     * Personal events take ids below zero, so they neither collide with the server's ids nor raise
     * Eventos.getMaxID, which the downloads send as the last id seen.
     */
    private int siguienteIdLocal() {
        DBManager dbData = new DBManager(getApplicationContext());
        Cursor cur = dbData.ExecuteReader("select min(eventoID) from Evento");
        cur.moveToFirst();
        // min() over no rows is SQL NULL, so an empty table gives 0, and positive minimums are
        // clamped to 0. Example: with ids 1 to 4 the next id is -1, and once -3 is stored the next
        // is -4.
        int minimo = cur.isNull(0) ? 0 : Math.min(0, cur.getInt(0));
        cur.close();
        dbData.close();
        return minimo - 1;
    }
}
