/*
 * Keeps the local database and the server in step. Sincronizador gathers from Eventos and Mensajes
 * the ids held in each local status or reply. It hands them to SincronizarEventos and
 * SincronizarMensajes, which pack them into JSON and post them to the server without reading any
 * reply. The Borrar methods work in the other direction and wipe local tables: BorrarBD does a
 * full reset of stored data and user settings, and the other two clear only the trámite or
 * destinatarioTipo tables so fresh server data can be inserted.
 */
package com.obtatix.objetos;

import android.content.Context;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequestSinDialog;
import com.obtatix.com.obtatix.db.DBManager;
import com.obtatix.notification.AppNotification;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SyncManager {

	/**
	 * Empties every message, event and trámite table, then clears the stored matrícula, resets the
	 * trámites update stamp and sets the user status to 0. Unregistering from notifications is the
	 * last step.
	 */
	public static void BorrarBD(Context prContext){

		DBManager Manejador = new DBManager(prContext);
		Manejador.ExecuteNonUpdateQuery("Delete From Mensaje");
		Manejador.ExecuteNonUpdateQuery("Delete From Evento");
		Manejador.ExecuteNonUpdateQuery("Delete From tipoRequisitoID");
		Manejador.ExecuteNonUpdateQuery("Delete From tramite");
		Manejador.ExecuteNonUpdateQuery("Delete From tramiteRequisito");
		Manejador.ExecuteNonUpdateQuery("Delete From tramiteSolicitado");
		Manejador.ExecuteNonUpdateQuery("Delete From tramiteSolicitadoDetalle");


        Configuracion.setMatricula(null,prContext);
        Configuracion.setTramitesUpdate("19000101000000", prContext);
        Configuracion.setUsuarioEstatusID(0,prContext);

        //Desregistrar al usuario
        AppNotification oNotification = new AppNotification(prContext);
        oNotification.UnRegister();
	}

    /**
     * Clears both trámite tables together so no requisites are left behind for trámites that are
     * gone. DescargarTramites calls this before it inserts the server copy.
     */
    public static void BorrarTramitesBD(Context prContext){

        DBManager Manejador = new DBManager(prContext);
        Manejador.ExecuteNonUpdateQuery("Delete From tramite");
        Manejador.ExecuteNonUpdateQuery("Delete From tramiteRequisito");
    }

	public static void BorrarDestinatarioTipoBD(Context prContext){

		DBManager Manejador = new DBManager(prContext);
		Manejador.ExecuteNonUpdateQuery("Delete From destinatarioTipo");
	}

	/**
	 * Every list must be non-null, since size() is called on each one. Each list goes under a
	 * fixed JSON key, and an empty list is replaced by a new empty one, so the posted object
	 * always carries all six keys as arrays. For example, leidos holding 5 and 7 with every other
	 * list empty gives leidos [5,7] and [] for the other five keys.
	 */
	private static void SincronizarEventos(
			Context prContext,
			ArrayList<Integer> ListaIdsEventosRecibidos,
			ArrayList<Integer> ListaIdsEventosLeidos,
			ArrayList<Integer> ListaIdsEventosEliminados,
			ArrayList<Integer> ListaIdsEventosAsistire,
			ArrayList<Integer> ListaIdsEventosNoAsistire,
			ArrayList<Integer> ListaIdsEventosQuisasAsista
			){

		Map<String, Object> oDicEventos = new HashMap<String, Object>();

		if (ListaIdsEventosRecibidos.size() > 0){
        	oDicEventos.put("recibidos", ListaIdsEventosRecibidos);
        }else{
        	oDicEventos.put("recibidos", new ArrayList<>());
        }
		
		if (ListaIdsEventosLeidos.size() > 0){
        	oDicEventos.put("leidos", ListaIdsEventosLeidos);
        }else{
        	oDicEventos.put("leidos", new ArrayList<>());
        }
		
		if (ListaIdsEventosEliminados.size() > 0){
        	oDicEventos.put("eliminados", ListaIdsEventosEliminados);
        }else{
        	oDicEventos.put("eliminados", new ArrayList<>());
        }

		if (ListaIdsEventosAsistire.size() > 0){
	        	oDicEventos.put("asistire", ListaIdsEventosAsistire);
	    }else{
	        	oDicEventos.put("asistire", new ArrayList<>());
	    }
			
		if (ListaIdsEventosNoAsistire.size() > 0){
        	oDicEventos.put("noasistire", ListaIdsEventosNoAsistire);
        }else{
        	oDicEventos.put("noasistire", new ArrayList<>());
        }

		if (ListaIdsEventosQuisasAsista.size() > 0){
        	oDicEventos.put("quisasasista", ListaIdsEventosQuisasAsista);
        }else{
        	oDicEventos.put("quisasasista", new ArrayList<>());
        }

		// JSONObject turns each list in the map into a JSON array, giving one string that travels
		// as the single form field eventos.
		JSONObject oJSON = new JSONObject(oDicEventos);
		String sJSON = oJSON.toString();  

		String URL= String.format("%s/Eventos.aspx?f=5",AppConstants.HostUrl);
		AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(prContext);  
		oAsyncTask.postParameters.add(new BasicNameValuePair("eventos",sJSON));           
		// execute starts the request in the background and returns at once; no listener is set, so
		// the server's answer is not read here.
		oAsyncTask.execute(URL);
	}
	
	/**
	 * Same scheme as SincronizarEventos, with the three keys recibidos, leidos and eliminados,
	 * posted as the field mensajes to the messages page.
	 */
	private static void SincronizarMensajes(
			Context prContext,
			ArrayList<Integer> ListaIdsMensajesRecibidos,
			ArrayList<Integer> ListaIdsMensajesLeidos,
			ArrayList<Integer> ListaIdsMensajesEliminados
			){

		Map<String, Object> oDicMensajes = new HashMap<String, Object>();
	       
		if (ListaIdsMensajesRecibidos.size() > 0){
        	oDicMensajes.put("recibidos", ListaIdsMensajesRecibidos);
        }else{
        	oDicMensajes.put("recibidos", new ArrayList<>());
        }
		
		if (ListaIdsMensajesLeidos.size() > 0){
        	oDicMensajes.put("leidos", ListaIdsMensajesLeidos);
        }else{
        	oDicMensajes.put("leidos", new ArrayList<>());
        }
		
		if (ListaIdsMensajesEliminados.size() > 0){
        	oDicMensajes.put("eliminados", ListaIdsMensajesEliminados);
        }else{
        	oDicMensajes.put("eliminados", new ArrayList<>());
        }

		JSONObject oJSON = new JSONObject(oDicMensajes);
		String sJSON = oJSON.toString();  

		String URL= String.format("%s/Mensajes.aspx?f=5",AppConstants.HostUrl);
		AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(prContext);  
		oAsyncTask.postParameters.add(new BasicNameValuePair("mensajes",sJSON));             
		oAsyncTask.execute(URL);
	}
	
    /**
     * Ids with status 2, 3 and 4 fill recibidos, leidos and eliminados by position, and event
     * replies 1, 2 and 3 fill asistire, noasistire and quisasasista. The two posts are started one
     * after the other and run independently, so neither waits for the other.
     */
    public static void Sincronizador(Context prContext){
    	
    	SincronizarEventos(prContext,
    					   Eventos.getIdsPorStatus(2, prContext),
    					   Eventos.getIdsPorStatus(3, prContext),
	    				   Eventos.getIdsPorStatus(4, prContext),
						Eventos.consultarRespuestaEventos(1, prContext),
						Eventos.consultarRespuestaEventos(2, prContext),
						Eventos.consultarRespuestaEventos(3, prContext)
    	);
    	
    	SincronizarMensajes(prContext,
    						Mensajes.getIdsPorStatus(2, prContext),
    						Mensajes.getIdsPorStatus(3, prContext),
    						Mensajes.getIdsPorStatus(4, prContext));
    }
}
