/*
 * Holds shared constants: four observer identifier names, the application package name and the
 * base host URL, all as public static strings.
 */
package com.obtatix.utilidades;

public class AppConstants {
    public static String ObserverEventoName = "ObserverEventoName";
    public static String ObserverMensajeName = "ObserverMensajeName";
    public static String ObserverTramiteSolicitadoName = "ObserverTramiteSolicitadoName";
    public static String ObserverTramiteName = "ObserverTramiteName";

    public static String AppName = "com.obtatix.micampustec";
    public static String HostUrl = "https://ws.app.example";

}
