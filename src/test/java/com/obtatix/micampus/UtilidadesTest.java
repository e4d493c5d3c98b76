/*
 * Checks the app's date helpers: the stored text format round-trips and sorts in time order, and
 * .NET JSON dates parse with or without an offset.
 */
package com.obtatix.micampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtatix.utilidades.Utilidades;

import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

public class UtilidadesTest extends CampusTestBase {

    @Test
    public void storedDatesSortAsTextAndTheirPrefixIsTheDay() throws Exception {
        Date fecha = Utilidades.stringToDate("2026-03-09 08:05:00");
        assertEquals("2026-03-09 08:05:00", Utilidades.getFormatDate(fecha));
        // A time one hour later formats to a larger string, since the format is fixed width with
        // the largest unit first.
        assertTrue(Utilidades.getFormatDate(fecha).compareTo(Utilidades.getFormatDate(new Date(fecha.getTime() + 3600000L))) < 0);
    }

    @Test
    public void dotNetDatesAreReadWithOrWithoutOffsetAndOthersRefused() throws Exception {
        assertEquals(1767895200000L, Utilidades.DateFromDotNetJSONString("/Date(1767895200000)/").getTime());
        // An offset such as -0600 leaves the millisecond count as it is, as does +0100 on a
        // negative one.
        assertEquals(1767895200000L, Utilidades.DateFromDotNetJSONString("/Date(1767895200000-0600)/").getTime());
        assertEquals(-86400000L, Utilidades.DateFromDotNetJSONString("/Date(-86400000+0100)/").getTime());
        // Each of these must throw ParseException; if the call returns, the AssertionError names
        // the string that got through.
        for (String mala : new String[] {"null", "2026-01-08", "/Date(abc)/"}) {
            try {
                Utilidades.DateFromDotNetJSONString(mala);
                throw new AssertionError(mala);
            } catch (ParseException esperada) {
                // refused
            }
        }
    }
}
