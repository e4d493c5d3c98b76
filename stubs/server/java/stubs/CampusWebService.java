/*
 * Stand-in for the campus web service (the *.aspx endpoints at AppConstants.HostUrl), which can't
 * be had here. A small working replacement on the JDK's HTTP server, listening on 127.0.0.1: its
 * state starts from stubs/server/seed.json and every answer is worked out from that state, as
 * ../shared/JOBS.md describes the contract. Files under stubs/server/archivos are served as
 * /archivos/<name>, as message attachments.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusWebService {

    private static final File CARPETA = new File("stubs/server");

    private final HttpServer server;
    private final JSONObject datos;

    /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
    public CampusWebService(int port) throws IOException, JSONException {
        datos = new JSONObject(new String(Files.readAllBytes(new File(CARPETA, "seed.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void detener() {
        server.stop(0);
    }

    /** The stored record of a collection (eventos, mensajes, usuarios, solicitudes...) whose field equals the value. */
    public synchronized JSONObject buscar(String coleccion, String campo, Object valor) throws JSONException {
        JSONArray registros = datos.getJSONArray(coleccion);
        for (int i = 0; i < registros.length(); i++) {
            if (String.valueOf(valor).equals(registros.getJSONObject(i).optString(campo))) {
                return registros.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sends a new event or message (the campus staff's side): it gets the next id of its collection. */
    public synchronized int enviar(String coleccion, JSONObject registro) throws JSONException {
        String campoId = coleccion.equals("eventos") ? "eventoEnviadoID" : "mensajeEnviadoID";
        int id = siguienteId(datos.getJSONArray(coleccion), campoId);
        registro.put(campoId, id);
        datos.getJSONArray(coleccion).put(registro);
        return id;
    }

    /** Changes a request's status (the staff's side) and stamps the change. */
    public synchronized void cambiarEstatus(int tramiteSolicitadoID, int estatusID) throws JSONException {
        JSONObject solicitud = buscar("solicitudes", "tramiteSolicitadoID", tramiteSolicitadoID);
        solicitud.put("estatusID", estatusID);
        solicitud.put("modificado", System.currentTimeMillis());
    }

    private void atender(HttpExchange exchange) throws IOException {
        String ruta = exchange.getRequestURI().getPath();
        byte[] cuerpo;
        int estado = 200;
        String tipo = "application/json; charset=utf-8";
        try {
            Map<String, String> p = parametros(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                p.putAll(parametros(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            JSONObject respuesta;
            synchronized (this) {
                respuesta = responder(ruta, p);
            }
            if (respuesta != null) {
                cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
            } else if (ruta.startsWith("/archivos/") && new File(CARPETA, ruta).isFile()) {
                cuerpo = Files.readAllBytes(new File(CARPETA, ruta).toPath());
                tipo = "image/png";
            } else {
                estado = 404;
                cuerpo = "no encontrado".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            estado = 500;
            cuerpo = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private JSONObject responder(String ruta, Map<String, String> p) throws JSONException, ParseException {
        String f = p.getOrDefault("f", "");
        switch (ruta.toLowerCase() + "?" + f) {
            case "/login.aspx?":
                return login(p.get("prMatricula"), p.get("prContraseña"));
            case "/eventos.aspx?1":
                return enviados("eventos", "eventoEnviadoID", p.get("prMatricula"), p.getOrDefault("prUltimoEvento", "0"),
                        "eventoEnviadoID", "nombreEvento", "nombreLugar", "cupo", "fechaEvento", "fechaLeido",
                        "geolocalizacion", "mensaje", "remitente", "color", "respuestaID");
            case "/eventos.aspx?5":
                return registrarEstados("eventos", "eventoEnviadoID", new JSONObject(p.get("eventos")));
            case "/mensajes.aspx?1":
                return enviados("mensajes", "mensajeEnviadoID", p.get("prMatricula"), p.getOrDefault("prUltimoMensaje", "0"),
                        "mensajeEnviadoID", "asunto", "remitente", "mensaje", "color", "fechaLeido", "fechaEnviado");
            case "/mensajes.aspx?5":
                return registrarEstados("mensajes", "mensajeEnviadoID", new JSONObject(p.get("mensajes")));
            case "/tramites.aspx?1":
                return catalogo(Integer.parseInt(p.getOrDefault("prUltimoTramiteID", "0")));
            case "/tramites.aspx?2":
                return solicitar(new JSONObject(p.get("tramite")));
            case "/tramites.aspx?3":
                return solicitudes(p.get("prMatricula"), p.get("prFecha"));
            case "/tramites.aspx?5":
                return detalles(p.get("prMatricula"));
            case "/destinatario.aspx?1":
                return registrar(p);
            case "/destinatario.aspx?2":
                return buscar("usuarios", "matricula", p.get("prMatricula")) != null ? codigo(200)
                        : codigo(404).put("Mensaje", "La matrícula no está registrada.");
            case "/destinatario.aspx?3":
                return cambiarDato(p.get("prMatricula"), p.get("prContrasenaActual"), "contrasena", p.get("prContrasena"));
            case "/destinatario.aspx?4":
                return cambiarDato(p.get("prMatricula"), p.get("prContrasena"), "correo", p.get("prCorreo"));
            case "/destinatario.aspx?5":
                return codigo(200).put("Resultado", datos.getJSONArray("destinatarioTipos"));
            default:
                return null;
        }
    }

    private JSONObject login(String matricula, String contrasena) throws JSONException {
        JSONObject usuario = buscar("usuarios", "matricula", matricula);
        if (usuario == null || !usuario.getString("contrasena").equals(contrasena)) {
            return codigo(401);
        }
        return codigo(usuario.getBoolean("validado") ? 200 : 4000);
    }

    /** The user's events or messages with an id above the last one seen. */
    private JSONObject enviados(String coleccion, String campoId, String matricula, String ultimo, String... campos) throws JSONException {
        JSONArray resultado = new JSONArray();
        JSONArray registros = datos.getJSONArray(coleccion);
        for (int i = 0; i < registros.length(); i++) {
            JSONObject r = registros.getJSONObject(i);
            if (r.getString("matricula").equals(matricula) && r.getInt(campoId) > Integer.parseInt(ultimo)) {
                resultado.put(copia(r, campos));
            }
        }
        return codigo(200).put("Resultado", resultado);
    }

    /** Records the statuses and answers that the app reports, by id. */
    private JSONObject registrarEstados(String coleccion, String campoId, JSONObject estados) throws JSONException {
        String[] listas = {"recibidos", "leidos", "eliminados", "asistire", "noasistire", "quisasasista"};
        for (int l = 0; l < listas.length; l++) {
            JSONArray ids = estados.optJSONArray(listas[l]);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject r = buscar(coleccion, campoId, ids.getInt(i));
                if (r == null) {
                    continue;
                }
                if (l == 0) {
                    r.put("recibido", true);
                } else if (l == 1 && r.isNull("fechaLeido")) {
                    r.put("fechaLeido", System.currentTimeMillis());
                } else if (l == 2) {
                    r.put("eliminado", true);
                } else if (l > 2) {
                    r.put("respuestaID", l - 2);
                }
            }
        }
        return codigo(200);
    }

    private JSONObject catalogo(int ultimo) throws JSONException {
        JSONArray resultado = new JSONArray();
        JSONArray tramites = datos.getJSONArray("tramites");
        for (int i = 0; i < tramites.length(); i++) {
            if (tramites.getJSONObject(i).getInt("tramiteID") > ultimo) {
                resultado.put(tramites.getJSONObject(i));
            }
        }
        return codigo(200).put("Resultado", resultado);
    }

    private JSONObject solicitar(JSONObject tramite) throws JSONException {
        if (buscar("usuarios", "matricula", tramite.getString("matricula")) == null
                || buscar("tramites", "tramiteID", tramite.getInt("tramiteID")) == null) {
            return codigo(500);
        }
        JSONArray solicitudes = datos.getJSONArray("solicitudes");
        int siguienteDetalle = 1;
        for (int i = 0; i < solicitudes.length(); i++) {
            siguienteDetalle = Math.max(siguienteDetalle, siguienteId(solicitudes.getJSONObject(i).getJSONArray("respuestas"), "tramiteSolicitadoDetalleID"));
        }
        JSONArray respuestas = new JSONArray();
        JSONArray recibidas = tramite.getJSONArray("respuestas");
        for (int i = 0; i < recibidas.length(); i++) {
            respuestas.put(new JSONObject().put("tramiteSolicitadoDetalleID", siguienteDetalle + i)
                    .put("tramiteRequisitoID", recibidas.getJSONObject(i).getInt("tramiteRequisitoID"))
                    .put("respuesta", recibidas.getJSONObject(i).optString("respuesta")));
        }
        long ahora = System.currentTimeMillis();
        JSONObject solicitud = new JSONObject().put("tramiteSolicitadoID", siguienteId(solicitudes, "tramiteSolicitadoID"))
                .put("matricula", tramite.getString("matricula")).put("tramiteID", tramite.getInt("tramiteID"))
                .put("fecha", ahora).put("estatusID", 0).put("modificado", ahora).put("respuestas", respuestas);
        solicitudes.put(solicitud);
        return codigo(200).put("Resultado", copia(solicitud, "tramiteSolicitadoID", "tramiteID", "fecha", "estatusID"));
    }

    /** The user's requests; with prFecha (yyyyMMddHHmmss, UTC) only those changed since, and "Mensaje" is the next prFecha. */
    private JSONObject solicitudes(String matricula, String desde) throws JSONException, ParseException {
        long limite = desde == null ? Long.MIN_VALUE : formatoFecha().parse(desde).getTime();
        JSONObject usuario = buscar("usuarios", "matricula", matricula);
        JSONArray resultado = new JSONArray();
        JSONArray solicitudes = datos.getJSONArray("solicitudes");
        for (int i = 0; i < solicitudes.length(); i++) {
            JSONObject s = solicitudes.getJSONObject(i);
            if (s.getString("matricula").equals(matricula) && s.getLong("modificado") >= limite) {
                resultado.put(copia(s, "tramiteSolicitadoID", "tramiteID", "fecha", "estatusID")
                        .put("destinatarioID", usuario.getInt("destinatarioID")));
            }
        }
        return codigo(200).put("Resultado", resultado).put("Mensaje", formatoFecha().format(System.currentTimeMillis()));
    }

    private JSONObject detalles(String matricula) throws JSONException {
        JSONArray resultado = new JSONArray();
        JSONArray solicitudes = datos.getJSONArray("solicitudes");
        for (int i = 0; i < solicitudes.length(); i++) {
            JSONObject s = solicitudes.getJSONObject(i);
            JSONArray respuestas = s.getJSONArray("respuestas");
            for (int r = 0; s.getString("matricula").equals(matricula) && r < respuestas.length(); r++) {
                resultado.put(copia(respuestas.getJSONObject(r), "tramiteSolicitadoDetalleID", "tramiteRequisitoID", "respuesta")
                        .put("tramiteSolicitadoID", s.getInt("tramiteSolicitadoID")));
            }
        }
        return codigo(200).put("Resultado", resultado);
    }

    /** A new user is registered but not yet validated; a taken matricula or e-mail gives 501. */
    private JSONObject registrar(Map<String, String> p) throws JSONException {
        String matricula = p.getOrDefault("prMatricula", "");
        String correo = p.getOrDefault("prCorreoElectronico", "");
        if (matricula.isEmpty() || correo.isEmpty()) {
            return codigo(500);
        }
        if (buscar("usuarios", "matricula", matricula) != null || buscar("usuarios", "correo", correo) != null) {
            return codigo(501);
        }
        JSONArray usuarios = datos.getJSONArray("usuarios");
        usuarios.put(new JSONObject().put("destinatarioID", siguienteId(usuarios, "destinatarioID"))
                .put("matricula", matricula).put("contrasena", p.get("prContrsena")).put("correo", correo)
                .put("nombre", p.get("prNombre")).put("destinatarioTipoID", Integer.parseInt(p.get("prDestinatarioTipoID")))
                .put("validado", false));
        return codigo(200);
    }

    /** Password or e-mail change: 500 for an unknown matricula, 401 for a wrong current password. */
    private JSONObject cambiarDato(String matricula, String contrasena, String campo, String valor) throws JSONException {
        JSONObject usuario = buscar("usuarios", "matricula", matricula);
        if (usuario == null) {
            return codigo(500);
        }
        if (!usuario.getString("contrasena").equals(contrasena)) {
            return codigo(401);
        }
        usuario.put(campo, valor);
        return codigo(200);
    }

    private static JSONObject codigo(int codigo) throws JSONException {
        return new JSONObject().put("codigoRespuesta", codigo);
    }

    /** The listed fields of a record; dates (stored as milliseconds) go out as "/Date(ms)/". */
    private static JSONObject copia(JSONObject r, String... campos) throws JSONException {
        JSONObject copia = new JSONObject();
        for (String campo : campos) {
            Object valor = r.opt(campo);
            boolean fecha = campo.startsWith("fecha") && valor instanceof Number;
            copia.put(campo, valor == null ? JSONObject.NULL : fecha ? "/Date(" + valor + ")/" : valor);
        }
        return copia;
    }

    private static int siguienteId(JSONArray registros, String campoId) throws JSONException {
        int maximo = 0;
        for (int i = 0; i < registros.length(); i++) {
            maximo = Math.max(maximo, registros.getJSONObject(i).getInt(campoId));
        }
        return maximo + 1;
    }

    private static SimpleDateFormat formatoFecha() {
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formato;
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> p = new HashMap<>();
        if (texto == null || texto.isEmpty()) {
            return p;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            String nombre = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            p.put(URLDecoder.decode(nombre, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return p;
    }
}
