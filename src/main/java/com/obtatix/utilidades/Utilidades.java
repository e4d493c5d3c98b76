package com.obtatix.utilidades;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilidades {

    /**
     * Stored dates use this format: it sorts as text, and its "yyyy-MM-dd" prefix selects a day.
     */
    private static final String FORMATO_FECHA = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern DOT_NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    public static void showAlert(String prMensaje, Context prContext) {
        Toast.makeText(prContext, prMensaje, Toast.LENGTH_LONG).show();
    }

    public static String getFormatDate(Date prFecha) {
        return new SimpleDateFormat(FORMATO_FECHA, Locale.US).format(prFecha);
    }

    public static Date stringToDate(String prFecha) throws ParseException {
        return new SimpleDateFormat(FORMATO_FECHA, Locale.US).parse(prFecha);
    }

    /**
     * Reads "/Date(ms)/" or "/Date(ms-0600)/". The milliseconds are UTC already, so the offset is
     * left aside.
     */
    public static Date DateFromDotNetJSONString(String prFecha) throws ParseException {
        Matcher matcher = DOT_NET_DATE.matcher(prFecha);
        if (!matcher.matches()) {
            throw new ParseException("Fecha no valida: " + prFecha, 0);
        }
        return new Date(Long.parseLong(matcher.group(1)));
    }
}
