/*
 * Stores the answers given to the requirements of a requested procedure in
 * tramiteSolicitadoDetalle, one row per answer. Rows come either from the f=5 download, which the
 * static InsertarBD parses, or from GuardarTramiteDetalle, which numbers each new row as the
 * current highest ID plus one. Reads fetch one row by detail ID or every row of one request.
 * Cursor columns are read by position: detail ID, request ID, requirement ID, answer.
 */
package com.obtatix.objetos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequestSinDialog;
import com.obtatix.com.obtatix.db.DBManager;
import com.obtatix.utilidades.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TramiteSolicitadoDetalle {
	public int tramiteSolicitadoDetalleID;
	public int tramiteSolicitadoID;
	public int tramiteRequisitoID;
	public String respuesta;
	
	/**
	 * Assigned only in ConsultarUltimoID. GuardarTramiteDetalle passes it back to that method, so
	 * it must already be set before GuardarTramiteDetalle is called.
	 */
	public Context Contexto;
	
	/**
	 * Returns the highest detail ID in the table. The aggregate query yields one row even when the
	 * table is empty. Any exception makes the result -1.
	 */
	public int ConsultarUltimoID(Context prContext){
		Contexto = prContext;
		DBManager Manejador;
		Cursor cur;
		int CodigoResultado=0;
		String SQL="select MAX(tramiteSolicitadoDetalleID) from tramiteSolicitadoDetalle";
		try{
			Manejador = new DBManager(prContext);
			cur = Manejador.ExecuteReader(SQL);
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				CodigoResultado=cur.getInt(0);
			}
			cur.close();
			Manejador.close();
		}catch(Exception ex){
			CodigoResultado = -1;
		}
		return CodigoResultado;
	}
	
	public int GuardarTramiteDetalle(int prTramiteSolicitadoID, int prRequisitoID, String prRequisitoRespuesta){
		int CodigoResultado=0;
		// If the current maximum is 12, the new row gets 13. If the lookup failed with -1, the new
		// row gets 0.
		int nTramiteDetalleID = ConsultarUltimoID(Contexto)+1;
		// Single quotes are doubled so the answer stays inside the SQL literal
		String SQL="INSERT INTO tramiteSolicitadoDetalle VALUES ("+
				nTramiteDetalleID+","+ prTramiteSolicitadoID +"," +
				prRequisitoID+",'"+ (prRequisitoRespuesta == null ? null : prRequisitoRespuesta.replace("'", "''")) +"')";
		try{
			DBManager Manejador = new DBManager(Contexto);
			Manejador.ExecuteNonUpdateQuery(SQL);
		}catch(Exception ex){
			CodigoResultado = -1;
		}
		// Returns 0 on success and -1 on failure, which differs from InsertarBD's 1 and 0.
		return CodigoResultado;
	}
	
	/**
	 * Writes all four fields in table column order. Unlike TramiteSolicitado.InsertarBD, it does
	 * not delete an existing row first. Returns 1 on success, or 0 when an exception is swallowed.
	 */
	public int InsertarBD(Context prContext) {
		int CodigoResultado=0;
		try{			
			DBManager Manejador = new DBManager(prContext);
			// Single quotes are doubled so the answer stays inside the SQL literal
			String SQL = "INSERT INTO tramiteSolicitadoDetalle VALUES ("+
					tramiteSolicitadoDetalleID+","+tramiteSolicitadoID+"," +
							tramiteRequisitoID+",'"+ (respuesta == null ? null : respuesta.replace("'", "''")) +"')";
			Manejador.ExecuteNonUpdateQuery(SQL);
			Manejador.close();
			CodigoResultado=1;

		}catch(Exception ex){}
		return CodigoResultado;
	}	
	
	/**
	 * Acts only when codigoRespuesta is "200", and sends no broadcast. A row that fails only
	 * returns 0, so the loop continues. Parse errors are rethrown as a plain Exception that
	 * carries only the message.
	 */
	public static void InsertarBD(JSONObject oJson, Context prContext) throws Exception {
		try {
			TramiteSolicitadoDetalle oTramiteDetalle;
			if (oJson.getString("codigoRespuesta").equalsIgnoreCase("200")) {
				JSONObject oTramiteJSON;
				JSONArray Arreglo = oJson.getJSONArray("Resultado");
				for (int i = 0; i < Arreglo.length(); i++) {
					oTramiteJSON = Arreglo.getJSONObject(i);
					oTramiteDetalle = new TramiteSolicitadoDetalle();
					oTramiteDetalle.tramiteSolicitadoDetalleID = oTramiteJSON.getInt("tramiteSolicitadoDetalleID");
					oTramiteDetalle.tramiteSolicitadoID= oTramiteJSON.getInt("tramiteSolicitadoID");		
					oTramiteDetalle.tramiteRequisitoID = oTramiteJSON.getInt("tramiteRequisitoID");	
					oTramiteDetalle.respuesta = oTramiteJSON.getString("respuesta");
					oTramiteDetalle.InsertarBD(prContext);					
				}
			}
		}catch(Exception ex){
			throw new Exception(ex.getMessage()); 
		}
	}
	
	
	/**
	 * prTramiteID is compared with tramiteSolicitadoDetalleID. When nothing matches, the result
	 * has zero IDs, a null respuesta and an unset Contexto. Failures come out as java.lang.Error.
	 */
	public static TramiteSolicitadoDetalle getTramitesSolicitadosDetalle(int prTramiteID, Context prContext) throws Exception {
		DBManager dbData = new DBManager(prContext);
		Cursor cur;
		TramiteSolicitadoDetalle oTramiteSolicitado = new TramiteSolicitadoDetalle();
		try {
			dbData.openDB();
			cur = dbData.ExecuteReader("SELECT * from tramiteSolicitadoDetalle where tramiteSolicitadoDetalleID=" + prTramiteID);
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				oTramiteSolicitado.tramiteSolicitadoDetalleID = cur.getInt(0);
				oTramiteSolicitado.tramiteSolicitadoID = cur.getInt(1);
				oTramiteSolicitado.tramiteRequisitoID = cur.getInt(2);
				oTramiteSolicitado.respuesta = cur.getString(3);
				cur.moveToNext();
			}
			cur.close();
			return oTramiteSolicitado;
		} catch (SQLException e) {
			Error err = new Error("Error SQL: " + e.getMessage());
			throw err;
		} catch (Exception e) {
			Error err = new Error("Error al consultar: " + e.getMessage());
			throw err;
		} finally {
			dbData.close();
		}
	}
	
	/**
	 * Collects every answer of one request by tramiteSolicitadoID, and returns an empty list when
	 * there are none. The database is closed in finally.
	 */
	public static ArrayList<TramiteSolicitadoDetalle> consultarTramitesSolicitadosDetalle(int prTramiteID, Context prContext) throws Exception{
		DBManager dbData = new DBManager(prContext);
		Cursor cur;
		ArrayList<TramiteSolicitadoDetalle> lstTramiteSolicitado = new ArrayList<TramiteSolicitadoDetalle>();
		try {
			dbData.openDB();
			cur = dbData.ExecuteReader("SELECT * from tramiteSolicitadoDetalle where tramiteSolicitadoID=" + prTramiteID);
			cur.moveToFirst();
			TramiteSolicitadoDetalle oTramiteSolicitado;
			while (cur.isAfterLast() == false) {
				oTramiteSolicitado = new TramiteSolicitadoDetalle();
				oTramiteSolicitado.tramiteSolicitadoDetalleID = cur.getInt(0);
				oTramiteSolicitado.tramiteSolicitadoID = cur.getInt(1);
				oTramiteSolicitado.tramiteRequisitoID = cur.getInt(2);
				oTramiteSolicitado.respuesta = cur.getString(3);
				lstTramiteSolicitado.add(oTramiteSolicitado);
				cur.moveToNext();
			}
			cur.close();
			return lstTramiteSolicitado;
		} catch (SQLException e) {
			Error err = new Error("Error SQL: " + e.getMessage());
			throw err;
		} catch (Exception e) {
			Error err = new Error("Error al consultar: " + e.getMessage());
			throw err;
		} finally {
			dbData.close();
		}
	}
	
	/**
	 * Downloads every detail row for the matricula from f=5 and hands the reply to the static
	 * InsertarBD. A code other than 200 stores nothing, and any exception is swallowed.
	 */
	public static void DescargarTramitesSolicitadosDetalle( final Context prContext, String Matricula){
		String URL = String.format("%s/Tramites.aspx?f=5&prMatricula=%s", AppConstants.HostUrl, Matricula);
		AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(prContext);
		oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener() {
           @Override
           public void onPostExecute(String content, Boolean prError) {
           	try {
   				JSONObject oJson = new JSONObject(content);
   				InsertarBD(oJson, prContext);
           	} catch (Exception e) {}
           }

       });
		oAsyncTask.execute(URL);
	}
}
