/*
 * Represents a message from the server and keeps it in the local Mensaje table. DescargarMensajes
 * asks for messages after a given ID, usually getMaxID. The static InsertarBD maps each JSON
 * element, sets status 2 for unread or 3 for read, and saves it with the instance InsertarBD. That
 * save deletes and then inserts, and once the batch is stored a local broadcast on
 * AppConstants.ObserverMensajeName is sent. Status 4 marks a deleted message: EliminarMensaje sets
 * it and the list query skips it. sincronizado is 0 for changes not yet reported, and
 * getIdsPorStatus selects rows by that flag.
 */
package com.obtatix.objetos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.com.obtatix.db.AsyncTaskWebRequestSinDialog;
import com.obtatix.com.obtatix.db.DBManager;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mensajes implements Serializable{

	
	private static final long serialVersionUID = -3847734661914308201L;

	/**
	 * Column positions of a "select *" row in the mensaje table. These must match both the table's
	 * column order and the positional VALUES order in the instance InsertarBD.
	 */
	private enum MENSAJESBD {

					MENSAJEID(0),
					ASUNTO(1),
					REMITENTE(2),
					FECHA(3), 
					CONTENIDO(4),
                    COLOR(5),
                    STATUS(6),
                    SINCRONIZADO(7);

					private int Value;

					private MENSAJESBD(int Value) {
						this.Value = Value;
					}
				}
				
	 
	 private int mensajeID;
	 
	 private String asunto;
	 private String remitente;
	 private Date fecha;
	 protected String contenido;
	 private String color;
	 /**
	  * Values set in this class: 2 for unread from the server, 3 for read, 4 for deleted.
	  * GCMIntentService notifies only below 3.
	  */
	 private int status;
	 /**
	  * Stored as the integer 1 or 0 in the sincronizado column.
	  */
	 private boolean sincronizado;
	 
	 // Doubles single quotes so the value can be placed inside an SQL literal
	 private static String escaparSQL(String prValor) {
		 return prValor == null ? null : prValor.replace("'", "''");
	 }
	 
	 /**
	  * Returns all rows except status 4, sorted by the stored fecha text in descending order.
	  * Errors are rethrown as Error, and an empty table gives an empty list.
	  */
	 public static ArrayList<Mensajes> getMensajes(Context prContext) throws Exception {
			
			DBManager dbData = new DBManager(prContext);
			ArrayList<Mensajes> lstMensajes=new ArrayList<Mensajes>();
			
			try {
				dbData.openDB();
				Cursor cur = dbData.ExecuteReader("select * from mensaje order by fecha desc");
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					
					
					if (cur.getInt(MENSAJESBD.STATUS.Value)!=4)
					{
						Mensajes oMensaje = new Mensajes();
						oMensaje.setMensajeID(cur.getInt(MENSAJESBD.MENSAJEID.Value));
						oMensaje.setAsunto(cur.getString(MENSAJESBD.ASUNTO.Value));
						oMensaje.setRemitente(cur.getString(MENSAJESBD.REMITENTE.Value));
						oMensaje.setFecha(Utilidades.stringToDate(cur.getString(MENSAJESBD.FECHA.Value)));
						oMensaje.setContenido(cur.getString(MENSAJESBD.CONTENIDO.Value));
						// The color is trimmed on read here; the single-record lookup trims it
						// too.
						oMensaje.setColor(cur.getString(MENSAJESBD.COLOR.Value).trim());
						oMensaje.setStatus(cur.getInt(MENSAJESBD.STATUS.Value));
						oMensaje.setSincronizado(cur.getInt(MENSAJESBD.SINCRONIZADO.Value)==1);
						
						lstMensajes.add(oMensaje);

					}
					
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
			
			return lstMensajes;
		}
	 
	 /**
	  * With no matching row, the loop never runs and a fresh object comes back with ID 0, status 0
	  * and null fields, not null. A caller such as GCMIntentService then sees status 0, which is
	  * below 3.
	  */
	 public static Mensajes getMensajes(int prMensaje,Context prContext) throws Exception {
			
			DBManager dbData = new DBManager(prContext);
			Mensajes oMensaje= new Mensajes();
			
			try {
				dbData.openDB();
				Cursor cur = dbData.ExecuteReader("select * from mensaje where mensajeID =" + prMensaje );
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					
					
					oMensaje.setMensajeID(cur.getInt(MENSAJESBD.MENSAJEID.Value));
					oMensaje.setAsunto(cur.getString(MENSAJESBD.ASUNTO.Value));
					oMensaje.setRemitente(cur.getString(MENSAJESBD.REMITENTE.Value));
					oMensaje.setFecha(Utilidades.stringToDate(cur.getString(MENSAJESBD.FECHA.Value)));
					oMensaje.setContenido(cur.getString(MENSAJESBD.CONTENIDO.Value));
					oMensaje.setColor(cur.getString(MENSAJESBD.COLOR.Value).trim());
					oMensaje.setStatus(cur.getInt(MENSAJESBD.STATUS.Value));
					oMensaje.setSincronizado(cur.getInt(MENSAJESBD.SINCRONIZADO.Value)==1);
					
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
			
			return oMensaje;
		}
	 
	 /**
	  * Returns the highest stored mensajeID, or 0 when the table is empty or any error occurs
	  * (errors are only logged). Example: stored IDs 5 and 9 give 9, so DescargarMensajes(9, ...)
	  * requests prUltimoMensaje=9.
	  */
	 public static int getMaxID(Context prContext) {
			
			int nId=0;
			DBManager dbData = new DBManager(prContext);
			
			try {
				dbData.openDB();
				Cursor cur = dbData.ExecuteReader("select max(mensajeID) from mensaje");
				cur.moveToFirst();
				
				while (cur.isAfterLast() == false) {
					// On an empty table, max() still returns one row holding SQL NULL, and this
					// null check maps it to 0.
					if(cur.getString(0)==null)
						nId=0;
					else 
						nId = cur.getInt(0);
					cur.moveToNext();
				}
				cur.close();
				
				
			} catch (SQLException e) {
				Log.i("SQL", e.getMessage());
				
			} catch (Exception e) {
				Log.i("SQL", e.getMessage());
			} finally {
				dbData.close();
			}
			return nId;
		}

	public int getMensajeID() {
		return mensajeID;
	}

	public void setMensajeID(int mensajeID) {
		this.mensajeID = mensajeID;
	}

	public String getAsunto() {
		return asunto;
	}

	public void setAsunto(String asunto) {
		this.asunto = asunto;
	}

	public String getRemitente() {
		return remitente;
	}

	public void setRemitente(String remitente) {
		this.remitente = remitente;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getContenido() {
		return contenido;
	}

	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(boolean sincronizado) {
		this.sincronizado = sincronizado;
	}

	/**
	 * Upsert keyed by mensajeID: the existing row is deleted, then a full row is inserted. Returns
	 * 1 on success and 0 if anything throws.
	 */
	public int InsertarBD(Context prContext) {
				
				int ValorSincronizado;
				
				if (isSincronizado())
					ValorSincronizado=1;
				else
					ValorSincronizado=0;
				
				String SQL="select * from Mensaje where mensajeID=" + mensajeID  ;
				int CodigoResultado=0;
			
				try {
					
					DBManager Manejador = new DBManager(prContext);
					Cursor cur = Manejador.ExecuteReader(SQL);
					if (cur.getCount()!=0){
						SQL= "Delete from Mensaje where mensajeID=" + mensajeID;
						Manejador.ExecuteNonUpdateQuery(SQL);
					}
					cur.close();
					
					Manejador.close();
										
					// Values go in positional order without a column list, so they must follow the
					// MENSAJESBD order. Example: ID 12 with asunto "Ana's" gives "INSERT INTO
					// Mensaje values (12, 'Ana''s', ...".
					SQL="INSERT INTO Mensaje values (" +
							"" + getMensajeID() +
							", '" +escaparSQL(getAsunto()) +"'" +
							", '" +escaparSQL(getRemitente()) +"'" +
							",'" +Utilidades.getFormatDate(getFecha()) +"'" + 
							",'" + escaparSQL(getContenido()) +"'" +
                            ",'" + escaparSQL(getColor()) +"'" +
							"," + getStatus() +
							"," + ValorSincronizado +
							")"
							;
					
					Manejador.ExecuteNonUpdateQuery(SQL);
					CodigoResultado=1;
				} catch (Exception e) {
			
				}
				
				return CodigoResultado;
			}

    /**
     * Writes prStatus and the object's current sincronizado flag to the row but leaves the
     * object's own status field unchanged. Database exceptions are not caught here.
     */
    public void cambiarStatusBD(Context prContext,int prStatus)
    {
        int ValorSincronizado;

        if (isSincronizado())
            ValorSincronizado=1;
        else
            ValorSincronizado=0;

        DBManager Manejador = new DBManager(prContext);
        String SQL="UPDATE Mensaje SET status="+prStatus+
                ",sincronizado="+ValorSincronizado+
                " WHERE mensajeID="+mensajeID
                ;
        Manejador.ExecuteNonUpdateQuery(SQL);
    }

	/**
	 * Server field mensajeEnviadoID becomes the local ID and "mensaje" becomes contenido. A
	 * response without code "200" does nothing. Any failure is rethrown as a plain Exception
	 * carrying only the message.
	 */
	public static void InsertarBD(JSONObject oJson, Context prContext) throws Exception 
	 {
		 try {
				if (oJson.getString("codigoRespuesta").equalsIgnoreCase("200")){
					
					JSONArray Arreglo=oJson.getJSONArray("Resultado");
					
					for (int i=0; i<Arreglo.length(); i++){
						
						JSONObject oMensajeJSON= Arreglo.getJSONObject(i);
						
						Mensajes oMensaje=new Mensajes();
						oMensaje.setMensajeID(oMensajeJSON.getInt("mensajeEnviadoID"));
						oMensaje.setAsunto(oMensajeJSON.getString("asunto"));
						oMensaje.setRemitente(oMensajeJSON.getString("remitente"));
						oMensaje.setContenido(oMensajeJSON.getString("mensaje"));
                        oMensaje.setColor(oMensajeJSON.getString("color"));

                        // org.json's getString returns the text "null" for a JSON null, so an
                        // unread message (fechaLeido null) gets status 2 and a read one gets 3.
                        if ("null".equals(oMensajeJSON.getString("fechaLeido")))
                        	oMensaje.setStatus(2);
                        else
                        	oMensaje.setStatus(3);
						
						Date fechaMensaje;
						
						// If fechaEnviado cannot be parsed, the message is dated with the current
						// time rather than being skipped.
						try {
							fechaMensaje=Utilidades.DateFromDotNetJSONString(oMensajeJSON.getString("fechaEnviado"));
						} catch (Exception e) {
							fechaMensaje=new Date();
						}
						
						oMensaje.setFecha(fechaMensaje);
						// Downloaded rows are stored with sincronizado 0, so getIdsPorStatus also
						// returns them for their status.
						oMensaje.setSincronizado(false);
						
						
						oMensaje.InsertarBD(prContext);
								
					}
	
					// The broadcast is sent once after every row is stored, and only when at least
					// one message arrived, so observers reload complete data.
					if (Arreglo.length()>0)
					{
						Intent intent=new Intent(AppConstants.ObserverMensajeName);
						LocalBroadcastManager.getInstance(prContext).sendBroadcast(intent);
						
					}
				}
			}
			catch (Exception ex) {
				throw new Exception(ex.getMessage());
			}
	}
	 
	 /**
	  * Runs without a dialog and passes the response to the static InsertarBD; parse or store
	  * failures are silently dropped.
	  */
	 public static void DescargarMensajes(int prUltimoMensaje, final Context prContext)
		{
		
			String Matricula=Configuracion.getMatricula(prContext);
			String URL=String.format("%s/Mensajes.aspx?f=1&prMatricula=%s&prUltimoMensaje=%d", AppConstants.HostUrl,
					Matricula,
					prUltimoMensaje);
			
			
			 AsyncTaskWebRequestSinDialog oAsyncTask =  new AsyncTaskWebRequestSinDialog(prContext);
			 
			 oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener(){
	
				@Override
				public void onPostExecute(String content, Boolean prError) {
					
					try {
											

						JSONObject oJson= new JSONObject(content);
						InsertarBD(oJson,prContext);
						
					} catch (Exception e) {
						
					}
				}
			 }); 
			 
			 oAsyncTask.execute(URL);   

			
		}
	 
	 
	 /**
	  * Stores nothing itself: the caller's listener gets the raw response and decides what to
	  * save.
	  */
	 public static void DescargarMensajesConDialog(int prUltimoMensaje, final Context prContext,final AsyncTaskWebRequest.onPostExecuteListener prOnPostListener)
		{
		
			String Matricula=Configuracion.getMatricula(prContext);
			String URL=String.format("%s/Mensajes.aspx?f=1&prMatricula=%s&prUltimoMensaje=%d", AppConstants.HostUrl,
					Matricula,
					prUltimoMensaje);
			
			
			 AsyncTaskWebRequest oAsyncTask =  new AsyncTaskWebRequest(prContext);
			 
			 oAsyncTask.setPostExecuteListener(prOnPostListener);
			 
			 oAsyncTask.execute(URL);   

			
		}

     /**
      * Soft delete: the row is kept with status 4 and sincronizado 0, hidden from the list query
      * but still found by getIdsPorStatus(4, ...). The object is changed before the update runs,
      * so it shows status 4 even when the method returns 0.
      */
     public int EliminarMensaje(Context prContext)
     {
         setStatus(4);
         setSincronizado(false);
         int CodigoRespuesta=0;
         try {
             DBManager Manejador = new DBManager(prContext);
             String SQL="UPDATE Mensaje SET status="+getStatus()+",sincronizado=0 WHERE mensajeID="+getMensajeID();
             Manejador.ExecuteNonUpdateQuery(SQL);
             CodigoRespuesta=1;
         }catch (Exception e) {

         }
         return CodigoRespuesta;


     }

     /**
      * Returns the IDs of rows with the given status that are not yet synchronized. On any error
      * it returns an empty list, so an error cannot be told apart from having no such rows.
      */
     public static ArrayList<Integer> getIdsPorStatus(int prStatus,Context prContext)
     {
         ArrayList<Integer> list=new ArrayList<Integer>();

         String SQL= "Select mensajeID from Mensaje where status="+prStatus
                 +" AND sincronizado=0"
                 ;

         try {

             DBManager Manejador = new DBManager(prContext);
             Cursor cur = Manejador.ExecuteReader(SQL);
             cur.moveToFirst();
             while (cur.isAfterLast() == false) {

                 int Valor=cur.getInt(0);
                 list.add(Valor);
                 cur.moveToNext();
             }
             cur.close();
             Manejador.close();

         } catch (Exception e) {
			 list=new ArrayList<Integer>();
         }
         return list;

     }
}
