/*
 * Tests the registration form: recipient types downloaded into the spSoy spinner, the order of
 * field checks, a successful sign-up that leads to Login_Activity and a not-validated account, a
 * refused duplicate, and the matricula prefix set by the chosen type. enviar fills all six fields,
 * presses accept, waits and returns the latest notice, so each call reports only the first failing
 * check. abrirRegistro opens the form and requires three types to be loaded.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.obtatix.utilidades.Configuracion;

import org.junit.Test;

public class RegistroTest extends CampusTestBase {

    private Registro_Activity abrirRegistro() {
        Registro_Activity registro = abrir(Registro_Activity.class, null);
        // The spinner is filled from the recipient types the replacement serves.
        assertEquals(3, ((Spinner) registro.findViewById(R.id.spSoy)).getAdapter().getCount());
        return registro;
    }

    private String enviar(Registro_Activity r, String nombre, String apellido, String matricula, String contrasena,
                          String confirmacion, String correo) {
        // Every field is rewritten on each call, so values left over from an earlier attempt never
        // carry into the next one.
        escribir(r, R.id.nombre, nombre);
        escribir(r, R.id.txt_Apellido, apellido);
        escribir(r, R.id.txt_Matricula, matricula);
        escribir(r, R.id.txt_Contrasena, contrasena);
        escribir(r, R.id.txt_ConfirmarContrasena, confirmacion);
        escribir(r, R.id.txt_CorreoElectronico, correo);
        pulsar(r, R.id.actionButton_AeptarRegistro);
        esperar();
        return ultimoAviso();
    }

    @Test
    public void newUserRegistersThenLogsInAsNotValidatedAndCannotRegisterTwice() {
        Registro_Activity registro = abrirRegistro();
        assertEquals("Su cuenta ha sido creada, está en espera de validación.",
                enviar(registro, "Eva", "Luna", "A12345678", "nueva123", "nueva123", "eva@campus.example"));
        assertEquals(Login_Activity.class.getName(), shadowOf(registro).getNextStartedActivity().getComponent().getClassName());

        // The new account logs in with estatus 2, the same value the not-validated account gets.
        entrar("A12345678", "nueva123");
        assertEquals(2, Configuracion.getUsuarioEstatusID(app));

        // Reusing the matricula with a different email is still refused with the
        // matricula-or-email notice.
        assertEquals("La matrícula y/o correo electrónico ya fueron registrados anteriormente.",
                enviar(abrirRegistro(), "Eva", "Luna", "A12345678", "nueva123", "nueva123", "otra@campus.example"));
    }

    @Test
    public void recipientTypesThatCannotBeDownloadedAreReported() {
        // With the server stopped, the type download fails as soon as the form opens, before any
        // input.
        ws.detener();
        abrir(Registro_Activity.class, null);
        assertEquals("No se pudieron cargar los tipos de destinatario.", ultimoAviso());
    }

    @Test
    public void recipientTypeGivesTheMatriculaItsFirstLetter() throws Exception {
        Registro_Activity registro = abrirRegistro();
        Spinner tipos = (Spinner) registro.findViewById(R.id.spSoy);
        // Choosing spinner position 1 writes D into the matricula field; esperar lets the
        // selection callback run first.
        tipos.setSelection(1);
        esperar();
        assertEquals("D", ((android.widget.EditText) registro.findViewById(R.id.txt_Matricula)).getText().toString());
        // The matricula must now start with the type's letter.
        assertEquals("El identificador no tiene el formato correcto",
                enviar(registro, "Eva", "Luna", "A12345678", "nueva123", "nueva123", "eva@campus.example"));
        assertEquals("Su cuenta ha sido creada, está en espera de validación.",
                enviar(registro, "Eva", "Luna", "D12345678", "nueva123", "nueva123", "eva@campus.example"));
        // Spinner position 1 is stored on the server as destinatarioTipoID 2.
        assertEquals(2, ws.buscar("usuarios", "matricula", "D12345678").getInt("destinatarioTipoID"));
    }

    @Test
    public void formChecksFireInOrderAndSendNothing() throws Exception {
        // Each attempt breaks one field and keeps the fields before it valid, so the notices show
        // the check order. The order is name (a single space is blank), surname, matricula format,
        // password present, at least 6 characters, confirmation present, email format, and
        // passwords matching.
        Registro_Activity r = abrirRegistro();
        assertEquals("Proporcione un Nombre", enviar(r, " ", "Luna", "A12345678", "nueva123", "nueva123", "eva@campus.example"));
        assertEquals("Proporcione un Apellido Paterno", enviar(r, "Eva", "", "A12345678", "nueva123", "nueva123", "eva@campus.example"));
        assertEquals("El identificador no tiene el formato correcto", enviar(r, "Eva", "Luna", "A1234", "nueva123", "nueva123", "eva@campus.example"));
        assertEquals("Proporcione una Contraseña", enviar(r, "Eva", "Luna", "A12345678", "", "nueva123", "eva@campus.example"));
        assertEquals("Su contraseña debe contener 6 caracteres minimo", enviar(r, "Eva", "Luna", "A12345678", "corta", "corta", "eva@campus.example"));
        assertEquals("Confirme Contraseña", enviar(r, "Eva", "Luna", "A12345678", "nueva123", "", "eva@campus.example"));
        assertEquals("El correo no tiene el formato correcto", enviar(r, "Eva", "Luna", "A12345678", "nueva123", "nueva123", "eva@campus"));
        assertEquals("Las Contraseñas no Coinsiden", enviar(r, "Eva", "Luna", "A12345678", "nueva123", "nueva124", "eva@campus.example"));
        // No activity was started and the server has no user A12345678, so no failed attempt
        // created an account.
        assertNull(shadowOf(r).getNextStartedActivity());
        assertNull(ws.buscar("usuarios", "matricula", "A12345678"));
    }
}
