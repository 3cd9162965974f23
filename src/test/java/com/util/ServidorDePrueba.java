/*
 * Runs the test SOAP server as a separate process on the same JVM, takes its first output line as
 * the sign that it is ready, and stops it by killing the process and waiting for it to end.
 */
package com.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Arranca stubs/server/ServidorPrestamos en otro proceso, con src/test/resources/datos-prueba.txt
 * (u otro archivo de datos), en el puerto de 127.0.0.1 al que el pom apunta Constantes.URL_WS
 * (la propiedad "prestamos.url").
 */
public class ServidorDePrueba {

	private Process proceso;

	public static ServidorDePrueba iniciar() throws Exception {
		return iniciar("src/test/resources/datos-prueba.txt");
	}

	public static ServidorDePrueba iniciar(String datos) throws Exception {
		String url = System.getProperty("prestamos.url");
		// Greedy match: the digits after the last colon that is followed by a slash. A URL without
		// such digits is returned unchanged and parseInt throws.
		int puerto = Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
		ServidorDePrueba servidor = new ServidorDePrueba();
		// The same Java installation that runs the tests.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The server class must already be compiled under target/classes. Merging stderr makes a
		// startup error appear as the first line read below.
		servidor.proceso = new ProcessBuilder(java, "-cp", "target/classes", "ServidorPrestamos",
				String.valueOf(puerto), datos).redirectErrorStream(true).start();
		BufferedReader salida = new BufferedReader(new InputStreamReader(servidor.proceso.getInputStream()));
		// Blocks until the child prints a line; a line not starting with PORT, or end of output,
		// means the child is killed and startup fails with that line in the message.
		String linea = salida.readLine();
		if (linea == null || !linea.startsWith("PORT")) {
			servidor.detener();
			throw new IllegalStateException("el servidor no arranco: " + linea);
		}
		return servidor;
	}

	public void detener() throws InterruptedException {
		// Waiting after destroy releases the port before the next test starts another server on
		// it.
		proceso.destroy();
		proceso.waitFor();
	}
}
