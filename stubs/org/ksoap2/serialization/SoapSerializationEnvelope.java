// Stand-in for ksoap2, written for this project: writes the request body and reads the response body.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public String xsd = "http://www.w3.org/2001/XMLSchema";

	private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Namespace and name are ignored, so the Marshal only serves writing; ksoap2 also uses them to
	 * pick the Marshal when reading.
	 */
	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		marshals.put(clazz, marshal);
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject in = (SoapObject) bodyIn;
		return in == null || in.getPropertyCount() == 0 ? null : in.getProperty(0);
	}

	/** Writes soap:Envelope/soap:Body/ns:Method with bodyOut's properties. */
	public void write(XmlSerializer xs) throws IOException {
		// Writes no Header and no xsi:type attributes, both of which ksoap2 writes by default.
		SoapObject so = (SoapObject) bodyOut;
		xs.startDocument("UTF-8", null);
		xs.setPrefix("soap", ENV);
		xs.setPrefix("ns", so.namespace);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Body");
		xs.startTag(so.namespace, so.name);
		writeProperties(xs, so);
		xs.endTag(so.namespace, so.name);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
		xs.endDocument();
	}

	private void writeProperties(XmlSerializer xs, SoapObject so) throws IOException {
		for (int i = 0; i < so.names.size(); i++) {
			Object v = so.values.get(i);
			xs.startTag("", so.names.get(i));
			if (v instanceof SoapObject)
				writeProperties(xs, (SoapObject) v);
			else if (v != null && marshals.containsKey(v.getClass()))
				marshals.get(v.getClass()).writeInstance(xs, v);
			else if (v != null)
				xs.text(v.toString());
			xs.endTag("", so.names.get(i));
		}
	}

	/** Reads a response into bodyIn: a SoapObject, or a SoapFault for a soap:Fault. */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			root = b.parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("respuesta SOAP no legible: " + e.getMessage(), e);
		}
		Element body = firstChild(root, "Body");
		Element first = body == null ? null : firstChild(body, null);
		if (first == null)
			throw new IOException("respuesta SOAP sin Body");
		if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
			Element fs = firstChild(first, "faultstring");
			bodyIn = new SoapFault(fs == null ? "soap:Fault" : fs.getTextContent());
			return;
		}
		bodyIn = read(first);
	}

	private static Element firstChild(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	/**
	 * Each leaf becomes a SoapPrimitive and no Marshal is used, whereas ksoap2 converts xsi-typed
	 * or mapped elements.
	 */
	private static SoapObject read(Element e) {
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			so.addProperty(c.getLocalName(), firstChild(c, null) != null ? read(c)
					: new SoapPrimitive(c.getNamespaceURI(), c.getLocalName(), c.getTextContent()));
		}
		return so;
	}
}
