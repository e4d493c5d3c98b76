/*
 * Robolectric tests of push handling: recibir sends a GCM receive broadcast carrying a type and an
 * id, runs the service that the broadcast starts and returns the notification it posted. The item
 * named by the push is then looked up in the app's local objects, and the notification's
 * PendingIntent is opened to check which detail screen it starts. A status-change push is checked
 * against the requests, and the last test checks what Main_Activity stores after registering with
 * GCM.
 */
package com.obtatix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obtatix.micampus.CampusTestBase;
import com.obtatix.micampus.DetalleEventos_Activity;
import com.obtatix.micampus.DetalleMensajes_Activity;
import com.obtatix.micampus.Main_Activity;
import com.obtatix.objetos.Eventos;
import com.obtatix.objetos.Mensajes;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.utilidades.Configuracion;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends CampusTestBase {

    /** Sends a GCM message as a broadcast and runs the service that the manifest's receiver starts. */
    private Notification recibir(String tipo, int id, String titulo) {
        // The category must be the app's package for the receiver to take the broadcast; the id
        // travels as a String and the title under the key tittle.
        Intent mensaje = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("msg", "Tienes algo nuevo").putExtra("tittle", titulo).putExtra("id", String.valueOf(id)).putExtra("tipo", tipo);
        app.sendBroadcast(mensaje);
        esperar();
        // Robolectric records started services instead of running them, so the test checks that
        // the receiver started GCMIntentService, then builds the service and calls onHandleIntent
        // itself.
        Intent iniciado = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), iniciado.getComponent().getClassName());
        GCMIntentService servicio = Robolectric.buildService(GCMIntentService.class, iniciado).create().get();
        servicio.onHandleIntent(iniciado);
        esperar();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is read back from notification id 1, so the second call sees the notification
        // that replaced the first.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void pushedEventAndMessageAreDownloadedAndTheirNotificationOpensThem() throws Exception {
        Main_Activity main = entrar("A00000001", "secreto123");
        int evento = ws.enviar("eventos", new JSONObject().put("matricula", "A00000001").put("nombreEvento", "Simulacro")
                .put("nombreLugar", "Patio").put("cupo", 0).put("fechaEvento", System.currentTimeMillis()).put("fechaLeido", JSONObject.NULL)
                .put("geolocalizacion", "").put("mensaje", "Evacuación.").put("remitente", "Protección civil").put("color", "#AA2222").put("respuestaID", 0));
        Notification aviso = recibir("Evento", evento, "Nuevo evento");
        assertEquals("Simulacro", Eventos.getEventos(evento, app).getNombreEvento());
        // The saved intent is the one the PendingIntent would start, carrying the pushed id as an
        // int extra.
        Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(DetalleEventos_Activity.class.getName(), abre.getComponent().getClassName());
        assertEquals(evento, abre.getIntExtra("id", -1));
        assertEquals("Nuevo evento", shadowOf(aviso).getContentTitle());

        int mensaje = ws.enviar("mensajes", new JSONObject().put("matricula", "A00000001").put("asunto", "Aviso").put("remitente", "escolares@campus.example")
                .put("mensaje", "Mañana no hay clases.").put("color", "#2266AA").put("fechaLeido", JSONObject.NULL).put("fechaEnviado", System.currentTimeMillis()));
        aviso = recibir("Mensaje", mensaje, "Nuevo mensaje");
        assertEquals("Aviso", Mensajes.getMensajes(mensaje, app).getAsunto());
        abre = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(DetalleMensajes_Activity.class.getName(), abre.getComponent().getClassName());
        assertEquals(mensaje, abre.getIntExtra("id", -1));
    }

    @Test
    public void pushedStatusChangeUpdatesTheRequests() throws Exception {
        entrar("A00000001", "secreto123");
        ws.cambiarEstatus(2, 3);
        // A push of type 3 with id 0 makes the app fetch the requests again, so request 2 shows
        // the new status 3 and all the others stay at 1.
        recibir("3", 0, "Trámite");
        for (TramiteSolicitado solicitud : TramiteSolicitado.getTramitesSolicitados(app)) {
            assertEquals(solicitud.tramiteSolicitadoID == 2 ? 3 : 1, solicitud.status);
        }
    }

    @Test
    public void mainRegistersWithGcmAndStoresTheRegistration() throws Exception {
        long antes = System.currentTimeMillis();
        entrar("A00000001", "secreto123");
        esperarRegistroGcm();
        // The registration id that GCM gave must be stored together with app version 1 and an
        // expiry later than the moment before entering.
        assertEquals(GoogleCloudMessaging.getInstance(app).registrationId, Configuracion.getRegistrationID(app));
        assertEquals(1, Configuracion.getAppVersion(app));
        assertTrue(Configuracion.getExpirationTime(app) > antes);
    }
}
