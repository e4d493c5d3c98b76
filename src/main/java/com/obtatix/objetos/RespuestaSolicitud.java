/*
 * Plain data holder pairing a tramiteRequisitoID with a respuesta text, with no behavior.
 */
package com.obtatix.objetos;

public class RespuestaSolicitud {
	public int tramiteRequisitoID;
	public String respuesta;
}
