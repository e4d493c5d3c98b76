/*
 * Creates and maintains the app's local SQLite store. The open helper builds nine tables: events
 * and their responses, messages, requirement types, procedures with their requirements, requested
 * procedures with their answers, and recipient types. It also seeds the four requirement types.
 * Version 1 is the only schema version given to the helper, and onUpgrade drops every table and
 * rebuilds them through onCreate. Callers can also check for or copy in a prebuilt database file,
 * wipe procedure data and run raw SQL, with the shared mDb field holding whichever handle was
 * opened last.
 */
package com.obtatix.com.obtatix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBManager extends SQLiteOpenHelper {

    /**
     * Used both as the helper's database name and, with ".sqlite" appended, as the asset name that
     * createDataBase copies from.
     */
    static String DATABASE_NAME = "BDTecAgendaV3";
    /**
     * Joined with DATABASE_NAME to form the absolute file path read by checkDataBase and written
     * by createDataBase; it is a fixed string, not derived from the context.
     */
    String DATABASE_PATH = "/data/data/com.obtatix.micampustec/databases/";
    Context ctx;
    /**
     * Last handle obtained by openDB, ExecuteReader or ExecuteNonUpdateQuery; close() acts only on
     * this one.
     */
    private SQLiteDatabase mDb;

    public DBManager(Context context) {
        // A null cursor factory gives default cursors, and version 1 is compared with the stored
        // version on first open to decide whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, 1);
        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the helper finds no schema in the file. Declared types such as VARCHAR (80) or
        // BOOLEAN only set SQLite type affinities, so the lengths are not enforced.
        db.execSQL("CREATE TABLE [Evento] (" +
                "[eventoID] INT PRIMARY KEY," +
                "[nombreEvento] VARCHAR (80) NOT NULL," +
                "[remitente] VARCHAR (200)," +
                "[color] CHAR (7) NOT NULL," +
                "[fechaEvento] DATETIME NOT NULL," +
                "[fechaTermina] DATETIME," +
                "[cupo] INT," +
                "[nombreLugar] VARCHAR (100) NOT NULL," +
                "[geolocalizacion] VARCHAR (100)," +
                "[contenido] VARCHAR (4000)," +
                "[alerta] TINYINT," +
                "[status] TINYINT," +
                "[tipo] TINYINT," +
                "[sincronizado] BOOLEAN NOT NULL," +
                "[respuestaID] INT" +
                ")");

        // Keyed by eventoID, so each event holds at most one stored response, each with its own
        // sync flag.
        db.execSQL("CREATE TABLE [respuestaEvento] (" +
                "[eventoID] INT PRIMARY KEY," +
                "[respuestaID] INT, " +
                "[sincronizado] INT NOT NULL" +
                ")");

        db.execSQL("CREATE TABLE [Mensaje] (" +
                "[mensajeID] INT PRIMARY KEY NOT NULL," +
                "[asunto] VARCHAR NOT NULL," +
                "[remitente] VARCHAR NOT NULL," +
                "[fecha] DATETIME NOT NULL," +
                "[contenido] VARCHAR NOT NULL," +
                "[color] VARCHAR NOT NULL DEFAULT('#CCCCCC')," +
                "[status] TINYINT NOT NULL," +
                "[sincronizado] BOOLEAN NOT NULL" +
                ")");

        // Tipos de requisito: 1 Texto, 2 Numero, 3 Fecha, 4 Lista
        db.execSQL("CREATE TABLE [tipoRequisitoID] (" +
                        "[tipoRequisitoID] INT PRIMARY KEY NOT NULL," +
                        "[nombre] VARCHAR (200) NOT NULL" +
                        ")");

        db.execSQL("CREATE TABLE [tramite] (" +
                "[tramiteID] INT PRIMARY KEY NOT NULL," +
                "[nombre] VARCHAR (300) NOT NULL, " +
                "[informacion] VARCHAR (4000)," +
                "[tramiteTipoID] INT NOT NULL" +
                ")");

        // The references to tramite are only checked if foreign key enforcement is switched on for
        // the connection, and this class does not turn it on.
        db.execSQL("CREATE TABLE [tramiteRequisito] (" +
                "[tramiteRequisitoID] INT PRIMARY KEY NOT NULL," +
                "[tramiteID] INT NOT NULL REFERENCES [tramite] ([tramiteID])," +
                "[nombre] VARCHAR (200) NOT NULL," +
                "[tipoRequisitoID] INT NOT NULL," +
                "[obligatorio] BOOLEAN NOT NULL," +
                "[opciones] VARCHAR (4000)" +
                ")");

        db.execSQL("CREATE TABLE [tramiteSolicitado] (" +
                "[tramiteSolicitadoID] INT PRIMARY KEY NOT NULL," +
                "[tramiteID] INT NOT NULL REFERENCES [tramite] ([tramiteID]) ON UPDATE CASCADE," +
                "[fecha] DATETIME NOT NULL," +
                "[status] INT NOT NULL" +
                ")");

        db.execSQL("CREATE TABLE [tramiteSolicitadoDetalle] (" +
                "[tramiteSolicitadoDetalleID] INT PRIMARY KEY NOT NULL," +
                "[tramiteSolicitadoID] INT NOT NULL REFERENCES [tramiteSolicitado] ([tramiteSolicitadoID]) ON UPDATE CASCADE," +
                "[tramiteRequisitoID] INT NOT NULL," +
                "[respuesta] VARCHAR (4000) NOT NULL" +
                ")");

        db.execSQL("CREATE TABLE [destinatarioTipo] ("+
                "[destinatarioTipoID] INT PRIMARY KEY,"+
                "[nombre] VARCHAR(50),"+
                "[descripcion] VARCHAR(500),"+
                "[formato] VARCHAR(25)"+
                ")");

        // Seeds the lookup rows listed in the comment above; SQLite accepts the double-quoted
        // values as string literals because no column carries those names.
        db.execSQL("INSERT INTO tipoRequisitoID VALUES(1, \"Texto\")");
        db.execSQL("INSERT INTO tipoRequisitoID VALUES(2, \"Numero\")");
        db.execSQL("INSERT INTO tipoRequisitoID VALUES(3, \"Fecha\")");
        db.execSQL("INSERT INTO tipoRequisitoID VALUES(4, \"Lista\")");
    }

    /**
     * Removes every requested-procedure row; their answers in tramiteSolicitadoDetalle and all
     * other tables are left as they are.
     */
    public void BorrarBD()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM tramiteSolicitado");
    }
    /**
     * Requirements are deleted before their procedures, so no requirement is left pointing at a
     * removed tramite between the two statements.
     */
    public  void  BorrarTramitesBD()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM tramiteRequisito");
        db.execSQL("DELETE FROM tramite");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DBHelper", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The list matches every table created in onCreate, so the rebuild starts from an empty
        // schema; IF EXISTS keeps a missing table from failing the drop.
        for (String tabla : new String[] {"Evento", "respuestaEvento", "Mensaje", "tipoRequisitoID", "tramite",
                "tramiteRequisito", "tramiteSolicitado", "tramiteSolicitadoDetalle", "destinatarioTipo"}) {
            db.execSQL("DROP TABLE IF EXISTS [" + tabla + "]");
        }
        onCreate(db);
    }

    //region "Methods"

    public boolean checkDataBase() {
        // Only checks for the file on disk, so an empty or damaged file still counts as present.
        String myPath = DATABASE_PATH + DATABASE_NAME;
        File file = new File(myPath);
        return file.exists();
    }

    public void createDataBase() {
        InputStream myInput;
        OutputStream myOutput;
        // Opening first has the helper create the database file and its directory before the asset
        // bytes are written over that path.
        openDB();
        try {
            myInput = ctx.getAssets().open(DATABASE_NAME + ".sqlite");
            myOutput = new FileOutputStream(DATABASE_PATH + DATABASE_NAME);
            // transfer bytes from the myInput file to the myOutput file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            if (mDb.isOpen()) {
                mDb.close();
            }
            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (FileNotFoundException e) {
            // Every failure is rethrown as an Error carrying the original message, so an ordinary
            // catch of Exception in the caller will not intercept it.
            throw new Error("file not found --  " + e.getMessage());
        } catch (IOException e) {
            throw new Error("io exception " + e.getMessage());
        } catch (Exception e) {
            throw new Error(" exception " + e.getMessage());
        }
    }

    public DBManager openDB() throws SQLException {
        // getReadableDatabase usually returns a writable handle and falls back to read-only only
        // when writing fails; the first call also triggers onCreate or onUpgrade.
        mDb = this.getReadableDatabase();
        return this;
    }

    @Override
    public void close() {
        try {
            // If nothing has been opened yet, mDb is null; the resulting exception lands in the
            // catch and is only printed.
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a cursor over the live handle, so the caller must close the cursor and must not
     * close the helper before reading it.
     */
    public Cursor ExecuteReader(String prSQL) {
        this.mDb = this.getReadableDatabase();
        Cursor cur = this.mDb.rawQuery(prSQL, null);
        return cur;
    }

    /**
     * Closes the handle after every statement, failed ones too, so the next call reopens it.
     */
    public void ExecuteNonUpdateQuery(String prSQL) {
        this.mDb = this.getWritableDatabase();
        try {
            this.mDb.execSQL(prSQL);
        } finally {
            this.mDb.close();
        }
    }

    //endregion
}
