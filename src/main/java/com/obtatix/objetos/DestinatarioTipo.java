/*
 * Holds one recipient-type record and keeps the local destinatarioTipo table in step with the
 * server list. Each download method requests the same destinatario.aspx URL through a web-request
 * task. On a response whose codigoRespuesta is "200", each element of "Resultado" becomes an
 * object whose instance InsertarBD replaces any row with the same ID. The methods differ only in
 * whether a dialog task is used and who handles the response. consultarTipoDestinatarios reads the
 * stored rows back by column position.
 */
package com.obtatix.objetos;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.com.obtatix.db.AsyncTaskWebRequestSinDialog;
import com.obtatix.com.obtatix.db.DBManager;
import com.obtatix.utilidades.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DestinatarioTipo {

	 /**
	  * Row key in destinatarioTipo, written unquoted into the SQL text.
	  */
	 public int destinatarioTipoID;
	 public String nombre;
	 public String descripcion;
	 public String formato;
	 public Boolean estaActivo;
	 
	 // Doubles single quotes so the value can be placed inside an SQL literal
	 private static String escaparSQL(String prValor) {
		 return prValor == null ? null : prValor.replace("'", "''");
	 }
	 
	 /**
	  * Works as an upsert keyed by destinatarioTipoID: it deletes an existing row first, then
	  * inserts. Returns 1 on success and 0 if any step throws, since exceptions are swallowed.
	  */
	 public int InsertarBD(Context prContext){
			
			String SQL="select * from destinatarioTipo where destinatarioTipoID=" +destinatarioTipoID ;
			int CodigoResultado=0;
		
			try {
				
				DBManager Manejador = new DBManager(prContext);
				Cursor cur = Manejador.ExecuteReader(SQL);
				if (cur.getCount()!=0){
					SQL= "Delete from destinatarioTipo where destinatarioTipoID=" + destinatarioTipoID;
					Manejador.ExecuteNonUpdateQuery(SQL);
				}
				cur.close();
				
				// Only four columns are written, so estaActivo is not stored. Example: ID 7 with
				// nombre "O'Brien" gives VALUES (7,'O''Brien',...). A null field passes through
				// escaparSQL and is formatted by %s as the text null.
				SQL=String.format("INSERT INTO destinatarioTipo (destinatarioTipoID, nombre, descripcion, formato) VALUES (%d,'%s','%s','%s')",
						destinatarioTipoID,
						escaparSQL(nombre),
						escaparSQL(descripcion),
						escaparSQL(formato));
				
				Manejador.ExecuteNonUpdateQuery(SQL);
				Manejador.close();
				CodigoResultado=1;
			} catch (Exception e) {
		
			}
			
			return CodigoResultado;
		}
	 
	 /**
	  * A response without code "200" is ignored without error. A missing key makes getInt or
	  * getString throw; that is rethrown as a plain Exception carrying only the message. The 0/1
	  * result of each row insert is ignored.
	  */
	 public static void InsertarBD(JSONObject oJson, Context prContext) throws Exception 
	 {
		 try {
				if (oJson.getString("codigoRespuesta").equalsIgnoreCase("200")){
					
					JSONArray Arreglo=oJson.getJSONArray("Resultado");
					
					for (int i=0; i<Arreglo.length(); i++){
						
						JSONObject oDestinatarioTipoJson= Arreglo.getJSONObject(i);
						
						DestinatarioTipo oDestinatario = new DestinatarioTipo();
						
						oDestinatario.destinatarioTipoID= oDestinatarioTipoJson.getInt("destinatarioTipoID");
						oDestinatario.nombre=oDestinatarioTipoJson.getString("nombre");
						oDestinatario.descripcion = oDestinatarioTipoJson.getString("descripcion");
						oDestinatario.formato=oDestinatarioTipoJson.getString("formato");
						
						oDestinatario.InsertarBD(prContext);
								
					}
				}
			}
			catch (Exception ex) {
				throw new Exception(ex.getMessage());
			}
	}
	
	
	/**
	 * Columns are read by position 0 to 3, so the table must keep the order ID, nombre,
	 * descripcion, formato. Failures are rethrown as Error rather than Exception, so a catch
	 * (Exception) in the caller does not catch them. An empty table returns an empty list.
	 */
	public static ArrayList<DestinatarioTipo> consultarTipoDestinatarios(Context prContext) throws Exception{
		
		DBManager dbData = new DBManager(prContext);
		ArrayList<DestinatarioTipo> lstDestinatarios=new ArrayList<DestinatarioTipo>();
		
		try {
			dbData.openDB();
			Cursor cur = dbData.ExecuteReader("SELECT * FROM destinatarioTipo");
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped.
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {

				DestinatarioTipo oDestinatario = new DestinatarioTipo();
				oDestinatario.destinatarioTipoID=cur.getInt(0);
				oDestinatario.nombre=cur.getString(1);
				oDestinatario.descripcion=cur.getString(2);
				oDestinatario.formato=cur.getString(3);
				
				lstDestinatarios.add(oDestinatario);

				cur.moveToNext();
			}
			cur.close();
			
		} catch (SQLException e) {
			throw new Error("Error SQL: " + e.getMessage());
		} catch (Exception e) {
			throw new Error("Error al consultar: " + e.getMessage()); 

		} finally {
			dbData.close();
		}
		
		return lstDestinatarios;
	}
	
	/**
	 * Parses and stores the response inline, like the static InsertarBD, but logs any failure
	 * instead of throwing it. The Activity serves as the context for the dialog-showing task.
	 */
	public static void DescargarDestinatario(Activity prContext)
	{

		String URL=String.format("%s/destinatario.aspx?f=5", AppConstants.HostUrl);
		
		
		 AsyncTaskWebRequest oAsyncTask =  new AsyncTaskWebRequest(prContext);
		 
		 oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequest.onPostExecuteListener(){

			@Override
			public void onPostExecute(String content, Boolean prError) {
				
				try {
										

					JSONObject oJson= new JSONObject(content);
					 if (oJson.getString("codigoRespuesta").equalsIgnoreCase("200")){
						JSONArray oDestinatarios=oJson.getJSONArray("Resultado");
						
						for (int i=0; i < oDestinatarios.length(); i++) {
							
							DestinatarioTipo oDestinatario=new DestinatarioTipo();
							oDestinatario.destinatarioTipoID=oDestinatarios.getJSONObject(i).getInt("destinatarioTipoID");
							oDestinatario.nombre=oDestinatarios.getJSONObject(i).getString("nombre");
							oDestinatario.descripcion=oDestinatarios.getJSONObject(i).getString("descripcion");
							oDestinatario.formato=oDestinatarios.getJSONObject(i).getString("formato");
							
							oDestinatario.InsertarBD(prContext);
							
						}
					}
				} catch (Exception e) {
					Log.i("Error", e.getMessage());
				}
			}
		 }); 
		 
		 oAsyncTask.execute(URL);   

		
	}
	
	
	/**
	 * Runs without a dialog and delegates to the static InsertarBD; any failure, including an
	 * unparseable response, is dropped without a trace.
	 */
	public static void DescargarTipoDestinatario(final Context prContext)
	{

		String URL=String.format("%s/destinatario.aspx?f=5", AppConstants.HostUrl);
		
		
		 AsyncTaskWebRequestSinDialog oAsyncTask =  new AsyncTaskWebRequestSinDialog(prContext);
		 
		 oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener(){

			@Override
			public void onPostExecute(String content, Boolean prError) {
				
				try {
										

					JSONObject oJson= new JSONObject(content);
					InsertarBD(oJson, prContext);
				} catch (Exception e) {
				}
			}
		 }); 
		 
		 oAsyncTask.execute(URL);   

		
	}
	
	/**
	 * Stores nothing itself: the caller's listener receives the raw response and must do the
	 * parsing and storing, for example through the static InsertarBD.
	 */
	public static void DescargarTipoDestinatarioConDialogo(final Context prContext, final AsyncTaskWebRequest.onPostExecuteListener prOnPostListener)
	{

		String URL=String.format("%s/destinatario.aspx?f=5", AppConstants.HostUrl);
		
		
		 AsyncTaskWebRequest oAsyncTask =  new AsyncTaskWebRequest(prContext);
		 
		 oAsyncTask.setPostExecuteListener(prOnPostListener);
		 oAsyncTask.execute(URL);   

		
	}
}
