/*
 * Checks login against the server data for two accounts. The validated one (estatus 1) gets its
 * events, messages, tramites and requested-tramite details stored locally, and the not-validated
 * one (estatus 2) gets no tramites. It also covers a second login overwriting changed records, the
 * notices for a wrong password, a stopped server and no network, and the password-recovery dialog.
 * Results are read back through the model classes' static getters, with app as context.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.obtatix.objetos.Eventos;
import com.obtatix.objetos.Mensajes;
import com.obtatix.objetos.Tramite;
import com.obtatix.objetos.TramiteSolicitado;
import com.obtatix.objetos.TramiteSolicitadoDetalle;
import com.obtatix.utilidades.Configuracion;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends CampusTestBase {

    @Test
    public void validatedUserLogsInWithAllOfTheirDataStored() throws Exception {
        // The counts 3, 2, 3 and 2 are the records the server holds for A00000001; requested
        // tramite 1 has 4 detail rows and tramite 2 has 1.
        entrar("A00000001", "secreto123");
        assertEquals("A00000001", Configuracion.getMatricula(app));
        assertEquals(1, Configuracion.getUsuarioEstatusID(app));
        assertEquals(3, Eventos.getEventos(app).size());
        assertEquals(2, Mensajes.getMensajes(app).size());
        assertEquals(3, Tramite.getTramites(app).size());
        assertEquals(2, TramiteSolicitado.getTramitesSolicitados(app).size());
        assertEquals(4, TramiteSolicitadoDetalle.consultarTramitesSolicitadosDetalle(1, app).size());
        assertEquals(1, TramiteSolicitadoDetalle.consultarTramitesSolicitadosDetalle(2, app).size());
    }

    @Test
    public void loggingInAgainReplacesTheStoredEventsAndMessagesWithTheServersCopies() throws Exception {
        entrar("A00000001", "secreto123");
        // Changing the server records with ID 1 between logins shows that the second login
        // replaces the local rows with the same IDs. The event count staying at 3 shows that it
        // adds no duplicates.
        ws.buscar("eventos", "eventoEnviadoID", 1).put("nombreEvento", "Feria de ciencias y artes");
        ws.buscar("mensajes", "mensajeEnviadoID", 1).put("asunto", "Inscripciones abiertas");
        entrar("A00000001", "secreto123");
        assertEquals("Feria de ciencias y artes", Eventos.getEventos(1, app).getNombreEvento());
        assertEquals("Inscripciones abiertas", Mensajes.getMensajes(1, app).getAsunto());
        assertEquals(3, Eventos.getEventos(app).size());
    }

    @Test
    public void notValidatedUserLogsInWithoutTramites() throws Exception {
        entrar("A00000002", "clave4567");
        assertEquals(2, Configuracion.getUsuarioEstatusID(app));
        assertEquals(1, Eventos.getEventos(app).size());
        assertEquals(1, Mensajes.getMensajes(app).size());
        assertEquals(0, Tramite.getTramites(app).size());
    }

    @Test
    public void wrongPasswordUnreachableServerOrNoConnectionLeavesTheUserOnLogin() {
        // A wrong password and a stopped server give the same notice. Only the absence of a next
        // activity and the null stored matricula show that login failed.
        Login_Activity login = iniciarSesion("A00000001", "equivocada");
        assertEquals("Usuario y/o contraseña erroneos.", ultimoAviso());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Configuracion.getMatricula(app));

        ws.detener();
        login = iniciarSesion("A00000001", "secreto123");
        assertEquals("Usuario y/o contraseña erroneos.", ultimoAviso());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With a null active network, login gives the connection notice instead of the credentials
        // one.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        login = iniciarSesion("A00000001", "secreto123");
        assertEquals("Verifique su conexion a internet e intente de nuevo.", ultimoAviso());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Opens a fresh Login_Activity, presses the recover button, types the matricula into the
     * dialog's EditText and confirms. It returns the latest notice, so each call reads only its
     * own answer.
     */
    private String recuperar(String matricula) {
        Login_Activity login = abrir(Login_Activity.class, null);
        pulsar(login, R.id.btnRecuperarContrasena);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(matricula);
        confirmar();
        return ultimoAviso();
    }

    @Test
    public void recoverPasswordAnswersForKnownAndUnknownMatricula() {
        assertEquals("Su contraseña se ha mandado a su correo electrónico", recuperar("A00000001"));
        assertEquals("La matrícula no está registrada.", recuperar("A99999999"));
    }
}
