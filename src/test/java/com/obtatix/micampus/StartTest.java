/*
 * Starts the app as the launcher would and checks which screen the splash hands over to:
 * Login_Activity when no matricula is stored, and Main_Activity with its three tabs when one is
 * set.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.obtatix.utilidades.Configuracion;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends CampusTestBase {

    private Activity lanzarYEsperarSplash() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the package's launch intent rather than named, so the
        // test follows the declared launcher entry.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling the main looper for 2 seconds of Robolectric's clock runs the main-thread tasks
        // scheduled within that span, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void launcherOpensLoginWhenNoMatriculaIsStored() throws Exception {
        siguiente(lanzarYEsperarSplash(), Login_Activity.class);
    }

    @Test
    public void launcherOpensMainWithItsThreeTabsWhenAMatriculaIsStored() throws Exception {
        // Storing a matricula before launch is what sends start-up to Main_Activity instead of
        // Login_Activity.
        Configuracion.setMatricula("A00000001", app);
        Main_Activity main = siguiente(lanzarYEsperarSplash(), Main_Activity.class);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Each of the three tab tags must have a registered spec in the TabHost.
        for (int tab : new int[] {R.string.tab_eventos_id, R.string.tab_mensajes_id, R.string.tab_tramites_id}) {
            assertNotNull(shadowOf(tabs).getSpecByTag(main.getString(tab)));
        }
        seleccionarTab(main, 0);
        assertTrue(tab(main, R.string.tab_eventos_id) instanceof tab_eventos);
    }
}
