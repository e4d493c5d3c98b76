/*
 * Keeps events in the local Evento table, converting rows to Eventos objects and back, and pulls
 * new events from the server into that table. Readers open a DBManager, walk a select * cursor by
 * the column positions in EVENTOSBD, and parse stored date text with Utilidades.stringToDate.
 * InsertarBD writes the same fifteen columns in the same order, using Utilidades.getFormatDate, so
 * the two date formats must agree. The download methods fetch JSON, and the static InsertarBD
 * stores each element and then sends a local broadcast. Answers go to a separate respuestaEvento
 * table whose columns are eventoID, respuestaID and sincronizado, in that order.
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

/**
 * One row of the Evento table. Status 4 marks a row deleted by EliminarEvento, and every reader
 * here skips such rows.
 */
public class Eventos implements Serializable {

    private static final long serialVersionUID = 2789203685337154865L;
    private int eventoID;
    private String nombreEvento;
    private String remitente;
    private String color;
    private Date fechaEvento;
    /**
     * Filled from column 5 by the readers; events imported from JSON get the same value as
     * fechaEvento.
     */
    private Date FechaTermina;
    private int cupo;
    private String nombreLugar;
    private String geolocalizacion;
    private String contenido;
    private int alerta;
    /**
     * Values set in this class are 2 or 3 from the JSON import, 4 from EliminarEvento, or whatever
     * a caller passes to cambiarStatusBD.
     */
    private int status;
    private int tipo;
    /**
     * Stored as 1 or 0 in the sincronizado column; the id and answer queries below select only
     * rows holding 0.
     */
    private boolean sincronizado;
    private int respuestaID;


