package com.obtatix.micampus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obtatix.utilidades.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.CampusWebService;

/**
 * Each test gets a fresh web-service replacement from the seed, with HostUrl pointed at it, and
 * runs the app's AsyncTasks on the test thread when it calls esperar().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CampusTestBase {

    protected CampusWebService ws;
    protected Context app;
    private PausedExecutorService fondo;

    @Before
    public void iniciarServicio() throws Exception {
        ws = new CampusWebService(0);
        AppConstants.HostUrl = ws.url();
        app = RuntimeEnvironment.getApplication();
        fondo = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fondo);
    }

    @After
    public void detenerServicio() {
        ws.detener();
        fondo.shutdown();
    }

    /** Runs the pending requests and the main looper until neither has work left. */
    protected void esperar() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (fondo.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        esperar();
        return activity;
    }

    /**
     * Selects a tab of Main_Activity. Android selects the first tab when it is added; Robolectric's
     * TabHost shadow does not, so tests select it too.
     */
    protected void seleccionarTab(Main_Activity main, int tab) {
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        esperar();
    }

    protected static void escribir(Activity activity, int id, String texto) {
        ((android.widget.TextView) activity.findViewById(id)).setText(texto);
    }

    protected static void pulsar(Activity activity, int id) {
        pulsar(activity.getWindow().getDecorView(), id);
    }

    protected static void pulsar(android.view.View raiz, int id) {
        raiz.findViewById(id).performClick();
    }

    protected static String ultimoAviso() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Presses the positive button of the latest dialog. */
    protected void confirmar() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
    }

    /** Types the user and password into a new Login_Activity and logs in. */
    protected Login_Activity iniciarSesion(String matricula, String contrasena) {
        Login_Activity login = abrir(Login_Activity.class, null);
        escribir(login, R.id.txtUsuario, matricula);
        escribir(login, R.id.txtContrasena, contrasena);
        pulsar(login, R.id.btnIniciarSesion);
        esperar();
        return login;
    }

    /** Logs in as the given user and opens the Main_Activity that the login starts. */
    protected Main_Activity entrar(String matricula, String contrasena) {
        return siguiente(iniciarSesion(matricula, contrasena), Main_Activity.class);
    }

    /** The fragment Main_Activity holds for a tab, found by the id of its tag string. */
    protected static android.support.v4.app.Fragment tab(Main_Activity main, int tag) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
    }

    /** The events tab's pager page: 0 the calendar, 1 the list. */
    protected static android.support.v4.app.Fragment paginaEventos(Main_Activity main, int pagina) {
        return tab(main, R.string.tab_eventos_id).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pagina);
    }

    /** Main's start registers with GCM on a thread of its own; waits until it has stored the id. */
    protected void esperarRegistroGcm() throws InterruptedException {
        for (int i = 0; i < 100 && com.obtatix.utilidades.Configuracion.getRegistrationID(app) == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Opens the activity that the given one started last, with that intent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T siguiente(Activity desde, Class<T> esperada) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no abrió ninguna pantalla", intent);
        org.junit.Assert.assertEquals(esperada.getName(), intent.getComponent().getClassName());
        return abrir(esperada, intent);
    }
}
