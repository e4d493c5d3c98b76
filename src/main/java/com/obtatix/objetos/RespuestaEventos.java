/*
 * Plain data holder pairing a respuestaID with an eventoID, with no behavior.
 */
package com.obtatix.objetos;

public class RespuestaEventos {
	public int respuestaID;
	public int eventoID;
}
