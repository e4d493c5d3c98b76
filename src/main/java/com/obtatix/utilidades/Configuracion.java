/*
 * Persists and reads app settings in one private SharedPreferences file: matricula, a tramites
 * update stamp, a registration id, a subscription status, the app version and an expiration time
 * in milliseconds. Each getter and setter reopens the file through getSettings. Setters write
 * synchronously with commit. Getters return null, a fixed 14-digit string or -1 when a key is
 * missing. The two loading flags are kept only in memory.
 */
package com.obtatix.utilidades;

import android.content.Context;
import android.content.SharedPreferences;

public class Configuracion {
    /**
     * These flags start false on every process start and are never written to the preferences
     * file.
     */
    public static boolean cargarMensajes = false;
    public static boolean cargarEventos = false;
    /**
     * Renaming the file or any key below makes earlier stored values unreachable, so getters fall
     * back to their defaults.
     */
    private static final String SHARED_PREFS_FILE = "MisPreferenciasV3";
    private static final String MATRICULA = "matricula";
    private static final String TRAMITEUPDATE = "tramitesUpdate";
    private static final String REG_ID = "registration_id";
    private static final String ESTADO_SUBSCRIPCION_USUARIO = "subscripcionEstatus";
    private static final String APP_VERSION = "appVersion";
    private static final String EXPIRATION_TIME = "onServerExpirationTimeMs";

    //Lleva acceso a las preferencias
    private static SharedPreferences getSettings(Context prContext){
        // MODE_PRIVATE limits the file to this app.
        SharedPreferences prefs = prContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        return prefs;
    }

    public static String getMatricula(Context prContext) {
        String matricula = getSettings(prContext).getString(MATRICULA, null);
        return matricula;
    }

    public static void setMatricula(String prMatricula, Context prContext) {
        SharedPreferences.Editor editor = getSettings(prContext).edit();
        editor.putString(MATRICULA, prMatricula);
        // commit blocks until the write finishes and its boolean result is ignored; passing null
        // removes the key, so getMatricula returns null again.
        editor.commit();
    }

    public static String getTramitesUpdate(Context prContext) {
        // Missing key yields the 14-digit default, and storing null through setTramitesUpdate also
        // brings this default back.
        String update = getSettings(prContext).getString(TRAMITEUPDATE, "19000101000000");
        return update;
    }

    public static void setTramitesUpdate(String prTramiteUpdate, Context prContext) {
        SharedPreferences.Editor editor = getSettings(prContext).edit();
        editor.putString(TRAMITEUPDATE, prTramiteUpdate);
        editor.commit();
    }

    public static String getRegistrationID(Context prContext) {
        String registration_id = getSettings(prContext).getString(REG_ID, null);
        return registration_id;
    }

    public static void setRegistrationID(String prRegistrationID, Context prContext) {
        SharedPreferences.Editor editor = getSettings(prContext).edit();
        editor.putString(REG_ID, prRegistrationID);
        editor.commit();
    }

    public static int getUsuarioEstatusID(Context prContext) {
        // -1 means no status has been stored yet.
        int usuario_estatusID = getSettings(prContext).getInt(ESTADO_SUBSCRIPCION_USUARIO, -1);
        return usuario_estatusID;
    }

    public static void setUsuarioEstatusID(int prUsuarioEstatusID, Context prContext) {
        SharedPreferences.Editor editor = getSettings(prContext).edit();
        editor.putInt(ESTADO_SUBSCRIPCION_USUARIO, prUsuarioEstatusID);
        editor.commit();
    }

    public static int getAppVersion(Context prContext) {
        // -1 means no version has been stored yet.
        int appVersion = getSettings(prContext).getInt(APP_VERSION, -1);
        return appVersion;
    }

    public static void setAppVersion(int prAppVersion, Context prContext) {
        SharedPreferences.Editor editor = getSettings(prContext).edit();
        editor.putInt(APP_VERSION, prAppVersion);
        editor.commit();
    }

    public static long getExpirationTime(Context prContext) {
        long onServerExpiration = getSettings(prContext).getLong(EXPIRATION_TIME, -1L);
        return onServerExpiration;
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException before
     * anything is written.
     */
    public static void setExpirationTime(Long prExpirationTime, Context prContext) {
        SharedPreferences.Editor editor = getSettings(prContext).edit();
        editor.putLong(EXPIRATION_TIME, prExpirationTime);
        editor.commit();
    }
}
