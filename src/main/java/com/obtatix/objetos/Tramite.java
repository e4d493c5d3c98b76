/*
 * Models one trámite and moves it between the server, the local tramite table and callers.
 * DescargarTramites fetches the full list and, on a 200 reply, wipes the trámite tables. It then
 * inserts each trámite with InsertarBD and each of its requisites through TramiteRequisito, and
 * broadcasts ObserverTramiteName so listeners can reload. getTramites, consultarTramite and
 * getMaxID read the table back, mapping cursor columns through the TRAMITESBD positions.
 */
package com.obtatix.objetos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.com.obtatix.db.DBManager;
import com.obtatix.utilidades.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tramite  implements Serializable {

    private static final long serialVersionUID = -2827777479599303930L;

	public int tramiteID;
	public String nombre;
	public String informacion;
	public int tramiteTipoID;

	/***
	 * Escapa las comillas simples para usar el texto dentro de un literal SQL
	 */
	private static String escaparSQL(String prTexto){
		// For example, it's becomes it''s; a null text is returned as null.
		return prTexto == null ? null : prTexto.replace("'", "''");
	}

	/***
	 * Inserta un Trámite en la base de datos
	 * @return Código de Resultado 
	 */
	public int InsertarBD(Context prContext){
		// Starts at 1 for success and drops to 0 if creating the DBManager or running the insert
		// throws; the exception itself is swallowed.
		int CodigoResultado=1;

		String SQL = String.format("INSERT INTO tramite (tramiteID, nombre, informacion, tramiteTipoID)" +
								   " VALUES (%d,'%s','%s',%d)", tramiteID,escaparSQL(nombre),escaparSQL(informacion),tramiteTipoID);

		try {
			DBManager Manejador = new DBManager(prContext);
			Manejador.ExecuteNonUpdateQuery(SQL);
		} catch (Exception e) {
			CodigoResultado=0;
		}
		return CodigoResultado;
	}

	/**
	 * Column positions used to read the SELECT results below, so each query depends on this column
	 * order.
	 */
	private enum TRAMITESBD {
		tramiteID(0),
		nombre(1),
		informacion(2),
		tramiteTipoID(3);

		private int Value ;
		private TRAMITESBD(int Value) {   this.Value = Value;  }
	}

	/***
	 * Obtiene todos los trámites de la BD
	 */
	public static ArrayList<Tramite> getTramites(Context prContext) throws Exception{
		//Declarar el listado de trámites
		DBManager dbData = new DBManager(prContext);

		ArrayList<Tramite> lstTramites = new ArrayList<Tramite>();

		String SQL="SELECT tramiteID, nombre, informacion, tramiteTipoID FROM tramite";

		try{
			dbData.openDB();
			Cursor cur;
			cur=dbData.ExecuteReader(SQL);
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// runs zero times and an empty list is returned.
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				Tramite oTramite = new Tramite();
				oTramite.tramiteID = cur.getInt(TRAMITESBD.tramiteID.Value);
				oTramite.nombre= cur.getString(TRAMITESBD.nombre.Value);
				oTramite.informacion= cur.getString(TRAMITESBD.informacion.Value);
				oTramite.tramiteTipoID= cur.getInt(TRAMITESBD.tramiteTipoID.Value);

				lstTramites.add(oTramite);
				cur.moveToNext();
			}
			cur.close();
			return lstTramites;
		}catch(SQLException e) {
			// SQL and other failures are both rethrown as Error, which is not an Exception, so a
			// caller's catch (Exception) will not stop it; the finally block still closes the
			// database.
			throw new Error("Error SQL: "+ e.getMessage());
		}catch(Exception e){
			throw new Error("Error al consultar: "+ e.getMessage());
		}finally{
			dbData.close();
		}
	}

	/***
	 * Obtener un trámite específico
	 */
	public static Tramite consultarTramite(int prTramiteID, Context prContext) throws Exception{
		DBManager dbData = new DBManager(prContext);

		// Created before the query, so when no row matches, the caller gets a trámite with id 0
		// and null texts rather than null.
		Tramite oTramite = new Tramite();

		try {
			String SQL;
			dbData.openDB();
			// SELECT * read through the TRAMITESBD positions assumes the table stores its columns
			// in that same order.
			SQL="SELECT * from tramite where tramiteID="+prTramiteID;

			Cursor cur = dbData.ExecuteReader(SQL);
			cur.moveToFirst();

			// If more than one row matches, each pass overwrites the fields, so the last row wins.
			while (cur.isAfterLast() == false) {
				oTramite.tramiteID = cur.getInt(TRAMITESBD.tramiteID.Value);
				oTramite.nombre = cur.getString(TRAMITESBD.nombre.Value);
				oTramite.informacion = cur.getString(TRAMITESBD.informacion.Value);
				oTramite.tramiteTipoID = cur.getInt(TRAMITESBD.tramiteTipoID.Value);

				cur.moveToNext();
			}
			cur.close();
			return oTramite;
		} catch (SQLException e) {
			throw new Error("Error SQL: " + e.getMessage());
		} catch (Exception e) {
			throw new Error("Error al consultar: " + e.getMessage());
		} finally {
			dbData.close();
		}
	}
	
	/**
	 * Returns 0 when the table is empty, because MAX then yields NULL, and also when the query
	 * fails, because errors are only logged. With ids 4, 9 and 12 stored, it returns 12.
	 */
	public static int getMaxID(Context prContext){
		
		int nId=0;
		
		DBManager dbData = new DBManager(prContext);
		
		try{
			dbData.openDB();
			Cursor cur;
			cur=dbData.ExecuteReader("SELECT MAX(tramiteID) FROM tramite");
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				if(cur.getString(0) == null){
					nId = 0;
					
				}else{
					nId = cur.getInt(0);
				}
				cur.moveToNext();
				
			}
			cur.close();
			
		}catch(SQLException e) {
			Log.i("SQL", e.getMessage());
		}catch(Exception e){
			Log.i("SQL", e.getMessage());
		}finally{
			dbData.close();
		}
		return(nId);
	}
	
	public static void DescargarTramites(final Activity prContext){
		
		String URL= String.format("%s/Tramites.aspx?f=1&prUltimoTramiteID=0",AppConstants.HostUrl);
		AsyncTaskWebRequest oAsyncTask = new AsyncTaskWebRequest(prContext);		
		final ArrayList<Tramite> lstTramites = new ArrayList<>();

		oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequest.onPostExecuteListener(){
			@Override
			public void onPostExecute(String content,Boolean prError) {
				try{
					JSONObject oJson = new JSONObject(content);
					if (oJson.getString("codigoRespuesta").equalsIgnoreCase("200")){
						JSONArray oTramiteArray = oJson.getJSONArray("Resultado");
						// The old rows are deleted only after the reply is known to be good, and
						// before any new row is inserted; an error part way through leaves only
						// the rows inserted so far.
						SyncManager.BorrarTramitesBD(prContext);

						for (int i = 0; i < oTramiteArray.length(); i++) {
							Tramite oTramite = new Tramite();
							oTramite.tramiteID = oTramiteArray.getJSONObject(i).getInt("tramiteID");
							oTramite.nombre = oTramiteArray.getJSONObject(i).getString("nombre");
							oTramite.informacion = oTramiteArray.getJSONObject(i).getString("informacion");
							oTramite.tramiteTipoID = oTramiteArray.getJSONObject(i).getInt("tramiteTipoID");

							// InsertarBD's result code is not checked, so one failed insert does
							// not stop the rest.
							oTramite.InsertarBD(prContext);

							JSONArray oRequisitos = oTramiteArray.getJSONObject(i).getJSONArray("requisitos");
							for (int b = 0;b < oRequisitos.length();b++) {
								TramiteRequisito oTramiteRequisito = new TramiteRequisito();
								oTramiteRequisito.tramiteRequisitoID = oRequisitos.getJSONObject(b).getInt("tramiteRequisitoID");
								oTramiteRequisito.tramiteID = oRequisitos.getJSONObject(b).getInt("tramiteID");
								oTramiteRequisito.nombre = oRequisitos.getJSONObject(b).getString("nombre");
								oTramiteRequisito.tipoRequisitoID = oRequisitos.getJSONObject(b).getInt( "tipoRequisitoID");
								oTramiteRequisito.obligatorio = oRequisitos.getJSONObject(b).getBoolean("obligatorio");
								oTramiteRequisito.opciones = oRequisitos.getJSONObject(b).getString("opciones");
								oTramiteRequisito.InsertarBD(prContext);
							}

							lstTramites.add(oTramite);
						}
						// Listeners are told only when at least one trámite arrived; an empty list
						// still clears the tables but sends no broadcast.
						if (oTramiteArray.length() > 0) {
							Intent intent = new Intent(AppConstants.ObserverTramiteName);
							LocalBroadcastManager.getInstance(prContext).sendBroadcast(intent);
						}
					}
				}catch (Exception prEx) {
					Log.i("Error", prEx.getMessage());
				}
			}
		});  
		
		oAsyncTask.execute(URL);
	}
   
}
