/*
 * Exercises the Mensajes tab and message detail. It checks list order and read icons, refresh
 * failure and success, and marking a message read and deleting it with both changes reflected on
 * the server. It also checks the sender link's email chooser and saving an attached image from the
 * viewer dialog. Helpers lead from a login to the tab, from the tab to a row's detail activity,
 * and from the detail to an attachment's save dialog. Server records are looked up with ws.buscar
 * by mensajeEnviadoID after each action.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatix.objetos.Mensajes;
import com.obtatix.utilidades.AppConstants;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MensajesTest extends CampusTestBase {

    private tab_mensajes abrirMensajes(Main_Activity main) {
        seleccionarTab(main, 1);
        return (tab_mensajes) tab(main, R.string.tab_mensajes_id);
    }

    private String[] asuntos(ListView lista) {
        String[] asuntos = new String[lista.getAdapter().getCount()];
        for (int i = 0; i < asuntos.length; i++) {
            asuntos[i] = ((Mensajes) lista.getAdapter().getItem(i)).getAsunto();
        }
        return asuntos;
    }

    /**
     * Returns the resource ID the row's item_imageView background was created from, so a test can
     * tell the mensajeleido icon from the mensaje icon by ID.
     */
    private int icono(ListView lista, int fila) {
        return shadowOf(lista.getAdapter().getView(fila, null, lista).findViewById(R.id.item_imageView).getBackground()).getCreatedFromResId();
    }

    @Test
    public void messagesTabListsNewestFirstWithReadIconsAndActualizarBringsNewOnes() throws Exception {
        Main_Activity main = entrar("A00000001", "secreto123");
        tab_mensajes tab = abrirMensajes(main);
        ListView lista = tab.getListView();
        // Biblioteca comes first as the newer message; its row shows the mensajeleido icon and the
        // Inscripciones row shows the mensaje icon.
        assertArrayEquals(new String[] {"Biblioteca", "Inscripciones"}, asuntos(lista));
        assertEquals(R.drawable.mensajeleido, icono(lista, 0));
        assertEquals(R.drawable.mensaje, icono(lista, 1));

        // A /caido path under the server address makes the refresh fail. HostUrl is static, so it
        // is reset before the successful refresh.
        AppConstants.HostUrl = ws.url() + "/caido";
        pulsar(tab.getView(), R.id.btnActualizar);
        esperar();
        assertEquals("No se pudieron actualizar los mensajes.", ultimoAviso());
        AppConstants.HostUrl = ws.url();
        // The new message is dated now, so after a good refresh it heads the list ahead of the two
        // from login.
        ws.enviar("mensajes", new JSONObject().put("matricula", "A00000001").put("asunto", "Becas").put("remitente", "becas@campus.example")
                .put("mensaje", "Convocatoria abierta.").put("color", "#22AA44").put("fechaLeido", JSONObject.NULL).put("fechaEnviado", System.currentTimeMillis()));
        pulsar(tab.getView(), R.id.btnActualizar);
        esperar();
        assertEquals("Mensajes actualizado", ultimoAviso());
        assertArrayEquals(new String[] {"Becas", "Biblioteca", "Inscripciones"}, asuntos(tab.getListView()));
    }

    /**
     * Logs in, opens the Mensajes tab, clicks the given row and returns the detail activity it
     * started. fila counts from 0 in newest-first order, so 0 is Biblioteca and 1 is
     * Inscripciones.
     */
    private DetalleMensajes_Activity abrirDetalle(String matricula, String contrasena, int fila) {
        tab_mensajes tab = abrirMensajes(entrar(matricula, contrasena));
        ListView lista = tab.getListView();
        shadowOf(lista).performItemClick(fila);
        return siguiente(tab.getActivity(), DetalleMensajes_Activity.class);
    }

    @Test
    public void openingAMessageMarksItReadAndDeletingItHidesItAndBothAreSynced() throws Exception {
        DetalleMensajes_Activity detalle = abrirDetalle("A00000001", "secreto123", 1);
        assertEquals("Inscripciones", ((TextView) detalle.findViewById(R.id.lbl_AsuntoMensaje)).getText().toString());
        // Opening the detail sets the local status of message 1 to 3 and gives the server record a
        // non-null fechaLeido.
        assertEquals(3, Mensajes.getMensajes(1, app).getStatus());
        assertFalse(ws.buscar("mensajes", "mensajeEnviadoID", 1).isNull("fechaLeido"));

        // Deleting asks for confirmation and then leads to a new Main_Activity. The server record
        // gets eliminado true, and the rebuilt list keeps only Biblioteca.
        pulsar(detalle, R.id.actionButton_EliminarMensaje);
        confirmar();
        Main_Activity main = siguiente(detalle, Main_Activity.class);
        assertTrue(ws.buscar("mensajes", "mensajeEnviadoID", 1).optBoolean("eliminado"));
        assertArrayEquals(new String[] {"Biblioteca"}, asuntos(abrirMensajes(main).getListView()));
    }

    /** Opens the second attachment at that address and long-presses its viewer; returns the save dialog. */
    private AlertDialog pulsarAdjunto(DetalleMensajes_Activity detalle, String url) {
        // url2 is set directly so the second attachment link opens the given address; esperar lets
        // the viewer load before the dialog is read.
        detalle.url2 = url;
        pulsar(detalle, R.id.lblLinkArchivo2);
        esperar();
        Dialog visor = ShadowDialog.getLatestDialog();
        assertTrue(visor.isShowing());
        // Robolectric's WebView takes no long press of its own, so the press goes to its listener.
        android.view.View web = visor.findViewById(R.id.webView1);
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void senderOpensAnEmailChooserAndAnAttachedImageCanBeSaved() throws Exception {
        DetalleMensajes_Activity detalle = abrirDetalle("A00000001", "secreto123", 0);
        pulsar(detalle, R.id.lbl_RemitenteMensaje);
        // The sender label starts a chooser whose wrapped intent carries a mailto URI with the
        // sender's address as its scheme-specific part.
        Intent chooser = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent correo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", correo.getData().getScheme());
        assertEquals("biblioteca@campus.example", correo.getData().getSchemeSpecificPart());

        // The ImagenesTec folder must not exist before the save, so the later file check shows
        // that saving creates it.
        File carpeta = new File(Environment.getExternalStorageDirectory(), "ImagenesTec");
        assertFalse(carpeta.exists());
        AlertDialog guardar = pulsarAdjunto(detalle, ws.url() + "/archivos/escudo.png");
        assertArrayEquals(new CharSequence[] {"Guardar Imagen"}, shadowOf(guardar).getItems());
        shadowOf(guardar).clickOnItem(0);
        esperar();
        // The saved file is named escudo.jpg even though the source is a PNG. Its bytes must equal
        // those of the server's escudo.png.
        File imagen = new File(carpeta, "escudo.jpg");
        assertEquals("Imagen guardada en la carpeta ImagenesTec", ultimoAviso());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/archivos/escudo.png").toPath()), Files.readAllBytes(imagen.toPath()));

        // The same detail activity is reused; an address with no file behind it makes the save
        // fail with the error notice.
        shadowOf(pulsarAdjunto(detalle, ws.url() + "/archivos/faltante.png")).clickOnItem(0);
        esperar();
        assertEquals("No se pudo guardar la imagen", ultimoAviso());
    }
}