    /**
     * Returns every row whose status is not 4, newest first. The result is empty when the table is
     * empty.
     */
    public static ArrayList<Eventos> getEventos(Context context) throws Exception {

        DBManager dbData = new DBManager(context);
        ArrayList<Eventos> lstEventos = new ArrayList<>();

        try {
            dbData.openDB();
            // FechaEvento is ordered as stored text, so the order is chronological only if the
            // stored date format sorts that way.
            String SQL = "select * from evento order by FechaEvento desc";
            Cursor cur = dbData.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // Deleted rows are filtered here in Java, after the query, rather than in the SQL.
                if (cur.getInt(EVENTOSBD.STATUS.Value) != 4) {
                    Eventos oEventos = new Eventos();
                    oEventos.setEventoID(cur.getInt(EVENTOSBD.EVENTOID.Value));
                    oEventos.setNombreEvento(cur.getString(EVENTOSBD.NOMBREEVENTO.Value));
                    oEventos.setRemitente(cur.getString(EVENTOSBD.REMITENTE.Value));
                    oEventos.setFechaEvento(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHAEVENTO.Value)));
                    oEventos.setFechaTermina(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHATERMINA.Value)));
                    oEventos.setColor(cur.getString(EVENTOSBD.COLOR.Value).trim());
                    oEventos.setCupo(cur.getInt(EVENTOSBD.CUPO.Value));
                    oEventos.setNombreLugar(cur.getString(EVENTOSBD.NOMBRELUGAR.Value));
                    oEventos.setGeolocalizacion(cur.getString(EVENTOSBD.GEOLOCALIZACION.Value));
                    oEventos.setContenido(cur.getString(EVENTOSBD.CONTENIDO.Value));
                    // The byte casts wrap values outside -128..127; a stored 200, for example,
                    // comes back as -56.
                    oEventos.setAlerta((byte) cur.getInt(EVENTOSBD.ALERTA.Value));
                    oEventos.setStatus((byte) cur.getInt(EVENTOSBD.STATUS.Value));
                    oEventos.setTipo((byte) cur.getInt(EVENTOSBD.TIPO.Value));
                    oEventos.setSincronizado(cur.getInt(EVENTOSBD.SINCRONIZADO.Value) == 1);
                    oEventos.setRespuestaID(cur.getInt(EVENTOSBD.RESPUESTAID.Value));
                    lstEventos.add(oEventos);
                }
                cur.moveToNext();

            }
            cur.close();
            return lstEventos;
        } catch (SQLException e) {
            // Both failure kinds are rethrown as java.lang.Error, which a caller's catch
            // (Exception) will not intercept.
            throw new Error("Error SQL: " + e.getMessage());
        } catch (Exception e) {
            throw new Error("Error al consultar: " + e.getMessage());
        } finally {
            // Runs on success and on failure, so the database is closed even when an Error is
            // thrown.
            dbData.close();
        }
    }

    /**
     * Returns the non-deleted events whose stored fechaEvento text starts with fecha, in no stated
     * order.
     */
    public static ArrayList<Eventos> getEventos(Context context, String fecha) throws Exception {

        DBManager dbData = new DBManager(context);
        ArrayList<Eventos> lstEventos = new ArrayList<>();

        try {
            dbData.openDB();
            // The match is a text prefix on the stored date string. Quotes in fecha are doubled by
            // escaparSQL, but the LIKE wildcards % and _ in fecha still act as wildcards.
            String SQL = "select * from Evento where STATUS != 4 and fechaEvento LIKE '" + escaparSQL(fecha) + "%'";
            Cursor cur = dbData.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                Eventos oEventos = new Eventos();
                oEventos.setEventoID(cur.getInt(EVENTOSBD.EVENTOID.Value));
                oEventos.setNombreEvento(cur.getString(EVENTOSBD.NOMBREEVENTO.Value));
                oEventos.setRemitente(cur.getString(EVENTOSBD.REMITENTE.Value));
                oEventos.setFechaEvento(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHAEVENTO.Value)));
                oEventos.setFechaTermina(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHATERMINA.Value)));
                oEventos.setColor(cur.getString(EVENTOSBD.COLOR.Value).trim());
                oEventos.setCupo(cur.getInt(EVENTOSBD.CUPO.Value));
                oEventos.setNombreLugar(cur.getString(EVENTOSBD.NOMBRELUGAR.Value));
                oEventos.setGeolocalizacion(cur.getString(EVENTOSBD.GEOLOCALIZACION.Value));
                oEventos.setContenido(cur.getString(EVENTOSBD.CONTENIDO.Value));
                oEventos.setAlerta((byte) cur.getInt(EVENTOSBD.ALERTA.Value));
                oEventos.setStatus((byte) cur.getInt(EVENTOSBD.STATUS.Value));
                oEventos.setTipo((byte) cur.getInt(EVENTOSBD.TIPO.Value));
                oEventos.setSincronizado(cur.getInt(EVENTOSBD.SINCRONIZADO.Value) == 1);
                oEventos.setRespuestaID(cur.getInt(EVENTOSBD.RESPUESTAID.Value));
                lstEventos.add(oEventos);
                cur.moveToNext();

            }
            cur.close();
            return lstEventos;
        } catch (SQLException e) {
            throw new Error("Error SQL: " + e.getMessage());
        } catch (Exception e) {
            throw new Error("Error al consultar: " + e.getMessage());
        } finally {
            dbData.close();
        }
    }

    /**
     * Looks up one event by id. It does not return null when nothing matches.
     */
    public static Eventos getEventos(int prIdEvento, Context context) throws Exception {

        DBManager dbData = new DBManager(context);
        Eventos oEventos = new Eventos();

        try {
            dbData.openDB();
            String SQL = "select * from evento where eventoID = " + prIdEvento;
            Cursor cur = dbData.ExecuteReader(SQL);
            cur.moveToFirst();
            // If several rows matched, the last non-deleted one would overwrite the fields set by
            // earlier ones.
            while (!cur.isAfterLast()) {

                if (cur.getInt(EVENTOSBD.STATUS.Value) != 4) {
                    oEventos.setEventoID(cur.getInt(EVENTOSBD.EVENTOID.Value));
                    oEventos.setNombreEvento(cur.getString(EVENTOSBD.NOMBREEVENTO.Value));
                    oEventos.setRemitente(cur.getString(EVENTOSBD.REMITENTE.Value));
                    oEventos.setFechaEvento(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHAEVENTO.Value)));
                    oEventos.setFechaTermina(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHATERMINA.Value)));
                    oEventos.setColor(cur.getString(EVENTOSBD.COLOR.Value).trim());
                    oEventos.setCupo(cur.getInt(EVENTOSBD.CUPO.Value));
                    oEventos.setNombreLugar(cur.getString(EVENTOSBD.NOMBRELUGAR.Value));
                    oEventos.setGeolocalizacion(cur.getString(EVENTOSBD.GEOLOCALIZACION.Value));
                    oEventos.setContenido(cur.getString(EVENTOSBD.CONTENIDO.Value));
                    oEventos.setAlerta((byte) cur.getInt(EVENTOSBD.ALERTA.Value));
                    oEventos.setStatus((byte) cur.getInt(EVENTOSBD.STATUS.Value));
                    oEventos.setTipo((byte) cur.getInt(EVENTOSBD.TIPO.Value));
                    oEventos.setSincronizado(cur.getInt(EVENTOSBD.SINCRONIZADO.Value) == 1);
                    oEventos.setRespuestaID(cur.getInt(EVENTOSBD.RESPUESTAID.Value));
                }
                cur.moveToNext();

            }
            cur.close();
            // When the id is absent or its row has status 4, this is a fresh Eventos with default
            // fields, such as eventoID 0 and null strings.
            return oEventos;
        } catch (SQLException e) {
            throw new Error("Error SQL: " + e.getMessage());
        } catch (Exception e) {
            throw new Error("Error al consultar: " + e.getMessage());
        } finally {
            dbData.close();
        }
    }


    /**
     * Same lookup as getEventos(int, Context) but with no throws clause; failures still escape as
     * java.lang.Error, which needs no declaration.
     */
    public static Eventos getEventospush(int prIdEvento, Context context)  {

        DBManager dbData = new DBManager(context);
        Eventos oEventos = new Eventos();

        try {
            dbData.openDB();
            String SQL = "select * from evento where eventoID = " + prIdEvento;
            Cursor cur = dbData.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                if (cur.getInt(EVENTOSBD.STATUS.Value) != 4) {
                    oEventos.setEventoID(cur.getInt(EVENTOSBD.EVENTOID.Value));
                    oEventos.setNombreEvento(cur.getString(EVENTOSBD.NOMBREEVENTO.Value));
                    oEventos.setRemitente(cur.getString(EVENTOSBD.REMITENTE.Value));
                    oEventos.setFechaEvento(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHAEVENTO.Value)));
                    oEventos.setFechaTermina(Utilidades.stringToDate(cur.getString(EVENTOSBD.FECHATERMINA.Value)));
                    oEventos.setColor(cur.getString(EVENTOSBD.COLOR.Value).trim());
                    oEventos.setCupo(cur.getInt(EVENTOSBD.CUPO.Value));
                    oEventos.setNombreLugar(cur.getString(EVENTOSBD.NOMBRELUGAR.Value));
                    oEventos.setGeolocalizacion(cur.getString(EVENTOSBD.GEOLOCALIZACION.Value));
                    oEventos.setContenido(cur.getString(EVENTOSBD.CONTENIDO.Value));
                    oEventos.setAlerta((byte) cur.getInt(EVENTOSBD.ALERTA.Value));
                    oEventos.setStatus((byte) cur.getInt(EVENTOSBD.STATUS.Value));
                    oEventos.setTipo((byte) cur.getInt(EVENTOSBD.TIPO.Value));
                    oEventos.setSincronizado(cur.getInt(EVENTOSBD.SINCRONIZADO.Value) == 1);
                    oEventos.setRespuestaID(cur.getInt(EVENTOSBD.RESPUESTAID.Value));
                }
                cur.moveToNext();
            }
            cur.close();
            return oEventos;
        } catch (SQLException e) {
            throw new Error("Error SQL: " + e.getMessage());
        } catch (Exception e) {
            throw new Error("Error al consultar: " + e.getMessage());
        } finally {
            dbData.close();
        }
    }


    /**
     * Returns the highest eventoID in the table, or 0 when the table is empty or the query fails.
     */
    public static int getMaxID(Context prContext) {

        DBManager dbData = new DBManager(prContext);
        int nId;
        nId = 0;
        try {

            dbData.openDB();
            String SQL = "select max(eventoID) from evento";
            Cursor cur = dbData.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // max() over an empty table yields one row holding NULL, which is mapped to 0
                // here.
                if (cur.getString(0) == null) {
                    nId = 0;
                } else {
                    nId = cur.getInt(0);
                }
                cur.moveToNext();
            }
            cur.close();

        } catch (SQLException e) {
            // Failures are only logged, so the caller gets 0 and cannot tell an error from an
            // empty table.
            Log.i("SQL", e.getMessage());
        } catch (Exception e) {
            Log.i("SQL", e.getMessage());
        } finally {
            dbData.close();
        }

        return nId;
    }


    /**
     * Returns the raw fechaEvento strings of all non-deleted events, one entry per event, so the
     * same date can appear more than once.
     */
    public static ArrayList<String> getEventosFechas(Context context) throws Exception {

        DBManager dbData = new DBManager(context);
        ArrayList<String> lstEventos = new ArrayList<>();

        try {
            dbData.openDB();
            String SQL = "select fechaEvento,status from evento where STATUS != 4";
            Cursor cur = dbData.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // Column 1 is status; the SQL already excludes status 4, so this check passes for
                // every row returned.
                if (cur.getInt(1) != 4) {
                    String Valor = cur.getString(0);
                    lstEventos.add(Valor);
                }
                cur.moveToNext();
            }
            cur.close();
            return lstEventos;
        } catch (SQLException e) {
            throw new Error("Error SQL: " + e.getMessage());
        } catch (Exception e) {
            throw new Error("Error al consultar: " + e.getMessage());
        } finally {
            dbData.close();
        }


    }


    public int getEventoID() {
        return eventoID;
    }

    public void setEventoID(int eventoID) {
        this.eventoID = eventoID;
    }

    public String getNombreEvento() {
        return nombreEvento;
    }

    public void setNombreEvento(String nombreEvento) {
        this.nombreEvento = nombreEvento;
    }

    public String getRemitente() {
        return remitente;
    }

    public void setRemitente(String remitente) {
        this.remitente = remitente;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Date getFechaEvento() {
        return fechaEvento;
    }

    public void setFechaEvento(Date fechaEvento) {
        this.fechaEvento = fechaEvento;
    }

    public Date getFechaTermina() {
        return FechaTermina;
    }

    public void setFechaTermina(Date fechaTermina) {
        FechaTermina = fechaTermina;
    }

    public int getCupo() {
        return cupo;
    }

    public void setCupo(int cupo) {
        this.cupo = cupo;
    }

    public String getNombreLugar() {
        return nombreLugar;
    }

    public void setNombreLugar(String nombreLugar) {
        this.nombreLugar = nombreLugar;
    }

    public String getGeolocalizacion() {
        return geolocalizacion;
    }

    public void setGeolocalizacion(String geolocalizacion) {
        this.geolocalizacion = geolocalizacion;
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public int getAlerta() {
        return alerta;
    }

    public void setAlerta(int alerta) {
        this.alerta = alerta;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public int getRespuestaID() {
        return respuestaID;
    }

    public void setRespuestaID(int respuestaID) {
        this.respuestaID = respuestaID;
    }

    // Doubles single quotes so the value can go inside an SQL string literal
    private static String escaparSQL(String valor) {
        // String.valueOf turns a null argument into the text null instead of throwing. As an
        // example, it's becomes it''s.
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Stores this object as a row, replacing any row that has the same eventoID. It returns 1 on
     * success and 0 when any step throws.
     */
    public int InsertarBD(Context prContext) {
        int ValorSincronizado;

        if (isSincronizado()) {
            ValorSincronizado = 1;
        } else {
            ValorSincronizado = 0;
        }

        int CodigoResultado;
        String SQL = "select * from Evento where eventoID=" + this.eventoID;

        try {
            DBManager Manejador = new DBManager(prContext);

            Cursor cur = Manejador.ExecuteReader(SQL);
            // Deleting the old row before inserting makes a repeated import of the same id replace
            // that row rather than add a second one.
            if (cur.getCount() != 0) {
                SQL = "Delete from Evento where eventoID=" + this.eventoID;
                Manejador.ExecuteNonUpdateQuery(SQL);
            }
            cur.close();

            Manejador.close();

            // The values follow the column order in EVENTOSBD. String fields pass through
            // escaparSQL, so the name a'b is written as 'a''b'. A null color makes trim throw, and
            // the catch then returns 0.
            SQL = "INSERT INTO Evento values (" + getEventoID() + ", '" + escaparSQL(getNombreEvento()) + "', '" + escaparSQL(getRemitente()) + "', '" + escaparSQL(getColor().trim()) + "', '" + Utilidades.getFormatDate(getFechaEvento()) + "', '" + Utilidades.getFormatDate(getFechaTermina()) + "', " + getCupo() + ", '" + escaparSQL(getNombreLugar()) + "', '" + escaparSQL(getGeolocalizacion()) + "', '" + escaparSQL(getContenido()) + "', " + getAlerta() + ", " + getStatus() + ", " + getTipo() + ", " + ValorSincronizado + ", " + getRespuestaID() + ")";
            Manejador.ExecuteNonUpdateQuery(SQL);
            CodigoResultado = 1;

            Manejador.close();
        } catch (Exception ex) {
            CodigoResultado = 0;
        }
        return CodigoResultado;
    }

    /**
     * Records one answer per event. Any existing answer row for prEventoID is deleted before the
     * new one is written.
     */
    public int InsertarRespuestaBD(Context prContext, int prEventoID, int prRespuestaID) {

        int CodigoResultado;
        String SQL = "select * from respuestaEvento where eventoID=" + prEventoID;

        try {
            DBManager Manejador = new DBManager(prContext);

            Cursor cur = Manejador.ExecuteReader(SQL);
            // The delete text replaces the select only when a row already exists.
            if (cur.getCount() != 0) {
                SQL = "Delete from respuestaEvento where eventoID=" + prEventoID;
            }
            cur.close();
            Manejador.ExecuteNonUpdateQuery(SQL);
            Manejador.close();
            // The third column is written as 0, so consultarRespuestaEventos will pick this answer
            // up.
            SQL = "INSERT INTO respuestaEvento values (" + prEventoID + ", " + prRespuestaID + ", 0)";
            Manejador.ExecuteNonUpdateQuery(SQL);
            CodigoResultado = 1;

            Manejador.close();
        } catch (Exception ex) {
            CodigoResultado = 0;
        }
        return CodigoResultado;
    }


    /**
     * Sets the stored status to prStatus and copies this object's sincronizado flag into the row.
     */
    public void cambiarStatusBD(Context prContext, int prStatus) {
        int ValorSincronizado;
        if (isSincronizado()) {
            ValorSincronizado = 1;
        } else {
            ValorSincronizado = 0;
        }

        DBManager Manejador = new DBManager(prContext);
        // The status field of this object is left unchanged; only the row is updated.
        String SQL = "UPDATE Evento SET status=" + prStatus + ",sincronizado=" + ValorSincronizado + " WHERE eventoID=" + this.eventoID;
        Manejador.ExecuteNonUpdateQuery(SQL);
        Manejador.close();
    }

    /**
     * Imports a server response. Nothing is stored unless codigoRespuesta is the string 200, and
     * each element of Resultado then becomes one row.
     */
    public static void InsertarBD(JSONObject oJson, Context prContext) throws Exception {

        try {
            Eventos oEventoTemporal;

            // The code is compared as text, so a numeric 200 in the JSON also matches, because
            // org.json getString converts numbers to strings.
            if (oJson.getString("codigoRespuesta").equalsIgnoreCase("200")) {

                JSONArray Arreglo = oJson.getJSONArray("Resultado");
                for (int i = 0; i < Arreglo.length(); i++) {
                    JSONObject oEventoIndividual = Arreglo.getJSONObject(i);
                    oEventoTemporal = new Eventos();
                    // The server's eventoEnviadoID becomes the local eventoID, so InsertarBD
                    // replaces a previously imported copy of the same event.
                    oEventoTemporal.setEventoID(oEventoIndividual.getInt("eventoEnviadoID"));
                    oEventoTemporal.setNombreEvento(oEventoIndividual.getString("nombreEvento"));
                    oEventoTemporal.setNombreLugar(oEventoIndividual.getString("nombreLugar"));
                    // org.json getString returns the text null for a JSON null, so a null cupo
                    // becomes 0 instead of making getInt throw.
                    oEventoTemporal.setCupo("null".equals(oEventoIndividual.getString("cupo")) ? 0 : oEventoIndividual.getInt("cupo"));
                    Date FechaInsertar;
                    try {
                        FechaInsertar = Utilidades.DateFromDotNetJSONString(oEventoIndividual.getString("fechaEvento"));
                    } catch (Exception ex) {
                        // An unparseable date falls back to the moment of import.
                        FechaInsertar = new Date();
                    }

                    // A JSON null fechaLeido gives status 2; any other value gives status 3.
                    if ("null".equals(oEventoIndividual.getString("fechaLeido"))) {
                        oEventoTemporal.setStatus(2);
                    } else {
                        oEventoTemporal.setStatus(3);
                    }

                    oEventoTemporal.setFechaEvento(FechaInsertar);
                    oEventoTemporal.setFechaTermina(FechaInsertar);
                    oEventoTemporal.setGeolocalizacion(oEventoIndividual.getString("geolocalizacion"));
                    oEventoTemporal.setContenido(oEventoIndividual.getString("mensaje"));
                    oEventoTemporal.setRemitente(oEventoIndividual.getString("remitente"));
                    // A blank or all-space color is replaced by the fixed default #CC0000.
                    oEventoTemporal.setColor(oEventoIndividual.getString("color").trim().equals("") ? "#CC0000" : oEventoIndividual.getString("color").trim());
                    oEventoTemporal.setTipo(1);
                    oEventoTemporal.setAlerta(1);
                    oEventoTemporal.setSincronizado(false);
                    oEventoTemporal.setRespuestaID(oEventoIndividual.getInt("respuestaID"));
                    // The 1 or 0 returned by the instance InsertarBD is not inspected, so a failed
                    // row does not stop the loop.
                    oEventoTemporal.InsertarBD(prContext);

                }

                // The broadcast fires once after the loop, whenever the array was non-empty, and
                // it carries no extras.
                if (Arreglo.length() > 0) {
                    Intent intent = new Intent(AppConstants.ObserverEventoName);
                    LocalBroadcastManager.getInstance(prContext).sendBroadcast(intent);
                }
            }
        } catch (Exception ex) {
            // Rethrown with the message only; the type of the original exception is not kept.
            throw new Exception(ex.getMessage());
        }
    }


    /**
     * Starts a background request for events after prUltimoEvento and stores the response through
     * InsertarBD when it arrives.
     */
    public static void DescargarEventos(int prUltimoEvento, final Context prContext) {
        String Matricula = Configuracion.getMatricula(prContext);
        // With prUltimoEvento 57, the query ends in &prUltimoEvento=57; the matricula is inserted
        // exactly as Configuracion returns it.
        String URL = String.format("%s/Eventos.aspx?f=1&prMatricula=%s&prUltimoEvento=%d", AppConstants.HostUrl, Matricula, prUltimoEvento);

        AsyncTaskWebRequestSinDialog oAsyncTask = new AsyncTaskWebRequestSinDialog(prContext);
        oAsyncTask.setPostExecuteListener(new AsyncTaskWebRequestSinDialog.onPostExecuteListener() {
            @Override
            public void onPostExecute(String content, Boolean prError) {
                try {
                    // The content is parsed whatever the value of prError, and any parse or store
                    // exception ends in the empty catch, with nothing stored or broadcast.
                    JSONObject oJson = new JSONObject(content);
                    InsertarBD(oJson, prContext);
                } catch (Exception e) {
                }
            }
        });

        // The call returns at once; storing happens later in onPostExecute.
        oAsyncTask.execute(URL);
    }

    /**
     * Sends the same request as DescargarEventos but through AsyncTaskWebRequest, and hands the
     * response to the caller's listener, which must store it itself, for example by passing the
     * parsed JSON to InsertarBD.
     */
    public static void DescargarEventosConDialog(int prUltimoEvento, Context prContext, AsyncTaskWebRequest.onPostExecuteListener prOnPostListener) {
        String Matricula = Configuracion.getMatricula(prContext);
        String URL = String.format("%s/Eventos.aspx?f=1&prMatricula=%s&prUltimoEvento=%d", AppConstants.HostUrl, Matricula, prUltimoEvento);

        AsyncTaskWebRequest oAsyncTask = new AsyncTaskWebRequest(prContext);
        oAsyncTask.setPostExecuteListener(prOnPostListener);
        oAsyncTask.execute(URL);
    }

    /**
     * Marks this event deleted both in memory and in the row. It returns 1 on success and 0 on
     * failure.
     */
    public int EliminarEvento(Context prContext) {
        // The status field is set before the update, so the object reads 4 even when the update
        // fails.
        setStatus(4);
        int CodigoRespuesta;
        try {
            DBManager Manejador = new DBManager(prContext);
            // Resetting sincronizado to 0 lets getIdsPorStatus(4, ...) report the deletion. The
            // in-memory sincronizado flag keeps its old value.
            String SQL = "UPDATE Evento SET status=4,sincronizado=0 WHERE eventoID=" + this.eventoID;
            Manejador.ExecuteNonUpdateQuery(SQL);
            CodigoRespuesta = 1;
            Manejador.close();
        } catch (Exception ex) {
            CodigoRespuesta = 0;
        }
        return CodigoRespuesta;
    }

    /**
     * Returns the ids of events that have the given status and sincronizado 0; on any failure the
     * list is empty.
     */
    public static ArrayList<Integer> getIdsPorStatus(int prStatus, Context prContext) {

        ArrayList<Integer> list = new ArrayList<>();
        // Unlike the readers above, this query does not skip status 4, so passing 4 lists deleted
        // events still unsynced.
        String SQL = "Select eventoID from Evento where status=" + prStatus + " AND sincronizado=0";
        try {
            DBManager Manejador = new DBManager(prContext);

            Cursor cur = Manejador.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                int Valor = cur.getInt(0);
                list.add(Valor);
                cur.moveToNext();
            }
            cur.close();
            Manejador.close();
        } catch (Exception ex) {
            // Discards any ids gathered before the failure, so callers get either the full list or
            // an empty one.
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * Returns the event ids of unsynced answers whose respuestaID equals the argument, despite its
     * name prStatus.
     */
    public static ArrayList<Integer> consultarRespuestaEventos(int prStatus, Context prContext) {

        ArrayList<Integer> list = new ArrayList<>();
        String SQL = "Select * from respuestaEvento where respuestaID=" + prStatus + " AND sincronizado=0";
        try {
            DBManager Manejador = new DBManager(prContext);

            Cursor cur = Manejador.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // Column 0 of respuestaEvento is eventoID, as written by InsertarRespuestaBD.
                int Valor = cur.getInt(0);
                list.add(Valor);
                cur.moveToNext();
            }
            cur.close();
            Manejador.close();
        } catch (Exception ex) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns every unsynced answer whose respuestaID is not 4, as eventoID and respuestaID pairs;
     * on failure the list is empty.
     */
    public static ArrayList<RespuestaEventos> consultarRespuestaEventos(Context prContext) {
        RespuestaEventos orespuestas;
        ArrayList<RespuestaEventos> list = new ArrayList<>();
        try {
            String SQL = "Select * from respuestaEvento where respuestaID!=4 AND sincronizado=0";
            DBManager Manejador = new DBManager(prContext);

            Cursor cur = Manejador.ExecuteReader(SQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                orespuestas = new RespuestaEventos();
                // Columns 0 and 1 hold eventoID and respuestaID, in the order InsertarRespuestaBD
                // inserts them.
                orespuestas.eventoID = cur.getInt(0);
                orespuestas.respuestaID = cur.getInt(1);
                list.add(orespuestas);
                cur.moveToNext();

            }
            cur.close();
            Manejador.close();
        } catch (Exception ex) {
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * Zero-based positions of the Evento columns in a select * cursor. They must match both the
     * table definition and the value order in InsertarBD.
     */
    private enum EVENTOSBD {

        EVENTOID(0),
        NOMBREEVENTO(1),
        REMITENTE(2),
        COLOR(3),
        FECHAEVENTO(4),
        FECHATERMINA(5),
        CUPO(6),
        NOMBRELUGAR(7),
        GEOLOCALIZACION(8),
        CONTENIDO(9),
        ALERTA(10),
        STATUS(11),
        TIPO(12),
        SINCRONIZADO(13),
        RESPUESTAID(14);

        /**
         * Read directly by the outer class, which Java allows for a private member of a nested
         * enum.
         */
        private int Value;

        EVENTOSBD(int Value) {
            this.Value = Value;
        }
    }


}
