/*
 * Stand-in for the loan web service (SOAP 1.1, namespace http://webservices.evvavo.com/,
 * path /WSPrestamos/PrestamosWS) that the app calls through ksoap2. The real service cannot be
 * had here; this one keeps its data in memory, starts from a plain-text data file (see
 * datos.txt beside it) and answers every operation the app's code calls, with the element names
 * the client reads. Writes change the data, so what the app uploads comes back on the next
 * download, and reports, cash and cupo are computed from loans, payments and expenses.
 *
 * JDK only. Run:  java stubs/server/ServidorPrestamos.java <port> <datafile>
 * (port 0 = any free port). It listens on 127.0.0.1 and prints "PORT <n>" once ready.
 * The operation is the name of the element inside soap:Body; the SOAPAction header is ignored.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses each SOAP request with DOM, hands the operation name and its parameters to operar, and
 * wraps the returned fragment in a response envelope built by the string helpers e and o. All data
 * sits in static collections that cargar fills once and that only operar changes afterwards.
 * atender is synchronized, so requests run one at a time against that shared state. Debts,
 * reports, cupo and the packed cuota string are recomputed from the payment lists on every call
 * instead of being stored. Gastos, novedades and payments take ids from the single counter
 * siguienteId, while loan ids come from the data file or the client.
 */
public class ServidorPrestamos {

	static final String NS = "http://webservices.evvavo.com/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String RUTA = "/WSPrestamos/PrestamosWS";
	/**
	 * Dates sent out carry no zone and no fractional seconds; CORTA is the day key inside the
	 * packed cuota string built by comentario.
	 */
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final DateTimeFormatter CORTA = DateTimeFormatter.ofPattern("yy-MM-dd");

	/* ===================== datos ===================== */

	static class Empleado {
		/**
		 * tipo goes out as idTipoEmpleado; imei stays null until RegistrarConexion stores one.
		 */
		int id, tipo;
		String usuario, clave, imei;
	}

	static class Cobro {
		/**
		 * cobradores and revisores hold employee ids as text and are matched against "" + emp.id;
		 * liquidacion starts the current period, and anything dated before it counts as settled.
		 */
		String id, nombre, moneda, codigo;
		int interes, cuotas;
		List<String> cobradores = new ArrayList<>(), revisores = new ArrayList<>();
		double ultimaCaja;
		LocalDateTime liquidacion;
	}

	static class Cliente {
		/**
		 * The "" defaults keep data-file clients, which never set the fiador fields, from being
		 * sent as the text null.
		 */
		String cobro, cedula, nombre, apellido = "", telefono = "", direccion = "", negocio = "",
				latitud = "", longitud = "", nombreFiador = "", telefonoFiador = "", direccionFiador = "";
		boolean estado = true;
		int color, orden;
		/**
		 * null means the value comes from configuration key 24 (see cupo()).
		 */
		Double cupo;
	}

	static class Prestamo {
		/**
		 * valorPagar is the principal plus interes percent of it, e.g. 1000 at 20 gives 1200.
		 */
		int id, numeroCuotas, tipo;
		String cobro, cedula, comentario = "";
		double valorPrestado, interes, valorPagar, abono;
		LocalDateTime fecha, proximoPago, proximoPagoFijo;

		/**
		 * Double division: 1200 over 24 cuotas gives 50, and 0 cuotas gives Infinity, which n()
		 * cannot format.
		 */
		double valorCuota() {
			return valorPagar / numeroCuotas;
		}
	}

	/** A paid cuota, an abono or a recargo: all are dated amounts on a loan with a number. */
	static class Pago {
		/**
		 * numero is the position within the loan; cuotas are stored with valor 0, and their amount
		 * is always taken from valorCuota.
		 */
		int id, idPrestamo, numero;
		double valor;
		LocalDateTime fecha;
		String comentario = "", latitud = "", longitud = "";
	}

	static class Gasto {
		int id;
		String cobro, descripcion;
		double valor;
		LocalDateTime fecha;
	}

	static class Novedad {
		int id;
		/**
		 * A novedad whose latitud is "reprogramardia" records a rescheduled payment day and is
		 * left out of ListarNovedadesCobro.
		 */
		String cobro, cedula, motivo, latitud, longitud, usuario;
		LocalDateTime fecha;
	}

	/**
	 * RequiereActualizar answers true for any client version below this.
	 */
	static int versionMinima;
	static final List<Empleado> empleados = new ArrayList<>();
	static final Map<String, Cobro> cobros = new LinkedHashMap<>();
	/** configuration values by cobro id; key "*" holds the values for every cobro. */
	static final Map<String, Map<Integer, String>> config = new HashMap<>();
	static final List<Cliente> clientes = new ArrayList<>();
	static final Map<Integer, Prestamo> prestamos = new LinkedHashMap<>();
	/**
	 * Loan requests are kept apart from loans: they are not downloaded or counted in reports or
	 * cupo, and they only matter to ObtenerSecuencias and to duplicate checks.
	 */
	static final Map<Integer, Prestamo> solicitudes = new LinkedHashMap<>();
	/**
	 * Each Pago links to its loan only through idPrestamo.
	 */
	static final List<Pago> cuotas = new ArrayList<>(), abonos = new ArrayList<>(), recargos = new ArrayList<>();
	static final List<Gasto> gastos = new ArrayList<>();
	static final List<Novedad> novedades = new ArrayList<>();
	/** write-only records (telefonicas, posiciones) and pending requests, as {cobro, texto}. */
	static final List<String[]> registros = new ArrayList<>(), pendientes = new ArrayList<>();
	/**
	 * One counter shared by gastos, novedades and every Pago, so their ids never repeat across
	 * kinds.
	 */
	static int siguienteId = 1;

