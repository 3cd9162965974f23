/*
 * Lets a ksoap2 envelope read and write xsd:double elements as Double. Once register has added the
 * mapping, the envelope calls readInstance while parsing and writeInstance while serialising.
 */
package com.util;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * ksoap2 marshal that maps xsd:double to java.lang.Double and back.
 */
public class MarshalDouble implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		// An empty or non-numeric element text makes parseDouble throw NumberFormatException.
		return Double.parseDouble(parser.nextText());
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "double", Double.class, this);
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj)
			throws IOException {
		// This writes toString of the value, so a Double of ten million goes out as 1.0E7.
		writer.text(obj.toString());
	}

}
