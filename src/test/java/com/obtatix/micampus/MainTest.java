/*
 * Checks Main_Activity's tab switching: selecting a tab makes its fragment visible and detaches
 * the one shown before, and returning to tab 0 shows the Eventos pager again. The profile and
 * new-event buttons are checked by the class name of the activity each one starts.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class MainTest extends CampusTestBase {

    @Test
    public void tabsSwitchAndComeBackAndTheButtonsOpenProfileAndNewEvent() {
        Main_Activity main = entrar("A00000001", "secreto123");
        seleccionarTab(main, 0);
        seleccionarTab(main, 1);
        assertTrue(tab(main, R.string.tab_mensajes_id).isVisible());
        assertTrue(tab(main, R.string.tab_eventos_id).isDetached());
        seleccionarTab(main, 2);
        assertTrue(tab(main, R.string.tab_tramites_id).isVisible());
        assertTrue(tab(main, R.string.tab_mensajes_id).isDetached());
        seleccionarTab(main, 0);
        assertTrue(tab(main, R.string.tab_eventos_id).isVisible());
        assertTrue(main.findViewById(R.id.pager).isShown());

        pulsar(main, R.id.actionButton_Perfil);
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // new-event launch.
        assertEquals(CerrarSesion_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        pulsar(main, R.id.actionButton_NuevoEvento);
        assertEquals(AgregarEvento_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
