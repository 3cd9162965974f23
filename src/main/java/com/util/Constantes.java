/*
 * Holds the service URL, read from the prestamos.url system property or a fixed default.
 */
package com.util;

public class Constantes {
    public static final String URL_WS = System.getProperty("prestamos.url",
            "https://www.servidor-prestamos.example:8080/WSPrestamos/PrestamosWS");
}