	/* ===================== arranque ===================== */

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("uso: java ServidorPrestamos.java <puerto> <archivo de datos>");
			System.exit(2);
		}
		// Data is loaded before the server starts, so the first request already sees it.
		cargar(Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8));
		// With port 0 the system picks a free port, and getAddress reports the real one.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext(RUTA, ServidorPrestamos::atender);
		server.start();
		System.out.println("PORT " + server.getAddress().getPort());
		// Flushing lets a process reading this output see the port at once.
		System.out.flush();
	}

	/**
	 * Lines are "|"-separated records whose first field is the kind; blank lines and lines
	 * starting with # are skipped.
	 */
	static void cargar(List<String> lineas) {
		for (String linea : lineas) {
			if (linea.isBlank() || linea.trim().startsWith("#"))
				continue;
			// The -1 limit keeps trailing empty fields, so a cliente ending in an empty cupo still
			// has f[10] = "".
			String[] f = linea.trim().split("\\|", -1);
			switch (f[0]) {
			case "version":
				versionMinima = Integer.parseInt(f[1]);
				break;
			case "empleado": {
				Empleado e = new Empleado();
				e.id = Integer.parseInt(f[1]);
				e.usuario = f[2];
				e.clave = f[3];
				e.tipo = Integer.parseInt(f[4]);
				empleados.add(e);
				break;
			}
			case "cobro": {
				Cobro c = new Cobro();
				c.id = f[1];
				c.nombre = f[2];
				c.interes = Integer.parseInt(f[3]);
				c.cuotas = Integer.parseInt(f[4]);
				c.moneda = f[5];
				c.codigo = f[6];
				c.cobradores = lista(f[7]);
				c.revisores = lista(f[8]);
				c.ultimaCaja = Double.parseDouble(f[9]);
				// An empty date means the start of today, so everything dated earlier counts as
				// settled.
				c.liquidacion = f[10].isEmpty() ? LocalDate.now().atStartOfDay() : fecha(f[10]);
				cobros.put(c.id, c);
				break;
			}
			case "config":
				// TreeMap keeps each cobro's values sorted by id, which is the order
				// ListarConfiguraciones sends them in.
				config.computeIfAbsent(f[1], k -> new TreeMap<>()).put(Integer.parseInt(f[2]), f[3]);
				break;
			case "cliente": {
				Cliente c = new Cliente();
				c.cobro = f[1];
				c.cedula = f[2];
				c.nombre = f[3];
				c.apellido = f[4];
				c.telefono = f[5];
				c.direccion = f[6];
				c.negocio = f[7];
				c.latitud = f[8];
				c.longitud = f[9];
				c.cupo = f[10].isEmpty() ? null : Double.valueOf(f[10]);
				// orden is the count of clients already loaded for that cobro, so within a cobro
				// the file order becomes the route order 0, 1, 2 and so on.
				c.orden = clientesDe(c.cobro).size();
				clientes.add(c);
				break;
			}
			case "prestamo": {
				Prestamo p = new Prestamo();
				p.id = Integer.parseInt(f[1]);
				p.cobro = f[2];
				p.cedula = f[3];
				p.fecha = fecha(f[4]);
				p.valorPrestado = Double.parseDouble(f[5]);
				p.interes = Double.parseDouble(f[6]);
				p.numeroCuotas = Integer.parseInt(f[7]);
				p.tipo = Integer.parseInt(f[8]);
				p.comentario = f[10];
				p.proximoPago = fecha(f[11]);
				p.proximoPagoFijo = p.proximoPago; // a data-file loan's next payment day is also its fixed day
				p.valorPagar = p.valorPrestado + p.valorPrestado * p.interes / 100;
				prestamos.put(p.id, p);
				// the paid cuotas: one a day after the loan date
				for (int i = 1; i <= Integer.parseInt(f[9]); i++)
					cuotas.add(pago(p.id, i, 0, p.fecha.plusDays(i)));
				break;
			}
			default:
				// An unknown kind stops loading, and main with it.
				throw new IllegalArgumentException("linea desconocida: " + linea);
			}
		}
	}

	static List<String> lista(String s) {
		// Items are trimmed and empty ones dropped: "4, ,7" gives [4, 7], and "" gives an empty
		// list.
		return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
	}

	/* ===================== HTTP y SOAP ===================== */

	static synchronized void atender(HttpExchange ex) {
		// The exchange is closed on every path; the outer catch only logs failures that happen
		// while answering.
		try (ex) {
			if (!ex.getRequestURI().getPath().equals(RUTA)) {
				responder(ex, 404, "no encontrado", "text/plain");
				return;
			}
			if (!ex.getRequestMethod().equals("POST")) {
				responder(ex, 405, "use POST", "text/plain");
				return;
			}
			String op;
			Map<String, String> p = new HashMap<>();
			try (InputStream in = ex.getRequestBody()) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				Document doc = dbf.newDocumentBuilder().parse(in);
				// Body is matched by local name in any namespace; its first element child is the
				// operation, and that element's children are the parameters, keyed by local name,
				// with later duplicates overwriting earlier ones.
				Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
				Element opEl = hijos(body).get(0);
				op = nombre(opEl);
				for (Element h : hijos(opEl))
					p.put(nombre(h), "true".equals(h.getAttributeNS(XSI, "nil")) ? null : h.getTextContent());
			} catch (Exception e) {
				// Malformed XML or a missing Body answers HTTP 500 with a soap:Client fault.
				responder(ex, 500, falla("Client", "peticion SOAP no valida: " + e), "text/xml;charset=utf-8");
				return;
			}
			try {
				String respuesta = operar(op, p);
				// operar returns null only for an operation it does not know.
				if (respuesta == null) {
					responder(ex, 500, falla("Client", "operacion desconocida: " + op), "text/xml;charset=utf-8");
					return;
				}
				responder(ex, 200, sobre("<ns2:" + op + "Response xmlns:ns2=\"" + NS + "\">" + respuesta
						+ "</ns2:" + op + "Response>"), "text/xml;charset=utf-8");
			} catch (Exception e) {
				// A missing or non-numeric parameter throws in operar (e.g. null.trim()) and
				// becomes a soap:Server fault.
				responder(ex, 500, falla("Server", op + ": " + e), "text/xml;charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text, whitespace and comment nodes are skipped.
	 */
	static List<Element> hijos(Element padre) {
		List<Element> l = new ArrayList<>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	static String nombre(Element e) {
		// getLocalName is null for nodes built without namespaces; the fallback strips the prefix,
		// so "ns2:usuario" gives "usuario".
		return e.getLocalName() != null ? e.getLocalName() : e.getNodeName().replaceFirst(".*:", "");
	}

	static String sobre(String contenido) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + contenido + "</soap:Body></soap:Envelope>";
	}

	static String falla(String codigo, String texto) {
		// The fault text goes through e, so characters such as < in an exception message are
		// escaped.
		return sobre("<soap:Fault><faultcode>soap:" + codigo + "</faultcode>" + e("faultstring", texto) + "</soap:Fault>");
	}

	static void responder(HttpExchange ex, int estado, String texto, String tipo) throws Exception {
		byte[] b = texto.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		// The length is the UTF-8 byte count, not the character count, so accented text still
		// matches Content-Length.
		ex.sendResponseHeaders(estado, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/* ===================== operaciones ===================== */

	static String operar(String op, Map<String, String> p) {
		// idCobroPK wins over idCobro; with neither, "" matches no cobro, so c is null and most
		// operations return empty or false.
		Cobro c = cobros.get(p.get("idCobroPK") != null ? p.get("idCobroPK").trim()
				: p.get("idCobro") != null ? p.get("idCobro").trim() : "");
		// The employee is looked up on every call and is null when usuario is absent or unknown.
		Empleado emp = empleados.stream().filter(x -> x.usuario.equals(p.get("usuario"))).findFirst().orElse(null);
		switch (op) {
		/* ---- sesion ---- */
		case "LogearEmpleado":
			// A failed login answers with an empty body, not with a fault.
			if (emp == null || !emp.clave.equals(p.get("password")))
				return "";
			return o("return", e("idEmpleado", emp.id), e("usuario", emp.usuario),
					o("tipoEmpleado", e("idTipoEmpleado", emp.tipo)));
		case "RequiereActualizar":
			// With versionMinima 5, a client sending 4 gets true and one sending 5 gets false.
			return ret(Integer.parseInt(p.get("version").trim()) < versionMinima);
		case "EsDispositivoAnterior":
			// False until RegistrarConexion has stored an imei for this user.
			return ret(emp != null && emp.imei != null && emp.imei.equals(p.get("imei")));
		case "RegistrarConexion":
			if (emp == null)
				return ret(false);
			emp.imei = p.get("imei");
			registros.add(new String[] { "", "conexion " + emp.usuario + " " + p.get("imei") + " "
					+ p.get("modelo") + " " + p.get("nombreDispositivo") });
			return ret(true);
		case "ListarCobrosEmpleado":
		case "ListarCobrosRevisador": {
			StringBuilder sb = new StringBuilder();
			for (Cobro x : cobros.values())
				if (emp != null && (op.equals("ListarCobrosEmpleado") ? x.cobradores : x.revisores).contains("" + emp.id))
					sb.append(o("return", e("idCobropk", x.id), e("nombre", x.nombre), e("interes", x.interes),
							e("cuotas", x.cuotas), e("moneda", x.moneda)));
			return sb.toString();
		}

		/* ---- descarga de un cobro ---- */
		case "ListarClientesCobro":
			// Sent in route order, with cupo resolved through configuration when the client has
			// none of its own.
			return c == null ? "" : clientesDe(c.id).stream().map(x -> o("return", e("cedula", x.cedula),
					e("nombre", x.nombre), e("apellido", x.apellido), e("telefono", x.telefono),
					e("direccion", x.direccion), e("nombreNegocio", x.negocio), e("latitud", x.latitud),
					e("longitud", x.longitud), e("estado", x.estado), e("color", x.color),
					e("nombreFiador", x.nombreFiador), e("telefonoFiador", x.telefonoFiador),
					e("direccionFiador", x.direccionFiador), e("cupo", n(cupo(x))), e("orden", x.orden)))
					.collect(Collectors.joining());
		case "ListarPrestamosCobro":
			// Only loans that vigentes keeps are sent, and pagosXml uses the same filter for
			// cuotas, abonos and recargos.
			return c == null ? "" : vigentes(c).stream().map(x -> prestamoXml(c, x)).collect(Collectors.joining());
		case "ListarCuotasCobro":
			// Each cuota reports the loan's valorCuota as its valor, since stored cuotas carry 0.
			return pagosXml(c, cuotas, (x, pr) -> o("return", e("idCuota", x.id),
					o("prestamo", e("idPrestamo", pr.id), e("valorCuota", n(pr.valorCuota()))),
					e("numeroCuota", x.numero), e("fecha", iso(x.fecha)), e("valor", n(pr.valorCuota())),
					e("comentario", x.comentario), e("latitud", x.latitud), e("longitud", x.longitud),
					liquidada(c, x.fecha)));
		case "ListarAbonosCobro":
			return pagosXml(c, abonos, (x, pr) -> o("return", e("idAbonopk", x.id), o("prestamo", e("idPrestamo", pr.id)),
					e("fecha", iso(x.fecha)), e("valor", n(x.valor)), e("numeroAbono", x.numero),
					e("latitud", x.latitud), e("longitud", x.longitud), liquidada(c, x.fecha)));
		case "ListarRecargosCobro":
			return pagosXml(c, recargos, (x, pr) -> o("return", e("idRecargo", x.id), o("prestamo", e("idPrestamo", pr.id)),
					e("fecha", iso(x.fecha)), e("valor", n(x.valor)), e("numeroRecargo", x.numero),
					e("detalle", x.comentario), liquidada(c, x.fecha)));
		case "ListarGastosCobro":
			// Gastos dated before the last liquidation are omitted.
			return c == null ? "" : gastos.stream().filter(g -> g.cobro.equals(c.id) && !antes(c, g.fecha))
					.map(g -> o("return", e("idgasto", g.id), e("descripcion", g.descripcion), e("valor", n(g.valor)),
							e("fecha", iso(g.fecha)))).collect(Collectors.joining());
		case "ListarNovedadesCobro":
			return c == null ? "" : novedades.stream().filter(x -> x.cobro.equals(c.id) && !"reprogramardia".equals(x.latitud))
					.map(x -> o("return", e("idNovedadpk", x.id), o("cliente", e("cedula", x.cedula)),
							e("fecha", iso(x.fecha)), e("motivo", x.motivo))).collect(Collectors.joining());
		case "ListarConfiguraciones": {
			if (c == null)
				return "";
			// Per-cobro values override the "*" value with the same id.
			Map<Integer, String> m = new TreeMap<>(config.getOrDefault("*", Map.of()));
			m.putAll(config.getOrDefault(c.id, Map.of()));
			return m.entrySet().stream().map(x -> o("return", e("idConfiguracion", x.getKey()), e("valor", x.getValue())))
					.collect(Collectors.joining());
		}
		case "ListarNotificaciones":
			// Listing does not remove anything, so every call returns every message queued so far
			// for the cobro.
			return c == null ? "" : pendientes.stream().filter(x -> x[0].equals(c.id)).map(x -> e("return", x[1]))
					.collect(Collectors.joining());
		case "ObtenerSecuencias": {
			// The next id is one above the highest loan or request id: loans up to 7 and a request
			// 9 give 10, and no loans at all gives 1.
			int max = 0;
			for (int id : prestamos.keySet())
				max = Math.max(max, id);
			for (int id : solicitudes.keySet())
				max = Math.max(max, id);
			return ret(max + 1);
		}
		case "ObtenerReporteCobro": {
			if (c == null)
				return "";
			double[] r = reporte(c);
			return o("return", e("fecha", iso(c.liquidacion)), e("ultimaCaja", n(c.ultimaCaja)), e("totalCobrado", n(r[0])),
					e("totalPrestado", n(r[1])), e("gastos", n(r[2])), e("cajaActual", n(r[3])), e("cobradoDia", n(r[4])));
		}
		case "ObtenerCajaServidor":
			return c == null ? "" : ret(n(reporte(c)[3]));
		case "ObtenerCupoDisponibleCliente": {
			Cliente x = c == null ? null : cliente(c.id, p.get("cedulaCliente"));
			if (x == null)
				return ret(0);
			double usado = 0;
			for (Prestamo pr : prestamos.values())
				if (pr.cobro.equals(c.id) && pr.cedula.equals(x.cedula)) {
					// interest is paid first; what is left of the principal is still in use
					double pagado = cuotasPagas(pr) + suma(abonos, pr.id);
					double interes = pr.valorPagar - pr.valorPrestado;
					// Example: 1000 lent at 20 has 200 of interest; 500 paid covers it and 300 of
					// principal, so 700 stays in use, and a cupo of 2000 leaves 1300.
					usado += Math.max(0, pr.valorPrestado - Math.max(0, pagado - interes));
				}
			return ret(n(cupo(x) - usado));
		}

		/* ---- subida ---- */
		case "InsertarCliente": {
			// A blank cedula is refused.
			if (c == null || p.get("cedula") == null || p.get("cedula").isBlank())
				return ret(false);
			Cliente x = cliente(c.id, p.get("cedula"));
			if (x == null) {
				x = new Cliente();
				x.cobro = c.id;
				x.cedula = p.get("cedula").trim();
				// A new client goes in at position order (0 when absent), and every client at or
				// after it moves down one: inserting at 2 turns 2 and 3 into 3 and 4. An existing
				// client keeps its place.
				int orden = p.get("order") == null || p.get("order").isBlank() ? 0 : Integer.parseInt(p.get("order").trim());
				for (Cliente y : clientesDe(c.id))
					if (y.orden >= orden)
						y.orden++;
				x.orden = orden;
				clientes.add(x);
			}
			// A field the request leaves out becomes "", replacing any earlier value.
			x.nombre = s(p, "nombre");
			x.apellido = s(p, "apellido");
			x.telefono = s(p, "telefono");
			x.direccion = s(p, "direccion");
			x.negocio = s(p, "negocio");
			x.latitud = s(p, "latitud");
			x.longitud = s(p, "longitud");
			x.nombreFiador = s(p, "nombreFiador");
			x.telefonoFiador = s(p, "telefonoFiador");
			x.direccionFiador = s(p, "direccionFiador");
			return ret(true);
		}
		case "InsertarSolicitudModificarCliente":
		case "InsertarSolicitudModificarClienteCoord": {
			if (c == null || cliente(c.id, p.get("cedula")) == null)
				return ret(false);
			// Neither operation changes the client; both only queue a notice for
			// ListarNotificaciones.
			String que = op.endsWith("Coord") ? "coordenadas" : "datos";
			pendientes.add(new String[] { c.id, "Solicitud de cambio de " + que + " del cliente " + p.get("cedula").trim() + ": "
					+ s(p, "nombre") + " " + s(p, "apellido") + ", tel " + s(p, "telefono") + ", " + s(p, "direccion")
					+ ", " + s(p, "negocio") + ", (" + s(p, "latitud") + ", " + s(p, "longitud") + ")" });
			return ret(true);
		}
		case "AgregarGasto": {
			if (c == null)
				return ret(false);
			Gasto g = new Gasto();
			g.id = siguienteId++;
			g.cobro = c.id;
			g.descripcion = s(p, "descripcion");
			// valor is required; fecha falls back to now when missing or blank.
			g.valor = Double.parseDouble(p.get("valor").trim());
			g.fecha = fechaO(p.get("fecha"));
			gastos.add(g);
			return ret(true);
		}
		case "AgregarPrestamo":
		case "AgregarSolicitudPrestamo": {
			boolean solicitud = op.equals("AgregarSolicitudPrestamo");
			if (c == null || cliente(c.id, p.get("cedula")) == null)
				return ret(false);
			int id = Integer.parseInt(p.get("idPrestamo").trim());
			Prestamo ya = (solicitud ? solicitudes : prestamos).get(id);
			// A resent id is answered true only when it names the same cobro and client, and the
			// stored loan is not changed.
			if (ya != null) // sent again: fine if it is the same loan
				return ret(ya.cobro.equals(c.id) && ya.cedula.equals(p.get("cedula").trim()));
			Prestamo pr = new Prestamo();
			pr.id = id;
			pr.cobro = c.id;
			pr.cedula = p.get("cedula").trim();
			pr.fecha = fechaO(p.get("fecha"));
			pr.valorPrestado = Double.parseDouble(p.get("valorPrestado").trim());
			pr.interes = Double.parseDouble(p.get("interes").trim());
			pr.numeroCuotas = Integer.parseInt(p.get("numeroCuotas").trim());
			pr.valorPagar = pr.valorPrestado + pr.valorPrestado * pr.interes / 100;
			// tipo defaults to 1 when absent.
			pr.tipo = p.get("tipoPrestamo") == null ? 1 : Integer.parseInt(p.get("tipoPrestamo").trim());
			pr.comentario = s(p, "comentario");
			// Both payment days may be null, and prestamoXml then omits them.
			pr.proximoPago = fecha(p.get("fechaProximoPago"));
			pr.proximoPagoFijo = fecha(p.get("fechaProximoPagoFijo"));
			(solicitud ? solicitudes : prestamos).put(id, pr);
			if (solicitud)
				pendientes.add(new String[] { c.id, "Solicitud de prestamo " + id + " para el cliente " + pr.cedula + " por "
						+ n(pr.valorPrestado) + " " + c.moneda + " en " + pr.numeroCuotas + " cuotas" });
			return ret(true);
		}
		case "AgregarCuotas":
		case "AgregarCuota": {
			Prestamo pr = prestamo(c, p.get("idPrestamo"));
			if (pr == null)
				return ret(false);
			// AgregarCuotas marks cuotas 1 to cuotaFinal paid, and AgregarCuota only numeroCuota;
			// numbers already paid are skipped, so a resend adds nothing, and every new cuota
			// shares one fecha.
			int hasta = Integer.parseInt(p.get(op.equals("AgregarCuotas") ? "cuotaFinal" : "numeroCuota").trim());
			int desde = op.equals("AgregarCuotas") ? 1 : hasta;
			for (int i = desde; i <= hasta; i++) {
				final int num = i;
				if (cuotas.stream().noneMatch(x -> x.idPrestamo == pr.id && x.numero == num)) {
					Pago x = pago(pr.id, i, 0, fechaO(p.get("fecha")));
					x.comentario = s(p, "comentario");
					x.latitud = s(p, "latitud");
					x.longitud = s(p, "longitud");
					cuotas.add(x);
				}
			}
			return ret(true);
		}
		case "AgregarAbono":
		case "AgregarRecargo": {
			Prestamo pr = prestamo(c, p.get("idPrestamo"));
			if (pr == null)
				return ret(false);
			boolean abono = op.equals("AgregarAbono");
			List<Pago> lista = abono ? abonos : recargos;
			String numero = p.get(abono ? "numero_abono" : "numerorecargo");
			// With no number given, the next one is this loan's count plus one: after two abonos
			// it is 3. Abonos and recargos are dated now, whatever the request says.
			int num = numero == null || numero.isBlank() ? (int) lista.stream().filter(x -> x.idPrestamo == pr.id).count() + 1
					: Integer.parseInt(numero.trim());
			double valor = Double.parseDouble(p.get("valor").trim());
			if (lista.stream().noneMatch(x -> x.idPrestamo == pr.id && x.numero == num)) { // else sent again
				Pago x = pago(pr.id, num, valor, LocalDateTime.now());
				x.latitud = s(p, "latitud");
				x.longitud = s(p, "longitud");
				x.comentario = s(p, "detalle");
				lista.add(x);
				if (abono)
					pr.abono = valor;
			}
			return ret(true);
		}
		case "ActualizarAbono": {
			Prestamo pr = prestamo(c, p.get("idPrestamo"));
			if (pr == null)
				return ret(false);
			pr.abono = Double.parseDouble(p.get("abono").trim());
			return ret(true);
		}
		case "AgregarNovedad":
		case "AgregarNovedadRevisador": {
			// && binds tighter than ||, so the reviewer check applies only to
			// AgregarNovedadRevisador.
			if (c == null || op.equals("AgregarNovedadRevisador") && (emp == null || !c.revisores.contains("" + emp.id)))
				return ret(false); // a reviewer's report comes from a reviewer of that cobro
			if ("reprogramardia".equals(p.get("latitud"))) { // cedula holds the loan id, motivo the new date
				Prestamo pr = prestamo(c, p.get("cedula"));
				if (pr == null)
					return ret(false);
				// A blank motivo gives null, and text that fecha cannot read throws and becomes a
				// Server fault.
				LocalDateTime dia = fecha(p.get("motivo"));
				// A "solicitud" only queues a notice; the day is left unchanged and no novedad is
				// recorded.
				if ("solicitud".equals(p.get("longitud"))) {
					pendientes.add(new String[] { c.id, "Solicitud de reprogramar el pago del prestamo " + pr.id + " al "
							+ (dia == null ? "(sin fecha)" : iso(dia)) });
					return ret(true);
				}
				// Otherwise the next payment day is set, "fijo" also moves the fixed day, and the
				// novedad below is stored with latitud "reprogramardia", which the download hides.
				pr.proximoPago = dia;
				if ("fijo".equals(p.get("longitud")))
					pr.proximoPagoFijo = dia;
			}
			Novedad x = new Novedad();
			x.id = siguienteId++;
			x.cobro = c.id;
			x.cedula = s(p, "cedula");
			x.motivo = s(p, "motivo");
			x.latitud = s(p, "latitud");
			x.longitud = s(p, "longitud");
			x.usuario = p.get("usuario");
			x.fecha = LocalDateTime.now();
			novedades.add(x);
			return ret(true);
		}
		case "AgregarTelefonica":
		case "AgregarPosicion":
			if (c == null)
				return ret(false);
			// Copying into a TreeMap prints the parameters sorted by name.
			registros.add(new String[] { c.id, op + " " + new TreeMap<>(p) + " " + iso(LocalDateTime.now()) });
			return ret(true);

		/* ---- auxiliares ---- */
		case "CambiarCodigo":
			// The current code must match exactly, untrimmed, and a blank new code is refused.
			if (c == null || !c.codigo.equals(p.get("codigoActual")) || s(p, "codigoNuevo").isBlank())
				return ret(false);
			c.codigo = p.get("codigoNuevo").trim();
			return ret(true);
		case "SincronizarOrdenRuta": {
			if (c == null)
				return ret(false);
			List<Cliente> ruta = new ArrayList<>();
			// orden lists cedulas separated by commas; an unknown one refuses the call before any
			// orden changes, and repeats are ignored. For clients A, B, C, D and orden "C,A", the
			// route becomes C, A, B, D.
			for (String ced : lista(s(p, "orden"))) {
				Cliente x = cliente(c.id, ced);
				if (x == null)
					return ret(false);
				if (!ruta.contains(x))
					ruta.add(x);
			}
			for (Cliente x : clientesDe(c.id)) // the ones not sent keep their order, after the route
				if (!ruta.contains(x))
					ruta.add(x);
			for (int i = 0; i < ruta.size(); i++)
				ruta.get(i).orden = i;
			return ret(true);
		}
		default:
			return null;
		}
	}

	/* ===================== calculos ===================== */

	static List<Cliente> clientesDe(String cobro) {
		// The sort is stable and the list is new, but it holds the same Cliente objects, so
		// changing orden through it changes the stored clients.
		return clientes.stream().filter(x -> x.cobro.equals(cobro)).sorted(Comparator.comparingInt(x -> x.orden))
				.collect(Collectors.toList());
	}

	static Cliente cliente(String cobro, String cedula) {
		// The cedula is trimmed, and the first match in that cobro wins.
		return cedula == null ? null : clientes.stream().filter(x -> x.cobro.equals(cobro) && x.cedula.equals(cedula.trim()))
				.findFirst().orElse(null);
	}

	static Prestamo prestamo(Cobro c, String id) {
		if (id == null || id.isBlank())
			return null;
		// A non-numeric id throws. Only loans are searched, not requests, and with no cobro given
		// a loan of any cobro is returned.
		Prestamo pr = prestamos.get(Integer.parseInt(id.trim()));
		return pr == null || (c != null && !pr.cobro.equals(c.id)) ? null : pr;
	}

	static double cupo(Cliente x) {
		if (x.cupo != null)
			return x.cupo;
		// The cobro's own key 24 comes first, then key 24 under "*", then 0.
		String v = config.getOrDefault(x.cobro, Map.of()).getOrDefault(24, config.getOrDefault("*", Map.of()).get(24));
		return v == null ? 0 : Double.parseDouble(v);
	}

	static Pago pago(int idPrestamo, int numero, double valor, LocalDateTime fecha) {
		Pago x = new Pago();
		x.id = siguienteId++;
		x.idPrestamo = idPrestamo;
		x.numero = numero;
		x.valor = valor;
		x.fecha = fecha;
		return x;
	}

	/** sum of the abonos or recargos of a loan. */
	static double suma(List<Pago> lista, int idPrestamo) {
		return lista.stream().filter(x -> x.idPrestamo == idPrestamo).mapToDouble(x -> x.valor).sum();
	}

	/** what the paid cuotas of a loan add up to. */
	static double cuotasPagas(Prestamo pr) {
		// Counts paid cuotas and ignores their stored valor: 3 paid on 1200 in 24 cuotas gives
		// 150.
		return cuotas.stream().filter(x -> x.idPrestamo == pr.id).count() * pr.valorCuota();
	}

	static double deuda(Prestamo pr) {
		// Example: 1200 to pay, no recargos, 150 in cuotas and 100 in abonos leave 950.
		return pr.valorPagar + suma(recargos, pr.id) - cuotasPagas(pr) - suma(abonos, pr.id);
	}

	/** true when the date falls before the cobro's last liquidation (already settled). */
	static boolean antes(Cobro c, LocalDateTime f) {
		// A null date never counts as settled.
		return f != null && f.isBefore(c.liquidacion);
	}

	static String liquidada(Cobro c, LocalDateTime f) {
		return antes(c, f) ? o("liquidada", e("idLiquidadaPk", c.id)) : "";
	}

	/** loans the collector still works with: owing, or with movement since the last liquidation. */
	static List<Prestamo> vigentes(Cobro c) {
		// 0.005 absorbs double rounding; a loan paid off before the liquidation with no cuota or
		// abono since is dropped (recargos are not checked).
		return prestamos.values().stream().filter(pr -> pr.cobro.equals(c.id) && (deuda(pr) > 0.005 || !antes(c, pr.fecha)
				|| cuotas.stream().anyMatch(x -> x.idPrestamo == pr.id && !antes(c, x.fecha))
				|| abonos.stream().anyMatch(x -> x.idPrestamo == pr.id && !antes(c, x.fecha)))).collect(Collectors.toList());
	}

	interface ItemXml {
		String xml(Pago x, Prestamo pr);
	}

	static String pagosXml(Cobro c, List<Pago> lista, ItemXml item) {
		if (c == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// Output follows the loan order first and the list order within each loan.
		for (Prestamo pr : vigentes(c))
			for (Pago x : lista)
				if (x.idPrestamo == pr.id)
					sb.append(item.xml(x, pr));
		return sb.toString();
	}

	static String prestamoXml(Cobro c, Prestamo pr) {
		double deuda = deuda(pr);
		return o("return", e("idPrestamo", pr.id), o("cliente", e("cedula", pr.cedula), o("cobro", e("idCobropk", pr.cobro))),
				e("fecha", iso(pr.fecha)), e("valorPrestado", n(pr.valorPrestado)), e("interes", n(pr.interes)),
				e("valorPagar", n(pr.valorPagar)), e("valorCuota", n(pr.valorCuota())), e("deuda", n(deuda)),
				e("abono", n(pr.abono)), e("numeroCuotas", pr.numeroCuotas), e("comentario", comentario(c, pr)),
				e("tipoPrestamo", pr.tipo), pr.proximoPago == null ? "" : e("fechaProximoPago", iso(pr.proximoPago)),
				pr.proximoPagoFijo == null ? "" : e("fechaProximoPagoFijo", iso(pr.proximoPagoFijo)),
				liquidada(c, pr.fecha));
	}

	/**
	 * The paid cuotas packed as CobradorBO.convertirStringCuotasAObjetos reads them:
	 * "yy-MM-dd=n;yy-MM-dd=n&settled&comment", or "&0&comment" when none is paid. "settled" is how
	 * many of the first cuotas fall before the last liquidation.
	 */
	static String comentario(Cobro c, Prestamo pr) {
		// & is replaced because it separates the three parts of the packed string.
		String texto = pr.comentario.replace("&", " ");
		List<Pago> pagas = cuotas.stream().filter(x -> x.idPrestamo == pr.id).sorted(Comparator.comparingInt(x -> x.numero))
				.collect(Collectors.toList());
		if (pagas.isEmpty())
			return "&0&" + texto;
		StringBuilder sb = new StringBuilder();
		String dia = null;
		int n = 0;
		// Cuotas are taken in number order and each run of the same day becomes one day=count
		// entry: cuotas 1 and 2 on one day and 3 on the next give "d1=2;d2=1". A day can repeat
		// when dates are out of number order.
		for (Pago x : pagas) {
			String d = CORTA.format(x.fecha);
			if (!d.equals(dia) && dia != null) {
				sb.append(sb.length() > 0 ? ";" : "").append(dia).append('=').append(n);
				n = 0;
			}
			dia = d;
			n++;
		}
		sb.append(sb.length() > 0 ? ";" : "").append(dia).append('=').append(n);
		return sb + "&" + pagas.stream().filter(x -> antes(c, x.fecha)).count() + "&" + texto;
	}

	/** {totalCobrado, totalPrestado, gastos, cajaActual, cobradoDia} since the last liquidation. */
	static double[] reporte(Cobro c) {
		double cobrado = 0, prestado = 0, gastado = 0, dia = 0;
		LocalDate hoy = LocalDate.now();
		for (Prestamo pr : prestamos.values()) {
			if (!pr.cobro.equals(c.id))
				continue;
			if (!antes(c, pr.fecha))
				prestado += pr.valorPrestado;
			for (Pago x : cuotas)
				if (x.idPrestamo == pr.id) {
					// cobradoDia counts today's cuotas and abonos whether or not they are settled.
					cobrado += antes(c, x.fecha) ? 0 : pr.valorCuota();
					dia += x.fecha.toLocalDate().equals(hoy) ? pr.valorCuota() : 0;
				}
			for (Pago x : abonos)
				if (x.idPrestamo == pr.id) {
					cobrado += antes(c, x.fecha) ? 0 : x.valor;
					dia += x.fecha.toLocalDate().equals(hoy) ? x.valor : 0;
				}
		}
		for (Gasto g : gastos)
			if (g.cobro.equals(c.id) && !antes(c, g.fecha))
				gastado += g.valor;
		// cajaActual is ultimaCaja + cobrado - prestado - gastado: 500 + 300 - 1000 - 50 gives
		// -250. Recargos are not counted.
		return new double[] { cobrado, prestado, gastado, c.ultimaCaja + cobrado - prestado - gastado, dia };
	}

	/* ===================== formato ===================== */

	static String esc(String s) {
		// & goes first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String e(String nombre, Object valor) {
		// A null value is written as the text null.
		return "<" + nombre + ">" + esc(String.valueOf(valor)) + "</" + nombre + ">";
	}

	static String o(String nombre, String... hijos) {
		// Children are already built XML and are joined without escaping.
		return "<" + nombre + ">" + String.join("", hijos) + "</" + nombre + ">";
	}

	static String ret(Object valor) {
		return e("return", valor);
	}

	static String n(double d) {
		// 1200.0 gives "1200" and 1000.0 gives "1000", not "1E+3"; NaN and Infinity throw
		// NumberFormatException.
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	static String s(Map<String, String> p, String k) {
		return p.get(k) == null ? "" : p.get(k);
	}

	static String iso(LocalDateTime f) {
		// Callers check for null first, since formatting null throws.
		return ISO.format(f);
	}

	static LocalDateTime fechaO(String s) {
		LocalDateTime f = fecha(s);
		return f == null ? LocalDateTime.now() : f;
	}

	/** Reads xsd:dateTime (with or without zone), "yyyy-MM-dd HH:mm:ss", a bare date or Date.toString(). */
	static LocalDateTime fecha(String s) {
		if (s == null || s.isBlank())
			return null;
		String t = s.trim();
		try {
			// A zoned time is moved to the system zone before the zone is dropped.
			return OffsetDateTime.parse(t).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
		} catch (DateTimeParseException e) {
		}
		try {
			// A space between date and time is turned into T, so "yyyy-MM-dd HH:mm:ss" parses too.
			return LocalDateTime.parse(t.replace(' ', 'T'));
		} catch (DateTimeParseException e) {
		}
		try {
			return LocalDate.parse(t).atStartOfDay();
		} catch (DateTimeParseException e) {
		}
		try {
			return LocalDateTime.ofInstant(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(t).toInstant(),
					ZoneId.systemDefault());
		} catch (java.text.ParseException e) {
			// Only the last form throws; the earlier failures just pass on to the next form.
			throw new IllegalArgumentException("fecha no valida: " + s);
		}
	}
}
