/*
 * Covers the profile screen reached from Main_Activity: the change-password and change-email
 * dialogs, whose checks run in a fixed order before the server is updated, and log-out. Log-out
 * wipes local data and settings, unregisters from GCM and returns to Login_Activity. abrirPerfil
 * must run first in each test, because it stores the opened CerrarSesion_Activity in perfil, which
 * dialogo and the tests use. enviarDialogo reuses one dialog across attempts, which works only
 * because a failed check leaves the dialog open.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obtatix.objetos.Eventos;
import com.obtatix.objetos.Mensajes;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.utilidades.Configuracion;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PerfilTest extends CampusTestBase {

    private CerrarSesion_Activity perfil;

    private void abrirPerfil() throws InterruptedException {
        Main_Activity main = entrar("A00000001", "secreto123");
        // Waiting for GCM registration first means the log-out test starts from a registered
        // state.
        esperarRegistroGcm();
        pulsar(main, R.id.actionButton_Perfil);
        perfil = siguiente(main, CerrarSesion_Activity.class);
    }

    /** Fills the open dialog's three fields and presses its OK; returns the message shown. */
    private String enviarDialogo(AlertDialog dialogo, String primero, String segundo, String tercero) {
        // The dialog's custom view must hold three EditText children in order; any other layout
        // fails here with a cast or index error.
        ViewGroup campos = (ViewGroup) org.robolectric.Shadows.shadowOf(dialogo).getView();
        ((EditText) campos.getChildAt(0)).setText(primero);
        ((EditText) campos.getChildAt(1)).setText(segundo);
        ((EditText) campos.getChildAt(2)).setText(tercero);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        return ultimoAviso();
    }

    private AlertDialog dialogo(int boton) {
        pulsar(perfil, boton);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void passwordChangeChecksInOrderThenChangesItOnTheServer() throws Exception {
        abrirPerfil();
        AlertDialog d = dialogo(R.id.btnCambiarContrasena);
        // Checks fire in this order: a blank field (a single space counts as blank), fewer than 8
        // characters, same as the current password, confirmation mismatch, and then a wrong
        // current password.
        assertEquals("Algunos datos no se han especificado.", enviarDialogo(d, "secreto123", " ", "nuevaclave"));
        assertEquals("La contraseña debe tener por lo menos 8 caracteres.", enviarDialogo(d, "secreto123", "corta", "corta"));
        assertEquals("La nueva contraseña debe ser diferente a la actual.", enviarDialogo(d, "secreto123", "secreto123", "secreto123"));
        assertEquals("Las contraseñas no coinciden, intente nuevamente.", enviarDialogo(d, "secreto123", "nuevaclave", "otraclave1"));
        assertEquals("La contraseña actual es incorrecta.", enviarDialogo(d, "equivocada", "nuevaclave", "nuevaclave"));
        // The dialog stays open after every failed check, so the same dialog takes the correct
        // attempt.
        assertTrue(d.isShowing());
        assertEquals("La contraseña fue actualizada correctamente.", enviarDialogo(d, "secreto123", "nuevaclave", "nuevaclave"));
        // The server's user record now holds the new password, and a fresh login with it must
        // succeed.
        assertEquals("nuevaclave", ws.buscar("usuarios", "matricula", "A00000001").getString("contrasena"));
        entrar("A00000001", "nuevaclave");
    }

    @Test
    public void emailChangeChecksThenChangesItOnTheServer() throws Exception {
        abrirPerfil();
        AlertDialog d = dialogo(R.id.btnCambiarCorreo);
        assertEquals("Algunos datos no se han especificado.", enviarDialogo(d, "secreto123", "", "ana2@campus.example"));
        // A domain with no dot in it is rejected by the format check before the two addresses are
        // compared.
        assertEquals("El correo no tiene el formato correcto.", enviarDialogo(d, "secreto123", "ana2@campus", "ana2@campus"));
        assertEquals("El correo electronico no coincide, intentelo nuevamente.", enviarDialogo(d, "secreto123", "ana2@campus.example", "ana3@campus.example"));
        assertEquals("La contraseña es incorrecta.", enviarDialogo(d, "equivocada", "ana2@campus.example", "ana2@campus.example"));
        assertEquals("La cuenta de correo fue actualizada correctamente.", enviarDialogo(d, "secreto123", "ana2@campus.example", "ana2@campus.example"));
        assertEquals("ana2@campus.example", ws.buscar("usuarios", "matricula", "A00000001").getString("correo"));
    }

    @Test
    public void logOutClearsLocalDataAndSettingsUnregistersAndOpensLogin() throws Exception {
        abrirPerfil();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(app);
        // The unregister count is read before log-out and compared with that baseline. The loop
        // polls up to 100 times at 50 ms, about 5 seconds, because the unregister call completes
        // asynchronously.
        int bajas = gcm.unregisterCalls;
        pulsar(perfil, R.id.btnCerrarSesion);
        confirmar();
        siguiente(perfil, Login_Activity.class);
        assertEquals(0, Eventos.getEventos(app).size());
        assertEquals(0, Mensajes.getMensajes(app).size());
        assertEquals(0, TramiteSolicitado.getTramitesSolicitados(app).size());
        assertNull(Configuracion.getMatricula(app));
        assertEquals(0, Configuracion.getUsuarioEstatusID(app));
        // The tramites update stamp returns to its reset value 19000101000000.
        assertEquals("19000101000000", Configuracion.getTramitesUpdate(app));
        assertNull(Configuracion.getRegistrationID(app));
        for (int i = 0; i < 100 && gcm.unregisterCalls == bajas; i++) {
            Thread.sleep(50);
        }
        assertEquals(bajas + 1, gcm.unregisterCalls);
        // Log-out also finishes the Main_Activity held in the static mainactivity field.
        assertTrue(Main_Activity.mainactivity.isFinishing());
    }
}
