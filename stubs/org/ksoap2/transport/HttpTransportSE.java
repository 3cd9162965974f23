// Stand-in for ksoap2, written for this project: posts a SOAP 1.1 envelope over HTTP and reads the answer.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer xs = XmlPullParserFactory.newInstance().newSerializer();
		xs.setOutput(request, "UTF-8");
		envelope.write(xs);
		byte[] data = request.toByteArray();

		// No connect or read timeout is set, unlike ksoap2's HttpTransportSE, which applies a
		// default one.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			con.setFixedLengthStreamingMode(data.length);
			OutputStream out = con.getOutputStream();
			out.write(data);
			out.close();

			int code = con.getResponseCode();
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			try {
				if (in != null)
					envelope.parse(in);
			} catch (IOException e) {
				if (code < 400)
					throw e;
			} finally {
				if (in != null)
					in.close();
			}
			if (code >= 400 && !(envelope.bodyIn instanceof SoapFault))
				throw new IOException("HTTP " + code + " " + con.getResponseMessage());
		} finally {
			con.disconnect();
		}
	}
}
