/*
 * Models a requisite of a trámite, keyed by tramiteRequisitoID and tied to its trámite by
 * tramiteID, and stores it in the tramiteRequisito table. The reads select six columns in a fixed
 * order and read them back by index. The obligatorio flag is kept as 1 or 0 in the table and
 * turned back into a boolean on read.
 */
package com.obtatix.objetos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.obtatix.com.obtatix.db.DBManager;

import java.util.ArrayList;

public class TramiteRequisito {

	/**
	 * Numbers the four kinds of requisite, text, number, date and list, as 1 to 4.
	 */
	public static enum enumTipoRequisito {

		TipoRequisitoTexto(1),
		TipoRequisitoNumero(2),
		TipoRequisitoFecha(3),
		TipoRequisitoLista(4);

		private int Value ;

		private enumTipoRequisito(int Value) {  this.Value = Value;  }
	}
	
	public int tramiteRequisitoID;
	public int tramiteID;
	public String nombre;
	public int tipoRequisitoID;
	public boolean obligatorio;
	public String opciones;

	/**
	 * Not read or written by any query in this class, so it is not stored with the other fields.
	 */
	public String respuesta;

	/***
	 * Escapa las comillas simples para usar el texto dentro de un literal SQL
	 */
	private static String escaparSQL(String prTexto){
		return prTexto == null ? null : prTexto.replace("'", "''");
	}
	
	/**
	 * Returns the requisites of one trámite in cursor order; an id with no match gives an empty
	 * list. Errors are rethrown as Error after the database is closed.
	 */
	public static ArrayList<TramiteRequisito> getTramiteRequisitos(int prTramiteID, Context prContext) throws Exception{
		//Declarar el listado de requisitos
		DBManager dbData = new DBManager(prContext);

		ArrayList<TramiteRequisito> lstTramites = new ArrayList<TramiteRequisito>();
		
		try{
			dbData.openDB();

			String SQL = String.format("SELECT tramiteRequisitoID, tramiteID, nombre, tipoRequisitoID, obligatorio, opciones FROM tramiteRequisito where tramiteID = %d",prTramiteID);
			Cursor cur;
			cur=dbData.ExecuteReader(SQL);
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				TramiteRequisito oTramiteRequisito = new TramiteRequisito();
				oTramiteRequisito.tramiteRequisitoID=cur.getInt(0);
				oTramiteRequisito.tramiteID=cur.getInt(1);
				oTramiteRequisito.nombre=cur.getString(2);
				oTramiteRequisito.tipoRequisitoID=cur.getInt(3);
				// Any stored value other than 1 reads as false.
				oTramiteRequisito.obligatorio=cur.getInt(4)==1;
				oTramiteRequisito.opciones=cur.getString(5);
				
				lstTramites.add(oTramiteRequisito);
				cur.moveToNext();
			}
			cur.close();
			return(lstTramites);
		}catch(SQLException e) {
			throw new Error("Error SQL: "+ e.getMessage());
		}catch(Exception e){
			throw new Error("Error al consultar: "+ e.getMessage());
		}finally{
			dbData.close();
		}
	}
	
	/**
	 * As in consultarTramite, no match gives a result with id 0 and null texts, and several
	 * matching rows leave the last one.
	 */
	public static TramiteRequisito consultarTramiteRequisito(int prTramiteRequisitoID, Context prContext) throws Exception{
		DBManager dbData = new DBManager(prContext);
	
		TramiteRequisito oTramiteRequisito = new TramiteRequisito();
		
		try{
			String SQL;
			dbData.openDB();

			SQL = String.format("SELECT tramiteRequisitoID, tramiteID, nombre, tipoRequisitoID, obligatorio, opciones FROM tramiteRequisito where tramiteRequisitoID = %d", prTramiteRequisitoID);
			
			Cursor cur = dbData.ExecuteReader(SQL);
			cur.moveToFirst();
			
			while (cur.isAfterLast() == false) {
				oTramiteRequisito.tramiteRequisitoID=cur.getInt(0);
				oTramiteRequisito.tramiteID=cur.getInt(1);
				oTramiteRequisito.nombre=cur.getString(2);
				oTramiteRequisito.tipoRequisitoID=cur.getInt(3);
				oTramiteRequisito.obligatorio=cur.getInt(4)==1;
				oTramiteRequisito.opciones=cur.getString(5);
				
				cur.moveToNext();
			}
			cur.close();
			return (oTramiteRequisito);

		} catch (SQLException e) {
			throw new Error("Error SQL: " + e.getMessage());
		} catch (Exception e) {
			throw new Error("Error al consultar: " + e.getMessage());
		} finally {
			dbData.close();
		}
	}

	/**
	 * Returns 1 only after the insert runs without throwing; any failure returns 0 and is not
	 * reported.
	 */
	public int InsertarBD(Context prContext){
		int ValorObligatorio;
		if(obligatorio == true){
			ValorObligatorio=1;
		}else{
			ValorObligatorio=0;
		}
		String SQL = "select * from tramiteRequisito where tramiteRequisitoID="+this.tramiteRequisitoID;
		int CodigoResultado=0;
		try{
			DBManager Manejador = new DBManager(prContext);
			Cursor cur = Manejador.ExecuteReader(SQL);
			cur.getCount();
			cur.close();
			Manejador.close();
			// obligatorio goes in as 1 or 0 through %s, and both text fields are escaped. For
			// example, nombre it's with obligatorio true is written as 'it''s' and 1.
			SQL = String.format("INSERT INTO tramiteRequisito (tramiteRequisitoID, tramiteID, nombre, tipoRequisitoID, obligatorio, opciones) VALUES (%d,%d,'%s',%d,%s,'%s')"
					,tramiteRequisitoID
					,tramiteID
					,escaparSQL(nombre)
					,tipoRequisitoID
					,ValorObligatorio
					,escaparSQL(opciones));
			Manejador.ExecuteNonUpdateQuery(SQL);
			CodigoResultado=1;

		}catch(Exception e){}
		return CodigoResultado;
	}

}
