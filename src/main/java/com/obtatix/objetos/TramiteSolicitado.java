/*
 * Keeps a local table of requested procedures (tramiteSolicitado) in step with the Tramites.aspx
 * web service. Each web call runs asynchronously. Its callback reads a JSON envelope whose
 * codigoRespuesta must equal "200" and whose Resultado holds the data, and then writes rows
 * through DBManager. After a download or status refresh that returns data, a local broadcast of
 * AppConstants.ObserverTramiteSolicitadoName tells listeners to reload. ActualizarEstatus keeps a
 * date marker in Configuracion so that it only asks for changes, and stores the server's Mensaje
 * as the next marker. Reads join with the tramite table to fill in the procedure's name.
 */
package com.obtatix.objetos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.content.LocalBroadcastManager;

import com.obtatix.com.obtatix.db.AsyncTaskWebRequest;
import com.obtatix.com.obtatix.db.AsyncTaskWebRequestSinDialog;
import com.obtatix.com.obtatix.db.DBManager;
import com.obtatix.utilidades.AppConstants;
import com.obtatix.utilidades.Configuracion;
import com.obtatix.utilidades.Utilidades;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TramiteSolicitado implements Serializable {

	private static final long serialVersionUID = 2382664914904083146L;
	public int tramiteSolicitadoID;
	public int destinatarioID;
	public int tramiteID;
	/**
	 * Written through Utilidades.getFormatDate as quoted text and parsed back with
	 * Utilidades.stringToDate on reads.
	 */
	public Date fecha;
	public Date fechaUltimaModificacion;
	/**
	 * Filled only by the two readers, from tramite.nombre; InsertarBD never stores it.
	 */
	public String nombreTramite;
	public int status;

	/**
	 * Works as an upsert: any row with this tramiteSolicitadoID is deleted and then reinserted.
	 * For example, if row 7 exists with status 1 and this object has status 3, row 7 is left
	 * holding status 3. Returns 1 when every step succeeds, or 0 when any step throws, because the
	 * exception is swallowed.
	 */
	public int InsertarBD(Context prContext) {
		String SQL = "select * from tramiteSolicitado where tramiteSolicitadoID="
				+ this.tramiteSolicitadoID;
		DBManager Manejador;
		int CodigoResultado = 0;
		try {
			Manejador = new DBManager(prContext);
			Cursor cur = Manejador.ExecuteReader(SQL);
			// Deleting first leaves exactly one row for this ID after the insert, instead of an
			// extra copy.
			if (cur.getCount() != 0) {
				SQL = "Delete from tramiteSolicitado where tramiteSolicitadoID="
						+ this.tramiteSolicitadoID;
				Manejador.ExecuteNonUpdateQuery(SQL);
			}
			cur.close();
			// Only four columns are written, so destinatarioID, which the download fills, is read
			// back as zero.
			SQL = String
					.format("INSERT INTO tramiteSolicitado (tramiteSolicitadoID, tramiteID, fecha, status) VALUES (%d,%d,'%s',%d)",
							this.tramiteSolicitadoID, this.tramiteID,
							Utilidades.getFormatDate(this.fecha), this.status);
			Manejador.ExecuteNonUpdateQuery(SQL);
			Manejador.close();
			CodigoResultado = 1;

		} catch (Exception ex) {
		}
		return CodigoResultado;
	}

	/**
	 * Empties the entire table; no field of this instance is used.
	 */
	public void BorrarBD(Context prContext) {
		DBManager Manejador = new DBManager(prContext);
		String SQL = "Delete from tramiteSolicitado";
		Manejador.ExecuteNonUpdateQuery(SQL);
		Manejador.close();
	}

	/**
	 * Does nothing unless codigoRespuesta equals "200", ignoring case. Each element of Resultado
	 * becomes one upserted row. A row that fails inside the instance InsertarBD only returns 0, so
	 * the loop goes on. Any other exception is rethrown as a plain Exception that carries only the
	 * message.
	 */
	public static void InsertarBD(JSONObject oJson, Context prContext)
			throws Exception {
		try {
			if (oJson.getString("codigoRespuesta").equalsIgnoreCase("200")) {
				TramiteSolicitado oTramiteSolicitado;
				JSONObject oTramiteJSON;
				JSONArray Arreglo = oJson.getJSONArray("Resultado");
				// The broadcast is sent before the loop, so listeners can run before the rows are
				// written. It is skipped when Resultado is empty.
				if (Arreglo.length() > 0) {
					Intent intent = new Intent(AppConstants.ObserverTramiteSolicitadoName);
					LocalBroadcastManager.getInstance(prContext).sendBroadcast(intent);
				}
				for (int i = 0; i < Arreglo.length(); i++) {
					oTramiteJSON = Arreglo.getJSONObject(i);
					oTramiteSolicitado = new TramiteSolicitado();
					oTramiteSolicitado.tramiteSolicitadoID = oTramiteJSON
							.getInt("tramiteSolicitadoID");
					oTramiteSolicitado.destinatarioID = oTramiteJSON
							.getInt("destinatarioID");
					oTramiteSolicitado.tramiteID = oTramiteJSON.getInt("tramiteID");
					oTramiteSolicitado.fecha = Utilidades
							.DateFromDotNetJSONString(oTramiteJSON
									.getString("fecha"));
					// The server's estatusID maps to the local status column.
					oTramiteSolicitado.status = oTramiteJSON.getInt("estatusID");
					oTramiteSolicitado.InsertarBD(prContext);
				}
			}
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Changes only the status. An ID with no local row leaves the table unchanged.
	 */
	private static void CambiarStatusBD(Context prContext, int prStatus,
			int prTramiteSolicitadoID) {
		DBManager Manejador = new DBManager(prContext);
		String SQL = String.format(
				"UPDATE tramiteSolicitado SET status = %d WHERE tramiteSolicitadoID=%d",
				prStatus, prTramiteSolicitadoID);
		Manejador.ExecuteNonUpdateQuery(SQL);
	}

	/**
	 * Does nothing when prRequisitos is empty. Otherwise it sends a map of tramiteID, the stored
	 * matricula and one RespuestaSolicitud per requirement to f=2. On "200", Resultado is a single
	 * object rather than an array, and it is upserted locally without a broadcast. A reply that
	 * fails to parse and a code other than 200 both show the same alert.
	 */
	public static void SolicitarTramite(final int prTramiteID,
			ArrayList<TramiteRequisito> prRequisitos, final Context prContext) {
		if (prRequisitos.size() > 0) {
			Map<String, Object> oDicSolicitudTramite = new HashMap<String, Object>();
			ArrayList<Object> oListaRequisitos = new ArrayList<>();
			for (int i = 0; i < prRequisitos.size(); i++) {
				RespuestaSolicitud oRespuesta = new RespuestaSolicitud();
				oRespuesta.respuesta = prRequisitos.get(i).respuesta;
				oRespuesta.tramiteRequisitoID = prRequisitos.get(i).tramiteRequisitoID;
				oListaRequisitos.add(oRespuesta);
			}
			oDicSolicitudTramite.put("tramiteID", prTramiteID);
			oDicSolicitudTramite.put("matricula",
					Configuracion.getMatricula(prContext));
			oDicSolicitudTramite.put("respuestas", oListaRequisitos);
			Gson gson = new Gson();
			// Gson turns the map and the RespuestaSolicitud list into nested JSON, which travels
			// as the form field "tramite".
			String sJSON = gson.toJson(oDicSolicitudTramite);
			String URL = String.format("%s/Tramites.aspx?f=2",
					AppConstants.HostUrl);
			AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(
					prContext);
			oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener() {
				@Override
				public void onPostExecute(String content, Boolean prError) {
					try {
						JSONObject oJson = new JSONObject(content);
						if (oJson.getString("codigoRespuesta").equalsIgnoreCase(
								"200")) {
							JSONObject Arreglo = oJson
									.getJSONObject("Resultado");
							TramiteSolicitado oTramiteSolicitado = new TramiteSolicitado();
							oTramiteSolicitado.tramiteSolicitadoID = Arreglo
									.getInt("tramiteSolicitadoID");
							oTramiteSolicitado.tramiteID = Arreglo
									.getInt("tramiteID");
							oTramiteSolicitado.fecha = Utilidades
									.DateFromDotNetJSONString(Arreglo
											.getString("fecha"));
							oTramiteSolicitado.status = Arreglo
									.getInt("estatusID");
							oTramiteSolicitado.InsertarBD(prContext);
						} else {
							Utilidades.showAlert("No se pudo solicitar el trámite, intente nuevamente.", prContext);
						}
					} catch (Exception e) {
						Utilidades.showAlert("No se pudo solicitar el trámite, intente nuevamente.", prContext);
					}
				}
			});
			// The parameter has to be in postParameters before execute starts the request.
			oAsyncTask.postParameters.add(new BasicNameValuePair("tramite",
					sJSON));
			oAsyncTask.execute(URL);
		}
	}

	/**
	 * Calls f=3 with prFecha set to the stored marker and applies each returned estatusID to its
	 * tramiteSolicitadoID. With two entries, for example, there are two updates, one marker
	 * replacement and one broadcast. Every exception in the callback is swallowed.
	 */
	public static void ActualizarEstatus(final Context prContext) {
		String Matricula = Configuracion.getMatricula(prContext);
		String TramiteUpdate = Configuracion.getTramitesUpdate(prContext);
		String URL = String.format(
				"%s/Tramites.aspx?f=3&prMatricula=%s&prFecha=%s",
				AppConstants.HostUrl, Matricula, TramiteUpdate);
		AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(
				prContext);
		oAsyncTask
				.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener() {
					@Override
					public void onPostExecute(String content, Boolean prError) {
						try {
							JSONObject oJson = new JSONObject(content);
							if (oJson.getString("codigoRespuesta")
									.equalsIgnoreCase("200")) {
								JSONArray Arreglo = oJson
										.getJSONArray("Resultado");
								int estatusID;
								int tramiteSolicitadoID;
								for (int i = 0; i < Arreglo.length(); i++) {
									estatusID = Arreglo.getJSONObject(i).getInt(
											"estatusID");
									tramiteSolicitadoID = Arreglo
											.getJSONObject(i).getInt(
													"tramiteSolicitadoID");
									CambiarStatusBD(prContext, estatusID,
											tramiteSolicitadoID);
								}
								// An empty result keeps the old marker, so the next call asks from
								// the same point.
								if (Arreglo.length() > 0) {
									Configuracion.setTramitesUpdate(
											oJson.getString("Mensaje"),
											prContext);
									Intent intent = new Intent(AppConstants.ObserverTramiteSolicitadoName);
									LocalBroadcastManager.getInstance(prContext).sendBroadcast(
											intent);
								}
							}
						} catch (Exception e) {
						}
					}
				});
		oAsyncTask.execute(URL);
	}

	/**
	 * Same f=3 call without prFecha. The whole reply goes to the static InsertarBD, and every
	 * error is swallowed here.
	 */
	public static void DescargarTramitesSolicitados(final Context prContext,
			String Matricula) {
		String URL = String.format("%s/Tramites.aspx?f=3&prMatricula=%s",
				AppConstants.HostUrl, Matricula);
		AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(
				prContext);
		oAsyncTask
				.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener() {
					@Override
					public void onPostExecute(String content, Boolean prError) {
						try {
							JSONObject oJson = new JSONObject(content);
							InsertarBD(oJson, prContext);
						} catch (Exception e) {
						}
					}
				});
		oAsyncTask.execute(URL);
	}

	/**
	 * Stores nothing itself. The caller's listener gets the raw reply and must parse it, for
	 * example with InsertarBD(JSONObject, Context).
	 */
	public static void DescargarTramitesSolicitadosConDialogo(
			final Context prContext, String Matricula,
			AsyncTaskWebRequest.onPostExecuteListener prOnPostListener) {
		String URL = String.format("%s/Tramites.aspx?f=3&prMatricula=%s",
				AppConstants.HostUrl, Matricula);
		AsyncTaskWebRequest oAsyncTask = new AsyncTaskWebRequest(prContext);
		oAsyncTask.setPostExecuteListener(prOnPostListener);
		oAsyncTask.execute(URL);
	}

	/**
	 * The INNER JOIN leaves out requests whose tramiteID has no tramite row. An empty table gives
	 * an empty list. SQL and other failures are rethrown as java.lang.Error with a prefix, and the
	 * database is closed in finally.
	 */
	public static ArrayList<TramiteSolicitado> getTramitesSolicitados(
			Context prContext) throws Exception {
		DBManager dbData = new DBManager(prContext);
		Cursor cur;
		ArrayList<TramiteSolicitado> lstTramiteSolicitado = new ArrayList<TramiteSolicitado>();
		try {
			dbData.openDB();
			cur = dbData
					.ExecuteReader("SELECT ts.tramiteSolicitadoID,ts.tramiteID, ts.fecha, ts.status, t.nombre FROM tramiteSolicitado ts INNER JOIN tramite t ON ts.tramiteID = t.tramiteID");
			// On an empty cursor isAfterLast is already true, so the loop body never runs.
			cur.moveToFirst();
			TramiteSolicitado oTramiteSolicitado;
			while (cur.isAfterLast() == false) {
				oTramiteSolicitado = new TramiteSolicitado();
				// Positions follow the select list: 0 ID, 1 tramiteID, 2 fecha, 3 status, 4 name.
				oTramiteSolicitado.tramiteSolicitadoID = cur.getInt(0);
				oTramiteSolicitado.tramiteID = cur.getInt(1);
				oTramiteSolicitado.fecha = Utilidades.stringToDate(cur
						.getString(2));
				oTramiteSolicitado.status = cur.getInt(3);
				oTramiteSolicitado.nombreTramite = cur.getString(4);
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
	 * prTramiteID is matched against tramiteSolicitadoID. When nothing matches, the object comes
	 * back with zero and null fields. Positions 0–4 follow the select list, as in the list reader;
	 * the name comes from the tramite row.
	 */
	public static TramiteSolicitado getTramitesSolicitados(int prTramiteID,
			Context prContext) throws Exception {
		DBManager dbData = new DBManager(prContext);
		Cursor cur;
		TramiteSolicitado oTramite = new TramiteSolicitado();
		try {
			dbData.openDB();
			// The LEFT JOIN still returns the request when its tramite row is missing, leaving
			// nombreTramite null.
			cur = dbData
					.ExecuteReader("SELECT ts.tramiteSolicitadoID,ts.tramiteID, ts.fecha, ts.status, t.nombre FROM tramiteSolicitado ts LEFT JOIN tramite t ON ts.tramiteID = t.tramiteID where ts.tramiteSolicitadoID="
							+ prTramiteID);
			cur.moveToFirst();
			TramiteSolicitado oTramiteSolicitado;
			// Every matching row is copied into the same object, so when several rows match, the
			// last one wins.
			while (cur.isAfterLast() == false) {
				oTramiteSolicitado = oTramite;
				oTramiteSolicitado.tramiteSolicitadoID = cur.getInt(0);
				oTramiteSolicitado.tramiteID = cur.getInt(1);
				oTramiteSolicitado.fecha = Utilidades.stringToDate(cur
						.getString(2));
				oTramiteSolicitado.status = cur.getInt(3);
				oTramiteSolicitado.nombreTramite = cur.getString(4);
				cur.moveToNext();
			}
			cur.close();
			return oTramite;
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
}
